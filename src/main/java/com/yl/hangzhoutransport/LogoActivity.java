/*
 * Splash page: it measures the screen and reads the user agent and phone identifiers into SConfig.
 * After 1.5 seconds it opens MainActivity and finishes itself.
 */
package com.yl.hangzhoutransport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.yl.hangzhoutransport.common.SConfig;

/**
 * 启动页：记录屏幕与设备信息，稍后进入主界面
 */
public class LogoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// This WebView exists only to read the default user agent and is destroyed right after.
		WebView uaWebView = new WebView(this);
		getWindowInfo(dm, mTelephonyManager, uaWebView);
		uaWebView.destroy();
		// 定位服务由MainActivity启动
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(new Intent(LogoActivity.this, MainActivity.class));
				// Finishing here keeps the splash page out of the back stack.
				finish();
			}
		}, 1500);
	}

	/**
	 * 获取屏幕宽高、密度、UserAgent及手机标识，存入SConfig
	 */
	public static void getWindowInfo(DisplayMetrics dm, TelephonyManager tm, WebView webview) {
		SConfig.screen_width = dm.widthPixels;
		SConfig.screen_height = dm.heightPixels;
		SConfig.screen_densityDpi = dm.densityDpi;
		SConfig.screen_scaledDensity = dm.scaledDensity;
		// Long side over short side, so orientation does not matter. A 1080×1920 screen gives
		// about 1.78.
		SConfig.screen_aspectRatio = (double) Math.max(dm.widthPixels, dm.heightPixels)
				/ Math.min(dm.widthPixels, dm.heightPixels);
		SConfig.sdkVersion = Build.VERSION.SDK_INT;
		SConfig.ua = webview.getSettings().getUserAgentString();
		// Only the phone identifiers are guarded. Without phone-state permission they keep their
		// earlier SConfig values.
		try {
			SConfig.IMEI = tm.getDeviceId();
			SConfig.imsi = tm.getSubscriberId();
			SConfig.Simimei = tm.getSimSerialNumber();
		} catch (SecurityException e) {
			// 无读取手机状态权限时不记录
			e.printStackTrace();
		}
	}
}
