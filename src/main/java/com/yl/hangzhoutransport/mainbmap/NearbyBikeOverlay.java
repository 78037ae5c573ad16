/*
 * Draws bike stations as tappable markers on a Baidu map. Tapping a marker shows a text bubble
 * with the station name and asks MainBMapInfo to show that station's bottom info bar. The bubble
 * is an inflated layout turned into a Bitmap by getBitmapFromView, because PopupOverlay.showPopup
 * is given a bitmap. Tapping the bubble or anywhere else on the map hides it. Marker indexes must
 * follow the order of arrayList, since onTap reads the station at the tapped index.
 */
package com.yl.hangzhoutransport.mainbmap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.data.NearByBikeStationList;

import java.util.ArrayList;

public class NearbyBikeOverlay extends ItemizedOverlay<OverlayItem> {
	
	
	private MapView mMapView;
	private MainBMapInfo mMInfo;
	private ArrayList<NearByBikeStationList> arrayList;
	private PopupOverlay mPopupOverlay = null;//弹出泡泡图层
	private Activity context;

	public NearbyBikeOverlay(MainBMapInfo mapInfo,Activity context,Drawable drawable, MapView mapView,ArrayList<NearByBikeStationList> arrayList) {
		super(drawable, mapView);
		mMapView = mapView;
		this.arrayList = arrayList;
		mMInfo = mapInfo;
		this.context=context;
		//泡泡窗口
		mPopupOverlay = new PopupOverlay(mMapView, new PopupClickListener() {
			
			@Override
			public void onClickedPopup(int index) {
				mPopupOverlay.hidePop();
			}
		});
		
	}

	protected boolean onTap(int index) 
    {
		// Station coordinates are in degrees, and GeoPoint takes integer microdegrees, so a
		// latitude of 30.25 becomes 30250000.
		showPopTip(new GeoPoint((int) (arrayList.get(index).getLat() * 1E6), (int) (arrayList.get(index).getLon() * 1E6)), arrayList.get(index).getName());//弹出泡泡
		mMInfo.showBtmLytBike(arrayList.get(index));//显示自行车底部信息栏
		return false;
    }
	
	public boolean onTap(GeoPoint geoPoint, MapView mapView) 
    {
		// A tap on the map closes any open bubble.
		mPopupOverlay.hidePop();
        return false;
    }
	
	public void showPopTip(final GeoPoint geoPoint, final String strTest) {
		View viewCache = LayoutInflater.from(context).inflate(R.layout.pop_nearby_bus_info, null);
		TextView tv01 = (TextView) viewCache.findViewById(R.id.popNearbyBus_tvInfo);
		tv01.setText(strTest);
		mPopupOverlay.showPopup(getBitmapFromView(viewCache), geoPoint, 50);
	}
	
	/**
	 * 将一个View转换成图片
	 * 
	 * @param view
	 *            要被转换的布局对象
	 * @return 返回一个Bitmap对象
	 */
	public static Bitmap getBitmapFromView(View view) {
		// UNSPECIFIED specs let the view measure at its natural size, and layout gives it those
		// bounds, so the drawing cache has a non-zero size to copy.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.destroyDrawingCache();
		return bitmap;
	}

}
