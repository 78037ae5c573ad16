package com.yl.hangzhoutransport;

import android.os.Handler;
import android.os.Message;

/**
 * 查询页面的 Handler：建在 UI 线程上，收到消息时把 msg.what 记到 tag，再调用页面的 show()，
 * 然后调用 doLoadingNoClose()。
 */
public class QueryHandler extends Handler {

	public int tag; // 最近一次处理的消息码
	private QueryActivity activity;

	public QueryHandler(QueryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		tag = msg.what;
		activity.show();
		activity.doLoadingNoClose();
	}
}
