// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.search.MKRoutePlan: a walking or driving
// plan, here of one route.
package com.baidu.mapapi.search;

public class MKRoutePlan {
	private final MKRoute route;

	MKRoutePlan(MKRoute route) {
		this.route = route;
	}

	public MKRoute getRoute(int index) {
		return index == 0 ? route : null;
	}
}
