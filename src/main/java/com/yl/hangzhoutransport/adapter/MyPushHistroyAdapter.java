/*
 * Push-history list adapter: each map's "content" and "time" values go to the message and
 * send-time views.
 */
package com.yl.hangzhoutransport.adapter;

import android.content.Context;

import com.yl.hangzhoutransport.R;

import java.util.HashMap;
import java.util.List;

/**
 * 历史推送消息列表: 每行显示消息内容 content 和发送时间 time。
 */
public class MyPushHistroyAdapter extends MySimpleAdapter {

	public MyPushHistroyAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list, R.layout.histroy_message_item,
				new String[] { "content", "time" },
				new int[] { R.id.message, R.id.send_time });
	}
}
