/*
 * Handles taps on bus map markers: depending on the marker's title, a tap either toasts the
 * marker's snippet text or opens a station's bottom info bar in MainBMapInfo.
 */
package com.yl.hangzhoutransport.mainbmap;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.yl.hangzhoutransport.common.Tools;

public class NearbyBusOverlay extends ItemizedOverlay<OverlayItem> {
	
	private MainBMapInfo m;

	public NearbyBusOverlay(MainBMapInfo mainBMapInfo, Drawable drawable,MapView mapView) {
		super(drawable, mapView);
		this.m = mainBMapInfo;
	}


	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		return super.onTap(geoPoint, mapView);
	}

   /**
    * 重写Item点击方法，通过Item的标题判断是否为线路点还是站点图标
    */
	protected boolean onTap(int index) {
		
		OverlayItem item=getAllItem().get(index);
		String title=item.getTitle();
		
		// Markers titled "itemStationName", or with "linePoint" anywhere in the title, show their
		// snippet as a toast; every other marker counts as a station, and its overlay index is
		// used directly into MainBMapInfo.busStationList, so station markers must be added in that
		// list's order and before any titled markers.
		if(title.equals("itemStationName")||title.indexOf("linePoint")!=-1){
			Tools.toast(m,((OverlayItem)getAllItem().get(index)).getSnippet());
		}else{
			m.showBtmLytBusStation(MainBMapInfo.busStationList.get((index)));//选取某个站点
		}
		return super.onTap(index);

	}
}
