package com.yl.hangzhoutransport.data;

/**
 * A stop of a train. state is the stop type, e.g. StartStation or WayStation; minute is the stop time.
 */
public class TrainStation {
	private String arrive;
	private String arrive_time;
	private String state;
	private int minute;

	public String getArrive() {
		return arrive;
	}

	public void setArrive(String arrive) {
		this.arrive = arrive;
	}

	public String getArrive_time() {
		return arrive_time;
	}

	public void setArrive_time(String arrive_time) {
		this.arrive_time = arrive_time;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}}
