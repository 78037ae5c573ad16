/*
 * Long-distance coach list adapter: each DisBusLineInfo fills one recycled row with six text
 * fields.
 */
package com.yl.hangzhoutransport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.data.DisBusLineInfo;

import java.util.List;

/**
 * 长途班车车次列表: 每行显示车次名、起点站、终点站、发车时间、票价和余票。
 */
public class MyDisBusLineInfoAdapter extends BaseAdapter {
	Context context;
	List<DisBusLineInfo> list;

	public MyDisBusLineInfoAdapter(Context context, List<DisBusLineInfo> list) {
		this.context = context;
		this.list = list;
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
		// Inflates and looks up the six views only for a new row. A recycled row gets them back
		// from the ViewHolder kept in its tag.
		if (convertView == null) {
			// A null parent means layout params on the item's root view are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.long_dis_bus_info_point_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.dis_bus_name);
			holder.start = (TextView) convertView.findViewById(R.id.dis_bus_item_start_pos);
			holder.end = (TextView) convertView.findViewById(R.id.dis_bus_item_end_pos);
			holder.time = (TextView) convertView.findViewById(R.id.dis_bus_item_time);
			holder.money = (TextView) convertView.findViewById(R.id.dis_bus_money);
			holder.ticket = (TextView) convertView.findViewById(R.id.dis_bus_have);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DisBusLineInfo info = list.get(position);
		holder.name.setText(info.getBus_name());
		holder.start.setText(info.getStart_station());
		holder.end.setText(info.getEnd_station());
		holder.time.setText(info.getUse_time());
		// A fare of 45 shows as "45元".
		holder.money.setText(info.getMoney() + "元");
		// 12 seats left shows as "余票12".
		holder.ticket.setText("余票" + info.getTicket());
		return convertView;
	}

	private final class ViewHolder {
		public TextView name;
		public TextView start;
		public TextView end;
		public TextView time;
		public TextView money;
		public TextView ticket;
	}
}
