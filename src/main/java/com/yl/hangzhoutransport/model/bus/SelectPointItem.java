/*
 * Map overlay that shows a popup bubble for a tapped item and hides it on other taps. onTap(int)
 * puts the item's title into the supplied popup view, renders that view to a bitmap, animates the
 * map to the item and shows the bitmap there. onTap(GeoPoint, MapView) hides any visible popup.
 * The popup view and PopupOverlay come from the constructor and are reused for every tap.
 */
package com.yl.hangzhoutransport.model.bus;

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

class SelectPointItem extends ItemizedOverlay<OverlayItem> {
	// 用来存放所有须要显示的item项
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

	private MapView mMapView; // 在构造函数里初始化
	private PopupOverlay mPop;// 在构造函数里初始化
	private View mPopView; // 在构造函数里初始化
	// pop
	private TextView mPopTitle;// 标题
	private TextView mPopAddress;// 内容

	public SelectPointItem(Drawable mark, MapView mapview, View popView,
			PopupOverlay pop) {

		super(mark, mapview);
		// 构造函数中，初始化其它数据成員
		mPopTitle = null;
		mPopAddress = null;
		mMapView = mapview;
		mPop = pop;
		mPopView = popView;

	}

	/**
	 * 点击overlayitem自动弹起pop
	 */
	protected boolean onTap(int index) {

		OverlayItem item = getItem(index);
		// The title view is looked up on every tap, not cached at construction.
		mPopTitle = (TextView) mPopView.findViewById(R.id.textTitle);
		mPopTitle.setText(item.getTitle());
		mPopAddress = (TextView) mPopView.findViewById(R.id.textInfo);
		// The popup overlay shows bitmaps, so the view is captured after its title is set;
		// capturing earlier would show stale text.
		Bitmap[] bitMaps = {
				Tools.getBitmapFromView(mPopView)

		};
		mMapView.getController().animateTo(item.getPoint());
		mPop.showPopup(bitMaps, item.getPoint(), 0);

		// Returning true marks the item tap as handled.
		return true;
	}

	// 处理点击事件，当须要去除地图上已又的pop时用到
	public boolean onTap(GeoPoint pt, MapView mMapView) {
		// mPop comes from the constructor and is checked before it is used.
		if (mPop != null) {
			mPop.hidePop();
		}
		// Returns false, so the tap is not reported as consumed.
		return false;
	}

}
