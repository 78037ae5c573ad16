/*
 * Holds one subway station's exits as parallel lists, where index i of stationExitName,
 * stationExitAddress, lon and lat is one exit.
 */
package com.yl.hangzhoutransport.data;

import java.util.List;

public class SubwayStationExitInfo {
	public String stationName;
	public List<String> stationExitName;
	public List<String> stationExitAddress;
	public List<Double> lon;
	public List<Double> lat;
	public int stationId;
	
	/**
	 * Leaves stationId unchanged while nulling the name and the lists.
	 */
	public void clear(){
		stationName = null;
		if(stationExitName != null){
			stationExitName.clear();
			stationExitName = null;
		}
		if(stationExitAddress != null){
			stationExitAddress.clear();
			stationExitAddress = null;
		}
		if(lon != null){
			lon.clear();
			lon = null;
		}
		if(lat != null){
			lat.clear();
			lat = null;
		
		}
	}
}
