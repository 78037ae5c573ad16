/*
 * Describes one subway line's service between its start and end stations, with first and last time
 * strings, a direction code and a line name. lineName alone has a setter, and the other fields are
 * read-only here. toString prints all six fields.
 */
package com.yl.hangzhoutransport.data;

public class SubwayStationsData {
	private String StartStationName;
	private String StartTime;
	private String EndStationName;
	private String EndTime;
	private int Direct;
	private String lineName;
	public String getStartStationName() {
		return StartStationName;
	}
	public String getStartTime() {
		return StartTime;
	}
	public String getEndStationName() {
		return EndStationName;
	}
	public String getEndTime() {
		return EndTime;
	}	
	public String getLineName() {
		return lineName;
	}
	public void setLineName(String lineName) {
		this.lineName = lineName;
	}	
	public String toString() {
		return "StartStationName:" + StartStationName + ",StartTime:" + StartTime + ",EndStationName:" + EndStationName
				+ ",EndTime:" + EndTime + ",Direct:" + Direct + ",lineName:" + lineName;
	}
	
}
