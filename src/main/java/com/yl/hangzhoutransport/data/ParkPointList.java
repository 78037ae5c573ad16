/*
 * Holds one car park: name, address, position, an int occupancy state, a type string and a
 * distance. distance can only be set, not read back, through this class.
 */
package com.yl.hangzhoutransport.data;

/**
 * A car park. state is its occupancy code, from which the screens pick an icon.
 */
public class ParkPointList {
	private String name;
	private String address;
	private double latitude;
	private double longitude;
	/**
	 * state is a bare int code, and the screens pick an icon for each value. Introducing a new
	 * code therefore needs a matching icon choice there.
	 */
	private int state;
	private String type;
	private int distance;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}}
