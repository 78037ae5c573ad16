/*
 * Looks for a newer app build. checkUpdate fetches version/android/ on a new thread and posts the
 * reply to the main thread, where showResult parses it and then shows the update dialog, a toast,
 * or nothing. mContext is used to show the dialog and to start the browser intent, so it needs to
 * be an Activity context, since AlertDialog requires one.
 */
package com.yl.hangzhoutransport.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * 软件更新检查：向服务器 version/android/ 询问最新版本
 * {"Version":"1.1","VersionCode":2,"Url":"...","Description":"..."}，
 * 比本机 versionCode 新时弹框提示更新（在浏览器中打开下载地址），否则手动检查时提示“已是最新版本”。
 */
public class UpdateManager {

	private Context mContext;
	/**
	 * Bound to the main looper so that toasts and the dialog run on the UI thread, even though the
	 * request runs on a worker thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * @param manual 用户从菜单手动检查时为 true：此时没有新版本或检查失败也会提示
	 */
	public void checkUpdate(final boolean manual) {
		new Thread() {
			@Override
			public void run() {
				// The network call runs off the main thread. Its result, possibly null, is handed
				// over unchanged.
				final String result = HttpTools.httpGet("version/android/");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showResult(result, manual);
					}
				});
			}
		}.start();
	}

	private void showResult(String result, boolean manual) {
		try {
			JSONObject job = new JSONObject(result);
			// Only a strictly greater server VersionCode triggers the dialog, so an equal code
			// counts as up to date. Version and Url are required, and a missing one throws and is
			// treated as a failure.
			if (job.getInt("VersionCode") > getVersionCode()) {
				// Description is read with optString, so a missing description shows as an empty
				// line rather than failing the check.
				showNoticeDialog(job.getString("Version"), job.optString("Description"),
						job.getString("Url"));
			} else if (manual) {
				Tools.toast(mContext, "已是最新版本");
			}
		} catch (Exception e) {
			// 无响应（result 为 null）或数据有误
			if (manual) {
				Tools.toast(mContext, "检查更新失败，请稍后再试");
			}
		}
	}

	private int getVersionCode() throws Exception {
		return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
	}

	private void showNoticeDialog(String version, String description, final String url) {
		new AlertDialog.Builder(mContext).setTitle("软件更新")
				.setMessage("发现新版本 " + version + "\n" + description)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_VIEW with the download URL lets the system pick an app, usually a
						// browser, to open it.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
