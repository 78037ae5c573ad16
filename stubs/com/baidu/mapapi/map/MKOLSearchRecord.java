// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.MKOLSearchRecord: an offline city
// map on offer (size in bytes).
package com.baidu.mapapi.map;

public class MKOLSearchRecord {
	public int cityID;
	public int size;
}
