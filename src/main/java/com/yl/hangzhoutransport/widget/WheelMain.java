/*
 * Shows a bottom popup with three wheels for picking a day (today or tomorrow), an hour from 0 to
 * 23 and a minute from 0 to 59, with the hour and minute preset to the current time, and reads the
 * picks back as integers. The constructor supplies the popup, its content view and a context.
 * showDateTimePicker must run before getTime, since only it finds and fills the wheels.
 */
package com.yl.hangzhoutransport.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.common.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 更改时间、用车时间
 * 
 */
public class WheelMain {
	
	private View view;
	private WheelView wv_year;
	private WheelView wv_hours;
	private WheelView wv_mins;
	private PopupWindow popupWindow;
	private Context context;

	/**
	 * Hour and minute at the moment showDateTimePicker ran, kept so getTime can return them beside
	 * the picks.
	 */
	int hour=0;
    int minute=0;
    
    public WheelMain() {}
    public WheelMain(PopupWindow popupWinddow,View view,Context context) {
		this.popupWindow = popupWinddow;
		this.view = view;
		this.context = context;
	}
	//设置开始年份
	private static int START_YEAR = 1990, END_YEAR = 2100;
	
	public void showDateTimePicker(View viewItem) {
		
        Calendar calendar  = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
	
	    String[] years={" 今天 "," 明天 "};
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new ArrayWheelAdapter(years));
		wv_year.setCyclic(false);
		
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hours.setLabel("点");
		wv_hours.setCyclic(true);
		// Hour items run from 0 to 23, so the current hour is also its index; hour 14 selects
		// "14".
		wv_hours.setCurrentItem(hour);
		wv_mins = (WheelView) view.findViewById(R.id.mins);
		wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_mins.setLabel("分");
		wv_mins.setCyclic(true);
		wv_mins.setCurrentItem(minute);

		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
			}
		};
		
		// 添加"年"监听
		wv_year.addChangingListener(wheelListener_year);
		// The same dip-based size, converted to pixels, goes to all three wheels.
		int textSize = Tools.dip2px(14);
		wv_hours.TEXT_SIZE=textSize;
		wv_mins.TEXT_SIZE=textSize;
		wv_year.TEXT_SIZE=textSize;
		//PopupWindow
		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0000000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAtLocation(viewItem, Gravity.BOTTOM, 0, 0);
		view.findViewById(R.id.rl_taxi_content).startAnimation(AnimationUtils.loadAnimation(context, R.anim.in_from_bottom));
		
	}
	/**
	 * Returns five values in order: day index (0 today, 1 tomorrow), picked hour, picked minute,
	 * then the hour and minute captured when the picker opened.
	 */
	public List<Integer> getTime(){
		StringBuffer sb = new StringBuffer();
		List<Integer> list = new ArrayList<Integer>();
		list.add(wv_year.getCurrentItem());
		System.out.println("wv is"+wv_year.getCurrentItem());
		list.add(wv_hours.getCurrentItem());
		list.add(wv_mins.getCurrentItem());
		list.add(hour);
		list.add(minute);
		return list;
	}
	

}
