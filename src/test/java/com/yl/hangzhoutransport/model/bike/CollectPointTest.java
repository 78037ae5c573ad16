/*
 * Saves 武林广场 as a favourite place, picks it from the favourites screen as the trip end, and checks
 * that the trip query passes its name and coordinates to the schemes screen. The picker's result
 * is handed back by hand, because Robolectric does not deliver activity results by itself.
 */
package com.yl.hangzhoutransport.model.bike;

import static com.yl.hangzhoutransport.AppHost.waitRows;
import static com.yl.hangzhoutransport.AppHost.row;
import static com.yl.hangzhoutransport.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.personal.CollectTest;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollectPointTest {

	@Test
	public void aFavouritePlaceBecomesTheTripEnd() throws Exception {
		// This runs before the query screen opens, so the picker has the place to list.
		CollectTest.collectPlace("13900000028", "武林广场");
		BikeStationQuery q = AppHost.open(BikeStationQuery.class);
		final EditText start = (EditText) q.findViewById(R.id.etStart);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "我的位置".equals(start.getText().toString());
			}
		});
		AppHost.click(q, R.id.etEnd);
		AppHost.click(q, R.id.button_bike_collection2);
		Activity picker = AppHost.next();
		ListView list = (ListView) picker.findViewById(R.id.busCollect_listview);
		waitRows(list);
		assertEquals("武林广场", text(row(list, 0), R.id.collect_tvName));
		assertEquals("下城区延安路530号", text(row(list, 0), R.id.collect_tvAds));
		list.performItemClick(row(list, 0), 0, 0);
		// receiveResult feeds the picker's result code and intent to the query screen's result
		// handling, as the system would after the picker finishes.
		shadowOf(q).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		assertEquals("武林广场", ((EditText) q.findViewById(R.id.etEnd)).getText().toString());

		AppHost.click(q, R.id.layoutTransferQuery);
		// The intent is taken from the application shadow, which records the activities the
		// screens start.
		Intent plan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BikeTransferSchemes.class.getName(), plan.getComponent().getClassName());
		assertEquals("武林广场", plan.getStringExtra("endName"));
		// The coordinates travel as double extras; the 1e-9 tolerance makes this an exact match on
		// 30.2722.
		assertEquals(30.2722, plan.getDoubleExtra("endLat", 0), 1e-9);
		assertEquals(120.1636, plan.getDoubleExtra("endLon", 0), 1e-9);
	}
}
