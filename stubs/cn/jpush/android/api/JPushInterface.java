// Stand-in for JPush's class cn.jpush.android.api.JPushInterface: the push service switch. No push
// service runs here, so the switch does nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void stopPush(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
	}
}
