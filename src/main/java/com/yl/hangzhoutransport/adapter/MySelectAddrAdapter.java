/*
 * Place-choice list adapter: each row binds "textName" and "address". The key is "address", not
 * "textAddress".
 */
package com.yl.hangzhoutransport.adapter;

import android.content.Context;

import com.yl.hangzhoutransport.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地点选择列表(百度地点搜索结果): 每行显示 textName 和 address。
 */
public class MySelectAddrAdapter extends MySimpleAdapter {

	public MySelectAddrAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		super(context, list, R.layout.select_point_list,
				new String[] { "textName", "address" },
				new int[] { R.id.textName, R.id.textAddress });
	}
}
