/*
 * Fills rows of the road_detail_item layout with road name, direction, start and end names and
 * speed from a list of NearRoadInfo entries. getView reuses the given view when present, looks up
 * its five text views on every call, then writes that position's values into them.
 */
package com.yl.hangzhoutransport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.data.NearRoadInfo;

import java.util.List;

public class MyRoadInfoAdapter extends BaseAdapter {
    Context context;
    List<NearRoadInfo> list;
    /**
     * These fields are overwritten on every getView call, so they refer to the last row bound.
     */
    private TextView name;
    private TextView direct;
    private TextView start;
    private TextView end;
    private TextView speed;
    
    public MyRoadInfoAdapter(Context context, List<NearRoadInfo> list) {
        this.context = context;
        this.list = list;
    }
    
    @Override
    public int getCount() {
        return list.size();
    }
    
    @Override
    public Object getItem(int position) {
        // Returns the position itself as a boxed Integer, not the list entry.
        return position;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.road_detail_item, null);
        }
        
        name = (TextView) convertView.findViewById(R.id.road_name);
        direct = (TextView) convertView.findViewById(R.id.road_direct);
        start = (TextView) convertView.findViewById(R.id.road_stary);
        end = (TextView) convertView.findViewById(R.id.road_end);
        speed = (TextView) convertView.findViewById(R.id.road_speed);
        list.get(position).getSpeed();
        name.setText(list.get(position).getRoadName());
        direct.setText(list.get(position).getDricext());
        start.setText(list.get(position).getStartName());
        end.setText(list.get(position).getEndName());
        // The unit is appended directly, so a speed of 40 shows as "40km/h".
        speed.setText(list.get(position).getSpeed() + "km/h");
        return convertView;
    }
}
