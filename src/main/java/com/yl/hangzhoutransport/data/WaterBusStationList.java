/*
 * Holds water bus stations as parallel name, seTime and seName lists with a searchNumber count;
 * clear() zeroes the count and nulls the lists.
 */
package com.yl.hangzhoutransport.data;

import java.util.List;

public class WaterBusStationList {
	public int searchNumber;
	public List<String> name;
	public List<String> seTime;
	public List<String> seName;
	
	public void clear(){
		searchNumber = 0;
		if(name != null){
			name.clear();
			name = null;
		}
		if(seName != null){
			seName.clear();
			seName = null;
		}
		if(seTime != null){
			seTime.clear();
			seTime = null;
		}
	}

}
