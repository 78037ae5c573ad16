/*
 * Immutable record of one line's direction, distance, times, id, type, name, price and station
 * count, all set in the constructor.
 */
package com.yl.hangzhoutransport.data;

public class LineDetails {
	private int direct,distance;
	private String endTime,lineType,name,startTime;
	private int id,stationCount;
	private double price;
	/**
	 * Parameter order differs from field order, with id after endTime and price before startTime,
	 * so callers must match this exact order.
	 */
	public LineDetails(int direct, int distance, String endTime, int id, String lineType, String name,
			double price, String startTime, int stationCount){
		this.direct = direct;
		this.distance = distance;
		this.endTime = endTime;
		this.id = id;
		this.lineType = lineType;
		this.name = name;
		this.price = price;
		this.startTime = startTime;
		this.stationCount = stationCount;
	}
	public int getDirect() {
		return direct;
	}
	public String getEndTime() {
		return endTime;
	}
	public int getId() {
		return id;
	}
	public String getLineType() {
		return lineType;
	}
	public String getName() {
		return name;
	}
	public double getPrice() {
		return price;
	}
	public String getStartTime() {
		return startTime;
	}
}
