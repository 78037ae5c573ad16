/*
 * Lists the stops of a train from a TrainStation list, one row of the train_2_position_item layout
 * per stop. getView inflates a new row on every call and ignores convertView. It then fills the
 * stop number, station name, arrival time and stop length, and styles the row by the entry's state
 * string as a start, way or final station.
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
import com.yl.hangzhoutransport.data.TrainStation;

import java.util.List;

public class MyTrainInfoAdapter extends BaseAdapter {
    List<TrainStation> list;
    Context context;
    private TextView num;   //站序
    private TextView station_name;  //列车站名
    private TextView arrive_time;  //列车到站时间
    private TextView wait;  //列车停留时间
    private TextView station_state;
    
    public MyTrainInfoAdapter(Context context, List<TrainStation> list) {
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
        // Because each row is freshly inflated, the red or green colors and the visible state
        // label set for end stations cannot carry over into a way-station row, so no view needs
        // resetting.
        View photoview = LayoutInflater.from(context).inflate(R.layout.train_2_position_item, null);
        num = (TextView) photoview.findViewById(R.id.train_info_num);
        arrive_time = (TextView) photoview.findViewById(R.id.train_info_arrive_time);
        wait = (TextView) photoview.findViewById(R.id.train_info_wait_time);
        station_name = (TextView) photoview.findViewById(R.id.train_info_position);
        station_state = (TextView) photoview.findViewById(R.id.train_info_state);
        Tools.Syso("1" + ":" + list.get(position).getState());
        // getState must not be null here, since equals is called on it; only the exact strings
        // StartStation and WayStation are matched, and every other value is drawn as the final
        // station.
        if (list.get(position).getState().equals("StartStation")) {
            // Stop numbers count from one, so position 0 shows "1 、".
            num.setText((position + 1) + " 、");
            num.setTextColor(context.getResources().getColor(R.color.red));
            station_name.setText(list.get(position).getArrive());
            station_name.setTextColor(context.getResources().getColor(R.color.red));
            arrive_time.setText(list.get(position).getArrive_time());
            station_state.setVisibility(View.VISIBLE);
            station_state.setText("起");
            station_state.setTextColor(context.getResources().getColor(R.color.red));
            // End stations show a dash line in place of a stop length.
            wait.setText("————");
        } else if (list.get(position).getState().equals("WayStation")) {
            num.setText((position + 1) + " 、");
            station_name.setText(list.get(position).getArrive());
            arrive_time.setText(list.get(position).getArrive_time());
            // Concatenating with "" turns the minute value into text, e.g. 3 becomes "3".
            wait.setText("" + list.get(position).getMinute());
        } else {
            num.setText((position + 1) + " 、");
            num.setTextColor(context.getResources().getColor(R.color.green));
            station_name.setText(list.get(position).getArrive());
            station_name.setTextColor(context.getResources().getColor(R.color.green));
            arrive_time.setText(list.get(position).getArrive_time());
            station_state.setVisibility(View.VISIBLE);
            station_state.setText("终");
            station_state.setTextColor(context.getResources().getColor(R.color.green));
            wait.setText("————");
        }
        
        return photoview;
    }
}
