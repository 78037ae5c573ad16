/*
 * Drives the bike-station search screen with a station number and checks where each number leads.
 * A station with a position opens the map activity with its counts and details, one without a
 * position opens a plain detail screen, and an unknown number only raises a toast. Each test types
 * through search, waits until Robolectric records a started activity, then takes that activity
 * with AppHost.next() and reads its text views.
 */
package com.yl.hangzhoutransport.model.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A bike station by its number. */
@RunWith(RobolectricTestRunner.class)
public class BikeStationByNumberTest {

	/**
	 * Types only after the field has shown its default location text, then taps the query row. The
	 * search screen is returned so callers can watch what it starts.
	 */
	static BikeStationQuery search(String number) {
		BikeStationQuery query = AppHost.open(BikeStationQuery.class);
		EditText text = (EditText) query.findViewById(R.id.editQueryStation);
		AppHost.waitText(text, "我的位置");
		text.setText(number);
		AppHost.click(query, R.id.layoutStationQuery);
		return query;
	}

	@Test
	public void stationByNumberOnTheMap() {
		final BikeStationQuery query = search("1004");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peekNextStartedActivity leaves the intent in place, so AppHost.next() can still
				// take it afterwards.
				return org.robolectric.Shadows.shadowOf(query).peekNextStartedActivity() != null;
			}
		});
		Activity map = AppHost.next();
		assertEquals(BMapBike.class, map.getClass());
		// station 1004 官巷口: 20 docks, 8 bikes
		assertEquals("可借8辆,可还12辆", AppHost.text(map, R.id.lytBtmBike_tvL1));
		assertEquals("名称：官巷口\n地址：解放路官巷口\n服务时间：06:00-21:00", AppHost.text(map, R.id.lytBtmBike_tvL2));
		assertEquals("编号：1004\n电话：0571-85331122", AppHost.text(map, R.id.lytBtmBike_tvR1));
	}

	@Test
	public void allDayOnlyStationWithNoAllDayStationNearbyStillShowsOnTheMap() {
		// The tap on a separate screen is expected to set the static is24HourNeeded, which the
		// screen opened by search then sees. The finally clears the flag so later tests start
		// without it.
		AppHost.click(AppHost.open(BikeStationQuery.class), R.id.buttonRight);
		try {
			final BikeStationQuery query = search("1009");
			AppHost.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return org.robolectric.Shadows.shadowOf(query).peekNextStartedActivity() != null;
				}
			});
			final Activity map = AppHost.next();
			assertEquals(BMapBike.class, map.getClass());
			// no all-day station within 1000 m of 1009 岳庙: the empty list must not crash the map
			AppHost.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return map.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE;
				}
			});
			assertTrue(AppHost.text(map, R.id.lytBtmBike_tvL2).startsWith("名称：岳庙\n"));
		} finally {
			BikeStationQuery.is24HourNeeded = false;
		}
	}

	@Test
	public void stationWithoutPositionShowsItsDetailsWithoutMap() {
		final BikeStationQuery query = search("1011");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.Shadows.shadowOf(query).peekNextStartedActivity() != null;
			}
		});
		Activity info = AppHost.next();
		assertEquals(BikeInfo.class, info.getClass());
		// The detail screen puts spaces around the numbers, unlike the map's compact 可借8辆,可还12辆.
		assertEquals("可借 5 辆  可还 15 辆", AppHost.text(info, R.id.textCount));
		assertEquals("编号：1011", AppHost.text(info, R.id.textId));
	}

	@Test
	public void unknownNumberFindsNothing() {
		final BikeStationQuery query = search("9999");
		AppHost.waitToast("查询无结果");
		// The unknown number started no screen, so next() returns null.
		assertNull(AppHost.next());
	}
}
