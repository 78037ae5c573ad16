/*
 * Runs the bus screen as three swipeable pages (transfer, line and station queries), each showing
 * a history list that is kept in a local database as JSON strings. A query runs on a worker
 * thread, either as an HTTP call or as a map POI search, stores its parsed result in a field, and
 * sends a code to the QueryHandler. show() then switches on handler.tag to build the result list
 * or show a toast. Picking a result opens a detail activity and, for lines and most stations,
 * writes a history record. The static flags tell updateRecord() which lists to reload. The
 * transfer start and end points are held as name and coordinate fields, filled by search picks, by
 * onActivityResult or by the swap button.
 */
package com.yl.hangzhoutransport.model.bus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleMapActivity;
import com.yl.hangzhoutransport.adapter.MySelectAddrAdapter;
import com.yl.hangzhoutransport.adapter.MySimpleAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.AddressPoint;
import com.yl.hangzhoutransport.data.BusLineList;
import com.yl.hangzhoutransport.data.BusStationList;
import com.yl.hangzhoutransport.data.NearByBusStationList;
import com.yl.hangzhoutransport.data.User;
import com.yl.hangzhoutransport.db.DatabaseAdapter;
import com.yl.hangzhoutransport.personal.PersonalLoginRegister;
import com.yl.hangzhoutransport.widget.DelListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bus extends TitleMapActivity {

	/**
	 * Login state comes from the preferences read in onResume; the two collection buttons only
	 * open the collection picker when isLogin is true, otherwise they send code 3001.
	 */
	private LoginUser loginUser;
	private User user;
	private boolean isLogin = false;
	/**
	 * Static flags that mark a history list as stale. onPause sets all three and saving, deleting
	 * or clearing a record sets its own, so the next updateRecord() reloads only those lists from
	 * the database.
	 */
	public static boolean updateRecordTransfer = true;
	public static int maxRecordTransfer = 10;
	/**
	 * Raw JSON strings in database order; the remove and item-click listeners index into this list
	 * by row position.
	 */
	private List<String> recordTransfer;
	/**
	 * Display maps built from recordTransfer by updateRecord(); a record that fails to parse is
	 * logged and left out.
	 */
	private ArrayList<HashMap<String, Object>> recordTransferData;
	public static boolean updateRecordLine = true;
	public static int maxRecordLine = 10;
	/**
	 * Line history as raw JSON strings, written by the click handler in initLineList and read back
	 * by the listLine click handler.
	 */
	private List<String> recordLine;
	private ArrayList<HashMap<String, Object>> recordLineData;
	public static boolean updateRecordStation = true;
	public static int maxRecordStation = 10;
	/**
	 * Station history as raw JSON strings, written by the click handler in initStationList with
	 * keys name, id, lon, lat and addr.
	 */
	private List<String> recordStation;
	private ArrayList<HashMap<String, Object>> recordStationData;

	/**
	 * Result of the HTTP station query, held as parallel lists where index i in every list
	 * describes the same station row.
	 */
	private BusStationList stations;
	/**
	 * Result of the HTTP line query; one response item can give two rows, one for each direction.
	 */
	private BusLineList lines;
	/**
	 * POI results of the live station-name search; initStationName reads them by row index.
	 */
	private AddressPoint stationPoint;
	/**
	 * Coordinates for the nearby-station lookup; -1 means not set, and the layoutStationQuery case
	 * refuses to open the nearby screen while either is -1.
	 */
	private double mlat = -1;
	private double mlon = -1;

	private DelListView listStation;// 查询记录站点列表
	private RelativeLayout layoutLineQuery;
	private EditText etLine;
	private DelListView listLine;// 查询记录线路列表
	private ListView listLineQuery;// 查询结果线路列表
	private RelativeLayout layoutLineRecord;
	private RelativeLayout layoutStationQuery;
	private RelativeLayout layoutStationSelect;
	private EditText etStation;
	private ListView listStationQuery;// 查询结果站点列表
	private RelativeLayout layoutStationRecord;
	private ListView listQueryTransfer;// 换乘查询结果列表
	private RelativeLayout layoutTransferRecord;
	private DelListView listTransfer;// 换乘查询历史记录列表

	private TextView tvLineBottom;
	private TextView tvStationBottom;
	private TextView tvTransferBottom;

	private RadioGroup radioGroupBus;
	private RadioButton btnLeft;
	private RadioButton btnMiddle;
	private RadioButton btnRight;
	private ViewPager mViewpager;
	private Button button_bus_select_map1;
	private Button button_bus_select_map2;
	private Button button_bus_collection1;
	private Button button_bus_collection2;
	private PopupWindow mStationPopWindow;
	/**
	 * Read by initStationList and its click handler when isNearbyStation is set.
	 */
	private ArrayList<NearByBusStationList> busStationList = null;
	/** 是否按坐标查询周边站点 */
	private boolean isNearbyStation = false;

	/**
	 * When etStation's trimmed text equals this value, the text watcher skips the live POI search;
	 * it starts as the my-location label.
	 */
	private String stationForlat;

	private EditText etTransferStart;
	private EditText etTransferEnd;
	private RelativeLayout layoutExchange;
	private RelativeLayout layoutTransferQuery;
	private BusAdapter lineAdapter;
	private BusAdapter stationAdapter;
	private BusAdapter transferAdapter;

	private SharedPreferences settings;

	/**
	 * Pages in pager order: index 0 transfer, 1 line, 2 station, matching setColor() and the
	 * radio-button cases.
	 */
	private List<View> mList = new ArrayList<View>();
	private int curIndex = 0;
	private ViewPagerAdapter mAdapter;

	/**
	 * Replaced by each POI search; only the latest instance is referenced here.
	 */
	private MKSearch mSearch = null;

	/**
	 * POI results of the live start- and end-point searches, read by initTransferStart and
	 * initTransferEnd.
	 */
	private AddressPoint startPoint;
	private AddressPoint endPoint;

	/**
	 * Chosen transfer endpoints; the transfer query needs a non-null name and non-negative
	 * coordinates for both before it launches.
	 */
	private String startName;
	private String endName;
	private double startLon;
	private double startLat;
	private double endLon;
	private double endLat;
	/**
	 * One-shot flags: when set, the next text change in the start or end field is swallowed
	 * instead of starting a POI search, so code can set the text without searching;
	 * stopSearchStart starts true.
	 */
	private boolean stopSearchStart = true;
	private boolean stopSearchEnd;
	private PopupWindow popLogin;
	private String[] mStationMenuName = { "我的位置", "地图选点" };
	private boolean isStartClick = true;
	private String[] mTransferMenuName = { "地图选点", "收藏的点" };
	private String myLocation = "我的位置";
	/**
	 * Which endpoint the map and collection pickers target; set true by touching or clicking the
	 * start field and false for the end field.
	 */
	private boolean isStart = false;
	/**
	 * Lets only the first visit to the station tab pre-fill the current location.
	 */
	private boolean isfirst = true;
	private boolean firstSearch = true;
	/**
	 * Lets only the first touch or click on the start field clear its pre-filled text.
	 */
	private boolean isFirst = true;
	/**
	 * Lets only the first click on the station field clear its pre-filled text.
	 */
	private boolean firstQuery = true;
	private View busLine;
	private View busStation;
	private View busTransfer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus);

		// isLogin is read from this preferences file on every onResume.
		settings = getSharedPreferences("login_RememberPwd", MODE_PRIVATE);
		loginUser = LoginUser.getInstance();

		initTitle("公交", false);
		initUi();

		// The handler must exist before any query thread runs, because every worker reports back
		// through it.
		handler = new QueryHandler(this);

		// The transfer start defaults to the current location from SConfig; with no address name
		// known, the my-location label is used as the name.
		startLat = SConfig.myLat;
		startLon = SConfig.myLon;
		if (SConfig.myAddressName == null || "".equals(SConfig.myAddressName)) {
			startName = myLocation;
		} else {
			startName = SConfig.myAddressName;
		}
		// The watchers were attached in initUi(), so this setText fires afterTextChanged;
		// stopSearchStart is still true at this point, so the change is swallowed and no POI
		// search starts.
		etTransferStart.setText(myLocation);
		stationForlat = myLocation;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Bus itself is the click listener; updateRecord() reloads only flagged lists, and since
		// onPause raises all three flags, returning to this screen reloads every list.
		setOnclickListener();
		updateRecord();

		// Re-read on each resume so a login made on another screen takes effect when the user
		// comes back.
		isLogin = settings.getBoolean("isLogin", false);
		if (isLogin) {
			user = loginUser.getNowUser();
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks every history list stale so the next updateRecord() reloads records that other
		// screens may have added or removed.
		updateRecordTransfer = true;
		updateRecordStation = true;
		updateRecordLine = true;
		MobclickAgent.onPause(this);
	}

	private void initUi() {
		radioGroupBus = (RadioGroup) findViewById(R.id.radioGroup);
		btnLeft = (RadioButton) findViewById(R.id.btnLeft);
		btnMiddle = (RadioButton) findViewById(R.id.btnMiddle);
		btnRight = (RadioButton) findViewById(R.id.btnRight);
		mViewpager = (ViewPager) findViewById(R.id.vPager);
		// Pages are inflated without a parent; the pager adapter adds and removes them from the
		// ViewPager.
		busLine = LayoutInflater.from(Bus.this).inflate(
				R.layout.bus_line, null);
		busStation = LayoutInflater.from(Bus.this).inflate(
				R.layout.bus_station, null);
		busTransfer = LayoutInflater.from(Bus.this).inflate(
				R.layout.bus_transfer, null);
		// This add order fixes the page indexes used by setCurrentItem and setColor: transfer at
		// 0, line at 1, station at 2.
		mList.add(busTransfer);
		mList.add(busLine);
		mList.add(busStation);
		mAdapter = new ViewPagerAdapter();
		mViewpager.setAdapter(mAdapter);
		mViewpager.setCurrentItem(0);
		setColor(0);
		/** viewpager页面切换监听事件 */
		mViewpager.setOnPageChangeListener(new MyOnViewPagerChangeListener());
		/** 三按钮切换事件 */
		radioGroupBus
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each tab reloads stale history, drops that page's old results so its
						// history list shows again, recolours the buttons and moves the pager.
						switch (checkedId) {
						case R.id.btnLeft:
							updateRecord();
							if (listQueryTransfer != null) {
								listQueryTransfer.setAdapter(null);
								listQueryTransfer.setVisibility(View.INVISIBLE);
								layoutTransferRecord.setVisibility(View.VISIBLE);
							}
							setColor(0);
							mViewpager.setCurrentItem(0);
							break;
						case R.id.btnRight:
							updateRecord();
							// On the first visit, nearby mode is primed with the current location,
							// so tapping query opens the surrounding stations for SConfig.myLat
							// and SConfig.myLon.
							if (isfirst) {

								isNearbyStation = true;
								if (SConfig.myAddressName != null) {
									etStation.setText(myLocation);
								} else {
									etStation.setText(myLocation);
								}
								mlat = SConfig.myLat;
								mlon = SConfig.myLon;
								isfirst = false;
							}
							if (listStationQuery != null) {
								listStationQuery.setAdapter(null);
								listStationQuery
										.setVisibility(View.INVISIBLE);
								layoutStationRecord.setVisibility(View.VISIBLE);
							}
							setColor(2);
							mViewpager.setCurrentItem(2);
							break;
						case R.id.btnMiddle:
							updateRecord();
							if (listLineQuery != null) {
								listLineQuery.setAdapter(null);
								listLineQuery.setVisibility(View.INVISIBLE);
								layoutLineRecord.setVisibility(View.VISIBLE);
							}
							setColor(1);
							mViewpager.setCurrentItem(1);
							break;
						}
					}
				});

		/** 线路查询 */
		layoutLineQuery = (RelativeLayout) busLine
				.findViewById(R.id.layoutLineQuery);
		etLine = (EditText) busLine.findViewById(R.id.etLine);
		etLine.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the line field hides the results and shows the history again.
				if (s.toString().trim().equals("")) {
					if (listLineQuery != null) {
						listLineQuery.setAdapter(null);
						listLineQuery.setVisibility(View.INVISIBLE);
						layoutLineRecord.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		listLine = (DelListView) busLine.findViewById(R.id.list);
		listLine.setRemoveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The remove button's tag holds its row position, which indexes recordLine, so the
				// stored JSON string itself identifies the row to delete.
				int position = (Integer) v.getTag();
				DatabaseAdapter dbAdapter = new DatabaseAdapter(Bus.this);
				dbAdapter.delectRecordLine(recordLine.get(position));
				dbAdapter.close();
				updateRecordLine = true;
				updateRecord();
			}
		});
		listLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (recordLine == null || recordLine.size() < 1)
					return;
				JSONObject object;
				try {
					// Keys must match those written by the initLineList click handler; a missing
					// key throws, and the click only prints the stack trace.
					object = new JSONObject(recordLine.get(position));
					Tools.Syso("object:" + object);
					Intent intent = new Intent(Bus.this, BusLineStations.class);
					intent.putExtra("id", "" + object.getInt("id"));
					intent.putExtra("name", "" + object.getString("name"));
					intent.putExtra("isUp", object.getBoolean("isUp"));
					intent.putExtra("startName",
							"" + object.getString("startName"));
					intent.putExtra("endName",
							"" + object.getString("endName"));
					// The time range is rebuilt from the stored start and end times joined by " -
					// ".
					intent.putExtra("timeInfo", object.getString("startTime")
							+ " - " + object.getString("endTime"));
					intent.putExtra("priceInfo",
							"" + object.getString("priceInfo"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		tvLineBottom = (TextView) busLine.findViewById(R.id.listBottom);
		tvLineBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatabaseAdapter dbAdapter = new DatabaseAdapter(Bus.this);
				dbAdapter.clearRecordLine();
				dbAdapter.close();
				updateRecordLine = true;
				updateRecord();
			}
		});
		listLineQuery = (ListView) busLine.findViewById(R.id.listLine);
		layoutLineRecord = (RelativeLayout) busLine
				.findViewById(R.id.layout);
		/** 站点查询 */
		layoutStationQuery = (RelativeLayout) busStation
				.findViewById(R.id.layoutStationQuery);
		layoutStationSelect = (RelativeLayout) busStation
				.findViewById(R.id.layoutSelect);
		button_bus_select_map1 = (Button) busStation
				.findViewById(R.id.button_bus_select_map);
		button_bus_collection1 = (Button) busStation
				.findViewById(R.id.button_bus_collection);
		listStation = (DelListView) busStation.findViewById(R.id.list);
		listStation.setRemoveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				DatabaseAdapter dbAdapter = new DatabaseAdapter(Bus.this);
				// Deletes by the stored JSON string at the tapped position, then reloads only the
				// station list.
				dbAdapter.delectRecordStation(recordStation.get(position));
				dbAdapter.close();
				updateRecordStation = true;
				updateRecord();
			}
		});
		listStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (recordStation == null || recordStation.size() < 1)
					return;
				JSONObject object;
				try {
					// Station history JSON written by initStationList; lon and lat are read back
					// as doubles for the detail screen.
					object = new JSONObject(recordStation.get(position));
					Intent intent = new Intent(Bus.this, BusStation.class);
					intent.putExtra("id", "" + object.getInt("id"));
					intent.putExtra("name", "" + object.getString("name"));
					intent.putExtra("lon", object.getDouble("lon"));
					intent.putExtra("lat", object.getDouble("lat"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		etStation = (EditText) busStation.findViewById(R.id.etStation);
		// Clicks go to the etStation case in onClick, which clears the pre-filled text the first
		// time.
		etStation.setOnClickListener(this);
		etStation.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Empty text leaves nearby mode and shows history instead of results.
				if (s.toString().trim().equals("")) {
					isNearbyStation = false;
					if (listStationQuery != null) {
						listStationQuery.setAdapter(null);
						listStationQuery.setVisibility(View.INVISIBLE);
						layoutStationRecord.setVisibility(View.VISIBLE);
					}

				} else {
					// Text equal to stationForlat was set for an already chosen location, so no
					// search runs. Any other text leaves nearby mode and starts a POI search for
					// it; each such change starts its own thread, and the last search to answer
					// overwrites stationPoint.
					if (!s.toString().trim().equals(stationForlat)) {
						isNearbyStation = false;
						ShowDialog();
						final String text = s.toString();
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The worker needs its own Looper; loop() keeps the thread alive
								// until onGetPoiResult quits the looper that QueryBusStation
								// captured.
								Looper.prepare();
								QueryBusStation(text);
								Looper.loop();
							}
						}).start();
					}

				}
			}
		});
		tvStationBottom = (TextView) busStation.findViewById(R.id.listBottom);
		tvStationBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatabaseAdapter dbAdapter = new DatabaseAdapter(Bus.this);
				dbAdapter.clearRecordStation();
				dbAdapter.close();
				updateRecordStation = true;
				updateRecord();
			}

		});
		listStationQuery = (ListView) busStation.findViewById(R.id.listStation);
		layoutStationRecord = (RelativeLayout) busStation
				.findViewById(R.id.layout);
		/** 换乘查询 */
		layoutExchange = (RelativeLayout) busTransfer
				.findViewById(R.id.layoutExchange);
		layoutTransferQuery = (RelativeLayout) busTransfer
				.findViewById(R.id.layoutTransferQuery);
		button_bus_select_map2 = (Button) busTransfer
				.findViewById(R.id.button_bus_select_map2);
		button_bus_collection2 = (Button) busTransfer
				.findViewById(R.id.button_bus_collection2);
		etTransferStart = (EditText) busTransfer.findViewById(R.id.etStart);
		// Returning false lets the EditText still handle the touch normally; the first touch
		// clears the my-location text and zeroes its coordinates.
		etTransferStart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isStart = true;
				if (isFirst) {
					etTransferStart.setText("");
					isFirst = false;
					startLon = 0;
					startLat = 0;
				}
				return false;
			}
		});
		etTransferStart.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
				// A pending one-shot skip is consumed here, so only the next change after a
				// programmatic setText is ignored.
				if (stopSearchStart) {
					stopSearchStart = false;
				} else {
					if (!s.toString().equals("")) {
						ShowDialog();
						// Typing discards the previous pick: a null name and zero coordinates make
						// the transfer query refuse until a row from the new results is picked.
						startName = null;
						startLat = 0;
						startLon = 0;
						final String text = s.toString();
						new Thread(new Runnable() {
							@Override
							public void run() {
								Looper.prepare();
								QueryTransferStart(text);
								Looper.loop();
							}
						}).start();
					}
				}
			}
		});
		etTransferEnd = (EditText) busTransfer.findViewById(R.id.etEnd);
		etTransferEnd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isStart = false;
				return false;
			}
		});
		etTransferEnd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
				if (stopSearchEnd) {
					stopSearchEnd = false;
				} else {
					// Mirrors the start field: a non-empty edit clears the end pick and starts a
					// POI search that reports code 104.
					if (!s.toString().equals("")) {
						ShowDialog();
						endName = null;
						endLat = 0;
						endLon = 0;
						final String text = s.toString();
						new Thread(new Runnable() {
							@Override
							public void run() {
								Looper.prepare();
								QueryTransferEnd(text);
								Looper.loop();
							}
						}).start();
					}
				}
			}
		});
		listTransfer = (DelListView) busTransfer.findViewById(R.id.list);
		listTransfer.setRemoveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row position from the tag indexes recordTransfer, and the raw string is
				// passed to the delete.
				int position = (Integer) v.getTag();
				DatabaseAdapter dbAdapter = new DatabaseAdapter(Bus.this);
				dbAdapter.delectRecordTransfer(recordTransfer.get(position));
				dbAdapter.close();
				updateRecordTransfer = true;
				updateRecord();
			}
		});
		listTransfer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Checks the network before reading the record, since the next screen needs it to
				// plan routes.
				if (!MyApplication.isNetConnected()) {
					Tools.toastNoInternet(Bus.this);
					return;
				}
				if (recordTransfer == null || recordTransfer.size() < 1)
					return;
				Tools.closeInput(Bus.this);
				JSONObject object = null;
				try {
					// A record missing any start or end key throws, and the user is asked by toast
					// to delete it.
					object = new JSONObject(recordTransfer.get(position));
					String startName = object.getString("startName");
					double startLon = object.getDouble("startLon");
					double startLat = object.getDouble("startLat");
					String endName = object.getString("endName");
					double endLon = object.getDouble("endLon");
					double endLat = object.getDouble("endLat");
					Intent intent = new Intent();
					intent.putExtra("startName", startName);
					intent.putExtra("startLon", startLon);
					intent.putExtra("startLat", startLat);
					intent.putExtra("endName", endName);
					intent.putExtra("endLon", endLon);
					intent.putExtra("endLat", endLat);
					intent.setClass(Bus.this, BusTransferSchemes.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
				} catch (JSONException e) {
					Tools.Syso(e.toString());
					Tools.toast(Bus.this, "历史记录数据有误，请删除！");
				}
			}
		});
		tvTransferBottom = (TextView) busTransfer
				.findViewById(R.id.listBottom);
		tvTransferBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatabaseAdapter dbAdapter = new DatabaseAdapter(Bus.this);
				dbAdapter.clearRecordTransfer();
				dbAdapter.close();
				updateRecordTransfer = true;
				updateRecord();
			}
		});
		listQueryTransfer = (ListView) busTransfer
				.findViewById(R.id.listTransfer);
		layoutTransferRecord = (RelativeLayout) busTransfer
				.findViewById(R.id.layout);

	}

	/**
	 * Every view here routes to onClick(View) by id; this runs on each resume.
	 */
	private void setOnclickListener() {
		layoutLineQuery.setOnClickListener(this);
		layoutStationQuery.setOnClickListener(this);
		layoutTransferQuery.setOnClickListener(this);
		layoutExchange.setOnClickListener(this);
		etTransferStart.setOnClickListener(this);
		etTransferEnd.setOnClickListener(this);
		button_bus_select_map1.setOnClickListener(this);
		button_bus_collection1.setOnClickListener(this);
		button_bus_select_map2.setOnClickListener(this);
		button_bus_collection2.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK reply carrying startName fills the start fields, one carrying endName
		// fills the end fields. The stop flags default to false, so a reply that omits them lets
		// the following setText start a fresh POI search.
		if (resultCode == RESULT_OK && data != null) {
			if (data.hasExtra("startName")) {
				startName = data.getStringExtra("startName");
				startLon = data.getDoubleExtra("startLon", 0);
				startLat = data.getDoubleExtra("startLat", 0);
				stopSearchStart = data.getBooleanExtra("stopSearchStart", false);
				stopSearchEnd = data.getBooleanExtra("stopSearchEnd", false);
				etTransferStart.setText(startName);
			} else if (data.hasExtra("endName")) {
				endName = data.getStringExtra("endName");
				endLon = data.getDoubleExtra("endLon", 0);
				endLat = data.getDoubleExtra("endLat", 0);
				stopSearchStart = data.getBooleanExtra("stopSearchStart", false);
				stopSearchEnd = data.getBooleanExtra("stopSearchEnd", false);
				etTransferEnd.setText(endName);
			}
		}
		// Request 1001 is the collection picker started from button_bus_collection2; result 2001
		// fills the start and 2002 the end. The stop flag is set before setText so the watcher
		// does not search again.
		if (requestCode == 1001 && data != null) {
			if (resultCode == 2001) {
				startName = data.getStringExtra("name");
				startLon = data.getDoubleExtra("lon", -1);
				startLat = data.getDoubleExtra("lat", -1);
				stopSearchStart = true;
				etTransferStart.setText(startName);
				etTransferStart.setClickable(false);
			} else if (resultCode == 2002) {
				endName = data.getStringExtra("name");
				endLon = data.getDoubleExtra("lon", -1);
				endLat = data.getDoubleExtra("lat", -1);
				stopSearchEnd = true;
				etTransferEnd.setText(endName);
				etTransferEnd.setClickable(false);
			}
		}
		// Request 1002 with result 2002 carries a name and coordinates for the station page.
		if (requestCode == 1002 && data != null) {
			if (resultCode == 2002) {
				isNearbyStation = true;
				etStation.setText(data.getStringExtra("name"));
				stationForlat = "name";
				mlon = data.getDoubleExtra("lon", -1);
				mlat = data.getDoubleExtra("lat", -1);

			}
		}

		// stationForlat is set before setText, so the watcher sees matching text, skips the POI
		// search and leaves nearby mode on with the returned coordinates.
		if (requestCode == 1100 && data != null) {
			if (resultCode == 1200) {
				isNearbyStation = true;
				stationForlat = data.getStringExtra("SelecyAds");
				etStation.setText(data.getStringExtra("SelecyAds"));
				mlat = data.getDoubleExtra("SelectLat", -1);
				mlon = data.getDoubleExtra("SelectLon", -1);
			}
		}

	}

	/**
	 * Index 0 to 2 turns the text of that tab white and the other two black; any other value
	 * changes nothing.
	 */
	private void setColor(int id) {
		switch (id) {
		case 0:
			btnLeft.setTextColor(getResources().getColor(R.color.white));
			btnMiddle.setTextColor(getResources().getColor(R.color.black));
			btnRight.setTextColor(getResources().getColor(R.color.black));
			break;
		case 1:
			btnLeft.setTextColor(getResources().getColor(R.color.black));
			btnMiddle.setTextColor(getResources().getColor(R.color.white));
			btnRight.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			btnLeft.setTextColor(getResources().getColor(R.color.black));
			btnMiddle.setTextColor(getResources().getColor(R.color.black));
			btnRight.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutSelect:
			if (mStationPopWindow.isShowing()) {
				mStationPopWindow.dismiss();
			} else {
				mStationPopWindow.showAsDropDown(v, 0, 0);
			}
			break;
		case R.id.layoutStationQuery:
			// Nearby mode opens the surrounding-stations screen with the stored coordinates; with
			// the -1 sentinel still set, it shows a toast and clears the field instead.
			if (isNearbyStation) {
				if (mlat != -1 && mlon != -1) {
					Intent iIntent = new Intent();
					iIntent.putExtra("name", etStation.getText().toString());
					iIntent.putExtra("lon", mlon);
					iIntent.putExtra("lat", mlat);
					iIntent.setClass(this, BusArroundStations.class);
					this.startActivity(iIntent);
				} else {
					Tools.toast(Bus.this, "获取 " + myLocation + " 失败");
					etStation.setText("");
				}
			} else {
				// In name mode, queryBusStation runs synchronously on the worker; quitting the
				// looper before loop() makes loop() return at once, so the thread ends.
				if (!Tools.checkEditIsEmpty(this, etStation, "站点名不能为空")) {
					ShowDialog();
					new Thread(new Runnable() {
						@Override
						public void run() {
							Looper.prepare();
							queryBusStation();
							Looper.myLooper().quit();
							Looper.loop();
						}
					}).start();
				}
			}
			break;
		case R.id.layoutExchange:
			// Both stop flags are raised so the two setText calls below start no searches. Names
			// and coordinates are then swapped through temporaries, for example start A(120.1,
			// 30.2) and end B become start B and end A(120.1, 30.2).
			stopSearchStart = true;
			stopSearchEnd = true;
			String temp = etTransferStart.getText().toString();
			etTransferStart.setText(etTransferEnd.getText().toString());
			etTransferEnd.setText(temp);
			String tempAddress = startName;
			double tempLon = startLon;
			double tempLat = startLat;
			startName = endName;
			startLon = endLon;
			startLat = endLat;
			endName = tempAddress;
			endLon = tempLon;
			endLat = tempLat;
			break;
		case R.id.layoutTransferQuery:
			if (!Tools.checkEditIsEmpty(this, etTransferStart, "起点不能为空")
					&& !Tools.checkEditIsEmpty(this, etTransferEnd, "终点不能为空")) {
				// A typed but unpicked start has a null name, which stops the query here with a
				// toast; negative coordinates are refused the same way.
				if (startName == null || startLat < 0 || startLon < 0) {
					Tools.toast(this, "请搜索起始点");
					break;
				}
				if (endName == null || endLat < 0 || endLon < 0) {
					Tools.toast(this, "请搜索终点");
					break;
				}
				Intent intent1 = new Intent();
				intent1.putExtra("startName", startName);
				intent1.putExtra("startLon", startLon);
				intent1.putExtra("startLat", startLat);
				intent1.putExtra("endName", endName);
				intent1.putExtra("endLon", endLon);
				intent1.putExtra("endLat", endLat);
				intent1.setClass(this, BusTransferSchemes.class);
				startActivity(intent1);
			}
			break;
		case R.id.etStart:
			// Mirrors the start field's touch listener for clicks, so either path clears the
			// pre-filled location once.
			isStart = true;
			if (isFirst) {
				etTransferStart.setText("");
				isFirst = false;
				startLon = 0;
				startLat = 0;
			}
			break;
		case R.id.etEnd:
			isStart = false;
			break;
		case R.id.layoutLineQuery:
			// Same threading as the station query: queryBusLine runs synchronously, then the
			// thread ends.
			if (!Tools.checkEditIsEmpty(this, etLine, "线路名不能为空")) {
				ShowDialog();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						queryBusLine();
						Looper.myLooper().quit();
						Looper.loop();
					}
				}).start();
			}
			break;
		case R.id.etStation:
			// On the first click the field is cleared, which runs the watcher's empty branch and
			// leaves nearby mode; mlat and mlon become 0.
			if (firstQuery) {
				firstQuery = false;
				etStation.setText("");
				mlat = 0;
				mlon = 0;
			}

			break;
		case R.id.button_bus_select_map:

			// Started without a request code, so nothing comes back through onActivityResult from
			// here.
			Intent intent1 = new Intent(this, BMapSelectStationAddressActivity.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.button_bus_collection:
			// Without login the handler gets 3001, and show() asks the user to log in.
			if (!isLogin) {
				if (handler != null) {
					handler.sendEmptyMessage(3001);
				}
			} else {
				Intent collectstationIntent = new Intent(this, BusChangeCollectPoint.class);
				collectstationIntent.putExtra("info", "站点");
				startActivity(collectstationIntent);
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
			break;
		// 地图选点
		case R.id.button_bus_select_map2:

			Intent intent_map = new Intent(this, BMapSelectBusAddressActivity.class);
			// isStart decides which endpoint the map picker fills; the reply comes back to
			// onActivityResult with request code 0.
			if (isStart) {
				intent_map.putExtra("info", "起点");
			} else {
				intent_map.putExtra("info", "终点");
			}
			startActivityForResult(intent_map, 0);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;

		case R.id.button_bus_collection2:
			if (!isLogin) {
				if (handler != null) {
					handler.sendEmptyMessage(3001);
				}
			} else {
				Intent collectIntent = new Intent(this, BusChangeCollectPoint.class);
				if (isStart) {
					collectIntent.putExtra("info", "起点");
				} else {
					collectIntent.putExtra("info", "终点");
				}
				// Request 1001 routes the reply to the collection branch of onActivityResult.
				startActivityForResult(collectIntent, 1001);
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
			break;
		case R.id.dialog_tvCancel:
			popLogin.dismiss();
			break;
		case R.id.dialog_tvOk:
			Intent intentLogin = new Intent(this, PersonalLoginRegister.class);
			startActivity(intentLogin);
			popLogin.dismiss();
			break;
		}
	}

	/**
	 * 更新查询记录列表
	 */
	public void updateRecord() {
		// Each section reloads only when its flag is set and clears the flag afterwards; an empty
		// or null list removes the adapter so no stale rows remain.
		if (updateRecordTransfer) {
			DatabaseAdapter databaseAdapter = new DatabaseAdapter(Bus.this);
			recordTransfer = databaseAdapter.getRecordTransfer();
			if (recordTransfer == null || recordTransfer.size() == 0) {
				listTransfer.setAdapter(null);
			} else {
				recordTransferData = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < recordTransfer.size(); i++) {
					try {
						JSONObject object = new JSONObject(
								recordTransfer.get(i));
						String startName = object.getString("startName");
						String endName = object.getString("endName");
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Rows read as "start->end", for example "A->B".
						map.put("textInfo", startName + "->" + endName);
						recordTransferData.add(map);
					} catch (JSONException e) {
						Tools.Syso(e.toString());
					}
				}
				transferAdapter = new BusAdapter(Bus.this, recordTransferData);
				listTransfer.setAdapter(transferAdapter);
			}
			databaseAdapter.close();

			updateRecordTransfer = false;
		}
		if (updateRecordLine) {
			DatabaseAdapter databaseAdapter = new DatabaseAdapter(Bus.this);
			recordLine = databaseAdapter.getRecordLine();
			// Line rows show the line name, terminal stations and service times taken from the
			// stored JSON.
			if (recordLine == null || recordLine.size() == 0) {
				listLine.setAdapter(null);
			} else {
				recordLineData = new ArrayList<HashMap<String, Object>>();
				Tools.Syso("record:" + recordLineData);
				for (int i = 0; i < recordLine.size(); i++) {
					try {
						JSONObject object = new JSONObject(recordLine.get(i));
						String startName = object.getString("startName");
						String endName = object.getString("endName");
						String name = object.getString("name");
						String startTime = object.getString("startTime");
						String endTime = object.getString("endTime");
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("lineName", name);
						map.put("startName", startName);
						map.put("endName", endName);
						map.put("startTime", startTime);
						map.put("endTime", endTime);
						recordLineData.add(map);
					} catch (JSONException e) {
						Tools.Syso(e.toString());
					}
				}
				lineAdapter = new BusAdapter(Bus.this, recordLineData);
				listLine.setAdapter(lineAdapter);
			}
			databaseAdapter.close();
			updateRecordLine = false;
		}
		if (updateRecordStation) {
			DatabaseAdapter databaseAdapter = new DatabaseAdapter(Bus.this);
			recordStation = databaseAdapter.getRecordStation();
			if (recordStation == null || recordStation.size() == 0) {
				listStation.setAdapter(null);
			} else {
				recordStationData = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < recordStation.size(); i++) {
					try {
						JSONObject object = new JSONObject(
								recordStation.get(i));
						String stationName = object.getString("name");
						// Coordinates and id are read as strings here because they only feed the
						// display map.
						String sLon = object.getString("lon");
						String sLat = object.getString("lat");
						String sid = object.getString("id");
						String sAddr = object.getString("addr");
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("stationName", stationName);
						map.put("sLon", sLon);
						map.put("sLat", sLat);
						map.put("sid", sid);
						map.put("sAddr", sAddr);
						recordStationData.add(map);
					} catch (JSONException e) {
						Tools.Syso(e.toString());
					}
				}
				stationAdapter = new BusAdapter(Bus.this, recordStationData);
				listStation.setAdapter(stationAdapter);
			}
			databaseAdapter.close();
			updateRecordStation = false;
		}
	}

	/** 按名称检索站点位置 */
	private void QueryBusStation(final String stationName) {
		// Captures the worker thread's looper so the search callback can quit it and end the
		// thread.
		final Looper looper = Looper.myLooper();
		// A fresh search object per query, bound to the application's map manager; its result
		// arrives through onGetPoiResult.
		mSearch = new MKSearch();
		MyApplication app = ((MyApplication) this.getApplication());
		mSearch.init(app.mBMapMan, new MKSearchListener() {
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				// The looper is quit first, so the thread ends whichever branch follows.
				if (looper != null) {
					looper.quit();
				}
				// A non-zero error or a null result is reported as code 1, which show() turns into
				// a no-result toast.
				if (error != 0 || res == null) {
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
					return;
				}
				int searchNumber = res.getCurrentNumPois();
				if (searchNumber > 0) {
					stationPoint = new AddressPoint();
					String searchName = stationName;
					int i = 0;
					stationPoint.searchName = searchName;
					stationPoint.name = new ArrayList<String>();
					stationPoint.address = new ArrayList<String>();
					stationPoint.lon = new ArrayList<Double>();
					stationPoint.lat = new ArrayList<Double>();
					int length = searchNumber;
					for (i = 0; i < searchNumber; i++) {
						MKPoiInfo mkPoiInfo = (MKPoiInfo) res.getAllPoi().get(
								i);

						// POIs without a point are skipped and length is decremented, so
						// searchNumber matches the list sizes; for example 10 POIs with 2 lacking
						// a point give searchNumber 8.
						if (mkPoiInfo.pt != null) {
							String name = mkPoiInfo.name;
							String address = mkPoiInfo.address;
							int ePoiType = mkPoiInfo.ePoiType;
							// E6 coordinates are divided by one million, for example 120153576
							// becomes 120.153576.
							double lon = (double) mkPoiInfo.pt
									.getLongitudeE6() / 1000000;
							double lat = (double) mkPoiInfo.pt.getLatitudeE6() / 1000000;
							stationPoint.name.add(name);
							stationPoint.address.add(address);
							stationPoint.lon.add(lon);
							stationPoint.lat.add(lat);
						} else {
							length--;
						}
					}
					stationPoint.searchNumber = length;
					if (handler != null) {
						// Code 105 makes show() call initStationName().
						handler.sendEmptyMessage(105);
					}
				} else {
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
				}
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult drivingRouteResult,
					int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult transitRouteResult,
					int arg1) {

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult walkingRouteResult,
					int arg1) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo addrInfo, int arg1) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult busLineResult,
					int arg1) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult shareUrlResult,
					int type, int error) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult suggestionResult,
					int arg1) {

			}
		});
		// The search is limited to SConfig.city; results come back to the listener above.
		mSearch.poiSearchInCity(SConfig.city, stationName);
	}

	/** 查询换乘起点 */
	private void QueryTransferStart(final String start) {
		// Same flow as QueryBusStation, but it fills startPoint and reports code 103 for
		// initTransferStart.
		final Looper looper = Looper.myLooper();
		mSearch = new MKSearch();
		MyApplication app = ((MyApplication) this.getApplication());
		mSearch.init(app.mBMapMan, new MKSearchListener() {
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				if (looper != null) {
					looper.quit();
				}
				if (error != 0 || res == null) {
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
					return;
				}
				int searchNumber = res.getCurrentNumPois();
				if (searchNumber > 0) {
					startPoint = new AddressPoint();
					String searchName = start;
					int i = 0;
					startPoint.searchName = searchName;
					startPoint.name = new ArrayList<String>();
					startPoint.address = new ArrayList<String>();
					startPoint.lon = new ArrayList<Double>();
					startPoint.lat = new ArrayList<Double>();
					int length = searchNumber;
					for (i = 0; i < searchNumber; i++) {
						MKPoiInfo mkPoiInfo = (MKPoiInfo) res.getAllPoi().get(
								i);

						if (mkPoiInfo.pt != null) {
							String name = mkPoiInfo.name;
							String address = mkPoiInfo.address;
							int ePoiType = mkPoiInfo.ePoiType;
							double lon = (double) mkPoiInfo.pt
									.getLongitudeE6() / 1000000;
							double lat = (double) mkPoiInfo.pt
									.getLatitudeE6() / 1000000;
							startPoint.name.add(name);
							startPoint.address.add(address);
							startPoint.lon.add(lon);
							startPoint.lat.add(lat);
						} else {
							length--;
						}
					}
					startPoint.searchNumber = length;
					if (handler != null) {
						handler.sendEmptyMessage(103);
					}
				} else {
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
				}
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult drivingRouteResult,
					int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult transitRouteResult,
					int arg1) {

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult walkingRouteResult,
					int arg1) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo addrInfo, int arg1) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult busLineResult,
					int arg1) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult shareUrlResult,
					int type, int error) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult suggestionResult,
					int arg1) {

			}
		});
		mSearch.poiSearchInCity(SConfig.city, start);
	}

	/** 查询换乘终点 */
	private void QueryTransferEnd(final String end) {
		// Same flow again, filling endPoint and reporting code 104 for initTransferEnd.
		final Looper looper = Looper.myLooper();
		mSearch = new MKSearch();
		MyApplication app = ((MyApplication) this.getApplication());
		mSearch.init(app.mBMapMan, new MKSearchListener() {
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				if (looper != null) {
					looper.quit();
				}
				if (error != 0 || res == null) {
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
					return;
				}
				int searchNumber = res.getCurrentNumPois();
				if (searchNumber > 0) {
					endPoint = new AddressPoint();
					String searchName = end;
					int i = 0;
					endPoint.searchName = searchName;
					endPoint.name = new ArrayList<String>();
					endPoint.address = new ArrayList<String>();
					endPoint.lon = new ArrayList<Double>();
					endPoint.lat = new ArrayList<Double>();
					int length = searchNumber;
					for (i = 0; i < searchNumber; i++) {
						MKPoiInfo mkPoiInfo = (MKPoiInfo) res.getAllPoi().get(
								i);
						if (mkPoiInfo.pt != null) {
							String name = mkPoiInfo.name;
							String address = mkPoiInfo.address;
							int ePoiType = mkPoiInfo.ePoiType;
							double lon = (double) mkPoiInfo.pt
									.getLongitudeE6() / 1000000;
							double lat = (double) mkPoiInfo.pt
									.getLatitudeE6() / 1000000;
							endPoint.name.add(name);
							endPoint.address.add(address);
							endPoint.lon.add(lon);
							endPoint.lat.add(lat);
						} else {
							length--;
						}
					}
					endPoint.searchNumber = length;
					if (handler != null) {
						handler.sendEmptyMessage(104);
					}
				} else {
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
				}
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult drivingRouteResult,
					int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult transitRouteResult,
					int arg1) {

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult walkingRouteResult,
					int arg1) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo addrInfo, int arg1) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult busLineResult,
					int arg1) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult shareUrlResult,
					int type, int error) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult suggestionResult,
					int arg1) {

			}
		});
		mSearch.poiSearchInCity(SConfig.city, end);
	}

	/**
	 * 查询公交站
	 */
	private void queryBusStation() {
		// Set to the index of the first row with PointType 2 and an address; it stays -1 when no
		// row qualifies.
		int station_type = -1;

		boolean first = true;

		// The URL-encoded station name is sent with the pois and all flags set.
		String instr = "name="
				+ Tools.getUrlCode(etStation.getText().toString())
				+ "&pois=true&all=true";
		String out = HttpTools.httpGet("bus/station/", "QueryBusStation", instr);
		// A null response is reported as -1, and show() then shows SConfig.error when it is
		// non-empty.
		if (out == null) {
			if (handler != null) {
				handler.sendEmptyMessage(-1);
			}
			return;
		}
		try {
			JSONObject result = new JSONObject(out);
			JSONArray jsonArray = result.getJSONArray("stationlist");
			int number = jsonArray.length();
			if (number == 0) {
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
				return;
			}
			// Each response row adds exactly one entry to every list, keeping index i aligned
			// across them for the list and its click handler.
			stations = new BusStationList();
			stations.stationId = new ArrayList<Integer>();
			stations.stationName = new ArrayList<String>();
			stations.stationReName = new ArrayList<String>();
			stations.stationLon = new ArrayList<Double>();
			stations.stationLat = new ArrayList<Double>();
			stations.stationAddr = new ArrayList<String>();
			stations.stationPointType = new ArrayList<Integer>();

			stations.searchName = etStation.getText().toString();
			stations.searchNumber = number;
			for (int i = 0; i < number; i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				stations.stationId.add(item.getInt("Id"));
				stations.stationName.add(item.getString("Name"));
				if (item.getString("Rename") != null) {
					stations.stationReName.add(item.getString("Rename"));
				} else {
					stations.stationReName.add("");
				}
				stations.stationLon.add(item.getDouble("Longitude"));
				stations.stationLat.add(item.getDouble("Latitude"));
				stations.stationPointType.add(item.getInt("PointType"));
				// An address is kept only for PointType 2 rows whose Address is not the literal
				// string "null"; all other rows get "".
				if (item.getInt("PointType") == 2
						&& !"null".equals(item.getString("Address"))) {
					if (first) {
						station_type = i;
						first = false;
					}
					stations.stationAddr.add(item.getString("Address"));
				} else {
					stations.stationAddr.add("");
				}
			}
		} catch (Exception e) {
			if (handler != null) {
				handler.sendEmptyMessage(2);
			}
			return;
		}
		// Sends 101 unless station_type is 0, meaning the first row is a type-2 point with an
		// address; in that case it sends 1. For example, station_type -1 or 3 gives 101, and 0
		// gives 1.
		if (handler != null && station_type != 0) {
			handler.sendEmptyMessage(101);
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	/** 查询公交线路 */
	private void queryBusLine() {
		// The URL-encoded line name is the only parameter.
		String instr = "name="
				+ Tools.getUrlCode(etLine.getText().toString());
		String out = HttpTools.httpGet("bus/line/", "QueryBusLine", instr);
		if (out == null) {
			handleSendMessage(-1);
			return;
		}
		try {
			JSONObject result = new JSONObject(out);
			JSONArray jsonArray = result.getJSONArray("linelist");
			int number = jsonArray.length();
			if (number == 0) {
				handleSendMessage(1);
				return;
			}
			lines = new BusLineList();
			lines.id = new ArrayList<Integer>();
			lines.name = new ArrayList<String>();
			lines.SE = new ArrayList<String>();
			lines.isUp = new ArrayList<Boolean>();
			lines.isRing = new ArrayList<Boolean>();
			lines.lineEndTime = new ArrayList<String>();
			lines.lineStartTime = new ArrayList<String>();
			lines.lineExStartTime = new ArrayList<String>();
			lines.lineExEndTime = new ArrayList<String>();
			lines.normalPrice = new ArrayList<String>();
			lines.seasonPrice = new ArrayList<String>();
			lines.lineStartStationName = new ArrayList<String>();
			lines.lineEndStationName = new ArrayList<String>();
			lines.searchName = etLine.getText().toString();
			// Rows can outnumber response items, so the real count is set from lines.id after the
			// loop.
			lines.searchNumber = 0;
			for (int i = 0; i < number; i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				// Items whose upstartstationname is the literal "null" produce no row.
				if ("null".equals(item.getString("upstartstationname"))) {

				} else {
					Tools.Syso(item.toString());
					// Each kept item first gives an up-direction row with isUp true and the up
					// times as start and end.
					lines.id.add(item.getInt("id"));
					lines.name.add(item.getString("name"));
					lines.SE.add(item.getString("upstartstationname") + "-" + item.getString("upendstationname"));
					lines.lineStartStationName.add(item.getString("upstartstationname"));
					lines.lineEndStationName.add(item.getString("upendstationname"));
					lines.lineStartTime.add(item.getString("lineupstarttime"));
					lines.lineEndTime.add(item.getString("lineupendtime"));
					lines.lineExStartTime.add(item.getString("linedownstarttime"));
					lines.lineExEndTime.add(item.getString("linedownendtime"));
					lines.normalPrice.add(item.getString("normalprice"));
					lines.seasonPrice.add(item.getString("seasonprice"));
					lines.isUp.add(true);
					boolean isRing = item.getBoolean("isring");
					// A ring line keeps a single row. A non-ring line gets a second down-direction
					// row with isUp false, down terminals, and up and down times swapped, so a
					// line A to B lists as "A-B" and then its down pair.
					if (isRing) {
						lines.isRing.add(true);
					} else {
						if ("null".equals(item.getString("upstartstationname"))) {

						} else {
							lines.id.add(item.getInt("id"));
							lines.name.add(item.getString("name"));
							lines.SE.add(item.getString("downstartstationname") + "-" + item.getString("downendstationname"));
							lines.lineStartStationName.add(item.getString("downstartstationname"));
							lines.lineEndStationName.add(item.getString("downendstationname"));
							lines.lineStartTime.add(item.getString("linedownstarttime"));
							lines.lineEndTime.add(item.getString("linedownendtime"));
							lines.lineExStartTime.add(item.getString("lineupstarttime"));
							lines.lineExEndTime.add(item.getString("lineupendtime"));
							lines.normalPrice.add(item.getString("normalprice"));
							lines.seasonPrice.add(item.getString("seasonprice"));
							lines.isUp.add(false);
							lines.isRing.add(false);
							lines.isRing.add(false);
						}

					}
				}
			}
			lines.searchNumber = lines.id.size();
		} catch (Exception e) {
			handleSendMessage(2);
			return;
		}
		// Code 100 makes show() call initLineList().
		handleSendMessage(100);
	}

	@Override
	public void show() {
		// handler.tag holds the last code a query sent: -1, 1 and 2 show toasts, 100 to 105 build
		// result lists, and 3001 asks for login.
		switch (handler.tag) {
		case -1:

			// The server error text in SConfig.error is preferred when present.
			if (SConfig.error == null || "".equals(SConfig.error)) {
				Tools.toast(Bus.this, "查询无结果");
			} else {
				Tools.toast(Bus.this, SConfig.error);
			}
			break;
		case 1:
			Tools.toast(Bus.this, "查询无结果");
			break;
		case 2:

			Tools.toast(Bus.this, "查询无结果");
			break;
		case 100:
			// The keyboard is closed before the result list replaces the history.
			Tools.closeInput(this);
			initLineList();
			break;
		case 101:
			Tools.closeInput(this);
			initStationList();
			break;
		case 103:
			initTransferStart();
			break;
		case 104:
			initTransferEnd();
			break;
		case 105:
			initStationName();
			break;
		case 3001:
			Tools.toast(Bus.this, "请先登录");
			break;
		}
	}

	/**
	 * Start and end results share listQueryTransfer, and each init replaces its click listener, so
	 * the list serves whichever search answered last.
	 */
	private void initTransferStart() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < startPoint.searchNumber; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("textName", startPoint.name.get(i));
			map.put("address", startPoint.address.get(i));
			map.put("type", 1);
			listItem.add(map);
		}
		MySelectAddrAdapter listItemAdapter = new MySelectAddrAdapter(this, listItem);
		listQueryTransfer.setAdapter(listItemAdapter);
		layoutTransferRecord.setVisibility(View.INVISIBLE);
		listQueryTransfer.setVisibility(View.VISIBLE);
		listQueryTransfer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int order, long id) {
				// Picking a row stores its name and coordinates, then sets the stop flag so
				// setText does not search again.
				startName = startPoint.name.get(order);
				startLon = startPoint.lon.get(order);
				startLat = startPoint.lat.get(order);
				stopSearchStart = true;
				etTransferStart.setText(startPoint.name.get(order));
			}
		});
	}

	private void initTransferEnd() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < endPoint.searchNumber; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("textName", endPoint.name.get(i));
			map.put("address", endPoint.address.get(i));
			map.put("type", 1);
			listItem.add(map);
		}
		MySelectAddrAdapter listItemAdapter = new MySelectAddrAdapter(this, listItem);
		listQueryTransfer.setAdapter(listItemAdapter);
		layoutTransferRecord.setVisibility(View.INVISIBLE);
		listQueryTransfer.setVisibility(View.VISIBLE);
		listQueryTransfer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int order, long id) {
				// Same as the start pick but for the end fields and stopSearchEnd.
				endName = endPoint.name.get(order);
				endLon = endPoint.lon.get(order);
				endLat = endPoint.lat.get(order);
				stopSearchEnd = true;
				etTransferEnd.setText(endPoint.name.get(order));
			}
		});
	}

	/**
	 * POI rows come from stationPoint; a pick stores its coordinates in mlat and mlon and opens
	 * the surrounding-stations screen directly.
	 */
	private void initStationName() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < stationPoint.searchNumber; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("textName", stationPoint.name.get(i));
			map.put("type", 1);
			map.put("address", stationPoint.address.get(i));
			listItem.add(map);
		}
		MySelectAddrAdapter listItemAdapter = new MySelectAddrAdapter(this, listItem);
		listStationQuery.setAdapter(listItemAdapter);
		listStationQuery.setVisibility(View.VISIBLE);
		layoutStationRecord.setVisibility(View.INVISIBLE);
		listStationQuery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int order, long id) {
				mlon = stationPoint.lon.get(order);
				mlat = stationPoint.lat.get(order);

				Intent iIntent = new Intent();
				iIntent.putExtra("name", stationPoint.name.get(order));
				iIntent.putExtra("lon", mlon);
				iIntent.putExtra("lat", mlat);
				iIntent.setClass(Bus.this, BusArroundStations.class);
				Bus.this.startActivity(iIntent);

			}
		});
	}

	/**
	 * 初始化查询站点列表
	 */
	private void initStationList() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Nearby mode lists busStationList names only; name mode lists the HTTP stations with an
		// address line for type-2 rows.
		if (isNearbyStation) {
			for (int i = 0; i < busStationList.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("textName", busStationList.get(i).getName());
				map.put("textInfo", "");
				listItem.add(map);
			}

			MySimpleAdapter listItemAdapter = new MySimpleAdapter(
					this,
					listItem,
					R.layout.item_two_line_text,
					new String[] { "textName",
							"textInfo" },
					new int[] { R.id.tv1, R.id.tv2 });
			listStationQuery.setAdapter(listItemAdapter);
			listStationQuery.setVisibility(View.VISIBLE);
			layoutStationRecord.setVisibility(View.INVISIBLE);
		} else {
			for (int i = 0; i < stations.searchNumber; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("textName", stations.stationName.get(i));
				if (stations.stationPointType.get(i) == 2) {
					map.put("textInfo", stations.stationAddr.get(i));
				} else {
					map.put("textInfo", "");
				}
				listItem.add(map);
			}

			MySimpleAdapter listItemAdapter = new MySimpleAdapter(
					this,
					listItem,
					R.layout.item_two_line_text,
					new String[] { "textName",
							"textInfo" },
					new int[] { R.id.tv1, R.id.tv2 });
			listStationQuery.setAdapter(listItemAdapter);
			listStationQuery.setVisibility(View.VISIBLE);
			layoutStationRecord.setVisibility(View.INVISIBLE);
		}
		listStationQuery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int order, long id) {
				Intent iIntent = new Intent();
				// The JSON built here becomes the history record, using the same keys the
				// listStation click handler reads back.
				JSONObject object = new JSONObject();
				if (isNearbyStation) {
					iIntent.putExtra("name",
							busStationList.get(order).getName());
					iIntent.putExtra("id", String.valueOf(busStationList
							.get(order).getId()));
					iIntent.putExtra("lon",
							busStationList.get(order).getLon());
					iIntent.putExtra("lat",
							busStationList.get(order).getLat());
					try {
						object.put("name", busStationList.get(order).getName());
						object.put("id", busStationList.get(order).getId());
						object.put("lon", busStationList.get(order).getLon());
						object.put("lat", busStationList.get(order).getLat());
						object.put("addr", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					iIntent.putExtra("name", stations.stationName.get(order));
					iIntent.putExtra("id", String.valueOf(stations.stationId
							.get(order)));
					iIntent.putExtra("lon", stations.stationLon.get(order));
					iIntent.putExtra("lat", stations.stationLat.get(order));
					try {
						object.put("name", stations.stationName.get(order));
						object.put("id", stations.stationId.get(order));
						object.put("lon", stations.stationLon.get(order));
						object.put("lat", stations.stationLat.get(order));
						object.put("addr", stations.stationAddr.get(order));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Type-2 rows open the surrounding-stations screen and are not recorded; other
				// rows open the station detail, are stored in history, and raise the flag so the
				// station list reloads.
				if (stations.stationPointType.get(order) == 2) {
					iIntent.setClass(Bus.this, BusArroundStations.class);
				} else {
					iIntent.setClass(Bus.this, BusStation.class);
					DatabaseAdapter databaseAdapter = new DatabaseAdapter(Bus.this);
					databaseAdapter.insertRecordStation(object.toString());
					databaseAdapter.close();
					updateRecordStation = true;
				}
				startActivity(iIntent);
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	/**
	 * 初始化查询线路列表
	 */
	private void initLineList() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < lines.searchNumber; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("textLineDetail", lines.SE.get(i));
			map.put("textLine", lines.name.get(i));
			listItem.add(map);
		}

		MySimpleAdapter listItemAdapter = new MySimpleAdapter(this, listItem,
				R.layout.item_two_line_text, new String[] { "textLine",
						"textLineDetail" }, new int[] { R.id.tv1, R.id.tv2 });
		listLineQuery.setAdapter(listItemAdapter);
		layoutLineRecord.setVisibility(View.INVISIBLE);
		listLineQuery.setVisibility(View.VISIBLE);
		listLineQuery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int order, long id) {
				Intent iIntent = new Intent();
				String startName = lines.lineStartStationName.get(order);
				String endName = lines.lineEndStationName.get(order);
				iIntent.putExtra("id", String.valueOf(lines.id.get(order)));
				iIntent.putExtra("name", lines.name.get(order));
				iIntent.putExtra("isUp", lines.isUp.get(order));
				iIntent.putExtra("startName", startName);
				iIntent.putExtra("endName", endName);
				// Time text is start-end followed by two spaces.
				iIntent.putExtra("timeInfo", lines.lineStartTime.get(order)
						+ "-" + lines.lineEndTime.get(order) + "  ");
				// The price text fills the normal and season prices into the format string.
				iIntent.putExtra(
						"priceInfo",
						String.format("平常票价%1$s元,季节票%2$s元\nIC卡通用",
								lines.normalPrice.get(order),
								lines.seasonPrice.get(order)));
				iIntent.setClass(Bus.this, BusLineStations.class);
				// The history record uses the keys the listLine click handler reads back; the flag
				// makes the line list reload on return.
				JSONObject object = new JSONObject();
				try {
					object.put("id", lines.id.get(order));
					object.put("name", lines.name.get(order));
					object.put("isUp", lines.isUp.get(order));
					object.put("startName", startName);
					object.put("endName", endName);
					object.put("startTime", lines.lineStartTime.get(order));
					object.put("endTime", lines.lineEndTime.get(order));
					object.put(
							"priceInfo",
							String.format("平常票价%1$s元,季节票%2$s元\nIC卡通用",
									lines.normalPrice.get(order),
									lines.seasonPrice.get(order)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DatabaseAdapter databaseAdapter = new DatabaseAdapter(Bus.this);
				databaseAdapter.insertRecordLine(object.toString());
				databaseAdapter.close();
				updateRecordLine = true;

				startActivity(iIntent);
			}
		});
	}

	/**
	 * Serves the three inflated pages from mList; instantiateItem adds a page and returns that
	 * same view as its key, destroyItem removes it, and isViewFromObject compares by identity.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		/** 页卡滑动关闭显示 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mList.get(position));

		}

		@Override
		public void finishUpdate(View container) {

		}

		/** 获取页卡总数 */
		@Override
		public int getCount() {
			// Always the three pages added in initUi().
			return mList.size();
		}

		/** 页卡初始化显示 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mList.get(position));
			return mList.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The key returned by instantiateItem is the page view itself, so identity is enough.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no pager state; restoreState ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * When a swipe settles, the radio button for the current page is checked, which runs the radio
	 * listener so history reloads and colours update.
	 */
	public class MyOnViewPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int selectedIndex) {

		}

		/** 滑动停止后选中当前页对应的按钮 */
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// 0 is ViewPager.SCROLL_STATE_IDLE, so this runs only after a swipe has finished.
			if (arg0 == 0) {
				switch (mViewpager.getCurrentItem()) {
				case 0:
					btnLeft.setChecked(true);
					break;
				case 1:
					btnMiddle.setChecked(true);
					break;
				case 2:
					btnRight.setChecked(true);
					break;
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}

}
