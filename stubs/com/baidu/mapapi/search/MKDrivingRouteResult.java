// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.search.MKDrivingRouteResult: the answer
// of a driving search, one plan.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
	private final MKPlanNode start;
	private final MKRoutePlan plan;

	MKDrivingRouteResult(MKPlanNode start, MKRoute route) {
		this.start = start;
		this.plan = new MKRoutePlan(route);
	}

	public MKRoutePlan getPlan(int index) {
		return index == 0 ? plan : null;
	}

	public MKPlanNode getStart() {
		return start;
	}
}
