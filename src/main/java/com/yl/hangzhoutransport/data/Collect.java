/*
 * Holds one saved favourite: record id, owner phone, station id and type, a type code, the raw
 * content string, and a map of values taken from that content. phone can only be set, not read,
 * through this class.
 */
package com.yl.hangzhoutransport.data;

import java.util.HashMap;

/**
 * A favourite from the collect/ service. map holds the fields that a screen parses out of content.
 */
public class Collect {
	private int id;
	private String phone;
	private int stationId;
	private int stationType;
	private int type;
	private String content;
	/**
	 * map stays null until setMap is called. Nothing here derives it from content, so updating one
	 * without the other leaves them out of step.
	 */
	private HashMap<String, String> map;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getStationId() {
		return stationId;
	}

	public void setStationId(int stationId) {
		this.stationId = stationId;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public HashMap<String, String> getMap() {
		return map;
	}

	public void setMap(HashMap<String, String> map) {
		this.map = map;
	}}
