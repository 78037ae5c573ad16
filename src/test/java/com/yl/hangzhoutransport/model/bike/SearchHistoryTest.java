/*
 * Checks the search histories. A bike-station search around a place is listed, reopens its
 * stations and is cleared by the list's bottom row. Stored bus and bike trips can be swiped aside
 * and deleted one at a time. For the trip test the rows are written straight into the database,
 * and the static update flags are raised so the screens reload them.
 */
package com.yl.hangzhoutransport.model.bike;

import static com.yl.hangzhoutransport.AppHost.waitRows;
import static com.yl.hangzhoutransport.AppHost.row;
import static com.yl.hangzhoutransport.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;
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
		// Records one search around 武林广場 before the screen opens; it is the only row expected
		// below.
		CollectTest.bikesAround("武林广场");
		BikeStationQuery q = AppHost.open(BikeStationQuery.class);
		View record = q.findViewById(R.id.relativeLayout_record);
		ListView list = (ListView) record.findViewById(R.id.list);
		waitRows(list);
		assertEquals("历史查询记录", ((TextView) record.findViewById(R.id.top)).getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		// Tapping the history row reopens the stations around that place, with 武林广场东 first.
		list.performItemClick(row, 0, 0);
		BikeStations s = (BikeStations) AppHost.next();
		waitRows((ListView) s.findViewById(R.id.listBike));
		assertEquals("武林广场", ((TextView) s.findViewById(R.id.tvStaionName)).getText().toString());
		assertEquals("武林广场东", text(row((ListView) s.findViewById(R.id.listBike), 0), R.id.textStation));

		record.findViewById(R.id.listBottom).performClick();
		// Clearing drops the adapter altogether rather than leaving an empty one, and the header
		// switches to 无历史查询记录.
		assertNull(list.getAdapter());
		assertEquals("无历史查询记录", ((TextView) record.findViewById(R.id.top)).getText().toString());
	}

	@Test
	public void deletedAndClearedTripsLeaveTheListShown() {
		DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
		db.insertRecordTransfer("龙翔桥", 120.165, 30.259, "武林广场", 120.163, 30.273);
		db.insertRecordTransfer("龙翔桥", 120.165, 30.259, "杭州火车东站", 120.212, 30.291);
		// Two bus-trip records and one bike-trip record give each page rows of its own to delete.
		db.insertRecordBikeTransfer("龙翔桥", 120.165, 30.259, "武林广场", 120.163, 30.273, false);
		db.close();
		// the lists' flags are statics, which this host keeps from earlier tests; a new process raises them
		Bus.updateRecordTransfer = BikeStationQuery.updateRecordTransfer = true;
		Bus bus = AppHost.open(Bus.class);
		View page = (View) bus.findViewById(R.id.listTransfer).getParent();
		ListView list = (ListView) page.findViewById(R.id.list);
		delete(list, 0);
		assertEquals(1, list.getAdapter().getCount());
		// Row 0 was 杭州火车东站, the later insert, so the list is newest first and 武林广场 is what
		// remains.
		assertEquals("龙翔桥->武林广场", text(list, 0, R.id.textInfo));
		page.findViewById(R.id.listBottom).performClick();
		assertNull(list.getAdapter());

		BikeStationQuery q = AppHost.open(BikeStationQuery.class);
		page = (View) q.findViewById(R.id.listTransfer).getParent();
		list = (ListView) page.findViewById(R.id.list);
		delete(list, 0);
		// The bike page held a single trip, so deleting it leaves no adapter, just as clearing
		// does.
		assertNull(list.getAdapter());
	}

	/** Swipes the row aside, as a user does, and taps the 删除 that shows. */
	private static void delete(ListView list, int row) {
		// Robolectric lays nothing out by itself. A 480 × 800 measure and layout gives the rows
		// positions, which getChildAt and getTop need to find the row.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View v = list.getChildAt(row);
		// The touch is placed at the row's vertical centre so both events land on that row.
		float y = v.getTop() + v.getHeight() / 2f;
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
		// A down at x 20 and an up at x 300 at the same height make a 280 px sideways move with no
		// moves in between; this is the gesture meant to bring up delbutton.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, y, 0));
		v.findViewById(R.id.delbutton).performClick();
	}
}
