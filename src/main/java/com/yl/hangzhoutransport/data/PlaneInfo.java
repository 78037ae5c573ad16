/*
 * Holds one flight: flight number, aircraft type, take-off and arrival times, punctuality rate and
 * standard price as strings, plus an int quantity and the cabin type code.
 */
package com.yl.hangzhoutransport.data;

/**
 * A flight. type is the cabin: 1 economy, 2 business, 3 first.
 */
public class PlaneInfo {
	private String flight;
	private String craftType;
	private String takeOffTime;
	private String arriveTime;
	private String punctualityRate;
	/**
	 * standardPrice is text, so comparing or adding prices needs parsing first.
	 */
	private String standardPrice;
	private int quantity;
	/**
	 * The class comment names the values 1, 2 and 3, but the setter accepts any int, so readers
	 * should handle other values.
	 */
	private int type;

	public String getFlight() {
		return flight;
	}

	public void setFlight(String flight) {
		this.flight = flight;
	}

	public String getCraftType() {
		return craftType;
	}

	public void setCraftType(String craftType) {
		this.craftType = craftType;
	}

	public String getTakeOffTime() {
		return takeOffTime;
	}

	public void setTakeOffTime(String takeOffTime) {
		this.takeOffTime = takeOffTime;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public String getPunctualityRate() {
		return punctualityRate;
	}

	public void setPunctualityRate(String punctualityRate) {
		this.punctualityRate = punctualityRate;
	}

	public String getStandardPrice() {
		return standardPrice;
	}

	public void setStandardPrice(String standardPrice) {
		this.standardPrice = standardPrice;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}}
