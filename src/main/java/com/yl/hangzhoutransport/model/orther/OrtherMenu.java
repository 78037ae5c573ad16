/*
 * Shows the combined-query menu. One button opens AddGasQuery and the other opens
 * BMapSelectGasAddressActivity. Any other click goes to TitleActivity. Before either screen can be
 * opened, onCreate makes sure the shared MyApplication.mBMapMan exists.
 */
package com.yl.hangzhoutransport.model.orther;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.Tools;

/**
 * 综合查询菜单：换电站加气站查询、地图选点查询
 */
public class OrtherMenu extends TitleActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orther_menu);
		typeRightOnclick = 2;
		initTitle("综合查询", false);
		findViewById(R.id.orther2).setOnClickListener(this);
		findViewById(R.id.otherto2).setOnClickListener(this);
		// 地图选点页面直接使用 mBMapMan，不自己创建
		if (MyApplication.mBMapMan == null) {
			// The manager is built only when none is set yet, so coming back to this menu reuses
			// the existing one.
			MyApplication.mBMapMan = new BMapManager(getApplicationContext());
			// init runs right after construction, so the manager is initialised before the
			// map-pick screen opened from here can use it.
			MyApplication.mBMapMan.init(new MyApplication.MyGeneralListener());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orther2:
			Tools.startActivity(this, AddGasQuery.class);
			break;
		case R.id.otherto2:
			Tools.startActivity(this, BMapSelectGasAddressActivity.class);
			break;
		default:
			// 分享按钮
			super.onClick(v);
			break;
		}
	}
}
