/*
 * Binds a list of ParkPointList entries to rows of the park_point_list layout for an Android list
 * view. getCount and getItem read straight from the shared list. getView reuses the given row or
 * inflates one, then sets an icon chosen by the entry's state and shows the entry's name.
 */
package com.yl.hangzhoutransport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.data.ParkPointList;

import java.util.ArrayList;

public class MyParkPointAdapter extends BaseAdapter {

	Context context;
	private ArrayList<ParkPointList> lists;
	/**
	 * Reassigned on every getView call, so these fields hold the views of whichever row was bound
	 * last, not of any fixed row.
	 */
	private ImageView state;
	private TextView name;

	public MyParkPointAdapter(Context context, ArrayList<ParkPointList> lists) {
		this.context = context;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.park_point_list, null);
		}
		state = (ImageView) convertView.findViewById(R.id.park_point_image);
		name = (TextView) convertView.findViewById(R.id.park_point_text);
		ParkPointList parkPointList = lists.get(position);
		// States 1 to 4 each select their own drawable; any other value, including 0 or a negative
		// number, falls through to park_no_detail, so a recycled row always gets a fresh icon.
		if (parkPointList.getState() == 1) {
			state.setImageDrawable(context.getResources().getDrawable(
					R.drawable.park_2much));
		} else if (parkPointList.getState() == 2) {
			state.setImageDrawable(context.getResources().getDrawable(
					R.drawable.park_enough));
		} else if (parkPointList.getState() == 3) {
			state.setImageDrawable(context.getResources().getDrawable(
					R.drawable.park_full));
		} else if (parkPointList.getState() == 4) {
			state.setImageDrawable(context.getResources().getDrawable(
					R.drawable.park_have));
		} else {
			state.setImageDrawable(context.getResources().getDrawable(
					R.drawable.park_no_detail));
		}

		name.setText(parkPointList.getName());

		return convertView;
	}

}
