/*
 * Holds a running bus's position with the line id and direction it belongs to. lineId and direct
 * have setters but no getters, so only latitude and longitude can be read back through this class.
 */
package com.yl.hangzhoutransport.data;

/**
 * A running bus near the map centre.
 */
public class BusRunNearBy {
	private double latitude;
	private double longitude;
	private int lineId;
	private int direct;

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
	}

	public void setLineId(int lineId) {
		this.lineId = lineId;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}}
