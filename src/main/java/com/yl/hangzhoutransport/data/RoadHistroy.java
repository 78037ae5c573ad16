/*
 * Holds one road history row: road name, start and end of the stretch, a state label, and
 * position. DatabaseAdapter.roadPoint turns null strings into "" and removes duplicates on name,
 * start and end, so a newer label for the same stretch replaces the older row.
 */
package com.yl.hangzhoutransport.data;

/**
 * A row of the road history. speed is the label of the road's state, not a number.
 */
public class RoadHistroy {
	private String roadName;
	private String start;
	private String end;
	private String speed;
	private double lat;
	private double lon;

	public String getRoadName() {
		return roadName;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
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
