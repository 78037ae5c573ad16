/*
 * Keeps one shared list of registered pages in the order they registered. A closing page can pop
 * itself, a new page can finish older pages of its own class, and every page can be closed at
 * once. All list access goes through synchronized methods on the single instance from getInstance.
 */
package com.yl.hangzhoutransport;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 页面栈（单例）：Title*Activity 在 onCreate 中登记，在 finishActivity 中移除；
 * exitAllActivity 关闭所有登记的页面，回到首页（首页 MainActivity 不登记）。
 */
public class ActivityContainer {

	/** exitAllActivity 清空页面栈后为 true；页面移除自己之前重新置为 false */
	public static boolean isDeleteActivity = false;

	private static ActivityContainer instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private ActivityContainer() {
	}

	public static synchronized ActivityContainer getInstance() {
		if (instance == null) {
			instance = new ActivityContainer();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 移除最后登记的页面（即正在关闭的当前页面） */
	public synchronized void deleteActivity() {
		if (!activityList.isEmpty()) {
			// Drops only the newest entry, so it matches the closing page only when pages leave in
			// reverse order of registering.
			activityList.remove(activityList.size() - 1);
		}
	}

	/** 关闭与最后登记的页面同类的旧页面，同一页面只保留最新的一个 */
	public synchronized void closeOld() {
		if (activityList.isEmpty()) {
			return;
		}
		Activity newest = activityList.get(activityList.size() - 1);
		// Walks backwards from the second-to-last slot, so removing index i never shifts entries
		// still to visit. With [A1, B, A2], only A1 is finished and removed.
		for (int i = activityList.size() - 2; i >= 0; i--) {
			Activity old = activityList.get(i);
			if (old != newest && old.getClass() == newest.getClass()) {
				activityList.remove(i);
				old.finish();
			}
		}
	}

	/** 关闭所有登记的页面 */
	public synchronized void exitAllActivity() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		// Set only after the list is cleared, so a reader of the flag sees an empty stack.
		isDeleteActivity = true;
	}
}
