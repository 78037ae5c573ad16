package com.yl.hangzhoutransport.adapter;

import android.content.Context;
import android.widget.TextView;

import com.yl.hangzhoutransport.R;

import java.util.HashMap;
import java.util.List;

/**
 * 附近的火车票代售点列表: 每行显示名称 name、地址 detail 和距离 distance(米)。
 */
public class MyTrainSellerAdapter extends MySimpleAdapter {

	public MyTrainSellerAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list, R.layout.ticket_pos_select_item,
				new String[] { "name", "detail", "distance" },
				new int[] { R.id.seller_name, R.id.seller_detail, R.id.tvDistance });
	}

	@Override
	public void setViewText(TextView v, String text) {
		// The nearby search asks for outlets within 1000 m, so the distance is in metres.
		if (v.getId() == R.id.tvDistance) {
			text = text + "米";
		}
		super.setViewText(v, text);
	}
}
