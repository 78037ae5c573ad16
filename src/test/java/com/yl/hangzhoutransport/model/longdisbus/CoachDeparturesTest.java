/*
 * Searches coach departures from Hangzhou by the destination typed on the query screen. A partial
 * name first leads to a list of matching destinations, and tapping one opens the departures screen
 * with one row per coach. A date moved into the past makes that screen finish after showing its
 * no-result message. search() only opens the screen and types, so each test sets the date and taps
 * search itself.
 */
package com.yl.hangzhoutransport.model.longdisbus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Coach departures from Hangzhou to a destination on a date. */
@RunWith(RobolectricTestRunner.class)
public class CoachDeparturesTest {

	private static LongBusQuery search(String to) {
		LongBusQuery q = AppHost.open(LongBusQuery.class);
		((EditText) q.findViewById(R.id.dis_bus_end)).setText(to);
		return q;
	}

	@Test
	public void oneCharacterDestinationThenItsDepartures() {
		LongBusQuery q = search("宁");
		AppHost.click(q, R.id.dis_bus_search);
		// waitAdapter returns the list it waited on, so the next screen's list can be read as soon
		// as it is filled.
		ListView ends = AppHost.waitAdapter((ListView) AppHost.next().findViewById(R.id.BusSPoint_listPoints));
		assertEquals(2, ends.getAdapter().getCount());
		assertEquals("宁波", AppHost.text(ends, 0, R.id.textName));
		assertEquals("宁海", AppHost.text(ends, 1, R.id.textName));
		// Row 1 is 宁海, so the departures asked for are to 宁海, not to 宁波.
		ends.performItemClick(null, 1, 1);
		Activity info = AppHost.next();
		ListView l = AppHost.waitAdapter((ListView) info.findViewById(R.id.dis_bus_info_lv));
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("杭州-宁海", AppHost.text(l, 0, R.id.dis_bus_name));
		assertEquals("杭州汽车南站 宁海汽车站 11:00 90元 余票33", AppHost.text(l, 0, R.id.dis_bus_item_start_pos) + " "
				+ AppHost.text(l, 0, R.id.dis_bus_item_end_pos) + " " + AppHost.text(l, 0, R.id.dis_bus_item_time) + " "
				+ AppHost.text(l, 0, R.id.dis_bus_money) + " " + AppHost.text(l, 0, R.id.dis_bus_have));
	}

	@Test
	public void aPastDateHasNoDepartures() {
		LongBusQuery q = search("宁波");
		AppHost.click(q, R.id.dis_bus_dataPickers);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -3);
		DatePickerDialog d = q.datePickerDialog;
		// The date goes into the screen's own picker dialog, and its positive button commits it as
		// a user's OK would; the idle lets the chosen date reach the screen before the search.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		AppHost.click(q, R.id.dis_bus_search);
		final Activity info = AppHost.next();
		AppHost.waitFinishing(info);
		assertEquals("查询无结果", ShadowToast.getTextOfLatestToast());
	}
}
