/*
 * Holds one bus line with its fares, up and down timetable strings, ring flag and an ordered
 * station sequence. That sequence is stored as parallel lists, where index i of stationName,
 * stationId, stationIndex, stationLon and stationLat is the same stop.
 */
package com.yl.hangzhoutransport.data;

import java.util.List;

public class BusLineStationList {
	public String name;
	public int id;
	public String type;
	public double price; 	//单一票价
	public double seasonPrice; 	//季节票价
	public String upStartTime;	//上行首班车
	public String upEndTime;	//上行发车时间间隔
	public String downStartTime;			//下行首班车
	public String downEndTime;			//下行发车时间间隔
	public String SE;		//对应发布状态
	public String icCard;			//是否支持公交卡
	public boolean isRing;			//是否环线
	public List<String> stationName;//公交站名
	public List<Integer> stationId;	//公交站ID
	public List<Integer> stationIndex; //公交站序号	
	public List<Double> stationLon;
	public List<Double> stationLat;
	
	public int stationNum; //公交站站点数目
	public boolean isUp = true;
	/**
	 * Resets only the text fields and lists; id, price, seasonPrice, isRing, stationNum and isUp
	 * keep their values.
	 */
	public void clear(){
		name = null;
		type = null;
		upStartTime = null;
		upEndTime = null;
		downStartTime = null;
		downEndTime = null;
		SE = null;
		icCard = null;
		if(stationName != null){
			stationName.clear();
			stationName = null;
		}
		if(stationId != null){
			stationId.clear();
			stationId = null;
		}
		if(stationIndex != null){
			stationIndex.clear();
			stationIndex = null;
		}
		if(stationLon != null){
			stationLon.clear();
			stationLon = null;
		}
		if(stationLat != null){
			stationLat.clear();
			stationLat = null;
		}
		
	}
}
