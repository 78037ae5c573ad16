package com.yl.hangzhoutransport.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 列表通用适配器: 按 from 中的键把每行的值绑定到 to 中对应 id 的控件上。
 */
public class MySimpleAdapter extends SimpleAdapter {

	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
