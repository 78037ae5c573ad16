/*
 * Shows bike-based trip schemes between two points passed in the launching Intent, with one tab
 * per server sort order, and opens a detail screen when a scheme is tapped. onCreate checks the
 * points, records the query, and then calls setOrder. setOrder resets the lists for the chosen
 * order and calls Data(). initData fetches and parses the JSON through setContent and builds a row
 * adapter with initList, and show() reacts to the numeric codes sent to the QueryHandler. A
 * separate Looper thread asks the map SDK for a transit route only to read its taxi fare. Each
 * order fills its own numbered set of lists, with a parallel EX set chosen by the static isEX
 * flag, and onDestroy empties them.
 */
package com.yl.hangzhoutransport.model.bike;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.yl.hangzhoutransport.ActivityContainer;
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MySimpleAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.BusTransferList;
import com.yl.hangzhoutransport.data.LineDetails;
import com.yl.hangzhoutransport.db.DatabaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order values 1, 2 and 3 map to the list sets numbered 3, 1 and 2. initData, show, setOrder and
 * the item click handler all follow that same mapping, so a change to it has to be made in all
 * four places.
 */
public class BikeTransferSchemes extends TitleActivity implements View.OnClickListener {
	private ListView listView;
	private String startName;// 起点名称
	private double startLon;// 起点经度
	private double startLat;// 起点维度
	private String endName;// 终点名称
	private double endLon;// 终点经度
	private double endLat;// 终点维度

	/**
	 * Sort order sent to the server as the order parameter. 2 is the default and matches the first
	 * tab, rb1.
	 */
	private int order = 2;
	private List<String> busLine1;// 方案1路线
	private List<String> busLine2;// 方案2路线
	private List<String> busLine3;// 方案3路线

	private int number1;// 方案1多少条线路
	private int number2;// 方案2多少条线路
	private int number3;// 方案3多少条线路

	private MySimpleAdapter adapter1;
	private MySimpleAdapter adapter2;
	private MySimpleAdapter adapter3;

	private List<String> busLine1EX;// 方案1路线
	private List<String> busLine2EX;// 方案2路线
	private List<String> busLine3EX;// 方案3路线

	private int number1EX;// 方案1多少条线路
	private int number2EX;// 方案2多少条线路
	private int number3EX;// 方案3多少条线路

	private MySimpleAdapter adapter1EX;
	private MySimpleAdapter adapter2EX;
	private MySimpleAdapter adapter3EX;

	private RadioGroup mTab;
	private RadioButton buttonOrder1;
	private RadioButton buttonOrder2;
	private RadioButton buttonOrder3;

	/**
	 * Static and public, so every instance shares it. It selects the EX lists and adapters over
	 * the plain ones wherever both exist.
	 */
	public static boolean isEX = false;

	private TextView textStart, textEnd;

	/**
	 * Holds the segment objects of the most recent setContent call only, one inner list per
	 * scheme. Each call replaces it, whichever order or set was parsed.
	 */
	public static List<List<BusTransferList>> tsList;

	/**
	 * For each of these, the outer list has one entry per scheme, at that scheme's row position,
	 * and the inner list has one entry per point of its NewList, in JSON order.
	 */
	public static List<List<Integer>> type1, type2, type3;// 每个点类型
	public static List<List<Double>> lon1, lat1, lon2, lat2, lon3, lat3;// 位置坐标
	public static List<List<String>> info1, info2, info3;// 线路信息
	public static List<Integer> dis1, dis2, dis3;// 距离(米)
	public static List<Double> price1, price2, price3;// 费用
	public static List<Integer> time1, time2, time3;// 时间

	public static List<List<Integer>> type1EX, type2EX, type3EX;// 每个点类型
	public static List<List<Double>> lon1EX, lat1EX, lon2EX, lat2EX, lon3EX, lat3EX;// 位置坐标
	public static List<List<String>> info1EX, info2EX, info3EX;// 线路信息
	/**
	 * Unlike the point lists, these EX totals are private and are read only by initList and the
	 * item click handler.
	 */
	private List<Integer> dis1EX, dis2EX, dis3EX;// 距离(米)
	private List<Double> price1EX, price2EX, price3EX;// 费用
	private List<Integer> time1EX, time2EX, time3EX;// 时间

	private View viewCover;

	private MKPlanNode nodeStart, nodeEnd;// 算路起终点
	private MKSearch mSearch;

	private TextView tvTaxiPay;

	/**
	 * Written by the transit search callback and displayed by show() when code 101 arrives.
	 */
	private int taixPay;// 打车花费

	/**
	 * Read from the Intent and passed on to the database record, to the server query as allday,
	 * and to the detail screen.
	 */
	private boolean isAllDay = false;

	/**
	 * Volatile because the taxi thread writes it, while onDestroy on the main thread and the
	 * search callback read it to quit that loop.
	 */
	private volatile Looper taxiLooper;// 打车花费查询线程的Looper

	/**
	 * true hides the cover view and false shows it. setOrder shows it before each query. The
	 * failure paths hide it directly, and the success path hides it in show().
	 */
	public void setViewIsGone(boolean isGone) {
		if (isGone) {
			viewCover.setVisibility(View.GONE);
		} else {
			viewCover.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bike_transfer_schemes);
		handler = new QueryHandler(this);
		typeRightOnclick = 2;
		initTitle("出行线路", false);

		Intent intent = getIntent();
		startName = intent.getStringExtra("startName");
		// A missing coordinate extra defaults to -1.
		startLon = intent.getDoubleExtra("startLon", -1);
		startLat = intent.getDoubleExtra("startLat", -1);
		endName = intent.getStringExtra("endName");
		endLon = intent.getDoubleExtra("endLon", -1);
		endLat = intent.getDoubleExtra("endLat", -1);
		isAllDay = intent.getBooleanExtra("isAllDay", false);

		// Compares both coordinates for exact equality. Two missing points, -1/-1 and -1/-1, also
		// land here, so the user sees the same-point message rather than the invalid-coordinate
		// one. Code 100 makes show() display a toast and close the screen.
		if(startLon == endLon && startLat == endLat){
			try {
				if (handler != null)
					handler.sendEmptyMessage(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The query is stored before the coordinates are checked, so a pair containing a
			// negative value is still recorded.
			DatabaseAdapter db = new DatabaseAdapter(this);
			db.insertRecordBikeTransfer(startName, startLon, startLat, endName, endLon, endLat, isAllDay);
			db.close();
			
			BikeStationQuery.updateRecordTransfer = true;
			
			// Any negative longitude or latitude counts as invalid, which also covers the -1
			// default. Only points with all four coordinates non-negative reach the list setup and
			// the queries.
			if (startLon < 0 || startLat < 0 || endLon < 0 || endLat < 0) {
				Tools.toast(this, "无效的经纬度！");
				finishActivity();
			} else {
				textStart = (TextView) findViewById(R.id.tvStartName);
				textEnd = (TextView) findViewById(R.id.tvEndName);
				tvTaxiPay = (TextView) findViewById(R.id.tvTaixPay);
				textStart.setText(startName);
				textEnd.setText(endName);
				listView = (ListView) findViewById(R.id.list);
				// A tap passes the row position and the search inputs to BikeTransferScheme,
				// together with the time, distance and line text of that row, read from the lists
				// of the current order.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
						Intent intent = new Intent();
						intent.putExtra("order", order);
						intent.putExtra("id", position);
						intent.putExtra("startName", startName);
						intent.putExtra("startLon", startLon);
						intent.putExtra("startLat", startLat);
						intent.putExtra("endName", endName);
						intent.putExtra("endLon", endLon);
						intent.putExtra("endLat", endLat);
						intent.putExtra("isAllDay", isAllDay);
						// These keep 0 and null only if order lies outside 1 to 3.
						int time = 0;
						int dis = 0;
						String busLine = null;
						// Uses the same order-to-set mapping as initData: order 1 reads set 3,
						// order 2 reads set 1, order 3 reads set 2, each from the EX lists when
						// isEX is true. position indexes these lists directly because initList
						// built row i from element i.
						switch (order) {
						case 1:
							time = isEX ? time3EX.get(position) : time3.get(position);
							dis = isEX ? dis3EX.get(position) : dis3.get(position);
							if (isEX) {
								busLine = busLine3EX.get(position);
							} else {
								busLine = busLine3.get(position);
							}
							break;
						case 2:
							time = isEX ? time1EX.get(position) : time1.get(position);
							dis = isEX ? dis1EX.get(position) : dis1.get(position);
							if (isEX) {
								busLine = busLine1EX.get(position);
							} else {
								busLine = busLine1.get(position);
							}
							break;
						case 3:
							time = isEX ? time2EX.get(position) : time2.get(position);
							dis = isEX ? dis2EX.get(position) : dis2.get(position);
							if (isEX) {
								busLine = busLine2EX.get(position);
							} else {
								busLine = busLine2.get(position);
							}
							break;
						}
						// The detail text leaves out the price shown in the list row; for example,
						// time 35 and distance 4200 give 全程约35分钟/4200米.
						intent.putExtra("textInfo", "全程约" + time + "分钟/" + dis + "米");
						intent.putExtra("busLine", busLine);
						intent.setClass(BikeTransferSchemes.this, BikeTransferScheme.class);
						startActivity(intent);
						
						// Called right after startActivity so the slide animation applies to this
						// transition.
						overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
					}
				});
				// 初始化
				init();
				// Reset to 2 to match the initially selected tab rb1 before the first query.
				// setOrder reads the field through initData, not only its argument.
				order = 2;
				// 初始化listView
				setOrder(order);
				
				// The taxi estimate runs on its own thread. Looper.prepare gives that thread a
				// message queue, and loop() blocks there dispatching it. The looper is quit when the
				// transit result arrives or when the screen is destroyed, ending the thread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Looper.prepare();
						// Kept in the field so the transit callback and onDestroy can quit this
						// thread's loop.
						taxiLooper = Looper.myLooper();
						getTaxiPay();
						Looper.loop();
					}
				}).start();
			}
		}
	}

	/**
	 * 获取打车预计花费
	 */
	private void getTaxiPay(){
		// Builds a fresh MKSearch bound to the map manager held in MyApplication and starts a
		// transit search. The listener acts only on the transit result; every other callback is
		// empty.
		mSearch = new MKSearch();
		nodeStart = new MKPlanNode();
		nodeStart.name = startName;
		// GeoPoint takes integer microdegrees, so a latitude of 30.25 becomes 30250000. The int
		// cast drops anything past the sixth decimal.
		nodeStart.pt = new GeoPoint((int) (startLat * 1E6), (int) (startLon * 1E6));
		nodeEnd = new MKPlanNode();
		nodeEnd.name = endName;
		nodeEnd.pt = new GeoPoint((int) (endLat * 1E6), (int) (endLon * 1E6));
		
		MyApplication app = (MyApplication) this.getApplication();
		mSearch.init(MyApplication.mBMapMan, new MKSearchListener() {

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
				// The looper is quit first, whatever the outcome, so the taxi thread ends even
				// when the search fails.
				if (taxiLooper != null)
					taxiLooper.quit();
				// A nonzero error or a null result leaves the fare label hidden, because code 101
				// is never sent.
				if (error != 0 || res == null) {
					return;
				}
				taixPay = res.getTaxiPrice();
				// 获取出租车花费
				try {
					if (handler != null)
						handler.sendEmptyMessage(101);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
				
			}
		});
		// SConfig.city is passed as the city the transit search runs in.
		mSearch.transitSearch(SConfig.city, nodeStart, nodeEnd);
	}

	@Override
	public void doLoadingNoClose(){
		// Only closes the loading dialog through the superclass dialogClose.
		super.dialogClose();
	}
	
	/**
	 * Binds the cover and tab views and maps the tabs to orders: rb1 to 2, rb2 to 3 and rb3 to 1.
	 * Each change assigns the field before calling setOrder, so switching tabs always fetches
	 * again instead of reusing an earlier adapter.
	 */
	public void init() {
		viewCover = findViewById(R.id.view_cover);

		mTab = (RadioGroup) findViewById(R.id.bottomRg);
		buttonOrder1 = (RadioButton) findViewById(R.id.rb1);
		buttonOrder2 = (RadioButton) findViewById(R.id.rb2);
		buttonOrder3 = (RadioButton) findViewById(R.id.rb3);

		mTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb1:
					order = 2;
					// 显示列表内容
					setOrder(order);
					break;
				case R.id.rb2:
					order = 3;
					// 显示列表内容
					setOrder(order);
					break;
				case R.id.rb3:
					order = 1;
					// 显示列表内容
					setOrder(order);
					break;
				}
			}
		});
	}

	/**
	 * Shows the dialog and the cover, detaches the list's adapter, drops the stored adapter, and
	 * gives every list of the matching set a new empty instance before calling Data(). The lists
	 * have to be fresh because setContent only appends. The parameter shadows the field, and
	 * initData reads the field, so callers set the field first.
	 */
	public void setOrder(int order) {
		ShowDialog();
		setViewIsGone(false);
		switch (order) {
		case 1:
			if (!isEX) {
				adapter3 = null;
				listView.setAdapter(null);
				dis3 = new ArrayList<Integer>();
				price3 = new ArrayList<Double>();
				time3 = new ArrayList<Integer>();
				busLine3 = new ArrayList<String>();
				lon3 = new ArrayList<List<Double>>();
				lat3 = new ArrayList<List<Double>>();
				type3 = new ArrayList<List<Integer>>();
				info3 = new ArrayList<List<String>>();
			} else {
				adapter3EX = null;
				listView.setAdapter(null);
				dis3EX = new ArrayList<Integer>();
				price3EX = new ArrayList<Double>();
				time3EX = new ArrayList<Integer>();
				busLine3EX = new ArrayList<String>();
				lon3EX = new ArrayList<List<Double>>();
				lat3EX = new ArrayList<List<Double>>();
				type3EX = new ArrayList<List<Integer>>();
				info3EX = new ArrayList<List<String>>();
			}
			Data();
			break;

		case 2:
			if (!isEX) {
				adapter1 = null;
				listView.setAdapter(null);
				dis1 = new ArrayList<Integer>();
				price1 = new ArrayList<Double>();
				time1 = new ArrayList<Integer>();
				busLine1 = new ArrayList<String>();
				lon1 = new ArrayList<List<Double>>();
				lat1 = new ArrayList<List<Double>>();
				type1 = new ArrayList<List<Integer>>();
				info1 = new ArrayList<List<String>>();
			} else {
				adapter1EX = null;
				listView.setAdapter(null);
				dis1EX = new ArrayList<Integer>();
				price1EX = new ArrayList<Double>();
				time1EX = new ArrayList<Integer>();
				busLine1EX = new ArrayList<String>();
				lon1EX = new ArrayList<List<Double>>();
				lat1EX = new ArrayList<List<Double>>();
				type1EX = new ArrayList<List<Integer>>();
				info1EX = new ArrayList<List<String>>();
			}
			Data();
			break;

		case 3:
			if (!isEX) {
				adapter2 = null;
				listView.setAdapter(null);
				dis2 = new ArrayList<Integer>();
				price2 = new ArrayList<Double>();
				time2 = new ArrayList<Integer>();
				busLine2 = new ArrayList<String>();
				lon2 = new ArrayList<List<Double>>();
				lat2 = new ArrayList<List<Double>>();
				type2 = new ArrayList<List<Integer>>();
				info2 = new ArrayList<List<String>>();
			} else {
				adapter2EX = null;
				listView.setAdapter(null);
				dis2EX = new ArrayList<Integer>();
				price2EX = new ArrayList<Double>();
				time2EX = new ArrayList<Integer>();
				busLine2EX = new ArrayList<String>();
				lon2EX = new ArrayList<List<Double>>();
				lat2EX = new ArrayList<List<Double>>();
				type2EX = new ArrayList<List<Integer>>();
				info2EX = new ArrayList<List<String>>();
			}
			Data();
			break;
		}
	}

	/**
	 * Builds one row per scheme for i from 0 to number-1, reading element i of each list, so every
	 * list must hold at least number entries. For example, time 35, distance 4200 and price 2.0
	 * give 全程约35分钟/4200米,2.0元 under the label 方案1. The keys feed tvOrder, tvInfo and tvDetail in
	 * that order.
	 */
	public MySimpleAdapter initList(int number, List<Integer> time, List<Integer> dis, List<Double> price,
			List<String> busLine) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// 每个方案对应列表中的一项
		for (int i = 0; i < number; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("textOrder", "方案" + (i + 1));// 方案
			map.put("textLine", busLine.get(i));// 公交线路
			map.put("textInfo", "全程约" + String.valueOf(time.get(i)) + "分钟/" + String.valueOf(dis.get(i)) + "米,"
					+ String.valueOf(price.get(i)) + "元");// 时间/距离/费用
			listItem.add(map);
		}
		// ListView需要的数据Adapter
		MySimpleAdapter listItemAdapter = new MySimpleAdapter(this, listItem, // 数据源
				R.layout.item_bus_transfer, // ListItem的XML实现
				// 数据项的键
				new String[] { "textOrder", "textLine", "textInfo" },
				// 列表项中对应的控件ID
				new int[] { R.id.tvOrder, R.id.tvInfo, R.id.tvDetail });
		return listItemAdapter;
	}

	@Override
	public boolean initData() {
		try {
			// Asks for ten schemes and passes the sort order, bike=2, the all-day flag and
			// onlybike=true. The coordinates use Java's default double formatting.
			String params = "startlongitude=" + startLon + "&startlatitude=" + startLat + "&endlongitude=" + endLon
					+ "&endlatitude=" + endLat + "&count=10&order=" + order + "&bike="+2+"&allday="+isAllDay+"&onlybike=true";
			String data = HttpTools.httpGet("traffictransfer/assembled/new/", "GetNewTrafficTransfer", params);
			if (data == null) {
				setViewIsGone(true);
				if (handler != null)
					handler.sendEmptyMessage(-1);
				return false;
			}
			JSONObject jsonData = new JSONObject(data);
			Tools.Syso("data--" + data);
			// getJSONArray throws when list is missing or is not an array, and the catch below
			// turns that into code 2.
			JSONArray list = jsonData.getJSONArray("list");
			if (list.length() == 0) {
				setViewIsGone(true);
				if (handler != null)
					handler.sendEmptyMessage(1);
				return false;
			}

			// isEX picks the EX set. Inside each branch, order picks the numbered set, using the
			// same mapping as the item click handler.
			if (!isEX) {
				switch (order) {
				case 1:
					number3 = list.length();
					setContent(list, number3, dis3, price3, time3, busLine3, lon3, lat3, type3, info3);
					adapter3 = initList(number3, time3, dis3, price3, busLine3);
					break;
				case 2:
					number1 = list.length();
					setContent(list, number1, dis1, price1, time1, busLine1, lon1, lat1, type1, info1);
					Log.i("info", "busLine1----" + busLine1.size());
					adapter1 = initList(number1, time1, dis1, price1, busLine1);
					break;
				case 3:
					number2 = list.length();
					setContent(list, number2, dis2, price2, time2, busLine2, lon2, lat2, type2, info2);
					adapter2 = initList(number2, time2, dis2, price2, busLine2);
					break;
				}
			} else {
				switch (order) {
				case 1:
					number3EX = list.length();
					setContent(list, number3EX, dis3EX, price3EX, time3EX, busLine3EX, lon3EX, lat3EX, type3EX,
							info3EX);
					adapter3EX = initList(number3EX, time3EX, dis3EX, price3EX, busLine3EX);
					break;
				case 2:
					number1EX = list.length();
					setContent(list, number1EX, dis1EX, price1EX, time1EX, busLine1EX, lon1EX, lat1EX, type1EX,
							info1EX);
					adapter1EX = initList(number1EX, time1EX, dis1EX, price1EX, busLine1EX);
					break;
				case 3:
					number2EX = list.length();
					setContent(list, number2EX, dis2EX, price2EX, time2EX, busLine2EX, lon2EX, lat2EX, type2EX,
							info2EX);
					adapter2EX = initList(number2EX, time2EX, dis2EX, price2EX, busLine2EX);
					break;
				}
			}
		} catch (Exception e) {
			if (handler != null)
				handler.sendEmptyMessage(2);
			setViewIsGone(true);
			return false;
		}
		if (handler != null)
			handler.sendEmptyMessage(0);
		return true;
	}

	public void setContent(JSONArray list, int number, List<Integer> dis, List<Double> price, List<Integer> time,
			List<String> busLine, List<List<Double>> lon, List<List<Double>> lat, List<List<Integer>> type,
			List<List<String>> info) {
		// Replaced, not appended to, so it always holds only the last parsed order.
		tsList = new ArrayList<List<BusTransferList>>();
		// Each scheme appends one value to dis, price, time and busLine, and one inner list to
		// lon, lat, type and info, so all lists stay aligned by scheme index. A failure on scheme
		// i sends code 1, hides the cover and returns without parsing the schemes after it.
		for (int i = 0; i < number; i++) {
			try {
				List<BusTransferList> ts = new ArrayList<BusTransferList>();

				JSONObject item;
				item = list.getJSONObject(i);
				dis.add(item.getInt("Distance"));
				price.add(item.getDouble("Price"));
				time.add(item.getInt("Time"));

				// isNull is true both for a missing key and for a JSON null, and either case gives
				// the line text 无需乘车.
				if (!item.isNull("LineList")) {
					JSONArray busArray;
					busArray = item.getJSONArray("LineList");
					int busNumber = busArray.length();
					String busInfo = "";
					// Puts " -> " only between names, so ["B1", "K2"] becomes "B1 -> K2", one name
					// stays as it is, and an empty array gives an empty string.
					for (int j = 0; j < busNumber; j++) {
						if (j < busNumber - 1) {
							// 不是最后一条公交，在名称后面加上" -> "
							busInfo += busArray.getString(j) + " -> ";
						} else {
							busInfo += busArray.getString(j);
						}
					}
					busLine.add(busInfo);
				} else {
					busLine.add("无需乘车");
				}

				// NewList is required; getJSONArray throws without it. Each element is one point
				// of the route, giving its coordinates, type and Direction text as well as a
				// BusTransferList with the station fields.
				JSONArray array = item.getJSONArray("NewList");
				List<Double> tempLon = new ArrayList<Double>();
				List<Double> tempLat = new ArrayList<Double>();
				List<Integer> tempType = new ArrayList<Integer>();
				List<String> tempInfo = new ArrayList<String>();

				for (int j = 0; j < array.length(); j++) {
					JSONObject content;

					content = array.getJSONObject(j);
					tempLon.add(content.getDouble("Longitude"));
					tempLat.add(content.getDouble("Latitude"));
					tempType.add(content.getInt("Type"));
					tempInfo.add(content.getString("Direction"));

					BusTransferList b = new BusTransferList();
					b.setStartStationId(content.getInt("StartStationId"));
					b.setDirection(content.getString("Direction"));
					b.setDistance(content.getInt("Distance"));
					b.setLatitude(content.getDouble("Latitude"));
					b.setLongitude(content.getDouble("Longitude"));
					b.setStartLat(content.getDouble("StartLatitude"));
					b.setStartlon(content.getDouble("StartLongitude"));
					b.setType(content.getInt("Type"));
					b.setStationId(content.getInt("StationId"));
					b.setStationName(content.getString("StationName"));
					b.setStationType(content.getInt("StationType"));

					Tools.Syso(content.getInt("StationType") + "-->" + "---?" + content.getString("StationName")
							+ "----<<" + content.getInt("StationId"));

					// LineDetails is optional. The segment keeps null when the key is absent or
					// holds a JSON null.
					if (!content.isNull("LineDetails")) {
						JSONObject content2 = content.getJSONObject("LineDetails");

						int Direct = content2.getInt("Direct");
						int Distance = content2.getInt("Distance");
						String EndTime = content2.getString("EndTime");
						int Id = content2.getInt("Id");
						String LineType = content2.getString("LineType");
						String Name = content2.getString("Name");
						double Price = content2.getDouble("Price");
						String StartTime = content2.getString("StartTime");
						int StationCount = content2.getInt("StationCount");

						LineDetails l = new LineDetails(Direct, Distance, EndTime, Id, LineType, Name, Price,
								StartTime, StationCount);
						b.setLineDetails(l);
					} else {
						b.setLineDetails(null);
					}

					ts.add(b);
				}
				// The inner lists are added only after every point of the scheme has parsed, so a
				// failing point leaves no partial point lists for that scheme.
				lon.add(tempLon);
				lat.add(tempLat);
				type.add(tempType);
				info.add(tempInfo);

				tsList.add(ts);
			} catch (JSONException e) {
				e.printStackTrace();
				if (handler != null)
					handler.sendEmptyMessage(1);
				setViewIsGone(true);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				if (handler != null)
					handler.sendEmptyMessage(1);
				setViewIsGone(true);
				return;
			}
		}
	}

	/**
	 * Branches on handler.tag, whose values match the codes sent in this class. 0 attaches the
	 * adapter for the current order and isEX and hides the cover, 101 shows the taxi fare, and
	 * 100, -1, 1 and 2 show a toast and close the screen. Any other tag, or a null handler, does
	 * nothing.
	 */
	@Override
	public void show() {

		if (handler != null)
			if (handler.tag == 0) {
				switch (order) {
				case 1:
					listView.setAdapter(isEX ? adapter3EX : adapter3);
					break;
				case 2:
					listView.setAdapter(isEX ? adapter1EX : adapter1);
					break;
				case 3:
					listView.setAdapter(isEX ? adapter2EX : adapter2);
					break;
				}
				setViewIsGone(true);
			} else if(handler.tag == 100){
				Tools.toast(this, "起点和终点不能相同，请重新选择！");
				finishActivity();
			} else if(handler.tag == 101){
				findViewById(R.id.ivTaix).setVisibility(View.VISIBLE);
				// %1$d prints taixPay as a whole number; for example, 28 gives 打车约28元.
				tvTaxiPay.setText(String.format("打车约%1$d元", taixPay));
			} else if (handler.tag == -1) {
				// Shows the message in SConfig.error when it holds text, and otherwise a
				// no-response message.
				if (SConfig.error == null || "".equals(SConfig.error))
					Tools.toast(this, "服务器无响应");
				else
					Tools.toast(this, SConfig.error);
				finishActivity();
			} else if (handler.tag == 1) {
				Tools.toast(this, "查询无结果");
				finishActivity();
			} else if (handler.tag == 2) {
				Tools.toast(this, "查询无结果");
				finishActivity();
			}
	}

	/**
	 * Shows a centred confirmation popup anchored to the list. Confirming exits every activity
	 * through ActivityContainer and then dismisses the popup.
	 */
	@Override
	protected void HandleRightOnclick() {
		super.HandleRightOnclick();
		this.getLoginPopInstance(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityContainer.getInstance().exitAllActivity();
				popLogin.dismiss();
			}
		});
		tvInfo.setText("温馨提示\n点击确定返回首页");
		popLogin.showAtLocation(listView, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Quits the taxi looper first so that thread's loop() returns, then clears and nulls every
	 * result list. The non-EX lists and the EX point and info lists are static, so clearing them
	 * also empties them for any other code that reads them through the class.
	 */
	@Override
	protected void onDestroy() {
		if (taxiLooper != null)
			taxiLooper.quit();
		if (dis1 != null) {
			dis1.clear();
			dis1 = null;
		}

		if (price1 != null) {
			price1.clear();
			price1 = null;
		}

		if (time1 != null) {
			time1.clear();
			time1 = null;
		}
		
		if (busLine1 != null) {
			busLine1.clear();
			busLine1 = null;
		}

		if (lon1 != null) {
			lon1.clear();
			lon1 = null;
		}
		if (lat1 != null) {
			lat1.clear();
			lat1 = null;
		}
		if (type1 != null) {
			type1.clear();
			type1 = null;
		}

		if (info1 != null) {
			info1.clear();
			info1 = null;
		}

		if (dis2 != null) {
			dis2.clear();
			dis2 = null;
		}

		if (price2 != null) {
			price2.clear();
			price2 = null;
		}

		if (time2 != null) {
			time2.clear();
			time2 = null;
		}

		if (busLine2 != null) {
			busLine2.clear();
			busLine2 = null;
		}

		if (lon2 != null) {
			lon2.clear();
			lon2 = null;
		}
		if (lat2 != null) {
			lat2.clear();
			lat2 = null;
		}
		if (type2 != null) {
			type2.clear();
			type2 = null;
		}

		if (info2 != null) {
			info2.clear();
			info2 = null;
		}

		if (dis3 != null) {
			dis3.clear();
			dis3 = null;
		}

		if (price3 != null) {
			price3.clear();
			price3 = null;
		}

		if (time3 != null) {
			time3.clear();
			time3 = null;
		}

		if (busLine3 != null) {
			busLine3.clear();
			busLine3 = null;
		}

		if (lon3 != null) {
			lon3.clear();
			lon3 = null;
		}
		if (lat3 != null) {
			lat3.clear();
			lat3 = null;
		}
		if (type3 != null) {
			type3.clear();
			type3 = null;
		}

		if (info3 != null) {
			info3.clear();
			info3 = null;
		}

		if (price1EX != null) {
			price1EX.clear();
			price1EX = null;
		}

		if (dis1EX != null) {
			dis1EX.clear();
			dis1EX = null;
		}

		if (time1EX != null) {
			time1EX.clear();
			time1EX = null;
		}

		if (busLine1EX != null) {
			busLine1EX.clear();
			busLine1EX = null;
		}

		if (lon1EX != null) {
			lon1EX.clear();
			lon1EX = null;
		}
		if (lat1EX != null) {
			lat1EX.clear();
			lat1EX = null;
		}
		if (type1EX != null) {
			type1EX.clear();
			type1EX = null;
		}

		if (info1EX != null) {
			info1EX.clear();
			info1EX = null;
		}
		if (dis2EX != null) {
			dis2EX.clear();
			dis2EX = null;
		}

		if (price2EX != null) {
			price2EX.clear();
			price2EX = null;
		}

		if (time2EX != null) {
			time2EX.clear();
			time2EX = null;
		}

		if (busLine2EX != null) {
			busLine2EX.clear();
			busLine2EX = null;
		}

		if (lon2EX != null) {
			lon2EX.clear();
			lon2EX = null;
		}
		if (lat2EX != null) {
			lat2EX.clear();
			lat2EX = null;
		}
		if (type2EX != null) {
			type2EX.clear();
			type2EX = null;
		}

		if (info2EX != null) {
			info2EX.clear();
			info2EX = null;
		}

		if (dis3EX != null) {
			dis3EX.clear();
			dis3EX = null;
		}

		if (price3EX != null) {
			price3EX.clear();
			price3EX = null;
		}

		if (time3EX != null) {
			time3EX.clear();
			time3EX = null;
		}

		if (busLine3EX != null) {
			busLine3EX.clear();
			busLine3EX = null;
		}

		if (lon3EX != null) {
			lon3EX.clear();
			lon3EX = null;
		}
		if (lat3EX != null) {
			lat3EX.clear();
			lat3EX = null;
		}
		if (type3EX != null) {
			type3EX.clear();
			type3EX = null;
		}

		if (info3EX != null) {
			info3EX.clear();
			info3EX = null;
		}
		super.onDestroy();
	}
}
