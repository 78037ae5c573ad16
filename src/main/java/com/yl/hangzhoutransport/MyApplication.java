/*
 * Gives process-wide access to the Application object and a shared Baidu map manager. It also
 * offers a static network check that uses the stored instance.
 */
package com.yl.hangzhoutransport;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class MyApplication extends Application {

	/** 百度地图管理器，由第一个用到地图的页面创建并 init，之后各页面共用 */
	public static BMapManager mBMapMan = null;

	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this runs, and isNetConnected depends on it.
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/** 当前是否有可用的网络连接 */
	public static boolean isNetConnected() {
		ConnectivityManager cm = (ConnectivityManager) instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False both when there is no active network and when that network is not connected.
		return info != null && info.isConnected();
	}

	/** 地图引擎的通用监听（init 时交给地图引擎） */
	public static class MyGeneralListener implements MKGeneralListener {
	}
}
