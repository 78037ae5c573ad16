// Stand-in for JPush's class cn.jpush.android.api.JPushInterface: the push service switch. No push
// service runs here; it keeps whether push is stopped (isPushStopped reads it).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static boolean stopped;

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
	}
}
