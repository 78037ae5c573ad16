/*
 * Searches domestic flights: the destination comes from a filterable city picker, the date from a
 * calendar screen and the cabin from a popup list, then the detail screen lists flights in the
 * chosen sort. Each value reaches the main screen another way: an activity result handed back with
 * receiveResult, a value read when the screen resumes, or a popup click. reloaded() waits for a
 * list's adapter to be set or replaced, and flights() joins the flight names of the rows above any
 * footer.
 */
package com.yl.hangzhoutransport.model.plane;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Domestic flights by cities, date and cabin, sorted by time or price. */
@RunWith(RobolectricTestRunner.class)
public class FlightSearchTest {

	private static void reloaded(final ListView l, final ListAdapter old) {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Passing null waits only for the first adapter; passing the current adapter waits
				// until a re-sort has put in a new one.
				return l.getAdapter() != null && l.getAdapter() != old;
			}
		});
	}

	private static String flights(ListView l) {
		String s = "";
		// With footer views the list's adapter count includes them, so they are subtracted to read
		// only the flight rows.
		for (int i = 0; i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
			s += AppHost.text(l, i, R.id.plane_item_name) + " ";
		}
		return s.trim();
	}

	@Test
	public void businessFlightsToTheChosenCityByPriceThenDearestFirst() {
		PlaneMain main = AppHost.open(PlaneMain.class);
		// the destination, from the city picker
		AppHost.click(main, R.id.plane_single_end);
		Activity choose = AppHost.next();
		ListView cities = (ListView) choose.findViewById(R.id.country_lvcountry);
		reloaded(cities, null);
		((EditText) choose.findViewById(R.id.filter_edit)).setText("北京");
		// Typing 北京 into the filter leaves one city in the list.
		assertEquals(1, cities.getAdapter().getCount());
		cities.performItemClick(null, 0, 0);
		// receiveResult hands the picker's result intent to the main screen as a finished
		// activity's result would be.
		shadowOf(main).receiveResult(choose.getIntent(), Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		assertEquals("北京首都", AppHost.text(main, R.id.plane_single_end));
		// the date, from the date screen, shown when the user is back
		AppHost.click(main, R.id.plane_single_date_click);
		Activity picker = AppHost.next();
		Calendar c = Calendar.getInstance();
		// Three days ahead keeps the chosen date in the future.
		c.add(Calendar.DAY_OF_MONTH, 3);
		((android.widget.DatePicker) picker.findViewById(R.id.calendar_view)).updateDate(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		AppHost.click(picker, R.id.done_button);
		Instrumentation in = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// A pause then a resume makes the main screen go through its return, where it reads the
		// date picked on the other screen.
		in.callActivityOnPause(main);
		in.callActivityOnResume(main);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()),
				AppHost.text(main, R.id.plane_single_dataPicker));
		// the cabin
		AppHost.click(main, R.id.plane_single_seat_type_click);
		ListView seats = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.seat_type_list);
		// Row 1 of the cabin popup is the business cabin, as the 公务舱 price of the first flight
		// shows.
		seats.performItemClick(null, 1, 1);
		AppHost.click(main, R.id.plane_single_search);
		PlaneDetail detail = (PlaneDetail) AppHost.next();
		ListView l = (ListView) detail.findViewById(R.id.plane_list);
		reloaded(l, null);
		// HGH to PEK, cheapest business seat first
		assertEquals("南方航空CZ3962 东方航空MU5131 国航CA1701", flights(l));
		assertEquals("空客320 18:40 21:00 公务舱：2800元 剩2", AppHost.text(l, 0, R.id.plane_type) + " "
				+ AppHost.text(l, 0, R.id.plane_item_start_time) + " " + AppHost.text(l, 0, R.id.plane_item_end_time) + " "
				+ AppHost.text(l, 0, R.id.plane_seat1) + " " + AppHost.text(l, 0, R.id.plane_ticket_num));
		ListAdapter old = l.getAdapter();
		// The plane_2 sort replaces the adapter and puts the dearest business seat first, the
		// reverse of the price order above.
		AppHost.click(detail, R.id.plane_2);
		reloaded(l, old);
		assertEquals("国航CA1701 东方航空MU5131 南方航空CZ3962", flights(l));
	}
}
