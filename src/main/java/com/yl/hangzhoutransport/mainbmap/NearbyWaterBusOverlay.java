/*
 * Shows nearby water-bus stops as map markers. Tapping one shows a popup with the entry's reName
 * and asks the activity to show its water-bus panel. Tapping the map or the popup hides the popup.
 * One view is inflated in the constructor and reused, with its text rewritten and re-rendered on
 * each tap. Both tap handlers return false without calling the base class.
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
import com.yl.hangzhoutransport.data.BusLineList;

import java.util.ArrayList;

public class NearbyWaterBusOverlay extends ItemizedOverlay<OverlayItem> {
	
private MapView mMapView;
	
	/**
	 * Inflated once in the constructor and shared by every popup this overlay shows.
	 */
	private View viewCache=null;
	
	private ArrayList<BusLineList> arrayList=null;
	
	private PopupOverlay mPopupOverlay = null;
	
	private MainBMapInfo mMInfo=null;

	

	public NearbyWaterBusOverlay(MainBMapInfo bMapInfo,Context context,
			Drawable marker, MapView mapView,ArrayList<BusLineList> arrayList) {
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
		// Uses the entry's staticLat and staticLon fields, converted to microdegrees. For example,
		// 30.25 * 1E6 = 30250000.
		GeoPoint gg=new GeoPoint( (int) (arrayList.get(index).staticLat*1E6),(int) (arrayList.get(index).staticLon*1E6) );
		showPopTip(gg, arrayList.get(index).reName);
		mMInfo.showBtmLytWaterBus(arrayList.get(index));
		// Returns false without calling the base onTap, as the micro-bus overlay does.
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		mPopupOverlay.hidePop();
		// Hides any open popup and returns false without calling the base class.
		return false;
	}
	
	public void showPopTip(GeoPoint ggeGeoPoint,String strTest){
		//定制View
		TextView tv01=(TextView) viewCache.findViewById(R.id.popNearbyBus_tvInfo);
		// The reused view's text is replaced before rendering, so the bitmap shows only the tapped
		// stop's name.
		tv01.setText(strTest);
		mPopupOverlay.showPopup(getBitmapFromView(viewCache),ggeGeoPoint,40);
	}
	
	//由View拿到bitmap
	public static Bitmap getBitmapFromView(View view) {
		// The view is detached, so it is measured UNSPECIFIED and laid out at its natural size
		// before drawing it into a bitmap.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.destroyDrawingCache();
		return bitmap;
	}

}
