/*
 * Passes MySimpleAdapter the two-line row layout, with row keys textName and textAddress paired by
 * index to tv1 and tv2; each map must use those two keys.
 */
package com.yl.hangzhoutransport.adapter;

import android.content.Context;

import com.yl.hangzhoutransport.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 水上巴士站点的线路列表: 每行显示线路名 textName 和起终点、时间 textAddress。
 */
public class WaterBusAdapter extends MySimpleAdapter {

	public WaterBusAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		super(context, list, R.layout.item_two_line_text,
				new String[] { "textName", "textAddress" },
				new int[] { R.id.tv1, R.id.tv2 });
	}
}
