/*
 * Checks the subway station screen and the screens it leads to, driving the WebView's "demo"
 * interface directly. A station detail call opens SubwayStations, whose line and exit lists are
 * read through rows. The map button opens BMapSubway with the exits, and its bike button starts
 * the map activity with the station position. The second test sets the station as start and checks
 * the route the map then reports for a chosen end.
 */
package com.yl.hangzhoutransport.model.subway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.mainbmap.MainBMapInfo;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A station tapped on the subway map shows its lines with first and last trains and its
 * exits; its exit map lists the exits and opens the bikes around the station.
 */
@RunWith(RobolectricTestRunner.class)
public class SubwayStationTest {

	/**
	 * Waits for the adapter, then joins tv1 and tv2 of each row with one line per row; an empty
	 * list gives an empty string.
	 */
	static String rows(final ListView list) {
		AppHost.waitAdapter(list);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = AppHost.row(list, i);
			s.append(((TextView) row.findViewById(R.id.tv1)).getText()).append(((TextView) row.findViewById(R.id.tv2))
					.getText()).append('\n');
		}
		return s.toString();
	}

	@Test
	public void stationShowsLinesTimesExitsAndBikesAroundIt() {
		SubwayWebActivity map = AppHost.open(SubwayWebActivity.class);
		WebView web = (WebView) map.findViewById(R.id.webview_waterbus);
		((SubwayWebActivity) shadowOf(web).getJavascriptInterface("demo")).detail("起点", "终点", 6, "龙翔桥", 10);
		SubwayStations station = (SubwayStations) AppHost.next();
		String lines = rows((ListView) station.findViewById(R.id.list_subway_line));
		assertEquals("龙翔桥", AppHost.text(station, R.id.tv_subwaystationname));
		assertEquals("1号线", AppHost.text(station, R.id.tv_subwayLinename));
		// line 1 both ways (subway_lines.tsv): first and last runs at 龙翔桥, 9 stations from 湘湖
		// (06:06, 22:30) and 6 from 火车东站 (06:00, 22:55)
		assertEquals("龙翔桥开往火车东站 :06:36/23:00\n龙翔桥开往湘湖 :06:14/23:09\n", lines);
		// subway_exits.tsv; an empty remark shows 出口信息暂无
		assertEquals("A出口延安路西侧,湖滨银泰\nB出口延安路东侧,龙翔服饰城\nC出口出口信息暂无\n",
				rows((ListView) station.findViewById(R.id.list_subway_outdoor)));

		AppHost.click(station, R.id.btn_subwaymap);
		BMapSubway exits = (BMapSubway) AppHost.next();
		assertEquals("龙翔桥", AppHost.text(exits, R.id.textMain));
		// Here the empty remark of exit C reads 暂无, not the 出口信息暂无 of the station screen.
		assertEquals("A出口延安路西侧,湖滨银泰\nB出口延安路东侧,龙翔服饰城\nC出口暂无\n",
				rows((ListView) exits.findViewById(R.id.list_subway_station)));

		AppHost.click(exits, R.id.around_bike);
		// getNextStartedActivity takes the intent off the queue, so it is read once; its extras
		// are type 2 and the station latitude and longitude, compared to 1e-9.
		Intent bikes = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainBMapInfo.class.getName(), bikes.getComponent().getClassName());
		assertEquals(2, bikes.getIntExtra("type", 0));
		assertEquals(30.2587, bikes.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(120.1660, bikes.getDoubleExtra("lon", 0), 1e-9);
	}

	@Test
	public void theStationSetAsStartIsPickedOnTheMap() {
		SubwayWebActivity map = AppHost.open(SubwayWebActivity.class);
		WebView web = (WebView) map.findViewById(R.id.webview_waterbus);
		((SubwayWebActivity) shadowOf(web).getJavascriptInterface("demo")).detail("起点", "终点", 6, "龙翔桥", 10);
		SubwayStations station = (SubwayStations) AppHost.next();
		// rows is called only for its wait, so the line list is loaded before the start button is
		// pressed.
		rows((ListView) station.findViewById(R.id.list_subway_line));
		AppHost.click(station, R.id.btn_startstation);
		SubwayWebActivity again = (SubwayWebActivity) AppHost.next();
		web = (WebView) again.findViewById(R.id.webview_waterbus);
		// Setting the station as start reopens the map, which marks point_6 as 起点 with button 1
		// through a javascript: URL.
		assertEquals("javascript:choosepoint(1,'起点','point_6')", shadowOf(web).getLastLoadedUrl());
		((SubwayWebActivity) shadowOf(web).getJavascriptInterface("demo")).choosepoint(0, "终点", 19, "武林广场", 12);
		final TextView detail = (TextView) again.findViewById(R.id.tv_station_detail);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.getText().length() > 0;
			}
		});
		assertEquals("票价：2元,共经过2站,换乘0次", detail.getText().toString());
	}
}
