/*
 * Shows the trains between the two stations passed in as the "start" and "end" extras, and
 * re-queries in a new order when one of three header bars is tapped. onCreate wires the views,
 * opens the progress dialog and calls Data(). initData builds the query from SConfig.trainTypes,
 * SConfig.trainTimes and the current sort fields, then fetches and parses the JSON, filters trains
 * by name, stores them in list and posts a status code to the QueryHandler. show() acts on that
 * code: on 0 it binds list to the ListView, and on -2, -1, 1 or 2 it toasts and finishes the
 * activity. sort and asc are shared between the header listeners and initData, so they must be set
 * before Data() runs.
 */
package com.yl.hangzhoutransport.model.train;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MyTrainTypeAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.MyTrainInfo;
import com.yl.hangzhoutransport.widget.MyListViewPullDown;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainQuery extends TitleActivity {
	private String start, end;
	private MyListViewPullDown train_num;
	private List<MyTrainInfo> list;
	private LinearLayout type, price, route;
	private View price_view, type_view, route_view;
	/**
	 * Sent unchanged on every request together with mPageSize, so a single page of up to 1000
	 * trains is fetched.
	 */
	private int mPageIndex = 1;// 当前页面索引（从1开始，默认值1）
	private int mPageSize = 1000;// 每一页大小
	/**
	 * One direction flag per header, each starting true, so the first tap on any header sorts
	 * descending. The flags are independent: tapping price after type still starts price at
	 * descending.
	 */
	private boolean typeFlag = true, priceFlag = true, routeFlag = true;
	/**
	 * Sort code sent as &sort=: 1 from the type header, 2 from price and 3 from distance. It stays
	 * 1 until a header is tapped.
	 */
	private int sort = 1;
	private boolean asc = true;// true:升序,false:降序

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.train_type_num);
		Intent intent = getIntent();
		start = intent.getStringExtra("start");
		end = intent.getStringExtra("end");
		initTitle(start + "-" + end, false);

		type = (LinearLayout) findViewById(R.id.train_type);
		price = (LinearLayout) findViewById(R.id.train_price);
		route = (LinearLayout) findViewById(R.id.train_distance);
		train_num = (MyListViewPullDown) findViewById(R.id.train_type_list);

		price_view = (View) findViewById(R.id.price_image);
		type_view = (View) findViewById(R.id.type_image);
		route_view = (View) findViewById(R.id.route_image);
		// show() closes this dialog via dialogClose() only on status 0; the other handled statuses
		// finish the activity instead.
		ShowDialog();
		// Must exist before Data(), since initData reports every outcome through handler.
		handler = new QueryHandler(this);
		Data();
		train_num.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes list directly, which is the same list handed to the adapter in
				// initList. The train name goes to TrainInfo under "input", the same key the
				// search screen uses.
				String input = list.get(position).getStation_train_name();
				Intent intent = new Intent(TrainQuery.this, TrainInfo.class);
				intent.putExtra("input", input);
				startActivity(intent);
			}
		});
		type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Example: the first tap sets sort=1, asc=false and the down icon; the second sets
				// asc=true and the up icon. Each tap shows the dialog and queries again.
				if(typeFlag){
					sort = 1;
					asc = false;
					typeFlag = false;
					type_view.setBackgroundDrawable(getResources().getDrawable(R.drawable.plane_down));
					ShowDialog();
					Data();
				}else{
					sort = 1;
					asc = true;
					typeFlag = true;
					type_view.setBackgroundDrawable(getResources().getDrawable(R.drawable.plane_up));
					ShowDialog();
					Data();
				}
			}
		});
		price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same toggle as the type header, using sort=2 and priceFlag.
				if(priceFlag){
					sort = 2;
					asc = false;
					priceFlag = false;
					price_view.setBackgroundDrawable(getResources().getDrawable(R.drawable.plane_down));
					ShowDialog();
					Data();
				}else{
					sort = 2;
					asc = true;
					priceFlag = true;
					price_view.setBackgroundDrawable(getResources().getDrawable(R.drawable.plane_up));
					ShowDialog();
					Data();
				}
			}
		});
		route.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle again, using sort=3 and routeFlag.
				if(routeFlag){
					sort = 3;
					asc = false;
					routeFlag = false;
					route_view.setBackgroundDrawable(getResources().getDrawable(R.drawable.plane_down));
					ShowDialog();
					Data();
				}else{
					sort = 3;
					asc = true;
					routeFlag = true;
					route_view.setBackgroundDrawable(getResources().getDrawable(R.drawable.plane_up));
					ShowDialog();
					Data();
				}
			}
		});
	}

	/**
	 * 加载两站之间的列车信息
	 */
	@Override
	public boolean initData() {
		Tools.Syso("SConfig.trainTypes:" + SConfig.trainTypes);
		// Defaults to "G/C" when nothing is configured; otherwise the entries are joined with "|"
		// in list order, so [D, G/C] gives "D|G/C". Each two-type pair is matched below in both
		// orders, and three types fall through to the final branch.
		String traintypes = "G/C";
		int traintime = SConfig.trainTimes;
		if (SConfig.trainTypes != null && SConfig.trainTypes.size() > 0) {
			traintypes = SConfig.trainTypes.get(0);
			if (SConfig.trainTypes.size() > 1) {
				for (int i = 1; i < SConfig.trainTypes.size(); i++) {
					traintypes += "|" + SConfig.trainTypes.get(i);
				}
			}
		}
		String type1 = "G/C";
		String type2 = "D";
		String type3 = "P";
		String type4 = "G/C|D";
		String type5 = "D|G/C";
		String type6 = "G/C|P";
		String type7 = "P|G/C";
		String type8 = "P|D";
		String type9 = "D|P";
		String type10 = "G/C|P|D";
		// 将所选车型换算为请求参数中的车型
		String traintype2;
		// Example: "D|G/C" matches type5 and sends "P|D". The full map is G/C→P, D→D, P→P,
		// G/C+D→P|D, G/C+P→P, P+D→P|D, and anything else→G/C|P|D.
		if (traintypes.equals(type1)) {
			traintype2 = type3;
		} else if (traintypes.equals(type2)) {
			traintype2 = type2;
		} else if (traintypes.equals(type3)) {
			traintype2 = type3;
		} else if (traintypes.equals(type4) || traintypes.equals(type5)) {
			traintype2 = type8;
		} else if (traintypes.equals(type6) || traintypes.equals(type7)) {
			traintype2 = type3;
		} else if (traintypes.equals(type8) || traintypes.equals(type9)) {
			traintype2 = type8;
		} else {
			traintype2 = type10;
		}
		Date date = new Date();
		// Uses the device clock and default locale, so the query is always for today's date.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String current_date = simpleDateFormat.format(date);
		// Station names and the type are URL-encoded; asc is appended as the literal true or
		// false.
		String url = "start=" + Tools.getUrlCode(start) + "&stop=" + Tools.getUrlCode(end) + "&starttime="
				+ current_date + "&traintype=" + Tools.getUrlCode(traintype2) + "&departuretime=" + traintime
				+ "&arrivaltime=0&muststartstation=false&mustendstation=false&havetickets=0"
				+ "&pagesize="
				+ mPageSize
				+ "&pageindex="
				+ mPageIndex
				+ "&sort="+sort+"&asc="+asc;
		String html = HttpTools.httpGet("train/stationtostation/", "GetTrainsByStationToStation", url);
		// A null response is reported as -2, which show() handles on the same path as -1.
		if (html == null) {
			handler.sendEmptyMessage(-2);
			return false;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(html);
				JSONArray jsonArray = jsonObject.getJSONArray("TrainList");
				Tools.Syso("jsonArray---->" + jsonArray);
				int number = jsonArray.length();
				if (jsonArray.length() > 0) {
					// list is replaced only when TrainList is non-empty. On an empty array the old
					// list is kept, but status 1 still closes the screen.
					list = new ArrayList<MyTrainInfo>();
					for (int i = 0; i < number; i++) {
						JSONObject object = jsonArray.getJSONObject(i);

						MyTrainInfo info = new MyTrainInfo();
						info.setEnd_time(object.getString("ArrivalTime"));
						info.setStart_time(object.getString("StartTime"));
						info.setFirstStart(object.getString("FirstStart"));
						// Arrival is the first argument and the start time the second.
						info.setUse_time(getUseTime(object.getString("ArrivalTime"), object.getString("StartTime")));
						info.setLastStop(object.getString("LastStop"));
						info.setStart(object.getString("Start"));
						info.setEnd(object.getString("Stop"));
						info.setStation_train_name(object.getString("TrainName"));
						info.setDistance(object.getInt("Distance"));
						JSONArray ticketList = object.getJSONArray("TicketList");
						if (ticketList.length() > 0) {
							// Maps seat-type name to price, and a repeated name keeps the last
							// price. With an empty TicketList, seat_price is never set.
							Map<String, Double> map = new HashMap<String, Double>();
							for (int j = 0; j < ticketList.length(); j++) {
								JSONObject jsonObject2 = ticketList.getJSONObject(j);
								String seatTypeName = jsonObject2.getString("SeatTypeName");
								double price = jsonObject2.getDouble("Price");
								map.put(seatTypeName, price);
							}
							info.setSeat_price(map);
						}
						// 按所选车型过滤结果
						if(traintypes.equals(type1)){
							if (info.getStation_train_name().indexOf("G") != -1) {
								list.add(info);
							}
						}else if (traintypes.equals(type2)) {
							list.add(info);
						} else if (traintypes.equals(type3)) {
							if (info.getStation_train_name().indexOf("G") == -1) {
								list.add(info);
							}
						}else if (traintypes.equals(type4)||traintypes.equals(type5)) {
							if ((info.getStation_train_name().indexOf("G") != -1)||(info.getStation_train_name().indexOf("D") != -1)) {
								list.add(info);
							}
						} else if (traintypes.equals(type6)||traintypes.equals(type7)) {
							list.add(info);
						}else if (traintypes.equals(type8)||traintypes.equals(type9)) {
							if (info.getStation_train_name().indexOf("G") == -1) {
								list.add(info);
							}
						} else {
							list.add(info);
						}
					}
					// When trains were fetched but all were filtered out, this reports the same
					// status 1 as an empty result.
					if (list.size() == 0) {
						handler.sendEmptyMessage(1);
						return false;
					}
					handler.sendEmptyMessage(0);
					return true;
				} else {
					handler.sendEmptyMessage(1);
					return false;
				}

			} catch (JSONException e) {
				// Only JSON errors land here, such as a missing key or a TrainList that is not an
				// array. Number-parsing errors from getUseTime propagate out of initData instead.
				handler.sendEmptyMessage(2);
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * 计算用时
	 * 
	 * @param time 到达时间（HH:mm）
	 * @param time1 出发时间（HH:mm）
	 * @return 形如"(X时Y分)"的用时
	 */
	public String getUseTime(String time, String time1) {
		String String1 = "";
		// Each time must hold a ':' followed by numeric parts; otherwise the split indexing or
		// valueOf throws.
		String[] start = time1.split(":");
		String[] end = time.split(":");
		int shour = Integer.valueOf(start[0]);
		int smin = Integer.valueOf(start[1]);
		int ehour = Integer.valueOf(end[0]);
		int emin = Integer.valueOf(end[1]);
		int realhour, realsmin;
		// Midnight crossing is detected from hours alone: a smaller arrival hour adds 24. Example:
		// start 22:50 and arrival 01:10 give ehour 25; since 10 < 50 an hour is borrowed, giving
		// 20 minutes and 25-22-1 = 2 hours, so the result is "(2时20分)".
		if (ehour < shour) {
			ehour = ehour + 24;
		}
		if (emin >= smin) {
			realhour = ehour - shour;
			realsmin = emin - smin;
		} else {
			realsmin = 60 + emin - smin;
			realhour = ehour - shour - 1;
		}
		String1 = "(" + realhour + "时" + realsmin + "分)";
		return String1;
	}

	@Override
	public void show() {
		super.show();
		// -2 marks a null response, 0 success, 1 no trains and 2 a parse error, all from initData;
		// 4 only ends a pull-up refresh. Every error case finishes the screen, including one
		// triggered by a re-sort.
		switch (handler.tag) {
		case -2:
		case -1:
			// A non-empty SConfig.error takes precedence over the generic timeout string.
			if (SConfig.error != null && !"".equals(SConfig.error)) {
				Tools.toast(this, SConfig.error);
			} else {
				Tools.toast(this, getString(R.string.linked_outtime));
			}
			finish();
			break;
		case 0:
			initList();
			dialogClose();
			break;
		case 1:
			Tools.toast(TrainQuery.this, "查询无结果");
			finish();
			break;
		case 2:
			Tools.toast(this, "获取的数据不正确，解析失败");
			finish();
			break;
		case 4:
			train_num.onPullupRefreshComplete();
			break;
		default:
			break;
		}
	}

	public void initList() {
		Tools.Syso("list:" + list);
		// A new adapter is built on each successful load, so a re-sort replaces the entire list
		// contents.
		MyTrainTypeAdapter adapter = new MyTrainTypeAdapter(TrainQuery.this, list);
		train_num.setAdapter(adapter);
	}
}
