/*
 * Holds per-station distance data as parallel lists, where index i of distance, distanceBefore,
 * distanceAfter, stationId, stationIndex and stationName refers to one entry, with number as a
 * count.
 */
package com.yl.hangzhoutransport.data;

import java.util.List;

public class BusToStation {
	public int number;
	public List<Integer> distance;
	public List<Integer> distanceBefore;
	public List<Integer> distanceAfter;		
	public List<Integer> stationId;
	public List<Integer> stationIndex;
	public List<String> stationName;
	
	
	/**
	 * Zeroes number and empties then nulls every list, so lists must be reallocated before reuse.
	 */
	public void clear(){
		number = 0;
		if(distance != null){
			distance.clear();
			distance = null;
		}
		if(distanceBefore != null){
			distanceBefore.clear();
			distanceBefore = null;
		}
		if(distanceAfter != null){
			distanceAfter.clear();
			distanceAfter = null;
		}
		if(stationId != null){
			stationId.clear();
			stationId = null;
		}
		if(stationIndex != null){
			stationIndex.clear();
			stationIndex = null;
		}
		if(stationName != null){
			stationName.clear();
			stationName = null;
		}
	}
}
