/*
 * Describes one bus line with its timetable strings, price, station count and parallel per-station
 * lists of name, id and coordinates; isUp starts true.
 */
package com.yl.hangzhoutransport.data;

import java.util.List;

public class BusLine {
	public String name;
	public int id;
	public String type;
	public String upTime;
	public String downTime;
	public String SE;
	public String icCard;
	public double price;
	public int stationNum;
	public List<String> stationName;
	public List<Integer> stationId;
	public List<Double> stationlon;
	public List<Double> stationlat;
	public boolean isUp = true;
	public List<String> starttime;
	/**
	 * Leaves id, price, stationNum and isUp unchanged.
	 */
	public void clear(){
		name = null;
		type = null;
		upTime = null;
		downTime = null;
		SE = null;
		icCard = null;
		starttime = null;
		if(stationName != null){
			stationName.clear();
			stationName = null;
		}
		if(stationId != null){
			stationId.clear();
			stationId = null;
		}
		if(stationlon != null){
			stationlon.clear();
			stationlon = null;
		}
		if(stationlat != null){
			stationlat.clear();
			stationlat = null;
		}
		
	}

}
