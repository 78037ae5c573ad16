/*
 * Search-result list adapter: each map's textName and textAddress values go to tv1 and tv2 of a
 * two-line row layout.
 */
package com.yl.hangzhoutransport.adapter;

import android.content.Context;

import com.yl.hangzhoutransport.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地点搜索结果列表: 每行显示 textName 和 textAddress。
 */
public class ListViewAdapter extends MySimpleAdapter {

	public ListViewAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		super(context, list, R.layout.item_two_line_text,
				new String[] { "textName", "textAddress" },
				new int[] { R.id.tv1, R.id.tv2 });
	}
}
