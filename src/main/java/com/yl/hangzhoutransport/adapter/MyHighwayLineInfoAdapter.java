/*
 * Highway route list adapter: each HighwayLineInfo fills one recycled row with its ends, route,
 * description and toll.
 */
package com.yl.hangzhoutransport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.data.HighwayLineInfo;

import java.util.List;

/**
 * 高速路线方案列表: 每行显示起终点、里程、路线说明和通行费。
 */
public class MyHighwayLineInfoAdapter extends BaseAdapter {
	List<HighwayLineInfo> list;
	Context context;

	public MyHighwayLineInfoAdapter(List<HighwayLineInfo> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated once and their four views cached in a ViewHolder tag. Recycled
		// rows only get new text.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.high_cost_line_item, null);
			holder = new ViewHolder();
			holder.position = (TextView) convertView.findViewById(R.id.high_cost_line_name);
			holder.route = (TextView) convertView.findViewById(R.id.high_cost_line_run);
			holder.des = (TextView) convertView.findViewById(R.id.line_des);
			holder.cost = (TextView) convertView.findViewById(R.id.line_cost);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind rewrites all four fields, so a recycled row never keeps another route's text.
		HighwayLineInfo info = list.get(position);
		holder.position.setText(info.getPosition());
		holder.route.setText(info.getRoute());
		holder.des.setText(info.getDes());
		holder.cost.setText(info.getCost());
		return convertView;
	}

	private final class ViewHolder {
		public TextView position;
		public TextView route;
		public TextView des;
		public TextView cost;
	}
}
