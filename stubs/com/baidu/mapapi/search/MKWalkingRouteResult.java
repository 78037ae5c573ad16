// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.search.MKWalkingRouteResult: the answer
// of a walking search, one plan.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
	private final MKPlanNode start;
	private final MKRoutePlan plan;

	MKWalkingRouteResult(MKPlanNode start, MKRoute route) {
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
