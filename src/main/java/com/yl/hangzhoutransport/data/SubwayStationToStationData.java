/*
 * One route stop's name, id and index; only the name has a getter, but toString prints all three.
 */
package com.yl.hangzhoutransport.data;

public class SubwayStationToStationData {
	private String stationname;
	private int stationid;
	private int stationindex;
	public String getStationname() {
		return stationname;
	}
	
	public String toString() {
		return "stationName:" + stationname + ",stationId:" + stationid + ",stationIndex:" + stationindex;
	}
	
}
