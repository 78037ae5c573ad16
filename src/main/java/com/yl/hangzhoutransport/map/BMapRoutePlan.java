/*
 * Draws a route between two points on a Baidu map, by driving, transit or walking. onCreate reads
 * the mode id and the start and end coordinates from the launching Intent, centres the map,
 * registers a search listener and opens a loading dialog. Every onResume then calls doSearch,
 * which sends the request that matches the id. The driving, transit and walking callbacks replace
 * the map's overlays with the first plan found, fit the zoom to it and close the dialog, whether
 * or not a route came back.
 */
package com.yl.hangzhoutransport.map;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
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
import com.yl.hangzhoutransport.TitleMapActivity;
import com.yl.hangzhoutransport.common.SConfig;

/**
 * 规划路线(驾车,公交,步行,地铁)
 *
 */
public class BMapRoutePlan  extends TitleMapActivity
{
	Button mBtnDrive = null;	// 驾车搜索
	Button mBtnTransit = null;	// 公交搜索
	Button mBtnWalk = null;	// 步行搜索
	
	MapView mMapView = null;	// 地图View
	MKSearch mSearch = null;	// 搜索模块
	
	private double startLat;	//出发地点纬度
	private double startLon;	//出发地点经度
	private double endLat;	//目的地纬度
	private double endLon;	//目的地经度
	/**
	 * Ids 1 and 4 map to driving and walking; 2 and 8 both run transitSearch. For any other id no
	 * title is set and doSearch sends no request.
	 */
	private int id;	//选择路线搜索,1:驾车,2公交,4步行,8地铁

	private boolean needSearch = false;	//需要搜索
	/**
	 * Static, so it is shared by all instances. It only sets the first view, and zoomToSpan
	 * replaces it once a route arrives.
	 */
	public static int zoom = 18;	//地图显示的放大级别
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bmap_route);
		Intent intent = getIntent();
		// A missing extra defaults to 1, so the page falls back to driving.
		id = intent.getIntExtra("id", 1);
		
		switch (id)
		{
		case 1:
			this.initTitle("驾车导航", false);
			break;
		case 2:
			this.initTitle("换乘导航", false);
			break;
		case 4:
			this.initTitle("步行导航", false);
			break;
		case 8:
			this.initTitle("地铁导航", false);
			break;
		}
		// -1 is the "not supplied" value for each coordinate, but only the start pair is checked
		// below.
		startLon = intent.getDoubleExtra("startLon", -1);
		startLat = intent.getDoubleExtra("startLat", -1);
		endLon = intent.getDoubleExtra("endLon", -1);
		endLat = intent.getDoubleExtra("endLat", -1);

		double centerLon = endLon;
		double centerLat = endLat;
		// Any negative start coordinate counts as absent, and the map then centres on the
		// destination. Otherwise it uses the midpoint, e.g. start (120.1, 30.2) and end (120.3,
		// 30.4) give a centre of (120.2, 30.3).
		if (startLon < 0 || startLat < 0)
		{
			centerLon = endLon;
			centerLat = endLat;
		} else {
			centerLon = (startLon + endLon) / 2;
			centerLat = (startLat + endLat) / 2;
		}
		MyApplication app = (MyApplication) this.getApplication();
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(true);	//启用内置缩放控件
		// GeoPoint takes integer microdegrees, so 30.3 becomes 30300000; the cast truncates
		// anything past six decimals.
		GeoPoint p = new GeoPoint((int) (centerLat * 1E6), (int) (centerLon * 1E6));
		mMapView.getController().setCenter(p);
		mMapView.getController().setZoom(zoom);
		
		mSearch = new MKSearch();	//创建搜索对象
		// Only the driving, transit and walking callbacks act. The other callbacks are empty
		// because doSearch never issues those kinds of search.
		mSearch.init(MyApplication.mBMapMan,
				new MKSearchListener()
				{
					public void onGetAddrResult(MKAddrInfo res, int error)
					{
					}
					
					public void onGetPoiResult(MKPoiResult res, int arg1, int arg2)
					{
					}
					
					public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error)
					{
						// Only plan 0 and route 0 are drawn. Both branches call dialogClose, so
						// the loading dialog opened at the end of onCreate always closes after a
						// reply.
						if (error == 0 && res != null)
						{
							RouteOverlay routeOverlay = new RouteOverlay(BMapRoutePlan.this, mMapView);	// 此处仅展示一个方案作为示例
							routeOverlay.setData(res.getPlan(0).getRoute(0));
							// 清除其他图层
							mMapView.getOverlays().clear();
							// 添加路线图层
							mMapView.getOverlays().add(routeOverlay);
							// 执行刷新使生效
							mMapView.refresh();
							// 使用zoomToSpan()绽放地图,使路线能完全显示在地图上
							mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
							// 移动到规划的起点
							mMapView.getController().animateTo(res.getStart().pt);
							// 关闭加载窗口
							dialogClose();
						}
						else
						{
							Toast.makeText(BMapRoutePlan.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
							dialogClose();
						}
					}
					
					public void onGetTransitRouteResult(MKTransitRouteResult res, int error)
					{
						if (error == 0 && res != null)
						{
							// 此处仅展示一个方案作为示例
							TransitOverlay routeOverlay = new TransitOverlay(BMapRoutePlan.this, mMapView);
							// TransitOverlay takes the whole plan, with its lines and walking
							// segments, not a single route as the driving and walking overlays do.
							routeOverlay.setData(res.getPlan(0));
							// 清除其他图层
							mMapView.getOverlays().clear();
							// 添加路线图层
							mMapView.getOverlays().add(routeOverlay);
							// 执行刷新使生效
							mMapView.refresh();
							// 使用zoomToSpan()绽放地图,使路线能完全显示在地图上
							mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
							// 移动到规划的起点
							mMapView.getController().animateTo(res.getStart().pt);
							// 关闭加载窗口
							dialogClose();
						}
						else
						{
							Toast.makeText(BMapRoutePlan.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
							dialogClose();
						}
					}
					
					public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error)
					{
						// Same drawing sequence as the driving callback, fed from the walking
						// plan's first route.
						if (error == 0 && res != null)
						{
							RouteOverlay routeOverlay = new RouteOverlay(BMapRoutePlan.this, mMapView);	// 此处仅展示一个方案作为示例
							routeOverlay.setData(res.getPlan(0).getRoute(0));
							// 清除其他图层
							mMapView.getOverlays().clear();
							// 添加路线图层
							mMapView.getOverlays().add(routeOverlay);
							// 执行刷新使生效
							mMapView.refresh();
							// 使用zoomToSpan()绽放地图,使路线能完全显示在地图上
							mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
							// 移动到规划的起点
							mMapView.getController().animateTo(res.getStart().pt);
							// 关闭加载窗口
							dialogClose();
						}
						else
						{
							Toast.makeText(BMapRoutePlan.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
							dialogClose();
						}
					}
					
					public void onGetPoiDetailSearchResult(int type, int error)
					{
					}
					
					public void onGetShareUrlResult(MKShareUrlResult result, int type, int error)
					{
					}

					@Override
					public void onGetBusDetailResult(MKBusLineResult arg0, int arg1)
					{
					}

					@Override
					public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1)
					{
					}
				});
		// 规划路线的窗口
		initLoading("正在获取数据");
	}
	/**
	 * Builds start and end nodes in microdegrees and sends one request for the current id.
	 * SConfig.city is used as both the start and the destination city.
	 */
	private void doSearch()
	{
		MKPlanNode stNode = new MKPlanNode();
		MKPlanNode enNode = new MKPlanNode();
		stNode.pt = new GeoPoint((int) (startLat * 1E6), (int) (startLon * 1E6));
		enNode.pt = new GeoPoint((int) (endLat * 1E6), (int) (endLon * 1E6));
		String city1 = SConfig.city;
		String city2 = SConfig.city;
		switch (id)
		{
		case 1:
			mSearch.drivingSearch(city1, stNode, city2, enNode);
			break;
		case 2:
			mSearch.transitSearch(city1, stNode, enNode);
			break;
		case 4:
			mSearch.walkingSearch(city1, stNode, city2, enNode);
			break;
		case 8:
			// Mode 8 sends the same transit request as mode 2; only the title set in onCreate
			// differs.
			mSearch.transitSearch(city1, stNode, enNode);
			break;
		}
	}
	@Override
	protected void onPause()
	{
		// Stops the service that is bound to this action string whenever the page goes to the
		// background.
		Intent in = new Intent("thirdnet.yl.locations");
		stopService(in);
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		mMapView.onResume();
		// The search runs again on every resume, so coming back to the page re-requests and
		// redraws the route.
		doSearch();	
		super.onResume();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		mSearch = null;
		// The MapView is destroyed before super.onDestroy, matching its pause and resume calls in
		// the other lifecycle methods.
		mMapView.destroy();
		super.onDestroy();
	}
}
