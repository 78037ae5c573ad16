package com.yl.hangzhoutransport.model.subway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import java.io.IOException;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Plan a subway trip on the map. The WebView runs no script here, so the test taps the
 * page's stations by calling the "demo" interface as subway.html does.
 */
@RunWith(RobolectricTestRunner.class)
public class SubwayTripTest {

	/**
	 * Set by open and used by pick and the assertions of the same test.
	 */
	private SubwayWebActivity map;
	private WebView web;

	private void open() {
		map = AppHost.open(SubwayWebActivity.class);
		web = (WebView) map.findViewById(R.id.webview_waterbus);
		// Confirms the page asset was loaded before any station is picked.
		assertEquals("file:///android_asset/subway.html", shadowOf(web).getLastLoadedUrl());
	}

	/** Taps a station on the page and its 起点 (1) or 终点 (0) button. */
	private void pick(int btnChoose, int index, String name, int id) {
		((SubwayWebActivity) shadowOf(web).getJavascriptInterface("demo")).choosepoint(btnChoose,
				btnChoose == 1 ? "起点" : "终点", index, name, id);
		// AppHost.idle is called so the work the pick posts has run before the caller asserts on
		// it.
		AppHost.idle();
	}

	/**
	 * Joins tv_endstation_detail of each row with spaces and trims the last one; unlike the other
	 * rows helpers it does not wait, so callers wait first.
	 */
	static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = AppHost.row(list, i);
			s.append(((TextView) row.findViewById(R.id.tv_endstation_detail)).getText()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void startAndEndOnTheMapShowTheRouteFareAndTimes() {
		open();
		pick(1, 6, "龙翔桥", 10);
		// The start pick comes back to the page as a choosepoint call naming point_ and the map
		// number.
		assertEquals("javascript:choosepoint(1,'起点','point_6')", shadowOf(web).getLastLoadedUrl());
		pick(0, 21, "西湖文化广场", 13);
		assertEquals("javascript:choosepoint(0,'终点','point_21')", shadowOf(web).getLastLoadedUrl());
		final TextView detail = (TextView) map.findViewById(R.id.tv_station_detail);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.getText().length() > 0;
			}
		});
		// 龙翔桥-凤起路-武林广场-西湖文化广场 on line 1: 3 stations, 3 yuan (subway_fares.tsv: up to 5)
		assertEquals("票价：3元,共经过3站,换乘0次", detail.getText().toString());
		assertEquals("龙翔桥", AppHost.text(map, R.id.tv_startstation));
		assertEquals("西湖文化广场", AppHost.text(map, R.id.tv_endstation));
		assertEquals("凤起路 武林广场 西湖文化广场", rows((ListView) map.findViewById(R.id.list_subway_station)));
		// The time is only checked for its shape: a first train 06 to 09, a last train 22 to 23,
		// joined by ——.
		assertTrue(AppHost.text(map, R.id.tv_station_time)
				.matches("0[6-9]:\\d\\d——2[2-3]:\\d\\d"));
	}

	/** The map number and id that subway.html hands on for the station in the line's part of the page. */
	private static int[] onPage(String line, String name) throws IOException {
		// The \A delimiter makes next return the whole asset as one string.
		String page = new Scanner(RuntimeEnvironment.getApplication().getAssets().open("subway.html"), "UTF-8")
				.useDelimiter("\\A").next();
		// The match starts at the first occurrence of the line title, so a name found on several
		// lines is taken from that line's part; entries read [id, "name", number, so the groups
		// are swapped to return {number, id} in the order pick takes them.
		Matcher m = Pattern.compile("\\[(\\d+), \"" + name + "\", (\\d+)").matcher(page.substring(page.indexOf(line)));
		// If the name is not found, group throws IllegalStateException and the test fails there.
		m.find();
		return new int[] { Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)) };
	}

	@Test
	public void aTripOnLine2EndsAtItsOwnFengqiRoad() throws IOException {
		open();
		int[] qianjiang = onPage("地铁2号线", "钱江路"), fengqi = onPage("地铁2号线", "凤起路");
		pick(1, qianjiang[0], "钱江路", qianjiang[1]);
		pick(0, fengqi[0], "凤起路", fengqi[1]);
		final ListView list = (ListView) map.findViewById(R.id.list_subway_station);
		AppHost.waitAdapter(list);
		// Five stations cost 3 yuan, the same as three did in the first test.
		assertEquals("票价：3元,共经过5站,换乘0次", AppHost.text(map, R.id.tv_station_detail));
		assertEquals("庆春广场 庆菱路 建国北路 中河北路 凤起路", rows(list));
	}

	@Test
	public void stationsOfTheTwoIdGroupsAreNotJoined() {
		open();
		pick(1, 6, "龙翔桥", 10);
		// 武林门 with id 37 lies in a different id group from 龙翔桥 with id 10, so the end is refused
		// and the page keeps only the start mark, as the last URL shows.
		pick(0, 319, "武林门", 37);
		assertEquals("不同线路暂时无法换乘", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:choosepoint(1,'起点','point_6')", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aStationNotOpenGivesTheServersMessageAndClearsTheMarks() {
		open();
		pick(1, 314, "丰潭路", 42);
		pick(0, 313, "文新", 43);
		// The message comes back from the server, so the test waits for the toast; the page is
		// then told to hide both points.
		AppHost.waitToast("文新站暂未开放");
		assertEquals("javascript:fnHidden('point_314','point_313')", shadowOf(web).getLastLoadedUrl());
	}
}
