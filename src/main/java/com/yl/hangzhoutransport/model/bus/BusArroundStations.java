/*
 * Fetches the bus stations near one coordinate from the HTTP service, parses them into
 * NearByBusStationList objects and lists their names. onCreate reads name, lon and lat from the
 * intent, falling back to SConfig.myLon and SConfig.myLat, then covers the screen and calls
 * Data(). initData builds the query, parses the JSON and sends tag 101 on success, or -1, 1 or 2
 * on failure; show() switches on handler.tag, filling the header and list on 101 and closing the
 * screen otherwise. Tapping a row stores the station as a JSON history record in the database and
 * opens BusStation, while the title's right button opens MainBMapInfo at the same coordinates.
 */
package com.yl.hangzhoutransport.model.bus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MySimpleAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.NearByBusStationList;
import com.yl.hangzhoutransport.db.DatabaseAdapter;
import com.yl.hangzhoutransport.mainbmap.MainBMapInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车站周边站点列表界面
 * 
 * @see 功能列表：1.选择某一站点跳转到车站界面；2.右上角按钮，去地图查看所有站点
 * */
public class BusArroundStations extends TitleActivity{
	/**
	 * Stays visible from onCreate until show() handles tag 101; setViewEnable is the only place
	 * that switches it.
	 */
	private View viewCover;
	private ListView mlvList;
	/**
	 * Null until initData parses a response; show() and the row click listener read it, and only
	 * tag 101 guarantees that it is filled.
	 */
	private ArrayList<NearByBusStationList> busStationList = null;
	private TextView tvStationInfo;
	private TextView tvStationName;
	private ImageButton collectImage;
	private String stationName;
	/**
	 * Coordinates of the centre station; used for the nearby query and handed to the map screen.
	 */
	private double stationLon,stationLat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_station_arround);
		
		handler = new QueryHandler(this);
		
		Intent intent = getIntent();
		stationName = intent.getStringExtra("name");
		stationLon = intent.getDoubleExtra("lon", SConfig.myLon);
		stationLat = intent.getDoubleExtra("lat", SConfig.myLat);
		
		typeRightOnclick = 1;
		initTitle("周边站点", true, R.drawable.icon_top_map_n);
		
		findViews();
		// The cover stays up while the request runs and is removed only when data arrives
		// successfully.
		setViewEnable(false);
		ShowDialog();
		Data();
	}
	
	//初始化
	private void findViews() {
		viewCover = findViewById(R.id.view_cover);
		findViewById(R.id.layoutShare).setVisibility(View.INVISIBLE);
		tvStationInfo = (TextView) findViewById(R.id.tvStationInfo);
		tvStationName = (TextView) findViewById(R.id.tvStaionName);
		collectImage = (ImageButton) findViewById(R.id.collectImage);
		mlvList = (ListView) findViewById(R.id.list);
	}
	
	/**
	 * 重写父类方法
	 * */
	@Override
	protected void HandleRightOnclick(){
		// Opens the map with the centre station's coordinates, not the user's current position.
		super.HandleRightOnclick();
		Intent intent = new Intent();
		intent.putExtra("type", 3);
		intent.putExtra("lat", stationLat);
		intent.putExtra("lon", stationLon);
		intent.setClass(this, MainBMapInfo.class);
		startActivity(intent);
	}
	
	/**
	 * 控制是否可用
	 * @param isEnable
	 */
	public void setViewEnable(boolean isEnable) {
		// true sets the cover to GONE so the content underneath is reachable; false makes it
		// VISIBLE over the content.
		if (isEnable == true) {
			viewCover.setVisibility(View.GONE);
		} else {
			viewCover.setVisibility(View.VISIBLE);
		}
	}

	// 初始化数据
	@Override
	public boolean initData() {
		boolean result = false;
		
		// Example: lon 120.1 and lat 30.2 give "longitude=120.1&latitude=30.2&distance=" followed
		// by SConfig.NearByStationDistance.
		String params = "longitude=" + stationLon + "&latitude=" + stationLat + "&distance=" + SConfig.NearByStationDistance;
		String data = HttpTools.httpGet("bus/station/nearby/", "FindNearbyBusStation", params);
		// A null response is reported as tag -1, which show() answers with SConfig.error if it is
		// non-empty, or else a generic no-result toast.
		if(data == null){
			handleSendMessage(-1);
		}else{
			// A new list is created on each call, so a repeated query drops earlier results.
			busStationList = new ArrayList<NearByBusStationList>();
			try{
				JSONObject jsonObj = new JSONObject(data);
				JSONArray arrayStation = jsonObj.getJSONArray("StationList");	//站点列表的JSON数组
				int stationCount = arrayStation.length();	 //站点数量
				// An empty StationList sends tag 1 and returns false, leaving busStationList as an
				// empty list.
				if(stationCount == 0){
					if(handler != null)
						handler.sendEmptyMessage(1);
					return false;
				}else{
					JSONArray arrayStationLines;
					JSONObject jsonObjectBus;
					JSONObject jsonObjBusLine;	//JSONObject
					NearByBusStationList busStation;	//站点
					//获取全部站点
					for(int i = 0; i < stationCount; i++){
						jsonObjectBus = arrayStation.getJSONObject(i);
						busStation = new NearByBusStationList();
						busStation.setId(jsonObjectBus.getInt("Id"));
						busStation.setLat(jsonObjectBus.getDouble("Latitude"));
						busStation.setLon(jsonObjectBus.getDouble("Longitude"));
						busStation.setName(jsonObjectBus.getString("Name"));
						busStation.setReName(jsonObjectBus.getString("Rename"));
						busStation.setType(jsonObjectBus.getInt("StationType"));
						busStation.setDistance(jsonObjectBus.getInt("Distance"));
						
						// Each entry of List fills the five per-line lists below at the same index
						// j, so they stay parallel; a new per-line field must be added in the same
						// loop to keep the indexes aligned.
						arrayStationLines = jsonObjectBus.getJSONArray("List");	//站点中经过的线路列表的JSON数组
						//行走方向、线路ID、线路名、上车站名称--->下车站名称、"票价"
						busStation.stationLineDirect = new ArrayList<Integer>();
						busStation.stationLineId = new ArrayList<Integer>();
						busStation.stationLineName = new ArrayList<String>();
						busStation.stationLineSE = new ArrayList<String>();
						busStation.stationLinePrice = new ArrayList<Integer>();
						//获取站点线路信息
						for(int j = 0; j < arrayStationLines.length(); j++){
				    		jsonObjBusLine = arrayStationLines.getJSONObject(j);
				    		busStation.stationLineDirect.add(jsonObjBusLine.getInt("Direct"));
				    		busStation.stationLineId.add(jsonObjBusLine.getInt("Id"));
				    		busStation.stationLineName.add(jsonObjBusLine.getString("Name"));
				    		// Builds text such as "A --> B" from the line's start and end station
				    		// names.
				    		busStation.stationLineSE.add(String.format("%s --> %s", jsonObjBusLine.getString("StartStationName"),jsonObjBusLine.getString("EndStationName")));
				    		busStation.stationLinePrice.add(jsonObjBusLine.getInt("Price"));
						}
						busStationList.add(busStation);
					}
				}
			}catch(Exception e){
				// Any missing key or wrong type ends the whole parse with tag 2; stations parsed
				// before the failure stay in the list but are never shown, because tag 101 is not
				// sent.
				if(handler != null)
					handler.sendEmptyMessage(2);
				return false;
			}
			// Tag 101 is sent only after every station has parsed.
			if(handler != null)
				handler.sendEmptyMessage(101);
			result = true;
		}
		return result;
	}
	
	//初始化站点列表
	private void initStationList() {
		// Only the names go to the adapter; row position equals the index into busStationList, and
		// the click listener depends on that.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < busStationList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("textName", busStationList.get(i).getName());
			listItem.add(map);
		}
		// 生成适配器的Item和动态数组对应的元素
		MySimpleAdapter listItemAdapter = new MySimpleAdapter(this, listItem, R.layout.item_one_line_text_bus,
				new String[] { "textName"},
				new int[] { R.id.tv1});

		mlvList.setAdapter(listItemAdapter);
		mlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent iIntent = new Intent();
				// History record written to the database; here id is stored as an int, while the
				// intent carries it as a String.
				JSONObject stationObject = new JSONObject();
				iIntent.putExtra("name", busStationList.get(position).getName());
				iIntent.putExtra("id", String.valueOf(busStationList.get(position).getId()));
				iIntent.putExtra("lon", busStationList.get(position).getLon());
				iIntent.putExtra("lat", busStationList.get(position).getLat());

				try {
					stationObject.put("name", busStationList.get(position).getName());
					stationObject.put("id", busStationList.get(position).getId());
					stationObject.put("lon", busStationList.get(position).getLon());
					stationObject.put("lat", busStationList.get(position).getLat());
					stationObject.put("addr", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				iIntent.setClass(BusArroundStations.this, BusStation.class);
				// 向数据库中添加历史纪录
				DatabaseAdapter databaseAdapter = new DatabaseAdapter(
						BusArroundStations.this);
				databaseAdapter.insertRecordStation(stationObject.toString());
				databaseAdapter.close();
				startActivity(iIntent);
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
	}

	@Override
	public void show() {
		switch(handler.tag){
		case -1:
			// An empty string counts as no error message, so the generic toast is shown.
			if(SConfig.error != null && !"".equals(SConfig.error)){
				Tools.toast(this, SConfig.error);
			}else{
				Tools.toast(this, "查询无结果");
			}
			finishActivity();
			break;
		// Tag 1 is an empty station list and tag 2 is a parse failure; both give the same toast
		// and close the screen.
		case 1:
			Tools.toast(this, "查询无结果");
			finishActivity();
			break;
		case 2:
			Tools.toast(this, "查询无结果");
			finishActivity();
			break;
		// Only the success branch closes the dialog and removes the cover; the error branches
		// finish the activity instead.
		case 101:
			dialogClose();
			
			tvStationName.setVisibility(View.VISIBLE);
			tvStationInfo.setVisibility(View.VISIBLE);
			
			tvStationInfo.setTextColor(Color.BLACK);
			tvStationInfo.setText(stationName);
			// Example: 5 parsed stations give "周围共有5个站点".
			tvStationName.setText("周围共有" + busStationList.size() + "个站点");
			setViewEnable(true);
			
			initStationList();
			break;
		}
	}

}
