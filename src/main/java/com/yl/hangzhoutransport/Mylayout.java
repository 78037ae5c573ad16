/*
 * A LinearLayout with only a Context constructor, so it can be built in code but not inflated from
 * XML.
 */
package com.yl.hangzhoutransport;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * TitleActivity 保存的布局, 用来取得界面的 Context。
 */
public class Mylayout extends LinearLayout {

	public Mylayout(Context context) {
		super(context);
	}
}
