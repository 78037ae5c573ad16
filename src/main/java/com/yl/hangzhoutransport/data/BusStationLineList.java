/*
 * Lists the lines passing through one bus station, with lineNum as their count. The lines are
 * parallel lists, where index i of lineId, lineName, lineType, endpoints, time info, direction and
 * ring flags, publication state and both prices describes the same line. distance and stationName
 * carry, per line, a distance to this station and the name of the stop holding that line's nearest
 * vehicle.
 */
package com.yl.hangzhoutransport.data;

import java.util.List;

public class BusStationLineList {

	public String name;
	public int id;
	public int lineNum; // 公交站店包含线路数目
	public List<Integer> lineId;	
	public List<String> lineName; //对应线路名
	public List<String> lineType; //公交类型
	public List<String> startStationName; //线路起点站班
	public List<String> endStationName;//线路终点站班
	public List<String> lineTimeInfo; //线路上行运营时间
	
	public List<Integer> distance;//各不完整路线距离目标站点距离
	public List<String> stationName;//各线路最近车辆所在站名
	
	public List<Boolean> isUp;
	public List<Boolean> isRing;//对应线路是否环线
	public List<String> lineSE; // 对应发布状态
	public List<Double> NormalPrice; //对应单一票价
	public List<Double> Price;	//对应季节票价
	/**
	 * Resets name, id and lineNum to empty values, then empties and nulls each per-line list it
	 * handles.
	 */
	public void clear(){
		name = null;
		id = 0;
		lineNum = 0;
		
		if(NormalPrice != null){
			NormalPrice.clear();
			NormalPrice = null;
		}
		if(Price != null){
			Price.clear();
			Price = null;
		}
		if(startStationName != null){
			startStationName.clear();
			startStationName = null;
		}
		if(endStationName != null){
			endStationName.clear();
			endStationName = null;
		}
		if(lineTimeInfo != null){
			lineTimeInfo.clear();
			lineTimeInfo = null;
		}
		if(lineName != null){
			lineName.clear();
			lineName = null;
		}
		if(lineSE != null){
			lineSE.clear();
			lineSE = null;
		}
		if(isUp != null){
			isUp.clear();
			isUp = null;
		}
		if(isRing != null){
			isRing.clear();
			isRing = null;
		}
		if(lineId != null){
			lineId.clear();
			lineId = null;
		}
		if(lineType != null){
			lineType.clear();
			lineType = null;
		}
		if(stationName != null){
			stationName.clear();
			stationName = null;
		}
	}
}
