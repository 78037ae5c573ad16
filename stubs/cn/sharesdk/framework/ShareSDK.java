// Stand-in for the ShareSDK class cn.sharesdk.framework.ShareSDK: gives the platform of a name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static Platform getPlatform(Context context, String name) {
		return new Platform();
	}
}
