/*
 * Holds one station passed on a transfer step. The id, index, start time and end time can only be
 * set, so a reader gets just the name and the latitude/longitude position through this class. Each
 * field starts at null or 0 until set.
 */
package com.yl.hangzhoutransport.data;

/**
 * A station passed by a bus line on one step of a transfer.
 */
public class PassLineStations {
	private String stationname;
	private int stationid;
	private int stationindex;
	private String starttime;
	private String endtime;
	private double latitude;
	private double longitude;

	public String getStationname() {
		return stationname;
	}

	public void setStationname(String stationname) {
		this.stationname = stationname;
	}

	public void setStationid(int stationid) {
		this.stationid = stationid;
	}

	public void setStationindex(int stationindex) {
		this.stationindex = stationindex;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}}
