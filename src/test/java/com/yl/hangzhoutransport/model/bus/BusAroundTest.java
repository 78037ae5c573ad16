package com.yl.hangzhoutransport.model.bus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The bus stations near me, near a typed place and near a point picked on the map. */
@RunWith(RobolectricTestRunner.class)
public class BusAroundTest {

	@Test
	public void stationsNearMeATypedPlaceAndAPickedPoint() throws Exception {
		Bus bus = AppHost.open(Bus.class);
		// the station page opens on my location
		AppHost.click(bus, R.id.btnRight);
		AppHost.click(bus, R.id.layoutStationQuery);
		// within 500 m, nearest first (SConfig.NearByStationDistance)
		assertEquals("我的位置: 周围共有2个站点: 龙翔桥 湖滨", around(AppHost.next()));

		AppHost.click(bus, R.id.etStation);
		((EditText) bus.findViewById(R.id.etStation)).setText("湖滨银泰");
		final ListView places = (ListView) bus.findViewById(R.id.listStation);
		AppHost.waitAdapter(places);
		places.performItemClick(null, 0, 0);
		assertEquals("湖滨银泰: 周围共有2个站点: 湖滨 龙翔桥", around(AppHost.next()));

		AppHost.click(bus, R.id.button_bus_select_map);
		final BMapSelectStationAddressActivity pick = (BMapSelectStationAddressActivity) AppHost.next();
		// held 150 px right of and 100 px below the centre (my position) at zoom 16
		pickOnMap(pick, 150, 100);
		// named by the nearest place's address
		assertEquals("上城区延安路98号: 周围共有2个站点: 官巷口 龙翔桥", around(AppHost.next()));
	}

	@Test
	public void noStationAroundAPlaceSaysSoAndCloses() {
		Bus bus = AppHost.open(Bus.class);
		AppHost.click(bus, R.id.btnRight);
		AppHost.click(bus, R.id.etStation);
		((EditText) bus.findViewById(R.id.etStation)).setText("萧山国际机场");
		final ListView places = (ListView) bus.findViewById(R.id.listStation);
		AppHost.waitAdapter(places);
		places.performItemClick(null, 0, 0);
		final Activity around = AppHost.next();
		AppHost.waitFinishing(around);
		assertEquals("查询无结果", ShadowToast.getTextOfLatestToast());
	}

	/** Holds a finger on a map-picking screen dx, dy px off the centre, then taps the bubble shown. */
	static void pickOnMap(Activity pick, int dx, int dy) throws Exception {
		final MapView map = (MapView) pick.findViewById(R.id.bmapView);
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() / 2 + dx,
				map.getHeight() / 2 + dy, 0));
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !map.getOverlays().isEmpty();
			}
		});
		Field pop = pick.getClass().getDeclaredField("pop");
		pop.setAccessible(true);
		Field listener = PopupOverlay.class.getDeclaredField("listener");
		listener.setAccessible(true);
		((PopupClickListener) listener.get(pop.get(pick))).onClickedPopup(0);
	}

	/** What the stations-around screen shows: the place, the count and the stations. */
	private static String around(final Object screen) {
		final BusArroundStations a = (BusArroundStations) screen;
		AppHost.waitLoaded(a);
		ListView list = (ListView) a.findViewById(R.id.list);
		StringBuilder s = new StringBuilder(((TextView) a.findViewById(R.id.tvStationInfo)).getText() + ": "
				+ ((TextView) a.findViewById(R.id.tvStaionName)).getText() + ":");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s.append(' ').append(((TextView) AppHost.row(list, i).findViewById(R.id.tv1)).getText());
		}
		return s.toString();
	}
}
