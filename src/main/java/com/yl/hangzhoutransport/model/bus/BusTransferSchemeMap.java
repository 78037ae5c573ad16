/*
 * Shows a route on a Baidu map, with the mode chosen by the launching intent's "id" extra. For
 * mode 101 it builds start and end plan nodes from coordinate extras and runs an asynchronous
 * walking search, whose listener draws the first returned route and centers on the start point.
 * For modes 102 and 105 it takes a station list from the static BusTransferScheme.btlist at the
 * passed position. showGeo then places one marker per station, with special icons for the first
 * and last, and centers on the first station. The map manager lives in a static field on
 * MyApplication, and pause, resume and destroy are forwarded to the map view.
 */
package com.yl.hangzhoutransport.model.bus;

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

public class BusTransferSchemeMap extends TitleActivity {
	// baidu
	private MapView mMapView;
	/**
	 * Only created in the walking mode; its listener receives the search result.
	 */
	private MKSearch mMKsearch;
	/**
	 * Set from the first station before showGeo runs, because showGeo centers the map on it.
	 */
	private GeoPoint centerGeo; // 中点，用于做地图state

	// data
	private int typeId, positionId;// typeId记录是哪种搜索方式,positionId为具体位置
	private BusTransferList busTransferList;
	/**
	 * Degrees read from intent extras, defaulting to -1 when an extra is absent.
	 */
	private double sLat, sLon, eLat, eLon;

	// 位置相关
	private GeoPoint spoint, epoint;
	/**
	 * Plan nodes carry only a point, with no name or city.
	 */
	private MKPlanNode start, end;

	// View
	private RelativeLayout rltBottom;

	// bus数据
	private ArrayList<PassLineStations> PLSList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication app = (MyApplication) this.getApplication();
		// Runs before setContentView inflates the map view, and only when the shared static
		// manager is still null, so later launches reuse the existing manager.
		if (MyApplication.mBMapMan == null) {
			MyApplication.mBMapMan = new BMapManager(app);
			MyApplication.mBMapMan.init(new MyApplication.MyGeneralListener());
		}
		setContentView(R.layout.bmap_transfer);
		initTitle("地图", false);
		Intent intent = getIntent();
		typeId = intent.getIntExtra("id", -1);
		// A missing "id" gives -1, and any value of 0 or less closes the screen without touching
		// the map.
		if (typeId > 0) {
			mMapView = (MapView) findViewById(R.id.bmapView);
			mMapView.getController().setZoom(12);
			rltBottom = (RelativeLayout) findViewById(R.id.mapbottom);
			switch (typeId) {
			// 步行路线
			case 101:
				mMKsearch = new MKSearch();
				mMKsearch.init(MyApplication.mBMapMan, new mMKSeacherLsn());
				sLon = intent.getDoubleExtra("slon", -1);
				sLat = intent.getDoubleExtra("slat", -1);
				eLat = intent.getDoubleExtra("elat", -1);
				eLon = intent.getDoubleExtra("elon", -1);
				// Degrees are scaled by 1E6 and truncated to integer microdegrees, e.g. a latitude
				// of 30.25 becomes 30250000.
				spoint = new GeoPoint((int) (sLat * 1E6), (int) (sLon * 1E6));
				epoint = new GeoPoint((int) (eLat * 1E6), (int) (eLon * 1E6));
				start = new MKPlanNode();
				start.pt = spoint;
				end = new MKPlanNode();
				end.pt = epoint;
				// The search is asynchronous; the route is drawn later in onGetWalkingRouteResult,
				// not here.
				mMKsearch.walkingSearch(null, start, null, end);

				break;
			case 102: // BUS方案
				positionId = intent.getIntExtra("positionId", -1);
				// Reads the shared static list at the index the caller passed.
				busTransferList = BusTransferScheme.btlist.get(positionId);
				PLSList = busTransferList.getPlsList();
				if (PLSList != null && PLSList.size() > 0) {
					centerGeo = new GeoPoint(
							(int) (PLSList.get(0).getLatitude() * 1E6),
							(int) (PLSList.get(0).getLongitude() * 1E6));
					showGeo(PLSList);
				} else {
					Tools.toast(BusTransferSchemeMap.this, "该项暂无地图信息");
					// A null or empty station list shows a toast and closes the screen instead of
					// drawing.
					finishActivity();
				}
				break;
			case 105:
				positionId = intent.getIntExtra("positionId", -1);
				busTransferList = BusTransferScheme.btlist.get(positionId);
				PLSList = busTransferList.getPlsList();
				if (PLSList != null && PLSList.size() > 0) {
					centerGeo = new GeoPoint(
							(int) (PLSList.get(0).getLatitude() * 1E6),
							(int) (PLSList.get(0).getLongitude() * 1E6));
					showGeo(PLSList);
				} else {
					Tools.toast(BusTransferSchemeMap.this, "该项暂无地图信息");
					finishActivity();
				}
				break;
			default:
				break;
			}
		} else
			finishActivity();
	}

	/**
	 * 搜索监听
	 */
	class mMKSeacherLsn implements MKSearchListener {

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int iError) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
				int iError) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int iError) {
			// An error code of 0 with a non-null result means the search succeeded.
			if (iError == 0 && result != null) {

				RouteOverlay walkingRouteOverlay = new RouteOverlay(
						BusTransferSchemeMap.this, mMapView);
				// 此处仅展示一个方案作为示例
				walkingRouteOverlay
						.setData(result.getPlan(0).getRoute(0));

				// Existing overlays are removed first, so a repeated result replaces the route
				// instead of stacking on it.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(walkingRouteOverlay);
				mMapView.refresh();

				// 移动到起点
				mMapView.getController().setCenter(spoint);
			} else {
				// Any failed or empty walking result closes the screen.
				finishActivity();
			}
		}

		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int iError, int arg2) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int iError, int arg1) {

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
				int arg2) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

		}

	}

	/**
	 * 显示地理经过位置
	 * 
	 * @param plslist
	 *            经过的站点
	 */
	public void showGeo(ArrayList<PassLineStations> plslist) {
		// This default icon is used for middle stations; the first and last items override it in
		// the loop below.
		Drawable marker = getResources().getDrawable(
				R.drawable.map_line_station);
		mMyBusMapOverLay busoverlay = new mMyBusMapOverLay(marker, mMapView);
		for (int i = 0; i < plslist.size(); i++) {
			GeoPoint geopoint = new GeoPoint(
					(int) (plslist.get(i).getLatitude() * 1E6),
					(int) (plslist.get(i).getLongitude() * 1E6));
			// The title is the station name and the snippet is "item" plus the index, e.g.
			// "item2".
			OverlayItem olitem = new OverlayItem(geopoint, plslist.get(i)
					.getStationname(), "item" + i);

			// With a single station, i is 0, so it gets only the start icon.
			if (i == 0) {
				marker = getResources().getDrawable(R.drawable.map_subway_start);
				olitem.setMarker(marker);
			} else if (i == plslist.size() - 1) {
				marker = getResources().getDrawable(R.drawable.map_subway_end);
				olitem.setMarker(marker);
			}

			busoverlay.addItem(olitem);
		}
		mMapView.getOverlays().add(busoverlay);
		mMapView.refresh();
		// The map is refreshed before it is moved to centerGeo, the first station.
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

	/**
	 * Uses ItemizedOverlay's default behavior; showGeo fills it with items.
	 */
	class mMyBusMapOverLay extends ItemizedOverlay<OverlayItem> {

		public mMyBusMapOverLay(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

	}

}
