// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.ItemizedOverlay: a layer of marked
// items. It keeps its items; the onTap hooks are left to subclasses (the stand-in map does not
// dispatch taps to them).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public ArrayList<Item> getAllItem() {
		return items;
	}

	public void removeAll() {
		items.clear();
	}

	public int size() {
		return items.size();
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	public int getLatSpanE6() {
		return span(true);
	}

	public int getLonSpanE6() {
		return span(false);
	}

	private int span(boolean lat) {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (Item item : items) {
			int v = lat ? item.getPoint().getLatitudeE6() : item.getPoint().getLongitudeE6();
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		return items.isEmpty() ? 0 : max - min;
	}
}
