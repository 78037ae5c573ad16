/*
 * Immutable pair of longitude and latitude kept as strings, set once in the constructor and read
 * back through the two getters.
 */
package com.yl.hangzhoutransport.data;

public class BaiduPoi {
	String baiduLon;
	String baiduLat;
	public BaiduPoi(String baiduLon,String baiduLat){
		this.baiduLon = baiduLon;
		this.baiduLat = baiduLat;
	}
	public String getBaiduLon() {
		return baiduLon;
	}
	public String getBaiduLat() {
		return baiduLat;
	}
	
}
