/*
 * Creates and upgrades the app's SQLite database from two parallel arrays: strSql holds one CREATE
 * TABLE statement per table, and tableName holds the matching name at the same index. onCreate
 * runs every statement in order on a fresh database. onUpgrade walks tableName and uses
 * tabbleIsExist to query sqlite_master. It creates only the tables that are absent and empties
 * mainitem when it already exists, so the other existing tables keep their rows across version
 * changes.
 */
package com.yl.hangzhoutransport.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * 建表语句，顺序与 tableName 一一对应：
	 * mainitem/des/station/version/notify/recordline/recordstation/
	 * recordtransfer/gohome/gocompany/recordbike/recordgas/recordwaterbusline/
	 * recordwaterbusstation/disbushistroy/parklocation/roadhistroy/
	 * planehistroy/recordbiketransfer/recordminibus
	 */

	private String[] strSql = {
			"CREATE TABLE mainitem(id integer PRIMARY KEY AUTOINCREMENT,mainitem varchar(30))",
			"CREATE TABLE des(id integer PRIMARY KEY AUTOINCREMENT,key varchar(10),iv varchar(10))",
			"CREATE TABLE station(id integer PRIMARY KEY AUTOINCREMENT,code varchar(5),name varchar(20),lon varchar(10),lat varchar(10))",
			"CREATE TABLE version(id integer PRIMARY KEY AUTOINCREMENT,dataUpdated varchar(10))",
			"CREATE TABLE notify(id integer PRIMARY KEY AUTOINCREMENT,code varchar(2),isNotify varchar(1))",
			"CREATE TABLE recordline(id integer PRIMARY KEY AUTOINCREMENT,name varchar(10))",
			"CREATE TABLE recordstation(id integer PRIMARY KEY AUTOINCREMENT,name varchar(20))",
			"CREATE TABLE recordtransfer(id integer PRIMARY KEY AUTOINCREMENT,name varchar(20))",
			"CREATE TABLE gohome(id integer PRIMARY KEY AUTOINCREMENT,name varchar(20),lon double,lat double)",
			"CREATE TABLE gocompany(id integer PRIMARY KEY AUTOINCREMENT,name varchar(20),lon double,lat double)",
			"CREATE TABLE recordbike(id integer PRIMARY KEY AUTOINCREMENT,name varchar(20),address varchar(50),lon double,lat double)",
			"CREATE TABLE recordgas(id integer  PRIMARY KEY AUTOINCREMENT,name varchar(50),address varchar(50),lon double,lat double,phone varchar(20))",
			"CREATE TABLE recordwaterbusline(id integer PRIMARY KEY AUTOINCREMENT,name varchar(20),detail varchar(50),lon double,lat double)",
			"CREATE TABLE recordwaterbusstation(id integer PRIMARY KEY AUTOINCREMENT,name varchar(20),detail varchar(50),lon double,lat double)",
			"CREATE TABLE disbushistroy(id integer PRIMARY KEY AUTOINCREMENT,start varchar(20),end varchar(20),time varchar(20))",
			"CREATE TABLE parklocation(id integer PRIMARY KEY AUTOINCREMENT,name varchar(100),loc varchar(100),lat double,lon double)",
			"CREATE TABLE roadhistroy(_id integer PRIMARY KEY AUTOINCREMENT,name varchar(50),start varchar(50),end varchar(50),speed varchar(20),lat double,lon double)",
			"CREATE TABLE planehistroy(_id integer PRIMARY KEY AUTOINCREMENT,start varchar(50),end varchar(50),time varchar(50),start_code varchar(50),end_code varchar(50),seat varchar(10))",
			"CREATE TABLE recordbiketransfer(id integer PRIMARY KEY AUTOINCREMENT,name varchar(100))",
			"CREATE TABLE recordminibus(id integer  PRIMARY KEY AUTOINCREMENT,name varchar(50),address varchar(50),lon double,lat double)"
	/************************************************************************/
	/* 记录下来添加的表名 用作版本更新的时候遍历添加*/
	/************************************************************************/
	};
	/**
	 * Its length drives the upgrade loop, so it must not be longer than strSql or strSql[i]
	 * throws. Names are compared with equals and trimmed before the sqlite_master lookup.
	 */
	private String[] tableName = { "mainitem", "des", "station", "version",
			"notify", "recordline", "recordstation", "recordtransfer",
			"gohome", "gocompany", "recordbike", "recordgas",
			"recordwaterbusline", "recordwaterbusstation", "disbushistroy",
			"parklocation", "roadhistroy", "planehistroy", "recordbiketransfer","recordminibus" };

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// SQLiteOpenHelper calls onCreate when the database is first created and onUpgrade when
		// the stored version is lower than version.
		super(context, name, factory, version);
	}

	/**
	 * Runs each statement in array order with no try block, so a failing statement propagates out
	 * of onCreate.
	 */
	private void creatTable(SQLiteDatabase db, String[] sqls) {
		for (int i = 0; i < sqls.length; i++) {
			db.execSQL(sqls[i]);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		creatTable(db, strSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("oldVersion = " + oldVersion + " newVersion = "
				+ newVersion);
		// The try wraps the whole loop, so the first exception ends it and any later tables are
		// left unchecked; the error is only printed.
		try {
			for (int i = 0; i < tableName.length; i++) {
				/************************************************************************/
				/* 
				 * 版本更新的时候判断 如果表没有则执行创建方法
				 * 如果表存在则判断是否为主页显示的信息
				 * 如果是主页显示信息则清空表
				 */
				/************************************************************************/
				if (!tabbleIsExist(tableName[i], db)) {
					// Relies on strSql[i] being the CREATE for tableName[i]. For example, a
					// database lacking only recordminibus gets just the last statement run, while
					// its other tables keep their data.
					db.execSQL(strSql[i]);
				} else {
					if (tableName[i].equals("mainitem")) {
						// mainitem is the one existing table emptied on upgrade. Deleting all rows
						// and setting its sqlite_sequence seq to 0 makes the next AUTOINCREMENT id
						// start at 1 again; if mainitem has no sequence row, the update changes
						// nothing.
						db.delete("mainitem", null, null);
						String sql = "update sqlite_sequence set seq=0 where name='mainitem'";
						db.execSQL(sql);
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e.toString());

		}

	}

	/**
	 * 判断数据库是否存在某一个表
	 * @param tableName
	 * @param db
	 * @return
	 */
	public boolean tabbleIsExist(String tableName, SQLiteDatabase db) {
		boolean result = false;
		try {

			// A positive count of sqlite_master entries of type table with this name means the
			// table exists; the name is bound as a parameter after trimming.
			String sql = "select count(*) as c from Sqlite_master where type ='table' and name =? ";
			Cursor cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			// Any query failure, or a cursor with no row, leaves result false, which onUpgrade
			// treats as a missing table and answers with a CREATE.
			e.printStackTrace();
		}
		return result;
	}

}
