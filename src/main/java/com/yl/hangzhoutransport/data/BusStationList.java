/*
 * Holds a station search result as parallel lists, index i of each list describing one station;
 * searchNumber starts at 0.
 */
package com.yl.hangzhoutransport.data;

import java.util.List;

public class BusStationList {
	public String searchName;
	public int searchNumber = 0;
	public List<Integer> stationId;
	public List<String> stationName;
	public List<String> stationReName;
	public List<Double> stationLon;
	public List<Double> stationLat;
	public List<String> stationAddr;
	public List<Integer> stationPointType;
}
