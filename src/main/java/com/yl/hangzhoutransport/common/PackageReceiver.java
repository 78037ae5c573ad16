/*
 * Clears the first_pref shared preferences when a package-removed broadcast names this app's own
 * package.
 */
package com.yl.hangzhoutransport.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PackageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sharedPreferences;
		intent.getAction().equals("android.intent.action.PACKAGE_ADDED");
		if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
			String packageName = intent.getDataString();
			// The data string has the form "package:" followed by the package name, so the full
			// string is compared.
			if(packageName.equals("package:com.yl.hangzhoutransport")){
				// Mode 0 is MODE_PRIVATE, and commit writes synchronously.
				sharedPreferences = context.getSharedPreferences("first_pref", 0);
				sharedPreferences.edit().clear().commit();
			}
		}
	}

}
