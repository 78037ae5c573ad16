/*
 * Gathers nearby results of several kinds: a live transport list of WeiboInfo items, plus bike,
 * water bus, bus and subway station lists, each paired with an int count field.
 */
package com.yl.hangzhoutransport.data;

import java.util.ArrayList;
import java.util.List;

public class NearByStationInfo {
	public int TransportLiveCount;
	public ArrayList<WeiboInfo> transportlist;
	public int busCount;
	public int bikeCount;
	public int subwayCount;
	public int waterBusCount;
	public List<NearByBikeStationList> bikeList;
	public List<WaterBusStationList> waterBusList;
	public List<NearByBusStationList> busList;
	public List<SubWayStationInfo> subwayList;
	
	/**
	 * Zeroes every count and empties then nulls every list so the object can be refilled.
	 */
	public void clear(){
		TransportLiveCount = 0;
		if(transportlist != null){
			transportlist.clear();
			transportlist = null;
		}
		busCount = 0;
		bikeCount = 0;
		subwayCount = 0;
		waterBusCount = 0;
		if(bikeList != null){
			bikeList.clear();
			bikeList = null;
		}
		if(busList != null){
			busList.clear();
			busList = null;
		}
		if(subwayList != null){
			subwayList.clear();
			subwayList = null;
		}
		if(waterBusList != null){
			waterBusList.clear();
			waterBusList = null;
		}
		
	}
}
