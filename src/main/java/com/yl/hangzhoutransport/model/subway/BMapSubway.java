/*
 * Shows a subway station on a Baidu map and lists its exits below the map. onCreate reads the
 * station name, coordinates and id from the launching Intent, makes sure the application-wide
 * BMapManager exists, builds a QueryHandler and then calls initUi, which wires the views, centres
 * the map and ends with Data(). initData fetches the exit list for stationId, fills
 * subwayStationExitInfo and reports the outcome to the handler as a message code. The handler's
 * code 0 leads to showDetail, which turns that shared exit data into the ListView adapter. The two
 * icon buttons open MainBMapInfo around the same coordinates.
 */
package com.yl.hangzhoutransport.model.subway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.SubwayStationExitInfo;
import com.yl.hangzhoutransport.mainbmap.MainBMapInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BMapSubway extends TitleActivity implements View.OnClickListener{
	private String stationName;
	/**
	 * Boxed doubles that end up as -1 when the Intent carries no "lat" or "lon" extra; the map
	 * centre and the MainBMapInfo extras are built from them unchanged.
	 */
	private Double lat;
	private Double lon;
	private int stationId;
	private int stationIndex;
	private TextView textExit;
	private Button buttonLeft;
	private TextView textMain;
	private TextView textInfo;
	private LinearLayout ll_top;
	private ListView list_subway_station;
	private SimpleAdapter eixtListAdapter;
	private MapView mMapView = null;
	private MapController mMapController = null;
	private ImageView around_bike;
	private ImageView around_bus;
	
	/**
	 * Written by initData and read by initList; its name, address, lat and lon lists run in
	 * parallel, so index i in each belongs to the same exit.
	 */
	private SubwayStationExitInfo subwayStationExitInfo;
	private QueryHandler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication app = (MyApplication)this.getApplication();
		// The manager is created once and kept on the application object, and this happens before
		// setContentView inflates the layout that holds the MapView.
		if (app.mBMapMan == null) {
            app.mBMapMan = new BMapManager(getApplicationContext());
            app.mBMapMan.init(new MyApplication.MyGeneralListener());  
		}
		setContentView(R.layout.bmapsubway);
		Intent intent = getIntent();
		stationName = intent.getStringExtra("name");
		lat = intent.getDoubleExtra("lat", -1);
		lon = intent.getDoubleExtra("lon", -1);
		stationIndex = intent.getIntExtra("stationIndex", -1); //在此文件中，获取的index没用上，用的stationId
		stationId = intent.getIntExtra("stationId", -1);
		// Message codes come from initData: -1 means no response, 0 means the exits were parsed, 1
		// means an empty list and 2 means the response could not be parsed.
		handler = new QueryHandler(this) {
			public void handleMessage(Message msg) { // 此方法在ui线程运行 
				switch(msg.what) {
				case -1:
					Tools.toast(BMapSubway.this, SConfig.error);
					break;
				case 0:
					showDetail();
					break;
				case 1:
					// 0 is View.VISIBLE, so the tv_exit text appears only when the station has no
					// exits.
					textExit.setVisibility(0);
					Tools.toast(BMapSubway.this, "查询无结果");
					break;
				case 2:
					Tools.toast(BMapSubway.this, "获取的数据不正确，解析失败");
					break;
				default:
					break;
				}
			}
		};
		initUi();
	}
	
	//初始化UI控件
	public void initUi() {
		ll_top = (LinearLayout)findViewById(R.id.top);
		buttonLeft = (Button)ll_top.findViewById(R.id.buttonLeft);
		buttonLeft.setOnClickListener(this);
		textMain = (TextView)ll_top.findViewById(R.id.textMain);
		textInfo = (TextView)ll_top.findViewById(R.id.textInfo);
		textExit = (TextView)findViewById(R.id.tv_exit);
		around_bike = (ImageView) findViewById(R.id.around_bike);
		around_bus = (ImageView) findViewById(R.id.around_bus);
		around_bike.setOnClickListener(this);
		around_bus.setOnClickListener(this);		
		Tools.Syso("name "+stationName);
		String name;
		name = stationName;
		textMain.setText(name);
		textInfo.setText("在线出口地图");
		list_subway_station = (ListView)findViewById(R.id.list_subway_station);
		//初始化百度地图******************************************************************************************
		mMapView = (MapView)findViewById(R.id.bmapView);
		//初始化地图控制器
	    mMapController = mMapView.getController();
	    //设置地图是否响应点击事件  .
	    mMapController.enableClick(true);
		//设置地图缩放级别
	    mMapController.setZoom(18);
	    // 设置是否显示内置缩放控件
	   	mMapView.setBuiltInZoomControls(false);
	   	//设置初始中心点坐标
	   	GeoPoint p = new GeoPoint((int)(lat  * 1E6), (int)(lon * 1E6));
	    mMapController.setCenter(p);
	    //百度地图结束******************************************************************************************
	    Data();
	}
	@Override
	public boolean initData() {
		boolean flag = false;
		//获取站点出口
		String stationExit = HttpTools.httpGet("subway/station/exit/"+stationId+"/", "GetSubwayStationExit", "");
		Tools.Syso("stationExit--->"+stationExit);
		if (stationExit == null) {
			handler.sendEmptyMessage(-1);
		} else {
			try {
				JSONObject object = new JSONObject(stationExit);
				JSONArray json = object.getJSONArray("List");
				int size = json.length();
				//0个
				if (size == 0) {
					handler.sendEmptyMessage(1);
					return flag;
				}
				// Any exit data from an earlier run is cleared and replaced, so the lists never
				// mix exits from two responses.
				if (subwayStationExitInfo != null) {
					subwayStationExitInfo.clear();
					subwayStationExitInfo = null;
				}
				subwayStationExitInfo = new SubwayStationExitInfo();
				subwayStationExitInfo.stationExitName = new ArrayList<String>();
				subwayStationExitInfo.stationExitAddress = new ArrayList<String>();
				subwayStationExitInfo.lat = new ArrayList<Double>();
				subwayStationExitInfo.lon = new ArrayList<Double>();
				// Each JSON entry appends one value to all four lists; a missing key or a
				// non-numeric coordinate throws, which ends up in the code 2 path.
				for (int i = 0; i < size; i++) {
					JSONObject every = json.getJSONObject(i);
					subwayStationExitInfo.stationExitName.add(every.getString("Name"));
					subwayStationExitInfo.stationExitAddress.add(every.getString("Remark"));
					subwayStationExitInfo.lat.add(every.getDouble("Latitude"));
					subwayStationExitInfo.lon.add(every.getDouble("Longitude"));
				}
				subwayStationExitInfo.stationName = stationName;
				subwayStationExitInfo.stationId = stationId;
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
				return flag;
			}
			// Code 0 is sent only after the loop has finished, so the list is never built from
			// half-parsed data.
			handler.sendEmptyMessage(0);
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Builds a fresh adapter from subwayStationExitInfo each time and swaps it into the exit
	 * ListView.
	 */
	public void showDetail() {
		initList();
		list_subway_station.setAdapter(eixtListAdapter);
	}
	
	//构建出口列表的适配器
	public void initList() {
		List<HashMap<String, Object>> eixtItemList = new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < subwayStationExitInfo.stationExitName.size(); i++) {
			HashMap<String, Object> eixtItem = new HashMap<String, Object>();
			eixtItem.put("ExitName", subwayStationExitInfo.stationExitName.get(i));
			// getString returns a JSON null as the text "null", so exits without a remark show 暂无
			// instead.
			if (subwayStationExitInfo.stationExitAddress.get(i).equals("null")) {
				eixtItem.put("exitAddress", "暂无");
			}else {
				eixtItem.put("exitAddress", subwayStationExitInfo.stationExitAddress.get(i));
			}
			eixtItemList.add(eixtItem);
		}
		Tools.Syso("exititem "+eixtItemList);
		// Each row maps ExitName to tv1 and exitAddress to tv2 in the two-line item layout.
		eixtListAdapter = new SimpleAdapter(this, eixtItemList, R.layout.item_two_line_subwaystationeixt,
				new String[] {"ExitName","exitAddress"},
				new int[] {R.id.tv1,R.id.tv2});
	}

	@Override
	//根据id进行不同的响应处理
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.around_bike:
			// Both buttons start MainBMapInfo with the station's lon and lat; only the type extra
			// differs: 2 for around_bike and 3 for around_bus.
			Intent intent = new Intent(this, MainBMapInfo.class);
			intent.putExtra("lon", lon);
			intent.putExtra("lat", lat);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.around_bus:
			Intent intents = new Intent(this, MainBMapInfo.class);
			intents.putExtra("lon", lon);
			intents.putExtra("lat", lat);
			intents.putExtra("type", 3);
			startActivity(intents);
			break;
		case R.id.buttonLeft:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// The MapView is paused and resumed together with the activity, and the Umeng session is
		// reported after the superclass call.
		mMapView.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed first; the cached exit lists are then cleared so nothing still
		// refers to them.
		mMapView.destroy();
		super.onDestroy();
		if (subwayStationExitInfo != null) {
			subwayStationExitInfo.clear();
			subwayStationExitInfo = null;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
}
