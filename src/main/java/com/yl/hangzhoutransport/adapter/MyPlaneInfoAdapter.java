/*
 * Shows flight entries from a PlaneInfo list in rows of the plane_2_position_item layout. getView
 * inflates a row only when no recycled view is given, caches its seven text views in a ViewHolder
 * stored as the view's tag, and reads that holder back on reuse. Each call then copies
 * punctuality, flight, craft type, times, cabin price and remaining ticket count from the entry at
 * that position.
 */
package com.yl.hangzhoutransport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.PlaneInfo;

import java.util.List;

public class MyPlaneInfoAdapter extends BaseAdapter {
	private List<PlaneInfo> list;
	private Context context;
	
	public MyPlaneInfoAdapter(Context context, List<PlaneInfo> list){
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The tag set in this branch is what the else branch casts back, so a recycled view must
		// come from this adapter's own layout.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.plane_2_position_item, null);
			
			holder.late = (TextView) convertView.findViewById(R.id.late);
			holder.plane_name = (TextView) convertView.findViewById(R.id.plane_item_name);
			holder.plane_type = (TextView) convertView.findViewById(R.id.plane_type);
			holder.start_time = (TextView) convertView.findViewById(R.id.plane_item_start_time);
			holder.end_time = (TextView) convertView.findViewById(R.id.plane_item_end_time);
			holder.seat = (TextView) convertView.findViewById(R.id.plane_seat1);
			holder.ticket = (TextView) convertView.findViewById(R.id.plane_ticket_num);
		
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		String late_text = list.get(position).getPunctualityRate();//准点率
		String plane_name_text = list.get(position).getFlight();//名称
		String plane_type_text = list.get(position).getCraftType();  //类型
		String start = list.get(position).getTakeOffTime(); //出发时间
		String end = list.get(position).getArriveTime(); //到达时间
		String seat_mon = list.get(position).getStandardPrice(); //价格
		int ticket_num = list.get(position).getQuantity();  //票数
		
		Tools.Syso("seat:" + seat_mon);
		Tools.Syso("type" + list.get(position).getType());
		
		holder.late.setText(late_text);
		holder.plane_name.setText(plane_name_text);
		holder.plane_type.setText(plane_type_text);
		holder.start_time.setText(start);
		holder.end_time.setText(end);
		// Types 1, 2 and 3 choose the cabin label placed before the price, e.g. type 2 with price
		// "800" shows "公务舱：800元"; for any other type the seat text is not set, so a recycled row
		// keeps its earlier text.
		if(list.get(position).getType() == 1){
			holder.seat.setText("经济舱 ：" + seat_mon + "元");
		}else if(list.get(position).getType() == 2){
			holder.seat.setText("公务舱："+seat_mon+"元");
		}else if(list.get(position).getType() == 3){
			holder.seat.setText("头等舱："+seat_mon+"元");
		}
		// The count is prefixed with 剩, so 5 tickets shows as "剩5".
		holder.ticket.setText("剩" + ticket_num);
		return convertView;
	}
	
	/**
	 * Holds a row's text views so findViewById runs only once per inflated row.
	 */
	public final class ViewHolder {
		public TextView late;
		public TextView plane_name;
		public TextView plane_type;
		public TextView start_time;
		public TextView end_time;
		public TextView seat;
		public TextView ticket;
		
	}
}
