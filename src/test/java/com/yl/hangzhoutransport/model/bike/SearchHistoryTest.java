package com.yl.hangzhoutransport.model.bike;

import static com.yl.hangzhoutransport.personal.CollectTest.filled;
import static com.yl.hangzhoutransport.personal.CollectTest.row;
import static com.yl.hangzhoutransport.personal.CollectTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.db.DatabaseAdapter;
import com.yl.hangzhoutransport.model.bus.Bus;
import com.yl.hangzhoutransport.personal.CollectTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

	@Test
	public void aSearchedPlaceIsKeptReopensItsStationsAndIsCleared() {
		CollectTest.bikesAround("武林广场");
		BikeStationQuery q = AppHost.open(BikeStationQuery.class);
		View record = q.findViewById(R.id.relativeLayout_record);
		ListView list = (ListView) record.findViewById(R.id.list);
		filled(list);
		assertEquals("历史查询记录", ((TextView) record.findViewById(R.id.top)).getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		list.performItemClick(row, 0, 0);
		BikeStations s = (BikeStations) AppHost.next();
		filled((ListView) s.findViewById(R.id.listBike));
		assertEquals("武林广场", ((TextView) s.findViewById(R.id.tvStaionName)).getText().toString());
		assertEquals("武林广场东", text(row((ListView) s.findViewById(R.id.listBike), 0), R.id.textStation));

		record.findViewById(R.id.listBottom).performClick();
		assertNull(list.getAdapter());
		assertEquals("无历史查询记录", ((TextView) record.findViewById(R.id.top)).getText().toString());
	}

	@Test
	public void aBusStationReopenedFromHistoryKeepsItsPosition() {
		// what Bus keeps when a searched station is opened
		DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
		db.insertRecordStation("{\"name\":\"鼓楼\",\"id\":2,\"lon\":120.1745,\"lat\":30.2426,\"addr\":\"中山南路鼓楼\"}");
		db.close();
		Bus bus = AppHost.open(Bus.class);
		AppHost.click(bus, R.id.btnRight);
		// the history list of the station page
		View page = bus.findViewById(R.id.etStation);
		while (page.getParent() != bus.findViewById(R.id.vPager)) {
			page = (View) page.getParent();
		}
		ListView list = (ListView) page.findViewById(R.id.list);
		filled(list);
		list.performItemClick(row(list, 0), 0, 0);
		Intent station = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("鼓楼", station.getStringExtra("name"));
		assertEquals("2", station.getStringExtra("id"));
		assertEquals(120.1745, station.getDoubleExtra("lon", 0), 1e-9);
		assertEquals(30.2426, station.getDoubleExtra("lat", 0), 1e-9);
	}
}
