/*
 * Runs a Baidu place search in the configured city for the name passed in the intent, and lists
 * the matches so one can be opened as a bike-station map. initData starts the search. Its listener
 * copies each result into a BikeStationList and posts message 0 to the handler, or message 1 on an
 * error or an empty result. Message 0 runs show(), which binds the list, closes the loading dialog
 * and schedules message 3 fifteen seconds later. onResume posts message 3 again, onPause and
 * onDestroy remove it, and message 4 rebuilds the list in place.
 */
package com.yl.hangzhoutransport.model.bike;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.ListViewAdapter;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.BikeStationList;

import java.util.ArrayList;
import java.util.HashMap;

public class AddSearchFromBaiDu extends TitleActivity {
	/**
	 * Set once show() has bound the results; from then on onResume posts message 3 again.
	 */
	private boolean isShow;
	private String searchName;
	private MKSearch mkSearch = null;
	/**
	 * Parallel lists of names, addresses and coordinates, where index i belongs to the i-th
	 * result; null until a search succeeds and again after onDestroy.
	 */
	private BikeStationList bike;
	private TextView textMessage;
	private ListViewAdapter listAdapter;
	private ListView listView;
	private int firstVisiblePosition;
	/**
	 * When true, initList builds no rows and the list comes out empty.
	 */
	private boolean hasGetPackingPlace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_from_baidu);
		searchName = getIntent().getStringExtra("searchName");
		initLoading("查询中");
		// The handler has to exist before the search starts, because the search listener reports
		// only through it.
		handler = new QueryHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					AddSearchFromBaiDu.this.show();
					break;
				case 1:
					dialogClose();
					Tools.toast(AddSearchFromBaiDu.this, "没有找到符合条件的地点");
					break;
				// Rebuilds the adapter from bike and restores the first visible row, so a refresh
				// does not jump back to the top.
				case 4:
					AddSearchFromBaiDu.this.initList();
					firstVisiblePosition = listView.getFirstVisiblePosition();
					listView.setAdapter(listAdapter);
					listView.setSelection(firstVisiblePosition);
					System.out.println("updata_true");
					break;
				default:
					break;
				}
			}
		};
		Data();
	}

	/**
	 * Turns the parallel lists in bike into one row map per result, with the keys textName,
	 * textAddress, lon and lat. Row i comes from index i, which the click listener relies on. It
	 * reads bike.searchNumber, so a search must have completed first.
	 */
	public void initList() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		if (!hasGetPackingPlace) {
			for (int i = 0; i < bike.searchNumber; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("textName", bike.name.get(i));
				map.put("textAddress", bike.address.get(i));
				map.put("lon", bike.lon.get(i));
				map.put("lat", bike.lat.get(i));
				listItem.add(map);
			}
		}
		listAdapter = new ListViewAdapter(this, listItem);
	}

	@Override
	public boolean initData() {
		MyApplication app = (MyApplication) this.getApplication();
		// The map manager is shared through the application and is created only on first use;
		// MKSearch.init needs it.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplicationContext());
			app.mBMapMan.init(new MyApplication.MyGeneralListener());
		}
		mkSearch = new MKSearch();

		mkSearch.init(app.mBMapMan, new MKSearchListener() {
			// 回调函数，获取城市内搜索结果
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				// An error code or a missing result leads to the 'nothing found' toast through
				// message 1.
				if (error != 0 || res == null) {
					handler.sendEmptyMessage(1);
				} else {
					int searchNumber = res.getCurrentNumPois();
					if (searchNumber > 0) {
						// A fresh list is built for each result set; id is created here but not
						// filled.
						bike = new BikeStationList();
						bike.id = new ArrayList<>();
						bike.name = new ArrayList<>();
						bike.lon = new ArrayList<>();
						bike.lat = new ArrayList<>();
						bike.address = new ArrayList<>();
						bike.searchNumber = searchNumber;
						bike.searchName = searchName;
						for (int i = 0; i < searchNumber; i++) {

							MKPoiInfo mkPoiInfo = (MKPoiInfo) res.getAllPoi().get(i);
							String name = mkPoiInfo.name;
							// Baidu points are in microdegrees: 120155000 / 1E6 gives 120.155.
							double numberLongitude = mkPoiInfo.pt
									.getLongitudeE6() / 1E6;
							double numberLatitude = mkPoiInfo.pt
									.getLatitudeE6() / 1E6;
							String address = mkPoiInfo.address;
							int ePoiType = mkPoiInfo.ePoiType;
							bike.name.add(name);
							bike.address.add(address);
							bike.lon.add(numberLongitude);
							bike.lat.add(numberLatitude);
							System.out.println("name=" + name + " lon="
									+ numberLongitude + " lat="
									+ numberLatitude);
							System.out.println("ePoiType=" + ePoiType + " lat="
									+ address);
						}
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result,
					int iError) {

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {

			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int iError) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result,
					int iError) {

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result,
					int iError) {

			}

			@Override
			public void onGetAddrResult(MKAddrInfo result, int iError) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult result, int iError) {

			}
		});

		// Starts the asynchronous search; the results come back in onGetPoiResult above.
		mkSearch.poiSearchInCity(SConfig.city, searchName);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Drops the pending timed message 3 before bike is cleared.
		handler.removeMessages(3);
		if (bike != null) {
			bike.clear();
			bike = null;
			System.out.println("清空");
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		handler.removeMessages(3);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Only after results are shown, this restarts the timed message that onPause removed.
		if (isShow)
			handler.sendEmptyMessage(3);
		super.onResume();
	}

	@Override
	public void show() {
		textMessage = (TextView) findViewById(R.id.textMessage);
		// Reads bike, so show() must run only after a successful search has posted message 0.
		textMessage.setText("查找“" + bike.searchName + "”，共找到"
				+ bike.searchNumber + "个符合条件 ");

		listView = (ListView) findViewById(R.id.listBike);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int order = position;
				System.out.println("listView.setOnItemClick is " + order);
				Intent iIntent = new Intent();
				double lon = bike.lon.get(order);
				double lat = bike.lat.get(order);
				iIntent.putExtra("name", bike.name.get(order));
				// Non-positive coordinates count as unavailable: a toast is shown and nothing is
				// opened.
				if (lon <= 0 || lat <= 0) {
					System.out.println("lon" + lon + "      lan" + lat);
					Tools.toast(AddSearchFromBaiDu.this, "无法获取该地点信息");
				} else {

					iIntent.putExtra("lon", lon);
					iIntent.putExtra("lat", lat);
					iIntent.setClass(AddSearchFromBaiDu.this,
							BikeStations.class);
					startActivity(iIntent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}
		});
		initList();
		listView.setAdapter(listAdapter);
		dialogClose();
		isShow = true;
		// Posts message 3 once, 15 seconds later; onPause and onDestroy remove it if it is still
		// pending.
		handler.sendEmptyMessageDelayed(3, 15000);
	}
}
