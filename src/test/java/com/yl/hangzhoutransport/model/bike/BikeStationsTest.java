/*
 * Walks from the place search to the list of bike stations around a place and on to the map. It
 * checks the nearest-first order, the free-bike and free-dock counts, the 24-hour filter and the
 * failure cases. Counts are read both from list rows, by their view-id names, and from the map's
 * bottom panel, which uses a different comma.
 */
package com.yl.hangzhoutransport.model.bike;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Bike stations near a place, with the bikes and docks free, and one on the map. */
@RunWith(RobolectricTestRunner.class)
public class BikeStationsTest {

	@Test
	public void stationsNearAPlaceAndOneOnTheMap() {
		BikeStationQuery query = AppHost.open(BikeStationQuery.class);
		EditText text = (EditText) query.findViewById(R.id.editQueryStation);
		AppHost.waitText(text, "我的位置");
		text.setText("湖滨银泰");
		// Unlike a station number, a place name first lists matching places; the first one is
		// tapped to search around it.
		AppHost.click(query, R.id.layoutStationQuery);
		ListView places = (ListView) query.findViewById(R.id.listStation);
		AppHost.waitRows(places);
		assertEquals("湖滨银泰", AppHost.item(places, 0, "textName"));
		AppHost.tap(places, 0);

		Activity stations = AppHost.next();
		ListView list = (ListView) stations.findViewById(R.id.listBike);
		AppHost.waitRows(list);
		// within 500 m of 湖滨银泰, nearest first: 湖滨公园 (3 of 30 docks hold bikes), 龙翔桥 (25 of 40)
		assertEquals("共找到2个租赁点", AppHost.text(stations, R.id.tvStationInfo));
		assertEquals("湖滨公园", AppHost.item(list, 0, "textStation"));
		// Free docks are the total less the bikes: 30 − 3 = 27.
		assertEquals("可借3辆，可还27辆", AppHost.item(list, 0, "textMsg"));
		assertEquals("龙翔桥", AppHost.item(list, 1, "textStation"));
		assertEquals("可借25辆，可还15辆", AppHost.item(list, 1, "textMsg"));
		AppHost.tap(list, 1);

		BMapBike map = (BMapBike) AppHost.next();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting on the overlay field lets the marker loop below see the loaded stations.
				return map.overlay != null;
			}
		});
		TextView free = (TextView) map.findViewById(R.id.lytBtmBike_tvL1);
		TextView number = (TextView) map.findViewById(R.id.lytBtmBike_tvR1);
		// The map panel uses an ASCII comma where the list row used 可借25辆，可还15辆. The dock count is
		// 40 − 25 = 15.
		assertEquals("可借25辆,可还15辆", free.getText().toString());
		assertEquals("编号：1002\n电话：0571-85331122", number.getText().toString());
		// the map shows the stations within 1 km of 龙翔桥; tapping another marker shows that one
		int n = map.overlay.size();
		for (int i = 0; i < n; i++) {
			if (map.overlay.getItem(i).getTitle().equals("官巷口")) {
				// onTap is called on the overlay directly rather than through a touch, and the
				// marker is picked by its title.
				map.overlay.onTap(i);
			}
		}
		// The same TextView fetched before the tap now shows the counts for 官巷口, so the panel is
		// updated in place.
		assertEquals("可借8辆,可还12辆", free.getText().toString());
	}
	@Test
	public void nearMeWith24HourStationsOnly() {
		BikeStationQuery query = AppHost.open(BikeStationQuery.class);
		AppHost.waitText((EditText) query.findViewById(R.id.editQueryStation), "我的位置");
		AppHost.click(query, R.id.buttonRight);
		AppHost.click(query, R.id.layoutStationQuery);
		Activity stations = AppHost.next();
		ListView list = (ListView) stations.findViewById(R.id.listBike);
		AppHost.waitRows(list);
		// is24HourNeeded is static and was set by the buttonRight tap. It is cleared as soon as
		// the rows are in, before any assertion can fail, so later tests are not filtered.
		BikeStationQuery.is24HourNeeded = false;
		// of 龙翔桥 and 湖滨公园 within 500 m, only 龙翔桥 is open all day
		assertEquals("共找到1个租赁点", AppHost.text(stations, R.id.tvStationInfo));
		assertEquals("龙翔桥", AppHost.item(list, 0, "textStation"));
	}

	@Test
	public void emptyFieldAndPlaceWithoutStations() {
		BikeStationQuery query = AppHost.open(BikeStationQuery.class);
		EditText text = (EditText) query.findViewById(R.id.editQueryStation);
		AppHost.waitText(text, "我的位置");
		// A lone space counts as empty input and gets the toast.
		text.setText(" ");
		AppHost.click(query, R.id.layoutStationQuery);
		assertEquals("请填写正确的信息", ShadowToast.getTextOfLatestToast());
		text.setText("灵隐寺");
		AppHost.click(query, R.id.layoutStationQuery);
		ListView places = (ListView) query.findViewById(R.id.listStation);
		AppHost.waitRows(places);
		AppHost.tap(places, 0);
		final Activity stations = AppHost.next();
		// With no station around 灵隐寺, the stations screen closes itself. The toast is read only
		// after that screen finishes.
		AppHost.waitFinishing(stations);
		assertEquals("查询无结果", ShadowToast.getTextOfLatestToast());
	}
}
