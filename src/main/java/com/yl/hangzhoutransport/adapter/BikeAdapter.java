package com.yl.hangzhoutransport.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.yl.hangzhoutransport.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 查询记录列表(DelListView): 每行显示 textName 和 textAddress, 带滑动删除按钮。
 */
public class BikeAdapter extends MySimpleAdapter {

	public BikeAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		super(context, list, R.layout.bike_query_record_list,
				new String[] { "textName", "textAddress" },
				new int[] { R.id.textName, R.id.textOther });
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.findViewById(R.id.textLayout).setVisibility(View.VISIBLE);
		// The remove listener reads the row index from the delete button's tag, so it is set on
		// every bind.
		view.findViewById(R.id.delbutton).setTag(position);
		return view;
	}
}
