package com.yl.hangzhoutransport.model.bus;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A bus station by name, then the lines and the next bus of each at it. */
@RunWith(RobolectricTestRunner.class)
public class BusStationTest {

	@Test
	public void stationByNameShowsLinesAndNextBuses() {
		BusStation station = open(AppHost.open(Bus.class), "龙翔桥");
		assertEquals("龙翔桥", AppHost.text(station, R.id.tvStaionName));
		assertEquals("有5条经过", AppHost.text(station, R.id.tvStationInfo));
		// 08:20: the nearest bus on the way to it of each line and direction (300 m/min, every 10 min)
		assertEquals("K7路（城站火车站-西湖文化广场）/最近到站 651 米,刚经过官巷口|"
				+ "K7路（西湖文化广场-城站火车站）/最近到站 1424 米,刚经过武林小广场|Y2路（龙翔桥-曙光路）/无到站信息|"
				+ "夜3路(夜间车)（城站火车站-武林广场北）/无到站信息|夜3路(夜间车)（武林广场北-城站火车站）/无到站信息",
				rows((ListView) station.findViewById(R.id.list)));
		// a line tapped opens in its direction there
		((ListView) station.findViewById(R.id.list)).performItemClick(null, 1, 0);
		assertEquals("西湖文化广场 武林广场北 武林小广场* 龙翔桥 官巷口~ 羊坝头 鼓楼 城站火车站",
				BusLineTest.stations((BusLineStations) AppHost.next()));
	}

	/** Bus, station page: types the name, queries, taps the first station found; its screen once loaded. */
	static BusStation open(Bus bus, String name) {
		AppHost.click(bus, R.id.btnRight);
		// the first tap clears "我的位置"; typing lists the places of that name
		AppHost.click(bus, R.id.etStation);
		((EditText) bus.findViewById(R.id.etStation)).setText(name);
		final ListView found = (ListView) bus.findViewById(R.id.listStation);
		AppHost.waitAdapter(found);
		final Object places = found.getAdapter();
		AppHost.click(bus, R.id.layoutStationQuery);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return found.getAdapter() != places;
			}
		});
		assertEquals(name, rows(found));
		found.performItemClick(null, 0, 0);
		final BusStation station = (BusStation) AppHost.next();
		AppHost.waitLoaded(station);
		return station;
	}

	/** The rows of a two-line list: "first/second|..." (the name alone where the second is empty). */
	static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = AppHost.row(list, i);
			String info = AppHost.text(row, R.id.tv2);
			s.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.tv1)).getText());
			s.append(info.length() > 0 ? "/" + info : "");
		}
		return s.toString();
	}
}
