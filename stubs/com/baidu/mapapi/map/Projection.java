// Stand-in for the Baidu map SDK 2.x interface com.baidu.mapapi.map.Projection: screen pixels of
// the map view to map points.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface Projection {
	GeoPoint fromPixels(int x, int y);
}
