/*
 * Shows the app name, the version name from the package manager and a fixed description of the
 * services covered.
 */
package com.yl.hangzhoutransport.more;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.TextView;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;

/**
 * 关于我们：应用说明与版本号
 */
public class About extends TitleActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		typeRightOnclick = 2;
		initTitle("关于我们", false);
		// Starts empty, so a failed package lookup still yields the text with a blank version
		// instead of the word null.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView aboutMe = (TextView) findViewById(R.id.about_me);
		aboutMe.setText(getString(R.string.app_name) + "  版本：" + version
				+ "\n\n提供杭州公交、自行车、地铁、水上巴士、出租车、停车、路况、火车、航班、公路收费、长途班车及微公交等出行信息查询。");
	}
}
