/*
 * Lets the user choose a place by typing it, using the current location or picking it on a map,
 * then opens MiniBusStations with that place's coordinates. onCreate starts a polling wait for the
 * device location and reads the login flag, and onResume reloads saved history from
 * DatabaseAdapter into a deletable list. A query with known coordinates opens the stations screen
 * at once. Otherwise numeric text goes to Data() and other text to a Baidu POI search in
 * SConfig.city, whose listener fills microBus and sends codes 0 or 1 to the inherited handler.
 * show() reads handler.tag to switch between the result list and the history panel.
 */
package com.yl.hangzhoutransport.model.minbus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MySimpleAdapter;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.BikeStationList;
import com.yl.hangzhoutransport.data.User;
import com.yl.hangzhoutransport.db.DatabaseAdapter;
import com.yl.hangzhoutransport.map.BMapSelectAddress;
import com.yl.hangzhoutransport.widget.DelListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MinBus extends TitleActivity{
	
//TODO 视图
	private Button btn_map;
	private Button btn_collect;
	/**
	 * Drives the location polling loop in getMyLocation; onDestroy nulls it, which stops the loop
	 * from rescheduling itself.
	 */
	private Handler mHandler;
	
//TODO 功能
	private DelListView search_histroy;
	private EditText park_location;
	private SharedPreferences settings;
	MyApplication app;	
	/**
	 * History rows from DatabaseAdapter, keyed "textName", "textAddress", "lon" and "lat". Each
	 * reload replaces this reference, and ListAdapter reads the field on every call, so it always
	 * sees the newest list.
	 */
	List<HashMap<String, Object>> list;
	private ListAdapter adapter;
	/**
	 * Latest POI results held as parallel lists, where index i of name, address, lon and lat is
	 * one place; initList and the result click listener both read by that index.
	 */
	private BikeStationList microBus;
	/**
	 * Overlay made visible while a search runs, so the screen can't be used until show() hides it
	 * again.
	 */
	private View viewCover;
	private ListView mSearchList;
	private MySimpleAdapter listAdapter;
	private RelativeLayout rl_listview;
	private RelativeLayout rl_record;
	
	private User user;
	private RelativeLayout search;
	private String searchId;
	private Button delete_all;
	/**
	 * Name of a place chosen on the map; if the field still holds exactly this text, search reuses
	 * longitude/latitude instead of querying again.
	 */
	private String mySelectAddress;
	/**
	 * Zero means no coordinates yet: onClick zeroes them, and the search only uses them when both
	 * are above 0.
	 */
	private double longitude;
	private double latitude;
	private boolean isDelete = false;
	public int delPosition = -1;//删除位置
	private boolean isLogin = false;
	
	//TODO 之前登录用户
	private LoginUser loginUser ;
	/**
	 * True until the first tap on the location field, which then clears the "我的位置" prefill.
	 */
	private boolean firstQuery = true; //是否是第一次填写地点
	
	private MKSearch mkSearch=null;	// 搜索模块
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.minbus);
		
		initTitle("微公交", false);
		
		app=(MyApplication) getApplication();
		//搜索（百度）
		if (MyApplication.mBMapMan == null) {
			MyApplication.mBMapMan = new BMapManager(getApplication());
			MyApplication.mBMapMan.init(new MyApplication.MyGeneralListener());
		}		
		
		initUi();
		
		// The dialog stays open until getMyLocation's runnable sees a fix and calls dialogClose().
		ShowDialog();
		getMyLocation();
		
		//TODO 登录缓存处理
		settings = getSharedPreferences("login_RememberPwd", MODE_PRIVATE);
		loginUser = LoginUser.getInstance();
		isLogin = settings.getBoolean("isLogin", false);
		if (isLogin) {
			user = loginUser.getNowUser();
		}
		
		handler = new QueryHandler(this);
	}

	private void initUi() {
		btn_map=(Button)findViewById(R.id.button_park_select_map);
		btn_collect=(Button)findViewById(R.id.button_park_collection);
		
		btn_collect.setOnClickListener(this);
		btn_map.setOnClickListener(this);

		rl_listview=(RelativeLayout)findViewById(R.id.rl_listview);
		rl_record=(RelativeLayout)findViewById(R.id.rl_content);
		mSearchList=(ListView)findViewById(R.id.listStation);
		
		viewCover = findViewById(R.id.view_cover);
		list = new ArrayList<HashMap<String,Object>>();
		park_location = (EditText) findViewById(R.id.location);
		park_location.setOnClickListener(this);
		search=(RelativeLayout) findViewById(R.id.layoutLineQuery);
		delete_all = (Button)findViewById(R.id.park_del_all);
		search_histroy = (DelListView)findViewById(R.id.park_histroy_list);
		
		// Called from a row's delete button, whose tag getView sets to the row position. The
		// record is matched by name and address only, then list is reloaded; notifyDataSetChanged
		// works because the adapter reads the field, not a copy.
		search_histroy.setRemoveListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isDelete = true;
				delPosition = (Integer)v.getTag();
				DatabaseAdapter db = new DatabaseAdapter(MinBus.this);
				
				String name = (String) list.get(delPosition).get("textName");
				String loc = (String) list.get(delPosition).get("textAddress");
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("textName", name);
				map.put("textAddress", loc);
				
				db.deletRecordMiniBus(map);
				list = db.getRecordMiniBus();
				adapter.notifyDataSetChanged();
				db.close();
			}
		});		
		
		search_histroy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent =new Intent(MinBus.this,MiniBusStations.class);
				intent.putExtra("type", 6);
				// Values come out of the map as Object, so they are turned into text and parsed
				// back to Double.
				intent.putExtra("lon", Double.valueOf("" + list.get(position).get("lon")));
				intent.putExtra("lat", Double.valueOf("" + list.get(position).get("lat")));
				intent.putExtra("name", "" + list.get(position).get("textName"));
				intent.putExtra("address", "" + list.get(position).get("textAddress"));
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		
		// Empty text only shows a toast. "我的位置" or the map-picked name with both coordinates above
		// 0 opens MiniBusStations straight away; for example 120.16/30.27 skips any search. Any
		// other case hides the history, covers the screen and starts a query.
		search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				String loc = park_location.getText().toString().trim();
				if (loc.length() <= 0) {
					Tools.toast(MinBus.this, "查询信息不能为空");
				} else {
					if (loc.equals("我的位置") || loc.equals(mySelectAddress)) {
						if (longitude > 0d && latitude > 0d) {
							Tools.Syso("longitude--park" + longitude + "---" + latitude);
							Intent intent = new Intent(MinBus.this, MiniBusStations.class);
							intent.putExtra("name", loc);
							intent.putExtra("lon", longitude);
							intent.putExtra("lat", latitude);
							intent.putExtra("type", 1);
							startActivity(intent);
						} else {
							rl_record.setVisibility(View.GONE);
							setViewEnable(false);
							Tools.closeInput(MinBus.this);
							ShowDialog();
							// All-numeric text is kept as searchId for Data(); anything else is
							// looked up as a place name through Baidu.
							if(Tools.isNumeric(loc))
							{
								searchId = loc.trim();
								Data();
							}
							else
							{
								addSearchFromBuiDu();
							}
						}
					} else {					
						rl_record.setVisibility(View.GONE);
						setViewEnable(false);
						Tools.closeInput(MinBus.this);
						ShowDialog();
						if(Tools.isNumeric(loc))
						{
							searchId = loc.trim();
							Data();
						}
						else
						{
							addSearchFromBuiDu();
						}
					}
				}
			}
		});
		
		// Clears every stored record, reloads the now-empty list and binds the adapter again so
		// the history list redraws.
		delete_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DatabaseAdapter db = new DatabaseAdapter(MinBus.this);
				db.clearRecordMiniBus();
				list = db.getRecordMiniBus();
				search_histroy.setAdapter(adapter);
				db.close();
			}
		});

	}

	//查询（百度）
	public void addSearchFromBuiDu() {

		// A new MKSearch and listener are made for each query; only onGetPoiResult does any work,
		// and its result reaches the UI through handler codes.
		mkSearch =new MKSearch();
		
		mkSearch.init(MyApplication.mBMapMan, new MKSearchListener() {

				@Override
				public void onGetAddrResult(MKAddrInfo arg0, int arg1) {

				}

				@Override
				public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

				}

				@Override
				public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
						int arg1) {

				}

				@Override
				public void onGetPoiResult(MKPoiResult res, int type, int error) {
					// 错误号可参考MKEvent中的定义
					if (error != 0 || res == null) {
						handler.sendEmptyMessage(1);
						return;
					}
					
					// The count of POIs on the returned page bounds the loop over getAllPoi();
					// zero is also sent as code 1.
					int searchNumber=res.getCurrentNumPois();
					if (searchNumber>0) {
						microBus = new BikeStationList();
						microBus.id=new ArrayList<Integer>();
						microBus.name=new ArrayList<String>();
						microBus.lon=new ArrayList<Double>();
						microBus.lat=new ArrayList<Double>();
						microBus.address=new ArrayList<String>();
					
						microBus.searchNumber=searchNumber;
						microBus.searchName=park_location.getText().toString();
						for (int i = 0; i < searchNumber; i++) {
							MKPoiInfo mkPoiInfo=res.getAllPoi().get(i);
							String name=mkPoiInfo.name;
							String address=mkPoiInfo.address;
							int ePoiType=mkPoiInfo.ePoiType; // poi类型
							// The SDK gives coordinates as integer micro-degrees, so 30270000 /
							// 1E6 gives 30.27.
							double lon=mkPoiInfo.pt.getLongitudeE6()/1E6;
							double lat=mkPoiInfo.pt.getLatitudeE6()/1E6;
	
							microBus.name.add(name);
							microBus.address.add(address);
							microBus.lon.add(lon);
							microBus.lat.add(lat);
							
							Tools.Syso("name="+name+" lon="+lon+" lat="+lat);
							Tools.Syso("ePoiType="+ePoiType+" lat="+address);
						}
						System.out.println(microBus.lat.size()+"<---->"+microBus.searchNumber);
						// Code 0 makes show() call showViews, which builds the list from microBus.
						handler.sendEmptyMessage(0);
					}
					else {
						handler.sendEmptyMessage(1);
					}
				}

				@Override
				public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
				}
									
				@Override
				public void onGetTransitRouteResult(MKTransitRouteResult arg0,	
						int arg1) {
				
				}

				@Override
				public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
				
				}
				

				@Override
				public void onGetPoiDetailSearchResult(int arg0, int arg1) {
					
				}

				@Override
				public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
						int arg2) {
					
				}
		       
		  });
		
		// The trimmed field text is searched within SConfig.city; the listener above gets the
		// answer later, not inside this call.
		mkSearch.poiSearchInCity(SConfig.city,park_location.getText().toString().trim() );		
}

	
	@Override
	public boolean initData() {
		return super.initData();
	}
	 
	/**
	 * false shows the cover and blocks input; true hides it again.
	 */
	public void setViewEnable(boolean isEnable){
		if(isEnable){
			viewCover.setVisibility(View.GONE);
		}else{
			viewCover.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * View事件的具体的响应方法
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.location:
			// Clears the prefill and zeroes the coordinates, so a typed place is never paired with
			// the old location.
			if(firstQuery) {
				firstQuery = false;
				park_location.setText("");
				longitude = 0;
				latitude = 0;
			}
			break;
		case R.id.button_park_select_map:
			Intent intent = new Intent(MinBus.this, BMapSelectAddress.class);
			startActivityForResult(intent,0);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.button_park_collection:
			// Re-read here because login may have changed since onCreate.
			isLogin = settings.getBoolean("isLogin", false);
			if (isLogin) {
				user = loginUser.getNowUser();
			}
			if (!isLogin) {
				if (handler != null) {
					// 3001 is the code show() turns into the "请先登录" toast.
					handler.sendEmptyMessage(3001);	//请先登录
				}
			}else{
				Intent intent1 = new Intent(MinBus.this,MinBusCollectPoint.class);
				startActivity(intent1);
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On any OK result the picker's address is used, and an empty name gets a placeholder.
		// Missing coordinates default to -1, which fails the "> 0" check, so search then falls
		// back to a text query.
		if(resultCode == RESULT_OK && data != null) {
			mySelectAddress = data.getStringExtra("address").toString();
			if (mySelectAddress.length() < 1) mySelectAddress = "未获取到位置名称";
			park_location.setText(mySelectAddress);
			latitude = data.getDoubleExtra("lat", -1);
			longitude = data.getDoubleExtra("lon", -1);
		} else if(requestCode==1001&&data!=null){
			mySelectAddress= data.getStringExtra("name").toString();
			park_location.setText(mySelectAddress);
			latitude = data.getDoubleExtra("lat", -1);
			longitude = data.getDoubleExtra("lon", -1);
		}
	 }
	
	/**
	 * The click listener is set on each call and reads microBus when clicked, so it always uses
	 * the latest results.
	 */
	public void showViews() {
		rl_listview.setVisibility(View.VISIBLE);
		
		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int order,
					long arg3) {
				Tools.Syso("listView.setOnItemClick is " + order);
				Intent iIntent = new Intent();
				double lon = microBus.lon.get(order);
				double lat = microBus.lat.get(order);
				iIntent.putExtra("name", microBus.name.get(order));
				iIntent.putExtra("address" , microBus.address.get(order));
				iIntent.putExtra("type", 1);
				iIntent.putExtra("history", 1);
				// Negative coordinates mean the place can't be located, so only a toast is shown.
				if (lon < 0 || lat < 0) {
					Tools.Syso("lon" + lon +"      lan" + lat);
					Tools.toast(MinBus.this, "无法获取该地点信息");
				} else {
					iIntent.putExtra("lon", lon);
					iIntent.putExtra("lat", lat);
					iIntent.setClass(MinBus.this, MiniBusStations.class);
					startActivity(iIntent);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}
			}
		});    	    			
		initList();
    	mSearchList.setAdapter(listAdapter);
    	setViewEnable(true);
	}
	
	/**
	 * Builds one row per result up to searchNumber; MySimpleAdapter shows textName in tv1 and
	 * textAddress in tv2 of each two-line item.
	 */
	public void initList() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0;i<microBus.searchNumber;i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("textName", microBus.name.get(i));
			map.put("textAddress", microBus.address.get(i));
			map.put("lon", microBus.lon.get(i));
			map.put("lat", microBus.lat.get(i));
			Tools.Syso("map is " + map);
			listItem.add(map);
		}
		
		listAdapter = new MySimpleAdapter(this, listItem, R.layout.item_two_line_text,
				new String[]{"textName", "textAddress"},
				new int[]{R.id.tv1, R.id.tv2});
	}
	

	
	@Override
	public void show() {
		// 0 shows results; 1 and 2 restore the history panel with a message; 3001 asks the user to
		// log in.
		switch (handler.tag) {
		case 0:
			showViews();
			break;
		case 1:
			setViewEnable(true);
			rl_record.setVisibility(View.VISIBLE);
			Tools.toast(this, "查询无结果");
			break;
			
		case 2:
			setViewEnable(true);
			rl_record.setVisibility(View.VISIBLE);
			Tools.toast(this, "获取的数据不正确，解析失败");
			break;
			
		case 3001:
			Tools.toast(this, "请先登录");
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Each resume reloads history from the database and hides the result list, so returning from
	 * the stations screen shows history again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		//TODO 数据库
		DatabaseAdapter db = new DatabaseAdapter(this);
		list = db.getRecordMiniBus();
		adapter = new ListAdapter();
		rl_listview.setVisibility(View.GONE);
		rl_record.setVisibility(View.VISIBLE);
		search_histroy.setAdapter(adapter);
		db.close();
		
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		// Removes pending location callbacks so the runnable can't touch views after the activity
		// is gone.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Adapter over the field list; a null list shows as zero rows.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list == null ? null : list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses row views through ViewHolder; the delete button's tag is set to the current
		 * position on every bind, so a recycled row still deletes the right record.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if(convertView == null) {
				convertView = LayoutInflater.from(MinBus.this).inflate(R.layout.bike_query_record_list, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.textName);
				holder.location = (TextView) convertView.findViewById(R.id.textOther);
				holder.button = (Button) convertView.findViewById(R.id.delbutton);
				convertView.findViewById(R.id.textLayout).setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText((String)list.get(position).get("textName"));
			holder.location.setText((String)list.get(position).get("textAddress"));
			holder.button.setTag(position);
			return convertView;
		}
	}
	
	private final class ViewHolder {
		public TextView name;
		public TextView location;
		/**
		 * Typed as TextView; the Button from the layout fits, since Button extends TextView.
		 */
		public TextView button;
	}
	
	/**
	 * First check runs after 100 ms. Once SConfig.getLot is true the field reads "我的位置", the
	 * coordinates come from SConfig and the dialog closes, and the loop ends.
	 */
	public void getMyLocation(){		
		 mHandler = new Handler();
		 Runnable runnale = new Runnable() {
			@Override
			public void run() {
				if(SConfig.getLot){
					park_location.setText("我的位置");
					longitude = SConfig.myLon;
					latitude =SConfig.myLat;
					dialogClose();
				}else{
					// 定位未完成时每秒重试
					if(mHandler != null){
						mHandler.postDelayed(this, 1000);
					}
				}
			}
		};
		mHandler.postDelayed(runnale, 100);
	}

}
