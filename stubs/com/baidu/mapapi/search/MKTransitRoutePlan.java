// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.search.MKTransitRoutePlan: one transit
// plan, here the straight line from start to end.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKTransitRoutePlan {
	private final GeoPoint start;
	private final GeoPoint end;

	MKTransitRoutePlan(GeoPoint start, GeoPoint end) {
		this.start = start;
		this.end = end;
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}
}
