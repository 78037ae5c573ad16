/*
 * Describes one step of a transfer route as a mutable bean that screens fill and read field by
 * field. It holds a station with its id, name, type and position, a second start station with id
 * and position, a distance, a direction text, the line of the step, and the stations that line
 * passes. Every field stays at its default of 0 or null until set.
 */
package com.yl.hangzhoutransport.data;

import java.util.ArrayList;

/**
 * One step of a transfer scheme. lineDetails is null for a walking step; plsList holds the stations the line passes.
 */
public class BusTransferList {
	private String stationName;
	private int stationType;
	private int type;
	private int stationId;
	private int startStationId;
	private int distance;
	private String direction;
	private double latitude;
	private double longitude;
	/**
	 * startLat and startlon pair with startStationId as a second point beside latitude and
	 * longitude. Their accessors keep the lowercase lon, as in getStartlon.
	 */
	private double startLat;
	private double startlon;
	private LineDetails lineDetails;
	/**
	 * plsList is not created here and stays null until setPlsList is called, so check for null
	 * before iterating it.
	 */
	private ArrayList<PassLineStations> plsList;

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public int getStationType() {
		return stationType;
	}

	public void setStationType(int stationType) {
		this.stationType = stationType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStationId() {
		return stationId;
	}

	public void setStationId(int stationId) {
		this.stationId = stationId;
	}

	public int getStartStationId() {
		return startStationId;
	}

	public void setStartStationId(int startStationId) {
		this.startStationId = startStationId;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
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

	public double getStartLat() {
		return startLat;
	}

	public void setStartLat(double startLat) {
		this.startLat = startLat;
	}

	public double getStartlon() {
		return startlon;
	}

	public void setStartlon(double startlon) {
		this.startlon = startlon;
	}

	public LineDetails getLineDetails() {
		return lineDetails;
	}

	public void setLineDetails(LineDetails lineDetails) {
		this.lineDetails = lineDetails;
	}

	public ArrayList<PassLineStations> getPlsList() {
		return plsList;
	}

	public void setPlsList(ArrayList<PassLineStations> plsList) {
		this.plsList = plsList;
	}}
