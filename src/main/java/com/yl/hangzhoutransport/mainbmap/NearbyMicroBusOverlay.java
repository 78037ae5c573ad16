/*
 * Shows nearby micro-bus stops as map markers. Tapping a marker shows a popup with the stop's name
 * at its position and asks the activity to show its bottom panel for that stop. Tapping the map or
 * the popup hides the popup. Each popup is a layout inflated fresh, filled and rendered to a
 * bitmap. Marker index i must match arrayList entry i, because the tap handler reads the list by
 * index.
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
import com.yl.hangzhoutransport.data.NearByMicroBusList;

import java.util.ArrayList;

public class NearbyMicroBusOverlay extends ItemizedOverlay<OverlayItem>{
	
	private MapView mMapView;
	
	private ArrayList<NearByMicroBusList> arrayList=null;
	
	private PopupOverlay mPopupOverlay = null;
	
	private MainBMapInfo mMInfo=null;
	
	private Activity context=null;


	public NearbyMicroBusOverlay(MainBMapInfo bMapInfo,Activity context,
			Drawable marker, MapView mapView,ArrayList<NearByMicroBusList> arrayList) {
		super(marker, mapView);
		
		this.mMapView=mapView;
		this.arrayList=arrayList;
		this.mMInfo=bMapInfo;
		this.context=context;
		
		//创建一个popupoverlay
		mPopupOverlay = new PopupOverlay(mMapView, new PopupClickListener() {
            @Override
            public void onClickedPopup(int index) {
        	mPopupOverlay.hidePop();
	        }
	    });
	}

	@Override
	protected boolean onTap(int index) {
		// Latitude and longitude become integer microdegrees. For example, 120.16 * 1E6 gives
		// 120160000 after the cast truncates.
		GeoPoint gg=new GeoPoint( (int) (arrayList.get(index).getLat()*1E6),(int) (arrayList.get(index).getLon()*1E6) );
		showPopTip(gg, arrayList.get(index).getName());
		// The activity receives the whole list entry to fill its bottom layout.
		mMInfo.showBtmLytMicroBus(arrayList.get(index));
		// Returns false without calling the base onTap.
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
		View view = LayoutInflater.from(context).inflate(R.layout.pop_nearby_bus_info, null);
		TextView tv01=(TextView) view.findViewById(R.id.popNearbyBus_tvInfo);
		tv01.setText(strTest);
		// 50 is the popup's vertical offset from the point.
		mPopupOverlay.showPopup(getBitmapFromView(view),ggeGeoPoint,50);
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
