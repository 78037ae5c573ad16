/*
 * Searches gas and battery-swap stations from the other-services menu, by text typed on the query
 * screen or around a point. A search opens a station list; tapping a row opens a map screen with
 * that station's details. Its surround button puts a new overlay at index 0 whose first mark is
 * the point the map was opened on, followed by what was found, nearest first. Tapping a mark moves
 * the centre of the next search while that first mark stays. A point can also come from the
 * device's position through a popup menu, or from a press on a pick map.
 */
package com.yl.hangzhoutransport.model.orther;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.model.bike.BMapAddGas;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Gas and battery-swap stations by name or near a point, and one on the map. */
@RunWith(RobolectricTestRunner.class)
public class GasStationsTest {

	static AddGasQuery query() {
		OrtherMenu menu = AppHost.open(OrtherMenu.class);
		AppHost.click(menu, R.id.orther2);
		// The menu's second entry opens the query screen, so each test begins with a freshly
		// opened one.
		return (AddGasQuery) AppHost.next();
	}

	static Activity search(AddGasQuery query, String text) {
		// null leaves the field as it stands, which is how the position put there by the popup
		// menu is searched.
		if (text != null) {
			((EditText) query.findViewById(R.id.editTextGas)).setText(text);
		}
		AppHost.click(query, R.id.layoutGasQuery);
		// Gives the screen the tap started; after an empty query the result is not used.
		return AppHost.next();
	}

	@Test
	public void batteryStationsByNameAndOneOnTheMap() {
		Activity stations = search(query(), "充换电");
		ListView list = (ListView) stations.findViewById(R.id.listGasStations);
		AppHost.waitRows(list);
		assertEquals("共找到2个站点", AppHost.text(stations, R.id.tvStationInfo));
		assertEquals("国家电网庆春路充换电站", AppHost.item(list, 0, "textName"));
		assertEquals("国家电网湖滨充换电站", AppHost.item(list, 1, "textName"));
		AppHost.tap(list, 1);

		Activity map = AppHost.next();
		assertEquals("名称 :国家电网湖滨充换电站", AppHost.text(map, R.id.textName));
		assertEquals("地址 :平海路18号", AppHost.text(map, R.id.textAddress));
		assertEquals("电话 :0571-85150005", AppHost.text(map, R.id.textPhone));
		// the stations within 500 m of it: itself and 中石化解放路加油站
		AppHost.click(map, R.id.buttonSelectGas);
		final MapView view = (MapView) map.findViewById(R.id.bmapView);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the first overlay holds more than one mark, that is until the found
				// stations have been added to the opened point.
				return ((ItemizedOverlay<?>) view.getOverlays().get(0)).size() > 1;
			}
		});
		ItemizedOverlay<?> marks = (ItemizedOverlay<?>) view.getOverlays().get(0);
		// 3 marks traced: 1 for the opened point plus 2 found, so the 湖滨 station is listed twice.
		assertEquals(3, marks.size());
		assertEquals("中石化解放路加油站", marks.getItem(2).getTitle());
	}

	/** The map's marks after its "周边" button is pressed: the point it was opened on, then what was found. */
	static String marksAfterSearch(Activity map) {
		final MapView view = (MapView) map.findViewById(R.id.bmapView);
		// The old overlay object is kept because a repeated search around the same point gives the
		// same titles; only a different object at index 0 shows that the search has finished.
		final Object before = view.getOverlays().get(0);
		AppHost.click(map, R.id.buttonSelectGas);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.getOverlays().get(0) != before;
			}
		});
		ItemizedOverlay<?> marks = (ItemizedOverlay<?>) view.getOverlays().get(0);
		String titles = "";
		for (int i = 0; i < marks.size(); i++) {
			// Titles are joined with a trailing space each, then trimmed, so the string compares
			// as space-separated names.
			titles += marks.getItem(i).getTitle() + " ";
		}
		return titles.trim();
	}

	@Test
	public void aSecondSearchIsAroundTheChosenMarkAndShowsWhatItFound() throws Exception {
		Activity stations = search(query(), "充换电");
		ListView list = (ListView) stations.findViewById(R.id.listGasStations);
		AppHost.waitRows(list);
		AppHost.tap(list, 1);
		Activity map = AppHost.next();
		assertEquals("国家电网湖滨充换电站 国家电网湖滨充换电站 中石化解放路加油站", marksAfterSearch(map));
		// again around the same point: the same marks
		assertEquals("国家电网湖滨充换电站 国家电网湖滨充换电站 中石化解放路加油站", marksAfterSearch(map));
		// around the filling station, nearest first
		Object marks = ((MapView) map.findViewById(R.id.bmapView)).getOverlays().get(0);
		// onTap is looked up as a declared method of BMapAddGas.MyOverlay and setAccessible lifts
		// its access check; index 2 is the 中石化解放路加油站 mark.
		Method tap = BMapAddGas.MyOverlay.class.getDeclaredMethod("onTap", int.class);
		tap.setAccessible(true);
		tap.invoke(marks, 2);
		assertEquals("名称 :中石化解放路加油站", AppHost.text(map, R.id.textName));
		// The first mark is still the 湖滨 station the map was opened on; the found list, now
		// centred on the filling station, starts with that station as the nearest.
		assertEquals("国家电网湖滨充换电站 中石化解放路加油站 国家电网湖滨充换电站", marksAfterSearch(map));
	}

	@Test
	public void nearMyPosition() {
		AddGasQuery query = query();
		AppHost.click(query, R.id.layoutSelect);
		// The menu is the list inside the latest popup window the application showed; its row 0
		// fills the field later, not at once.
		ListView menu = (ListView) org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_station_pop_list);
		AppHost.tap(menu, 0);
		final EditText text = (EditText) query.findViewById(R.id.editTextGas);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.getText().length() > 0;
			}
		});
		Activity stations = search(query, null);
		ListView list = (ListView) stations.findViewById(R.id.listGasStations);
		AppHost.waitRows(list);
		// within 500 m of 龙翔桥, nearest first
		assertEquals("共找到2个站点", AppHost.text(stations, R.id.tvStationInfo));
		assertEquals("国家电网湖滨充换电站", AppHost.item(list, 0, "textName"));
		assertEquals("中石化解放路加油站", AppHost.item(list, 1, "textName"));
	}

	@Test
	public void emptyFieldAndNothingFound() {
		AddGasQuery query = query();
		// An empty string is rejected with a toast before any list is shown.
		search(query, "");
		assertEquals("请填写正确的信息", ShadowToast.getTextOfLatestToast());
		final Activity stations = search(query, "火星");
		AppHost.waitFinishing(stations);
		assertEquals("查询无结果", ShadowToast.getTextOfLatestToast());
	}
	@Test
	public void pointPickedOnTheMapFromTheMenu() {
		OrtherMenu menu = AppHost.open(OrtherMenu.class);
		AppHost.click(menu, R.id.otherto2);
		Activity pick = AppHost.next();
		final MapView map = (MapView) pick.findViewById(R.id.bmapView);
		long t = SystemClock.uptimeMillis();
		// MotionEvent.obtain with a down time 3000 ms before the event time gives an up event at
		// (0,0) ending a three-second press; the pick map answers it by adding an overlay with one
		// mark.
		map.dispatchTouchEvent(MotionEvent.obtain(t - 3000, t, MotionEvent.ACTION_UP, 0, 0, 0));
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.getOverlays().size() > 0;
			}
		});
		assertEquals("查询周边加气站换气站站点", ((ItemizedOverlay<?>) map.getOverlays().get(0)).getItem(0).getTitle());
	}
}
