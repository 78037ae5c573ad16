/*
 * Lets the user long-press a point on a Baidu map, turns that point into an address shown in a
 * bubble, and marks nearby gas stations from a web query on the map. Control runs through the
 * QueryHandler. A long press sends 100, and show() handles it by starting a reverse geocode and
 * scheduling 101 one second later to draw the marker and bubble. initData posts 0 on success so
 * show() draws the station overlay. Station data live in six parallel lists filled in step, and an
 * overlay item's index maps straight back into them. The map is only set up once a location
 * reading under 30 seconds old exists, either at creation or from the first location broadcast.
 */
package com.yl.hangzhoutransport.model.orther;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.MyBroadcastReceiver;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.data.BikeStationList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BMapSelectGasAddressActivity extends TitleActivity {
	/**
	 * Set by initSelect, so the selection bubble, marker drawable and search object are built only
	 * on the first long press.
	 */
	private boolean hasInitSelect;// 是否设置了标记
	private Drawable selectDraw;
	private int icon_point_width, icon_point_height;
	private BikeStationList bike;
	/**
	 * True when onCreate found no recent location; the first location broadcast then clears it and
	 * builds the map.
	 */
	private boolean needQueryNearbyStation;
	/**
	 * Entry count from the last non-empty reply; initOverLay reads exactly this many entries from
	 * each list below.
	 */
	private int number;
	/**
	 * initData fills these six lists in step, so one index names the same station in all of them.
	 */
	private List<Double> lonList;
	private List<Double> latList;
	private List<String> nameList;
	private List<String> typeList;
	private List<String> addressList;
	private List<String> phoneList;
	private TextView textInfo;
	private MyBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bmap_select_gas_address);
		mMapView = (MapView) findViewById(R.id.bmapView);
		initUi();
		handler = new QueryHandler(this);
		// Uses the stored location only if both coordinates are positive and it is under 30000 ms
		// old; a reading taken 45 s ago fails the test, and the map waits for a location broadcast
		// instead.
		if (SConfig.myLat > 0 && SConfig.myLon > 0
				&& System.currentTimeMillis() - SConfig.myLocationTime < 30000) {
			centerLon = SConfig.myLon;
			centerLat = SConfig.myLat;
			initMap();
		} else {
			needQueryNearbyStation = true;
		}
	}

	public void initUi() {
		textInfo = (TextView) findViewById(R.id.textInfo);
		textInfo.setText("长按地图2秒选择地点");
		textName = (TextView) findViewById(R.id.textName);
		textAddress = (TextView) findViewById(R.id.textAddress);
		textPhone = (TextView) findViewById(R.id.textPhone);
		bottom = (RelativeLayout) findViewById(R.id.bottom);
		bottom.getBackground().setAlpha(100);// 0~255透明度值
		bottom.setVisibility(View.GONE);
	}

	/********** 地图相关 **************/
	private double centerLat, centerLon;
	private OverItemBikeAround mOverBikeAround;
	private MKMapTouchListener mapTouchListener = null;
	private TextView popupText = null;
	private View viewCache = null;
	private View popupInfo = null;
	private PopupOverlay pop = null;// 弹出泡泡图层，浏览节点时使用
	private PopupOverlay popInAround = null;
	private ArrayList<OverlayItem> mItems = null;
	private TextView mPopTitle = null;
	private TextView mPopAddress = null;

	// 作为地图新增布局的弹出窗口
	static View mPopView = null;
	static View mPopView2 = null;
	static TextView textCount = null;
	static TextView textName = null;
	static TextView textId = null;
	static TextView textAddress = null;
	static TextView textPhone = null;
	static TextView textTime = null;
	static RelativeLayout bottom=null;
	private MapView mMapView = null; // 地图View
	/**
	 * Last long-pressed point, read by both the 100 and 101 branches of show().
	 */
	private GeoPoint checkGeopoint;
	private String select_address;
	private double select_lat, select_lon;// 选中点的经纬度
	private View popupView;

	private void initMap() {
		mMapView.setBuiltInZoomControls(true); // 设置启用内置的缩放控件
		// GeoPoint takes integer microdegrees, so degrees are scaled by 1e6 and truncated:
		// 120.1234567 becomes 120123456. The center is read from SConfig, not from
		// centerLat/centerLon.
		GeoPoint centerPoint = new GeoPoint((int) (SConfig.myLat * 1e6),
				(int) (SConfig.myLon * 1e6));
		mMapView.getController().setCenter(centerPoint); // 设置地图中心点
		mMapView.getController().setZoom(16); // 设置地图zoom级别 16
		// 触摸监听
		mapTouchListener = new MKMapTouchListener() {
			@Override
			public void onMapClick(GeoPoint point) {

			}

			@Override
			public void onMapDoubleClick(GeoPoint point) {

			}

			@Override
			public void onMapLongClick(GeoPoint pt) {
				if (popInAround != null) {
					popInAround = null;
				}
				checkGeopoint = pt;// 获取选中点的经纬度，通过它来获取位置
				// The rest of the selection runs in show() under tag 100, not inside this
				// callback.
				handler.sendEmptyMessage(100);
			}
		};
		mMapView.regMapTouchListner(mapTouchListener);
	}

	public void initReceiver() {
		List<String> action = new ArrayList<String>();
		action.add("thirdnet.yl.updateLocation");
		receiver = new MyBroadcastReceiver(this, action) {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the first broadcast after the flag was set builds the map; later ones leave
				// it untouched.
				if (intent.getAction().equals("thirdnet.yl.updateLocation")) {
					if (needQueryNearbyStation) {
						needQueryNearbyStation = false;
						centerLat = SConfig.myLat;
						centerLon = SConfig.myLon;
						initMap();
					}
				}
				super.onReceive(context, intent);
			}
		};
	}

	@Override
	public void show() {
		// The cases match codes this class sends with sendEmptyMessage; codes 1 and 2, sent for
		// empty or failed queries, have no case here.
		switch (handler.tag) {
		case 0:
			dialogClose();
			initOverLay();
			break;
		case 100:
			bottom.setVisibility(View.GONE);
			// Converts microdegrees back to degrees for the query string built in initData.
			select_lat = checkGeopoint.getLatitudeE6() / 1E6;
			select_lon = checkGeopoint.getLongitudeE6() / 1E6;
			if (!hasInitSelect) {
				initAddress();// 初始化地图搜索模块，注册事件监听
				initSelect();
			}
			mkSearch.reverseGeocode(checkGeopoint);
			// Removes the previous selection marker and any station overlay before the new marker
			// is added.
			mMapView.getOverlays().clear();
			// The one-second delay gives the reverse-geocode callback time to write the address
			// into mPopAddress before case 101 renders mPopView to a bitmap; a slower reply leaves
			// the bubble without it.
			handler.sendEmptyMessageDelayed(101, 1000);
			break;
		case 101:
			// 加标记
			SelectPointItemBike selectBike = new SelectPointItemBike(selectDraw,
					mMapView);
			OverlayItem item = new OverlayItem(checkGeopoint, "查询周边加气站换气站站点",
					"");
			selectBike.addItem(item);
			mMapView.getOverlays().add(selectBike);
			// 添加popWindow
			Bitmap[] bitMaps = { getBitmapFromView(mPopView) };
			if (pop != null) {
				pop = null;
			}
			initSelectPop();
			pop.showPopup(bitMaps, checkGeopoint, 0);
			break;
		}
	}

	public void initSelectPop() {
		popInAround = null;
		pop = new PopupOverlay(mMapView, new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {// 点击泡泡弹出
				// An index of -1 is ignored; any other index counts as a tap on the bubble.
				if (index != -1) {
					// A tap before any address arrived only stores a placeholder, so the following
					// tap goes through; an empty geocode result therefore needs two taps.
					if (select_address != null && !select_address.equals("")) {
						mMapView.getOverlays().clear();// 清除地图标注
						pop.hidePop();// 隐藏弹出泡泡
						Data();
					} else {
						select_address = "选定的地址";
					}
				}
			}
		});

	}

	public void initOverLay() {
		mItems = new ArrayList<OverlayItem>();
		mOverBikeAround = new OverItemBikeAround(getResources().getDrawable(
				R.drawable.icon_gas_n), mMapView);
		int i;
		// Item i stays at position i in mItems, which onTap(int) relies on to index the parallel
		// lists.
		for (i = 0; i < number; i++) {
			Double lat = latList.get(i);
			Double lon = lonList.get(i);
			String name = nameList.get(i);
			GeoPoint pt = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
			OverlayItem item = new OverlayItem(pt, name, "");
			mItems.add(item);
		}
		for (i = 0; i < mItems.size(); i++) {
			// 将item添加至ItemOverlay中，并刷新地图
			mOverBikeAround.addItem(mItems.get(i));
		}
		mMapView.getOverlays().add(mOverBikeAround);
		mMapView.refresh();

		// 设置弹出泡泡布局
		viewCache = getLayoutInflater().inflate(R.layout.bmapbikepop, null);
		popupInfo = (View) viewCache.findViewById(R.id.choose_bike_bg);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);
		popInAround = new PopupOverlay(mMapView, new PopupClickListener() {
			@Override
			public void onClickedPopup(int arg0) {
			}
		});
	}

	public Bitmap getBitmapFromView(View view) {
		// Dropping the old cache makes the snapshot show current text. A view inflated without a
		// parent has never been laid out, so it is measured with UNSPECIFIED to take its natural
		// size. It is then laid out at that size before the cache is drawn.
		view.destroyDrawingCache();
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache(true);
		return bitmap;
	}

	public void initAddress() {
		MyApplication app = (MyApplication) this.getApplication();
		// Stored in a static field that onDestroy clears.
		mkSearch = new MKSearch();
		mkSearch.init(app.mBMapMan, new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo result, int iError) {
				// On a null result select_address keeps its previous value.
				if (result == null) {
					System.out.println("获取地址为NULL");
				} else {// 正常获取地址
					// Reset first, then parts that are null or the literal text "null" are
					// skipped; with district D, street S and a null street number the address is
					// DS.
					select_address = "";
					String district = result.addressComponents.district;
					String street = result.addressComponents.street;
					String streetNumber = result.addressComponents.streetNumber;
					if (district != null && !district.equals("null")) {
						select_address = district;
					}
					if (street != null && !street.equals("null")) {
						select_address += street;
					}
					if (streetNumber != null && !streetNumber.equals("null")) {
						select_address += streetNumber;
					}
					// An empty result leaves the bubble's previous text in place.
					if (select_address != null && !select_address.equals("")) {
						mPopAddress.setText(select_address);
					}
				}
			}
		});
	}

	public void initSelect() {
		mPopView = getLayoutInflater().inflate(R.layout.view_select_point, null);
		mPopTitle = (TextView) mPopView.findViewById(R.id.textTitle);
		mPopTitle.setText("点击查询周边加气站换气站");
		mPopAddress = (TextView) mPopView.findViewById(R.id.textInfo);
		// Bounds are set to the intrinsic size so the marker has a drawing area when the overlay
		// paints it.
		int drawId = R.drawable.icon_select_point;
		selectDraw = getResources().getDrawable(drawId);
		icon_point_width = selectDraw.getIntrinsicWidth();
		icon_point_height = selectDraw.getIntrinsicHeight();
		selectDraw.setBounds(0, 0, icon_point_width, icon_point_height);
		popupView = new View(this);
		popupView.setLayoutParams(new ViewGroup.LayoutParams(icon_point_width,
				icon_point_height));
		popupView.setBackgroundResource(drawId);
		hasInitSelect = true;
	}

	/**
	 * Overlay holding only the selection marker; a tap on the map hides the selection bubble and
	 * returns false.
	 */
	class SelectPointItemBike extends ItemizedOverlay<OverlayItem> {
		public SelectPointItemBike(Drawable defualtMarker, MapView mMapView) {
			super(defualtMarker, mMapView);
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// 点击地图时隐藏选点泡泡
			if (pop != null) {
				pop.hidePop();
			}
			return false;
		}
	}

	/**
	 * Overlay of nearby stations; tapping one shows its name bubble and fills the bottom panel
	 * from the lists at the same index.
	 */
	class OverItemBikeAround extends ItemizedOverlay<OverlayItem> {
		public OverItemBikeAround(Drawable defualtMarker, MapView mMapView) {
			super(defualtMarker, mMapView);
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			return false;
		}

		@Override
		protected boolean onTap(int index) {// 处理点击Item事件
			bottom.setVisibility(View.VISIBLE);
			if (pop != null) {
				pop = null;
			}
			GeoPoint pt = mItems.get(index).getPoint();
			popupText.setText(mItems.get(index).getTitle());
			Bitmap[] bitMaps = { getBitmapFromView(popupInfo) };
			popInAround.showPopup(bitMaps, pt, 0);
			textName.setText("名称:" +nameList.get(index));
			textAddress.setText("地址:" + addressList.get(index));
			// A null, empty or "无" value is shown as 暂无.
			if (phoneList.get(index)!=null&&!phoneList.get(index).equals("无")&&!phoneList.get(index).equals("")) {
				textPhone.setText("电话:" + phoneList.get(index));
			}else {
				textPhone.setText("电话:" + "暂无");
			}
			return false;
		}

	}

	/********** 数据相关 **************/

	@Override
	public boolean initData() {
		String urlName = "FindNearbyService";
		// With select_lon 120.1 and select_lat 30.2 this gives
		// longitude=120.1&latitude=30.2&distance= followed by the configured distance; typelist is
		// fixed at 12.
		String params = "longitude=" + select_lon + "&latitude="
				+ select_lat + "&distance="
				+ SConfig.NearByStationDistance + "&typelist=" + "12";
		String urlPath = "service/nearby/";
		String data = HttpTools.httpGet(urlPath, urlName, params);
		// Code 1 is posted both for no reply and for an empty list; code 2 for any parse error.
		if (data == null) {
			handler.sendEmptyMessage(1);
			return false;
		}
		try {
			JSONObject mapObj = new JSONObject(data);
			JSONArray ja = mapObj.getJSONArray("ServiceList");
			// Set before the lists are replaced, so an empty reply keeps the old lists but sets
			// number to 0.
			number = ja.length();
			if (number == 0) {
				handler.sendEmptyMessage(1);
				return false;
			}
			lonList = null;
			latList = null;
			nameList = null;
			typeList = null;
			addressList = null;
			phoneList = null;

			lonList = new ArrayList<Double>();
			latList = new ArrayList<Double>();
			nameList = new ArrayList<String>();
			typeList = new ArrayList<String>();
			addressList = new ArrayList<String>();
			phoneList=new ArrayList<String>();

			for (int i = 0; i < number; i++) {
				JSONObject gas = ja.getJSONObject(i);
				double longitude = gas.getDouble("Longitude");
				double latitude = gas.getDouble("Latitude");
				lonList.add(longitude);
				latList.add(latitude);
				nameList.add(gas.getString("Name"));
				typeList.add(gas.getString("ServiceType"));
				// Remark is kept as the phone value; a JSON null becomes a Java null, which onTap
				// shows as 暂无.
				phoneList.add(gas.isNull("Remark") ? null : gas.getString("Remark"));
				addressList.add(gas.getString("Details"));
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
			return false;
		}
		// Code 0 makes show() close the dialog and draw the station overlay.
		handler.sendEmptyMessage(0);
		return true;
	}

	// 动态注册地图广播接收者
	@Override
	protected void onResume() {
		MyApplication app = (MyApplication) this.getApplication();
		app.mBMapMan.start();
		// A new receiver is made on each resume and unregistered in onPause, keeping the two calls
		// paired.
		initReceiver();
		// The location service runs only while the activity is in the foreground; onPause stops
		// it.
		startService(new Intent("thirdnet.yl.locations"));
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
		// Clearing the static view fields stops them from holding views of this destroyed
		// activity.
		mPopView = null;
		mPopView2 = null;
		textCount = null;
		textName = null;
		textId = null;
		textAddress = null;
		textPhone = null;
		textTime = null;
		bottom = null;
		mkSearch = null;
		if (bike != null) {
			bike.clear();
			bike = null;
		}
		if (handler != null) {
			// Removing a pending 101 keeps the delayed marker step from running against the
			// destroyed map.
			handler.removeMessages(101);
			handler = null;
		}
	}

	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		stopService(new Intent("thirdnet.yl.locations"));
		mMapView.onPause();
		super.onPause();
	}

	/**
	 * Shared by all instances; created in initAddress and cleared in onDestroy.
	 */
	public static MKSearch mkSearch = null;
}
