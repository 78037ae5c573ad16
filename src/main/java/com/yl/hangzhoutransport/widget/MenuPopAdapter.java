/*
 * Binds a String array to rows of menu_popupwindow_item, writing each name into that row's
 * menu_pop_name TextView.
 */
package com.yl.hangzhoutransport.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.yl.hangzhoutransport.R;

/**
 * 下拉菜单弹出列表: 每行显示一个菜单项名称。
 */
public class MenuPopAdapter extends ArrayAdapter<String> {

	public MenuPopAdapter(Context context, String[] names) {
		super(context, R.layout.menu_popupwindow_item, R.id.menu_pop_name, names);
	}
}
