/*
 * Searches parking lots from the query screen, around the device's position when the field keeps
 * "我的位置" or by a typed name. The list screen that follows shows each lot with an icon for its
 * free-space state. Tapping a row opens the main map, where a NearbyParkOverlay marks the lots
 * near the chosen one and a marker tap fills the bottom panel. Opening a lot's map adds it to the
 * search history shown on a freshly opened query screen. A logged-in user can collect a lot from
 * the map and start a new nearby search from the collection list.
 */
package com.yl.hangzhoutransport.model.parklead;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.mainbmap.MainBMapInfo;
import com.yl.hangzhoutransport.mainbmap.NearbyParkOverlay;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Parking lots near me or by name, with their free-space state, on the map; the search history. */
@RunWith(RobolectricTestRunner.class)
public class ParkQueryTest {

	static ParkQuery search(String text) {
		final ParkQuery query = AppHost.open(ParkQuery.class);
		EditText field = (EditText) query.findViewById(R.id.location);
		// Waits for the screen's own position text first, so a name typed afterwards comes after
		// that fill; null keeps the position.
		AppHost.waitText(field, "我的位置");
		if (text != null) {
			field.setText(text);
		}
		// Returns the query screen, not the results; callers get the results screen through
		// AppHost.next().
		AppHost.click(query, R.id.layoutLineQuery);
		return query;
	}

	@Test
	public void nearbyLotsWithTheirStateOnTheMapAndInTheHistory() throws Exception {
		search(null);
		ListView lots = (ListView) AppHost.next().findViewById(R.id.park_point_list);
		AppHost.waitRows(lots);
		// all six lots, the nearest to 龙翔桥 first: 1 of 40 spaces free is state 1, 120 of 800 state 2
		assertEquals(6, lots.getAdapter().getCount());
		assertEquals("东坡路路面停车", AppHost.text(lots, 0, R.id.park_point_text));
		// getCreatedFromResId on the drawable's shadow gives the resource id the icon was loaded
		// from, so icons are compared by resource.
		assertEquals(R.drawable.park_2much, shadowOf(((ImageView) AppHost.row(lots, 0).findViewById(R.id.park_point_image))
				.getDrawable()).getCreatedFromResId());
		assertEquals("湖滨银泰地下停车场", AppHost.text(lots, 1, R.id.park_point_text));
		assertEquals(R.drawable.park_enough, shadowOf(((ImageView) AppHost.row(lots, 1).findViewById(R.id.park_point_image))
				.getDrawable()).getCreatedFromResId());
		lots.performItemClick(AppHost.row(lots, 0), 0, 0);
		final MainBMapInfo map = (MainBMapInfo) AppHost.next();
		// The nearby overlay appears only once the map has loaded, so the test waits until
		// AppHost.overlay finds it.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.overlay(map, NearbyParkOverlay.class) != null;
			}
		});
		// the lots within 500 m of the chosen one; a tap on its marker (the stand-in map passes on no taps) tells its state
		NearbyParkOverlay marks = AppHost.overlay(map, NearbyParkOverlay.class);
		assertEquals(2, marks.size());
		// onTap is looked up as a declared method and setAccessible lifts its access check; index
		// 0 is the chosen lot, 东坡路路面停车.
		Method tap = NearbyParkOverlay.class.getDeclaredMethod("onTap", int.class);
		tap.setAccessible(true);
		tap.invoke(marks, 0);
		assertEquals("泊位已基本停满", AppHost.text(map, R.id.tvCollectPark));
		assertEquals("名称：东坡路路面停车\n地址：东坡路龙翔桥段\n类型：路面停车",
				AppHost.text(map, R.id.lytBtmBike_tvL2));
		// A freshly opened query screen reads the history back: one entry, the lot whose map was
		// opened, with its address.
		ListView history = (ListView) AppHost.open(ParkQuery.class).findViewById(R.id.park_histroy_list);
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("东坡路路面停车", AppHost.text(history, 0, R.id.name));
		assertEquals("东坡路龙翔桥段", AppHost.text(history, 0, R.id.city_location));
	}

	@Test
	public void lotsByNameAndTheMessagesForNoneAndAnEmptyField() {
		search("武林广场");
		ListView lots = (ListView) AppHost.next().findViewById(R.id.park_point_list);
		AppHost.waitRows(lots);
		assertEquals(2, lots.getAdapter().getCount());
		assertEquals("武林广场地下停车场", AppHost.text(lots, 0, R.id.park_point_text));
		search("黄龙体育中心");
		final Activity none = AppHost.next();
		AppHost.waitFinishing(none);
		assertEquals("查询无结果", ShadowToast.getTextOfLatestToast());
		// An empty field gives a toast; the returned query screen is not used further.
		search("");
		assertEquals("查询信息不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lotsNearACollectedLot() throws Exception {
		// logged in as the login screen leaves it
		AppHost.loggedIn("13800000019");
		search("东坡路");
		ListView lots = (ListView) AppHost.next().findViewById(R.id.park_point_list);
		AppHost.waitRows(lots);
		lots.performItemClick(AppHost.row(lots, 0), 0, 0);
		final MainBMapInfo map = (MainBMapInfo) AppHost.next();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.overlay(map, NearbyParkOverlay.class) != null;
			}
		});
		Method tap = NearbyParkOverlay.class.getDeclaredMethod("onTap", int.class);
		tap.setAccessible(true);
		tap.invoke(AppHost.overlay(map, NearbyParkOverlay.class), 0);
		// With the user logged in, tapping the state line collects the lot shown in the panel,
		// which the collection list then holds.
		AppHost.click(map, R.id.tvCollectPark);
		AppHost.click(AppHost.open(ParkQuery.class), R.id.button_park_collection);
		final ListView collects = (ListView) AppHost.next().findViewById(R.id.busCollect_listview);
		AppHost.waitRows(collects);
		assertEquals("东坡路路面停车", AppHost.text(collects, 0, R.id.collect_tvName));
		// Tapping the collected lot starts a lot search around it.
		collects.performItemClick(AppHost.row(collects, 0), 0, 0);
		lots = (ListView) AppHost.next().findViewById(R.id.park_point_list);
		AppHost.waitRows(lots);
		// every lot, the nearest to the collected one first
		assertEquals(6, lots.getAdapter().getCount());
		assertEquals("东坡路路面停车", AppHost.text(lots, 0, R.id.park_point_text));
		assertEquals("湖滨银泰地下停车场", AppHost.text(lots, 1, R.id.park_point_text));
	}
}
