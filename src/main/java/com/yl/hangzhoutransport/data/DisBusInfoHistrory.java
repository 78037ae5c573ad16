/*
 * Holds one long-distance bus history row. DatabaseAdapter.getDisBusHistroy fills only end_pos and
 * time, so type keeps its default of false and has no getter.
 */
package com.yl.hangzhoutransport.data;

/**
 * A row of the long-distance bus search history (DatabaseAdapter.getDisBusHistroy()).
 */
public class DisBusInfoHistrory {
	private String end_pos;
	private String time;
	private boolean type;

	public String getEnd_pos() {
		return end_pos;
	}

	public void setEnd_pos(String end_pos) {
		this.end_pos = end_pos;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setType(boolean type) {
		this.type = type;
	}
}
