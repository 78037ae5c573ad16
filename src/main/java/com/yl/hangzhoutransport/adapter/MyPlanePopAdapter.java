/*
 * Seat-class pop-up adapter: the id argument tells ArrayAdapter which TextView in the row layout
 * gets each string.
 */
package com.yl.hangzhoutransport.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.yl.hangzhoutransport.R;

import java.util.List;

/**
 * 舱位选择弹出列表: 每行显示一个舱位名。
 */
public class MyPlanePopAdapter extends ArrayAdapter<String> {

	public MyPlanePopAdapter(Context context, List<String> list) {
		super(context, R.layout.plane_seat_pop_list_item, R.id.seat, list);
	}
}
