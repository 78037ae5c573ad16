/*
 * Pairs a SubwayStation with parallel lists, where index i of lineName, starttime, endtime, direct
 * and isUp describes one line; clear() drops the station and empties each list.
 */
package com.yl.hangzhoutransport.data;

import java.util.List;

public class Subwaystations {
	public SubwayStation station;
	public List<String> lineName;
	public List<String> starttime;
	public List<String> endtime;
	public List<Integer> direct;
	public List<Boolean> isUp;
	
	public void clear(){
		station = null;
		if(lineName != null){
			lineName.clear();
			lineName = null;
		}
		if(starttime != null){
			starttime.clear();
			starttime = null;
		}
		if(endtime != null){
			endtime.clear();
			endtime = null;
		}
		if(direct != null){
			direct.clear();
			direct = null;
		}
		if(isUp != null){
			isUp.clear();
			isUp = null;
		}
	}
}
