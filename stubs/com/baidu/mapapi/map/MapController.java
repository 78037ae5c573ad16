// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.MapController: holds the centre and
// zoom level of its MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView view;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;

	MapController(MapView view) {
		this.view = view;
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void setZoom(int level) {
		zoom = level;
	}

	/** The largest level (3 to 19) at which the span fits the view's shorter side (at least 256 pixels). */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		double span = Math.max(latSpanE6, lonSpanE6) / 1E6;
		if (span <= 0) {
			return;
		}
		int pixels = Math.max(256, Math.min(view.getWidth(), view.getHeight()));
		int level = (int) Math.floor(Math.log(360.0 * pixels / 256 / span) / Math.log(2));
		zoom = Math.max(3, Math.min(19, level));
	}

	public void enableClick(boolean enable) {
	}
}
