/*
 * Holds one road camera: id, name, position, stream url, distance and video id. url and distance
 * can only be set, so through this class a camera is read by id, videoId, name and coordinates.
 */
package com.yl.hangzhoutransport.data;

/**
 * A road camera near the map centre.
 */
public class LiveRoad {
	private int id;
	private String name;
	private double latitude;
	private double longitude;
	private String url;
	private int distance;
	private int videoId;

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

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}}
