/*
 * Shows the bike rental station passed in through the Intent on a Baidu map, together with nearby
 * stations and a bottom panel of details. onCreate copies the extras into static fields, builds
 * the map and panel, then calls Data(). initData fetches stations within 1000 m and then their
 * bike counts, and sends a result code through the handler. show() switches on handler.tag over
 * those codes and on success calls initOverLay. initOverLay draws one marker per station and taps
 * the launching station, so the popup, the panel and the share text all describe it. Tapping
 * another marker replaces them; tapping the bare map hides the popup.
 */
package com.yl.hangzhoutransport.model.bike;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.MyBroadcastReceiver;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.Bike;
import com.yl.hangzhoutransport.data.BikeStationList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BMapBike extends TitleActivity {
	static double lon;
	static double lat;
	static TextView mPopText = null;
	static MapView mMapView = null;
	static String name = null;
	static Button back = null;
	static String id = null;
	static String address = null;
	static String phone = null;
	static String time = null;
	static int count = -1;
	static int total = -1;
	static boolean isallday = false;
	static TextView textCount = null;
	static TextView textName = null;
	static TextView textId = null;
	static TextView textAddress = null;
	static TextView textPhone = null;
	static TextView textTime = null;
	private BikeStationList bike;
	private LinearLayout lyBottom;
	private Button lytBtm_btnShare;
	private TextView lytBtmBike_tvL1;
	private TextView lytBtmBike_tvL2;
	private TextView lytBtmBike_tvR1;
	private boolean hasGetPackingPlace;
	private String info;
	private boolean needQueryNearbyStation;
	private MyBroadcastReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		lon = intent.getDoubleExtra("lon",0);
		lat = intent.getDoubleExtra("lat",0);
		name = intent.getStringExtra("name");
		id = intent.getStringExtra("id");
		address = intent.getStringExtra("address");
		phone = intent.getStringExtra("phone");
		time = intent.getStringExtra("time");
		count = intent.getIntExtra("count", -1);
		total = intent.getIntExtra("total", -1);
		isallday = intent.getBooleanExtra("isallday", false);
		Tools.Syso("************");
		Tools.Syso(lat + "," + lon);
		Tools.Syso("************");
		// Turns a missing, blank, "无" or "null" phone or service time into "暂无" before the panel
		// shows it.
		phone = isNullPhone(phone);
		time = isNullPhone(time);
		MyApplication application = (MyApplication) getApplication();
		// The Baidu manager must exist and be initialised before setContentView inflates the
		// MapView, so it is created here on first use and shared through MyApplication.
		if (MyApplication.mBMapMan == null) {
			MyApplication.mBMapMan = new BMapManager(getApplicationContext());
			MyApplication.mBMapMan.init(new MyApplication.MyGeneralListener());
		}
		setContentView(R.layout.bike_station_map);
		typeRightOnclick = 2;
		initTitle("自行车站点详情",false);
		//初始化布局
		needQueryNearbyStation = true;
		// initData and show use this handler, so it must exist before Data() runs.
		handler = new QueryHandler(this);
		initMap();	
		Data();
	}
	private ArrayList<OverlayItem> mItems = null;
	private PopupOverlay pop = null;
	private TextView popupText = null;
	private View viewCache = null;
	private View popupInfo = null;
	private View popupLeft1 = null;
	private View popupLeft2 = null;
	private int size = 0;
	int iZoom = 0;
	OverItemBike overlay = null;
	public void initMap() {
		mMapView = (MapView)findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(true);
		mMapView.getController().setZoom(18);
		// GeoPoint takes integer microdegrees, so degrees are scaled by 1E6 and truncated; for
		// example, latitude 30.25 becomes 30250000.
		mMapView.getController().setCenter(new GeoPoint((int)(lat * 1E6),(int)(lon * 1E6)));
		initUi();
	}
	
	@Override
	protected boolean isNeedInitPopView() {
		return true;
	}
	public void initUi(){
		lyBottom=(LinearLayout) findViewById(R.id.ly_BottomBike);
		lytBtmBike_tvL1=(TextView) findViewById(R.id.lytBtmBike_tvL1);
		lytBtm_btnShare=(Button) findViewById(R.id.lytBtm_btnShare);
		lytBtm_btnShare.setOnClickListener(this);
		lytBtmBike_tvL2=(TextView) findViewById(R.id.lytBtmBike_tvL2);
		lytBtmBike_tvR1=(TextView) findViewById(R.id.lytBtmBike_tvR1);
		lyBottom.setVisibility(View.VISIBLE);
		// A count of -1 means the bike count is unknown. Otherwise the free docks are total minus
		// count; for example, count 5 and total 20 gives "可借5辆,可还15辆".
		if(count>-1){
			lytBtmBike_tvL1.setText("可借"+count+"辆,"+"可还"+(total-count)+"辆");
		}else{
			// onClick compares the panel against this exact text to refuse sharing, so both
			// strings must stay the same.
			lytBtmBike_tvL1.setText("未获取车辆信息");
		}
		lytBtmBike_tvL2.setText(String.format("名称：%s\n地址：%s\n服务时间：%s", name,address,time));
		lytBtmBike_tvR1.setText(String.format("编号：%s\n电话：%s", id,phone));
	}
	@Override
	protected void getShareContent(int type) {
		super.getShareContent(type);
		content=null;
		// info is the sentence built by the most recent onTap(int), so the shared text describes
		// whichever station was last selected.
		content=info+getString(R.string.share_moreinfo);
	}
	/**
	 * 添加叠加层marker
	 */
	public void initOverLay(){
		// This holds the index of the station whose coordinates exactly equal the launching
		// lat/lon. It stays 0 when none match, so the first station is selected.
		int isCenterPoint = 0;
		mMapView.getController().setCenter(new GeoPoint((int)(lat * 1E6),(int)(lon * 1E6)));
		overlay =new OverItemBike(getResources().getDrawable(R.drawable.bike_normal),mMapView);
		mItems = new ArrayList<OverlayItem>();		
		for(int i=0;i<bike.searchNumber;i++){
			if (lat == bike.bikedetail.get(i).getLat() && lon == bike.bikedetail.get(i).getLon()) {
				isCenterPoint = i;
				Tools.Syso(" i is :" + i);
			}
			double mLat1 = bike.bikedetail.get(i).getLat();
			double mLon1= bike.bikedetail.get(i).getLon();
			// This overwrites the static name, which keeps the last station's name after the loop.
			name=bike.bikedetail.get(i).getName();
			GeoPoint p = new GeoPoint((int)(mLat1* 1E6),(int)(mLon1*1E6));
			Tools.Syso("is:"+bike.bikedetail.get(i).isIsallday()+",i="+i+","+name);
			OverlayItem item =new OverlayItem(p,name, "");
			// All-day stations get the bike_24 marker; the rest use the overlay's default
			// bike_normal drawable.
			if(bike.bikedetail.get(i).isIsallday()){
				item.setMarker(getResources().getDrawable(R.drawable.bike_24));        
			}
			// mItems is filled in the same order as bike.bikedetail, and onTap relies on this to
			// use one index for both lists.
			mItems.add(item);
		}
		
		for(int i=0;i<mItems.size();i++){
			overlay.addItem(mItems.get(i));
		}
		Tools.Syso("items is "+mItems.size());
		mMapView.getOverlays().add(overlay);
		mMapView.refresh();
		
		viewCache = getLayoutInflater().inflate(R.layout.bmapbikepop, null);
		popupInfo = (View) viewCache.findViewById(R.id.choose_bike_bg);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);
		
		pop = new PopupOverlay(mMapView,new PopupClickListener() {

			@Override
			public void onClickedPopup(int arg0) {
			}
		});
		// Selecting the launching station here fills the popup, the panel and info. It must come
		// after pop and popupText exist, because onTap uses both.
		overlay.onTap(isCenterPoint);
	}
	/**
	 * 自定义overlay，覆写部分方法
	 *
	 */
	class OverItemBike extends ItemizedOverlay<OverlayItem>{
		public OverItemBike(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

		@Override
		protected boolean onTap(int i) {
			Tools.Syso("onTap mItems is "+mItems.size());
			OverlayItem item = getItem(i);
			// i indexes both mItems and bike.bikedetail, which initOverLay keeps aligned.
			mCurItem = mItems.get(i);
			Tools.Syso("sizegeo "+mItems.size());
			GeoPoint pt = mItems.get(i).getPoint();
			popupText.setText(""+mItems.get((int) i).getTitle());
			// The popup needs a Bitmap, so the inflated layout is rendered after its text is set.
			Bitmap[] bitMaps = {
					getBitmapFromView(popupInfo)
			};
			// The 50 is the popup's vertical offset from the station point.
			pop.showPopup(bitMaps,
					pt,
					50);
			info=null;
			phone = bike.bikedetail.get(i).getPhone();
			time = bike.bikedetail.get(i).getTime();
			phone = isNullPhone(phone);
			time = isNullPhone(time);
			if(bike.bikedetail.get(i).getCount()>-1){
				String numberInfo="可借"+bike.bikedetail.get(i).getCount()+"辆,"
						+"可还"+(bike.bikedetail.get(i).getTotal()-bike.bikedetail.get(i).getCount())+"辆";
				lytBtmBike_tvL1.setText(numberInfo);
				info="位于["+bike.bikedetail.get(i).getAddress()+"]的自行车租赁点["+bike.bikedetail.get(i).getName()
							+"]目前"+numberInfo+",服务时间："+bike.bikedetail.get(i).getTime();
			}else{
				lytBtmBike_tvL1.setText("未获取车辆信息");
				info="位于["+bike.bikedetail.get(i).getAddress()+"]的自行车租赁点["+bike.bikedetail.get(i).getName()
						+"]目前未获取车辆信息,服务时间："+bike.bikedetail.get(i).getTime();
			}
			lytBtmBike_tvL2.setText(String.format("名称：%s\n地址：%s\n服务时间：%s", bike.bikedetail.get(i).getName(),bike.bikedetail.get(i).getAddress(),time));
			// %d is used here because the parsed id is an int, while the panel built from the
			// Intent at launch formats the id string with %s.
			lytBtmBike_tvR1.setText(String.format("编号：%d\n电话：%s", bike.bikedetail.get(i).getId(),phone));
			return true;
		}
		// 点击地图时隐藏popup
		@Override
		public boolean onTap(GeoPoint arg0, MapView arg1) {
			// Hides the popup and removes popupInfo whenever the map is tapped, then lets the base
			// overlay handle the tap.
			if (pop != null) {
				pop.hidePop();
				mMapView.removeView(popupInfo);
			}
			return super.onTap(arg0, arg1);
		}
	}
	@Override
	public boolean initData() {
		// Searches within 1000 m of the launching point, filtered by the 24-hour flag chosen in
		// BikeStationQuery.
		String data = HttpTools.httpGet("bike/station/nearby/", "FindNearbyBikeStation", "longitude=" + lon  + "&latitude=" + lat + "&distance=" +1000 + "&isallday=" +BikeStationQuery.is24HourNeeded);
		Tools.Syso("=======================");
		Tools.Syso("BikeStationQuery.is24HourNeeded = " +BikeStationQuery.is24HourNeeded);
		if(data == null) {
			// The codes sent are -1 for no response, 1 for an empty list, 2 for a parse failure
			// and 0 for success; show() handles each of them.
			handler.sendEmptyMessage(-1);
			return false;
		}
		try {
			Tools.Syso("data------------"+data);
			JSONArray detail = new JSONObject(data).getJSONArray("StationList");
			int length = detail.length();
			if (length == 0) {
				handler.sendEmptyMessage(1);
				return false;
			}
			// The station list is parsed only once. Later calls keep the existing list but still
			// reset searchNumber to the new length.
			if(bike==null){
				bike=new BikeStationList();
				bike.bikedetail=new ArrayList<Bike>();
				for(int i = 0; i < length; i++) {
					JSONObject tempObject = detail.getJSONObject(i);
					Bike bikedetail=new Bike();
					bikedetail.setId(tempObject.getInt("Id"));
					bikedetail.setName(tempObject.getString("Name"));
					bikedetail.setArea(tempObject.getString("AreaName"));
					bikedetail.setTotal(tempObject.getInt("Count"));
					bikedetail.setAddress(tempObject.getString("Address"));
					bikedetail.setTime(tempObject.getString("ServiceTime"));
					bikedetail.setPhone(tempObject.getString("StationPhone"));
					bikedetail.setLon(tempObject.getDouble("Longitude"));
					bikedetail.setLat(tempObject.getDouble("Latitude"));
					bikedetail.setIsallday(tempObject.getBoolean("IsAllDay"));
					Tools.Syso("isAllday:"+tempObject.getBoolean("IsAllDay"));
					// Bike counts are unknown until getParkingPlace fills them in. The "Count"
					// field read above is stored as the station total.
					bikedetail.setCount(-1);
					bike.bikedetail.add(bikedetail);
				}
			}
			bike.searchNumber=length;
		}catch(Exception e) {
			Tools.Syso("exception");
			handler.sendEmptyMessage(2);
			return false;
		}
		// This runs only after a non-empty list was parsed, which getParkingPlace needs because it
		// reads element 0. A failure here leaves every count at -1, but the result is still 0.
		hasGetPackingPlace=getParkingPlace();
		handler.sendEmptyMessage(0);
		return true;
	}
	
	@Override
	public void show() {
		if (handler == null)
			dialogClose();
		else {
			// tag holds the handler's result code; the cases below match the codes initData sends.
			switch (handler.tag) {
			case -1:
				Tools.toast(BMapBike.this, "访问服务器失败");
				break;
			case 0:
				Tools.Syso("is 0 beginning");
				initOverLay();
				break;
			case 1:
				// With no nearby stations, markers are drawn only if a station id came in and a
				// list already exists; otherwise only the dialog closes.
				if (id == null || id.trim().equals("") || bike == null) {
					
				} else {
					dialogClose();
					initOverLay();
				}
				break;
			case 2:
				Tools.toast(BMapBike.this, "获取的数据不正确，解析失败");
				break;
			case 4:
				break;
			default:
				break;
			}
			// The loading dialog closes for every code.
			dialogClose();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	/**
	 * 恢复地图状态
	 */	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	
	/**
	 * 获取停车位
	 * @return
	 */
	public boolean getParkingPlace(){
		String urlAppend = null;
		String idlist="";
		// Builds a comma-separated id list, for example "12,34,56", and URL-encodes it into the
		// query.
		idlist=String.valueOf(bike.bikedetail.get(0).getId());
		for(int i=1;i<bike.searchNumber;i++){
			idlist+=","+bike.bikedetail.get(i).getId();
		}
		urlAppend="idlist="+Tools.getUrlCode(idlist);
		String data = HttpTools.httpGet("bike/parkingplacecount/","QueryBikeParkingPlaceCount", urlAppend);
		if(data == null) {
			return false;
		}
		// A response under 10 characters is treated as having no counts.
		if(data.length() <10)
			return false;
		JSONArray details;
		try {
			details = new JSONObject(data).getJSONArray("List");
			int length = details.length();
			if (length == 0) {	
				return false;
			}
			if(bike!=null){
				int size[] = new int[length];
				int[] lotid = new int[length];
				for(int i = 0; i < length; i++) {
					JSONObject detail = details.getJSONObject(i);
					size[i] = detail.getInt("Count");
					lotid[i] = detail.getInt("Stationid");
				}
				// Each station takes the Count whose Stationid equals its id, or -1 if none match.
				// An early -1 written in the else branch is overwritten once a later entry
				// matches.
				for(int i = 0; i < bike.searchNumber; i++) {
					boolean l = false;
					int tempID = bike.bikedetail.get(i).getId();
					for(int j = 0; j < length; j++) {
						if(tempID == lotid[j]) {
							l = true;
							bike.bikedetail.get(i).setCount(size[j]);
							break;
						} else {
							if(!l) {
								bike.bikedetail.get(i).setCount(-1);
							}
						}
					}
				}
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.buttonBack:
			this.finish();
			break;
		case R.id.lytBtm_btnShare:
			// Sharing is refused while the panel says the bike count is unknown, since info would
			// then lack the numbers.
			if("未获取车辆信息".equals(lytBtmBike_tvL1.getText().toString())){
				Tools.toast(this, "无法获取该车位信息,无法分享");
			}else{
				int[] location =  new int[2];
				lytBtm_btnShare.getLocationOnScreen(location);
				// The share popup opens above the button: its y is the button's screen top minus
				// the button's height minus 18 dp.
				popWindow.showAtLocation(lytBtm_btnShare, 0,SConfig.screen_width ,location[1]-lytBtm_btnShare.getHeight()-Tools.dip2px(18));
			}
			break;
		}
	}
	@Override
	protected void onPause() {
		// Any exception from unregistering is ignored, so pausing continues to stopService.
		try {
			unregisterReceiver(receiver);
		} catch(Exception e) {
		}	
		stopService(new Intent("thirdnet.yl.locations"));
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	@Override
	protected void onDestroy() {
		// The map is destroyed before super.onDestroy.
		mMapView.destroy();
		//bmap结束
		super.onDestroy();
		if(handler!=null){
			// Code 4 messages are dropped before the handler is released, so none reach show()
			// after destruction.
			handler.removeMessages(4);
			handler=null;
		}
		if(bike!=null){
			bike.clear();
			bike=null;
		}
		// The static view fields outlive the activity, so they are set to null here to release the
		// destroyed views.
		mPopText = null;
		back = null;
		textCount = null;
		textName = null;
		textId = null;
		textAddress = null;
		textPhone = null;
		textTime = null;
	}
	public String isNullPhone(String phone){
		if (phone == null || phone.trim().equals("无") || phone.trim().equals("null")
				|| phone.trim().length() <= 0)
			phone = "暂无";
		return phone;
	}
	public Bitmap getBitmapFromView(View view) {   
	      // The old cache is destroyed so the bitmap shows the new popup text. The view is then
	      // measured without limits and laid out at its natural size, because it is not attached
	      // to a window.
	      view.destroyDrawingCache();   
	      view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),   
	                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));   
	      view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());   
	      view.setDrawingCacheEnabled(true);   
	      Bitmap bitmap = view.getDrawingCache(true);   
	      return bitmap;   
      }
	private OverlayItem mCurItem = null;
	private List<String> action = null;
}
