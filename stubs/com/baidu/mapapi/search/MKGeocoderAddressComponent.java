// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.search.MKGeocoderAddressComponent: the
// parts of an address.
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {
	public String district;
	public String street;
	public String streetNumber;
}
