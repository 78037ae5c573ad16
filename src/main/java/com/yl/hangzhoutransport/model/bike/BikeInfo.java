/*
 * Shows one bike station's name, id, address, phone, service time and bike counts, all taken from
 * the launching Intent, with no map and no network access. The back button finishes the activity.
 * Pause and resume are reported to Umeng analytics, and onDestroy sets the static view fields to
 * null.
 */
package com.yl.hangzhoutransport.model.bike;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.R;

/**
 *  自行车站点
 */
public class BikeInfo extends Activity {
	static String name = null;
	static String id = null;
	static String address = null;
	static String phone = null;
	static String time = null;
	static int count = -1;
	static int total = -1;
	static Button back = null;
	
	static TextView textCount = null;
	static TextView textName = null;
	static TextView textId = null;
	static TextView textAddress = null;
	static TextView textPhone = null;
	static TextView textTime = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bike_station_no_map);
		//获取intent数据
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		id = intent.getStringExtra("id");
		address = intent.getStringExtra("address");
		phone = intent.getStringExtra("phone");
		time = intent.getStringExtra("time");
		count = intent.getIntExtra("count", -1);
		total = intent.getIntExtra("total", -1);

		//设置TextView的内容
		textCount = (TextView) findViewById(R.id.textCount);		
		// Counts show only when count is at least 0 and total is positive; for example, count 3
		// and total 10 gives "可借 3 辆  可还 7 辆". A missing extra defaults to -1 and shows "未获取车位信息".
		if (count >= 0 && total > 0) {
			textCount.setText("可借 " + count + " 辆  可还 " + (total-count) + " 辆");
		} else {
			textCount.setText("未获取车位信息");
		}
		
		textName = (TextView) findViewById(R.id.textName);
		textName.setText("名称：" + name);
		
		textId = (TextView) findViewById(R.id.textId);
		textId.setText("编号：" + id);
		
		textAddress = (TextView) findViewById(R.id.textAddress);
		textAddress.setText("地址：" + address);
		
		textPhone = (TextView) findViewById(R.id.textPhone);
		textPhone.setText("电话：" + phone);
		
		textTime = (TextView) findViewById(R.id.textTime);
		textTime.setText("服务时间：" + time);
		
		//为返回按钮设置监听
		back = (Button) findViewById(R.id.buttonBack);
		// The back button only finishes this activity.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onDestroy() {
		// These static fields would otherwise keep the destroyed activity's views reachable.
		back = null;
		textCount = null;
		textName = null;
		textId = null;
		textAddress = null;
		textPhone = null;
		textTime = null;
		super.onDestroy();
	}
}
