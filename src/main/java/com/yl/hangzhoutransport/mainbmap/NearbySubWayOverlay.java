/*
 * Shows nearby subway stations as map markers. A tap shows a popup with the station's name at its
 * position and asks the activity to show its subway panel. Tapping the map or the popup hides the
 * popup. Unlike the micro-bus and park overlays, it inflates one popup view in the constructor and
 * reuses it. Each tap only rewrites the text and renders the view to a bitmap again. Marker index
 * i must match arrayList entry i.
 */
package com.yl.hangzhoutransport.mainbmap;

import android.content.Context;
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
import com.yl.hangzhoutransport.data.SubWayStationInfo;

import java.util.ArrayList;

public class NearbySubWayOverlay extends ItemizedOverlay<OverlayItem> {
	
	private MapView mMapView;
	
	/**
	 * Inflated once in the constructor and reused for every popup, so only its text changes
	 * between taps.
	 */
	private View viewCache=null;
	
	private ArrayList<SubWayStationInfo> arrayList=null;
	
	private PopupOverlay mPopupOverlay = null;
	
	private MainBMapInfo mMInfo=null;

	

	public NearbySubWayOverlay(MainBMapInfo bMapInfo,Context context,
			Drawable marker, MapView mapView,ArrayList<SubWayStationInfo> arrayList) {
		super(marker, mapView);
		mMapView=mapView;
		this.arrayList=arrayList;
		this.mMInfo=bMapInfo;
		
		viewCache = LayoutInflater.from(context).inflate(R.layout.pop_nearby_bus_info, null);
		
		mPopupOverlay = new PopupOverlay(mMapView, new PopupClickListener() {
            @Override
            public void onClickedPopup(int index) {
        	mPopupOverlay.hidePop();
	        }
	    });
	}

	@Override
	protected boolean onTap(int index) {
		// Station coordinates are read from public fields and converted to microdegrees. For
		// example, 30.28 * 1E6 = 30280000.
		GeoPoint gg=new GeoPoint( (int) (arrayList.get(index).stationlat*1E6),(int) (arrayList.get(index).stationlon*1E6) );
		showPopTip(gg, arrayList.get(index).name );
		mMInfo.showBtmLytSubWay(arrayList.get(index));
		// After the popup and the bottom panel are shown, the base class decides the result.
		return super.onTap(index);
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		mPopupOverlay.hidePop();
		// Any map tap hides the popup before the base class handles it.
		return super.onTap(p, mapView);
	}
	
	public void showPopTip(GeoPoint ggeGeoPoint,String strTest){
		//定制View
		TextView tv01=(TextView) viewCache.findViewById(R.id.popNearbyBus_tvInfo);
		tv01.setText(strTest);
		// The view is measured again on each call, so a longer name gives a wider bitmap. The
		// offset is 40.
		mPopupOverlay.showPopup(getBitmapFromView(viewCache),ggeGeoPoint,40);
	}
	
	//由View拿到bitmap
	public static Bitmap getBitmapFromView(View view) {
		// The detached view gets its natural size from an UNSPECIFIED measure and a layout, and
		// then its drawing cache is copied into a bitmap.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.destroyDrawingCache();
		return bitmap;
	}

}
