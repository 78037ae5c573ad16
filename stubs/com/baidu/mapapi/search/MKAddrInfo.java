// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.search.MKAddrInfo: the address of a
// point (reverse geocoding).
package com.baidu.mapapi.search;

public class MKAddrInfo {
	public String strAddr;
	public MKGeocoderAddressComponent addressComponents;
}
