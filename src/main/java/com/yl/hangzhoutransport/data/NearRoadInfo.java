/*
 * Holds one road near a point: road name, the dricext text, the start and end names of the
 * stretch, the speed and a lat/lon position, each with a getter and a setter.
 */
package com.yl.hangzhoutransport.data;

/**
 * A road near a point with its current speed in km/h.
 */
public class NearRoadInfo {
	private String roadName;
	private String dricext;
	private String startName;
	private String endName;
	/**
	 * speed is a long in km/h. RoadHistroy stores a state label string instead, so saving a road
	 * into history needs a conversion, not a direct copy.
	 */
	private long speed;
	private double lat;
	private double lon;

	public String getRoadName() {
		return roadName;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public String getDricext() {
		return dricext;
	}

	public void setDricext(String dricext) {
		this.dricext = dricext;
	}

	public String getStartName() {
		return startName;
	}

	public void setStartName(String startName) {
		this.startName = startName;
	}

	public String getEndName() {
		return endName;
	}

	public void setEndName(String endName) {
		this.endName = endName;
	}

	public long getSpeed() {
		return speed;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}}
