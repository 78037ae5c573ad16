/*
 * Lets the user choose a departure station for a flight search. It reads start, end, date and seat
 * from the launching intent, queries the server by the start name and builds a list of name/code
 * maps. initData reports its outcome to the handler as a message code. Several matches are shown
 * in the list, exactly one forwards straight to PlaneEnd, and empty, malformed or failed responses
 * show a toast and close. Tapping an item forwards that station's code and name with the other
 * passed values to PlaneEnd.
 */
package com.yl.hangzhoutransport.model.plane;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MyPlanePositionAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaneStart extends TitleActivity {
	// 控件
	private ListView plane_start_list;
	// 信息
	String start, end, date;
	int seat;
	List<HashMap<String, Object>> list;
	// 句柄
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.plane_start);
		plane_start_list = (ListView) findViewById(R.id.plane_start_list);
		initTitle("出发站点选择", false);

		// 获得前页面的值
		Intent intent = getIntent();
		start = intent.getStringExtra("start");
		end = intent.getStringExtra("end");
		date = intent.getStringExtra("date");
		// When the caller passed no seat this is -1, and it is forwarded unchanged.
		seat = intent.getIntExtra("seat", -1);

		initLoading("");
		dialog.dismiss();
		dialog.setCanceledOnTouchOutside(false);
		ShowDialog();
		// initData sends its outcome through this handler, so the handler must be assigned before
		// any load runs.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					show();
					dialogClose();
					break;
				case 1:
					Tools.toast(PlaneStart.this, "查询无结果");
					PlaneStart.this.finish();
					break;
				case 2:
					Tools.toast(PlaneStart.this, "查询到错误的数据");
					PlaneStart.this.finish();
					break;
				case -1:
					Tools.toast(PlaneStart.this, "访问服务器失败");
					PlaneStart.this.finish();
					break;
				case -2:
					Tools.toast(PlaneStart.this, SConfig.error);
					PlaneStart.this.finish();
					break;
				// Single match: this screen finishes before opening PlaneEnd, so Back from
				// PlaneEnd skips this screen.
				case 3:
					dialogClose();
					PlaneStart.this.finish();
					turn();
					break;
				}
			}
		};
		Data();

		// 单选时跳转到到站界面
		plane_start_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked position, which indexes list directly because show() builds
				// the adapter from this same list.
				String start_code = list.get(arg2).get("code").toString();
				String start = list.get(arg2).get("pos").toString();
				Intent intent = new Intent(PlaneStart.this, PlaneEnd.class);
				intent.putExtra("start_code", start_code);
				intent.putExtra("start", start);
				intent.putExtra("end", end);
				intent.putExtra("date", date);
				intent.putExtra("seat", seat);
				startActivity(intent);
			}
		});
	}

	/**
	 * 加载数据
	 */
	@Override
	public boolean initData() {
		boolean result = false;
		// The start name is URL-encoded and sent as the name query parameter.
		String param = "name=" + Tools.getUrlCode(start);
		String data = HttpTools.httpGet("flight/station/", "QueryFlightStation",
				param);

		if (data == null) {
			handler.sendEmptyMessage(-1);
		} else {
			try {
				JSONObject json = new JSONObject(data);
				JSONArray jsonArray;
				jsonArray = json.getJSONArray("List");

				// An empty array sends message 1. A missing "List" key or a non-JSON body throws
				// instead and sends message 2.
				if (jsonArray.length() > 0) {

					list = new ArrayList<HashMap<String, Object>>();
					// 循环处理
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						// The raw JSON values are stored and converted with toString() only when
						// forwarded.
						map.put("pos", item.get("Name"));
						map.put("code", item.get("Code"));
						list.add(map);
					}

					if (list.size() == 1) {
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(0);
					}
					// Only a non-empty, parsed result returns true. A null, empty or malformed
					// response returns false.
					result = true;
				} else {
					handler.sendEmptyMessage(1);
				}

			} catch (JSONException e) {
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 显示信息
	 */
	@Override
	public void show() {
		MyPlanePositionAdapter adapter = new MyPlanePositionAdapter(this, list);
		plane_start_list.setAdapter(adapter);
	}

	/**
	 * 跳转到到站界面
	 */
	public void turn() {
		// This is reached only via message 3, where list holds exactly one entry.
		String start_code = list.get(0).get("code").toString();
		String start = list.get(0).get("pos").toString();
		Intent intent = new Intent(PlaneStart.this, PlaneEnd.class);
		intent.putExtra("start_code", start_code);
		intent.putExtra("start", start);
		intent.putExtra("end", end);
		intent.putExtra("date", date);
		intent.putExtra("seat", seat);
		startActivity(intent);
	}
}
