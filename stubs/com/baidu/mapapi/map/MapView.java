// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.MapView: a plain view group in
// place of the map renderer. It keeps its overlays and, through its controller, its centre and
// zoom; a touch on it reports the touched point to the registered MKMapTouchListener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MKMapTouchListener touchListener;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	/** Linear mapping around the centre: 256 * 2^zoom pixels span 360 degrees of longitude. */
	public Projection getProjection() {
		return new Projection() {
			public GeoPoint fromPixels(int x, int y) {
				double lat = controller.center.getLatitudeE6() / 1E6;
				double lon = controller.center.getLongitudeE6() / 1E6;
				double perPixel = 360 / (256 * Math.pow(2, controller.zoom));
				lon += (x - getWidth() / 2) * perPixel;
				lat -= (y - getHeight() / 2) * perPixel * Math.cos(Math.toRadians(lat));
				return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
			}
		};
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void setTraffic(boolean on) {
	}

	public void regMapTouchListner(MKMapTouchListener listener) {
		touchListener = listener;
	}

	/** Takes every touch, as a map that pans does; a release reports a click, or a long click when held. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && touchListener != null) {
			GeoPoint pt = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
				touchListener.onMapLongClick(pt);
			} else {
				touchListener.onMapClick(pt);
			}
		}
		return true;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("mapview_lat", controller.center.getLatitudeE6());
		outState.putInt("mapview_lon", controller.center.getLongitudeE6());
		outState.putInt("mapview_zoom", controller.zoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state != null && state.containsKey("mapview_zoom")) {
			controller.center = new GeoPoint(state.getInt("mapview_lat"), state.getInt("mapview_lon"));
			controller.zoom = state.getInt("mapview_zoom");
		}
	}
}
