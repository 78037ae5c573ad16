// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.BMapManager: the SDK's engine handle.
// The stand-in map needs no engine, so it only accepts the calls.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}
}
