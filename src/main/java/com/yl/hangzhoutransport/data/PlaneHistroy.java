/*
 * Holds one flight search history row as six strings: time, start and end names, their codes, and
 * seat. DatabaseAdapter.PlanePoint removes duplicates on time, start and end only, so saving the
 * same trip with another seat or other codes replaces the earlier row.
 */
package com.yl.hangzhoutransport.data;

/**
 * A row of the flight search history.
 */
public class PlaneHistroy {
	private String time;
	private String start;
	private String end;
	private String start_code;
	private String end_code;
	private String seat;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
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

	public String getStart_code() {
		return start_code;
	}

	public void setStart_code(String start_code) {
		this.start_code = start_code;
	}

	public String getEnd_code() {
		return end_code;
	}

	public void setEnd_code(String end_code) {
		this.end_code = end_code;
	}

	public String getSeat() {
		return seat;
	}

	public void setSeat(String seat) {
		this.seat = seat;
	}}
