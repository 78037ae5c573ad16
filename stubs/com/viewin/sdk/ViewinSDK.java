// Stand-in for Viewin's road-camera SDK class com.viewin.sdk.ViewinSDK. The camera service it
// reaches is not rebuilt here: setting up and listing succeed and leave the caller's camera list
// as it is, and no camera picture can be fetched (downloadPic gives false and writes nothing).
package com.viewin.sdk;

import android.content.Context;

import java.util.ArrayList;

public class ViewinSDK {

	public boolean create(Context context, String apiKey, ViewinUserInfo user) {
		return true;
	}

	public boolean updateCameraList() {
		return true;
	}

	public boolean getCameras(ArrayList<?> cameras) {
		return true;
	}

	public boolean downloadPic(int videoId, String path) {
		return false;
	}
}
