// Stand-in for the ShareSDK class cn.sharesdk.framework.Platform: a social platform to share to.
// Nothing goes out to a network: a share is reported done to the listener's onComplete on the main
// looper.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_TEXT = 1;
	private PlatformActionListener listener;

	Platform() {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(Platform.this, 0, new HashMap<String, Object>());
			}
		});
	}

	/** What is shared: a text (shareType SHARE_TEXT). */
	public static class ShareParams {
		public String text;
		public int shareType;
	}
}
