// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.MKOLUpdateElement: the state of one
// downloaded or downloading offline city map (ratio in percent).
package com.baidu.mapapi.map;

public class MKOLUpdateElement {
	public int cityID;
	public int ratio;
	public int status;
}
