/*
 * Airport choice list adapter: each map's "pos" value becomes the name in one row.
 */
package com.yl.hangzhoutransport.adapter;

import android.content.Context;

import com.yl.hangzhoutransport.R;

import java.util.HashMap;
import java.util.List;

/**
 * 机场选择列表(出发或到达): 每行显示机场名 pos。
 */
public class MyPlanePositionAdapter extends MySimpleAdapter {

	public MyPlanePositionAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list, R.layout.plane_start_item,
				new String[] { "pos" },
				new int[] { R.id.plane_start_item_name });
	}
}
