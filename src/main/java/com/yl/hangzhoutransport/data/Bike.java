/*
 * Carries one bike station as a plain bean: id and name, area, address, opening time, phone,
 * lon/lat position, an all-day flag and two counts. Each field holds Java's default value of 0,
 * false or null until its setter runs. area has a setter but no getter.
 */
package com.yl.hangzhoutransport.data;

/**
 * A bike station in BikeStationList.bikedetail. count is the number of bikes to rent, total the station's capacity.
 */
public class Bike {
	private int id;
	private String name;
	private String area;
	private int total;
	private String address;
	private String time;
	private String phone;
	private double lon;
	private double lat;
	private boolean isallday;
	/**
	 * count and total are independent ints, and nothing here stops count from exceeding total or
	 * going negative.
	 */
	private int count;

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

	public void setArea(String area) {
		this.area = area;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public boolean isIsallday() {
		return isallday;
	}

	public void setIsallday(boolean isallday) {
		this.isallday = isallday;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}}
