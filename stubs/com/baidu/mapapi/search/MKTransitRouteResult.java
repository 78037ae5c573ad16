// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.search.MKTransitRouteResult: the answer
// of a transit search, one plan and the taxi fare (yuan) for the trip.
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
	private final MKPlanNode start;
	private final MKTransitRoutePlan plan;
	private final int taxiPrice;

	MKTransitRouteResult(MKPlanNode start, MKTransitRoutePlan plan, int taxiPrice) {
		this.start = start;
		this.plan = plan;
		this.taxiPrice = taxiPrice;
	}

	public MKTransitRoutePlan getPlan(int index) {
		return index == 0 ? plan : null;
	}

	public MKPlanNode getStart() {
		return start;
	}

	public int getTaxiPrice() {
		return taxiPrice;
	}
}
