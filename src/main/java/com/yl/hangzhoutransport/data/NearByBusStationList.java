/*
 * Holds one bus station near the user: id, name and second name, position, type and distance, plus
 * five public parallel lists describing the lines that stop there. reName, type and distance can
 * only be set. The line lists are read through getters, except prices, which are read directly
 * from the field.
 */
package com.yl.hangzhoutransport.data;

import java.util.ArrayList;

public class NearByBusStationList {
	private int id;
	private String name;
	private String reName;
	private double lat;
	private double lon;
	private int type;
	private int distance;
	// 经过该站的线路, 按下标一一对应: 方向、线路ID、线路名、起终点、票价
	public ArrayList<Integer> stationLineDirect;
	public ArrayList<Integer> stationLineId;
	public ArrayList<String> stationLineName;
	public ArrayList<String> stationLineSE;
	/**
	 * None of the five lists is created here, so each is null until assigned. All five must be the
	 * same length so that index i describes one line in each, for example stationLineName.get(2)
	 * together with stationLinePrice.get(2).
	 */
	public ArrayList<Integer> stationLinePrice;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReName(String reName) {
		this.reName = reName;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public ArrayList<Integer> getStationLineDirect() {
		return stationLineDirect;
	}

	public ArrayList<Integer> getStationLineId() {
		return stationLineId;
	}

	public ArrayList<String> getStationLineName() {
		return stationLineName;
	}

	public ArrayList<String> getStationLineSE() {
		return stationLineSE;
	}
}
