/*
 * Wraps a list of SubwayExitInfo, which getSubwayExit returns and toString prints.
 */
package com.yl.hangzhoutransport.data;

import java.util.List;

public class SubwayStationExitData {

	private List<SubwayExitInfo> List;

	public List<SubwayExitInfo> getSubwayExit() {
		return List;
	}
	public String toString() {
		return "subwayExitList:" + List;
	}
	
}
