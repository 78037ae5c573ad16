/*
 * While running, this service listens for connectivity changes and shows a no-network toast
 * whenever the change leaves no connected network.
 */
package com.yl.hangzhoutransport;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.yl.hangzhoutransport.common.Tools;

/**
 * 网络状态监听服务（action thirdnet.yl.hanghzoutraffic.network，由首页启动和停止）：
 * 网络连接断开时提示用户。
 */
public class NetworkService extends Service {

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast comes for both connecting and disconnecting. Only the disconnected
			// state shows a toast.
			if (!MyApplication.isNetConnected()) {
				Tools.toastNoInternet(NetworkService.this);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver lives exactly as long as the
		// service.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
