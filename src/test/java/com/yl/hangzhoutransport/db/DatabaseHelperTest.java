/*
 * Builds a version-1 database, fills mainitem and recordline and drops recordminibus. It then
 * calls onUpgrade directly and checks which tables the upgrade recreates, empties and keeps.
 */
package com.yl.hangzhoutransport.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	/**
	 * Reads the single value of a count(*) query from the cursor's first row and closes the cursor
	 * before returning.
	 */
	private long count(SQLiteDatabase db, String table) {
		Cursor c = db.rawQuery("select count(*) from " + table, null);
		c.moveToFirst();
		long n = c.getLong(0);
		c.close();
		return n;
	}

	@Test
	public void upgradeCreatesMissingTablesEmptiesMainitemAndKeepsTheRest() {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "t.db", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("mainitem", "1");
		db.insert("mainitem", null, v);
		db.insert("mainitem", null, v);
		v = new ContentValues();
		v.put("name", "B1");
		db.insert("recordline", null, v);
		// Dropping the table by hand sets up the missing-table case that onUpgrade must repair.
		db.execSQL("drop table recordminibus");
		assertFalse(helper.tabbleIsExist("recordminibus", db));

		helper.onUpgrade(db, 1, 2);

		assertTrue(helper.tabbleIsExist("recordminibus", db));
		assertEquals(0, count(db, "mainitem"));
		assertEquals(1, count(db, "recordline"));
		v = new ContentValues();
		v.put("mainitem", "2");
		db.insert("mainitem", null, v);
		// Two rows were inserted before the upgrade, so an id of 1 rather than 3 shows that the id
		// sequence was reset, not just the rows deleted.
		Cursor c = db.rawQuery("select id from mainitem", null);
		c.moveToFirst();
		assertEquals("the id sequence of mainitem starts again", 1, c.getInt(0));
		c.close();
		db.close();
	}
}
