/*
 * Holds an address search result as parallel lists, where index i of name, address, lon and lat is
 * one place; clear() zeroes the count, nulls searchName and drops each list.
 */
package com.yl.hangzhoutransport.data;

import java.util.List;

public class AddressPoint {
	public String searchName = null;
	public int searchNumber = 0;
	public List<String> name;
	public List<String> address;
	public List<Double> lon;
	public List<Double> lat;
	
	public void clear(){
		searchName = null;
		searchNumber = 0;
		if(name != null){
			name.clear();
			name = null;
		}
		if(address != null){
			address.clear();
			address = null;
		}
		if(lon != null){
			lon.clear();
			lon = null;
		}
		if(lat != null){
			lat.clear();
			lat = null;
		}
	}

}
