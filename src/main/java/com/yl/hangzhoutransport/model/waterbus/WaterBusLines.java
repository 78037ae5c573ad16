/*
 * Searches water bus lines by name and lists each direction of each match as its own row. onCreate
 * shows the spinner, builds the UI handler and calls Data(). initData then queries the server on
 * the worker thread, fills lines and posts a status code, and the handler either calls show() to
 * build the list or shows a toast and finishes. Tapping a row opens WaterBusLineStations for that
 * line and direction, and the query button reruns the search with the typed text.
 */
package com.yl.hangzhoutransport.model.waterbus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.adapter.MySimpleAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.BusLineList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 线路查询界面
 */
public class WaterBusLines extends WaterBusActivity {
	private RelativeLayout relativeLayout;
	private EditText editWaterLine;
	private Button btnQuery;

	private ListView listQueryWaterLine;

	private String searchName;

	private BusLineList lines;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.water_bus_lines);

		// The initial search text comes from the caller; initData URL-encodes it.
		searchName = getIntent().getStringExtra("name");
		initLoading("查询线路");

		initUi();

		// Created before Data() so the worker thread has a target; every code except 0 shows a
		// toast and ends the screen, while 0 builds the list.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case -2:
					Tools.toast(WaterBusLines.this, SConfig.error);
					finish();
					break;
				case -1:
					Tools.toast(WaterBusLines.this, "访问服务器失败");
					finish();
					break;
				case 0:
					show();
					break;
				case 1:
					Tools.toast(WaterBusLines.this, "查询无结果");
					finish();
					break;
				case 2:
					Tools.toast(WaterBusLines.this, "获取的数据不正确，解析失败");
					finish();
					break;
				}
			}
		};

		Data();
	}

	public void initUi() {
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_waterbuslinequery);
		editWaterLine = (EditText) relativeLayout
				.findViewById(R.id.editWaterBusLine);
		btnQuery = (Button) relativeLayout
				.findViewById(R.id.buttonQueryWaterLine);
		btnQuery.setOnClickListener(this);

		listQueryWaterLine = (ListView) findViewById(R.id.listWaterBusline);
	}

	@Override
	public boolean initData() {
		String data = HttpTools.httpGet("waterbus/line/", "QueryWaterBusLine",
				"name=" + Tools.getUrlCode(searchName));

		if (data == null) {
			handler.sendEmptyMessage(-1);
			return false;
		} else {
			try {
				JSONObject jsonData = new JSONObject(data);
				JSONArray jsonArray = jsonData.getJSONArray("linelist");
				int number = jsonArray.length();
				// An empty linelist is reported as no results (code 1) before any list is
				// allocated.
				if (number == 0) {
					handler.sendEmptyMessage(1);
					return false;
				}
				// Six parallel lists: every kept entry is appended to all of them, so index i is
				// one line-direction pair, and searchNumber ends as their common size.
				lines = new BusLineList();
				lines.id = new ArrayList<Integer>();
				lines.name = new ArrayList<String>();
				lines.SE = new ArrayList<String>();
				lines.isUp = new ArrayList<Boolean>();
				lines.price = new ArrayList<String>();
				lines.SETime = new ArrayList<String>();
				lines.searchName = searchName;
				lines.searchNumber = 0;

				for (int i = 0; i < number; i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					String startName = item.getString("upstartstationname");
					String endName = item.getString("upendstationname");
					String startName1 = item.getString("downstartstationname");
					String endName1 = item.getString("downendstationname");
					String startTime = item.getString("lineupstarttime");
					String endTime = item.getString("lineupendtime");
					String startTime1 = item.getString("linedownstarttime");
					String endTime1 = item.getString("linedownendtime");
					// A direction is kept only when both its start and end names are non-empty, so
					// one item yields zero, one or two rows; for example, up names set and down
					// names empty gives one row with isUp true.
					if (!startName.equals("") && !endName.equals("")) {
						lines.id.add(item.getInt("id"));
						lines.name.add(item.getString("name"));
						// optString gives an empty string for a missing price, where getString
						// would throw.
						lines.price.add(item.optString("price"));
						lines.SE.add(startName + "-" + endName);
						lines.SETime.add(startTime + "-" + endTime);
						lines.isUp.add(true);
					}
					if (!startName1.equals("") && !endName1.equals("")) {
						lines.id.add(item.getInt("id"));
						lines.name.add(item.getString("name"));
						lines.price.add(item.optString("price"));
						lines.SE.add(startName1 + "-" + endName1);
						lines.SETime.add(startTime1 + "-" + endTime1);
						lines.isUp.add(false);
					}
				}

				// If no item has a complete direction this is 0, and the list shows empty instead
				// of reporting no results.
				lines.searchNumber = lines.id.size();
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
				return false;
			}

			handler.sendEmptyMessage(0);

		}
		return true;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (lines != null) {
			lines.clear();
			lines = null;
		}
	}

	@Override
	public void show() {
		initList();
		dialogClose();
	}

	public void initList() {
		List<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Row text joins the ends, times and price with spaces, for example "A-B 08:00-17:00 3".
		for (int i = 0; i < lines.searchNumber; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String text = lines.SE.get(i) + " " + lines.SETime.get(i) + " "
					+ lines.price.get(i);
			map.put("textLine", lines.name.get(i));
			map.put("text", text);
			listItem.add(map);
		}

		MySimpleAdapter mAdapter = new MySimpleAdapter(this, listItem,
				R.layout.select_point_list, new String[] { "textLine", "text" },
				new int[] { R.id.textName, R.id.textAddress });
		listQueryWaterLine.setAdapter(mAdapter);
		listQueryWaterLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int order,
					long arg3) {
				// Passes the tapped row's id, name and direction; WaterBusLineStations uses the
				// direction to choose the segment of its request path.
				Intent iIntent = new Intent();
				// WaterBusLineStations 以 int 读取 id
				iIntent.putExtra("id", lines.id.get(order).intValue());
				iIntent.putExtra("name", lines.name.get(order));
				iIntent.putExtra("isUp", (boolean) lines.isUp.get(order));

				iIntent.setClass(WaterBusLines.this,
						WaterBusLineStations.class);
				startActivity(iIntent);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonQueryWaterLine:
			// Replaces the search text and starts a new worker; lines is replaced when that result
			// arrives and show() rebuilds the adapter, while a search with no match closes this
			// screen.
			searchName = editWaterLine.getText().toString();
			Data();
			break;
		default:
			break;
		}

	}
}
