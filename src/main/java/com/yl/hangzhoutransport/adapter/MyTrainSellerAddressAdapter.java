/*
 * Ticket-outlet list adapter: each row binds "name" and "details" (plural) to the outlet name and
 * address views.
 */
package com.yl.hangzhoutransport.adapter;

import android.content.Context;

import com.yl.hangzhoutransport.R;

import java.util.HashMap;
import java.util.List;

/**
 * 按地名查到的火车票代售点列表: 每行显示名称 name 和地址 details。
 */
public class MyTrainSellerAddressAdapter extends MySimpleAdapter {

	public MyTrainSellerAddressAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list, R.layout.train_sell_ticket_position_item,
				new String[] { "name", "details" },
				new int[] { R.id.seller_name, R.id.seller_address });
	}
}
