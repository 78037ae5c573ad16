/*
 * Shows nearby parking points as map markers. Tapping a marker shows a popup with the point's name
 * and asks the activity to show its parking panel for that entry. Tapping the map or the popup
 * hides the popup. Each popup inflates a new view, stores it in viewCache and tvContext, and
 * renders it to a bitmap. Marker index i must match arrayList entry i.
 */
package com.yl.hangzhoutransport.mainbmap;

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
import com.yl.hangzhoutransport.data.ParkPointList;

import java.util.ArrayList;

public class NearbyParkOverlay extends ItemizedOverlay<OverlayItem>{
	
	private MapView mMapView;
	
	private ArrayList<ParkPointList> arrayList=null;
	
	private PopupOverlay mPopupOverlay = null;
	
	private MainBMapInfo bMapInfo=null;
	
	/**
	 * Hold the most recently inflated popup view and its text view. They are replaced on every
	 * showPopTip call.
	 */
	private View viewCache=null;
	private TextView tvContext=null;


	public NearbyParkOverlay(MainBMapInfo bMapInfo,
			Drawable marker, MapView mapView,ArrayList<ParkPointList> arrayList) {
		super(marker, mapView);
		
		this.arrayList=arrayList;
		this.bMapInfo=bMapInfo;
		
		mMapView=mapView;
		
		mPopupOverlay = new PopupOverlay(mMapView, new PopupClickListener() {
            @Override
            public void onClickedPopup(int index) {
        	mPopupOverlay.hidePop();
	        }
	    });
	}
	
	
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		mPopupOverlay.hidePop();
		// Hides the popup, then lets the base class handle the tap and decide the result.
		return super.onTap(p, mapView);
	}
	
	@Override
	protected boolean onTap(int index) {
		// Coordinates become integer microdegrees. For example, 30.2741 * 1E6 = 30274100.
		GeoPoint gg=new GeoPoint( (int) (arrayList.get(index).getLatitude()*1E6),(int)(arrayList.get(index).getLongitude()*1E6));
		showPopTip(gg, arrayList.get(index).getName());
		// The activity gets the full entry to fill its bottom layout. Then the base class result
		// is returned.
		bMapInfo.showBtmLytPark(arrayList.get(index));
		
		
		return super.onTap(index);
	}

	
	public void showPopTip(GeoPoint ggeGeoPoint,String strTest){
		//定制View
		viewCache = LayoutInflater.from(bMapInfo.getApplicationContext()).inflate(R.layout.pop_nearby_bus_info, null);
		tvContext=(TextView) viewCache.findViewById(R.id.popNearbyBus_tvInfo);
		tvContext.setText(strTest);
		// The offset here is 40, not the 50 used by the micro-bus and live overlays.
		mPopupOverlay.showPopup(getBitmapFromView(viewCache),ggeGeoPoint,40);
	}
	
	
	//由View拿到bitmap
	public static Bitmap getBitmapFromView(View view) {
		// The detached view is measured UNSPECIFIED and laid out at its natural size, because it
		// must have bounds before its drawing cache can be built.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.destroyDrawingCache();
		return bitmap;
	}
}
