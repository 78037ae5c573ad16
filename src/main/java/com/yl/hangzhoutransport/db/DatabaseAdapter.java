/*
 * Wraps the app's SQLite file, opened writable once in the constructor, to store the home-screen
 * icon order and each feature's search history. Every history table is written the same way: rows
 * matching the entry's key columns are deleted, the entry is inserted, and reads sort by id
 * descending. String values pass through nz so null is stored as "", which lets later deletes
 * match the same entry. Depending on the table, an entry is JSON text, a map keyed for the list
 * adapters, or a data bean.
 */
package com.yl.hangzhoutransport.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yl.hangzhoutransport.data.DisBusInfoHistrory;
import com.yl.hangzhoutransport.data.PlaneHistroy;
import com.yl.hangzhoutransport.data.RoadHistroy;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库（表由 DatabaseHelper 创建）：首页图标顺序和各功能的查询历史。
 * 历史记录最新的在前；再次记录同一条时先删去旧的，只保留一条。用完后调用 close()。
 */
public class DatabaseAdapter {

	/**
	 * The file name and schema version handed to DatabaseHelper. Changing the name opens a
	 * different, separate file.
	 */
	private static final String DB_NAME = "hangzhoutransport.db";
	private static final int DB_VERSION = 1;

	private DatabaseHelper helper;
	private SQLiteDatabase db;

	public DatabaseAdapter(Context context) {
		helper = new DatabaseHelper(context, DB_NAME, null, DB_VERSION);
		// This one connection is shared by every method, and close() is the only place it is
		// released.
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/************************ 首页图标顺序（mainitem，只有一行） ************************/

	public String getMainItemOrder() {
		String order = null;
		// The limit "1" with id DESC returns only the newest row even if several exist. An empty
		// table leaves order null.
		Cursor c = db.query("mainitem", new String[] { "mainitem" }, null, null, null, null, "id DESC", "1");
		if (c.moveToFirst()) {
			order = c.getString(0);
		}
		c.close();
		return order;
	}

	public void setMainItemOrder(String order) {
		// Clearing the table before inserting keeps exactly one row, so getMainItemOrder always
		// reads the latest order.
		db.delete("mainitem", null, null);
		ContentValues values = new ContentValues();
		values.put("mainitem", order);
		db.insert("mainitem", null, values);
	}

	/************** 以一个字符串（JSON）保存的历史：线路、站点、换乘、自行车换乘 **************/

	private void insertName(String table, String name) {
		// Deleting an equal name first keeps one copy. The re-inserted row becomes the newest
		// entry, so a repeated search moves to the top.
		db.delete(table, "name=?", new String[] { name });
		ContentValues values = new ContentValues();
		values.put("name", name);
		db.insert(table, null, values);
	}

	private ArrayList<String> getNames(String table) {
		ArrayList<String> list = new ArrayList<String>();
		// With no ordering by time, id DESC alone puts the latest insert first. An empty table
		// gives an empty list, never null.
		Cursor c = db.query(table, new String[] { "name" }, null, null, null, null, "id DESC");
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}

	private void deleteName(String table, String name) {
		db.delete(table, "name=?", new String[] { name });
	}

	public void insertRecordLine(String line) {
		insertName("recordline", line);
	}

	public List<String> getRecordLine() {
		return getNames("recordline");
	}

	/**
	 * Matching is on the exact stored string. For transfers, pass the JSON text exactly as
	 * returned by getRecordTransfer.
	 */
	public void delectRecordLine(String line) {
		deleteName("recordline", line);
	}

	public void clearRecordLine() {
		db.delete("recordline", null, null);
	}

	public void insertRecordStation(String station) {
		insertName("recordstation", station);
	}

	public List<String> getRecordStation() {
		return getNames("recordstation");
	}

	public void delectRecordStation(String station) {
		deleteName("recordstation", station);
	}

	public void clearRecordStation() {
		db.delete("recordstation", null, null);
	}

	/** 换乘记录保存为 JSON：startName,startLon,startLat,endName,endLon,endLat */
	private static JSONObject transfer(String startName, double startLon, double startLat,
			String endName, double endLon, double endLat) throws Exception {
		// JSONObject.put(double) throws for NaN or infinite coordinates, which is why this method
		// declares an exception.
		JSONObject object = new JSONObject();
		object.put("startName", startName);
		object.put("startLon", startLon);
		object.put("startLat", startLat);
		object.put("endName", endName);
		object.put("endLon", endLon);
		object.put("endLat", endLat);
		return object;
	}

	public void insertRecordTransfer(String startName, double startLon, double startLat,
			String endName, double endLon, double endLat) {
		// The whole JSON text is the key, so the same values built here replace the older row. If
		// put fails, nothing is stored and the error is only printed.
		try {
			insertName("recordtransfer",
					transfer(startName, startLon, startLat, endName, endLon, endLat).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<String> getRecordTransfer() {
		return getNames("recordtransfer");
	}

	public void delectRecordTransfer(String transfer) {
		deleteName("recordtransfer", transfer);
	}

	public void clearRecordTransfer() {
		db.delete("recordtransfer", null, null);
	}

	/** 自行车换乘记录，比公交换乘多 isAllDay（是否只用24小时站点） */
	public void insertRecordBikeTransfer(String startName, double startLon, double startLat,
			String endName, double endLon, double endLat, boolean isAllDay) {
		try {
			JSONObject object = transfer(startName, startLon, startLat, endName, endLon, endLat);
			// The extra isAllDay key makes bike transfer strings differ from bus ones, and
			// duplicates are removed only within recordbiketransfer.
			object.put("isAllDay", isAllDay);
			insertName("recordbiketransfer", object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<String> getRecordBikeTransfer() {
		return getNames("recordbiketransfer");
	}

	public void delectRecordBikeTransfer(String transfer) {
		deleteName("recordbiketransfer", transfer);
	}

	public void clearRecordBikeTransfer() {
		db.delete("recordbiketransfer", null, null);
	}

	/****** 地点历史：自行车、加气站、微公交、水上巴士线路。map 的键为 textName,textAddress,lon,lat(,phone) ******/

	/** null 存为 ""，删除时同样按 "" 匹配（查询参数不能为 null） */
	private static String nz(Object value) {
		// For example, null becomes "" and the Integer 5 becomes "5". The "=?" arguments cannot
		// bind null, so both inserts and deletes use this conversion.
		return value == null ? "" : value.toString();
	}

	private static double toDouble(Object value) {
		// null becomes 0, and "120.15" becomes 120.15. A non-numeric string throws
		// NumberFormatException, which is not caught here and reaches the caller.
		return value == null ? 0 : Double.valueOf(value.toString());
	}

	private void insertPlace(String table, Map<String, Object> map, boolean withPhone) {
		// Only name and address identify a place, so saving the same place with new coordinates or
		// a new phone replaces the old row.
		deletePlace(table, map);
		ContentValues values = new ContentValues();
		values.put("name", nz(map.get("textName")));
		values.put("address", nz(map.get("textAddress")));
		values.put("lon", toDouble(map.get("lon")));
		values.put("lat", toDouble(map.get("lat")));
		// The phone column is written only for tables that have it; of those shown, only recordgas
		// does.
		if (withPhone) {
			values.put("phone", nz(map.get("phone")));
		}
		db.insert(table, null, values);
	}

	/** 按名称和地址删除 */
	private void deletePlace(String table, Map<String, Object> map) {
		// Both values use nz, so an entry saved with a null name or address is matched by the ""
		// that was stored.
		db.delete(table, "name=? and address=?", new String[] {
				nz(map.get("textName")), nz(map.get("textAddress")) });
	}

	private ArrayList<HashMap<String, Object>> getPlaces(String table, String addressColumn,
			boolean withPhone) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// The column order fixes the cursor indexes read below: 0 name, 1 address, 2 lon, 3 lat, 4
		// phone.
		String[] columns = withPhone ? new String[] { "name", addressColumn, "lon", "lat", "phone" }
				: new String[] { "name", addressColumn, "lon", "lat" };
		// addressColumn is address or detail, and either is returned under textAddress, so the
		// water bus tables feed the same two-line adapters.
		Cursor c = db.query(table, columns, null, null, null, null, "id DESC");
		while (c.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("textName", c.getString(0));
			map.put("textAddress", c.getString(1));
			map.put("lon", c.getDouble(2));
			map.put("lat", c.getDouble(3));
			if (withPhone) {
				map.put("phone", c.getString(4));
			}
			list.add(map);
		}
		c.close();
		return list;
	}

	public void insertRecordBike(Map<String, Object> map) {
		insertPlace("recordbike", map, false);
	}

	public ArrayList<HashMap<String, Object>> getRecordBike() {
		return getPlaces("recordbike", "address", false);
	}

	public void deletRecordBike(Map<String, Object> map) {
		deletePlace("recordbike", map);
	}

	public void clearRecordBike() {
		db.delete("recordbike", null, null);
	}

	public void insertRecordGas(Map<String, Object> map) {
		insertPlace("recordgas", map, true);
	}

	public ArrayList<HashMap<String, Object>> getRecordGas() {
		return getPlaces("recordgas", "address", true);
	}

	public void deletRecordGas(Map<String, Object> map) {
		deletePlace("recordgas", map);
	}

	public void clearRecordGas() {
		db.delete("recordgas", null, null);
	}

	public void insertRecordMiniBus(Map<String, Object> map) {
		insertPlace("recordminibus", map, false);
	}

	public ArrayList<HashMap<String, Object>> getRecordMiniBus() {
		return getPlaces("recordminibus", "address", false);
	}

	public void deletRecordMiniBus(Map<String, Object> map) {
		deletePlace("recordminibus", map);
	}

	public void clearRecordMiniBus() {
		db.delete("recordminibus", null, null);
	}

	/** 水上巴士线路记录（detail 列作为 textAddress） */
	public ArrayList<HashMap<String, Object>> getRecordWaterBusLine() {
		// Reads recordwaterbusline newest first, with each row's detail column put under
		// textAddress.
		return getPlaces("recordwaterbusline", "detail", false);
	}

	/** 水上巴士站点记录（detail 列作为 textAddress） */
	public ArrayList<HashMap<String, Object>> getRecordWaterBusStation() {
		return getPlaces("recordwaterbusstation", "detail", false);
	}

	/************************ 长途班车历史（disbushistroy） ************************/

	public void cartHistroyInsert(String start, String end, String time) {
		// Duplicates are matched on start, end and time together, so the same trip on another day
		// is kept as a separate row.
		db.delete("disbushistroy", "start=? and end=? and time=?",
				new String[] { nz(start), nz(end), nz(time) });
		ContentValues values = new ContentValues();
		values.put("start", nz(start));
		values.put("end", nz(end));
		values.put("time", nz(time));
		db.insert("disbushistroy", null, values);
	}

	public ArrayList<DisBusInfoHistrory> getDisBusHistroy() {
		ArrayList<DisBusInfoHistrory> list = new ArrayList<DisBusInfoHistrory>();
		// start is not read, so each DisBusInfoHistrory item carries only the end and the time.
		Cursor c = db.query("disbushistroy", new String[] { "end", "time" }, null, null, null, null,
				"id DESC");
		while (c.moveToNext()) {
			DisBusInfoHistrory item = new DisBusInfoHistrory();
			item.setEnd_pos(c.getString(0));
			item.setTime(c.getString(1));
			list.add(item);
		}
		c.close();
		return list;
	}

	/** 按终点和日期删除 */
	public void redelete(String end, String time) {
		// start is not part of the match, so every row with this end and time is removed, whatever
		// its start.
		db.delete("disbushistroy", "end=? and time=?", new String[] { nz(end), nz(time) });
	}

	public void delDisBusHistroy() {
		db.delete("disbushistroy", null, null);
	}

	/************************ 停车点历史（parklocation），键为 name,loc,lon,lat ************************/

	public void parkPoint(Map<String, Object> map) {
		// Park points use the keys name and loc, unlike textName and textAddress in the other
		// place tables.
		String name = nz(map.get("name"));
		String loc = nz(map.get("loc"));
		// Removing the same name and loc first keeps one row per park point, with the new
		// coordinates.
		deleteParkHistroy(name, loc);
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("loc", loc);
		values.put("lon", toDouble(map.get("lon")));
		values.put("lat", toDouble(map.get("lat")));
		db.insert("parklocation", null, values);
	}

	public List<HashMap<String, Object>> getParkPointHistroy() {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = db.query("parklocation", new String[] { "name", "loc", "lon", "lat" }, null, null,
				null, null, "id DESC");
		while (c.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", c.getString(0));
			map.put("loc", c.getString(1));
			map.put("lon", c.getDouble(2));
			map.put("lat", c.getDouble(3));
			list.add(map);
		}
		c.close();
		return list;
	}

	public void deleteParkHistroy(String name, String loc) {
		db.delete("parklocation", "name=? and loc=?", new String[] { nz(name), nz(loc) });
	}

	public void deleteALlParkPoint() {
		db.delete("parklocation", null, null);
	}

	/************************ 路况历史（roadhistroy） ************************/

	public void roadPoint(RoadHistroy road) {
		// deleteRoadHistroy applies nz itself, so a road with null fields still matches the ""
		// values stored below.
		deleteRoadHistroy(road.getRoadName(), road.getStart(), road.getEnd());
		ContentValues values = new ContentValues();
		values.put("name", nz(road.getRoadName()));
		values.put("start", nz(road.getStart()));
		values.put("end", nz(road.getEnd()));
		values.put("speed", nz(road.getSpeed()));
		// Coordinates are stored as given, and a RoadHistroy that was never located saves 0.
		values.put("lat", road.getLat());
		values.put("lon", road.getLon());
		db.insert("roadhistroy", null, values);
	}

	public ArrayList<RoadHistroy> getRoadHistroy() {
		ArrayList<RoadHistroy> list = new ArrayList<RoadHistroy>();
		Cursor c = db.query("roadhistroy", new String[] { "name", "start", "end", "speed", "lat", "lon" },
				null, null, null, null, "_id DESC");
		while (c.moveToNext()) {
			RoadHistroy road = new RoadHistroy();
			road.setRoadName(c.getString(0));
			road.setStart(c.getString(1));
			road.setEnd(c.getString(2));
			road.setSpeed(c.getString(3));
			road.setLat(c.getDouble(4));
			road.setLon(c.getDouble(5));
			list.add(road);
		}
		c.close();
		return list;
	}

	public void deleteRoadHistroy(String name, String start, String end) {
		db.delete("roadhistroy", "name=? and start=? and end=?", new String[] { nz(name), nz(start), nz(end) });
	}

	public void deleteALlRoadHistroy() {
		db.delete("roadhistroy", null, null);
	}

	/************************ 航班查询历史（planehistroy） ************************/

	public void PlanePoint(PlaneHistroy plane) {
		// The match is on time, start and end, and seat and the codes are left out, so only the
		// latest seat choice for a trip survives.
		deletePlaneHistroy(plane.getTime(), plane.getStart(), plane.getEnd());
		ContentValues values = new ContentValues();
		values.put("start", nz(plane.getStart()));
		values.put("end", nz(plane.getEnd()));
		values.put("time", nz(plane.getTime()));
		values.put("start_code", nz(plane.getStart_code()));
		values.put("end_code", nz(plane.getEnd_code()));
		values.put("seat", nz(plane.getSeat()));
		db.insert("planehistroy", null, values);
	}

	public List<PlaneHistroy> getPlaneHistroy() {
		List<PlaneHistroy> list = new ArrayList<PlaneHistroy>();
		Cursor c = db.query("planehistroy",
				new String[] { "start", "end", "time", "start_code", "end_code", "seat" }, null, null,
				null, null, "_id DESC");
		while (c.moveToNext()) {
			PlaneHistroy plane = new PlaneHistroy();
			plane.setStart(c.getString(0));
			plane.setEnd(c.getString(1));
			plane.setTime(c.getString(2));
			plane.setStart_code(c.getString(3));
			plane.setEnd_code(c.getString(4));
			plane.setSeat(c.getString(5));
			list.add(plane);
		}
		c.close();
		return list;
	}

	public void deletePlaneHistroy(String time, String start, String end) {
		db.delete("planehistroy", "time=? and start=? and end=?", new String[] { nz(time), nz(start), nz(end) });
	}

	public void deleteALlPlaneHistroy() {
		db.delete("planehistroy", null, null);
	}
}
