// Stand-in for the Baidu map SDK 2.x interface com.baidu.mapapi.map.PopupClickListener: a click on
// the bitmap at index of a shown popup.
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
