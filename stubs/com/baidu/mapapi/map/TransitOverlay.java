// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.TransitOverlay: the layer of a
// transit plan; it holds the plan's start and end as its items.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKTransitRoutePlan;

public class TransitOverlay extends ItemizedOverlay<OverlayItem> {

	public TransitOverlay(Activity activity, MapView mapView) {
		super(null, mapView);
	}

	public void setData(MKTransitRoutePlan plan) {
		removeAll();
		addItem(new OverlayItem(plan.getStart(), "起点", ""));
		addItem(new OverlayItem(plan.getEnd(), "终点", ""));
	}
}
