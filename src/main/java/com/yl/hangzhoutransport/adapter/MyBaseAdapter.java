/*
 * Base adapter over a list of maps. Count and items come straight from that list, and subclasses
 * supply the row view.
 */
package com.yl.hangzhoutransport.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 以 HashMap 列表为数据的适配器基类, 子类只需实现 getView。
 */
public abstract class MyBaseAdapter extends BaseAdapter {
	protected Context mContext;
	protected List<HashMap<String, Object>> mList;

	public MyBaseAdapter(Context mContext, List<HashMap<String, Object>> lstMap) {
		this.mContext = mContext;
		// Keeps the caller's list itself, so later changes show only after notifyDataSetChanged.
		this.mList = lstMap;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change when rows are inserted or removed.
		return position;
	}
}
