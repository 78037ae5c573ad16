/*
 * Lists flights between two airports for a given date and seat class, with the rows sorted by time
 * or by price. onCreate reads the route from the Intent, shows the loading dialog and calls
 * Data(). initData builds the query, calls the GetFlightInfo endpoint, and turns the JSON List
 * into PlaneInfo rows in the shared list field. It reports the outcome to handler as a message
 * code: code 0 renders the rows and saves the search to history, and the error codes show a toast
 * and close the screen. The two header listeners change the shared sort and asc fields and run the
 * query again.
 */
package com.yl.hangzhoutransport.model.plane;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MyPlaneInfoAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.PlaneHistroy;
import com.yl.hangzhoutransport.data.PlaneInfo;
import com.yl.hangzhoutransport.db.DatabaseAdapter;
import com.yl.hangzhoutransport.widget.MyListViewPullDown;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaneDetail extends TitleActivity {
	private String start;
	private String end;
	private int seat;
	private String seat2;
	private String date;
	private String start_code;
	private String end_code;
	private LinearLayout click_time;
	private LinearLayout click_money;
	private View view_time;
	private View view_money;
	private MyListViewPullDown plane_list;
	List<PlaneInfo> list;
	private int mPageIndex = 1; // 第几页
	/**
	 * Sent as pagesize along with page 1, so one request is meant to return the whole result set.
	 */
	private int mPageSize = 1000; // 每页最大条数
	Handler handler;
	/**
	 * Server sort key: 4 for the price header, 1 for the time header. The first query sorts by
	 * price, ascending.
	 */
	private int sort = 4;
	private boolean asc = true;
	/**
	 * Separate toggles for the time (a) and price (b) headers. The sort field is shared, so the
	 * header tapped last decides the order.
	 */
	private boolean a = true;
	private boolean b = true;
	/**
	 * Airline names matched by index to planeCode: the AirlineCode at index n gets planeName[n] as
	 * its display prefix.
	 */
	private String[] planeName = { "国航", "东方航空", "南方航空", "海南航空", "厦门航空", "深圳航空",
			"四川航空", "山东航空", "上海航空", "中联航", "欧凯航空", "吉祥航空", "成都航空", "春秋航空", "货运航空",
			"河北航空", "祥鹏航空", "华夏航空", "长龙航空", "西北航空", "北方航空", "西南航空", "新疆航空", "山西航空",
			"港龙航空", "天津航空", "武汉航空", "长安航空", "长城航空", "云南航空", "首都航空" };
	private String[] planeCode = { "CA", "MU", "CZ", "HU", "MF", "ZH", "3U",
			"SC", "FM", "KN", "BK", "HO", "EU", "9C", "CK", "NS", "8L", "G5",
			"GJ", "WH", "CJ", "SZ", "XO", "8C", "KA", "GS", "WU", "2Z", "G8",
			"3Q", "JD" };

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_2_position);
		click_time = (LinearLayout) findViewById(R.id.plane_1);
		click_money = (LinearLayout) findViewById(R.id.plane_2);
		view_time = (View) findViewById(R.id.plane_time);
		view_money = (View) findViewById(R.id.plane_money);
		Intent intent = getIntent();
		plane_list = (MyListViewPullDown) findViewById(R.id.plane_list);

		// Code 5 means the seat comes as a string and is parsed; a non-numeric value throws from
		// parseInt.
		if (intent.getIntExtra("code", -5) == 5) {
			start = intent.getStringExtra("start");
			end = intent.getStringExtra("end");
			start_code = intent.getStringExtra("start_code");
			end_code = intent.getStringExtra("end_code");
			seat2 = intent.getStringExtra("seat");
			seat = Integer.parseInt(seat2);
			date = intent.getStringExtra("date");
		} else {
			start = intent.getStringExtra("start");
			end = intent.getStringExtra("end");
			start_code = intent.getStringExtra("start_code");
			end_code = intent.getStringExtra("end_code");
			// Other callers pass seat as an int; if it is missing, the default -1 becomes type=0
			// in the query.
			seat = intent.getIntExtra("seat", -1);
			date = intent.getStringExtra("date");
		}
		initListener();
		initTitle(start + "-" + end, false);
		// The loading dialog is set so that taps outside it cannot cancel it, before ShowDialog
		// shows it for the first query.
		initLoading("");
		dialog.dismiss();
		dialog.setCanceledOnTouchOutside(false);
		ShowDialog();

		// Outcome codes from initData: 0 means rows were parsed, -1 means no response or no List
		// key, 1 means an empty List, and 2 means bad JSON. Every code except 0 closes the screen.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				// initData never posts -2; it shows the shared error text from SConfig.
				case -2:
					Tools.toast(PlaneDetail.this, SConfig.error);
					finish();
					break;

				case -1:
					Tools.toast(PlaneDetail.this, "没有相关的航班");
					finish();
					break;

				// Builds the list and saves history before closing the dialog.
				case 0:
					show();
					dialogClose();
					break;
				case 1:
					Tools.toast(PlaneDetail.this, "查询无结果");
					finish();
					break;
				case 2:
					Tools.toast(PlaneDetail.this, "查询到错误的数据");
					finish();
					break;
				default:
					break;
				}
			}
		};
		Data();
	}

	public void initListener() {
		click_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ShowDialog();
				// The first tap sorts descending with a down arrow, the next one ascending with an
				// up arrow, and so on.
				if (a == true) {
					a = false;
					sort = 1;
					asc = false;
					view_time.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.plane_down));
					Data();
				} else {
					a = true;
					sort = 1;
					asc = true;
					view_time.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.plane_up));
					Data();
				}
			}
		});
		// Works the same way as the time header, but with sort key 4.
		click_money.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShowDialog();
				if (b == true) {
					b = false;
					sort = 4;
					asc = false;
					view_money.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.plane_down));
					Data();
				} else {
					b = true;
					sort = 4;
					asc = true;
					view_money.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.plane_up));
					Data();
				}
			}
		});
	}

	/**
	 * Returns true only when at least one flight was parsed; in every case the result code is
	 * posted to handler.
	 */
	public boolean initData() {
		String param = "startcode=" + start_code;
		String endParam = "&endcode=" + end_code;
		String dateParam = "&date=" + date;
		// The server type is one more than the seat index, so seat 0 is sent as type=1.
		String typeParam = "&type=" + (seat + 1);
		String sortParam = "&sort=" + sort;
		String ascParam = "&asc=" + asc;
		String pageSizeParam = "&pagesize=" + mPageSize;
		String pageIndexParam = "&pageindex=" + mPageIndex;
		// The query looks like
		// "startcode=A&endcode=B&date=D&type=1&sort=4&asc=true&pagesize=1000&pageindex=1".
		param += endParam + dateParam + typeParam + sortParam + ascParam + pageSizeParam + pageIndexParam;
		String data = HttpTools.httpGet("flight/", "GetFlightInfo", param);

		Tools.Syso("data----------------------->>>>>" + data);
		// A null response is reported like a missing List (-1), that is, as "no matching flights".
		if (data == null) {
			handler.sendEmptyMessage(-1);
			return false;
		} else {
			try {
				JSONObject jsonData = new JSONObject(data);
				if (jsonData.isNull("List")) {
					handler.sendEmptyMessage(-1);
					return false;
				} else {
					JSONArray jsonArray = jsonData.getJSONArray("List");
					if (jsonArray.length() > 0) {
						list = new ArrayList<PlaneInfo>();
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject itemData = jsonArray.getJSONObject(j);
							PlaneInfo plane = new PlaneInfo();
							plane.setArriveTime(itemData.getString("ArriveTime"));
							// Looks up the airline code in the parallel arrays. If it is not
							// listed, Flight is never set for that row.
							for (int n = 0; n < planeCode.length; n++) {
								if (planeCode[n].equals(itemData.getString("AirlineCode"))) {
									plane.setFlight(planeName[n] + itemData.getString("Flight"));
								}
							}

							String str = itemData.getString("CraftType");
							// The first character picks the maker prefix, for example "738"
							// becomes "波音738". An empty CraftType is kept as it is.
							if (str.startsWith("7")) {
								plane.setCraftType("波音" + str);
							} else if (str.startsWith("3")) {
								plane.setCraftType("空客" + str);
							} else {
								plane.setCraftType(str);
							}

							plane.setTakeOffTime(itemData.getString("TakeOffTime"));
							plane.setType(seat+1);
							plane.setPunctualityRate(itemData.getString("PunctualityRate"));
							plane.setStandardPrice(itemData.getString("Price"));
							// Quantity arrives as a string and is turned into an int here.
							plane.setQuantity(Integer.parseInt(itemData.getString("Quantity")));
							list.add(plane);
						}
						handler.sendEmptyMessage(0);
						return true;
					} else {
						handler.sendEmptyMessage(1);
						return false;
					}
				}

			} catch (JSONException e) {
				handler.sendEmptyMessage(2);

				e.printStackTrace();
				return false;
			}
		}
	}

	public void show() {
		// History is written only on a successful query, so failed searches are not recorded.
		setHistory();
		// A new adapter is built each time, so a re-sorted query replaces the rows shown.
		MyPlaneInfoAdapter adapter = new MyPlaneInfoAdapter(this, list);
		plane_list.setAdapter(adapter);
	}

	public void setHistory() {
		DatabaseAdapter db = new DatabaseAdapter(PlaneDetail.this);
		PlaneHistroy plane = new PlaneHistroy();
		plane.setTime(date);
		plane.setStart(start);
		plane.setEnd_code(end_code);
		plane.setStart_code(start_code);
		plane.setEnd(end);
		// The seat index is stored as text, not the seat+1 type sent to the server.
		plane.setSeat(String.valueOf(seat));
		db.PlanePoint(plane);
		db.close();
	}
}
