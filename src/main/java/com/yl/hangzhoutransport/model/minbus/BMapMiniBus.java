/*
 * Shows one micro-bus station on a Baidu map and fills a bottom panel with its details. onCreate
 * reads the station from the launching Intent into static fields, then initUi sets up the map and
 * panel and copies the station into the single-entry lists. initOverLay then centres the map and
 * places the marker. Tapping the marker draws the popup layout into a bitmap and shows it at the
 * marker; tapping elsewhere hides it. The details button opens MicroBusInfo with the same id.
 */
package com.yl.hangzhoutransport.model.minbus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleMapActivity;
import com.yl.hangzhoutransport.common.Tools;

import java.util.ArrayList;
import java.util.List;

//微公交地图页面
public class BMapMiniBus extends TitleMapActivity {

	/**
	 * Map lifecycle callbacks below forward to this view, so it must be set by initUi before the
	 * activity pauses or is destroyed.
	 */
	private MapView mMapView = null;
	private MapController mMapController = null;

	/**
	 * These static view references are cleared in onDestroy so they do not keep the destroyed
	 * activity's views alive.
	 */
	public static TextView mPopText = null;
	public static TextView textL2=null;
	public static TextView lytBtmBike_tvL1=null;
	public static TextView textR1=null;

	// 传递过来的数据
	private List<Double> lonList, latList;//经纬度
	private List<String> nameList, typeList, addressList, phoneList;//名称，时间，地址，电话
	private int number;//加载站点数量

	/**
	 * Station fields are static and overwritten by every onCreate; id, lon and lat default to -1
	 * when the extra is missing.
	 */
	public static String name;
	public static String time;
	public static String phone;
	public static String address;
	public static String count;
	public static int id;
	public static double lon;
	public static double lat;

	private Button lytBtm_btnInfo;//查看详情

	private PopupOverlay pop = null;
	private MyOverlay mOverlay = null;

	private OverlayItem mCurItem = null;// 当前项目
	private TextView popupText = null;//定义显示详情的视图
	private View viewCache = null;//定义视图
	private View popupInfo = null;//定义弹出泡泡

	private ArrayList<OverlayItem> mItems = null;//定义项目数组

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			//接收传递过来的数据
			Intent intent = getIntent();
			id = intent.getIntExtra("id", -1);
			lon = intent.getDoubleExtra("lon", -1);
			lat = intent.getDoubleExtra("lat", -1);
			Tools.Syso("lon " + lon + "," + lat);
			name = intent.getStringExtra("name");
			time = intent.getStringExtra("serviceTime");
			phone = intent.getStringExtra("phone");
			// Must run right after phone is read, because initUi compares phone with "暂无" and
			// would throw on a null phone.
			isNullPhone();
			address = intent.getStringExtra("address");
			count = intent.getStringExtra("count");

			setContentView(R.layout.bmap_minibus);
			initTitle("微公交站点详情", false);

			initUi();//初始化页面
			// Runs after initUi because it uses mMapController, which initUi creates.
			initOverLay();

	}

	private void initUi() {
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);

		mMapController = mMapView.getController();
		mMapController.setZoom(14);
		mMapController.enableClick(true);
		mMapView.setBuiltInZoomControls(true);

		lytBtm_btnInfo=(Button)findViewById(R.id.lytBtm_btnShare);
		lytBtm_btnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(BMapMiniBus.this,MicroBusInfo.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});


		textL2=(TextView)findViewById(R.id.lytBtmBike_tvL2);
		textR1=(TextView)findViewById(R.id.lytBtmBike_tvR1);
		lytBtmBike_tvL1=(TextView)findViewById(R.id.lytBtmBike_tvL1);
		// A null name, address or time is printed as the text "null" by String.format.
		textL2.setText(String.format("名称：%s\n地址：%s\n服务时间：%s", name,address,time));
		// The placeholder stays on the same line as its label; a real number goes on its own line
		// under "电话：".
		if (phone.equals("暂无")) {
			textR1.setText(String.format("编号：%s\n电话：%s", id, phone));
		} else {
			textR1.setText(String.format("编号：%s\n电话：\n%s", id, phone));
		}
		// A missing or empty count is replaced with a fixed notice, so the label is never blank.
		if(count==null||count.length()==0){
			count="未获取到车辆信息";
		}
		lytBtmBike_tvL1.setText(count);

		lonList = new ArrayList<Double>();
		latList = new ArrayList<Double>();
		nameList = new ArrayList<String>();
		typeList = new ArrayList<String>();
		addressList = new ArrayList<String>();
		phoneList = new ArrayList<String>();


		lonList.add(lon);
		latList.add(lat);
		nameList.add(name);
		typeList.add(time);
		addressList.add(address);
		phoneList.add(phone);

	}


	//展示点图标
	private void initOverLay() {

		// GeoPoint takes integer microdegrees, so each coordinate is scaled by 1E6 and truncated;
		// for example lat 30.25 becomes 30250000.
		mMapController.setCenter(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)));
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_microbus), mMapView);//显示默认点图标
		GeoPoint p = new GeoPoint((int) (lat * 1E6),(int) (lon * 1E6));
		OverlayItem item = new OverlayItem(p,name,"");
		mItems=new ArrayList<OverlayItem>();
		mItems.add(item);

		for (int i = 0; i < number; i++) {
			lat = latList.get(i);
			lon = lonList.get(i);
			name = nameList.get(i);
			address = addressList.get(i);
			phone = phoneList.get(i);
			time = typeList.get(i);
			phone = addressList.get(i);
			GeoPoint gp = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
			OverlayItem item1 = new OverlayItem(gp,name,"");
			mItems.add(item1);

		}
		// Every collected item goes into the overlay before the overlay is added to the map;
		// refresh then redraws the map with the markers.
		for (int i=0;i<mItems.size();i++){
			mOverlay.addItem(mItems.get(i));
		}
		mMapView.getOverlays().add(mOverlay);//添加
		mMapView.refresh();

		// The popup layout is inflated once here and reused: onTap sets its text and renders it to
		// a bitmap on each tap.
		viewCache = getLayoutInflater().inflate(R.layout.bmapgaspop, null);
		popupInfo = (View) viewCache.findViewById(R.id.choose_bike_bg);//获取泡泡弹出框ID
		popupText = (TextView) viewCache.findViewById(R.id.textcache);//获取显示详情ID

		// 创建一个popupoverlay
		pop = new PopupOverlay(mMapView, new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
			}
		});
	}

	@Override
	protected void onPause() {
		// The map view is paused before the activity and resumed before it, so the map follows the
		// activity's state.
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
		mPopText = null;
		textL2 = null;
		lytBtmBike_tvL1 = null;
		textR1 = null;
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


	// 站点图层，点击显示泡泡
	public class MyOverlay extends ItemizedOverlay<OverlayItem> {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		protected boolean onTap(final int index) {
			OverlayItem item = getItem(index);
			mCurItem = item;
			popupText.setText(item.getTitle());
			Bitmap[] bitMaps = {
					getBitmapFromView(popupInfo)
			};
			pop.showPopup(bitMaps,
					item.getPoint(),
					50);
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

	//电话为空时显示暂无
	public void isNullPhone(){
		if (phone == null || phone.trim().equals("无")
				|| phone.trim().equals("null") || phone.trim().length() <= 0) {
			phone="暂无";
		}
	}


	//转换图标方法
	public Bitmap getBitmapFromView(View view) {
		view.destroyDrawingCache();
		view.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(),
				view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache(true);
		return bitmap;
	}

}
