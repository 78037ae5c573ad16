/*
 * Follows the map's bus layer into the list of nearby lines, one line's stations, and one
 * station's lines, then back to the map, where a tapped station changes the bus overlay. rows
 * reads a filled list as text and tap clicks a row by position. NearbyMapTest.press turns a layer
 * on, and NearbyMapTest.layer reads its items.
 */
package com.yl.hangzhoutransport.mainbmap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the map, the lines passing the nearby bus stations and each line's stations. */
@RunWith(RobolectricTestRunner.class)
public class NearbyBusLinesTest {

	/** The list's rows once it is filled, each row's texts joined, rows split by "|". */
	static String rows(final ListView list, int... texts) {
		// Reading starts only once the list has an adapter, so getAdapter below is not null.
		AppHost.waitAdapter(list);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = AppHost.row(list, i);
			for (int id : texts) {
				// The separator depends on the id: the last id in texts closes the row with "|"
				// and the others add a space. For example, (tv1, tv2) gives "K7路 城站火车站 一 西湖文化广场|".
				s.append(((TextView) row.findViewById(id)).getText()).append(id == texts[texts.length - 1] ? "|" : " ");
			}
		}
		return s.toString();
	}

	static void tap(ListView list, int position) {
		list.performItemClick(AppHost.row(list, position), position, 0);
	}

	@Test
	public void linesNearMeAndTheStationsOfOne() {
		MainBMapInfo map = AppHost.open(MainBMapInfo.class);
		NearbyMapTest.press(map, R.id.mainMView_lytBus, NearbyBusOverlay.class);
		AppHost.click(map, R.id.lytBtmBus_llytDetail);
		MainNearbyBusLinesInfo lines = (MainNearbyBusLinesInfo) AppHost.next();
		ListView list = (ListView) lines.findViewById(R.id.nearbyBusInfo_lv);
		// Each line appears once per direction, and the Y2路 pair is listed twice, so the list is
		// not deduplicated.
		assertEquals("K7路 城站火车站 一 西湖文化广场|K7路 西湖文化广场 一 城站火车站|Y2路 龙翔桥 一 曙光路|Y2路 曙光路 一 龙翔桥|"
				+ "夜3路 城站火车站 一 武林广场北|夜3路 武林广场北 一 城站火车站|Y2路 龙翔桥 一 曙光路|Y2路 曙光路 一 龙翔桥|"
				+ "K155路 火车东站 一 湖滨|K155路 湖滨 一 火车东站|",
				rows(list, R.id.nearbyBusInfo_tv1, R.id.nearbyBusInfo_tv2));
		// Position 2 is Y2路 from 龙翔桥 to 曙光路, which the next screen's title confirms.
		tap(list, 2);
		MainNearbyBusLineDetail line = (MainNearbyBusLineDetail) AppHost.next();
		assertEquals(" 1, 龙翔桥| 2, 湖滨| 3, 断桥| 4, 岳庙| 5, 曙光路|",
				rows((ListView) line.findViewById(R.id.nearbyLineDetail_listview), R.id.nearbyLine_tvName));
		assertEquals("Y2路 票价3.00元\n龙翔桥 一 曙光路",
				AppHost.text(line, R.id.nearbyLineDetail_tvNameSE));
		// a station tapped puts the line on the open map (singleTask: the start reaches it as a new intent)
		tap((ListView) line.findViewById(R.id.nearbyLineDetail_listview), 3);
		// The intent started by the detail screen is handed to the open map by hand.
		map.onNewIntent(shadowOf(line).getNextStartedActivity());
		// The two nearby stations stay as item0 and item1, and the five stations of Y2路 follow as
		// linePoint0 to linePoint4.
		assertEquals("item0 30.2589,120.1640; item1 30.2554,120.1620; linePoint0 30.2589,120.1640; "
				+ "linePoint1 30.2554,120.1620; linePoint2 30.2593,120.1523; linePoint3 30.2603,120.1426; "
				+ "linePoint4 30.2706,120.1376; ", NearbyMapTest.layer(map, NearbyBusOverlay.class));
	}

	@Test
	public void stationTappedOnTheMapAndALineThroughIt() {
		MainBMapInfo map = AppHost.open(MainBMapInfo.class);
		NearbyMapTest.press(map, R.id.mainMView_lytBus, NearbyBusOverlay.class);
		// Index 1 selects the second station, which the bottom text then names as 湖滨 with four
		// passing lines.
		for (Overlay o : ((MapView) map.findViewById(R.id.main_bmapview)).getOverlays()) {
			if (o instanceof NearbyBusOverlay) {
				((NearbyBusOverlay) o).onTap(1);
			}
		}
		assertEquals("湖滨\n该站点有4 辆公交车经过.\n[Y2路, Y2路, K155路, K155路]",
				AppHost.text(map, R.id.lytBtmBus_tv));
		AppHost.click(map, R.id.lytBtmBus_llytDetail);
		MainNearybyBusStationDetail station = (MainNearybyBusStationDetail) AppHost.next();
		ListView list = (ListView) station.findViewById(R.id.busStationD_listview);
		assertEquals("Y2路 龙翔桥 一 曙光路|Y2路 曙光路 一 龙翔桥|K155路 火车东站 一 湖滨|K155路 湖滨 一 火车东站|",
				rows(list, R.id.stationDetail_tvLineName, R.id.stationDetail_tvLineSe));
		assertEquals("湖滨 \n途径线路", AppHost.text(station, R.id.busStationD_tvNameSe));
		// Position 3 is K155路 from 湖滨 to 火车东站, whose five stations the next list shows.
		tap(list, 3);
		MainNearbyBusLineDetail2 line = (MainNearbyBusLineDetail2) AppHost.next();
		assertEquals(" 1, 湖滨| 2, 官巷口| 3, 庆春路中河路口| 4, 凤起路中河路口| 5, 火车东站|",
				rows((ListView) line.findViewById(R.id.nearbyLineDetail_listview), R.id.nearbyLine_tvName));
		tap((ListView) line.findViewById(R.id.nearbyLineDetail_listview), 1);
		map.onNewIntent(shadowOf(line).getNextStartedActivity());
		// This time one station is added, as itemStationName, beside the two nearby ones, instead
		// of the whole line that the first detail screen drew.
		assertEquals("item0 30.2589,120.1640; item1 30.2554,120.1620; itemStationName 30.2562,120.1700; ",
				NearbyMapTest.layer(map, NearbyBusOverlay.class));
	}
}
