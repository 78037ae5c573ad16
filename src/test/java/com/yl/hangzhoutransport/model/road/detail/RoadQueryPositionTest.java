/*
 * Drives the road-speed query screen through AppHost in two Robolectric tests. The first locates
 * the user, checks the nearby road rows, opens the map from a row, taps its camera overlay and
 * then reopens the query screen to read the history list. The second checks that an empty place
 * search is refused, then searches a place, picks it and checks the roads listed around it. Lists
 * are read only after AppHost.waitRows, because an adapter that has not been filled yet would fail
 * the counts.
 */
package com.yl.hangzhoutransport.model.road.detail;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.mainbmap.MainBMapInfo;
import com.yl.hangzhoutransport.mainbmap.NearbyLive;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Live road speeds near me or a searched place, their cameras on the map, and the history. */
@RunWith(RobolectricTestRunner.class)
public class RoadQueryPositionTest {

	@Test
	public void roadsNearMeTheirCamerasOnTheMapAndTheHistory() throws Exception {
		RoadQueryPosition query = AppHost.open(RoadQueryPosition.class);
		AppHost.click(query, R.id.histroy_locate);
		ListView roads = (ListView) query.findViewById(R.id.road_info_list);
		AppHost.waitRows(roads);
		// the sections within 1 km of 龙翔桥, the nearest first
		assertEquals(4, roads.getAdapter().getCount());
		assertEquals("延安路", AppHost.text(roads, 0, R.id.road_name));
		assertEquals("由北向南", AppHost.text(roads, 0, R.id.road_direct));
		assertEquals("25km/h", AppHost.text(roads, 0, R.id.road_speed));
		assertEquals("中河高架", AppHost.text(roads, 3, R.id.road_name));
		// Tapping row 0 starts the map activity, which AppHost.next returns; the camera overlay is
		// added later, so the test polls until it exists.
		roads.performItemClick(AppHost.row(roads, 0), 0, 0);
		final MainBMapInfo map = (MainBMapInfo) AppHost.next();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.overlay(map, NearbyLive.class) != null;
			}
		});
		// the one camera within 500 m; a tap on it (the stand-in map passes on no taps) names it
		NearbyLive cameras = AppHost.overlay(map, NearbyLive.class);
		assertEquals(1, cameras.size());
		// onTap is not public, so it is reached by reflection; index 0 is the one camera the size
		// check allowed.
		Method tap = NearbyLive.class.getDeclaredMethod("onTap", int.class);
		tap.setAccessible(true);
		tap.invoke(cameras, 0);
		assertEquals("延安路庆春路口", ShadowToast.getTextOfLatestToast());
		// A fresh query screen shows the row tapped earlier in its history, with the road name
		// plus a colon, the section, and a condition text where the live list showed a speed.
		ListView history = (ListView) AppHost.open(RoadQueryPosition.class).findViewById(R.id.histroy_road_list);
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("延安路:", AppHost.text(history, 0, R.id.road_name));
		assertEquals("庆春路至解放路.", AppHost.text(history, 0, R.id.road_direct));
		assertEquals("道路缓行", AppHost.text(history, 0, R.id.road_speed));
	}

	@Test
	public void roadsNearASearchedPlaceAndTheEmptyField() {
		RoadQueryPosition query = AppHost.open(RoadQueryPosition.class);
		AppHost.click(query, R.id.histroy_road_search);
		// The first press comes before any text is typed and must only toast, not start a search.
		assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) query.findViewById(R.id.histroy_road_input)).setText("断桥");
		AppHost.click(query, R.id.histroy_road_search);
		ListView places = (ListView) query.findViewById(R.id.road_point_list);
		AppHost.waitRows(places);
		assertEquals("断桥残雪", AppHost.text(places, 0, R.id.textName));
		// Picking the place row fills road_info_list on the same screen, so no new activity is
		// fetched.
		places.performItemClick(AppHost.row(places, 0), 0, 0);
		ListView roads = (ListView) query.findViewById(R.id.road_info_list);
		AppHost.waitRows(roads);
		assertEquals(1, roads.getAdapter().getCount());
		assertEquals("北山街", AppHost.text(roads, 0, R.id.road_name));
		assertEquals("22km/h", AppHost.text(roads, 0, R.id.road_speed));
	}
}
