/*
 * Wraps Baidu's MapView so the home map can report its center as a GeoPoint, read through
 * getMapCenter.
 */
package com.yl.hangzhoutransport.mainbmap;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 首页地图的 MapView。
 */
public class MyMapView extends MapView {

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 地图中心点 */
	public GeoPoint getCenterGeo() {
		return getMapCenter();
	}
}
