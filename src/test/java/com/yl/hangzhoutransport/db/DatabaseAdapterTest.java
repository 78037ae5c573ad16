/*
 * Exercises DatabaseAdapter's bike-place and flight histories with a fresh adapter per test,
 * closed after each one. Each test inserts a row whose key repeats an earlier one, then checks
 * that the latest insert replaces it and comes first.
 */
package com.yl.hangzhoutransport.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yl.hangzhoutransport.data.PlaneHistroy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The per-function search history that the screens keep. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseAdapterTest {

	private final DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());

	@After
	public void close() {
		db.close();
	}

	@Test
	public void placeHistoryIsKeyedByNameAndAddress() {
		// The third insert repeats the name and address with lon 120.3. So two rows remain, and
		// the first is 武林广场 at 120.3, not 120.1.
		db.insertRecordBike(place("武林广场", "体育场路", 120.1));
		db.insertRecordBike(place("龙翔桥", null, 120.2));
		db.insertRecordBike(place("武林广场", "体育场路", 120.3));
		List<HashMap<String, Object>> bikes = db.getRecordBike();
		assertEquals(2, bikes.size());
		assertEquals("武林广场", bikes.get(0).get("textName"));
		assertEquals(120.3, (Double) bikes.get(0).get("lon"), 1e-9);
		// The row is removed although lon 0 differs from the stored 120.2, so lon plays no part in
		// matching the row to delete.
		db.deletRecordBike(place("龙翔桥", null, 0));
		assertEquals(1, db.getRecordBike().size());
	}

	@Test
	public void flightHistoryKeepsOneRowPerDateAndCities() {
		db.PlanePoint(plane("杭州", "北京", "2026-12-20", "Y"));
		db.PlanePoint(plane("杭州", "广州", "2026-12-20", "Y"));
		// This insert has the same cities and date as the first but seat F. Two rows remain and
		// the F row comes first, so seat is not part of the key.
		db.PlanePoint(plane("杭州", "北京", "2026-12-20", "F"));
		List<PlaneHistroy> planes = db.getPlaneHistroy();
		assertEquals(2, planes.size());
		assertEquals("F", planes.get(0).getSeat());
		db.deleteALlPlaneHistroy();
		assertTrue(db.getPlaneHistroy().isEmpty());
	}

	private static Map<String, Object> place(String name, String address, double lon) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("textName", name);
		map.put("textAddress", address);
		map.put("lon", lon);
		map.put("lat", 30.25);
		return map;
	}

	private static PlaneHistroy plane(String start, String end, String time, String seat) {
		PlaneHistroy p = new PlaneHistroy();
		p.setStart(start);
		p.setEnd(end);
		p.setTime(time);
		p.setSeat(seat);
		return p;
	}
}
