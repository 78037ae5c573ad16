// Stand-in for Umeng's analytics class com.umeng.analytics.MobclickAgent: usage statistics, which
// here are not collected or sent anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
