/*
 * Shows a chosen service point on a Baidu map and, on request, the nearby services around the
 * currently selected marker. The selection is held in static fields, and the markers come from
 * parallel lists that start with the intent's point. initUi seeds those lists and initOverLay
 * draws the markers; tapping a marker through MyOverlay copies its entry back into the static
 * fields. The search button runs initData, which queries nearby services around that selection,
 * appends the results and posts 0, and the handler then redraws; -1, 1 and 2 report a server
 * failure, an empty result and a parse failure. onCreate ends by tapping marker 0, which opens the
 * popup for the intent's point.
 */
package com.yl.hangzhoutransport.model.bike;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleMapActivity;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BMapAddGas extends TitleMapActivity {
	private MapView mMapView = null;
	private MapController mMapController = null;
	/**
	 * Static selection fields: initData reads them as the search origin, and each marker tap
	 * overwrites them.
	 */
	public static String name;
	public static String type;
	public static String phone;
	public static String address;
	public static double lon, lat;
	private PopupOverlay pop = null;// 弹出泡泡图层
	/**
	 * Parallel lists with one index per marker; index 0 is the intent's point, and each search
	 * appends its results to the end.
	 */
	private List<Double> lonList, latList;
	private List<String> nameList, typeList, addressList, phoneList;
	private MyOverlay mOverlay = null;
	private OverlayItem mCurItem = null;
	public static TextView mPopText = null;
	public static TextView textName = null;
	public static TextView textPhone = null;
	public static TextView textAddress = null;
	private Handler handler;
	/**
	 * Number of entries from the latest search; initOverLay takes that many from the end of the
	 * lists. It is zero before any search.
	 */
	private int number;
	private TextView popupText = null;
	private View viewCache = null;
	private View popupInfo = null;
	private View popupImage = null;
	private ArrayList<OverlayItem> mItems = null;// 存放overlayItem的集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// -1 marks a missing coordinate.
		lon = intent.getDoubleExtra("lon", -1);
		lat = intent.getDoubleExtra("lat", -1);
		Tools.Syso("lon " + lon + "," + lat);
		name = intent.getStringExtra("name");
		type = intent.getStringExtra("type");
		phone = intent.getStringExtra("phone");
		// The phone value is normalized before it enters phoneList.
		isNullPhone();
		address = intent.getStringExtra("address");
		MyApplication app = (MyApplication) this.getApplication();
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplicationContext());
			app.mBMapMan.init(new MyApplication.MyGeneralListener());
		}
		setContentView(R.layout.study_gas_map);
		initUi();

		initOverLay();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// With no break, -2 also shows the server-failure toast of case -1.
				case -2:
					Tools.toast(BMapAddGas.this, SConfig.error);
				case -1:
					Tools.toast(BMapAddGas.this, "访问服务器失败");
					break;
				case 1:
					Tools.toast(BMapAddGas.this, "查询无结果");
					break;
				case 2:
					Tools.toast(BMapAddGas.this, "获取的数据不正确，解析失败");
					break;
				// Rebuilds every marker from the lists, which now include the new results.
				case 0:
					mMapView.getOverlays().clear();
					mOverlay = null;
					mItems = null;
					initOverLay();
					break;
				default:
					break;
				}
			}
		};
		// Selecting marker 0 straight away fills the bottom text fields and opens its popup.
		mOverlay.onTap(0);
	}

	private void initUi() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapController.setZoom(14);
		mMapController.enableClick(true);
		mMapView.setBuiltInZoomControls(true);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.bottom);
		textName = (TextView) findViewById(R.id.textName);
		textAddress = (TextView) findViewById(R.id.textAddress);
		textPhone = (TextView) findViewById(R.id.textPhone);
		textName.setText("名称 :" + name);
		lonList = new ArrayList<Double>();
		latList = new ArrayList<Double>();
		nameList = new ArrayList<String>();
		typeList = new ArrayList<String>();
		addressList = new ArrayList<String>();
		phoneList = new ArrayList<String>();
		// The lists start with the intent's entry at index 0, and initOverLay always draws that
		// entry.
		lonList.add(lon);
		latList.add(lat);
		nameList.add(name);
		typeList.add(type);
		addressList.add(address);
		phoneList.add(phone);
		Button btnGasDelete = (Button) findViewById(R.id.buttonDeleteGas);
		btnGasDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnShowArroundGas = (Button) findViewById(R.id.buttonSelectGas);
		btnShowArroundGas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Data();
			}

		});
	}

	@Override
	public boolean initData() {
		boolean isTrue = false;
		String http = "service/nearby/";
		String method = "FindNearbyService";
		// Queries around the current selection, using SConfig.NearByStationDistance as the
		// distance and 12 as the type list.
		String targer = "longitude=" + lon + "&latitude=" + lat + "&distance="
				+ SConfig.NearByStationDistance + "&typelist=" + "12";
		String data = HttpTools.httpGet(http, method, targer);
		if (data == null) {
			handler.sendEmptyMessage(-1);
		} else {
			Tools.Syso("data is " + data);
			try {
				JSONObject jsonAll = new JSONObject(data);
				JSONArray json = jsonAll.getJSONArray("ServiceList");
				// An empty ServiceList sets number to 0 and returns before any redraw.
				number = json.length();
				if (number == 0) {
					handler.sendEmptyMessage(1);
					return isTrue;
				} else {
					for (int i = 0; i < number; i++) {
						JSONObject item = json.getJSONObject(i);
						lonList.add(item.getDouble("Longitude"));
						latList.add(item.getDouble("Latitude"));
						nameList.add(item.getString("Name"));
						typeList.add(item.getString("ServiceType"));
						phoneList.add(item.getString("Remark"));
						Tools.Syso("item is " + item.getString("Remark"));
						addressList.add(item.getString("Details"));
					}
				}
			} catch (Exception e) {
				// Any JSON failure, including a missing key, reports message 2; entries appended
				// before the failure stay in the lists.
				handler.sendEmptyMessage(2);
				return isTrue;
			}
			isTrue = true;
			handler.sendEmptyMessage(0);
		}
		return isTrue;
	}

	private void initOverLay() {
		// GeoPoint takes latitude and then longitude in microdegrees; the cast truncates, so
		// 30.2741 becomes 30274100.
		mMapController.setCenter(new GeoPoint((int) (lat * 1E6),
				(int) (lon * 1E6)));
		mOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.icon_gas_n), mMapView);

		// On the first call the lists hold 1 entry and number is 0, so only this marker is drawn.
		// After a search that returns 3, the size is 4 and the loop adds indices 1 to 3. A later
		// search that returns 2 adds only indices 4 and 5 after this marker.
		GeoPoint p = new GeoPoint((int) (latList.get(0) * 1E6), (int) (lonList.get(0) * 1E6));
		OverlayItem item = new OverlayItem(p, nameList.get(0), "");
		mItems = new ArrayList<OverlayItem>();
		mItems.add(item);
		// The intent's point, then the services of the latest search, the last number entries.
		// The selection fields keep the marker last tapped, so the next search centres on it.
		for (int i = latList.size() - number; i < latList.size(); i++) {
			p = new GeoPoint((int) (latList.get(i) * 1E6), (int) (lonList.get(i) * 1E6));
			item = new OverlayItem(p, nameList.get(i), "");
			mItems.add(item);
		}
		for (int i = 0; i < mItems.size(); i++) {
			mOverlay.addItem(mItems.get(i));
		}
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();
		// The popup view is inflated but never attached; getBitmapFromView measures it so it can
		// be drawn.
		viewCache = getLayoutInflater()
				.inflate(R.layout.bmapgaspop, null);
		popupInfo = (View) viewCache.findViewById(R.id.choose_bike_bg);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);
		pop = new PopupOverlay(mMapView, new PopupClickListener() {

			@Override
			public void onClickedPopup(int arg0) {
			}
		});
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
		// Clears the static view references so they stop pointing at this activity's views.
		mPopText = null;
		textName = null;
		textPhone = null;
		textAddress = null;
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

	public class MyOverlay extends ItemizedOverlay<OverlayItem> {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		protected boolean onTap(int index) {

			OverlayItem item = getItem(index);
			mCurItem = item;
			popupText.setText(item.getTitle());
			textName.setText("名称 :" + item.getTitle());
			int curIndex = 0;
			for (int i = 0; i < nameList.size(); i++) {
				if (nameList.get(i) == item.getTitle()) {
					curIndex = i;
				}
			}
			lon = (Double) lonList.get(curIndex);
			lat = (Double) latList.get(curIndex);
			name = (String) nameList.get(curIndex);
			address = (String) addressList.get(curIndex);
			type = (String) typeList.get(curIndex);
			phone = (String) phoneList.get(curIndex);
			if (phone == null || phone.trim().equals("无")
					|| phone.trim().equals("null"))
				textPhone.setText("电话 : 暂无");
			else
				textPhone.setText("电话 :" + phone);
			textAddress.setText("地址 :" + address);
			Bitmap[] bitMaps = { getBitmapFromView(popupInfo) };

			pop.showPopup(bitMaps, item.getPoint(), 50);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
				mMapView.removeView(popupInfo);
			}
			return false;
		}
	}

	/**
	 * For example, null, ' ', '无' and 'null' all become '暂无'.
	 */
	public void isNullPhone() {
		if (phone == null || phone.trim().equals("无")
				|| phone.trim().equals("null") || phone.trim().length() <= 0)
			phone = "暂无";
	}

	/**
	 * Forces a layout at the view's preferred size so that an unattached view can be drawn. The
	 * old drawing cache is dropped first, so the bitmap shows the current text.
	 */
	public Bitmap getBitmapFromView(View view) {
		view.destroyDrawingCache();
		view.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache(true);
		return bitmap;
	}
}
