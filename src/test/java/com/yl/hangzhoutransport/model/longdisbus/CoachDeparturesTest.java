package com.yl.hangzhoutransport.model.longdisbus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 22: coach departures from Hangzhou to a destination on a date. */
@RunWith(RobolectricTestRunner.class)
public class CoachDeparturesTest {

	private static ListView loaded(Activity a, int id) {
		final ListView l = (ListView) a.findViewById(id);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return l.getAdapter() != null;
			}
		});
		return l;
	}

	private static String text(ListView l, int row, int id) {
		return ((TextView) l.getAdapter().getView(row, null, l).findViewById(id)).getText().toString();
	}

	private static LongBusQuery search(String to) {
		LongBusQuery q = AppHost.open(LongBusQuery.class);
		((EditText) q.findViewById(R.id.dis_bus_end)).setText(to);
		return q;
	}

	@Test
	public void oneCharacterDestinationThenItsDepartures() {
		LongBusQuery q = search("宁");
		AppHost.click(q, R.id.dis_bus_search);
		ListView ends = loaded(AppHost.next(), R.id.BusSPoint_listPoints);
		assertEquals(2, ends.getAdapter().getCount());
		assertEquals("宁波", text(ends, 0, R.id.textName));
		assertEquals("宁海", text(ends, 1, R.id.textName));
		ends.performItemClick(null, 1, 1);
		Activity info = AppHost.next();
		ListView l = loaded(info, R.id.dis_bus_info_lv);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("杭州汽车南站 宁海汽车站 11:00 90元 余票33", text(l, 0, R.id.dis_bus_item_start_pos) + " "
				+ text(l, 0, R.id.dis_bus_item_end_pos) + " " + text(l, 0, R.id.dis_bus_item_time) + " "
				+ text(l, 0, R.id.dis_bus_money) + " " + text(l, 0, R.id.dis_bus_have));
	}

	@Test
	public void aPastDateHasNoDepartures() {
		LongBusQuery q = search("宁波");
		AppHost.click(q, R.id.dis_bus_dataPickers);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -3);
		DatePickerDialog d = q.datePickerDialog;
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		AppHost.click(q, R.id.dis_bus_search);
		final Activity info = AppHost.next();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return info.isFinishing();
			}
		});
		assertEquals("查询无结果", ShadowToast.getTextOfLatestToast());
	}
}
