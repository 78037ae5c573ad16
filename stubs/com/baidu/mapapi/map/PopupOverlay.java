// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.PopupOverlay: a bubble shown over
// the map. It shows nothing here; it keeps its click listener, which code in this package (a test)
// can read.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay {
	final PopupClickListener listener;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.listener = listener;
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
	}

	public void showPopup(Bitmap[] bitmaps, GeoPoint point, int yOffset) {
	}

	public void hidePop() {
	}
}
