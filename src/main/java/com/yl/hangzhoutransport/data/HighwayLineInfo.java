/*
 * Holds one toll solution as four strings: position, cost, description and route. Because cost is
 * text, it is never parsed or checked as a number here.
 */
package com.yl.hangzhoutransport.data;

/**
 * One toll solution between two highway stations, shown by MyHighwayLineInfoAdapter.
 */
public class HighwayLineInfo {
	private String position;
	private String cost;
	private String des;
	private String route;

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}}
