/*
 * Keeps highway toll reference data in static fields shared by the whole process: type and station
 * lists, road names, a sorted road-name array, and freeType, freeName and freeRemark. Cost
 * stations are appended with addStation and then filled through getStation, addStationId and
 * addStationName. stations stays null until the first addStation, so the station getters need at
 * least one prior call.
 */
package com.yl.hangzhoutransport.data;

import java.util.ArrayList;
import java.util.List;

public class Highway {
	public static int sc;
	public static List<Integer> typeId;
	public static List<String> typeMark;
	public static List<String> typeName;
	public static List<Integer> typeValue;
	public static List<Integer> stationId;
	public static List<String> stationMark;
	public static List<String> stationName;
	public static List<Integer> stationValue;
	public static List<CostStation> stations;
	public static List<String> roadName;
	public static String[] roadNameSort;
	
	//绕城快速
	public static List<Integer> freeType;
	public static List<String> freeName;
	public static List<String> freeRemark;
	
	
	public static void addStation(){
		if(stations == null){
			stations = new ArrayList<CostStation>();
		}
		CostStation station = new CostStation();
		station.id = new ArrayList<Integer>();
		station.name = new ArrayList<String>();
		stations.add(station);
	}
	public static CostStation getStation(int position){
		return stations.get(position);
	}
	public static void addStationId(CostStation station,int id){
		station.id.add(id);
	}
	public static void addStationName(CostStation station,String name){
		station.name.add(name);
	}
	public static List<Integer> getStationId(int position){
		return stations.get(position).id;
	}
	public static List<String> getStationName(int position){
		return stations.get(position).name;
	}
	/**
	 * Finds roadNameSort[position] in roadName and returns its index, for example 2 when it
	 * matches the third entry. A missing name also yields 0.
	 */
	public static int getRoadNameOrder(int position){
		int price = 0;
		String roadname = roadNameSort[position];
		int size = roadName.size();
		for(int i = 0;i<size;i++){
			if(roadName.get(i).equals(roadname)){
				price = i;
				break;
			}
		}
		return price;
	}
	/**
	 * Looks up newName[position] in oldName and returns its index, printing it to standard output.
	 * A name with no match returns 0.
	 */
	public static int getCostStationOrder(String[] oldName,String[] newName,int position){
		int index = 0;
		String stationnewname = newName[position];
		int size = oldName.length;
		for(int i =0;i<size;i++){
			if(oldName[i].equals(stationnewname)){
				index = i;
				break;
			}
		}
		System.out.println(index);
		return index;
	}
}
