package com.yl.hangzhoutransport;

import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.yl.hangzhoutransport.common.Tools;

import java.util.HashMap;

/**
 * 分享结果回调：在页面的 handler 所在线程（没有 handler 时在主线程）提示用户分享成功、失败或取消。
 */
public class OneKeyShareCallback implements PlatformActionListener {

	private Handler handler;

	public OneKeyShareCallback(Handler handler) {
		this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
	}

	private void tell(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Tools.toast(MyApplication.getInstance(), text);
			}
		});
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		tell("分享成功");
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Tools.Syso("share error:" + t);
		tell("分享失败");
	}

	@Override
	public void onCancel(Platform platform, int action) {
		tell("分享已取消");
	}
}
