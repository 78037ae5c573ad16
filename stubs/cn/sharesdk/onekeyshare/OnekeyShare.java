// Stand-in for the ShareSDK class cn.sharesdk.onekeyshare.OnekeyShare: one-call sharing of a text to
// a named platform (callers always name one and ask for a silent share, so no picker is shown).
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
	private String text;
	private String platform;
	private PlatformActionListener callback;

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String url) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setComment(String comment) {
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Platform plat = ShareSDK.getPlatform(context, platform);
		plat.setPlatformActionListener(callback);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.text = text;
		sp.shareType = Platform.SHARE_TEXT;
		plat.share(sp);
	}
}
