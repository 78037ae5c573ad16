/*
 * Renders train search results from a MyTrainInfo list in rows of the train_item layout, reaching
 * thirteen text views through a ViewHolder kept as the row's tag. getView fills name, stations,
 * times, duration and distance, clears all six seat cells, then picks which prices to show from
 * the entry's seat_price map. The isType flag selects a six-cell or a two-cell layout, and within
 * each the first of D, G, T or Z found in the train name decides the seat kinds. The constructor
 * seeds map with false for each index, and getView sets some positions to true.
 */
package com.yl.hangzhoutransport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.data.MyTrainInfo;

import java.util.HashMap;
import java.util.List;

public class MyTrainTypeAdapter extends BaseAdapter {
    Context context;
    List<MyTrainInfo> list;
    public boolean tag = false;
    /**
     * Keyed by list position: initMap sets every index present at construction to false, and in
     * the six-cell layout getView sets an index to true when it shows the 硬卧 prices, that is for T
     * trains with a 硬座 price and for names matching none of D, G, T and Z.
     */
    private HashMap<Integer, Boolean> map;
    boolean state1 = false;
    boolean state2 = false;
    boolean state3 = false;
    boolean state4 = false;
    boolean state5 = false;
    boolean state6 = false;
    
    public MyTrainTypeAdapter(Context context, List<MyTrainInfo> list) {
        this.context = context;
        this.list = list;
        map = new HashMap<Integer, Boolean>();
        // initMap reads list, so list must be assigned before this call; entries added to the list
        // later get no key.
        initMap();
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.train_item, null);
            holder.train_name = (TextView) convertView.findViewById(R.id.train_item_name);
            holder.train_start_name = (TextView) convertView.findViewById(R.id.train_item_start_name);
            holder.train_end_name = (TextView) convertView.findViewById(R.id.train_item_end_name);
            holder.train_start_time = (TextView) convertView.findViewById(R.id.train_start_time);
            holder.train_end_time = (TextView) convertView.findViewById(R.id.train_end_time);
            holder.train_use_time = (TextView) convertView.findViewById(R.id.train_usetime);
            holder.route = (TextView) convertView.findViewById(R.id.train_route1);
            holder.seat1 = (TextView) convertView.findViewById(R.id.seat1);
            holder.seat2 = (TextView) convertView.findViewById(R.id.seat2);
            holder.seat3 = (TextView) convertView.findViewById(R.id.seat3);
            holder.seat4 = (TextView) convertView.findViewById(R.id.seat4);
            holder.seat5 = (TextView) convertView.findViewById(R.id.seat5);
            holder.seat6 = (TextView) convertView.findViewById(R.id.seat6);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        String code = list.get(position).getStation_train_name(); // 车名
        String start_time = list.get(position).getStart_time(); // 出发
        String end_time = list.get(position).getEnd_time(); // 到达
        String start_name = list.get(position).getStart();
        String end_name = list.get(position).getEnd();
        String use_time = list.get(position).getUse_time();
        int distance = list.get(position).getDistance();
        holder.train_name.setText(code);
        holder.train_start_name.setText(start_name);
        holder.train_end_name.setText(end_name);
        holder.train_start_time.setText(start_time);
        holder.train_end_time.setText(end_time);
        holder.train_use_time.setText(use_time);
        // Distance gets a km suffix, e.g. 1200 becomes "1200km".
        holder.route.setText(distance + "km");
        // All six seat cells are blanked first because a recycled row would otherwise keep prices
        // from the train it showed before, and the branches below fill only some cells.
        holder.seat1.setText("");
        holder.seat2.setText("");
        holder.seat3.setText("");
        holder.seat4.setText("");
        holder.seat5.setText("");
        holder.seat6.setText("");
        // When isType is false, up to six cells across the row are used; when it is true, only
        // seat1 and seat2 are.
        if (list.get(position).isType() == false) {
            
            // T 和D 和G Z
            if (code.indexOf("D") != -1) {
                // The letters are matched anywhere in the name and tested in the order D, G, T, Z,
                // so a name containing both D and G takes the D branch; with no 一等座 price only 二等座
                // is shown, in seat1, otherwise 二等座 goes to seat2 and 一等座 to seat4.
                if (list.get(position).getSeat_price().get("一等座") == null) {
                    holder.seat1.setText("二等座:￥" + String.valueOf(list.get(position).getSeat_price().get("二等座")));
                } else {
                    holder.seat2.setText("二等座:￥" + String.valueOf(list.get(position).getSeat_price().get("二等座")));
                    holder.seat4.setText("一等座:￥" + String.valueOf(list.get(position).getSeat_price().get("一等座")));
                }
            } else if (code.indexOf("G") != -1) {
                // G trains always show 二等座 and 一等座 in seat2 and seat4; 商务座 appears in seat6 only
                // when present, otherwise seat6 is set to an empty string.
                holder.seat2.setText("二等座:￥" + String.valueOf(list.get(position).getSeat_price().get("二等座")));
                holder.seat4.setText("一等座:￥" + String.valueOf(list.get(position).getSeat_price().get("一等座")));
                String pri="";
                if(list.get(position).getSeat_price().get("商务座")!=null){
                    pri = "商务座:￥" + String.valueOf(list.get(position).getSeat_price().get("商务座"));
                }
                
                holder.seat6.setText(pri);
            } else if (code.indexOf("T") != -1) {
                // With no 硬座 price the row shows 软座 if present, or the text 暂无信息- in seat1; with a
                // 硬座 price it shows 硬座 and three 硬卧 prices in seat1 to seat4, plus any 软卧 prices
                // in seat5 and seat6.
                if (list.get(position).getSeat_price().get("硬座") == null) {
                    if (list.get(position).getSeat_price().get("软座") == null) {
                        holder.seat1.setText("暂无信息-");
                    } else {
                        holder.seat1.setText("软座:￥" + String.valueOf(list.get(position).getSeat_price().get("软座")));
                    }
                } else {
                    holder.seat1.setText("硬座:￥" + String.valueOf(list.get(position).getSeat_price().get("硬座")));
                    holder.seat2.setText("硬卧上:￥" + String.valueOf(list.get(position).getSeat_price().get("硬卧上")));
                    map.put(position, true);
                    if (list.get(position).getSeat_price().get("软卧上") != null) {
                        holder.seat5.setText("软卧上:￥" + String.valueOf(list.get(position).getSeat_price().get("软卧上")));
                    }
                    if (list.get(position).getSeat_price().get("软卧下") != null) {
                        holder.seat6.setText("软卧下:￥" + String.valueOf(list.get(position).getSeat_price().get("软卧下")));
                    }
                    holder.seat3.setText("硬卧中:￥" + String.valueOf(list.get(position).getSeat_price().get("硬卧中")));
                    holder.seat4.setText("硬卧下:￥" + String.valueOf(list.get(position).getSeat_price().get("硬卧下")));
                }
            } else if (code.indexOf("Z") != -1) {
                // Z trains show 软座 in seat1 and 软卧下 in seat2 without checking either key.
                holder.seat1.setText("软座:￥" + String.valueOf(list.get(position).getSeat_price().get("软座")));
                holder.seat2.setText("软卧下:￥" + String.valueOf(list.get(position).getSeat_price().get("软卧下")));
            } else {
                // Names with none of the four letters, such as "K101", get the same six-cell
                // layout as a T train with a 硬座 price.
                holder.seat1.setText("硬座:￥" + String.valueOf(list.get(position).getSeat_price().get("硬座")));
                holder.seat2.setText("硬卧上:￥" + String.valueOf(list.get(position).getSeat_price().get("硬卧上")));
                map.put(position, true);
                if (list.get(position).getSeat_price().get("软卧上") != null) {
                    holder.seat5.setText("软卧上:￥" + String.valueOf(list.get(position).getSeat_price().get("软卧上")));
                }
                if (list.get(position).getSeat_price().get("软卧下") != null) {
                    holder.seat6.setText("软卧下:￥" + String.valueOf(list.get(position).getSeat_price().get("软卧下")));
                }
                holder.seat3.setText("硬卧中:￥" + String.valueOf(list.get(position).getSeat_price().get("硬卧中")));
                holder.seat4.setText("硬卧下:￥" + String.valueOf(list.get(position).getSeat_price().get("硬卧下")));
            }
        } else {
            
            // D
            if (code.indexOf("D") != -1) {
                // In the two-cell layout D trains put 二等座 in seat1 and add 一等座 in seat2 only when
                // that key has a value.
                if (list.get(position).getSeat_price().get("一等座") == null) {
                    holder.seat1.setText("二等座:￥" + String.valueOf(list.get(position).getSeat_price().get("二等座")));
                } else {
                    holder.seat1.setText("二等座:￥" + String.valueOf(list.get(position).getSeat_price().get("二等座")));
                    holder.seat2.setText("一等座:￥" + String.valueOf(list.get(position).getSeat_price().get("一等座")));
                }
            } else if (code.indexOf("G") != -1) {
                holder.seat1.setText("二等座:￥" + String.valueOf(list.get(position).getSeat_price().get("二等座")));
                holder.seat2.setText("一等座:￥" + String.valueOf(list.get(position).getSeat_price().get("一等座")));
            } else if (code.indexOf("T") != -1) {
                // T trains show 软座 alone when there is no 硬座 price, otherwise 硬座 and 软卧下.
                if (list.get(position).getSeat_price().get("硬座") == null) {
                    holder.seat1.setText("软座:￥" + String.valueOf(list.get(position).getSeat_price().get("软座")));
                } else {
                    holder.seat1.setText("硬座:￥" + String.valueOf(list.get(position).getSeat_price().get("硬座")));
                    holder.seat2.setText("软卧下:￥" + String.valueOf(list.get(position).getSeat_price().get("软卧下")));
                }
            } else if (code.indexOf("Z") != -1) {
                holder.seat1.setText("软座:￥" + String.valueOf(list.get(position).getSeat_price().get("软座")));
                holder.seat2.setText("软卧下:￥" + String.valueOf(list.get(position).getSeat_price().get("软卧下")));
            } else {
                holder.seat1.setText("硬座:￥" + String.valueOf(list.get(position).getSeat_price().get("硬座")));
                holder.seat2.setText("硬卧上:￥" + String.valueOf(list.get(position).getSeat_price().get("硬卧上")));
            }
        }
        
        return convertView;
    }
    
    /**
     * Fills map with false for positions 0 to list.size() - 1; an empty list leaves map empty.
     */
    private void initMap() {
        for (int i = 0; i < list.size(); i++)
            map.put(i, false);
    }
    
    /**
     * Caches a row's views so a recycled row skips its thirteen findViewById lookups.
     */
    public final class ViewHolder {
        public TextView train_name;
        public TextView train_start_name;
        public TextView train_end_name;
        public TextView train_start_time;
        public TextView train_end_time;
        public TextView train_use_time;
        public TextView route;
        public TextView seat1;
        public TextView seat2;
        public TextView seat3;
        public TextView seat4;
        public TextView seat5;
        public TextView seat6;
    }
}
