/*
 * Shows one transfer scheme picked from BusTransferSchemes: a distance and time summary, a list of
 * walk, bus, bike, subway and water bus legs, and a control to save or remove the trip as a
 * collect. onResume takes the scheme's legs, fetches the stations passed for legs that carry line
 * details on a worker thread, and then sends a GET_STATION_LINES message through the QueryHandler,
 * whose tag show() switches on. For a logged-in user, show() first loads the saved collects and
 * compares them with this trip's start and end coordinates to set isCollect and busId before
 * initUI builds the screen. Saving and removing send their results back through the same handler,
 * and isCollect with busId hold the state that the collect icon shows.
 */
package com.yl.hangzhoutransport.model.bus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.BusTransferAdapter;
import com.yl.hangzhoutransport.common.Des2;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.BusTransferList;
import com.yl.hangzhoutransport.data.Collect;
import com.yl.hangzhoutransport.data.LineDetails;
import com.yl.hangzhoutransport.data.PassLineStations;
import com.yl.hangzhoutransport.data.User;
import com.yl.hangzhoutransport.personal.PersonalLoginRegister;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//换乘方案
public class BusTransferScheme extends TitleActivity {

	/**
	 * Static, so these lists outlive this instance. initUI rebuilds them and onDestroy clears them
	 * and sets them to null.
	 */
	public static List<String> mapInfo;
	public static List<Double> mapLon;
	public static List<Double> mapLat;
	/**
	 * The legs of the chosen scheme, taken from BusTransferSchemes.tsList in onResume. The
	 * list-item listener reads the leg at row position minus one from this list.
	 */
	public static List<BusTransferList> btlist;
	public String busLineName = null;
	private TextView textInfo;
	private ListView listView;
	private LinearLayout change_infoDetail;
	private String info;
	/**
	 * Both default to -1 when the extra is missing. id indexes every per-scheme list in
	 * BusTransferSchemes. order picks which family of lists is used: 1 reads the "3" lists, 2 the
	 * "1" lists, and 3 the "2" lists.
	 */
	private int order, id;
	private double startLon, startLat, endLon, endLat;
	private String startName, endName, lineinfo = "";
	private RelativeLayout layoutCollcet, layoutShare;
	private final int GET_STATION_LINES = 1001;
	/**
	 * Indices into btlist of the legs that have LineDetails. These are the legs whose stations
	 * getLineStation fetches.
	 */
	ArrayList<Integer> idList = new ArrayList<Integer>();
	BusTransferList mbbt = null;
	/**
	 * 101 and 102 are not read anywhere in this class. Failure replies use the plain value 2
	 * instead.
	 */
	private final int GET_COLLECTS = 101, GetCltItem=102;
	private SharedPreferences settings;
	/**
	 * Read from the "login_RememberPwd" preferences. When it is false, user stays null,
	 * onClickCollect answers with NOLogin, and show() skips loading collects.
	 */
	private boolean isLogin = false;
	private TextView tvDistance, tvTime, tvCollect;
	private LoginUser loginUser;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so the layout already exists while the
		// superclass's onCreate runs.
		setContentView(R.layout.bus_transfer_scheme);
		super.onCreate(savedInstanceState);
		handler = new QueryHandler(this);
		settings = this.getSharedPreferences("login_RememberPwd",
				Context.MODE_PRIVATE);
		isLogin = settings.getBoolean("isLogin", false);
		if (isLogin) {
			loginUser = LoginUser.getInstance();
			user = loginUser.getNowUser();
		}

		Intent intent = getIntent();
		order = intent.getIntExtra("order", -1);
		id = intent.getIntExtra("id", -1);
		typeRightOnclick = 2;
		// The title counts from one, so id 0 shows "方案1".
		initTitle("方案" + (id + 1), false);
		startName = intent.getStringExtra("startName");
		startLon = intent.getDoubleExtra("startLon", -1);
		startLat = intent.getDoubleExtra("startLat", -1);
		endName = intent.getStringExtra("endName");
		endLon = intent.getDoubleExtra("endLon", -1);
		endLat = intent.getDoubleExtra("endLat", -1);
		busLineName = intent.getStringExtra("busLine");
		info = intent.getStringExtra("textInfo");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With either extra missing, the scheme can't be found, so the screen shows a toast and
		// closes.
		if (order >= 0 && id >= 0) {

			// viewCover is only assigned on this path. setViewEnable uses it to cover the screen
			// while requests run.
			viewCover = findViewById(R.id.view_cover);
			setViewEnable(false);

			btlist = BusTransferSchemes.tsList.get((int) id);

			// Cleared because onResume runs again on every return to the screen. Without the
			// clear, indices would pile up.
			idList.clear();
			for (int i = 0; i < btlist.size(); i++) {
				Tools.Syso("btlist1---->" + btlist.get(i).getStationName()
						+ "   stationtype----->"
						+ btlist.get(i).getStationType() + "  type--->"
						+ btlist.get(i).getType());
				if (btlist.get(i).getLineDetails() != null) {
					idList.add(i);
					Tools.Syso("btlist2---->"
							+ btlist.get(i).getLineDetails().getName()
							+ "  stationid----"
							+ btlist.get(i).getStationId()
							+ btlist.get(i).getStationName());
				}
			}

			// If any leg has line details, its stations are loaded before the first
			// GET_STATION_LINES is sent. Otherwise the message is sent at once.
			if (idList != null && idList.size() > 0) {
				ShowDialog();
				setLinsDetail();
			} else {
				if (handler != null) {
					handler.sendEmptyMessage(GET_STATION_LINES);
				}
			}
		} else {
			Tools.toast(BusTransferScheme.this, "获取方案详情失败");
			finishActivity();
		}
	}

	/**
	 * Saves this trip as a collect through a POST and returns true only when the status is "200".
	 * It needs a non-null user: a null user, like any exception, ends in the catch, which sends 2
	 * and returns false.
	 */
	@Override
	public boolean initData() {
		boolean boo = true;
		try {
			/*** POST ***/
			String url = new StringBuffer().append(HttpTools.baseUrl)
					.append("collect/")
					.append("?application=" + HttpTools.application)
					.append("&code="
							+ Tools.getUrlCode(Des2.encode("Collect"))).toString();
			JSONObject json = new JSONObject();
			json.put("Phone", user.getPhone());
			// StationType 1 marks a start/end trip record, the only kind getStationCollect keeps.
			// Type 4 matches the Type that getStationCollect queries with.
			json.put("StationType", 1);
			json.put("Type", 4);
			json.put("StationId", -1);
			JSONObject jsonContent = new JSONObject();
			jsonContent.put("startName", startName);
			jsonContent.put("startLat", startLat);
			jsonContent.put("startLon", startLon);
			jsonContent.put("endName", endName);
			jsonContent.put("endLat", endLat);
			jsonContent.put("endLon", endLon);
			jsonContent.put("time", Tools.getNowDate());
			// Content is stored as a JSON string nested inside the outer object. getStationCollect
			// parses it back with a second JSONObject.
			json.put("Content", jsonContent.toString());
			String status = HttpTools.httpPost2(url, json.toString());
			if (status.equals("200")) {
				if (handler != null) {
					handler.sendEmptyMessage(CollectSucceed);// 收藏成功
				}
				mflag = false;
			} else {
				if (handler != null) {
					// 收藏失败
					handler.sendEmptyMessage(2);
				}
				mflag = true;
				boo = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null) {
				// 收藏失败
				handler.sendEmptyMessage(2);
			}
			mflag = true;
			boo = false;
		}
		return boo;
	}

	/**
	 * Loads this user's collects of Type 4 on a new thread. It keeps only the StationType 1
	 * entries in collectList, as string maps of the start and end names and coordinates.
	 */
	public void getStationCollect() {
		System.out.println("-------->");
		new Thread() {
			public void run() {

				String params = "Phone=" + user.getPhone() + "&Type=" + 4;
				String data = HttpTools.httpGet("collect/", "GetCollect",
						params);
				if (data == null) {// 出现异常
					handleSendMessage(-1);
				} else {
					Tools.Syso("Collect is : " + data);
					System.out.println("data--->" + data);
					try {
						JSONObject json = new JSONObject(data);
						JSONArray objList = json.getJSONArray("List");
						int num = objList.length();
						// An empty list sends only NoCollect and returns, so no GetCollectResult
						// follows and collectList keeps its previous value.
						if (num == 0 && handler != null) {
							handler.sendEmptyMessage(NoCollect);
							return;
						}
						// The list is replaced before parsing. A parse error partway through
						// leaves a partial list, and after the 2 message, GetCollectResult is
						// still sent below with it.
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
							JSONObject jsonContent = new JSONObject(
									objItem.getString("Content"));
							if (collect.getStationType() == 1) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("startName",
										jsonContent.getString("startName"));
								map.put("startLat",
										jsonContent.getString("startLat"));
								map.put("startLon",
										jsonContent.getString("startLon"));
								map.put("endName",
										jsonContent.getString("endName"));
								map.put("endLat",
										jsonContent.getString("endLat"));
								map.put("endLon",
										jsonContent.getString("endLon"));
								collect.setMap(map);
								collectList.add(collect);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (handler != null) {
							handler.sendEmptyMessage(2);
						}
					}
					if (handler != null) {
						handler.sendEmptyMessage(GetCollectResult);
					}
				}
			};
		}.start();
	}

	/**
	 * Set false by a successful save in initData and true by a failed one.
	 */
	private boolean mflag = true;

	/**
	 * A non-200 status or an exception posts 2, which lifts the cover.
	 */
	public void delete(int id) {
		try {
			String url = HttpTools.baseUrl + "collect/" + id
					+ "/?application=" + HttpTools.application + "&code="
					+ Tools.getUrlCode(Des2.encode("DeleteCollect"));
			String status = HttpTools.httpDelete2(url);
			if (!status.equals("200") && handler != null) {
				// 收藏失败
				handler.sendEmptyMessage(2);
			} else if (handler != null) {
				handler.sendEmptyMessage(DelSucceed);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null) {
				handler.sendEmptyMessage(2);
			}
		}
	}

	// 收藏
	public final int GoToCollect = 1001;
	public final int GetCollectResult = 1002;
	public final int CollectSucceed = 1003;
	public final int NOLogin = 1004;
	public final int DelSucceed = 1005;
	public final int NoCollect = 1006;

	/**
	 * Toggles the collect. isCollect is flipped before the request is sent, and the failure branch
	 * in show() resets it from busId.
	 */
	public void onClickCollect() {
		if (user == null && handler != null) {
			handler.sendEmptyMessage(NOLogin);// 未登录
		} else {
			ShowDialog();
			setViewEnable(false);
			System.out.println("id onclick:" + busId + "," + isCollect);
			if (isCollect) {// 如果已经收藏
				// A delete needs the server id in busId, which only a matching GetCollectResult
				// sets.
				if (busId != -1) {// 如果已经收藏、已经获得id，可以进行删除操作
					isCollect = false;
					System.out.println("delete");
					delete(busId);
				}
			} else {
				// A save is tried only while no server id is known, so a trip is not saved twice.
				if (busId == -1) {// 如果线路未被收藏，则可进行收藏操作
					System.out.println("collection");
					isCollect = true;
					Data();
				}
			}
		}
	}

	// 收藏
	private ArrayList<Collect> collectList;
	private View viewCover;

	/**
	 * isCollect says whether the trip counts as saved. busId holds the saved record's server id,
	 * or -1 when it isn't known.
	 */
	private boolean isCollect = false;
	private int busId = -1;

	@Override
	public void show() {
		super.show();
		if (handler != null) {
			switch (handler.tag) {
			// This is the first step after the line stations load. Only a logged-in user fetches
			// collects first, so the icon is correct when initUI draws it.
			case GET_STATION_LINES:
				if (isLogin) {
					ShowDialog();
					getStationCollect();
				} else {
					initUI();
					setViewEnable(true);
				}
				break;
			case GetCollectResult:
				System.out.println("GetCollectResult");
				for (int i = 0; collectList != null && i < collectList.size(); i++) {
					double startLat2 = Double.valueOf(collectList.get(i)
							.getMap().get("startLat"));
					double startLon2 = Double.valueOf(collectList.get(i)
							.getMap().get("startLon"));
					double endLat2 = Double.valueOf(collectList.get(i).getMap()
							.get("endLat"));
					double endLon2 = Double.valueOf(collectList.get(i).getMap()
							.get("endLon"));
					System.out.println(startLat2 + "," + startLon2 + ","
							+ endLat2 + "," + endLon2);
					System.out.println(startLat + "," + startLon + "," + endLat
							+ "," + endLon);
					// The coordinates are compared by exact double equality after parsing them
					// from strings. A saved trip matches only if its stored values parse back to
					// exactly the same doubles as the intent extras.
					if (startLat == startLat2 && startLon == startLon2
							&& endLat == endLat2 && endLon == endLon2) {
						busId = collectList.get(i).getId();
						isCollect = true;
						break;
					}
				}
				// Only the first result builds the UI. Later refreshes, such as the one after a
				// save, just update busId and isCollect.
				if(firstShow&&handler != null){
					initUI();
				}
				
				setViewEnable(true);
				break;
			case CollectSucceed:
				// A save does not return the new record's id, so the collects are fetched again.
				// The match in GetCollectResult then fills busId, which a later delete needs.
				getStationCollect();
				isCollect = true;
				Drawable shouCanUnfull = getResources().getDrawable(
						R.drawable.icon_collect_yes);
				shouCanUnfull.setBounds(0, 0,
						shouCanUnfull.getMinimumWidth(),
						shouCanUnfull.getMinimumHeight());
				tvCollect.setCompoundDrawables(shouCanUnfull, null, null, null);
				dialogClose();
				setViewEnable(true);
				break;
			case 0:
				Tools.toast(this, getString(R.string.collect_succeed));
				Drawable shouCanFull = getResources().getDrawable(
						R.drawable.icon_collect_yes);
				shouCanFull.setBounds(0, 0, shouCanFull.getMinimumWidth(),
						shouCanFull.getMinimumHeight());
				tvCollect.setCompoundDrawables(shouCanFull, null, null, null);

				break;
			// Undoes the flip made by onClickCollect. The trip counts as saved exactly when a
			// server id is known. For example, a failed save from busId -1 gives isCollect false,
			// and a failed delete with busId 12 gives true.
			case 2:
				// 收藏失败
				isCollect = busId != -1;
				dialogClose();
				setViewEnable(true);
				break;
			case NOLogin:
				Tools.toast(BusTransferScheme.this, "请先登录");
				dialogClose();
				setViewEnable(true);
				break;
			case DelSucceed:
				dialogClose();
				setViewEnable(true);

				busId = -1;
				isCollect = false;
				Drawable shouCanNo = getResources().getDrawable(
						R.drawable.icon_collect_no);
				shouCanNo.setBounds(0, 0, shouCanNo.getMinimumWidth(),
						shouCanNo.getMinimumHeight());
				tvCollect.setCompoundDrawables(shouCanNo, null, null, null);
				break;
			// On the first show an empty collect list still has to build the UI. Later, such as
			// after a save whose refresh comes back empty, only the cover is lifted.
			case NoCollect:
				if(firstShow){
					if(handler != null){
						initUI();
					}
					setViewEnable(true);
				}else{
					dialogClose();
					setViewEnable(true);
				}
				break;
			}
		}
		dialogClose();
	}

	private boolean firstShow = true;

	/**
	 * Builds the screen once. It sets the collect icon, formats distance and time, fills the leg
	 * list adapter, and fills the static marker lists. It relies on btlist from onResume, and on
	 * order being 1, 2 or 3, because lon and info are read after the switches.
	 */
	public void initUI() {
		// Cleared first, so the GetCollectResult and NoCollect branches in show() don't call this
		// method again.
		firstShow = false;
		change_infoDetail = (LinearLayout) findViewById(R.id.change_infoDetail);
		tvCollect = (TextView) findViewById(R.id.changeClt);
		layoutShare = (RelativeLayout) findViewById(R.id.layoutShare);
		layoutShare.setOnClickListener(this);

		layoutCollcet = (RelativeLayout) findViewById(R.id.layoutCollcet);
		layoutCollcet.setOnClickListener(this);
		textInfo = (TextView) this.findViewById(R.id.tvPlanInfo);
		textInfo.setText(busLineName);

		tvDistance = (TextView) findViewById(R.id.tvDistance);
		tvTime = (TextView) findViewById(R.id.tvTime);

		StringBuffer mStrDstce = new StringBuffer();
		StringBuffer mStrTime = new StringBuffer();
		if (isCollect) {
			Drawable shouCanUnfull = getResources().getDrawable(
					R.drawable.icon_collect_yes);
			shouCanUnfull.setBounds(0, 0, shouCanUnfull.getMinimumWidth(),
					shouCanUnfull.getMinimumHeight());
			tvCollect.setCompoundDrawables(shouCanUnfull, null, null, null);
		} else {
			Drawable shouCanFull = getResources().getDrawable(
					R.drawable.icon_collect_no);
			shouCanFull.setBounds(0, 0, shouCanFull.getMinimumWidth(),
					shouCanFull.getMinimumHeight());
			tvCollect.setCompoundDrawables(shouCanFull, null, null, null);
		}
		
		int mDisntance, mTime;
		switch (order) {
		case 1:// 3
			mDisntance = BusTransferSchemes.dis3.get((int) id);
			mTime = BusTransferSchemes.time3.get((int) id);
			// Over 1000 metres, it shows whole kilometres plus one truncated decimal digit. For
			// example, 2350 gives 2 and 350/100 = 3, so "2.3公里". Exactly 1000 stays "1000米", and
			// 2050 shows "2.0公里".
			if (mDisntance > 1000) {// 公里
				mStrDstce.append(mDisntance / 1000).append(
						"." + (mDisntance % 1000 / 100)).append("公里");
			} else {// 米
				mStrDstce.append(mDisntance).append("米");
			}
			// Minutes over 60 are split into hours and minutes. For example, 135 gives "2小时15分钟",
			// while 60 stays "60分钟".
			if (mTime > 60) {
				mStrTime.append(mTime / 60).append("小时")
						.append(mTime % 60).append("分钟");
			} else {
				mStrTime.append(mTime).append("分钟");
			}
			tvDistance.setText(mStrDstce.toString());
			tvTime.setText(mStrTime.toString());

			break;
		case 2:// 1
			mDisntance = BusTransferSchemes.dis1.get((int) id);
			mTime = BusTransferSchemes.time1.get((int) id);
			if (mDisntance > 1000) {// 公里
				mStrDstce.append(mDisntance / 1000).append(
						"." + (mDisntance % 1000 / 100)).append("公里");
			} else {// 米
				mStrDstce.append(mDisntance).append("米");
			}

			if (mTime > 60) {
				mStrTime.append(mTime / 60).append("小时")
						.append(mTime % 60).append("分钟");
			} else {
				mStrTime.append(mTime).append("分钟");
			}

			tvDistance.setText(mStrDstce.toString());
			tvTime.setText(mStrTime.toString());
			break;
		case 3:// 2
			mDisntance = BusTransferSchemes.dis2.get((int) id);
			mTime = BusTransferSchemes.time2.get((int) id);
			if (mDisntance > 1000) {// 公里
				mStrDstce.append(mDisntance / 1000).append(
						"." + (mDisntance % 1000 / 100)).append("公里");
			} else {// 米
				mStrDstce.append(mDisntance).append("米");
			}
			if (mTime > 60) {
				mStrTime.append(mTime / 60).append("小时")
						.append(mTime % 60).append("分钟");
			} else {
				mStrTime.append(mTime).append("分钟");
			}

			tvDistance.setText(mStrDstce.toString());
			tvTime.setText(mStrTime.toString());
			break;
		}

		// 加载更多详情
		listView = (ListView) findViewById(R.id.list);
		List<Double> lon = null, lat = null;
		List<String> info = null;
		List<Integer> type;

		// isEX selects the EX variants of the per-scheme point lists. These lists feed only the
		// static marker lists built below.
		if (!BusTransferSchemes.isEX) {
			switch (order) {
			case 1:// 3
				lon = BusTransferSchemes.lon3.get((int) id);
				lat = BusTransferSchemes.lat3.get((int) id);
				type = BusTransferSchemes.type3.get((int) id);
				info = BusTransferSchemes.info3.get((int) id);
				break;

			case 2:// 1
				lon = BusTransferSchemes.lon1.get((int) id);
				lat = BusTransferSchemes.lat1.get((int) id);
				type = BusTransferSchemes.type1.get((int) id);
				info = BusTransferSchemes.info1.get((int) id);
				break;

			case 3:// 2
				lon = BusTransferSchemes.lon2.get((int) id);
				lat = BusTransferSchemes.lat2.get((int) id);
				type = BusTransferSchemes.type2.get((int) id);
				info = BusTransferSchemes.info2.get((int) id);
				break;
			}
		} else {
			switch (order) {
			case 1:
				lon = BusTransferSchemes.lon3EX.get((int) id);
				lat = BusTransferSchemes.lat3EX.get((int) id);
				type = BusTransferSchemes.type3EX.get((int) id);
				info = BusTransferSchemes.info3EX.get((int) id);
				break;

			case 2:
				lon = BusTransferSchemes.lon1EX.get((int) id);
				lat = BusTransferSchemes.lat1EX.get((int) id);
				type = BusTransferSchemes.type1EX.get((int) id);
				info = BusTransferSchemes.info1EX.get((int) id);
				break;

			case 3:
				lon = BusTransferSchemes.lon2EX.get((int) id);
				lat = BusTransferSchemes.lat2EX.get((int) id);
				type = BusTransferSchemes.type2EX.get((int) id);
				info = BusTransferSchemes.info2EX.get((int) id);
				break;
			}
		}

		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// The adapter rows are the start row, one row per leg in btlist order, and then the end
		// row. So the leg at row position p is btlist.get(p - 1).
		HashMap<String, Object> mapStart = new HashMap<String, Object>();
		mapStart.put("imageScheme", R.drawable.icon_transfer_start);
		mapStart.put("textInfo", startName);
		mapStart.put("textmore", "");
		List<String> infoDetailStart = new ArrayList<String>();
		mapStart.put("infoDetail", infoDetailStart);
		list.add(mapStart);
		ArrayList<PassLineStations> arrayList;

		lineinfo = "";
		int k;
		for (int i = 0, j = btlist.size(); i < j; i++) {

			HashMap<String, Object> map = new HashMap<String, Object>();
			BusTransferList bt = btlist.get(i);
			String infoName = "";
			String infoMore = "";
			List<String> infoDetail = new ArrayList<String>();
			switch (btlist.get(i).getType()) {
			case 0:// 步行
				map.put("imageScheme", R.drawable.icon_transfer_walk);
				Tools.Syso("l0--------->" + bt.getType());
				infoMore = "";
				String staName="";
				// Station type 1 is bus, 2 bike, 3 subway and 4 water bus. Any other type is
				// treated as the final walk to the destination.
				if(bt.getStationType()==1){
					staName = "公交站点"+bt.getStationName();
				}else if(bt.getStationType()==2){
					staName = "自行车点"+bt.getStationName();
				}else if(bt.getStationType()==3){
					staName = "地铁站点"+bt.getStationName();
				}else if(bt.getStationType()==4){
					staName = "水上巴士站点"+bt.getStationName();
				}else{
					staName = "终点";
				}
				infoName = "步行至"+staName;
				infoDetail.add(bt.getDistance() + " 米");
				break;

			case 1:// 公交
				map.put("imageScheme", R.drawable.icon_bus_yellow_all);

				LineDetails l = btlist.get(i).getLineDetails();

				Tools.Syso("bus------------->>>" + l.getName() + "----"
						+ l.getStartTime());

				infoName = "乘坐" + l.getName();
				infoMore = l.getStartTime() + "-" + l.getEndTime() + "　票价\""
						+ l.getPrice() + "元\"";

				// plsList is filled by getLineStation. If that fetch failed or stopped early, the
				// row shows no station count or station names.
				arrayList = bt.getPlsList();
				if (arrayList != null && arrayList.size() > 0) {
					infoDetail.add("途径" + arrayList.size() + "站");
					for (k = 0; k < arrayList.size(); k++) {
						infoDetail.add(arrayList.get(k).getStationname());
					}
				}
				break;

			case 2:// 骑行
				map.put("imageScheme", R.drawable.bike_p);

				Tools.Syso("l2--------->" + bt.getType());
				// For a bike leg, the row text is the direction, the distance ridden and the
				// station reached.
				infoName = new StringBuilder(String.valueOf(bt.getDirection()))
						.append("骑行").append(bt.getDistance()).append("米，到达")
						.append(bt.getStationName()).toString();
				break;

			case 3:// 地铁
				map.put("imageScheme", R.drawable.icon_transfer_subway);

				LineDetails ld = bt.getLineDetails();
				infoName = "乘坐" + ld.getName();
				infoMore = ld.getStartTime() + "-" + ld.getEndTime() + "　票价\""
						+ ld.getPrice() + "元\"";

				arrayList = bt.getPlsList();
				if (arrayList != null && arrayList.size() > 0) {
					infoDetail.add("途径" + arrayList.size() + "站");
					for (k = 0; k < arrayList.size(); k++) {
						infoDetail.add(arrayList.get(k).getStationname());
					}
				}

				break;

			case 4:// 水巴
				map.put("imageScheme", R.drawable.icon_transfer_waterbus);

				LineDetails lw = bt.getLineDetails();
				infoName = "乘坐" + lw.getName();
				infoMore = lw.getStartTime() + "-" + lw.getEndTime() + "　票价\""
						+ lw.getPrice() + "元\"";

				arrayList = bt.getPlsList();
				if (arrayList != null && arrayList.size() > 0) {
					infoDetail.add("途径" + arrayList.size() + "站");
					for (k = 0; k < arrayList.size(); k++) {
						infoDetail.add(arrayList.get(k).getStationname());
					}
				}
				break;
			}
			// lineinfo is reset before this loop, appended to here, and becomes the text of getShareContent.
			lineinfo += infoName;
			map.put("textInfo", infoName);
			map.put("infoMore", infoMore);
			map.put("infoDetail", infoDetail);
			list.add(map);
		}

		HashMap<String, Object> mapEnd = new HashMap<String, Object>();
		mapEnd.put("imageScheme", R.drawable.icon_transfer_end);
		mapEnd.put("textInfo", endName);
		mapStart.put("textmore", "");
		List<String> infoDetailEnd = new ArrayList<String>();
		mapStart.put("infoDetail", infoDetailEnd);
		list.add(mapEnd);

		BusTransferAdapter adapter = new BusTransferAdapter(this, list);
		listView.setAdapter(adapter);

		// The lists are recreated on each call. mapLon and mapLat start with the trip's own start
		// point, then take one point per entry in lon. mapInfo labels the first point "起点:" and
		// adds a final "终点:" entry, so all three lists end with count + 1 entries.
		mapLon = new ArrayList<Double>();
		mapLat = new ArrayList<Double>();
		mapInfo = new ArrayList<String>();

		mapLon.add(startLon);
		mapLat.add(startLat);

		for (int i = 0, count = lon.size(); i < count; i++) {
			if (i == 0) {
				mapInfo.add("起点:" + info.get((int) i));
			} else {
				mapInfo.add(info.get((int) i));
				Tools.Syso("info:------------------>" + info.get((int) i));
			}
			mapLon.add(lon.get((int) i));
			mapLat.add(lat.get((int) i));
		}

		mapInfo.add("终点:" + endName);

		change_infoDetail.setVisibility(View.VISIBLE);
		dialogClose();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The start and end rows have no leg behind them, so only inner rows open the map.
				if (position > 0 && position < parent.getCount() - 1) {

					Intent intent = new Intent(BusTransferScheme.this,
							BusTransferSchemeMap.class);

					switch (btlist.get(position - 1).getType()) {
					case 0:// 步行
						// Walk and bike legs pass 101 along with their start and end coordinates.
						// Bus and subway legs pass 102 or 105 and their index in btlist. Water bus
						// legs fall to the default branch and show a toast.
						intent.putExtra("id", 101);
						intent.putExtra("slat", btlist.get((int) (position - 1))
								.getStartLat());
						intent.putExtra("slon", btlist.get((int) (position - 1))
								.getStartlon());
						intent.putExtra("elat", btlist.get((int) (position - 1))
								.getLatitude());
						intent.putExtra("elon", btlist.get((int) (position - 1))
								.getLongitude());
						startActivity(intent);
						break;

					case 1:// 公交
						intent.putExtra("id", 102);
						intent.putExtra("positionId", position - 1);
						startActivity(intent);
						break;
					case 2:// 自行车
						intent.putExtra("id", 101);
						intent.putExtra("slat", btlist.get((int) (position - 1))
								.getStartLat());
						intent.putExtra("slon", btlist.get((int) (position - 1))
								.getStartlon());
						intent.putExtra("elat", btlist.get((int) (position - 1))
								.getLatitude());
						intent.putExtra("elon", btlist.get((int) (position - 1))
								.getLongitude());
						startActivity(intent);
						break;
					case 3:// 地铁
						intent.putExtra("id", 105);
						intent.putExtra("positionId", position - 1);
						startActivity(intent);
						break;
					default:
						Tools.toast(BusTransferScheme.this, "该项暂无地图信息");
						break;
					}
				}
			}
		});
	}

	// 获取各个公交线路更为详细的途经站点信息
	public void setLinsDetail() {
		final ArrayList<Integer> ids = new ArrayList<Integer>(idList);

		new Thread() {
			@Override
			public void run() {
				// Prepares a Looper for this worker thread, as Android requires before a Handler
				// can be created on a thread without passing one.
				Looper.prepare();
				getLineStation(ids);
				if (handler != null) {
					handler.sendEmptyMessage(GET_STATION_LINES);
				}
			}
		}.start();
	}

	// 获取各个公交线路更为详细的途经站点信息
	public void getLineStation(ArrayList<Integer> idL) {
		Tools.Syso("idL--->" + idL.size());
		for (Integer x : idL) {
			mbbt = btlist.get(x);
			Tools.Syso("mbbtL--->" + mbbt.getStationId() + "----------->>>>"
					+ mbbt.getStationName());
			if (mbbt != null && mbbt.getDirection() != null) {
				try {
					// The leg's line id, line type and direction, with its start station and its
					// own station as the end, select the stretch of stations it passes.
					String params = "Lineid=" + mbbt.getLineDetails().getId()
							+ "&Linetype="
							+ mbbt.getLineDetails().getLineType() + "&Direct="
							+ mbbt.getLineDetails().getDirect() + "&Startstationid="
							+ mbbt.getStartStationId() + "&Endstationid="
							+ mbbt.getStationId();
					String data = HttpTools.httpGet("LinePassStation/",
							"GetLinePassStation", params);
					if (data != null) {
						Tools.Syso("data--line" + data);
						JSONObject json = new JSONObject(data);
						JSONArray objectArray = json.getJSONArray("List");
						int num = objectArray.length();
						ArrayList<PassLineStations> ls = new ArrayList<PassLineStations>();
						for (int i = 0; i < num; i++) {
							PassLineStations lineS = new PassLineStations();
							JSONObject obj = objectArray.getJSONObject(i);
							lineS.setStationid(obj.getInt("stationid"));
							lineS.setStarttime(obj.getString("starttime"));
							lineS.setEndtime(obj.getString("endtime"));
							lineS.setStationname(obj.getString("stationname"));
							lineS.setStationindex(obj.getInt("stationindex"));
							lineS.setLatitude(obj.getDouble("latitude"));
							lineS.setLongitude(obj.getDouble("longitude"));
							ls.add(lineS);
						}
						// The new list replaces any older one, so refetching on each resume does
						// not add duplicate stations.
						btlist.get(x).setPlsList(null);
						btlist.get(x).setPlsList(ls);
						continue;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 请求失败或解析出错时停止获取后续线路
				break;
			}
		}
	}

	@Override
	protected void getShareContent(int type) {
		content = "[" + startName + "]-[" + endName + "]:" + lineinfo
				+ getResources().getString(R.string.download_url);
	}

	/**
	 * Showing viewCover covers the screen while a request is running, and hiding it lifts the
	 * cover again. viewCover is null unless onResume took its valid-extras path.
	 */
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
		if (mapLon != null) {
			mapLon.clear();
			mapLon = null;
		}

		if (mapLat != null) {
			mapLat.clear();
			mapLat = null;
		}

		if (mapInfo != null) {
			mapInfo.clear();
			mapInfo = null;
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layoutShare:
			// Offsets the popup from the share control. x = -(5 × background width - control
			// width) moves it left, so a 40 px background and a 120 px control give -80. The
			// negative y lifts it above the control by the background height plus 10 dp plus the
			// control's height.
			popWindow.showAsDropDown(layoutShare, -(popView.getBackground()
					.getIntrinsicWidth()
					* 5 - layoutShare.getWidth()),
					-(popView.getBackground().getIntrinsicHeight()
							+ Tools.dip2px(10) + layoutShare.getHeight()));
			break;
		case R.id.layoutCollcet:
			onClickCollect();
			break;
		case R.id.dialog_tvCancel:
			popLogin.dismiss();
			break;
		case R.id.dialog_tvOk:
			// Opens the login screen and closes this one. The collect state is loaded again when a
			// new instance resumes.
			Intent intent = new Intent(BusTransferScheme.this,
					PersonalLoginRegister.class);
			startActivity(intent);
			finishActivity();
			popLogin.dismiss();
			break;

		}
	}
}
