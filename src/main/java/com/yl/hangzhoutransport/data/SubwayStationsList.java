/*
 * Wraps the list of SubwayStationsData entries, which getLineList returns and toString prints.
 */
package com.yl.hangzhoutransport.data;

import java.util.List;

public class SubwayStationsList {
	private List<SubwayStationsData> LineList;

	public List<SubwayStationsData> getLineList() {
		return LineList;
	}
	public String toString() {
		return "LineList:" + LineList;
	}

}
