/*
 * Fetches highway route options between two numeric ids from the server and lists each option's
 * price, description and distance. onCreate reads the ids, display names and type from the intent,
 * prepares the loading dialog, creates the Handler and calls Data(). initData builds the request,
 * parses the "List" array into HighwayLineInfo items in the shared lists field, and reports back
 * through the handler. Code 0 shows the list; codes 1 and 2 show a toast and finish.
 */
package com.yl.hangzhoutransport.model.highwaycost;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MyHighwayLineInfoAdapter;
import com.yl.hangzhoutransport.common.Des2;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.HighwayLineInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索路线最便宜最快速列表
 * 
 */
public class HighwayCostInfo extends TitleActivity {
	private TextView position, cost, des, route;
	private ListView line_list;
	/**
	 * Display names joined into each item's position text.
	 */
	String begin, end;
	/**
	 * Numeric ids placed in the request path.
	 */
	int from, to;

	List<HighwayLineInfo> lists;
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.high_cost_line);
		initTitle("高速详情表", false);

		line_list = (ListView) this.findViewById(R.id.highway_line_cost_lv);
		Intent intent = getIntent();

		from = intent.getIntExtra("start", -1);
		to = intent.getIntExtra("end", -1);
		begin = intent.getStringExtra("from");
		end = intent.getStringExtra("to");
		type = intent.getIntExtra("type", 0);

		// The loading dialog is hidden right after creation and made non-cancelable by outside
		// touches before ShowDialog below.
		initLoading("");
		dialog.dismiss();
		dialog.setCanceledOnTouchOutside(false);

		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.high_cost_line_item, null);
		position = (TextView) layout.findViewById(R.id.high_cost_line_name);
		route = (TextView) layout.findViewById(R.id.high_cost_line_run);
		des = (TextView) layout.findViewById(R.id.line_des);
		cost = (TextView) layout.findViewById(R.id.line_cost);
		position.setText(from + "——" + to);

		ShowDialog();
		// Created before Data() so that initData has a handler to post its outcome code to.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					show();
					dialogClose();
					break;
				case -1:
					Tools.toast(HighwayCostInfo.this, "访问服务器失败");
					dialogClose();
					finish();
					break;
				case -2:
					Tools.toast(HighwayCostInfo.this, SConfig.error);
					dialogClose();
					finish();
					break;
				case 1:
					Tools.toast(HighwayCostInfo.this, "查询无结果");
					dialogClose();
					finish();
					break;
				case 2:
					Tools.toast(HighwayCostInfo.this, "查询到错误的数据");
					dialogClose();
					finish();
					break;
				default:
					break;
				}
			}
		};
		Data();
	}

	int type;

	@Override
	public boolean initData() {
		String result = null;

		try {
			// For from=3, to=7 and type=0 the path begins "highway/super/3/7/?type=0", followed by
			// the encoded code and the application parameter.
			result = HttpTools.httpGet("highway/super/" + from + "/" + to
					+ "/?type=" + type
					+ "&code="
					+ Tools.getUrlCode(Des2.encode("GetSuperHighwaySolution"))
					+ "&application=" + HttpTools.application);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null result, including one left by a caught request exception, is reported as "no
		// result" (code 1).
		if (result == null) {
			handler.sendEmptyMessage(1);
		} else {
			try {
				JSONArray array = new JSONObject(result).getJSONArray("List");
				lists = new ArrayList<HighwayLineInfo>();
				for (int i = 0; i < array.length(); i++) {
					// This local JSONObject shadows the int field type inside the loop.
					JSONObject type = array.getJSONObject(i);
					HighwayLineInfo list = new HighwayLineInfo();
					list.setPosition(begin + " —— " + end);
					list.setCost(type.getString("Price"));
					list.setDes(type.getString("Description"));
					// The server's Distance value is stored as the item's route text.
					list.setRoute(type.getString("Distance"));
					lists.add(list);
				}
				// Code 0 is also sent for an empty array, which shows an empty list.
				handler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
		}

		// Returns false on every path.
		return false;
	}

	/**
	 * Runs from the handler for code 0, after initData has filled lists.
	 */
	public void show() {
		MyHighwayLineInfoAdapter adapter = new MyHighwayLineInfoAdapter(lists,
				this);
		line_list.setAdapter(adapter);
	}

}
