/*
 * Lets the user pick a departure date and hands it back through PlaneMain's static date and code
 * fields, not through an Intent result.
 */
package com.yl.hangzhoutransport.model.plane;

import android.os.Bundle;
import android.view.View;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 出发日期选择：结果写入 PlaneMain.date（yyyy-MM-dd），并置 PlaneMain.code = 1
 */
public class DatePicker extends TitleActivity {
	private android.widget.DatePicker calendarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_picker);
		typeRightOnclick = 2;
		initTitle("选择出发日期", false);
		calendarView = (android.widget.DatePicker) findViewById(R.id.calendar_view);
		findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// DatePicker months are zero-based like Calendar's, so they pass through
				// unchanged; month 0, day 5 formats with -01-05 at the end.
				c.set(calendarView.getYear(), calendarView.getMonth(), calendarView.getDayOfMonth());
				PlaneMain.date = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
				PlaneMain.code = 1;
				finishActivity();
			}
		});
	}
}
