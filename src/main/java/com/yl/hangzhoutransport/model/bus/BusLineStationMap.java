/*
 * Draws a bus line's stations as markers on a Baidu map and shows a station's name in a popup when
 * its marker is tapped. onCreate makes sure the shared BMapManager exists before the map layout is
 * inflated, then reads three parallel extras (names, latitudes and longitudes) and finishes with a
 * toast if any of them is null or empty. Each point becomes an OverlayItem with a start, end or
 * intermediate marker in one ItemizedOverlay subclass. The subclass renders a cached layout to a
 * bitmap for the popup, and a tap anywhere else on the map hides it. Map lifecycle calls are
 * forwarded only when the map was set up.
 */
package com.yl.hangzhoutransport.model.bus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.Tools;

import java.util.ArrayList;

public class BusLineStationMap extends TitleActivity{
	mLineOverLay lineOverLay;
	private ArrayList<String> nameList;
	/**
	 * Indexed together with nameList; the loop runs to latList.length, so lonList and nameList
	 * must be at least that long.
	 */
	private double[] lonList,latList;
	private GeoPoint start,end;
	private MapView mMapView;
	private PopupOverlay mPopupOverlay = null;
	private View viewCache;
	
	/**
	 * Holds one single-point array per station, in the same order as the markers.
	 */
	private GeoPoint[][] routeData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApplication app = (MyApplication) this.getApplication();
		// Creates the manager before setContentView, so it exists when the layout's MapView is
		// inflated.
		if (MyApplication.mBMapMan == null) {
			MyApplication.mBMapMan = new BMapManager(app);
			MyApplication.mBMapMan.init(new MyApplication.MyGeneralListener());
		}

		setContentView(R.layout.bmap_transfer);
		
		initTitle("线路详情", false);
		
		Intent intent = getIntent();
		nameList = intent.getStringArrayListExtra("busLineNameList");
		latList = intent.getDoubleArrayExtra("busLineLatList");
		lonList = intent.getDoubleArrayExtra("busLineLonList");
		
		if(nameList == null || nameList.size() <= 0 || latList == null || latList.length <= 0 || lonList == null || lonList.length <= 0){
			Tools.toast(this, "查无数据");
			finishActivity();
			return;
		}
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.getController().setZoom(14);
		// The overlay constructor uses mMapView to build the popup, so it must run after mMapView
		// is assigned.
		lineOverLay = new mLineOverLay(null, mMapView);
		routeData = new GeoPoint[latList.length][];
		GeoPoint geoPoint;
		for(int i = 0; i < latList.length; i++){
			// Converts degrees to integer microdegrees, for example 30.25 to 30250000; the cast
			// truncates the fractional part.
			geoPoint = new GeoPoint((int)(latList[i] * 1e6), (int)(lonList[i] * 1e6));
			GeoPoint[] step = {geoPoint};
			routeData[i]= step;
			
			OverlayItem item = new OverlayItem(geoPoint, nameList.get(i), "item" + i);
			// The first point gets the start marker and centres the map; with only one station the
			// i == 0 branch wins and no end marker is set.
			if(i == 0){
				start = geoPoint;
				mMapView.getController().setCenter(start);
				Drawable sMark = getResources().getDrawable(R.drawable.map_subway_start);
				item.setMarker(sMark);
			}else if(i == latList.length - 1){
				end = geoPoint;
				Drawable eMark = getResources().getDrawable(R.drawable.map_subway_end);
				item.setMarker(eMark);
			}else{
				Drawable lMark = getResources().getDrawable(R.drawable.map_line_station);
				item.setMarker(lMark);
			}
			lineOverLay.addItem(item);
		}
		// The overlay is added once all items are in, followed by a single refresh.
		mMapView.getOverlays().add(lineOverLay);
		mMapView.refresh();
	}
	@Override
	protected void onPause() {
		// mMapView is null when onCreate returned early on missing data; onResume and onDestroy
		// use the same guard.
		super.onPause();
		// 无数据时地图未初始化
		if (mMapView != null)
			mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null)
			mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView != null)
			mMapView.destroy();
	}
	
	/**
	 * 
	 * 
	 * @param view
	 *            需要转换为Bitmap的View
	 * @return 转换好的Bitmap图片
	 */
	
	public static Bitmap getBitmapFromView(View view) {
		// With UNSPECIFIED specs the view measures at its natural size, and it is laid out at that
		// size so the drawing cache has dimensions; the cache is copied into a new Bitmap before
		// it is destroyed.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.destroyDrawingCache();
		return bitmap;
	}
	
	class mLineOverLay extends ItemizedOverlay<OverlayItem>{

		public mLineOverLay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
			viewCache = LayoutInflater.from(BusLineStationMap.this).inflate(R.layout.pop_nearby_bus_info, null);
			mPopupOverlay = new PopupOverlay(mMapView, new PopupClickListener() {
				@Override
				public void onClickedPopup(int index) {
					// Tapping the popup itself hides it.
					mPopupOverlay.hidePop();
				}
			});
		}
		
		@Override
		protected boolean onTap(int index) {
			// Rebuilds the point from latList and lonList at the tapped index, which matches the
			// item because items were added in array order.
			showPopTip(new GeoPoint((int)(latList[index]*1e6), (int)(lonList[index]*1e6)), nameList.get(index));
			return super.onTap(index);
		}
		
		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			// A tap on the map hides any open popup before default handling.
			mPopupOverlay.hidePop();
			return super.onTap(pt, mapView);
		}
		
		public void showPopTip(GeoPoint geoPoint, String strTest) {
			// viewCache is shared, so each popup overwrites the previous text before it is drawn
			// to a bitmap.
			TextView tv01 = (TextView) viewCache.findViewById(R.id.popNearbyBus_tvInfo);
			tv01.setText(strTest);
			mPopupOverlay.showPopup(getBitmapFromView(viewCache), geoPoint, 30);
		}
		
	}
}
