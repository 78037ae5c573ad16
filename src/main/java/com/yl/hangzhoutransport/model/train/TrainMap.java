/*
 * Shows ticket sale points as markers on a Baidu map. onCreate makes sure the shared BMapManager
 * exists, inflates the layout, sets up the MapView and controller, then reads the "code" extra.
 * "single" plots one point from the lat, lon and name extras, and any other value plots every
 * entry of the static SellerAddress.list. Either way the markers go into one MyOverlay, that
 * overlay is added to the MapView, and the map is centred at zoom 14 on the only point or the
 * first point. The lifecycle overrides pass pause, resume and destroy on to the MapView.
 */
package com.yl.hangzhoutransport.model.train;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.R;

import java.util.HashMap;
import java.util.List;

public class TrainMap extends Activity{
	private MapView mMapView=null;
	private MapController mMapController=null;
	MyOverlay mOverlay = null;
	private PopupOverlay pop = null;
	List<HashMap<String, Object>> arraylist = null;
	private String name;
	private double lon,lat;
	private ImageView back;
	  @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    
	    	MyApplication app=(MyApplication)this.getApplication();
	        // Created once per process and stored statically, before setContentView inflates the
	        // layout that holds the MapView.
	        if (MyApplication.mBMapMan==null) {
	        	MyApplication.mBMapMan=new BMapManager(getApplicationContext());
	        	MyApplication.mBMapMan.init(new MyApplication.MyGeneralListener());
	        }
	        setContentView(R.layout.train_map);
	        Intent intent=getIntent();
	        String code=intent.getStringExtra("code");
	        initView();
	        initMap();
	        // Any value other than "single", including a missing extra, selects the multi-point
	        // branch.
	        if(!"single".equals(code))
	        {
	        // Reads the static list left by SellerAddress or TicketPosSelect, whose lat and lon
	        // must unbox as Double. The get(0) below needs a non-empty list; both screens make
	        // their right button clickable only after a non-empty result.
	        arraylist=SellerAddress.list;
	        mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.mlocation), mMapView);
	        for(int i=0;i<arraylist.size();i++)
	        {
	        	double lat =(Double) arraylist.get(i).get("lat");
	    		double lon=(Double) arraylist.get(i).get("lon");
	    		initOverlay(lat,lon);
	        }
	    	mMapView.refresh();
	        mMapView.getOverlays().add(mOverlay);
	        double lat =(Double) arraylist.get(0).get("lat");
    		double lon=(Double) arraylist.get(0).get("lon");
    		// Coordinates become integer microdegrees, so 30.28 becomes 30280000.
    		GeoPoint p=new GeoPoint((int)(lat * 1E6),(int)(lon * 1E6));
    		mMapController.setCenter(p);
	        }
	        else
	        {
	        // Missing extras default to 0, which centres the map at 0,0.
	        this.lat=intent.getDoubleExtra("lat", 0);
	        this.lon=intent.getDoubleExtra("lon", 0);
	        name=intent.getStringExtra("name");
		    mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.mlocation), mMapView);
	        // initOverlay reads name, so it is assigned first; in the multi-point branch name
	        // stays null and every marker gets a null title.
	        initOverlay(lat,lon);
	    	mMapView.refresh();
	        mMapView.getOverlays().add(mOverlay);
	        GeoPoint p=new GeoPoint((int)(lat * 1E6), (int)(lon * 1E6));
    		mMapController.setCenter(p);
	        }
	      //创建一个popupoverlay
        	PopupClickListener popListener = new PopupClickListener() {
    			@Override
    			public void onClickedPopup(int index) {
    			}
    		};
    		pop = new PopupOverlay(mMapView,popListener);
	}
      protected void onPause() {
		 super.onPause();
	     mMapView.onPause();
		 MobclickAgent.onPause(this);
	  }
	  protected void onResume() {
	       super.onResume();
		   mMapView.onResume();
	       MobclickAgent.onResume(this);
	  }
	  
	  protected void onDestroy() {
	       super.onDestroy();
	       // Releases the MapView when the activity ends.
	       mMapView.destroy();
	  }
	public void initView() {
		back=(ImageView)findViewById(R.id.train_back);
		mMapView = (MapView) findViewById(R.id.mMapView);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
    
	public void initMap() {
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		// Level 14 is the starting zoom for both branches, and the built-in controls let the user
		// change it.
		mMapController.setZoom(14);

		mMapView.setBuiltInZoomControls(true);
	}

	public void initOverlay(double lat,double lon) {

		// Uses the same microdegree conversion as setCenter, so the marker and the map centre
		// coincide.
		GeoPoint geoPoint = new GeoPoint((int) (lat * 1e6),
				(int) (lon * 1e6));
		System.out.println(" lat:"+ lat+" lot:" + lon);
		OverlayItem item = new OverlayItem(geoPoint, name, "item");
		mOverlay.addItem(item);
	}
	/**
	 * Both onTap overrides only delegate to ItemizedOverlay, so taps keep the library's default
	 * handling.
	 */
	public class MyOverlay extends ItemizedOverlay<OverlayItem> {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
		public boolean onTap(int index) {

			return super.onTap(index);
		}

		public boolean onTap(GeoPoint pt, MapView mapView) {
			return super.onTap(pt, mapView);
		}
	}
}
