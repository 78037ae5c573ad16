/*
 * Holds a direction code with start and end time strings; only the times have getters, and
 * toString shows all three.
 */
package com.yl.hangzhoutransport.data;

public class SubwayStationTime {
	private String EndTime;
	private String StartTime;
	private int Direction;
	public String getEndTime() {
		return EndTime;
	}
	public String getStartTime() {
		return StartTime;
	}
	
	public String toString() {
		return "Direction:" + Direction + ",StartTime:" + StartTime + ",EndTime:" + EndTime;
	}
	
}
