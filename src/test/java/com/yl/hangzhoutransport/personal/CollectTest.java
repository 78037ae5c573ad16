/*
 * Collects places as favourites from the bike stations screen and checks them in the personal
 * centre, once by reopening a favourite and once by swiping it away. bikesAround searches a place
 * and opens the bike stations around the first place found. collectPlace adds a fresh registration
 * and login and the collect tap, and other tests reuse it. Each test registers its own phone,
 * since a phone that is already registered cannot register again.
 */
package com.yl.hangzhoutransport.personal;

import static com.yl.hangzhoutransport.AppHost.waitToast;
import static com.yl.hangzhoutransport.AppHost.row;
import static com.yl.hangzhoutransport.AppHost.text;
import static com.yl.hangzhoutransport.AppHost.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.model.bike.BikeStationQuery;
import com.yl.hangzhoutransport.model.bike.BikeStations;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	/** Searches place on BikeStationQuery and opens the bike stations around the first place found. */
	public static BikeStations bikesAround(String place) {
		BikeStationQuery q = AppHost.open(BikeStationQuery.class);
		final EditText et = (EditText) q.findViewById(R.id.editQueryStation);
		// The query screen fills this field with 我的位置 by itself; waiting for that first keeps the
		// fill from replacing the typed place.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "我的位置".equals(et.getText().toString());
			}
		});
		et.setText(place);
		AppHost.click(q, R.id.layoutStationQuery);
		ListView found = (ListView) q.findViewById(R.id.listStation);
		waitRows(found);
		// Passes the first row's own view with position 0, so the click handler gets a real row.
		found.performItemClick(row(found, 0), 0, 0);
		BikeStations s = (BikeStations) AppHost.next();
		waitRows((ListView) s.findViewById(R.id.listBike));
		return s;
	}

	/** Logs in, and collects the place with the collect button of the bike stations around it. */
	public static BikeStations collectPlace(String phone, String place) throws Exception {
		LoginRegisterTest.registerAndLogIn(phone, "secret1");
		BikeStations s = bikesAround(place);
		AppHost.click(s, R.id.collectImage);
		// a collected place's name turns blue
		final TextView name = (TextView) s.findViewById(R.id.tvStaionName);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return name.getCurrentTextColor() == Color.BLUE;
			}
		});
		return s;
	}

	@Test
	public void collectAPlaceThenReopenItFromThePersonalCentre() throws Exception {
		collectPlace("13900000027", "武林广场");
		PersonalCollect c = AppHost.open(PersonalCollect.class);
		ListView list = (ListView) c.findViewById(R.id.collect_slideCutListView);
		waitRows(list);
		// Only the one place collected by this account is listed, shown with its 自行车 prefix and
		// its address.
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("自行车：武林广场", text(row, R.id.collect_tvName));
		assertEquals("下城区延安路530号", text(row, R.id.collect_tvAds));
		list.performItemClick(row, 0, 0);
		Activity again = AppHost.next();
		assertTrue(again instanceof BikeStations);
		waitRows((ListView) again.findViewById(R.id.listBike));
		TextView name = (TextView) again.findViewById(R.id.tvStaionName);
		assertEquals("武林广场", name.getText().toString());
		// The reopened screen already knows the place is collected, so its name is blue without
		// any tap.
		assertEquals(Color.BLUE, name.getCurrentTextColor());
		assertEquals("武林广场东", text(row((ListView) again.findViewById(R.id.listBike), 0), R.id.textStation));
	}

	@Test
	public void swipeAFavouriteAwayAndItIsGoneFromTheServer() throws Exception {
		collectPlace("13900000127", "龙翔桥");
		PersonalCollect c = AppHost.open(PersonalCollect.class);
		ListView list = (ListView) c.findViewById(R.id.collect_slideCutListView);
		waitRows(list);
		View row = list.getChildAt(0);
		int y = row.getTop() + row.getHeight() / 2;
		// A press 10 px from the row's right edge and a release at x 10, 10 ms later, make a
		// leftward swipe that brings out the row's delete button.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, y, 0));
		row.findViewById(R.id.delbutton).performClick();
		waitToast("删除成功");
		assertEquals(0, list.getAdapter().getCount());
		// Opening the list again loads it from the server, which now has no favourites for this
		// account, so the empty-list toast shows.
		AppHost.open(PersonalCollect.class);
		waitToast("您还没有收藏记录");
	}
}
