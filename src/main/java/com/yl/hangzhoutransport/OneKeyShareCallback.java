/*
 * ShareSDK listener that posts a success toast through a handler when sharing completes.
 */
package com.yl.hangzhoutransport;

import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.yl.hangzhoutransport.common.Tools;

import java.util.HashMap;

/**
 * 分享结果回调：在页面的 handler 所在线程（没有 handler 时在主线程）提示用户分享成功。
 */
public class OneKeyShareCallback implements PlatformActionListener {

	private Handler handler;

	public OneKeyShareCallback(Handler handler) {
		// A null handler falls back to the main-thread looper, so the toast always runs on a
		// looper thread.
		this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Uses the application context, so the toast does not depend on the sharing page
				// still being open.
				Tools.toast(MyApplication.getInstance(), "分享成功");
			}
		});
	}
}
