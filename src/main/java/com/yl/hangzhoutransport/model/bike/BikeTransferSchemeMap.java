/*
 * Shows one transfer scheme on a map, with the mode chosen by the "id" extra. Ids 102 and 105 take
 * a scheme from BikeTransferScheme.btlist and mark each of its stations through showGeo. Id 101
 * starts an asynchronous walking-route search between four coordinate extras, and mMKSeacherLsn
 * draws the first returned route. Every other id closes the screen or leaves the map empty. The
 * lifecycle callbacks forward pause, resume and destroy to the map view.
 */
package com.yl.hangzhoutransport.model.bike;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.BusTransferList;
import com.yl.hangzhoutransport.data.PassLineStations;

import java.util.ArrayList;

public class BikeTransferSchemeMap extends TitleActivity {
	/**
	 * typeId is the mode read from the "id" extra, and positionId is an index into the static
	 * BikeTransferScheme.btlist.
	 */
	private int typeId, positionId;
	private BusTransferList busTransferList;
	private ArrayList<PassLineStations> PLSList;
	private MapView mMapView;
	/**
	 * Points are in microdegrees, degrees times 1E6 cut to int, so a latitude of 30.25 becomes
	 * 30250000.
	 */
	private GeoPoint centerGeo, spoint, epoint;
	private RelativeLayout rltBottom;
	private MKSearch mMKsearch;
	private double sLon, sLat, eLon, eLat;
	private MKPlanNode start, end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApplication app = (MyApplication) this.getApplication();
		// The shared map manager is created and initialised only when none exists yet, so case 101
		// always has one to pass to MKSearch.init.
		if (MyApplication.mBMapMan == null) {
			MyApplication.mBMapMan = new BMapManager(app);
			MyApplication.mBMapMan.init(new MyApplication.MyGeneralListener());
		}
		this.setContentView(R.layout.bmap_transfer);
		initTitle("地图", false);
		Intent intent = this.getIntent();
		typeId = intent.getIntExtra("id", -1);
		// Any id of zero or below closes the screen, including the -1 default when the extra is
		// missing. Positive ids other than 101, 102 and 105 match no case and leave a bare map.
		if (typeId > 0) {
			mMapView = (MapView) findViewById(R.id.bmapView);
			mMapView.getController().setZoom(12);
			rltBottom = (RelativeLayout) findViewById(R.id.mapbottom);
			switch (typeId) {
			case 102:
				positionId = intent.getIntExtra("positionId", -1);
				// Precondition: the positionId extra must be a valid index into the static list
				// that BikeTransferScheme has already filled.
				busTransferList = BikeTransferScheme.btlist.get(positionId);
				PLSList = busTransferList.getPlsList();
				if (PLSList != null && PLSList.size() > 0) {
					// The map is centred on the first station, and GeoPoint takes latitude before
					// longitude.
					centerGeo = new GeoPoint(
							(int) (PLSList.get(0).getLatitude() * 1E6),
							(int) (PLSList.get(0).getLongitude() * 1E6));
					showGeo(PLSList);
				} else {
					Tools.toast(this, "该项暂无地图信息");
					finishActivity();
				}
				break;
			// Handled exactly like 102.
			case 105:
				positionId = intent.getIntExtra("positionId", -1);
				busTransferList = BikeTransferScheme.btlist.get(positionId);
				PLSList = busTransferList.getPlsList();
				if (PLSList != null && PLSList.size() > 0) {
					centerGeo = new GeoPoint(
							(int) (PLSList.get(0).getLatitude() * 1E6),
							(int) (PLSList.get(0).getLongitude() * 1E6));
					showGeo(PLSList);
				} else {
					Tools.toast(this, "该项暂无地图信息");
					finishActivity();
				}
				break;
			case 101:// 步行
				mMKsearch = new MKSearch();
				mMKsearch.init(MyApplication.mBMapMan, new mMKSeacherLsn());
				// Missing extras default to -1 degrees, which becomes -1000000 microdegrees.
				sLon = intent.getDoubleExtra("slon", -1);
				sLat = intent.getDoubleExtra("slat", -1);
				eLat = intent.getDoubleExtra("elat", -1);
				eLon = intent.getDoubleExtra("elon", -1);
				spoint = new GeoPoint((int) (sLat * 1E6), (int) (sLon * 1E6));
				epoint = new GeoPoint((int) (eLat * 1E6), (int) (eLon * 1E6));
				start = new MKPlanNode();
				start.pt = spoint;
				end = new MKPlanNode();
				end.pt = epoint;
				// The search is asynchronous, and the city arguments are null. The route arrives
				// later in mMKSeacherLsn.onGetWalkingRouteResult.
				mMKsearch.walkingSearch(null, start, null, end);
				break;

			}
		} else {
			finishActivity();
		}

	}

	/**
	 * Adds one marker per station, in list order, to a single overlay. The first item gets the
	 * start icon, the last gets the end icon, and the rest use the default icon passed to the
	 * overlay. With one station only the start icon appears, because i == 0 is tested first.
	 * centerGeo must be set before this is called.
	 */
	public void showGeo(ArrayList<PassLineStations> list) {
		int iconId = R.drawable.map_line_station;
		Drawable dd = getResources().getDrawable(iconId);
		mMyBusMapOverLay proverLay = new mMyBusMapOverLay(dd, mMapView);
		for (int i = 0; i < list.size(); i++) {
			GeoPoint point = new GeoPoint(
					(int) (list.get(i).getLatitude() * 1E6),
					(int) (list.get(i).getLongitude() * 1E6));
			OverlayItem overlayItem = new OverlayItem(point, list.get(i)
					.getStationname(), "item" + i);
			if (i == 0) {
				iconId = R.drawable.map_subway_start;
				dd = getResources().getDrawable(iconId);
				overlayItem.setMarker(dd);
			} else if (i == list.size() - 1) {
				iconId = R.drawable.map_subway_end;
				dd = getResources().getDrawable(iconId);
				overlayItem.setMarker(dd);
			}
			proverLay.addItem(overlayItem);
		}
		mMapView.getOverlays().add(proverLay);
		mMapView.refresh();
		mMapView.getController().setCenter(centerGeo);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.destroy();
		finishActivity();
	}

	class mMKSeacherLsn implements MKSearchListener {
		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
				int arg2) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		/**
		 * A non-zero error or a null result closes the screen. Otherwise every overlay is replaced
		 * by the route of plan 0 and the map is centred on the start point.
		 */
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int iError) {
			if (iError != 0 || result == null) {
				BikeTransferSchemeMap.this.finishActivity();
				return;
			}
			RouteOverlay routeOverlay = new RouteOverlay(
					BikeTransferSchemeMap.this, mMapView);
			// 此处仅展示一个方案作为示例
			routeOverlay.setData(result.getPlan(0).getRoute(0));
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(routeOverlay);
			mMapView.refresh();
			mMapView.getController().setCenter(spoint);
		}

	}

	/**
	 * A plain itemized overlay, whose constructor drawable is the marker for any item without its
	 * own marker.
	 */
	class mMyBusMapOverLay extends ItemizedOverlay<OverlayItem> {

		public mMyBusMapOverLay(Drawable dd, MapView view) {
			super(dd, view);
		}
	}

}
