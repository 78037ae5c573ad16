/*
 * Holds one train from a station-to-station search. It keeps the train name, the searched start
 * and end stations with their times and the travel time, all as strings, plus the train's first
 * and last stations, the distance, seat prices and a type flag. firstStart and lastStop can only
 * be set, and type has a getter but no setter.
 */
package com.yl.hangzhoutransport.data;

import java.util.Map;

/**
 * A train of a station-to-station search. seat_price maps a seat name to its price and stays null when no ticket is listed.
 */
public class MyTrainInfo {
	private String station_train_name;
	private String start;
	private String end;
	private String start_time;
	private String end_time;
	private String use_time;
	private String firstStart;
	private String lastStop;
	private int distance;
	/**
	 * Keyed by seat name with a floating-point price such as 100.5. A train with no listed ticket
	 * leaves this null, so test getSeat_price() before iterating.
	 */
	private Map<String, Double> seat_price;
	private boolean type;

	public String getStation_train_name() {
		return station_train_name;
	}

	public void setStation_train_name(String station_train_name) {
		this.station_train_name = station_train_name;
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

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getUse_time() {
		return use_time;
	}

	public void setUse_time(String use_time) {
		this.use_time = use_time;
	}

	public void setFirstStart(String firstStart) {
		this.firstStart = firstStart;
	}

	public void setLastStop(String lastStop) {
		this.lastStop = lastStop;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public Map<String, Double> getSeat_price() {
		return seat_price;
	}

	public void setSeat_price(Map<String, Double> seat_price) {
		this.seat_price = seat_price;
	}

	public boolean isType() {
		return type;
	}}
