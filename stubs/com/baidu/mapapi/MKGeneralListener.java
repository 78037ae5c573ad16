// Stand-in for the Baidu map SDK 2.x interface com.baidu.mapapi.MKGeneralListener: the engine's
// network and key-check callbacks (the stand-in engine never calls them).
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
