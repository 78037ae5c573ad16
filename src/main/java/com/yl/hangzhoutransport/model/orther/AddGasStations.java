/*
 * Shows battery-swap and gas stations from a server query, either near a coordinate (type 1) or
 * matching a name (type 0), and lets a logged-in user bookmark the search on the server. initData
 * fetches the JSON and fills parallel lists, then posts a status code through the QueryHandler,
 * and show() acts on the code in handler.tag. For a logged-in user, success first loads the saved
 * bookmarks (GoToCollect, then GetCollectResult or NoCollect) before showView builds the header
 * and list. Otherwise showView runs at once. The fields isCollect and id record whether this
 * search is bookmarked, and firstShow keeps later bookmark refreshes from rebuilding the list.
 */
package com.yl.hangzhoutransport.model.orther;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yl.hangzhoutransport.ActivityContainer;
import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MySimpleAdapter;
import com.yl.hangzhoutransport.common.Des2;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.Collect;
import com.yl.hangzhoutransport.data.User;
import com.yl.hangzhoutransport.db.DatabaseAdapter;
import com.yl.hangzhoutransport.model.bike.BMapAddGas;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddGasStations extends TitleActivity {
	private LinearLayout message;
	private QueryHandler handler;
	/**
	 * Parallel lists indexed by result position, filled together in initData and read by the same
	 * index in initList and the item click handler.
	 */
	private List<Double> lon, lat;
	private List<String> name, address, type, phone;
	private ListView mListGasStations;
	private String searchName;
	/**
	 * Share text, built in initList as a summary clause followed by one clause per station.
	 */
	private StringBuffer info;
	/**
	 * 1 means a nearby search by coordinates and 0 a search by name; with -1 (extra absent)
	 * initData sends no request, so data stays null and the -1 tag closes the screen.
	 */
	private int myType;
	private double myLat, myLon;
	private RelativeLayout rl_gasStations_all;
	private View viewCover;
	private LoginUser loginUser;
	private User user = null;
	private boolean isLogin = false;
	private TextView tvStationInfo, tvStationName, tvGasShare;
	private ImageButton collectImage;
	/**
	 * True until showView has run once, so bookmark results that arrive after collecting or
	 * deleting only update state and do not rebuild the list.
	 */
	private boolean firstShow;
	/**
	 * Message codes for the bookmark flow, kept apart from the -2..2 status codes that initData
	 * and the network steps send.
	 */
	public final int GoToCollect = 1001;
	public final int GetCollectResult = 1002;
	public final int CollectSucceed = 1003;
	public final int NOLogin = 1004;
	public final int DelSucceed = 1005;
	public final int NoCollect = 1006;
	private ArrayList<Collect> collectList;
	private boolean isCollect = false;
	private String isSelectInGas = "selectInGas";
	/**
	 * id is the server id of the bookmark whose name equals searchName, or -1 when none is known;
	 * delete needs it. number is the count of parsed stations.
	 */
	private int id = -1, number;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_gas_stations);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		myType = intent.getIntExtra("type", -1);
		// The name extra is a precondition: trim() is called on it directly.
		searchName = intent.getStringExtra("name").trim();
		if (myType == 1) {
			// Coordinates are read only for a nearby search; for a name search they stay 0.0 and
			// collectStation sends those values.
			myLat = intent.getDoubleExtra("lat", -1);
			myLon = intent.getDoubleExtra("lon", -1);
		}
		initTitle("换电站加气站列表", true);
		ShowDialog();
		firstShow = true;
		initUi();
		typeRightOnclick = 1;
		loginUser = LoginUser.getInstance();
		user = loginUser.getNowUser();
		if (user != null) {
			isLogin = true;
		}
		handler = new QueryHandler(this);
		// Touches stay blocked until a status code in show() re-enables the view.
		setViewEnable(false);
		Data();
	}

	public void initUi() {
		viewCover = findViewById(R.id.view_cover);
		rl_gasStations_all = (RelativeLayout) findViewById(R.id.rl_gasStations_all);
		message = (LinearLayout) findViewById(R.id.station_top);
		tvGasShare=(TextView)message.findViewById(R.id.tv_share);
		message.findViewById(R.id.layoutShare).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int[] location = new int[2];
				tvGasShare.getLocationOnScreen(location);
				// The popup's y is placed above the share label by the label height plus
				// dip2px(18): with the label top at 800 px, height 40 and dip2px(18) = 36, y = 800
				// - 40 - 36 = 724.
				popWindow.showAtLocation(tvGasShare, Gravity.NO_GRAVITY, SConfig.screen_width, location[1]-tvGasShare.getHeight()-Tools.dip2px(18));
			}
		});
		// Share stays hidden until showView has results to describe.
		message.findViewById(R.id.layoutShare).setVisibility(View.INVISIBLE);
		tvStationInfo = (TextView) message.findViewById(R.id.tvStationInfo);
		tvStationName = (TextView) message.findViewById(R.id.tvStaionName);
		collectImage = (ImageButton) message.findViewById(R.id.collectImage);
	}
	@Override
	protected void getShareContent(int type) {
		super.getShareContent(type);
		// The shared text is the search summary built in initList plus a fixed suffix string.
		content = info + getString(R.string.share_moreinfo);
	}
	@Override
	protected void HandleRightOnclick() {
		// The title's right button opens a confirm popup whose button closes every activity in
		// ActivityContainer.
		getLoginPopInstance(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityContainer.getInstance().exitAllActivity();
				popLogin.dismiss();
			}
		});
		tvInfo.setText("确定 退出");
		popLogin.showAtLocation(mListGasStations, Gravity.CENTER, 0, 0);
	}
	@Override
	protected boolean isNeedInitPopView() {
		return true;
	}
	@Override
	public boolean initData() {
		boolean hasData=false;
		String data = null;
		// typelist=12 is sent with both query kinds; the nearby form also passes
		// SConfig.NearByStationDistance as the radius.
		if (myType == 1)
			data = HttpTools
					.httpGet("service/nearby/", "FindNearbyService",
							"longitude=" + myLon + "&latitude=" + myLat
									+ "&distance="
									+ SConfig.NearByStationDistance
									+ "&typelist=" + 12);
		else if (myType == 0) {
			data = HttpTools.httpGet("service/", "QueryNearbyService", "name="
					+ Tools.getUrlCode(searchName) + "&typelist=" + 12);
		}
		// A null response is treated as a network failure (tag -1, which ends the screen).
		if (data == null) {
			setViewEnable(true);
			handler.sendEmptyMessage(-1);
		} else {
			try {
				JSONArray array = new JSONObject(data)
						.getJSONArray("ServiceList");
				number = array.length();
				// An empty ServiceList sends tag 1 and returns before the lists are allocated, so
				// initList is never reached with number 0.
				if (number <= 0) {
					handler.sendEmptyMessage(1);
					return hasData;
				}
				lon = new ArrayList<Double>();
				lat = new ArrayList<Double>();
				name = new ArrayList<String>();
				type = new ArrayList<String>();
				address = new ArrayList<String>();
				phone = new ArrayList<String>();
				// Any item missing one of the six keys throws, which jumps to the catch and sends
				// tag 2 instead of 0.
				for (int i = 0; i < number; i++) {
					JSONObject item = array.getJSONObject(i);
					lon.add(item.getDouble("Longitude"));
					lat.add(item.getDouble("Latitude"));
					name.add(item.getString("Name"));
					type.add(item.getString("ServiceType"));
					phone.add(item.getString("Remark"));
					address.add(item.getString("Details"));
				}
			} catch (Exception e) {
				setViewEnable(true);
				handler.sendEmptyMessage(2);
				return hasData;
			}
			// Tag 0 is sent only after every item has parsed.
			handler.sendEmptyMessage(0);
			hasData=true;
		}
		return hasData;
	}

	private void initList() {
		info = new StringBuffer();
		info.append("搜索[" + searchName + "]共发现" + number + "个站点,");
		mListGasStations = (ListView) findViewById(R.id.listGasStations);
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Each map carries coordinates and phone too, though the adapter below binds only name and
		// address.
		for (int i = 0; i < number; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("textName", name.get(i));
			map.put("textAddress", address.get(i));
			map.put("lon", lon.get(i));
			map.put("lat", lat.get(i));
			info.append("位于[" + address.get(i) + "]的" + name.get(i) + ";");
			// A null or empty Remark is shown as "暂无" (none).
			if (phone.get(i) != null && !phone.get(i).equals("")) {
				map.put("phone", phone.get(i));
			} else {
				map.put("phone", "暂无");
			}
			listItem.add(map);
		}
		final MySimpleAdapter listItemAdapter = new MySimpleAdapter(this,
				listItem, R.layout.item_two_line_text, new String[] {
						"textName", "textAddress" }, new int[] { R.id.tv1,
						R.id.tv2 });

		mListGasStations.setAdapter(listItemAdapter);
		mListGasStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId) {
				// The clicked row is rebuilt from the parallel lists by position, which matches
				// the adapter order because both come from the same loop over number items.
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("textName", name.get(position));
				item.put("textAddress", address.get(position));
				item.put("lon", lon.get(position));
				item.put("lat", lat.get(position));
				Intent intent = new Intent();
				if (phone.get(position) != null
						&& !phone.get(position).equals("")) {
					item.put("phone", phone.get(position));
					intent.putExtra("phone", phone.get(position));
				} else {
					item.put("phone", "暂无");
					intent.putExtra("phone", phone.get(position));
				}
				// The clicked station is stored in the local database before the map screen opens
				// with every field of the station.
				DatabaseAdapter dbAdapter = new DatabaseAdapter(
						AddGasStations.this);
				dbAdapter.insertRecordGas(item);
				dbAdapter.close();
				intent.putExtra("lon", lon.get(position));
				intent.putExtra("lat", lat.get(position));
				intent.putExtra("name", name.get(position));
				intent.putExtra("type", type.get(position));
				intent.putExtra("address", address.get(position));
				intent.setClass(AddGasStations.this, BMapAddGas.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
	}

	public void getStationCollect() {
		// Network work runs on a plain thread; UI changes go back through runOnUiThread or the
		// handler.
		new Thread() {
			@Override
			public void run() {
				// Type=7 marks this kind of bookmark, the same value collectStation posts.
				String params = "Phone=" + user.getPhone() + "&Type=7";
				String data = HttpTools.httpGet("collect/", "GetCollect",
						params);
				if (data == null) {
					runOnUiThread(new Runnable() {
						public void run() {
							dialogClose();
							setViewEnable(true);
						}
					});
					handleSendMessage(-1);
				} else {
					Tools.Syso("Collect is : " + data);
					try {
						JSONObject obj = new JSONObject(data);
						JSONArray objList = obj.getJSONArray("List");
						int num = objList.length();
						// An empty list sends NoCollect instead of GetCollectResult, so id and
						// isCollect stay unchanged.
						if (num == 0) {
							handler.sendEmptyMessage(NoCollect);
							return;
						}
						collectList = new ArrayList<Collect>();
						for (int i = 0; i < num; i++) {
							JSONObject objItem = objList.getJSONObject(i);
							Collect collect = new Collect();
							collect.setId(objItem.getInt("Id"));
							collect.setPhone(objItem.getString("Phone"));
							collect.setStationId(objItem.getInt("StationId"));
							collect.setStationType(objItem
									.getInt("StationType"));
							collect.setType(objItem.getInt("Type"));
							JSONObject jsonObject = new JSONObject(
									objItem.getString("Content"));
							// Only entries with StationType 0 are kept; an entry whose Content
							// lacks coordinates gets "-1" for both.
							if (collect.getStationType() == 0) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("name", jsonObject.getString("name"));
								if (jsonObject.has("lat")) {
									map.put("lat",
											jsonObject.getString("lat"));
									map.put("lon",
											jsonObject.getString("lon"));
								} else {
									map.put("lat", "-1");
									map.put("lon", "-1");
								}
								map.put("time", jsonObject.getString("time"));
								collect.setMap(map);
								collectList.add(collect);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
					// GetCollectResult is posted even after a parse failure, so show() matches
					// against whatever entries were parsed before the error.
					handler.sendEmptyMessage(GetCollectResult);
				}
			}
		}.start();
	}

	public void delete(int id) {
		try {
			StringBuffer sb = new StringBuffer();
			// The URL has the form baseUrl + "collect/{id}/?application=...&code=" with the
			// operation name encoded by Des2 and then URL-encoded.
			sb.append(HttpTools.baseUrl).append("collect/").append(id)
					.append("/").append("?application=")
					.append(HttpTools.application).append("&code=")
					.append(Tools.getUrlCode(Des2.encode("DeleteCollect")));
			String url = sb.toString();
			String res = HttpTools.httpDelete2(url);
			String code = res;
			// httpDelete2 returns the status as text; any value but "200" restores isCollect,
			// since onClickCollect cleared it before the call.
			if (!code.equals("200")) {
				isCollect = true;
				dialogClose();
				setViewEnable(true);
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(DelSucceed);
			}
		} catch (Exception e) {
			// An exception also restores isCollect and re-enables the view, but sends no message.
			isCollect = true;
			dialogClose();
			setViewEnable(true);
			e.printStackTrace();
		}
	}

	public void collectStation() {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(HttpTools.baseUrl).append("collect/").append("?application=")
					.append(HttpTools.application).append("&code=")
					.append(Tools.getUrlCode(Des2.encode("Collect")));
			String url = sb.toString();
			JSONObject obj = new JSONObject();
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			String stime = new StringBuilder(String.valueOf(year)).append("-")
					.append(month).append("-").append(day).toString();
			// Content is a JSON string nested inside the body; GetCollect later reads its "name"
			// to match this search.
			JSONObject jsonContent = new JSONObject();
			jsonContent.put("name", searchName);
			jsonContent.put("type", myType);
			jsonContent.put("lat", myLat);
			jsonContent.put("lon", myLon);
			jsonContent.put("time", Tools.getNowDate());
			obj.put("Content", jsonContent.toString());
			obj.put("Phone", user.getPhone());
			obj.put("Type", 7);
			obj.put("StationId", -1);
			String res = HttpTools.httpPost2(url, obj.toString());
			// Success is only reported for a "200" reply; CollectSucceed then reloads the
			// bookmarks to learn the new server id.
			if (res.equals("200"))
				handler.sendEmptyMessage(CollectSucceed);
			else {
				dialogClose();
				setViewEnable(true);
				handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dialogClose();
			setViewEnable(true);
			handler.sendEmptyMessage(-1);
		}
	}

	public void onClickCollect() {
		// Without a logged-in user, the NOLogin message shows a prompt instead of sending a
		// request.
		if (user == null) {
			handler.sendEmptyMessage(NOLogin);
		} else {
			ShowDialog();
			setViewEnable(false);
			// A known bookmark (id set) is deleted; an unbookmarked search (id -1) is posted.
			// isCollect is flipped before the request, and a failure path sets it back.
			if (isCollect) {
				if (id != -1) {
					isCollect = false;
					delete(id);
				}
			} else {
				if (id == -1) {
					tvStationName.setTextColor(Color.BLACK);
					collectImage.setImageResource(R.drawable.icon_collect_no);
					isCollect = true;
					collectStation();
				}
			}
		}
	}

	public void showView() {
		firstShow = false;
		tvStationInfo.setText(String.format("共找到%1$d个站点", number));
		// Names longer than 17 characters are drawn at size 12 to fit the header.
		if (searchName.length() > 17)
			tvStationName.setTextSize(12);
		tvStationName.setText(searchName);
		collectImage.setVisibility(View.VISIBLE);
		message.findViewById(R.id.layoutShare).setVisibility(View.VISIBLE);
		if (isCollect) {
			tvStationName.setTextColor(Color.BLUE);
			collectImage.setImageResource(R.drawable.icon_collect_yes);
		} else {
			tvStationName.setTextColor(Color.BLACK);
			collectImage.setImageResource(R.drawable.icon_collect_no);
		}
		// Both the name and the star toggle the bookmark through the same listener.
		View.OnClickListener onclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCollect();
			}
		};
		tvStationName.setOnClickListener(onclick);
		collectImage.setOnClickListener(onclick);
		initList();
		dialogClose();
	}

	@Override
	public void show() {
		// handler.tag holds the code from the most recent sendEmptyMessage.
		switch (handler.tag) {
		case -2:
			Tools.toast(this, SConfig.error);
			finish();
		case -1:
			Tools.toast(this, "访问服务器失败");
			finish();
			break;
		case 0:
			// A logged-in user's bookmarks are loaded first so the star is correct when the list
			// first appears.
			if (isLogin) {
				handler.sendEmptyMessage(GoToCollect);
			} else {
				showView();
				setViewEnable(true);
			}
			break;
		case 1:
			setViewEnable(true);
			Tools.toast(this, "查询无结果");
			finish();
			break;
		case 2:
			Tools.toast(this, "获取的数据不正确，解析失败");
			dialogClose();
			setViewEnable(true);
			finish();
			break;
		case GoToCollect:
			getStationCollect();
			break;
		case GetCollectResult:
			// The first saved entry whose name equals searchName supplies id. Matching is by
			// search text, so one bookmark covers every search for that name.
			for (int i = 0; collectList != null && i < collectList.size(); i++) {
				if (searchName.equals(collectList.get(i).getMap().get("name"))) {
					id = collectList.get(i).getId();
					isCollect = true;
					break;
				}
			}
			// After a CollectSucceed refresh firstShow is false, so only id and isCollect change
			// here.
			if (firstShow) {
				showView();
				setViewEnable(true);
			}
			break;
		case CollectSucceed:
			// The reload supplies the id of the new bookmark, which a later delete needs.
			getStationCollect();
			isCollect = true;
			tvStationName.setTextColor(Color.BLUE);
			collectImage.setImageResource(R.drawable.icon_collect_yes);
			dialogClose();
			setViewEnable(true);
			break;
		case NOLogin:
			Tools.toast(this, "请先登录");
			dialogClose();
			setViewEnable(true);
			break;
		case DelSucceed:
			// Clearing id lets the next tap post a new bookmark.
			id = -1;
			isCollect = false;
			tvStationName.setTextColor(Color.BLACK);
			collectImage.setImageResource(R.drawable.icon_collect_no);
			dialogClose();
			setViewEnable(true);
			break;
		case NoCollect:
			if (firstShow) {
				showView();
				setViewEnable(true);
			} else {
				dialogClose();
				setViewEnable(true);
			}
			break;
		default:
			break;
		}
	}

	// The cover view blocks touches while a request is running.
	public void setViewEnable(boolean isEnable) {
		if (isEnable) {
			viewCover.setVisibility(View.GONE);
		} else {
			viewCover.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the parsed bookmarks when the activity is destroyed.
		if (collectList != null) {
			collectList.clear();
			collectList = null;
		}
	}
}
