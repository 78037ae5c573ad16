// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.PopupOverlay: a bubble shown over
// the map. It keeps what it shows (null when hidden) and its click listener, which code in this
// package (a test) can read.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay {
	final PopupClickListener listener;
	Bitmap[] shown;
	GeoPoint point;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.listener = listener;
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		showPopup(new Bitmap[] { bitmap }, point, yOffset);
	}

	public void showPopup(Bitmap[] bitmaps, GeoPoint point, int yOffset) {
		this.shown = bitmaps;
		this.point = point;
	}

	public void hidePop() {
		shown = null;
		point = null;
	}
}
