/*
 * Shows a list of subway stations in rows of the item_subway_end layout; each station is a HashMap
 * whose stationName value is printed, and each row keeps a ViewHolder as its tag. getView writes
 * the station name, then styles the row by whether it is last in the list. Earlier rows hide both
 * images, while the last row shows a flag image, an arrow and black text.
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

import java.util.HashMap;
import java.util.List;

public class SubwayAdapterNew extends BaseAdapter {
    private List<HashMap<String, Object>> mList;
    private Context mContext;
    
    public SubwayAdapterNew(Context context, List<HashMap<String, Object>> list) {
        super();
        this.mContext = context;
        this.mList = list;
    }
    
    @Override
    public int getCount() {
        return mList.size();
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
        viewholder holder = null;
        if (convertView == null) {
            holder = new viewholder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_subway_end, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.imageEnd);
            holder.tv = (TextView) convertView.findViewById(R.id.tv_endstation_detail);
            holder.ivto = (ImageView) convertView.findViewById(R.id.imageTo);
            convertView.setTag(holder);
        } else {
            holder = (viewholder) convertView.getTag();
        }
        HashMap<String, Object> map = mList.get(position);
        // Concatenating with "" turns any object into text, so a missing stationName key shows the
        // text "null".
        holder.tv.setText("" + map.get("stationName"));// 地铁站
        
        // The last index marks the terminal station; with five stations only position 4 takes the
        // else branch.
        int number = mList.size() - 1;
        if (position != number) {
            holder.iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_record_history));
            // INVISIBLE keeps the flag's space so station names line up with the terminal row,
            // while GONE removes the arrow's space entirely.
            holder.iv.setVisibility(View.INVISIBLE);
            holder.ivto.setVisibility(View.GONE);
            holder.tv.setTextColor(mContext.getResources().getColor(R.color.text_item_tv1));
        } else {
            // 必须是终点位置
            holder.iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_taxi_end));// 终点小旗帜
            holder.tv.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.iv.setVisibility(View.VISIBLE);
            holder.ivto.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    }
    
    class viewholder {
        private TextView tv;
        private ImageView iv;
        private ImageView ivto;// 终点小箭头
        
    }
}
