/*
 * Shows the bike rental stations near a search point passed in the Intent (name, address, lon,
 * lat) and lets a logged-in user add or remove that point as a favorite. initData downloads the
 * station list into the parallel lists of bike, then getParkingPlace adds live bike counts and
 * sends tag 0. show() then either loads the user's favorites first or goes straight to showView,
 * which fills the header and builds the list through initList. Every network result comes back as
 * a handler code that show() dispatches on. Message 3 drives a refresh loop through update that
 * reposts itself every 15 seconds until onPause or onDestroy removes it.
 */
package com.yl.hangzhoutransport.model.bike;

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

import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MySimpleAdapter;
import com.yl.hangzhoutransport.common.Des2;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.BikeStationList;
import com.yl.hangzhoutransport.data.Collect;
import com.yl.hangzhoutransport.data.User;
import com.yl.hangzhoutransport.mainbmap.MainBMapInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/*
 * 附近自行车租赁站点信息界面
 */
public class BikeStations extends TitleActivity {

	/**
	 * Parallel lists indexed by station position: entry i of address, name, id, lat, lon, total,
	 * count and the rest all describe the same station, and searchNumber is the size of the latest
	 * download.
	 */
	private BikeStationList bike; // 数据
	// 标题信息
	StringBuffer info = null;
	// 控件
	private ImageButton collectImage;
	private ListView mListViewBike;
	private TextView tvShare;
	private TextView tvStationInfo;//共找到站点
	private TextView tvStationName;//搜索点名称
	private RelativeLayout rl_bikeStation_all;
	private View viewCover;
	private LinearLayout message;

	private String searchName;
	private String searchAddress;
	private Double searchLon;
	private Double searchLat;
	/**
	 * Result of the last getParkingPlace call; initList uses it to choose between real counts and
	 * a no-data message for every row.
	 */
	private boolean hasGetPackingPlace;
	private boolean isShow;//临时变量
	private QueryHandler handler;
	/**
	 * True until showView first runs; GetCollectResult and NoCollect only build the view while it
	 * is true, so reloading favorites after a save does not rebuild the list.
	 */
	private boolean firstShow;
	/**
	 * Saved before the adapter is replaced in case 4 so the list keeps its scroll position across
	 * refreshes.
	 */
	private int firstVisiblePosition;

	private MySimpleAdapter listAdapter;
	private User user = null;
	private LoginUser loginUser;
	private boolean isLogin = false;
	/**
	 * Handler codes for the favorites flow; they must stay distinct from the codes -1 to 4 that
	 * show() also switches on.
	 */
	public final int GoToCollect = 1001;
	public final int GetCollectResult = 1002;
	public final int CollectSucceed = 1003;
	public final int NOLogin = 1004;
	public final int DelSucceed = 1005;
	public final int NoCollect = 1006;
	private ArrayList<Collect> collectList;
	/**
	 * Works together with id: after a favorites lookup a stored match sets both, and DelSucceed
	 * resets them to false and -1.
	 */
	private boolean isCollect = false;// 原站点是否已收藏
	private int id = -1;// 收藏记录的id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bike_stations);

		// 读取搜索点信息
		Intent intent = getIntent();
		searchName = intent.getStringExtra("name");
		searchAddress = intent.getStringExtra("address");
		// Missing coordinates default to -1, which are then sent unchanged in the nearby query and
		// the map Intent.
		searchLon = intent.getDoubleExtra("lon", -1);
		searchLat = intent.getDoubleExtra("lat", -1);
		firstShow = true;
		handler = new QueryHandler(this);

		// 标题栏设置
		initTitle("租赁点列表", true, R.drawable.icon_top_map);
		initUi();
		
		typeRightOnclick = 1;//点击右按钮的类型

		// 获取登录用户
		loginUser = LoginUser.getInstance();
		user = loginUser.getNowUser();
		if (user != null)
			isLogin = true;

		// Replaces the handler made above, so any message must be sent through this second
		// instance.
		handler = new QueryHandler(this);
		// Shows the cover view, which blocks the screen until show() finishes loading and calls
		// setViewEnable(true).
		setViewEnable(false);
		this.ShowDialog();
		this.Data();
	}

	@Override
	protected void getShareContent(int type) {
		super.getShareContent(type);
		// Depends on bike and info, which are only set once the station list has loaded and
		// initList has run.
		content = "[" + searchName + "]附近共找到" + bike.searchNumber
				+ "个自行车租赁点" + info + getString(R.string.share_moreinfo);
	}

	/*
	 * 点击标题栏上的右按钮（切换到地图）
	 */
	@Override
	protected void HandleRightOnclick() {
		Intent intent = new Intent();
		intent.setClass(this, MainBMapInfo.class);
		intent.putExtra("type", 2);
		intent.putExtra("lon", searchLon);
		intent.putExtra("lat", searchLat);
		intent.putExtra("name", searchName);
		startActivity(intent);
	}

	@Override
	protected boolean isNeedInitPopView() {
		return true;
	}

	/**
	 * 初始化控件
	 */
	public void initUi() {
		viewCover = findViewById(R.id.view_cover);
		rl_bikeStation_all = (RelativeLayout) findViewById(R.id.rl_bikeStation_all);
		message = (LinearLayout) findViewById(R.id.station_top);
		tvShare = (TextView) message.findViewById(R.id.tv_share);
		tvStationInfo = (TextView) message.findViewById(R.id.tvStationInfo);
		tvStationName = (TextView) message.findViewById(R.id.tvStaionName);
		collectImage = (ImageButton) message.findViewById(R.id.collectImage);
		mListViewBike = (ListView) findViewById(R.id.listBike);
		message.findViewById(R.id.layoutShare).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The popup is placed at the screen width horizontally and above the share
						// label by its own height plus 18 dp.
						int[] location = new int[2];
						tvShare.getLocationOnScreen(location);
						popWindow.showAtLocation(tvShare, Gravity.NO_GRAVITY,
								SConfig.screen_width, location[1]
										- tvShare.getHeight() - Tools.dip2px(18));
					} 
				});
		// Kept invisible until showView has data to share.
		message.findViewById(R.id.layoutShare).setVisibility(View.INVISIBLE);
	}

	/**
	 * 加载收藏元素
	 */
	public void getStationCollect() {
		// The HTTP call runs on a new thread and every outcome is reported back to show() through
		// handler codes.
		new Thread() {
			@Override
			public void run() {
				// Needs a logged-in user; it is only reached from GoToCollect, which requires
				// isLogin, or from CollectSucceed.
				String parameters = "Phone=" + user.getPhone() + "&Type=2";
				String content = HttpTools.httpGet("collect/",
						"GetCollect", parameters);
				if (content == null) {
					handleSendMessage(-1);
				} else {
					Tools.Syso("Collect is : " + content);
					try {
						org.json.JSONArray objList = new org.json.JSONObject(
								content).getJSONArray("List");
						int num = objList.length();

						// An empty favorites list sends NoCollect and returns, so GetCollectResult
						// is not sent in that case.
						if (num == 0) {
							handler.sendEmptyMessage(NoCollect);
							return;
						}

						collectList = new ArrayList<Collect>();
						for (int i = 0; i < num; ++i) {
							JSONObject objItem = objList
									.getJSONObject(i);
							Collect collect = new Collect();
							collect.setId(objItem.getInt("Id"));
							collect.setPhone(objItem.getString("Phone"));
							collect.setStationId(objItem
									.getInt("StationId"));
							collect.setStationType(objItem
									.getInt("StationType"));
							collect.setType(objItem.getInt("Type"));
							JSONObject jsonObject = new JSONObject(objItem
									.getString("Content"));

							// Only entries with StationType 2 are kept, the same type
							// collectStation writes, so other kinds of favorites are ignored when
							// matching.
							if (collect.getStationType() == 2) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("name", jsonObject.getString("name"));
								map.put("address",
										jsonObject.getString("address"));
								map.put("lat", jsonObject.getString("lat"));
								map.put("lon", jsonObject.getString("lon"));
								collect.setMap(map);
								collectList.add(collect);
							}
						}
					} catch (Exception e) {
						// A parse failure sends code 2, which closes the screen, and execution
						// then still falls through to send GetCollectResult.
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}

					handler.sendEmptyMessage(GetCollectResult);
				}
			}
		}.start();
	}

	/**
	 * Saves the search point as a favorite with a synchronous POST; only a response body of
	 * exactly "200" counts as success, and anything else is reported as code 2.
	 */
	public void collectStation() {
		try {
			String url = HttpTools.baseUrl + "collect/" + "?application="
					+ HttpTools.application + "&code="
					+ Tools.getUrlCode(Des2.encode("Collect"));
			org.json.JSONObject obj = new org.json.JSONObject();

			org.json.JSONObject jsonContent = new org.json.JSONObject();
			jsonContent.put("name", searchName);
			jsonContent.put("address", searchAddress);
			jsonContent.put("lat", searchLat);
			jsonContent.put("lon", searchLon);
			jsonContent.put("time", Tools.getNowDate());

			// Content is a JSON string holding name, address, coordinates and save time, which
			// getStationCollect parses back for matching; StationId is 0 and StationType 2.
			obj.put("Content", jsonContent.toString());
			obj.put("Phone", user.getPhone());
			obj.put("Type", 2);
			obj.put("StationId", 0);
			obj.put("StationType", 2);

			String content = HttpTools.httpPost2(url, obj.toString());

			if (content.equals("200")) {
				handler.sendEmptyMessage(CollectSucceed);
			} else {
				dialogClose();
				setViewEnable(true);
				handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dialogClose();
			setViewEnable(true);
			// A null response fails at content.equals and lands here, reported as code -1.
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * Deletes the favorite record with the given id, which is put into the URL path;
	 * onClickCollect has already set isCollect to false before calling.
	 */
	public void delete(int id) {
		try {
			String url = HttpTools.baseUrl + "collect/" + id
					+ "/?application=" + HttpTools.application + "&code="
					+ Tools.getUrlCode(Des2.encode("DeleteCollect"));

			String content = HttpTools.httpDelete2(url);

			if (content.equals("200")) {
				handler.sendEmptyMessage(DelSucceed);
			} else {
				// Restores isCollect because the delete did not succeed, so the flag matches the
				// icon again.
				isCollect = true;
				handler.sendEmptyMessage(2);
				dialogClose();
				setViewEnable(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			isCollect = true;
			dialogClose();
			setViewEnable(true);
		}
	}

	/**
	 * Requests stations near the search point, passing the configured radius, the 24-hour filter
	 * and the result count, and reports the outcome as a handler code.
	 */
	@Override
	public boolean initData() {
		boolean result = false;
		String content = HttpTools.httpGet("bike/station/nearby/",
				"FindNearbyBikeStation", "longitude=" + searchLon
				+ "&latitude=" + searchLat
						+"&distance="+ SConfig.NearByStationDistance
						+"&isallday="+BikeStationQuery.is24HourNeeded
						+"&count="+SConfig.NearByCount);
		if (content == null && handler != null) {
			handler.sendEmptyMessage(-1);
		} else {
			try {
				org.json.JSONArray jsonArray = new org.json.JSONObject(content)
						.getJSONArray("StationList");
				int number = jsonArray.length();// 解析结果集的数量
				// An empty StationList sends code 1, which shows "no results" and closes the
				// screen.
				if (number <= 0) {
					handler.sendEmptyMessage(1);
					return result;
				}

				// The first call creates the lists; a later call appends to the existing ones
				// instead of replacing them.
				if (bike == null) {
					bike = new BikeStationList();
					bike.address = new ArrayList<String>();
					bike.area = new ArrayList<String>();
					bike.total = new ArrayList<Integer>();
					bike.id = new ArrayList<Integer>();
					bike.lat = new ArrayList<Double>();
					bike.lon = new ArrayList<Double>();
					bike.name = new ArrayList<String>();
					bike.time = new ArrayList<String>();
					bike.phone = new ArrayList<String>();
					bike.count = new ArrayList<Integer>();
					JSONObject item;
					for (int i = 0; i < number; ++i) {
						item = jsonArray.getJSONObject(i);
						bike.address.add(item.getString("Address"));
						bike.area.add(item.getString("AreaName"));
						bike.total.add(item.getInt("Count"));
						Tools.Syso("total"+item.getInt("Count"));
						bike.id.add(item.getInt("Id"));
						bike.lat.add(item.getDouble("Latitude"));
						bike.lon.add(item.getDouble("Longitude"));
						bike.name.add(item.getString("Name"));
						bike.time.add(item.getString("ServiceTime"));
						bike.phone.add(item.getString("StationPhone"));
						// -1 marks a live bike count as not yet known; getParkingPlace overwrites
						// it when the count service returns data.
						bike.count.add(-1);
					}
				} else {
					JSONObject item;
					for (int i = 0; i < number; ++i) {
						item = jsonArray.getJSONObject(i);
						bike.address.add(item.getString("Address"));
						bike.area.add(item.getString("AreaName"));
						bike.total.add(item.getInt("Count"));
						bike.id.add(item.getInt("Id"));
						bike.lat.add(item.getDouble("Latitude"));
						bike.lon.add(item.getDouble("Longitude"));
						bike.name.add(item.getString("Name"));
						bike.time.add(item.getString("ServiceTime"));
						bike.phone.add(item.getString("StationPhone"));
						bike.count.add(-1);
					}
				}
				bike.searchName = searchName;
				bike.searchNumber = number;// 搜索结果个数
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
				return result;
			}

			// Live counts are fetched before code 0 is sent, so the first showView already has
			// them when available.
			hasGetPackingPlace = getParkingPlace();
			handler.sendEmptyMessage(0);
			result = true;
		}

		return result;
		}

	/**
	 * Joins the ids of the first searchNumber stations, e.g. ids 12, 7, 30 become "12,7,30",
	 * queries their live counts and writes them into bike.count; it needs at least one station
	 * because it reads id 0 first.
	 */
	public boolean getParkingPlace() {
		boolean result = false;
		String idlist = String.valueOf(bike.id.get(0));
		for (int i = 1; i < bike.searchNumber; i++) {
			idlist = idlist + "," + bike.id.get(i);
		}

		String contentCount = HttpTools.httpGet("bike/parkingplacecount/",
				"QueryBikeParkingPlaceCount", "idlist=" + idlist);
		
		if (contentCount == null) {
			result = false;
		} else if (contentCount.length() < 10) {
			result = false;
		} else {
			try {
				org.json.JSONArray jsonArray = new org.json.JSONObject(
						contentCount).getJSONArray("List");
				int number = jsonArray.length();
				if (number == 0) {// 没有停车点信息就直接是未取得状态，就赋值为-1了，所以这里直接退出
					result = false;
				} else {
					if (bike != null) {
						int total[] = new int[number];
						int id[] = new int[number];
						JSONObject item;
						for (int i = 0; i < number; ++i) {
							item = jsonArray.getJSONObject(i);
							total[i] = item.getInt("Count");
							id[i] = item.getInt("Stationid");
						}
						// For each station the response ids are scanned in order; flag stays
						// false, so each mismatch writes -1 until a match writes that Count and
						// breaks. For station 7 and response ids [3, 7], j=0 writes -1 and j=1
						// writes total[1]; a station missing from the response ends at -1.
						for (int i = 0; i < bike.searchNumber; i++) {
							boolean flag = false;
							int sid = bike.id.get(i);
							for (int j = 0; j < number; j++) {
								if (sid == id[j]) {
									bike.count.set(i, total[j]);
									break;
								} else {
									if (!flag) {
										bike.count.set(i, -1);
									}
								}
							}
						}
					}
					// Returns true even when some stations got no count, which initList then shows
					// per row.
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}

		return result;
	}

	/**
	 * Toggles the favorite: a collected point with a known record id is deleted, and an
	 * uncollected point with no id is saved. isCollect is flipped before the request and restored
	 * on failure; a logged-out user only gets NOLogin.
	 */
	public void onClickCollect() {
		if (user == null) {
			handler.sendEmptyMessage(NOLogin);
		} else {
			ShowDialog();
			setViewEnable(false);
			if (isCollect) {
				if (id != -1) {
					isCollect = false;
					delete(id);
				}
			} else {
				if (id == -1) {
					isCollect = true;
					collectStation();
				}
			}
		}
	}

	public void showView() {

		Tools.Syso("showView");
		firstShow = false;
		dialogClose();
		Tools.Syso((tvStationInfo == null) + "," + (bike == null));

		if (tvStationInfo != null && bike != null) {
			tvStationInfo.setText(
					String.format("共找到%1$d个租赁点", bike.searchNumber));
			// Names longer than 17 characters get a smaller text size.
			if (bike.searchName.length()>17) {
				tvStationName.setTextSize(12);
			}
			tvStationName.setText(bike.searchName);
			collectImage.setVisibility(View.VISIBLE);
			message.findViewById(R.id.layoutShare).setVisibility(View.VISIBLE);
			// A blue name and the filled icon mark the search point as a favorite.
			if (isCollect) {
				tvStationName.setTextColor(Color.BLUE);
				collectImage.setImageResource(R.drawable.icon_collect_yes);
			} else {
				tvStationName.setTextColor(Color.BLACK);
				collectImage.setImageResource(R.drawable.icon_collect_no);
			}

			tvStationName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickCollect();
				}
			});

			collectImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickCollect();
				}
			});

			mListViewBike.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent iIntent = new Intent();
					double slon = bike.lon.get(position);
					double slat = bike.lat.get(position);
					iIntent.putExtra("name", bike.name.get(position));

					// The id is passed as a String, while total and count are passed as Integer
					// extras.
					iIntent.putExtra("id", String.valueOf(bike.id.get(position)));
					iIntent.putExtra("address", bike.address.get(position));
					iIntent.putExtra("phone", bike.phone.get(position));
					iIntent.putExtra("time", bike.time.get(position));
					iIntent.putExtra("total", bike.total.get(position));
					iIntent.putExtra("count", bike.count.get(position));
					// Coordinates at or below zero count as unknown; in that case only a toast is
					// shown, and the map screen opens only for positive coordinates.
					if (slon <= 0 || slat <= 0) {
						iIntent.setClass(BikeStations.this, BikeInfo.class);
						Tools.toast(BikeStations.this, "无法获取该车位信息");
					} else {
						iIntent.putExtra("lon", slon);
						iIntent.putExtra("lat", slat);
						iIntent.setClass(BikeStations.this, BMapBike.class);
						startActivity(iIntent);
						overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
						}
				}
			});

			initList();
			mListViewBike.setAdapter(listAdapter);

		}
	}

	/*
	 * 初始化list项
	 */
	public void initList() {
		// Rebuilds info and a new adapter from bike; callers must set listAdapter on the ListView
		// themselves.
		info = new StringBuffer();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Without live counts every row gets the same no-data message, and info lists all names
		// followed by one shared suffix.
		if (!this.hasGetPackingPlace) {
			for (int i = 0; i < bike.searchNumber; ++i) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("textStation", bike.name.get(i));
				map.put("textMsg", "未获取到自行车实时车位信息");
				listItem.add(map);
				info.append("[" + bike.name.get(i) + "]");
			}
			info.append("都未获取到自行车实时车位信息");
		} else {
			for (int i = 0; i < bike.searchNumber; ++i) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				int total = bike.total.get(i);
				int count = bike.count.get(i);
				if (count < 0) {
					map.put("textStation", bike.name.get(i));
					map.put("textMsg", "未获取到自行车实时车位信息");
					info.append("[" + bike.name.get(i) + "]未获取到自行车实时车位信息;");
				} else {
					map.put("textStation", bike.name.get(i));
					// count is bikes available to borrow and total - count is free docks; for
					// total 30 and count 12 the row reads 12 to borrow and 18 to return.
					map.put("textMsg", "可借" + count + "辆，可还" + (total - count)
							+ "辆");
					info.append("[" + bike.name.get(i) + "]目前可借" + (count)
							+ "辆，可还" + (total - count) + "辆;");
				}
				listItem.add(map);
			}
		}

		listAdapter = new MySimpleAdapter(this, listItem,
				R.layout.bike_stations_list, new String[] { "textStation",
						"textMsg" }, new int[] { R.id.textStation,
						R.id.textMsg });
	}

	/**
	 * Refreshes live counts on a background thread, sends 4 to redraw when they arrive, and always
	 * schedules message 3 after 15 seconds so show() calls update again.
	 */
	public void update() {
		new Thread() {
			@Override
			public void run() {
				// 查询
				if (bike != null) {
					hasGetPackingPlace = getParkingPlace();
				}
				if (hasGetPackingPlace&&handler!=null) {
					handler.sendEmptyMessage(4);
				}
				if (handler != null) {
					handler.sendEmptyMessageDelayed(3, 15 * 1000);
				}
			}
		}.start();
	}

	/*
	 * 处理查询线程发回的消息
	 *
	 * @see com.yl.hangzhoutransport.TitleActivity#show()
	 */
	@Override
	public void show() {
		// handler.tag is matched against the codes this class sends with sendEmptyMessage.
		switch (handler.tag) {
		case 0:
			// A logged-in user's favorites are loaded first, so the favorite marker is correct
			// when showView runs.
			if (isLogin){
				handler.sendEmptyMessage(GoToCollect);
			} else {
				if (handler != null) {
					showView();
				}
				setViewEnable(true);
			}
			break;
		case -1:
			// Codes -1, 1 and 2 each show a toast and close the activity.
			Tools.toast(BikeStations.this, "访问服务器失败");
			finish();
			break;
		case 1:
			Tools.toast(BikeStations.this, "查询无结果");
			finish();
			break;
		case 2:
			Tools.toast(this, "获取的数据不正确，解析失败");
			finish();
			break;
		case 3:
			this.update();
			break;
		case 4:
			// Redraws with the refreshed counts and restores the first visible row, so a periodic
			// refresh does not scroll the list back to the top.
			initList();
			this.firstVisiblePosition = this.mListViewBike
					.getFirstVisiblePosition();
			this.mListViewBike.setAdapter(listAdapter);
			this.mListViewBike.setSelection(this.firstVisiblePosition);

			break;
		case GoToCollect: {
			// 加载收藏
			getStationCollect();
			break;
		}
		case GetCollectResult: {
			// A favorite matches only when both name and address equal the search point; the first
			// match supplies the record id used for deletion.
			for (int i = 0; collectList != null && i < collectList.size(); i++) {
				String name = (String) collectList.get(i).getMap().get("name");
				String address = (String) collectList.get(i).getMap()
						.get("address");

				if (name.equals(searchName)) {
					if (address.equals(searchAddress)) {
						id = collectList.get(i).getId();
						isCollect = true;
						break;
					}
				}
			}

			if (firstShow) {
				if (handler != null) {
					showView();
				}
				setViewEnable(true);
			}
			break;
		}
		case CollectSucceed: {
			// Favorites are reloaded so the new record's id is stored; since firstShow is already
			// false, this does not rebuild the view.
			getStationCollect();
			isCollect = true;
			tvStationName.setTextColor(Color.BLUE);
			collectImage.setImageResource(R.drawable.icon_collect_yes);
			dialogClose();
			setViewEnable(true);
			break;
		}
		case NOLogin: {
			Tools.toast(this, "请先登录");
			dialogClose();
			setViewEnable(true);
			break;
		}
		case DelSucceed: {
			dialogClose();
			setViewEnable(true);
			id = -1;
			isCollect = false;
			tvStationName.setTextColor(Color.BLACK);
			collectImage.setImageResource(R.drawable.icon_collect_no);
			break;
		}
		case NoCollect: {
			if (firstShow) {
				if (handler != null) {
					showView();
				}
				setViewEnable(true);
			} else {
				dialogClose();
				setViewEnable(true);
			}
			break;
		}
		default:
			break;
		}
		// The progress dialog is closed after every code, including ones that already closed it.
		dialogClose();
	}

	/*
	 * 设置View的显示状态
	 */
	public void setViewEnable(boolean isEnable) {
		// Hiding viewCover re-enables the screen and showing it blocks input during network work.
		if (isEnable)
			viewCover.setVisibility(View.GONE);
		else
			viewCover.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		// Restarts the 15-second refresh loop only when isShow is true.
		if (isShow) {
			handler.sendEmptyMessage(3);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending refresh so update does not run after the screen is gone.
		handler.removeMessages(3);
		if (bike != null) {
			bike.clear();
			bike = null;
		}
		super.onDestroy();
		Tools.Syso("onDestroy");
	}

	@Override
	protected void onPause() {
		// Stops the refresh loop while the screen is in the background.
		handler.removeMessages(3);
		super.onPause();
		Tools.Syso("onPause");
	}

}
