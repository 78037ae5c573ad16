/*
 * A receiver that registers itself on the given context for the listed actions as soon as it is
 * built. Its own onReceive only logs the action.
 */
package com.yl.hangzhoutransport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yl.hangzhoutransport.common.Tools;

import java.util.List;

/**
 * 构造时即在 context 上注册给定的广播（如 LocationService 的 thirdnet.yl.updateLocation、
 * thirdnet.yl.updateAddress）；使用者重写 onReceive，并在 onDestroy/onPause 中 unregisterReceiver。
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

	public MyBroadcastReceiver(Context context, List<String> actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		// Each new instance registers again, so every instance must be unregistered on the same
		// context.
		context.registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Tools.Syso("receive:" + intent.getAction());
	}
}
