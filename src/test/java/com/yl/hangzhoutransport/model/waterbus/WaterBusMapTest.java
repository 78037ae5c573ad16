package com.yl.hangzhoutransport.model.waterbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A pier tapped on the water-bus map shows the lines that leave it; a line tapped on the
 * map shows its piers with their first departures, either way. The WebView runs no script here, so
 * the test calls the "demo" interface as waterbus.html does.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterBusMapTest {

	static String rows(final ListView list) {
		AppHost.waitRows(list);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = AppHost.row(list, i);
			s.append(AppHost.text(row, R.id.tv1)).append(' ').append(AppHost.text(row, R.id.tv2)).append('\n');
		}
		return s.toString();
	}

	@Test
	public void pierShowsItsLinesAndALineShowsItsPiers() {
		WaterbusWebActivity map = AppHost.open(WaterbusWebActivity.class);
		WebView web = (WebView) map.findViewById(R.id.webview_waterbus);
		assertEquals("file:///android_asset/waterbus.html", shadowOf(web).getLastLoadedUrl());
		WaterbusWebActivity demo = (WaterbusWebActivity) shadowOf(web).getJavascriptInterface("demo");
		demo.pointInfo(1, 1, "武林门码头", "120.1598", "30.2790");
		AppHost.idle();
		assertEquals("javascript:showInfo(1)", shadowOf(web).getLastLoadedUrl());
		// waterbus_lines.tsv: line 1 leaves 武林门 one way (it ends there the other), line 2 both ways
		String lines = rows((ListView) map.findViewById(R.id.list_waterbus_station));
		assertEquals("共有3条线路经过武林门码头", AppHost.text(map, R.id.tv_stationNumber));
		assertEquals("水上巴士1号线 武林门码头-拱宸桥码头 07:30\n水上巴士2号线 西湖文化广场码头-拱宸桥码头 08:04\n"
				+ "水上巴士2号线 拱宸桥码头-西湖文化广场码头 08:52\n", lines);

		demo.detail(1, "水上巴士1号线");
		final WaterBusLineStations line = (WaterBusLineStations) AppHost.next();
		String piers = rows((ListView) line.findViewById(R.id.listBusLine));
		assertEquals("水上巴士1号线", AppHost.text(line, R.id.textLineName));
		assertEquals("武林门至拱宸桥,每30分钟一班", AppHost.text(line, R.id.textLineTime));
		assertEquals("票价: 3.0元", AppHost.text(line, R.id.textLinePrice));
		assertEquals("武林门码头 07:30\n信义坊码头 07:40\n拱宸桥码头 07:52\n", piers);

		AppHost.click(line, R.id.imageWaterBus);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.text(line, R.id.tvWaterBusStartName).equals("拱宸桥码头");
			}
		});
		assertEquals("拱宸桥码头 08:00\n信义坊码头 08:12\n武林门码头 08:22\n", rows((ListView) line.findViewById(R.id.listBusLine)));
	}
}
