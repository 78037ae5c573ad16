package com.yl.hangzhoutransport.model.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A bus line by number, its stations and buses, the other direction, the map. */
@RunWith(RobolectricTestRunner.class)
public class BusLineTest {

	@Test
	public void lineByNumberShowsStationsBusesBothWaysAndMap() {
		Bus bus = AppHost.open(Bus.class);
		AppHost.click(bus, R.id.btnMiddle);
		ListView lines = search(bus, "K7");
		// K7路 is no ring: a row each way
		assertEquals(2, lines.getAdapter().getCount());
		lines.performItemClick(null, 0, 0);
		BusLineStations line = (BusLineStations) AppHost.next();
		// 08:20: the buses that left each end every 10 min, at 300 m/min; * a bus at (or within
		// 100 m of) the station, ~ one between it and the next
		assertEquals("城站火车站~ 鼓楼 羊坝头 官巷口~ 龙翔桥 武林小广场 武林广场北* 西湖文化广场", stations(line));
		assertEquals("城站火车站-西湖文化广场", text(line, R.id.textStartToEnd));
		assertEquals("05:30-22:30", text(line, R.id.textTime));
		assertEquals("平常票价2.0元,季节票3.0元\nIC卡9折,可换乘优惠", text(line, R.id.textLinePriceMsg));

		AppHost.click(line, R.id.line_SEChange);
		assertEquals("西湖文化广场 武林广场北 武林小广场* 龙翔桥 官巷口~ 羊坝头 鼓楼 城站火车站", stations(line));
		assertEquals("05:45-22:45", text(line, R.id.textTime));

		AppHost.click(line, R.id.buttonRight);
		BusLineStationMap map = (BusLineStationMap) AppHost.next();
		ItemizedOverlay<?> marks = (ItemizedOverlay<?>) ((MapView) map.findViewById(R.id.bmapView)).getOverlays().get(0);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < marks.size(); i++) {
			names.append(marks.getItem(i).getTitle()).append(' ');
		}
		assertEquals("西湖文化广场 武林广场北 武林小广场 龙翔桥 官巷口 羊坝头 鼓楼 城站火车站", names.toString().trim());
	}

	@Test
	public void aLineOpenedIsKeptInTheHistoryAndReopensThatWay() {
		Bus bus = AppHost.open(Bus.class);
		AppHost.click(bus, R.id.btnMiddle);
		ListView lines = search(bus, "K7");
		lines.performItemClick(null, 1, 0);
		AppHost.next();
		// the history shows once the line page is opened again
		AppHost.click(bus, R.id.btnLeft);
		AppHost.click(bus, R.id.btnMiddle);
		ListView history = (ListView) ((View) lines.getParent()).findViewById(R.id.list);
		View row = AppHost.row(history, 0);
		assertEquals("K7路 西湖文化广场->城站火车站 05:45 - 22:45", ((TextView) row.findViewById(R.id.textName)).getText()
				+ " " + ((TextView) row.findViewById(R.id.textOther)).getText());
		history.performItemClick(null, 0, 0);
		assertEquals("西湖文化广场 武林广场北 武林小广场* 龙翔桥 官巷口~ 羊坝头 鼓楼 城站火车站",
				stations((BusLineStations) AppHost.next()));
	}

	@Test
	public void anUnknownLineFindsNothing() {
		Bus bus = AppHost.open(Bus.class);
		AppHost.click(bus, R.id.btnMiddle);
		((EditText) bus.findViewById(R.id.etLine)).setText("K999");
		AppHost.click(bus, R.id.layoutLineQuery);
		AppHost.waitToast("查询无结果");
	}

	/** Types a line number on the line page and queries; the lines found once listed. */
	private static ListView search(Bus bus, String number) {
		((EditText) bus.findViewById(R.id.etLine)).setText(number);
		AppHost.click(bus, R.id.layoutLineQuery);
		final ListView lines = (ListView) bus.findViewById(R.id.listLine);
		AppHost.waitAdapter(lines);
		return lines;
	}

	/** The stations as the line shows them once the buses are placed. */
	static String stations(final BusLineStations line) {
		AppHost.waitLoaded(line);
		LinearLayout rows = (LinearLayout) line.findViewById(R.id.linearBusLine);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i += 2) {
			s.append(((TextView) rows.getChildAt(i).findViewById(R.id.textStationName)).getText());
			s.append(bus(rows.getChildAt(i).findViewById(R.id.lineBusMiddle), R.drawable.icon_bus_green_description_p, "*"));
			s.append(bus(rows.getChildAt(i + 1).findViewById(R.id.lineBusMiddle_null), R.drawable.icon_bus_green_description_n, "~"));
			s.append(' ');
		}
		return s.toString().trim();
	}

	private static String bus(View v, int icon, String mark) {
		Drawable d = v.getBackground();
		return d != null && shadowOf(d).getCreatedFromResId() == icon ? mark : "";
	}

	private static String text(BusLineStations line, int id) {
		return ((TextView) line.findViewById(id)).getText().toString();
	}
}
