/*
 * Shows one water bus line in one direction. The line id, name and direction arrive through the
 * Intent, and initData fetches that direction's stations plus the line header on a worker thread.
 * On the UI thread, show and showView then fill the header, the station list and the share text.
 * The direction button flips isUp and direct and reloads through the same path, which refills
 * busLine, startStation, endStation and remarks. info is rebuilt on each showView and read by
 * getShareContent when the share popup is used.
 */
package com.yl.hangzhoutransport.model.waterbus;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MySimpleAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.BusLine;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterBusLineStations extends TitleActivity {

	private TextView textName;
	private TextView textSE, tv_share;
	private TextView textTimeMessage;
	private TextView textPrice;
	private TextView tvWaterBusStartName, tvWaterBusEndName;
	private ListView listBusLine;

	private MySimpleAdapter listAdapter;

	private int lineId;
	private String lineName;
	private String startStation;
	private String endStation;
	private boolean isUp;
	private BusLine busLine;
	private String remarks;

	/**
	 * Used as the direction segment of the request path and kept in step with isUp.
	 */
	private int direct = 0;// 1表示上行 ，2表示下行

	private Button imageWaterBus;

	private Button btnShareWaterBus;
	private RelativeLayout rl_waterbus_share;

	/**
	 * Share text: showView resets it and appends the header and price, then initList appends the
	 * station names.
	 */
	private StringBuffer info = new StringBuffer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.water_bus_line_stations);

		Intent intent = getIntent();
		// Falls back to -1 when the caller supplied no id.
		lineId = intent.getIntExtra("id", -1);
		Tools.Syso("lineId " + lineId);
		lineName = intent.getStringExtra("name");
		isUp = intent.getBooleanExtra("isUp", true);
		if (isUp) {
			direct = 1;
		} else {
			direct = 2;
		}

		typeRightOnclick = 1;

		initUi();
		initTitle("线路查询", true, R.drawable.icon_top_map);
		ShowDialog();
		// handler must exist before Data(), because initData posts its result to it from the
		// worker thread.
		handler = new QueryHandler(this);

		Data();
	}

	public void initUi() {
		textName = (TextView) findViewById(R.id.textLineName);
		textSE = (TextView) findViewById(R.id.textLineSE);
		textTimeMessage = (TextView) findViewById(R.id.textLineTime);
		textPrice = (TextView) findViewById(R.id.textLinePrice);
		tvWaterBusStartName = (TextView) findViewById(R.id.tvWaterBusStartName);
		tvWaterBusEndName = (TextView) findViewById(R.id.tvWaterBusEndName);
		listBusLine = (ListView) findViewById(R.id.listBusLine);
		rl_waterbus_share = (RelativeLayout) findViewById(R.id.rl_waterbus_share);// 分享
		btnShareWaterBus = (Button) findViewById(R.id.btnShareWaterBus); // 分享
		btnShareWaterBus.setOnClickListener(this);
		tv_share = (TextView) findViewById(R.id.tv_share); // 分享
		tv_share.setOnClickListener(this);
		imageWaterBus = (Button) findViewById(R.id.imageWaterBus);
		imageWaterBus.setOnClickListener(this);
	}

	@Override
	public boolean initData() {
		String data = HttpTools.httpGet("waterbus/line/" + lineId + "/"
				+ direct + "/", "GetWaterBusLine", "linedetails=true");
		Tools.Syso("data is " + data);

		// A null response is reported as code -1, a parse failure as 2 and success as 0; show()
		// branches on the same codes.
		if (data == null) {
			handler.sendEmptyMessage(-1);
			return false;
		} else {
			try {
				JSONObject jsonData = new JSONObject(data);
				JSONArray jsonArray;
				// Only the list for the current direction is read; the other direction's list is
				// ignored.
				if (isUp) {
					jsonArray = jsonData.getJSONArray("UpList");
				} else {
					Tools.Syso("ok list");
					jsonArray = jsonData.getJSONArray("DownList");
				}
				int number = jsonArray.length();

				if (busLine != null) {
					busLine = null;
				}
				busLine = new BusLine();
				busLine.id = lineId;
				busLine.name = lineName;
				busLine.isUp = isUp;
				busLine.stationName = new ArrayList<String>();
				busLine.stationId = new ArrayList<Integer>();
				busLine.stationlon = new ArrayList<Double>();
				busLine.stationlat = new ArrayList<Double>();
				busLine.stationNum = number;
				busLine.starttime = new ArrayList<String>();
				// Fills the station id, name, longitude, latitude and starttime lists in the same
				// order, so index i describes one station in all of them; stationNum equals their
				// length.
				for (int i = 0; i < number; i++) {
					Tools.Syso("start...");
					JSONObject item = jsonArray.getJSONObject(i);
					busLine.stationId.add(item.getInt("stationid"));
					busLine.stationName.add(item.getString("stationname"));
					busLine.stationlon.add(item.getDouble("longitude"));
					busLine.stationlat.add(item.getDouble("latitude"));

					// Keeps the first space-separated token when it is longer than 7 characters,
					// otherwise the last: "08:30:00" stays as it is, while "abc 08:30" gives
					// "08:30".
					String[] time = item.getString("starttime").split(" ");
					if (time[0].length() > 7) {
						busLine.starttime.add(time[0]);
					} else {
						busLine.starttime.add(time[time.length - 1]);
					}
				}

				// Start and end names come from the Line fields that match the current direction;
				// the same names feed the header, the end labels and the share text.
				JSONObject jsonLine = jsonData.getJSONObject("Line");
				if (isUp) {
					startStation = jsonLine.getString("upstartstationname");
					endStation = jsonLine.getString("upendstationname");
					busLine.SE = jsonLine.getString("upstartstationname")
							+ "       " + jsonLine.getString("upendstationname");
				} else {
					Tools.Syso("isdown");
					startStation = jsonLine.getString("downstartstationname");
					endStation = jsonLine.getString("downendstationname");
					busLine.SE = jsonLine.getString("downstartstationname")
							+ "\t    " + jsonLine.getString("downendstationname");
				}
				busLine.price = jsonLine.getDouble("price");

				// A JSON null remark comes back from getString as the text "null", which showView
				// checks for.
				remarks = jsonLine.getString("remark");
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
				e.printStackTrace();
				return false;
			}
			handler.sendEmptyMessage(0);
			return true;
		}
	}

	@Override
	protected void HandleRightOnclick() {
		Intent intent = new Intent();
		intent.setClass(this, WaterbusWebActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void show() {
		// Cases 0, -1 and 2 match the codes initData sends; the spinner is closed whatever the
		// outcome.
		switch (handler.tag) {
		case -1:
			Tools.toast(this, "访问服务器失败");
			break;
		case 0:
			showView();
			break;
		case 1:
			Tools.toast(this, "查询无结果");
			finish();
			break;
		case 2:
			Tools.toast(this, "获取的数据不正确，解析失败");
			finish();
			break;
		}
		dialogClose();
	}

	@Override
	protected boolean isNeedInitPopView() {
		return true;
	}
	
	@Override
	protected void getShareContent(int position) {
		// The shared text is the line summary built in showView followed by the app's more-info
		// string.
		super.getShareContent(position);
		content = info+ getString(R.string.share_moreinfo);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_share: {
			// Both share controls open the popup anchored to btnShareWaterBus, with x at the
			// screen width and y one button height plus 18dp above the button's top.
			int[] location = new int[2];
			this.btnShareWaterBus.getLocationOnScreen(location);
			popWindow.showAtLocation(this.btnShareWaterBus, Gravity.NO_GRAVITY,
					SConfig.screen_width,
					location[1] - this.btnShareWaterBus.getHeight()
							- Tools.dip2px(18));
		}
			break;
		case R.id.imageWaterBus:
			// This line runs in one direction only, so the toggle shows a notice instead of
			// reloading.
			if (lineName.equals("1号加密线")) {
				Tools.toast(WaterBusLineStations.this, "此为单向线");
			} else {
				// Flips the direction and keeps direct in step, then reloads with the spinner;
				// busLine is replaced when the new data arrives.
				if (isUp) {
					isUp = false;
					direct = 2;
				} else {
					isUp = true;
					direct = 1;
				}
				ShowDialog();
				Data();
			}
			break;
		case R.id.btnShareWaterBus: {
			int[] location = new int[2];
			this.btnShareWaterBus.getLocationOnScreen(location);
			popWindow.showAtLocation(this.btnShareWaterBus, Gravity.NO_GRAVITY,
					SConfig.screen_width,
					location[1] - this.btnShareWaterBus.getHeight()
							- Tools.dip2px(18));
		}
			break;
		}
	}

	public void showView() {
		textName.setText(busLine.name);
		textSE.setText(busLine.SE);

		// 切换方向后重新生成分享内容
		info.setLength(0);
		// Example: line X from A to B with price 3.0 and stations A and B gives
		// [X]从[A]到[B],票价是[3.0元];途径[A],[B];
		info.append("["+busLine.name + "]从["+startStation + "]到[" +
				""+endStation + "],");
		if (remarks.equals("null")) {
			textTimeMessage.setText("无");
		} else {
			textTimeMessage.setText(remarks);
		}
		tvWaterBusStartName.setText(startStation);
		tvWaterBusEndName.setText(endStation);
		String s = "票价: ";
		// A price of zero or less is shown as unknown in both the label and the share text.
		if (busLine.price <= 0) {
			s += "未知";
			info.append("票价是未知");
		} else {
			s += busLine.price;
			s += "元";
			info.append("票价是"+"["+busLine.price + "元]" +
					";途径");
		}
		textPrice.setText(s);

		listBusLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {

			}
		});

		// initList must run after the price text is appended, because it continues the same info
		// buffer with the station names.
		initList();
		listBusLine.setAdapter(listAdapter);
		// The direction toggle and the share bar become visible only after data has been shown.
		imageWaterBus.setVisibility(View.VISIBLE);
		rl_waterbus_share.setVisibility(View.VISIBLE);
	}

	public void initList() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Each station becomes one row keyed textStationName and textTime, bound to tv1 and tv2;
		// the last name in info ends with ';' and the others with ','.
		for (int i = 0; i < busLine.stationNum; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("textStationName", busLine.stationName.get(i));
			map.put("textTime", busLine.starttime.get(i));
			if (i == (busLine.stationNum - 1)) {
				info.append("["+(String) busLine.stationName.get(i) + "];");
			} else {
				info.append("["+(String) busLine.stationName.get(i) + "],");
			}

			listItem.add(map);
		}
		listAdapter = new MySimpleAdapter(this, listItem,
				R.layout.item_one_waterbus_line, new String[] {
						"textStationName", "textTime" }, new int[] { R.id.tv1,
						R.id.tv2 });

	}

	@Override
	protected void onDestroy() {
		// Releases the parsed line before the base class tears down.
		if (busLine != null) {
			busLine.clear();
			busLine = null;
		}
		super.onDestroy();
	}
}
