/*
 * A WebView subclass that adds nothing; it only provides the constructor used when inflating from
 * a layout.
 */
package com.yl.hangzhoutransport.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 在布局中使用的 WebView (地铁图、水上巴士图页面)。
 */
public class FastWebView extends WebView {

	public FastWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
