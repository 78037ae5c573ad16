/*
 * Holds one subway exit's name, coordinates and remark; the fields have no setters here, and
 * toString prints all four.
 */
package com.yl.hangzhoutransport.data;

public class SubwayExitInfo {
	private String Name;
	private double Longitude;
	private double Latitude;
	private String Remark;
	public String getName() {
		return Name;
	}
	public String getRemark() {
		return Remark;
	}
	
	public String toString() {
		return "name:" + Name + ",Longitude:" + Longitude + ",Latitude:" + Latitude
				+ ",ExitInfo:" + Remark;
	}
	
}
