/*
 * Renders a list of string-keyed maps as rows, choosing the layout from the keys that are present.
 * A map with textInfo fills the single text line. One with lineName shows the line name plus its
 * terminals and service hours. One with stationName shows the station name and its address. Each
 * row's delete button is tagged with its position.
 */
package com.yl.hangzhoutransport.model.bus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yl.hangzhoutransport.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 
 * 显示公交查询的一些数据
 * 
 */

public class BusAdapter  extends BaseAdapter {
	private LayoutInflater inflater;
	private List<HashMap<String, Object>> list;
	public BusAdapter(Context context, List<HashMap<String, Object>> list) {  
		this.inflater = LayoutInflater.from(context);  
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {  
			convertView = inflater.inflate(R.layout.bus_query_list, null);  
			
		}
		 // The delete button's click handler can read this tag to tell which row was pressed.
		 convertView.findViewById(R.id.delbutton).setTag(position);//设置Tag 
		Map<String, Object> map = list.get(position);
		
		TextView tv = (TextView) convertView.findViewById(R.id.textInfo);
		
		// textInfo is checked first, then lineName, then stationName. A map with none of these
		// keys leaves the row as inflated or recycled.
		if(map.containsKey("textInfo")){
			
			tv.setText("" + list.get(position).get("textInfo"));
			
		} else if(map.containsKey("lineName")) {
		
			tv.setVisibility(View.GONE);
			convertView.findViewById(R.id.textLayout).setVisibility(View.VISIBLE);
			TextView textName = (TextView) convertView.findViewById(R.id.textName);
			TextView textOther = (TextView) convertView.findViewById(R.id.textOther);
			
			textName.setText("" + map.get("lineName"));
			// For example, "A", "B", "06:00" and "22:00" produce "A->B 06:00 - 22:00". A missing
			// key prints as "null" through string concatenation.
			textOther.setText(map.get("startName") + "->" + map.get("endName") + " "
					+ map.get("startTime") + " - " + map.get("endTime"));
		} else if(map.containsKey("stationName")) {
			
			tv.setVisibility(View.GONE);
			convertView.findViewById(R.id.textLayout).setVisibility(View.VISIBLE);
			TextView textName = (TextView) convertView.findViewById(R.id.textName);
			TextView textOther = (TextView) convertView.findViewById(R.id.textOther);
			
			textName.setText("" + map.get("stationName"));
			// The address comes from the sAddr key.
			textOther.setText("" + map.get("sAddr"));
		} 
		
		return convertView;  
	}  
}
