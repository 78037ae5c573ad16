/*
 * Holds one bike station found near the user: id, name, address, service time, phone, position,
 * capacity, rentable bikes, an all-day flag and distance. distance can only be set through this
 * class.
 */
package com.yl.hangzhoutransport.data;

/**
 * A bike station near the user: count is its capacity, rentCount the bikes there.
 */
public class NearByBikeStationList {
	private int id;
	private String name;
	private String address;
	private String serviceTime;
	private String stationPhone;
	private double lat;
	private double lon;
	private int count;
	/**
	 * This is the reverse of Bike, where count is the rentable bikes and total is the capacity.
	 * Copying between the two classes therefore maps Bike.count to rentCount and Bike.total to
	 * count.
	 */
	private int rentCount;
	private boolean allDay;
	private int distance;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public String getStationPhone() {
		return stationPhone;
	}

	public void setStationPhone(String stationPhone) {
		this.stationPhone = stationPhone;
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
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getRentCount() {
		return rentCount;
	}

	public void setRentCount(int rentCount) {
		this.rentCount = rentCount;
	}

	public boolean isAllDay() {
		return allDay;
	}

	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}}
