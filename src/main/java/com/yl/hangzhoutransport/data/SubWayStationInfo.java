/*
 * Describes one subway station with coordinates, type, names, address, and parallel lineId and
 * lineName lists, where index i names one line serving it.
 */
package com.yl.hangzhoutransport.data;

import java.util.ArrayList;

public class SubWayStationInfo {
	public int stationId;
	public double stationlon;
	public double stationlat;
	public int sationtype;
	public String name;
	public String reName; //label name
	public String address;
	public ArrayList<Integer> lineId;
	public ArrayList<String> lineName;
	
	/**
	 * Returns every field to its default.
	 */
	public void clear(){
		stationId = 0;
		stationlon = 0;
		stationlat = 0;
		sationtype = 0;
		name = null;
		reName = null;
		address = null;
		if(lineId != null){
			lineId.clear();
			lineId = null;
		}
		if(lineName != null){
			lineName.clear();
			lineName = null;
		}
	}
}
