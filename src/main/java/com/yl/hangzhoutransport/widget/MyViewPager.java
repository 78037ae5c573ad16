/*
 * View pager whose interception of touches meant for its children can be switched off;
 * setHanderTouch and setTouchIntercept both set the same flag. onTouchEvent logs down and up
 * events to standard output and then hands every event to ViewPager.
 */
package com.yl.hangzhoutransport.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

	/**
	 * 是否拦截touch事件
	 */
	private boolean willIntercept = true;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHanderTouch(boolean isTouch) {
		willIntercept = isTouch;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// When false, the pager never takes a gesture away from a child and only sees events the
		// children leave unhandled.
		return willIntercept ? super.onInterceptTouchEvent(ev) : false;
	}

	public void setTouchIntercept(boolean value) {
		this.willIntercept = value;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			System.out.println("viewPager-event-down");
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			System.out.println("viewPager-event-up");
		}
		return super.onTouchEvent(event);
	}
}
