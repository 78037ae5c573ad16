/*
 * Lets the user find where they are on a Baidu map, see nearby taxis and go on to a taxi booking
 * screen, or, when launched with a taxi number, follow that taxi until it reaches them. In the
 * search flow, onResume polls for a located address, resolves it to a BaiduPoi, posts a nearby-car
 * request and then polls for the car list, redrawing the overlay each time. In the waiting flow,
 * getIntentInfo takes the car's details, posts a location request and starts a background loop
 * that polls the car position every `second` ms. Network results reach the UI as codes passed to
 * handler.sendEmptyMessage, and show() acts on each. State is shared through fields such as
 * lat/lon, number, requestNumber and the mFlag/ready flags.
 */
package com.yl.hangzhoutransport.model.taxi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.MyBroadcastReceiver;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.Des2;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.BaiduPoi;
import com.yl.hangzhoutransport.data.User;
import com.yl.hangzhoutransport.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds both flows: bottom stays visible while searching for taxis and is hidden once a taxi has
 * taken the order.
 */
public class BMapChooseSEInTaxi extends TitleActivity {

	private MapView mMapView = null;
	private MapController mMapController = null;

	private PopupOverlay pop = null;
	private MyOverlay mOverlay = null;

	private OverlayItem mCurItem = null;
	private TextView popupText = null;

	private View viewCache = null;
	private View popupInfo = null;
	private View popupImage = null;

	private RelativeLayout rl_bmap_taxi_all, bottom;

	private ArrayList<OverlayItem> mItems = null;
	private ArrayList<HashMap<String, Object>> taxiList;
	private TextView tvMapTop;
	private EditText edIsHere;
	private Button btnTaxiNext;

	public Handler mHandler;
	private Runnable mRunnable;

	/**
	 * Centre of the user marker and the first point in gps2m; static, so any code in the process
	 * sees the last value written here.
	 */
	public static double lat;
	public static double lon;
	/**
	 * Scratch values for the taxi currently being added in initOverLay's list loop.
	 */
	public static double taxiItemLat;
	public static double taxiItemLon;
	private String taxiLocationTime;
	/**
	 * Count of entries in the latest nearby-car list; stays 0 until initData has parsed one, so
	 * initOverLay adds no list markers before then.
	 */
	private int number = 0;
	/**
	 * Shared limit counter: the nearby-car poll increments it and stops at 10, and the location
	 * lookup only retries while it is below 10.
	 */
	private int requestNumber;

	private String taxiNumber, taxiBussinessCode;
	/**
	 * Sleep between car-location polls in milliseconds, so 20000 is one poll every 20 seconds.
	 */
	public static int second = 20000;
	private double taxiLat, taxiLon, taxiDistance;
	private Runnable runnable;
	private LoadingDialog dialog;
	private MyBroadcastReceiver receiver = null;
	/**
	 * taxiIsReady becomes true once the car-location request succeeds and lets onResume restart
	 * the polling loop after a pause.
	 */
	private boolean isFirst, taxiIsReady;
	/**
	 * ready turns false and mFlag stops the polling loop once the taxi is judged to have arrived;
	 * mFlag is also cleared on pause and destroy.
	 */
	private boolean ready = true;
	private boolean isCallCar, isPause;
	private boolean mFlag = true;
	/**
	 * Earth radius in metres used by gps2m.
	 */
	private final double EARTH_RADIUS = 6378137.0;
	private LoginUser loginUser;
	private User user = null;
	private boolean isLogin = false;
	private BaiduPoi baiduPoi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		MyApplication app = (MyApplication) this.getApplication();
		// Creates the map manager once per application and keeps it on MyApplication so that later
		// instances of this screen reuse it.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplicationContext());
			app.mBMapMan
					.init(new MyApplication.MyGeneralListener());
		}
		setContentView(R.layout.bmap_choose_taxi);
		isFirst = true;
		handler = new QueryHandler(this);

		initTitle("选择起点", true);
		typeRightOnclick = 1;
		loginUser = LoginUser.getInstance();
		user = loginUser.getNowUser();
		if (user != null) {
			isLogin = true;
		}

		Tools.Syso("oncreate");

		initUi();
		// GeoPoint takes integer microdegrees, so a latitude of 30.5 becomes 30500000.
		GeoPoint p = new GeoPoint((int) (SConfig.myLat * 1E6), // 得到当前纬度
				(int) (SConfig.myLon * 1E6));// 得到当前经度

		mMapController.setCenter(p);
		moveMyLoc();

	}

	/**
	 * Clears every overlay and draws only the user's own marker at the last known SConfig
	 * position.
	 */
	public void moveMyLoc() {
		mMapView.getOverlays().clear();

		// A null default marker works here because the one item added sets its own marker.
		MyOverlay myOverLay = new MyOverlay(null, mMapView);

		GeoPoint point = new GeoPoint((int) (SConfig.myLat * 1E6), (int) (SConfig.myLon * 1E6));

		int myLat = point.getLatitudeE6();
		int myLon = point.getLongitudeE6();

		Drawable mark = this.getResources().getDrawable(R.drawable.mlocation);
		OverlayItem item = new OverlayItem(point, "mLoction", "我的位置");

		item.setMarker(mark);
		myOverLay.addItem(item);

		mMapView.getOverlays().add(myOverLay);
		mMapView.refresh();
	}

	@Override
	protected void HandleRightOnclick() {
		// The title bar is disabled while the click is handled so that a quick second tap does not
		// open the record screen twice.
		topLayout.setEnabled(false);
		if (isLogin) {
			Intent intent = new Intent(this, TaxiRecord.class);
			startActivity(intent);
		} else {
			Tools.toast(this, "请先登录");
		}
		topLayout.setEnabled(true);
	}

	@Override
	public void show() {

		if (handler != null) {
			switch (handler.tag) {
			case -1:
				Tools.toast(this, "访问服务器失败");
				break;
			case 0:
				// While no taxi has taken the order the banner shows the nearby count; after
				// arrival the arrival text replaces the order text.
				if (taxiNumber == null) {
					tvMapTop.setText("周围有" + number + "辆车");
				}
				if (!ready) {
					tvMapTop.setText("已经达到");
				}
				initOverLay();
				break;
			case 1:
				Tools.toast(this, "查询无结果");
				break;
			case 2:
				Tools.toast(this, "获取的数据不正确，解析失败");
				// A parse failure closes the whole screen, not only the current request.
				finish();
				break;
			case 1001:
				dialog = new LoadingDialog(this);
				dialog.show();
				// Waits 5 seconds after the nearby-car request was accepted before reading its
				// result.
				handler.sendEmptyMessageDelayed(1002, 5000);
				break;
			case 1002:
				tvMapTop.setVisibility(View.VISIBLE);
				Data();
				runnable = new Runnable() {

					@Override
					public void run() {
						// Each run counts one poll; runs 1 to 9 call initData and repost 10
						// seconds later, and the tenth run or a hidden bottom panel ends the
						// chain.
						requestNumber = requestNumber + 1;
						Tools.Syso("number:" + requestNumber);
						if (requestNumber < 10
								&& bottom.getVisibility() == View.VISIBLE) {
							if (handler != null) {
								initData();
							}
							handler.postDelayed(this, 10000);
						}
					}
				};
				if (handler != null) {
					handler.postDelayed(runnable, 5000);
				}
				break;
			case 2002:
				taxiIsReady = true;
				showLocationLoop();
				break;
			case 2003:
				// Metres between the user's position and the latest car position; at 3 m or less
				// the taxi counts as arrived.
				taxiDistance = gps2m(lat, lon, taxiLat, taxiLon);
				if (taxiDistance <= 3) {
					// Clearing mFlag ends showLocationLoop after its current sleep, and the stored
					// flag records that the taxi is no longer pending.
					ready = false;
					mFlag = false;
					SharedPreferences.Editor sharedata = getSharedPreferences(
							"login_RememberPwd", 0).edit();
					sharedata.putBoolean("taxiIsReady", false);
					sharedata.commit();
				}
				// Redraws the map with the updated car position.
				handler.sendEmptyMessage(0);
				break;
			}
		}
	}

	public void initUi() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapController.setZoom(14);
		mMapController.enableClick(true);
		mMapView.setBuiltInZoomControls(false);
		rl_bmap_taxi_all = (RelativeLayout) findViewById(R.id.rl_bmap_taxi_all);
		bottom = (RelativeLayout) findViewById(R.id.bottom);
		tvMapTop = (TextView) findViewById(R.id.textTaxiInfo);
		edIsHere = (EditText) findViewById(R.id.editTaxiStart);
		btnTaxiNext = (Button) findViewById(R.id.btn_map_taxi_next);
		btnTaxiNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a login the button only shows a toast; with one it passes the typed
				// address, the nearby count and the resolved Baidu coordinates to the booking
				// screen.
				if (isLogin) {
					Intent intent = new Intent();
					intent.putExtra("startAddress", edIsHere.getText()
							.toString());
					intent.putExtra("taxiNumber", number);
					// baiduPoi is only non-null after getGpsLocation ran, and the button is only
					// re-enabled after that point.
					intent.putExtra("Latitude", baiduPoi.getBaiduLat());
					intent.putExtra("Longitude", baiduPoi.getBaiduLon());
					intent.setClass(BMapChooseSEInTaxi.this, Taxi.class);
					
					Tools.Syso("intent:" + baiduPoi.getBaiduLat() + ","
							+ baiduPoi.getBaiduLon());
					startActivity(intent);
				} else {
					Tools.toast(BMapChooseSEInTaxi.this, "请先登录");
				}
			}
		});
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While waiting for an ordered taxi the back button asks for confirmation instead
				// of closing at once.
				if (isCallCar) {
					showExitDialog();
				} else {
					finish();
				}
			}
		});
	}

	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// Consumes the back key so the exit dialog can only be closed with its own buttons.
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};

	public void showExitDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setOnKeyListener(keylistener);
		dlg.show();
		Window window = dlg.getWindow();
		// The custom layout is set after show() because the AlertDialog installs its own content
		// when first shown, which would replace a layout set earlier.
		window.setContentView(R.layout.alertdialog_style);

		Button ok = (Button) window.findViewById(R.id.btn_map_taxi_exit_sure);
		Button cancel = (Button) window
				.findViewById(R.id.btn_map_taxi_exit_cancel);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				dlg.cancel();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	/**
	 * Rebuilds the overlay from scratch: the user's marker comes first, then either the one
	 * ordered taxi or every nearby taxi with usable coordinates, all drawn with the default car
	 * icon.
	 */
	public void initOverLay() {

		if (mMapView == null) {
			return;
		}

		mMapController.setCenter(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)));

		mOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.icon_map_taxi_car), mMapView);
		Tools.Syso("myLat:" + lat + "," + lon);

		GeoPoint p = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
		OverlayItem item = new OverlayItem(p, "", "");
		item.setMarker(getResources().getDrawable(
				R.drawable.icon_map_taxi_myaddress));
		// A fresh list on every call keeps markers from earlier redraws from piling up.
		mItems = null;
		mItems = new ArrayList<OverlayItem>();
		mItems.add(item);

		if (taxiNumber != null) { // 已有车辆接单

			Tools.Syso("taxiOverlay");
			GeoPoint p1 = new GeoPoint((int) (taxiLat * 1E6), (int) (taxiLon * 1E6));
			OverlayItem item1 = new OverlayItem(p1, "", "");
			mItems.add(item1);
		} else {
			for (int i = 0; i < number; i++) {
				// Values come straight from JSON, so a JSON null is stored as an object whose text
				// is "null"; such entries and blank ones are skipped.
				if (taxiList.get(i).get("lat") != null
						&& !taxiList.get(i).get("lat").toString().trim()
								.equals("null")
						&& taxiList.get(i).get("lat").toString().trim()
								.length() != 0) {
					taxiItemLat = Double.parseDouble(taxiList.get(i).get("lat") + "");
					taxiItemLon = Double.parseDouble(taxiList.get(i).get("lon") + "");

					GeoPoint p1 = new GeoPoint((int) (taxiItemLat * 1E6), (int) (taxiItemLon * 1E6));
					OverlayItem item1 = new OverlayItem(p1, "", "");
					mItems.add(item1);
				}
			}
		}

		for (int j = 0; j < mItems.size(); j++) {
			mOverlay.addItem(mItems.get(j));
		}
		// Replacing all overlays also removes the marker drawn by moveMyLoc.
		if (mMapView.getOverlays() != null) {
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(mOverlay);
			dialogClose();
			mMapView.refresh();
		}

		// The order text is only shown while the taxi has not yet arrived.
		if (taxiNumber != null && ready) {

			String value = new StringBuffer()
					.append(String.format("%s%s", "车牌号", taxiNumber + " 接单啦"))
					.toString();
			tvMapTop.setText(value);
		}
	}

	/**
	 * Only an intent carrying a car number switches the screen into waiting mode; any other intent
	 * leaves it unchanged.
	 */
	public void getIntentInfo(Intent intent) {
		if (intent.getStringExtra("DataContent_CarNum") != null) {

			isCallCar = true;
			tvMapTop.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.GONE);
			lat = SConfig.myLat;
			lon = SConfig.myLon;
			textTitle.setText("等待出租车到达");
			taxiNumber = intent.getStringExtra("DataContent_CarNum");
			// -1 is stored when the intent has no coordinate, and the map then draws the taxi at
			// that value.
			taxiLat = intent.getDoubleExtra(
					"DataContent_CarLatbaidu", -1);
			taxiLon = intent.getDoubleExtra(
					"DataContent_CarLngbaidu", -1);
			taxiBussinessCode = intent
					.getStringExtra("DataContent_BussinessCode");

			Tools.Syso("lat:" + lat + "," + lon + "," + taxiLat + "," + taxiLon);

			// Draws the user and the taxi at once, before the first position update arrives.
			handler.sendEmptyMessage(0);
			requestGetCarLocation();

		}
	}

	/**
	 * Runs on its own thread, fetching the car position and sleeping `second` ms until mFlag is
	 * cleared; any exception ends the loop.
	 */
	public void showLocationLoop() {
		new Thread() {
			public void run() {
				try {
					Tools.Syso("mflag:" + mFlag);
					while (mFlag) {
						Tools.Syso("ready------------>" + ready);
						getTaxiLoction();
						sleep(second);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Tools.Syso("线程出错拉");
				}
			}
		}.start();
	}

	public void getTaxiLoction() {
		GetCarLocationResponse();
		Tools.Syso("diastance:" + taxiDistance);
	}

	/**
	 * 查询出租车信息
	 * 
	 */
	public void requestGetCarLocation() {
		try {
			// The URL is base + "car/location/" + "?application=…&code=…", with the code made from
			// the encoded operation name.
			String BaseUrl = HttpTools.baseUrl;
			String application = "?application=" + HttpTools.application;
			String UrlCode = "&code=" + Tools.getUrlCode(Des2.encode("CarLocation"));
			String Url = BaseUrl + "car/location/" + application + UrlCode;
			JSONObject jsonData = new JSONObject();
			jsonData.put("BussinessCode", taxiBussinessCode);
			jsonData.put("CarNumber", taxiNumber);
			jsonData.put("Phone", user.getPhone());

			String str = HttpTools.httpPost2(Url, jsonData.toString());
			// Only the exact reply "200" counts as accepted; any other reply is reported as bad
			// data with code 2.
			if (str.equals("200")) {
				if (handler != null) {
					Tools.Syso("Request_CarLocation_Success");
					handler.sendEmptyMessage(2002);
				}
			} else {
				if (handler != null)
					handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null)
				handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * Called from the polling thread; the reply's "Info" field is itself a JSON string and is
	 * parsed a second time.
	 */
	public void GetCarLocationResponse() {
		String result = HttpTools.httpGet("car/location/",
				"GetCarLocationResponse", "phone="
						+ Tools.getUrlCode(user.getPhone()));
		try {

			JSONObject json = new JSONObject(result);
			String infoValue = json.getString("Info");
			JSONObject carInfo = new JSONObject(infoValue);
			Tools.Syso("carInfo:" + carInfo.toString());
			if (carInfo != null && carInfo.length() > 0) {
				Tools.Syso("经纬度是否为空:"
						+ carInfo.isNull("DataContent_CarLngbaidu"));
				// The coordinates are only updated when the longitude is present, so a missing fix
				// keeps the last known position.
				if (!carInfo.isNull("DataContent_CarLngbaidu")) {
					taxiLat = carInfo
							.getDouble("DataContent_CarLatbaidu");
					taxiLon = carInfo
							.getDouble("DataContent_CarLngbaidu");
				}
				// getString throws when the upload time is missing, which lands in the catch and
				// reports code 2.
				taxiLocationTime = carInfo
						.getString("DataContent_LocationUpLoadTime");

				if (handler != null)
					handler.sendEmptyMessage(2003);
			} else {
				Tools.toast(this, "车辆信息为空");
				dialogClose();
			}
		} catch (Exception e) {
			if (handler != null)
				handler.sendEmptyMessage(2);
		}
	}

	/**
	 * 计算两个经纬度之间的距离
	 */
	private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		Tools.Syso("正在计算经纬度");
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimals, e.g. 12.345678 m becomes 123457 / 10000.0 = 12.3457.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	/**
	 * 获取当前位置坐标地址
	 */

	public void getMyLocation() {
		ShowDialog();
		btnTaxiNext.setEnabled(false);
		mHandler = new Handler();
		mRunnable = new Runnable() {

			@Override
			public void run() {
				if (SConfig.getLot) {
					Tools.Syso("address:"+SConfig.myAddressTaxi);
					edIsHere.setText(SConfig.myAddressTaxi);
					lat = SConfig.myLat;
					lon = SConfig.myLon;
					Tools.Syso("RunnablemyLat:" + lat + "," + lon);
					
					// An empty address keeps polling, but the code below still runs on this pass,
					// with baiduPoi possibly still null.
					if(SConfig.myAddressTaxi==null||SConfig.myAddressTaxi.trim().length()==0)
						mHandler.postDelayed(this, 1000);
					else{
						dialogClose();	
						 getGpsLocation();
					}
					
					// The nearby-car request is only sent once the address has been resolved to a
					// BaiduPoi.
					if (baiduPoi != null) {
						if (isLogin && bottom.getVisibility() == View.VISIBLE) {
							btnTaxiNext.setEnabled(true);
							requestGetCarInformation();
						} else {
							btnTaxiNext.setEnabled(true);
							Tools.toast(BMapChooseSEInTaxi.this, "未登录，无法获取车辆信息");
						}
					}
					if (mHandler != null)
						initOverLay();

				} else {
					// Before a location exists it retries while requestNumber is below 10; this
					// runnable never raises the counter itself.
					if (requestNumber < 10)
						mHandler.postDelayed(this, 1000);
				}
			}
		};
		mHandler.postDelayed(mRunnable, 1000);
	}

	public void getGpsLocation() {
		edIsHere.setText(SConfig.myAddressTaxi);
		// Passes longitude first, then latitude, and keeps the resolved point for the booking
		// screen and the nearby-car request.
		baiduPoi = HttpTools.httpGet(lon + "", lat + "");
	}

	/**
	 * 查询出租车
	 */
	public void requestGetCarInformation() {
		try {

			String BaseUrl = HttpTools.baseUrl;
			String application = "?application=" + HttpTools.application;
			String UrlCode = "&code=" + Tools.getUrlCode(Des2.encode("NearbyCar"));
			String Url = BaseUrl + "car/nearby/" + application + UrlCode;

			JSONObject jsonData = new JSONObject();
			jsonData.put("Latitude", baiduPoi.getBaiduLat());
			jsonData.put("Longitude", baiduPoi.getBaiduLon());
			jsonData.put("Phone", user.getPhone());

			String result = HttpTools.httpPost2(Url, jsonData.toString());
			// As with the location request, only "200" means accepted; success starts the
			// 1001/1002 delay and polling steps in show().
			if (result.equals("200")) {
				if (handler != null) {
					Tools.Syso("Request_ArroundCar_Success");
					handler.sendEmptyMessage(1001);
				}
			} else {
				if (handler != null)
					handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null)
				handler.sendEmptyMessage(-1);
		}
	}

	@Override
	public boolean initData() {
		// Clearing isFirst makes onResume stop restarting the location lookup.
		isFirst = false;
		String result = HttpTools.httpGet("car/nearby/", "GetNearByCarResponse",
				"phone=" + Tools.getUrlCode(user.getPhone()));

		if (result == null) {
			if (handler != null)
				handler.sendEmptyMessage(-1);
			dialogClose();
		} else {
			JSONArray resultList = null;
			try {
				JSONObject json = new JSONObject(result);
				resultList = json.getJSONArray("List");

				JSONObject item = null;
				Tools.Syso("List :" + resultList.length());
				number = resultList.length();
				if (number == 0) {
					if (handler != null)
						handler.sendEmptyMessage(1);
					dialogClose();
					return false;
				}

				// A new list replaces the old one on each poll, and number matches its size, which
				// initOverLay's loop relies on.
				taxiList = new ArrayList<HashMap<String, Object>>();

				HashMap<String, Object> map = null;
				for (int i = 0; i < number; i++) {
					item = resultList.getJSONObject(i);
					Tools.Syso("item :" + item);
					map = new HashMap<String, Object>();
					map.put("lat", item.get("DataContent_CarLatbaidu"));
					map.put("lon", item.get("DataContent_CarLngbaidu"));
					taxiList.add(map);
				}

			} catch (Exception e) {
				dialogClose();
				if (handler != null)
					handler.sendEmptyMessage(2);
				return false;
			}

			if (handler != null)
				handler.sendEmptyMessage(0);
		}
		return false;
	}

	@Override
	public void dialogClose() {
		super.dialogClose();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		// Stops the car-location loop; isPause lets onResume start it again.
		mFlag = false;
		isPause = true;
		Tools.Syso("onPause");

		// Setting the counter to its limit and posting the runnable once makes that run, and any
		// pending one, skip initData and stop rescheduling. The location lookup stops too; a
		// resume before the first nearby-car result starts it again.
		requestNumber = 10;
		handler.post(runnable);
		mHandler.removeCallbacks(mRunnable);
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		Tools.Syso("onResume");
		mFlag = true;
		// isFirst stays true until initData first runs. Every resume before the first nearby-car
		// result therefore restarts the location lookup, with the counter that onPause set to its
		// limit back at 0, and re-reads the launch intent.
		if (isFirst) {
			isCallCar = false;
			requestNumber = 0;
			getMyLocation();

			Intent intent = getIntent();
			getIntentInfo(intent);

		} else {
			// The loop is only restarted when the car-location request had already succeeded.
			if (isPause) {
				if (taxiIsReady) {
					isPause = false;
					showLocationLoop();
				}
			}
		}

		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes later getIntent calls, such as the one in onResume, see it.
		setIntent(intent);
		mFlag = true;
		// Resets isCallCar before getIntentInfo sets it again for an intent that carries a car
		// number.
		isCallCar = false;

		Tools.Syso("onNewIntent");
		getIntentInfo(intent);

	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		// Ends the polling thread after its current sleep.
		mFlag = false;

		requestNumber = 10;
		if (runnable != null) {
			if (handler != null) {
				if (requestNumber < 10) {
					requestNumber = 10;
					handler.post(runnable);
					mHandler.post(mRunnable);
				}
			}

		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (mHandler != null) {
			// Drops every pending location-lookup run so none touches the destroyed map.
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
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

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ism = true;
		Tools.Syso("event");
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			Tools.Syso("iscallCar:"
					+ getWindow().getAttributes().softInputMode);
			// A soft input mode of 0 means unspecified; the first back press only sets it to
			// hidden, and later presses reach the branch below.
			if (getWindow().getAttributes().softInputMode == 0) {
				Tools.Syso("隐藏软键盘");
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			} else {
				// While waiting for a taxi, false is returned without calling super, so the key
				// never reaches the default back handling.
				if(isCallCar)
					ism = false;
				else
					finishActivity();
			}
			break;
		default:
			ism = super.dispatchKeyEvent(event);
			break;
		}
		return ism;
	}

	/**
	 * A plain ItemizedOverlay; each instance draws its items with the marker passed in or, when
	 * that is null, with the items' own markers.
	 */
	public class MyOverlay extends ItemizedOverlay<OverlayItem> {
		public MyOverlay(Drawable makerDraw, MapView mapView) {
			super(makerDraw, mapView);

		}


	}

}
