/*
 * Combines one station's details (id, names, address, coordinates, distance, type) with the lines
 * serving it. The lines are stored as parallel lists, where index i across id, name, SE, isRing,
 * isUp, times and prices belongs to the same line. Callers fill the lists and read them by that
 * shared index, and clear() resets everything for reuse.
 */
package com.yl.hangzhoutransport.data;

import java.util.List;

public class BusLineList {
	public int stationId;
	public String sName;
	public String reName;
	public String ads;
	public double staticLon;
	public double staticLat;
	public int distance;
	public int type;
	
	public String searchName = null;
	public int searchNumber = 0;
	public List<Integer> id;
	public List<String> name;
	public List<String> SE;
	public List<Boolean> isRing; 
	public List<Boolean> isUp;
	public List<String> SETime;
	public List<String> price;
	public List<String> lineStartStationName;
	public List<String> lineEndStationName;
	public List<String> lineStartTime;
	public List<String> lineEndTime;
	public List<String> lineExStartTime;
	public List<String> lineExEndTime;
	public List<String> normalPrice;
	
	public List<String> seasonPrice;
	/**
	 * Sets the numeric station fields to -1 rather than 0, so after clear a value of -1 marks them
	 * as unset. Only searchNumber goes back to 0. Each list is emptied and then nulled, so a
	 * caller must allocate new lists before filling.
	 */
	public void clear(){
		stationId = -1;
		staticLon = -1;
		staticLat = -1;
		type = -1;
		distance = -1;
		ads = null;
		sName = null;
		reName = null;
		
		searchName = null;
		searchNumber = 0;
		if(lineStartStationName != null){
			lineStartStationName.clear();
			lineStartStationName = null;
		}
		if(lineEndStationName != null){
			lineEndStationName.clear();
			lineEndStationName = null;
		}
		if(lineEndTime != null){
			lineEndTime.clear();
			lineEndTime = null;
		}
		if(lineExStartTime != null){
			lineExStartTime.clear();
			lineExStartTime = null;
		}
		if(lineExEndTime != null){
			lineExEndTime.clear();
			lineExEndTime = null;
		}
		if(lineStartTime != null){
			lineStartTime.clear();
			lineStartTime = null;
		}
		if(normalPrice != null){
			normalPrice.clear();
			normalPrice = null;
		}
		if(seasonPrice != null){
			seasonPrice.clear();
			seasonPrice = null;
		}
		if(name != null){
			name.clear();
			name = null;
		}
		if(id != null){
			id.clear();
			id = null;
		}
		if(SE != null){
			SE.clear();
			SE = null;
		}
		if(isUp != null){
			isUp.clear();
			isUp = null;
		}
		if(isRing != null){
			isRing.clear();
			isRing = null;
		}
		if(SETime != null){
			SETime.clear();
			SETime = null;
		}
		if(price != null){
			price.clear();
			price = null;
		}
	}
}
