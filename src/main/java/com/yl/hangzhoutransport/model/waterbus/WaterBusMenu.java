/*
 * Runs the water-bus query screen, which has two swipeable pages: one searches lines and one
 * searches stations. The radio group and swiping both switch pages, and isLeft records which page
 * is active. Each page first shows its saved history from DatabaseAdapter, and onResume refreshes
 * it for the active page. Clicking a query layout checks the network and the input, then runs the
 * HTTP query on a new thread. The line query parses JSON into the shared lines field and posts
 * status codes to handler, and show() answers code 100 by building a result list whose items open
 * WaterBusLineStations.
 */
package com.yl.hangzhoutransport.model.waterbus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MySimpleAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.BusLineList;
import com.yl.hangzhoutransport.db.DatabaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterBusMenu extends TitleActivity {

	private EditText editLineQuery;

	private ListView listLineQuery;

	private ArrayList<HashMap<String, Object>> lineRecord;

	private ListView listLineRecord;

	private RelativeLayout layoutLineRecord;

	private TextView textRecordLineTitle;

	private TextView textRecordlineDelete;

	/**
	 * Written on the worker thread by queryWaterLine and read by initWaterBusLine and its item
	 * click handler. Its lists are parallel, so one index names one result in every list.
	 */
	private BusLineList lines;

	private RadioGroup radionGroupWaterBus;

	static ViewPager mViewPager;

	private ViewPagerAdapter mAdapter;

	private View waterBusLine;

	private View waterBusStation;

	private RelativeLayout relativeLayoutLineQuery;

	private RelativeLayout relativeLayoutStationQuery;

	private RelativeLayout relativeChoose;

	private EditText editStationQuery;

	private ListView listStationQuery;

	private RelativeLayout layoutStationRecord;

	private ListView listStationRecord;

	private ArrayList<HashMap<String, Object>> stationRecord;

	private TextView textRecordStationTitle;

	private RadioButton btnLeft;

	private RadioButton btnRight;

	/**
	 * Page views in pager order: index 0 is the line page and 1 the station page. The adapter
	 * hands out these same instances and never creates new ones.
	 */
	private List<View> mList = new ArrayList<View>();

	/**
	 * True while the line page is active. Both the radio listener and the pager listener keep it
	 * in step, and onResume reads it to choose which history to reload.
	 */
	private Boolean isLeft = true;

	private String[] clear = { "删除此条记录", "清空历史记录" };

	private String hasRecordLine = "历史查询记录";

	private String noRecordLine = "无历史查询记录";

	private TextView textRecordStationDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.water_bus_menu);
		initTitle("线路查询", false);
		initUi();
		// Assigned after the views are built. Queries only start from clicks, so handler exists
		// before any worker thread posts to it.
		handler = new QueryHandler(this);
	}

	public void initUi() {
		radionGroupWaterBus = (RadioGroup) findViewById(R.id.radioGroupWaterBus);
		btnLeft = (RadioButton) findViewById(R.id.radioButtonLeft);
		btnRight = (RadioButton) findViewById(R.id.radioButtonRight);
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		waterBusLine = LayoutInflater.from(this).inflate(
				R.layout.water_bus_query_line, null);
		waterBusStation = LayoutInflater.from(this).inflate(
				R.layout.water_bus_query_station, null);
		// init() looks up children inside waterBusLine and waterBusStation, so it must run after
		// both are inflated and before they are added to the pager.
		init();
		mList.add(waterBusLine);
		mList.add(waterBusStation);
		mAdapter = new ViewPagerAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
		setColor(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Keeps the pager in step with a tapped button. When the pager listener checks a button
		// after a swipe, this fires again and only re-selects the page already showing.
		radionGroupWaterBus
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {

						case R.id.radioButtonLeft:
							isLeft = true;
							setColor(0);
							mViewPager.setCurrentItem(0);
							break;
						case R.id.radioButtonRight:
							isLeft = false;
							setColor(1);
							mViewPager.setCurrentItem(1);
							break;
						}
					}
				});
	}

	public void init() {

		// Both pages reuse the same ids (layout, list, top, listBottom) for their history block.
		// Each lookup therefore runs on its own inflated page view rather than on the activity, so
		// each page gets its own widgets.
		relativeLayoutLineQuery = (RelativeLayout) waterBusLine
				.findViewById(R.id.layoutLineQuery);
		relativeLayoutLineQuery.setOnClickListener(this);
		editLineQuery = (EditText) waterBusLine
				.findViewById(R.id.editWaterBusLine);
		listLineQuery = (ListView) waterBusLine.findViewById(R.id.listLine);
		layoutLineRecord = (RelativeLayout) waterBusLine
				.findViewById(R.id.layout);
		listLineRecord = (ListView) layoutLineRecord.findViewById(R.id.list);
		textRecordLineTitle = (TextView) layoutLineRecord.findViewById(R.id.top);
		textRecordlineDelete = (TextView) layoutLineRecord
				.findViewById(R.id.listBottom);

		relativeLayoutStationQuery = (RelativeLayout) waterBusStation
				.findViewById(R.id.layoutStationQuery);
		relativeLayoutStationQuery.setOnClickListener(this);
		relativeChoose = (RelativeLayout) waterBusStation
				.findViewById(R.id.layoutStationButton);
		relativeChoose.setOnClickListener(this);
		editStationQuery = (EditText) waterBusStation
				.findViewById(R.id.editQueryStation);
		listStationQuery = (ListView) waterBusStation
				.findViewById(R.id.listStation);
		layoutStationRecord = (RelativeLayout) waterBusStation
				.findViewById(R.id.layout);
		textRecordStationTitle = (TextView) layoutStationRecord
				.findViewById(R.id.top);
		textRecordStationDelete = (TextView) layoutStationRecord
				.findViewById(R.id.listBottom);
		listStationRecord = (ListView) layoutStationRecord
				.findViewById(R.id.list);

		editLineQuery.setHint("请输入线路名称 如：1");
		editStationQuery.setHint("请输入站点名称 如：武林门");

	}

	/**
	 * Only ids 0 and 1 change anything: the selected tab's button text turns white and the other
	 * turns black. Any other id leaves the colours as they were.
	 */
	public void setColor(int id) {
		switch (id) {
		case 0:
			btnLeft.setTextColor(getResources().getColor(R.color.white));
			btnRight.setTextColor(getResources().getColor(R.color.black));
			break;
		case 1:
			btnLeft.setTextColor(getResources().getColor(R.color.black));
			btnRight.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}

	protected void onResume() {
		super.onResume();
		// Only the visible page's history is reloaded. Each update also hides that page's result
		// list, so coming back to this screen replaces earlier search results with the history.
		if (isLeft) {
			updateRecord();
		} else {
			updateRecordStation();
		}
	}

	/**
	 * Builds a fresh DatabaseAdapter, shows the history block over the result list, and binds the
	 * stored station records. If the records are null or empty, the list adapter is cleared and
	 * the title shows the no-record text. The adapter is closed once the records are bound.
	 */
	public void updateRecordStation() {
		DatabaseAdapter dbAdapter = new DatabaseAdapter(this);
		layoutStationRecord.setVisibility(View.VISIBLE);
		listStationQuery.setVisibility(View.INVISIBLE);
		stationRecord = dbAdapter.getRecordWaterBusStation();
		if (stationRecord == null || stationRecord.size() == 0) {
			listStationRecord.setAdapter(null);
			textRecordStationTitle.setText(noRecordLine);

		} else {
			textRecordStationTitle.setText(hasRecordLine);
			MySimpleAdapter myAdapter = new MySimpleAdapter(this,
					stationRecord, R.layout.item_two_line_text, new String[] {
							"textName", "textAddress" }, new int[] { R.id.tv1,
							R.id.tv2 });
			listStationRecord.setAdapter(myAdapter);

		}
		dbAdapter.close();
	}

	/**
	 * Same flow as updateRecordStation, but for the line page's views and the stored line records.
	 */
	public void updateRecord() {
		DatabaseAdapter dbAdapter = new DatabaseAdapter(this);
		layoutLineRecord.setVisibility(View.VISIBLE);
		listLineQuery.setVisibility(View.INVISIBLE);
		lineRecord = dbAdapter.getRecordWaterBusLine();
		if (lineRecord == null || lineRecord.size() == 0) {
			listLineRecord.setAdapter(null);
			textRecordLineTitle.setText(noRecordLine);

		} else {
			textRecordLineTitle.setText(hasRecordLine);
			MySimpleAdapter myAdapter = new MySimpleAdapter(this, lineRecord,
					R.layout.item_two_line_text, new String[] {
							"textName", "textAddress" }, new int[] { R.id.tv1,
							R.id.tv2 });
			listLineRecord.setAdapter(myAdapter);
		}
		dbAdapter.close();
	}

	public void onClick(View v) {
		// The network check comes before the switch, so no query of either kind starts while
		// offline.
		if (!MyApplication.isNetConnected()) {
			Tools.toast(this, "网络异常，请检查您的网络连接");
			return;
		}
		switch (v.getId()) {
		case R.id.layoutStationQuery:
			// The query proceeds only when checkEditIsEmpty returns false. The dialog is shown on
			// the UI thread before the network call moves to a new thread.
			if (!Tools.checkEditIsEmpty(this, editStationQuery, "站点名不能为空")) {
				ShowDialog();
				new Thread() {
					public void run() {
						queryWaterSatation();
					}
				}.start();
			}
			break;
		case R.id.layoutLineQuery:
			if (!Tools.checkEditIsEmpty(this, editLineQuery, "线路名不能为空")) {
				ShowDialog();
				new Thread() {
					public void run() {
						queryWaterLine();
					}
				}.start();
			}
			break;
		}

	}

	/**
	 * Sends -1 to handler when the request returns null and 2 when the body is not JSON with a
	 * "stationlist" array.
	 */
	public void queryWaterSatation() {
		String data = HttpTools.httpGet("waterbus/station/", "QueryWaterBusStation",
				"name="
						+ Tools.getUrlCode(editStationQuery.getText()
								.toString()));
		if (data == null) {
			handler.sendEmptyMessage(-1);
			return;
		}
		try {
			JSONObject jsonData = new JSONObject(data);
			JSONArray jsonArray = jsonData.getJSONArray("stationlist");

		} catch (Exception e) {
			handler.sendEmptyMessage(2);
			return;
		}
	}

	/**
	 * Runs on a worker thread. It reports progress to handler by code: -1 for no response, 1 for
	 * an empty "LineList", 2 for any parse failure, and 100 once lines is fully built.
	 */
	public void queryWaterLine() {
		String data = HttpTools.httpGet("waterbus/line/", "QueryWaterBusLine",
				"name="
						+ Tools.getUrlCode(editLineQuery.getText().toString()));
		if (data == null) {
			handler.sendEmptyMessage(-1);
			return;
		}
		System.out.println("is begin..." + data.toString());
		try {
			JSONObject jsonData = new JSONObject(data);
			JSONArray jsonArray = jsonData.getJSONArray("LineList");
			int number = jsonArray.length();
			if (number == 0) {
				handler.sendEmptyMessage(1);
				return;
			}
			System.out.println("number is " + number);
			lines = new BusLineList();
			lines.id = new ArrayList<Integer>();
			lines.name = new ArrayList<String>();
			lines.SE = new ArrayList<String>();
			lines.isUp = new ArrayList<Boolean>();
			lines.price = new ArrayList<String>();
			lines.SETime = new ArrayList<String>();
			lines.searchName = editLineQuery.getText().toString();
			lines.searchNumber = 0;
			// Each JSON item adds up to two entries, one per direction whose start and end names
			// are both non-empty. An item with both directions filled adds two entries with the
			// same id and name, with isUp true then false. If only the up names are filled, it
			// adds one entry.
			for (int i = 0; i < number; i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				String startName = item.getString("upstartstationname");
				String endName = item.getString("upendstationname");
				String startName1 = item.getString("downstartstationname");
				String endName1 = item.getString("downendstationname");
				String startTime = item.getString("lineupstarttime");
				String endTime = item.getString("lineupendtime");
				String startTime1 = item.getString("linedownstarttime");
				String endTime1 = item.getString("linedownendtime");
				// All six lists get exactly one element per accepted direction, which keeps them
				// the same length and index-aligned.
				if (!startName.equals("") && !endName.equals("")) {
					lines.id.add(item.getInt("id"));
					lines.name.add(item.getString("name"));
					lines.price.add(item.optString("price"));
					lines.SE.add(startName + "-" + endName);
					lines.SETime.add(startTime + "-" + endTime);
					lines.isUp.add(true);
				}
				if (!startName1.equals("") && !endName1.equals("")) {
					lines.id.add(item.getInt("id"));
					lines.name.add(item.getString("name"));
					lines.price.add(item.optString("price"));
					lines.SE.add(startName1 + "-" + endName1);
					lines.SETime.add(startTime1 + "-" + endTime1);
					lines.isUp.add(false);
				}
			}
			// Counts accepted directions, not JSON items, because each item may add zero, one or
			// two entries.
			lines.searchNumber = lines.id.size();

		} catch (Exception e) {
			handler.sendEmptyMessage(2);
			return;
		}
		System.out.println("end...");
		handler.sendEmptyMessage(100);
	}

	/**
	 * Only tag 100 is acted on here; the other status codes do nothing in this method.
	 */
	public void show() {
		switch (handler.tag) {
		case 100:
			initWaterBusLine();
			break;
		}
	}

	/**
	 * Builds one row per entry up to lines.searchNumber. For example, SE "A-B", SETime
	 * "06:30-18:00" and price "3" give the detail "A-B 06:30-18:00 票价   3". The result list then
	 * replaces the history block on the line page.
	 */
	public void initWaterBusLine() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < lines.searchNumber; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("textName", lines.name.get(i));
			String textDetail = lines.SE.get(i) + " " + lines.SETime.get(i)
					+ " 票价   " + lines.price.get(i);
			item.put("textDetail", textDetail);
			listItem.add(item);
		}
		MySimpleAdapter listItemAdapter = new MySimpleAdapter(this, listItem,
				R.layout.item_two_line_text, new String[] { "textName",
						"textDetail" }, new int[] { R.id.tv1, R.id.tv2 });
		listLineQuery.setAdapter(listItemAdapter);
		layoutLineRecord.setVisibility(View.INVISIBLE);
		listLineQuery.setVisibility(View.VISIBLE);
		listLineQuery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// The clicked position indexes the parallel lists directly, so the row order
					// must match the order in which queryWaterLine added entries. The id is passed
					// as a String and isUp as a boolean.
					public void onItemClick(AdapterView<?> parent, View view,
							int order, long id) {
						System.out.println(order);
						Intent iIntent = new Intent();
						iIntent.putExtra("id",
								String.valueOf(lines.id.get(order)));
						iIntent.putExtra("name", lines.name.get(order));
						iIntent.putExtra("isUp", lines.isUp.get(order));
						iIntent.setClass(WaterBusMenu.this,
								WaterBusLineStations.class);
						startActivity(iIntent);
					}
				});
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageSelected(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Acts only when the state is 0, the idle state after a swipe settles. It then syncs
		 * isLeft, the text colours and the checked radio button to the page actually shown.
		 */
		public void onPageScrollStateChanged(int state) {
			if (state == 0) {
				switch (mViewPager.getCurrentItem()) {
				case 0:
					isLeft = true;
					setColor(0);
					btnLeft.setChecked(true);
					break;
				case 1:
					isLeft = false;
					setColor(1);
					btnRight.setChecked(true);
					break;
				}
			}

		}
	}

	private class ViewPagerAdapter extends PagerAdapter {

		/**
		 * Reports exactly the pages in mList, which are two after initUi.
		 */
		public int getCount() {
			return mList.size();
		}

		/**
		 * instantiateItem returns the page view itself as its key, so identity comparison is
		 * enough here.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mList.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mList.get(position));
			return mList.get(position);
		}

	}

}
