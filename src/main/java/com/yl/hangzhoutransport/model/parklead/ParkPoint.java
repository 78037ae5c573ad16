/*
 * Shows parking lots fetched either around given coordinates or by a searched name, and opens a
 * map screen for the tapped lot. onCreate reads the intent to pick the mode, builds a Handler
 * whose cases show a toast and finish on errors or call show on success, and then calls Data().
 * initData queries parking/nearby/FindNearbyParkingInfo or parking/QueryParkingInfo, parses the
 * List array into lists and posts an outcome code to that handler. show wraps lists in
 * MyParkPointAdapter, and the click listener reads lists, so taps only work after a successful
 * load.
 */
package com.yl.hangzhoutransport.model.parklead;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MyParkPointAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.ParkPointList;
import com.yl.hangzhoutransport.db.DatabaseAdapter;
import com.yl.hangzhoutransport.mainbmap.MainBMapInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ParkPoint.java
 * @Description: 停车点列表页面
 */
public class ParkPoint extends TitleActivity {
	private String name;// 停车场查询名字
	private ListView park_list;// 停车列表
	/**
	 * true means a coordinate search using longitute, latitude, count and distance; false means a
	 * name search using name.
	 */
	private boolean select;// 判断是地图选择点查询还是搜索点查询
	private double longitute, latitude;
	/**
	 * Receives the outcome codes from initData: -1 for no reply, 1 for an empty list, 2 for bad
	 * JSON and 0 for success; -2 shows SConfig.error.
	 */
	Handler handler;
	private int count, distance;
	/**
	 * Assigned only when a reply holds at least one lot; otherwise it stays null.
	 */
	ArrayList<ParkPointList> lists;// 数据数组

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_point);
		initTitle("停车点列表", false);
		initLoading("");
		dialog.dismiss();
		dialog.setCanceledOnTouchOutside(false);
		
		ShowDialog();

		// 数据获取
		Intent intent = getIntent();
		// select defaults to true, so an intent without the extra runs the coordinate search; if
		// the other extras are missing too, both coordinates are -1 and count and distance are 0.
		select = intent.getBooleanExtra("select", true);
		if (select) {
			longitute = intent.getDoubleExtra("longitude", -1);
			latitude = intent.getDoubleExtra("latitude", -1);
			count = intent.getIntExtra("count", 0);
			distance = intent.getIntExtra("distance", 0);
		} else {
			name = intent.getStringExtra("name");
		}
		// 初始化控件
		park_list = (ListView) findViewById(R.id.park_point_list);
		// Assigned before Data() is called so initData has a target for its codes. Every error
		// case closes the dialog and finishes the screen, while 0 shows the list and keeps the
		// screen open.
		handler= new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case -1:
					Tools.toast(ParkPoint.this, "访问服务器失败");
					dialogClose();
					finish();
					break;
				case -2:
					Tools.toast(ParkPoint.this, SConfig.error);
					dialogClose();
					finish();
					break;
				case 0:
					show();
					dialogClose();
					break;
				case 1:
					Tools.toast(ParkPoint.this, "查询无结果");
					dialogClose();
					finish();
					break;
				case 2:
					Tools.toast(ParkPoint.this, "查询到错误的数据");
					dialogClose();
					finish();
					break;
				}
			};
		};
		Data();
		// 跳转到停车点信息相关界面
		park_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ParkPoint.this, MainBMapInfo.class);
				// Each tap saves the lot's name, address and coordinates through
				// DatabaseAdapter.parkPoint, then opens MainBMapInfo with type 6 and the lot's lon
				// and lat.
				double longitute = lists.get(position).getLongitude();
				double latitude = lists.get(position).getLatitude();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", lists.get(position).getName());
				map.put("loc", lists.get(position).getAddress());
				map.put("lon", longitute);
				map.put("lat", latitude);

				DatabaseAdapter dbAdapter = new DatabaseAdapter(ParkPoint.this);
				dbAdapter.parkPoint(map);
				dbAdapter.close();
				intent.putExtra("type", 6);
				intent.putExtra("lon", longitute);
				intent.putExtra("lat", latitude);
				startActivity(intent);
			}
		});

	}

	@Override
	public boolean initData() {
		String block, method, param;
		if (select) { // 地图选点进来的
			block = "parking/nearby/";
			method = "FindNearbyParkingInfo";
			// For longitude 120.1, latitude 30.2, count 10 and distance 500000000 the query
			// becomes longitude=120.1&Latitude=30.2&count=10&distance=500000000, with the key
			// spellings kept exactly as written.
			param = "longitude=" + longitute;
			param += "&Latitude=" + latitude;
			param += "&count=" + count;
			param += "&distance=" + distance;
			String httpStatus = HttpTools.httpGet(block, method, param);
			if (httpStatus==null) {
				handler.sendEmptyMessage(-1);
				return false;
			}else {
				try {
					JSONArray jarr=new JSONObject(httpStatus).getJSONArray("List");
					// An empty List gives code 1, which shows a toast and closes the screen.
					if (jarr.length()<=0){
						handler.sendEmptyMessage(1);
						return false;
					}else {
						lists=new ArrayList<ParkPointList>();
						
						for (int i=0;i<jarr.length();i++){
							JSONObject jpark=jarr.getJSONObject(i);
							ParkPointList list = new ParkPointList();
							// Each lot must have Address, State, Name, Latitude and Longitude; a
							// missing key throws JSONException and the whole load ends with code
							// 2.
							list.setAddress(jpark.getString("Address"));
							list.setState(jpark.getInt("State"));
							list.setName(jpark.getString("Name"));
							list.setLatitude(jpark.getDouble("Latitude"));
							list.setLongitude(jpark.getDouble("Longitude"));
							
							System.out.println("Lon:"+jpark.getDouble("Longitude"));
							
							
							lists.add(list);
						}
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(2);
					e.printStackTrace();
					return false;
				}
			}
		} else { // 搜索点进来的

			block = "parking/";
			method = "QueryParkingInfo";
			// The searched name is URL-encoded before it goes into the query.
			param = "name=" + Tools.getUrlCode(name);
			String httpStatus = HttpTools.httpGet(block, method, param);
			if (httpStatus==null) {
				handler.sendEmptyMessage(-1);
				return false;
			}else{
				try {
					JSONArray jarr=new JSONObject(httpStatus).getJSONArray("List");
					if (jarr.length()<=0){
						handler.sendEmptyMessage(1);
						return false;
					}else {
						lists=new ArrayList<ParkPointList>();
						
						for (int i=0;i<jarr.length();i++){
							JSONObject jpark=jarr.getJSONObject(i);
							ParkPointList list = new ParkPointList();
							list.setAddress(jpark.getString("Address"));
							list.setState(jpark.getInt("State"));
							list.setName(jpark.getString("Name"));
							list.setLatitude(jpark.getDouble("Latitude"));
							list.setLongitude(jpark.getDouble("Longitude"));
							
							lists.add(list);
						}
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(2);
					e.printStackTrace();
					return false;
				}
			}
		}
		// Reached only when one branch has parsed a non-empty list.
		handler.sendEmptyMessage(0);
		return true;
	}

	@Override
	public void show() {
		// Builds a new adapter over lists each time the handler's success case calls it.
		MyParkPointAdapter adapter = new MyParkPointAdapter(ParkPoint.this, lists);
		park_list.setAdapter(adapter);
	}
}
