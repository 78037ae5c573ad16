/*
 * Holds the signed-in user in memory in one lazily created instance. A null user means nobody is
 * signed in.
 */
package com.yl.hangzhoutransport;

import com.yl.hangzhoutransport.data.User;

/**
 * 当前登录用户（单例，只在内存中）。登录状态本身由各页面保存在 SharedPreferences
 * "login_RememberPwd"（isLogin、login_usn）中，启动时据此恢复用户。
 */
public class LoginUser {

	private static LoginUser instance;
	private User nowUser; // 未登录时为 null

	private LoginUser() {
	}

	public static synchronized LoginUser getInstance() {
		if (instance == null) {
			instance = new LoginUser();
		}
		return instance;
	}

	public User getNowUser() {
		return nowUser;
	}

	/** 传 null 表示退出登录 */
	public void setNowUser(User user) {
		nowUser = user;
	}
}
