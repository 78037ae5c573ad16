package com.yl.hangzhoutransport.model.bike;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 9: bike stations near a place, with the bikes and docks free, and one on the map. */
@RunWith(RobolectricTestRunner.class)
public class BikeStationsTest {

	static void waitText(final TextView v, final String text) {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.getText().toString().contains(text);
			}
		});
	}

	static void waitRows(final ListView list) {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
	}

	static void tap(ListView list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		AppHost.idle();
	}

	static String row(ListView list, int pos, String key) {
		ListAdapter a = list.getAdapter();
		return String.valueOf(((HashMap<?, ?>) a.getItem(pos)).get(key));
	}

	@Test
	public void stationsNearAPlaceAndOneOnTheMap() {
		BikeStationQuery query = AppHost.open(BikeStationQuery.class);
		EditText text = (EditText) query.findViewById(R.id.editQueryStation);
		waitText(text, "我的位置");
		text.setText("湖滨银泰");
		AppHost.click(query, R.id.layoutStationQuery);
		ListView places = (ListView) query.findViewById(R.id.listStation);
		waitRows(places);
		assertEquals("湖滨银泰", row(places, 0, "textName"));
		tap(places, 0);

		Activity stations = AppHost.next();
		ListView list = (ListView) stations.findViewById(R.id.listBike);
		waitRows(list);
		// within 500 m of 湖滨银泰, nearest first: 湖滨公园 (3 of 30 docks hold bikes), 龙翔桥 (25 of 40)
		assertEquals("共找到2个租赁点", ((TextView) stations.findViewById(R.id.tvStationInfo)).getText().toString());
		assertEquals("湖滨公园", row(list, 0, "textStation"));
		assertEquals("可借3辆，可还27辆", row(list, 0, "textMsg"));
		assertEquals("龙翔桥", row(list, 1, "textStation"));
		assertEquals("可借25辆，可还15辆", row(list, 1, "textMsg"));
		tap(list, 1);

		BMapBike map = (BMapBike) AppHost.next();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.overlay != null;
			}
		});
		TextView free = (TextView) map.findViewById(R.id.lytBtmBike_tvL1);
		TextView number = (TextView) map.findViewById(R.id.lytBtmBike_tvR1);
		assertEquals("可借25辆,可还15辆", free.getText().toString());
		assertEquals("编号：1002\n电话：0571-85331122", number.getText().toString());
		// the map shows the stations within 1 km of 龙翔桥; tapping another marker shows that one
		int n = map.overlay.size();
		for (int i = 0; i < n; i++) {
			if (map.overlay.getItem(i).getTitle().equals("官巷口")) {
				map.overlay.onTap(i);
			}
		}
		assertEquals("可借8辆,可还12辆", free.getText().toString());
	}
	@Test
	public void nearMeWith24HourStationsOnly() {
		BikeStationQuery query = AppHost.open(BikeStationQuery.class);
		waitText((EditText) query.findViewById(R.id.editQueryStation), "我的位置");
		AppHost.click(query, R.id.buttonRight);
		AppHost.click(query, R.id.layoutStationQuery);
		Activity stations = AppHost.next();
		ListView list = (ListView) stations.findViewById(R.id.listBike);
		waitRows(list);
		BikeStationQuery.is24HourNeeded = false;
		// of 龙翔桥 and 湖滨公园 within 500 m, only 龙翔桥 is open all day
		assertEquals("共找到1个租赁点", ((TextView) stations.findViewById(R.id.tvStationInfo)).getText().toString());
		assertEquals("龙翔桥", row(list, 0, "textStation"));
	}

	@Test
	public void emptyFieldAndPlaceWithoutStations() {
		BikeStationQuery query = AppHost.open(BikeStationQuery.class);
		EditText text = (EditText) query.findViewById(R.id.editQueryStation);
		waitText(text, "我的位置");
		text.setText(" ");
		AppHost.click(query, R.id.layoutStationQuery);
		assertEquals("请填写正确的信息", ShadowToast.getTextOfLatestToast());
		text.setText("灵隐寺");
		AppHost.click(query, R.id.layoutStationQuery);
		ListView places = (ListView) query.findViewById(R.id.listStation);
		waitRows(places);
		tap(places, 0);
		final Activity stations = AppHost.next();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return stations.isFinishing();
			}
		});
		assertEquals("查询无结果", ShadowToast.getTextOfLatestToast());
	}
}
