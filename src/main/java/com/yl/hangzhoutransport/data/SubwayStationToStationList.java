/*
 * Describes a subway trip between two stations: a transfer count, per-direction service times,
 * ordered stops, an integer price and a stop count, all read through getters.
 */
package com.yl.hangzhoutransport.data;

import java.util.List;

public class SubwayStationToStationList {
	private int TransferNumber;
	private List<SubwayStationTime> SendTime;
	private List<SubwayStationToStationData> StationList;
	private int Price;
	private int StationNumber;
	public int getTransferNumber() {
		return TransferNumber;
	}
	public List<SubwayStationTime> getSendTime() {
		return SendTime;
	}
	public List<SubwayStationToStationData> getStationList() {
		return StationList;
	}
	public int getPrice() {
		return Price;
	}
	public int getStationNumber() {
		return StationNumber;
	}
	
	/**
	 * The Chinese labels in the output mean number of stations passed and start station
	 * information.
	 */
	public String toString() {
		return "StationList:" + StationList + ",经过站点数:" + StationNumber + ",price:" + Price + ",起点站点信息:" + SendTime;
	}
	
}
