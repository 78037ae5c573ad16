/*
 * A marker overlay for the selected point that opens the shared popup. A tap on the marker (or the
 * activity's direct onTap(0)) sets the popup title, renders the popup view to a bitmap and shows
 * it at the item's point. A tap anywhere else on the map hides the popup.
 */
package com.yl.hangzhoutransport.map;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.common.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择点图层,点击时显示弹出层
 *
 */
class SelectPointItem extends ItemizedOverlay<OverlayItem> {
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	
	private MapView mMapView;
	private PopupOverlay mPop;	// 弹出泡泡图层
	private View mPopView;
	
	private TextView mPopTitle = null;			// 弹出层标题View对象
	private TextView mPopAddress = null;	// 弹出层内容View对象

	// 用MapView构造ItemizedOverlay
	public SelectPointItem(Drawable mark, MapView mapView, View popView, PopupOverlay pop) {
		super(mark, mapView);
		mMapView = mapView;
		mPop = pop;
		mPopView = popView;
	}

	/**
	 * 处理点击事件
	 */
	@Override
	protected boolean onTap(int i) {
		OverlayItem item = getItem(i);
		mPopTitle = (TextView) mPopView.findViewById(R.id.textTitle);
		// The title must be set before getBitmapFromView, because the popup shows a snapshot of
		// the view rather than the live view. The address text comes from the activity's geocode
		// callback.
		mPopTitle.setText(item.getTitle());
		mPopAddress = (TextView) mPopView.findViewById(R.id.textInfo);
		Bitmap[] bitMaps = {
				Tools.getBitmapFromView(mPopView)
		};
		// Recentres on the item before showing the popup anchored at the same point.
		mMapView.getController().animateTo(item.getPoint());
		mPop.showPopup(bitMaps, item.getPoint(), 0);
		return true;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		// 点击地图时隐藏弹出层
		if (mPop != null) {
			mPop.hidePop();
		}
		// Returning false reports the map tap as unhandled after hiding the popup, so it is not
		// consumed here.
		return false;
	}

}
