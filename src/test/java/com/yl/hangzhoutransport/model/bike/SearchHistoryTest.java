package com.yl.hangzhoutransport.model.bike;

import static com.yl.hangzhoutransport.AppHost.waitRows;
import static com.yl.hangzhoutransport.AppHost.row;
import static com.yl.hangzhoutransport.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.personal.CollectTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

	@Test
	public void aSearchedPlaceIsKeptReopensItsStationsAndIsCleared() {
		CollectTest.bikesAround("武林广场");
		BikeStationQuery q = AppHost.open(BikeStationQuery.class);
		View record = q.findViewById(R.id.relativeLayout_record);
		ListView list = (ListView) record.findViewById(R.id.list);
		waitRows(list);
		assertEquals("历史查询记录", ((TextView) record.findViewById(R.id.top)).getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		list.performItemClick(row, 0, 0);
		BikeStations s = (BikeStations) AppHost.next();
		waitRows((ListView) s.findViewById(R.id.listBike));
		assertEquals("武林广场", ((TextView) s.findViewById(R.id.tvStaionName)).getText().toString());
		assertEquals("武林广场东", text(row((ListView) s.findViewById(R.id.listBike), 0), R.id.textStation));

		record.findViewById(R.id.listBottom).performClick();
		assertNull(list.getAdapter());
		assertEquals("无历史查询记录", ((TextView) record.findViewById(R.id.top)).getText().toString());
	}
}
