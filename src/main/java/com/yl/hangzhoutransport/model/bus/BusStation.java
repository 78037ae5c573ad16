/*
 * Shows one bus station's passing lines and lets a logged-in user add or remove the station as a
 * favorite. onCreate reads the station id, name and coordinates from the Intent, covers the screen
 * and calls ShowDialog and Data. initData, an override of the base class, fetches the station and
 * its lines, puts night and rapid-transit lines after the rest, and reports a result code through
 * handler. show reacts to those codes: on success it first loads the user's saved favorites when
 * logged in, and then initListLine fills the list and sets the favorite marker. collectStation and
 * delete run on worker threads and report back with the same codes, and each failure code (1, 2,
 * -1) closes the screen after one second.
 */
package com.yl.hangzhoutransport.model.bus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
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
import com.yl.hangzhoutransport.data.BusStationLineList;
import com.yl.hangzhoutransport.data.Collect;
import com.yl.hangzhoutransport.data.User;
import com.yl.hangzhoutransport.personal.PersonalLoginRegister;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusStation extends TitleActivity {

	private TextView tvStationInfo;
	private TextView tvStationName;
	private ListView mlvList;
	private MySimpleAdapter stationDetailAdapter;
	private String stationName;
	private String stationId;
	/**
	 * Parsed station with its lines held as parallel lists; index i in every list describes the
	 * same line and matches list row i. Stays null until initData parses a non-empty line list.
	 */
	private BusStationLineList station;
	private ImageButton collectImage;
	/**
	 * Read from the saved login flag in onCreate and onResume; in show it decides whether
	 * favorites are fetched before the list is drawn.
	 */
	private boolean isLogin = false;// 是否已经登录
	/**
	 * Overlay shown while work is pending so that repeat taps are blocked; toggled by
	 * setViewEnable.
	 */
	private View viewCover;
	/**
	 * Favorite record matching this station, or null when it is not a favorite; tapping the name
	 * or star deletes it when set and creates one otherwise.
	 */
	private Collect mCollect;
	private User user = null;

	private double  stationLon;
	private double  stationLat;
	/**
	 * Number of night and rapid-transit lines put into the temporary list during the current
	 * parse; initData copies that many entries and then resets it to 0.
	 */
	private int count;
	
	// 收藏数组
	private ArrayList<Collect> collectList;
	
	/**
	 * Message codes sent through handler and handled in show, next to 0, 1, 2 and -1 from the
	 * loading and request methods and -110, which closes the screen.
	 */
	public final int GoToCollect = 1001;
	public final int GetCollectResult = 1002;
	public final int CollectSucceed = 1003;
	public final int NOLogin = 1004;
	public final int DelSucceed = 1005;
	public final int ISBack = 1100;
	public final int CollectEmpty = 1007;

	private RelativeLayout layoutShare;
	private LoginUser loginUser;
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_station_detail);
		handler = new QueryHandler(this);

		Intent intent = getIntent();
		stationName = intent.getStringExtra("name");
		stationId = intent.getStringExtra("id");
		// Missing coordinates fall back to SConfig.myLon and SConfig.myLat; they are used only as
		// the saved location of a new favorite.
		stationLon=intent.getDoubleExtra("lon", SConfig.myLon);
		stationLat=intent.getDoubleExtra("lat", SConfig.myLat);
	

		typeRightOnclick = 2;
		initTitle("站点查询", false);
		
		settings=getSharedPreferences("login_RememberPwd", 0);
		loginUser=LoginUser.getInstance();
		//如果有登录则从设置中获取数据
		isLogin=settings.getBoolean("isLogin", false);
		// A saved login flag with no user in LoginUser rebuilds a User that holds only the saved
		// phone; the favorite requests here read nothing from the user but the phone.
		if (isLogin && loginUser.getNowUser()==null) {
			User user=new User();
			user.setPhone(settings.getString("login_usn", ""));
			loginUser.setNowUser(user);
		}
		settings = getSharedPreferences("login_RememberPwd", 0);
		user = loginUser.getNowUser();
		
		findViews();
		
		// 设置控件失效，程序加载完后，重新启用控件,防止重复点击
		setViewEnable(false);

		// The cover stays until show either draws the list or handles an error, so nothing can be
		// tapped before station exists.
		ShowDialog();
		Data();
	}



	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume; when the flag is false, the previous user value is kept.
		isLogin=settings.getBoolean("isLogin", false);
		if (isLogin) {
			user=loginUser.getNowUser();
		}
	}

	private void findViews() {
		viewCover = findViewById(R.id.view_cover);
		collectList = new ArrayList<Collect>();

		tvStationInfo = (TextView) findViewById(R.id.tvStationInfo);
		tvStationName = (TextView) findViewById(R.id.tvStaionName);
		collectImage = (ImageButton) findViewById(R.id.collectImage);
		layoutShare=(RelativeLayout) findViewById(R.id.layoutShare);
		layoutShare.setOnClickListener(this);
		mlvList = (ListView) findViewById(R.id.list);
		mlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int order,
					long id) {
				Intent iIntent = new Intent();
				// order is the row position; rows were built in the same order as the station
				// lists, so it indexes them directly.
				iIntent.putExtra("id", String.valueOf(station.lineId.get(order)));
				iIntent.putExtra("name", station.lineName.get(order));
				iIntent.putExtra("isUp", station.isUp.get(order));
				// The normal fare is cut to an int, so 2.0 shows as 2 and 1.5 as 1, while the
				// seasonal Price is a Double and prints as, for example, 2.0.
				int price = (int) (station.NormalPrice.get(order)- 0
						);
				iIntent.putExtra(
						"priceInfo",
						String.format(
								"平常票价%1$s元,季节票%2$s元\nIC卡通用",
								price, station.Price.get(order)));
				iIntent.putExtra("startName", station.startStationName.get(order));
				iIntent.putExtra("endName", station.endStationName.get(order));
				iIntent.putExtra("timeInfo", station.lineTimeInfo.get(order));
				iIntent.putExtra("stationId", stationId);
				iIntent.setClass(BusStation.this, com.yl.hangzhoutransport.model.bus.BusLineStations.class);
				startActivity(iIntent);
				BusStation.this.overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
				// The station screen closes once the line screen is opened.
				BusStation.this.finishActivity();
			}
		});
	}
	
	@Override
	protected void getShareContent(int type) {
		super.getShareContent(type);

		// Joins every line name with a trailing comma, for example "1路,2路,"; it reads station, so
		// a loaded station is required.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < station.lineName.size(); i++) {
			sb.append(station.lineName.get(i) + ",");
		}
		content = String.format("[%s]站点途径车辆：\n%s\n%s", stationName, sb.toString(),
				getString(R.string.share_moreinfo));
	}

	@SuppressWarnings("deprecation")
	public void show() {
		if (handler != null) {// 若是请求前退出界面则直接不理会
			switch (handler.tag) {
			case -110:
				finishActivity();
				break;

			case 0:
				// Logged-in users get their favorites fetched first so the star shows the right
				// state; the list is then drawn under GetCollectResult.
				if (isLogin) {
					if (handler!=null) {
						handler.sendEmptyMessage(GoToCollect);
					}
					
				}
				else {
					initListLine();

					setViewEnable(true);
					dialogClose();
				}

				break;
			// No lines at this station: a toast, then -110 after one second closes the screen.
			case 1:
				Tools.toast(BusStation.this, "查询无结果");
				if (handler!=null) {
					handler.sendEmptyMessageDelayed(-110, 1000);
				}
				
				break;
			// Code 2 is also sent when a favorite request or the favorites load fails, so those
			// failures close the screen too.
			case 2:
				Tools.toast(BusStation.this, "获取的数据不正确，解析失败");
				if (handler!=null) {
					handler.sendEmptyMessageDelayed(-110, 1000);
				}
				
				break;
			// Shows SConfig.error when it holds text, otherwise a generic no-response message.
			case -1:
				if (SConfig.error != null
						&& !SConfig.error.equals("")) {
					Tools.toast(BusStation.this, SConfig.error);
				} else {
					Tools.toast(BusStation.this, "服务器无响应");
				}
				if (handler!=null) {
					handler.sendEmptyMessageDelayed(-110, 1000);
				}
				
				break;
			case GoToCollect:

				getStationCollect();
				break;
			// Runs after getSC whether it found favorites, found none or failed. It matches this
			// station's id against each favorite, and the first match becomes mCollect.
			case GetCollectResult:
				if (collectList != null && collectList.size() > 0) {
					for (int i = 0; i < collectList.size(); i++) {
						if (Integer.valueOf(stationId) == collectList.get(i)
								.getStationId()) {
							mCollect = collectList.get(i);

							tvStationName
									.setTextColor(Color.BLUE);
							collectImage
									.setImageResource(R.drawable.icon_collect_yes);
							break;
						}
					}
				}

				// initListLine sets the colour and icon again from mCollect, so the marking above
				// is repeated there.
				initListLine();

				setViewEnable(true);
				dialogClose();
				break;
			// The favorite added locally by collectStation has no server id, so the list is
			// fetched again; the refetched record supplies the id that delete needs.
			case CollectSucceed:
				if (handler!=null) {
					handler.sendEmptyMessage(GoToCollect);
				}
				
				break;
			// No dialog was shown on this path, so only the cover is removed.
			case NOLogin:

				setViewEnable(true);
				Tools.toast(BusStation.this, "请先登录");
				break;
			// delete has already cleared mCollect before sending this code.
			case DelSucceed:

				setViewEnable(true);
				tvStationName
						.setTextColor(Color.BLACK);
				collectImage
						.setImageResource(R.drawable.icon_collect_no);
				dialogClose();
				break;
			// Only logs; getStationCollect still sends GetCollectResult afterwards, and that draws
			// the list.
			case CollectEmpty:
				Tools.Syso("num is []");

				break;
			case ISBack:
				finishActivity();
				break;
			}

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layoutShare:
			int[] location = new int[2];
			layoutShare.getLocationOnScreen(location);
			// x is the full screen width, and y sits above the share row by the row's height plus
			// 10dp.
			popWindow.showAtLocation(layoutShare, Gravity.NO_GRAVITY,
					SConfig.screen_width, location[1] - layoutShare.getHeight()
					-Tools.dip2px(10));
			break;
			
		case R.id.dialog_tvCancel:
			popLogin.dismiss();
			break;
		case R.id.dialog_tvOk:
			// Opens the login screen and closes this one.
			Intent intent = new Intent(this, PersonalLoginRegister.class);
			startActivity(intent);
			finishActivity();
			popLogin.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Draws station's lines into the list, sets the header count and name, and shows the favorite
	 * star. Each run replaces the adapter and both click listeners, and it runs again after every
	 * favorites reload.
	 */
	public void initListLine() {
		List<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// 获取到站信息和最近到站车辆
		for (int i = 0; i < station.lineId.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (station.lineType.get(i).equals("夜间线路")) { // 夜间车添加（车名字+夜间 车）
				map.put("textLine", station.lineName.get(i) + "(夜间车)"
						+ "（" + station.lineSE.get(i) + "）");
			} else {
				// Regular lines read as name followed by start-end in full-width brackets; night
				// lines get an extra tag before the brackets.
				map.put("textLine", station.lineName.get(i)
						+ "（" + station.lineSE.get(i) + "）");
			}

			// distance is -1 when no bus data came back, which gives the no-info text; a positive
			// value such as 350 reads as 最近到站 350 米,刚经过 plus the stop name. A null entry leaves
			// textInfo unset.
			if (station.distance.get(i) != null) {
				int dis = station.distance.get(i).intValue();
				if (dis > 0) {

					map.put("textInfo",
							"最近到站 "
									+ String.valueOf(station.distance
											.get(i)) + " 米,刚经过"
									+ station.stationName.get(i));
				} else {
					map.put("textInfo", "无到站信息");
				}
			}
			listItem.add(map);
		}
		stationDetailAdapter = new MySimpleAdapter(this,
				listItem, R.layout.item_two_line_text, 
				new String[] { "textLine",
						"textInfo" }, new int[] {
						R.id.tv1, R.id.tv2 });
		mlvList.setAdapter(stationDetailAdapter);

		// Counts every line, including the night and rapid-transit ones that were moved to the
		// end.
		tvStationInfo.setText(String.format("有%1$d条经过", station.lineId
				.size()));
		tvStationName.setText(station.name);
		// 设计页面
		collectImage.setVisibility(View.VISIBLE);
		if (mCollect != null) {
			tvStationName
					.setTextColor(Color.BLUE);
			collectImage
					.setImageResource(R.drawable.icon_collect_yes);
		} else {
			tvStationName
					.setTextColor(Color.BLACK);
			collectImage
					.setImageResource(R.drawable.icon_collect_no);
		}

		tvStationName.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				setViewEnable(false);
				// Without a user the tap is refused, and NOLogin removes the cover again.
				if (user==null) {
					if (handler!=null) {
						handler.sendEmptyMessage(NOLogin);
					}
					
				} else {
					ShowDialog();
					// The network call runs off the UI thread; a set mCollect means this tap
					// removes the favorite, otherwise it adds one.
					new Thread() {
						public void run() {
							Looper.prepare();
							if (mCollect != null) {
								delete(mCollect.getId());
							} else {
								collectStation();
							}
							// quit is called before loop, so loop returns at once and the thread
							// ends after the request.
							Looper.myLooper().quit();
							Looper.loop();
						};
					}.start();
				}
			}
		});

		// Same toggle as tapping the station name.
		collectImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				setViewEnable(false);

				if (user == null) {
					if (handler!=null) {
						handler.sendEmptyMessage(NOLogin);
					}
					
				} else {
					ShowDialog();
					new Thread() {
						public void run() {
							Looper.prepare();
							if (mCollect != null) {
								delete(mCollect.getId());
							} else {
								collectStation();
							}
							Looper.myLooper().quit();
							Looper.loop();
						};
					}.start();

				}
			}
		});

	}

	/**
	 * Posts a new favorite for the current user; user must be non-null, which both click handlers
	 * check before calling.
	 */
	public void collectStation() {
		try {
			String baseUrl = HttpTools.baseUrl;
			String postUrl = baseUrl + "collect/";
			String application = "?application=" + HttpTools.application;
			// code is the action name passed through Des2.encode and then Tools.getUrlCode for the
			// query string.
			String code = "&code="
					+ Tools.getUrlCode(Des2.encode("Collect"));
			StringBuffer url = new StringBuffer().append(postUrl)
					.append(application).append(code);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Phone", user.getPhone());
			jsonObject.put("StationType", 1);
			jsonObject.put("Type", 1);
			jsonObject.put("StationId", stationId);
			JSONObject contentJson = new JSONObject();
			contentJson.put("id", stationId); // 收藏的编号
			contentJson.put("name", stationName); // 收藏站点的名称
			contentJson.put("lat", stationLat); // 收藏站点的纬度
			contentJson.put("lon", stationLon); // 收藏站点的经度
			contentJson.put("time", Tools.getNowDate());
			// Content is sent as a JSON string nested inside the body, not as an object.
			jsonObject.put("Content", contentJson.toString());
			String postReturn = HttpTools.httpPost2(url.toString(),
					jsonObject.toString());

			// Only the literal reply 200 counts as success; any other reply sends code 2, which
			// closes the screen.
			if (postReturn.equals("200")) {

				// The local record carries no server id; CollectSucceed refetches the list to get
				// one.
				Collect collect = new Collect();
				collect.setStationType(1);
				collect.setType(1);
				collect.setStationId(Integer.valueOf(stationId));
				collect.setContent(contentJson.toString());
				collect.setPhone(user.getPhone());

				collectList.add(collect);
				if (handler!=null) {
					handler.sendEmptyMessage(CollectSucceed);
				}
				
			} else {

				if (handler!=null) {
					handler.sendEmptyMessage(2);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (handler!=null) {
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * Sends DELETE to collect/{id}/ with the same query parameters, so id 15 gives
	 * collect/15/?application=...; the id comes from mCollect.
	 */
	public void delete(int id) {
		try {
			String baseUrl = HttpTools.baseUrl;
			String deleteUrl = "collect/" + id;
			String application = "/?application=" + HttpTools.application;
			String code = "&code="
					+ Tools.getUrlCode(Des2.encode("DeleteCollect"));

			StringBuffer url = new StringBuffer().append(baseUrl)
					.append(deleteUrl).append(application).append(code);
			String deleteReturn = HttpTools.httpDelete2(url.toString());

			if (deleteReturn.equals("200")) {
				// Clearing mCollect makes the next tap add the favorite again.
				collectList.remove(mCollect);
				mCollect = null;
				if (handler!=null) {
					handler.sendEmptyMessage(DelSucceed);
				}
				
			} else {
				if (handler!=null) {
					handler.sendEmptyMessage(2);
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (handler!=null) {
				handler.sendEmptyMessage(-1);
			}
		}
	}
	
	/**
	 * Loads the station, its line list and arrival data, fills station, and reports 0, 1, 2 or -1
	 * through handler; it returns true only on success.
	 */
	@Override
	public boolean initData() {

		String para = "station=true&linelist=true&busarrive=true";
		String url = "bus/station/" + stationId + "/";

		String data = HttpTools.httpGet(url,
				"GetBusStation", para);

		if (data == null) {
			if (handler!=null) {
				handler.sendEmptyMessage(-1);
			}
			
			return false;
		} else {
			Tools.Syso("busStation data is : " + data);

			try {
				JSONObject jasonObject = new JSONObject(data);
				JSONArray jsonArray = jasonObject.getJSONArray("LineList");
				int number = jsonArray.length();
				// An empty LineList sends 1 and leaves station unset.
				if (number == 0) {
					if (handler!=null) {
						handler.sendEmptyMessage(1);
					}
					
					return false;
				} else {
					JSONObject jasonStation = jasonObject.getJSONObject("Station");
					station = new BusStationLineList();
					station.lineId = new ArrayList<Integer>();
					station.lineName = new ArrayList<String>();
					station.lineSE = new ArrayList<String>();
					station.isUp = new ArrayList<Boolean>();
					station.isRing = new ArrayList<Boolean>();
					station.name = jasonStation.getString("Name");
					station.id = Integer.parseInt(stationId);
					station.stationName = new ArrayList<String>();
					station.distance = new ArrayList<Integer>();
					station.lineType = new ArrayList<String>();
					station.NormalPrice = new ArrayList<Double>();
					station.Price = new ArrayList<Double>();
					station.startStationName = new ArrayList<String>();
					station.endStationName = new ArrayList<String>();
					station.lineTimeInfo = new ArrayList<String>();
					// lineNum counts all lines, before any are split off.
					station.lineNum = number;

					// 夜间线路和快速公交数组，排在其他线路之后
					BusStationLineList tempList = new BusStationLineList();
					tempList.lineId = new ArrayList<Integer>();
					tempList.lineName = new ArrayList<String>();
					tempList.lineSE = new ArrayList<String>();
					tempList.isUp = new ArrayList<Boolean>();
					tempList.isRing = new ArrayList<Boolean>();
					tempList.name = station.name;
					tempList.id = Integer.parseInt(stationId);
					tempList.stationName = new ArrayList<String>();
					tempList.distance = new ArrayList<Integer>();
					tempList.lineType = new ArrayList<String>();
					tempList.NormalPrice = new ArrayList<Double>();
					tempList.Price = new ArrayList<Double>();
					tempList.startStationName = new ArrayList<String>();
					tempList.endStationName = new ArrayList<String>();
					tempList.lineTimeInfo = new ArrayList<String>();

					for (int i = 0; i < number; i++) {
						JSONObject item = jsonArray.getJSONObject(i);

						// Night and rapid-transit lines go to tempList and raise count; every
						// other line is appended to station in server order.
						if (item.getString("LineType").equals("夜间线路")
								|| item.getString("LineType").equals("快速公交")) {
							initLineList(tempList, item, 1);
						} else {
							initLineList(station, item, 0);

						}
					}

					// Appends the count night and rapid lines after the regular ones while keeping
					// every parallel list aligned; 5 regular and 2 night lines give rows 0–4
					// regular and rows 5–6 night.
					for (int j = 0; j < count; j++) {
						station.lineId.add(tempList.lineId.get(j));
						station.lineName.add(tempList.lineName.get(j));
						station.isUp.add(tempList.isUp.get(j));
						station.lineSE.add(tempList.lineSE.get(j));
						station.isRing.add(tempList.isRing.get(j));
						station.lineType.add(tempList.lineType.get(j));
						station.stationName.add(tempList.stationName.get(j));
						station.distance.add(tempList.distance.get(j));
						station.startStationName.add(tempList.startStationName
								.get(j));
						station.endStationName.add(tempList.endStationName
								.get(j));
						station.NormalPrice.add(tempList.NormalPrice.get(j));
						station.Price.add(tempList.Price.get(j));
						station.lineTimeInfo.add(tempList.lineTimeInfo.get(j));
					}
					tempList.clear();
					// count is reset so that a later parse starts from zero.
					count = 0;

				}
			} catch (Exception e) {
				// Any parse error, including a missing Station object, sends 2.
				if (handler!=null) {
					handler.sendEmptyMessage(2);
				}
				
				return false;
			}
			if (handler!=null) {
				handler.sendEmptyMessage(0);
			}
			
			return true;
		}
	}

	/**
	 * Appends one line's fields to each parallel list of list; flag 1 marks a line bound for the
	 * temporary list and raises count.
	 */
	private void initLineList(BusStationLineList list, JSONObject item,
			int flag) {
		try {
			if (flag == 1) {
				count++;
			}
			list.lineId.add(item.getInt("Id"));
			list.lineName.add(item.getString("Name"));
			int direct = item.getInt("Direct"); // 1上行
			// Any Direct value other than 1 is stored as not up.
			if (direct == 1) {
				list.isUp.add(true);
			} else {
				list.isUp.add(false);
			}
			list.lineSE.add(item.getString("StartStationName") + "-"
					+ item.getString("EndStationName"));
			list.isRing.add(item.getBoolean("IsRing"));
			list.lineType.add(item.getString("LineType"));
			list.NormalPrice.add(item.getDouble("NormalPrice"));
			list.Price.add(item.getDouble("Price"));
			list.startStationName.add(item.getString("StartStationName"));
			list.endStationName.add(item.getString("EndStationName"));
			list.lineTimeInfo.add(item.getString("StartTime") + "-"
					+ item.getString("EndTime"));
			// 获取第一个最近到站车辆数据
			if (item.isNull("BusLocationList")) {
				// 没有得到到站数据
				list.stationName.add("");
				// An empty stop name with distance -1 marks a line with no arrival data for
				// initListLine.
				list.distance.add(-1);
			} else {
				JSONArray bus = item.getJSONArray("BusLocationList");
				if (bus.length() == 0) {
					// 没有得到到站数据
					list.stationName.add("");
					list.distance.add(-1);
				} else {
					// Only the first bus in BusLocationList is used as the nearest one.
					JSONObject nearestBus = bus.getJSONObject(0);

					list.stationName.add(nearestBus.getString("stationname"));
					list.distance.add(nearestBus.getInt("distance"));
				}

			}

		} catch (Exception e) {
			// initData does not see this error, so it moves on to the next line and still sends 0
			// after this 2.
			e.printStackTrace();
			if (handler!=null) {
				handler.sendEmptyMessage(2);
			}
			
		}

	}

	/**
	 * Loads favorites on a worker thread and then sends GetCollectResult, even when getSC reported
	 * an empty list or an error.
	 */
	public void getStationCollect() {

		new Thread() {
			public void run() {
				Looper.prepare();
				getSC();
				if (handler!=null) {
					handler.sendEmptyMessage(GetCollectResult);
				}
				
				Looper.myLooper().quit();
				Looper.loop();
			};
		}.start();

	}

	public void getSC() {
		// Requests the user's favorites of Type 1; user must be non-null.
		String para = "Phone=" + user.getPhone() + "&Type=1";
		String url = "collect/";
		// 获取该用户数据
		String data = HttpTools.httpGet(url, "GetCollect", para);
		if (data == null) {
			handleSendMessage(-1);
		} else {
			Tools.Syso("Collect is : " + data);
			try {
				JSONObject jsonData = new JSONObject(data);
				JSONArray objList = jsonData.getJSONArray("List");
				int num = objList.length();

				// An empty reply keeps the current collectList, including any record added
				// locally.
				if (num == 0) {
					if (handler!=null) {
						handler.sendEmptyMessage(CollectEmpty);
					}
					
				} else {
					// A non-empty reply replaces collectList entirely.
					collectList = new ArrayList<Collect>();
					// 把数据放入collectList
					for (int i = 0; i < num; i++) {
						JSONObject objItem = objList.getJSONObject(i);
						Collect collect = new Collect();
						collect.setId(objItem.getInt("Id"));
						collect.setPhone(objItem.getString("Phone"));
						collect.setContent(objItem.getString("Content"));
						collect.setStationId(objItem.getInt("StationId"));
						collect.setStationType(objItem.getInt("StationType")); // 站点类型
																				// 1是公交站点
						collect.setType(objItem.getInt("Type")); // 类型 1为收藏

						collectList.add(collect);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (handler!=null) {
					handler.sendEmptyMessage(2);
				}
				
			}

		}
	}

	/**
	 * false shows the cover to block taps; true hides it.
	 */
	public void setViewEnable(boolean isEnable) {
		if (isEnable) {
			viewCover.setVisibility(View.GONE);
		} else {
			viewCover.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void HandleRightOnclick() {
		super.HandleRightOnclick();
		getLoginPopInstance(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//向首页页面跳转并清除之前的所有Activity
				ActivityContainer.getInstance().exitAllActivity();
				popLogin.dismiss();
			}
		});
		tvInfo.setText("温馨提示\n点击确定返回首页");
		popLogin.showAtLocation(collectImage, Gravity.CENTER, 0, 0);
	}

}
