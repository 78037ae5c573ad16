/*
 * Holds one micro bus station near the user: bus id, name, address, phone, service time, position,
 * and a car count kept as text. Every field has a getter and a setter, and no value is checked
 * when set.
 */
package com.yl.hangzhoutransport.data;

/**
 * A micro bus station near the user. count is the text shown for the cars there.
 */
public class NearByMicroBusList {
	private int busId;
	private String name;
	private String address;
	private String phone;
	private String serviceTime;
	/**
	 * count is a String and is shown as given, so code that needs a number must parse it and
	 * handle text that is not numeric.
	 */
	private String count;
	private double lat;
	private double lon;

	public int getBusId() {
		return busId;
	}

	public void setBusId(int busId) {
		this.busId = busId;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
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
