/*
 * Holds a bike-station search result as parallel lists, where index i across id, name, area,
 * total, coordinates, address, count, time, phone and bikedetail describes one station. Because
 * the class implements Serializable, serializing an instance also requires every list element to
 * be serializable.
 */
package com.yl.hangzhoutransport.data;

import java.io.Serializable;
import java.util.List;

public class BikeStationList implements Serializable{
	public String searchName = null;
	public int searchNumber = 0;
	public List<Integer> id;
	public List<String> name;
	public List<String> area;
	public List<Integer> total;
	public List<Double> lon;
	public List<Double> lat;
	public List<String> address;
	public List<Integer> count;
	public List<String> time;
	public List<String> phone;
	public List<Bike> bikedetail;
	
	/**
	 * Resets the search name and count, then empties and nulls each list, so a reused instance has
	 * null lists that callers must recreate before adding.
	 */
	public void clear(){

		searchName = null;
		searchNumber = 0;
		if(id != null){
			id.clear();
			id = null;
		}
		if(name != null){
			name.clear();
			name = null;
		}
		if(area != null){
			area.clear();
			area = null;
		}
		if(total != null){
			total.clear();
			total  = null;
		}
		if(address != null){
			address.clear();
			address = null;
		}
		if(time != null){
			time.clear();
			time = null;
		}
		if(phone != null){
			phone.clear();
			phone = null;
		}
		if(lon != null){
			lon.clear();
			lon = null;
		}
		if(lat != null){
			lat.clear();
			lat = null;
		}
		if(count != null){
			count.clear();
			count = null;
		}
		if(bikedetail != null){
			bikedetail.clear();
			bikedetail = null;
		}
	}

}
