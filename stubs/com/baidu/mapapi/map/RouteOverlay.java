// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.RouteOverlay: the layer of a
// walking or driving route; it holds the route's start and end as its items.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends ItemizedOverlay<OverlayItem> {

	public RouteOverlay(Activity activity, MapView mapView) {
		super(null, mapView);
	}

	public void setData(MKRoute route) {
		removeAll();
		addItem(new OverlayItem(route.getStart(), "起点", ""));
		addItem(new OverlayItem(route.getEnd(), "终点", ""));
	}
}
