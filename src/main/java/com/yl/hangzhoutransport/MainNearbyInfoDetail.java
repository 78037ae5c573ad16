/*
 * Shows how many bus, bike, subway and water-bus stations lie near the user's stored position.
 * initData runs on a worker thread: it asks the server for four counts and posts a result code (0
 * for success, -1 for no response, 2 for a parse error). show then runs on the UI thread and
 * either fills a four-row list or shows a toast. The loading dialog closes in every case.
 */
package com.yl.hangzhoutransport;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.NearByStationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近站点信息详情：主界面滚动消息与"春运动态"进入，显示我附近的公交、自行车、地铁、水上巴士站点数
 */
public class MainNearbyInfoDetail extends TitleActivity {
	private TextView tvTitle;
	private ListView listInfo;
	private NearByStationInfo info = new NearByStationInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_nearby_station_detail);
		// Must be set before Data() starts, because the worker thread posts its result through
		// this handler.
		handler = new QueryHandler(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		listInfo = (ListView) findViewById(R.id.list);
		findViewById(R.id.nsd_btnClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		// A null address shows as empty text instead of the word "null".
		String address = SConfig.myAddress == null ? "" : SConfig.myAddress;
		tvTitle.setText("我的位置：" + address + "\n附近" + SConfig.NearByStationDistance + "米内的站点");
		initLoading("附近站点");
		Data();
	}

	@Override
	public boolean initData() {
		// Builds the query from SConfig.myLon, SConfig.myLat and the search radius. details=false
		// asks only for counts.
		String data = "longitude=" + SConfig.myLon + "&latitude="
				+ SConfig.myLat + "&distance=" + SConfig.NearByStationDistance
				+ "&details=false";
		String result = HttpTools.httpGet("station/nearby/", "FindNearbyStation", data);
		if (result == null) {
			handler.sendEmptyMessage(-1);
			return false;
		}
		try {
			JSONObject job = new JSONObject(result);
			info.clear();
			// A missing or non-numeric key makes getInt throw. That path sends code 2, and show
			// then never reads the partly filled info.
			info.busCount = job.getInt("BusStationCount");
			info.bikeCount = job.getInt("BikeStationCount");
			info.subwayCount = job.getInt("SubwayStationCount");
			info.waterBusCount = job.getInt("WaterBusStationCount");
			handler.sendEmptyMessage(0);
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
			return false;
		}
	}

	@Override
	public void show() {
		super.show();
		// tag holds the code the worker just sent. Any code other than 0, -1 or 2 shows nothing.
		switch (handler.tag) {
		case 0:
			List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
			addItem(items, "公交站点", info.busCount);
			addItem(items, "自行车点", info.bikeCount);
			addItem(items, "地铁站", info.subwayCount);
			addItem(items, "水上巴士站", info.waterBusCount);
			listInfo.setAdapter(new SimpleAdapter(this, items, R.layout.item_nearby_station_info,
					new String[] { "name", "count" }, new int[] { R.id.tv_name, R.id.tv_count }));
			break;
		case -1:
			Tools.toast(this, "访问服务器失败");
			break;
		case 2:
			Tools.toast(this, "获取的数据不正确，解析失败");
			break;
		default:
			break;
		}
		dialogClose();
	}

	private void addItem(List<HashMap<String, Object>> items, String name, int count) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		// The count is shown with a unit, so 3 becomes "3个".
		map.put("count", count + "个");
		items.add(map);
	}
}
