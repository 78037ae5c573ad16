/*
 * Shows one transfer scheme's step-by-step route, chosen by the "order" and "id" extras, and lets
 * a logged-in user save or unsave that start/end pair on the server. onResume takes the scheme's
 * segments from BikeTransferSchemes.tsList. For segments that carry line details, a worker thread
 * fetches the stations passed. Then it posts a message to the QueryHandler, whose show() callback
 * loads the user's saved items and finally builds the list through initUI. initUI also fills the
 * public static mapLon, mapLat and mapInfo lists, and onDestroy clears them again.
 */
package com.yl.hangzhoutransport.model.bike;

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

public class BikeTransferScheme extends TitleActivity {
	/**
	 * Segments of the current scheme, reassigned from BikeTransferSchemes.tsList on every
	 * onResume; list rows and map clicks index into it.
	 */
	public static List<BusTransferList> btlist;
	private String startName, endName;
	private double startLon, startLat, endLon, endLat;
	/**
	 * Filled by initUI: mapLon and mapLat start with the start point and then add each scheme
	 * point, while mapInfo lists the scheme points and then ends with the end name, so all three
	 * have lon.size()+1 entries.
	 */
	public static List<Double> mapLon, mapLat;
	public static List<String> mapInfo;

	/**
	 * Both default to -1 from the intent; onResume only proceeds when both are zero or more; order
	 * picks which of the three BikeTransferSchemes data sets is shown.
	 */
	private int id, order;
	public String busLineName = null;
	private TextView textInfo, tvDistance, tvTime, tvCollect;
	private LinearLayout change_infoDetail;

	private String info;
	private String lineinfo = "";
	// 获得站点经过的线路列表
	private final int GET_STATION_LINES = 1001;
	/**
	 * Indices into btlist of segments that have LineDetails; only these get their passed stations
	 * fetched.
	 */
	ArrayList<Integer> idList = new ArrayList<Integer>();
	/**
	 * Segment being processed by getLineStation; it is written from the worker thread.
	 */
	BusTransferList mbbt = null;

	private ListView listView;
	private View viewCover;// 上部视图：居于listview上部的不可点击的灰色视图
	
	private SharedPreferences settings;
	private boolean isLogin = false;
	private RelativeLayout layoutShare, layoutCollcet;
	private LoginUser loginUser;
	private User user;
	private final int GET_COLLECTS = 101;
	private final int GetCltItem = 102;
	private boolean mflag = true;;
	private ArrayList<Collect> collectList;

	private boolean isAllDay = false;
	/**
	 * True until initUI first runs, so later GetCollectResult or NoCollect messages do not rebuild
	 * the list.
	 */
	private boolean firstShow=true;

	//下面时有关收藏中的变量定义
	public final int GoToCollect = 1001;// 进入收藏页面时
	public final int GetCollectResult = 1002;// 获取收藏结果时
	public final int CollectSucceed = 1003;// 收藏成功
	public final int NOLogin = 1004;// 请先登录
	public final int DelSucceed = 1005;// 取消收藏成功
	public final int NoCollect = 1006;// 没有收藏

	/**
	 * Whether this start/end pair is currently saved; onClickCollect flips it before the request,
	 * and the failure paths set it back.
	 */
	private boolean isCollect = false;
	/**
	 * Server Id of the matching saved record, or -1 when none is known; it is needed for the
	 * delete URL.
	 */
	private int bikeId = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.bike_transfer_scheme);
		super.onCreate(savedInstanceState);

		handler = new QueryHandler(this);
		// Login state is read only once here, so user stays null when logged out, and
		// onClickCollect checks for that.
		settings = getSharedPreferences("login_RememberPwd", Context.MODE_PRIVATE);
		isLogin = settings.getBoolean("isLogin", false);
		if(isLogin){
			loginUser = LoginUser.getInstance();
			user = loginUser.getNowUser();
		}
		
		Intent intent = this.getIntent();
		order = intent.getIntExtra("order", -1);
		id = intent.getIntExtra("id",-1);
		
		typeRightOnclick = 2;//设置分享收藏的样式

		// Title number is 1-based, so id 0 shows "方案1".
		initTitle("方案"+(id+1), false);
		
		startName = intent.getStringExtra("startName");
		startLon = intent.getDoubleExtra("startLon", -1);
		startLat = intent.getDoubleExtra("startLat", -1);
		endName = intent.getStringExtra("endName");
		endLon = intent.getDoubleExtra("endLon", -1);
		endLat = intent.getDoubleExtra("endLat", -1);
		// Kept only so it can be stored in the saved item's content.
		isAllDay = intent.getBooleanExtra("isAllDay", false);
		
		busLineName = intent.getStringExtra("busLine");
		info = intent.getStringExtra("textInfo");
		
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked again on every resume, so a missing or negative extra shows a toast and closes
		// the screen.
		if (order >= 0 && id >= 0) {
			viewCover = findViewById(R.id.view_cover);
			setViewEnable(false);
			// Throws if id is past the end of tsList; the earlier check only rules out negatives.
			btlist = BikeTransferSchemes.tsList.get(id);
			idList.clear();
			for (int i = 0; i < btlist.size(); i++) {
				if (btlist.get(i).getLineDetails() != null) {
					idList.add(i);
				}
			}
			if (idList == null || idList.size() <= 0) {
				// With no line segments, no station fetch is needed. GET_STATION_LINES equals
				// GoToCollect (both 1001), so this message is handled as GoToCollect in show(),
				// provided the handler's tag carries the message code.
				if(handler!=null)handler.sendEmptyMessage(GET_STATION_LINES);
			} else {
				// The dialog and the cover stay up while the worker thread fetches stations and
				// then posts the same 1001 message.
				ShowDialog();
				setLinsDetail();
			}
		} else {
			Tools.toast(this, "获取方案详情失败");
			finishActivity();
		}

	}
	
	//收藏时需要向服务器传的参数有：手机号，收藏的站点经纬度，
	@Override
	public boolean initData() {
		// Posts a save request for the current start/end pair; it returns true only when the
		// server answers "200".
		boolean result=true;
		try {
			String baseUrl = HttpTools.baseUrl;
			String collectPath = "collect/";
			String appQuery = "?application=" + HttpTools.application;
			// The code parameter is derived from the operation name through Des2 and
			// Tools.getUrlCode; delete uses a different name.
			String codeQuery = "&code=" + Tools.getUrlCode(Des2.encode("Collect"));
			String url = baseUrl + collectPath + appQuery + codeQuery;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Phone", user.getPhone());
			// StationType 2 with Type 8 is the record kind that getStationCollect asks for and
			// keeps, so these values must stay in step with it.
			jsonObject.put("StationType", 2);
			jsonObject.put("Type", 8);
			jsonObject.put("StationId", -1);
			JSONObject contentObject = new JSONObject();
			contentObject.put("startName", startName);
			contentObject.put("startLat", startLat);
			contentObject.put("startLon", startLon);
			contentObject.put("endName", endName);
			contentObject.put("endLat", endLat);
			contentObject.put("endLon", endLon);
			contentObject.put("time", Tools.getNowDate());
			contentObject.put("isAllDay", isAllDay);
			
			// Content is sent as a nested JSON string, and getStationCollect parses it back with
			// new JSONObject.
			jsonObject.put("Content", contentObject.toString());
			String code = HttpTools.httpPost2(url, jsonObject.toString());
			if (code.equals("200")) {
				if(handler!=null)handler.sendEmptyMessage(CollectSucceed);
				mflag = false;
			} else {
				// Every failure path sends code 2 and reports false.
				if(handler!=null)handler.sendEmptyMessage(2);
				mflag = true;
				result = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			if(handler!=null)handler.sendEmptyMessage(2);
			mflag = true;
			result = false;
		}
		return result;
	}

	/**
	 * 获取用户收藏的信息
	 */
	public void getStationCollect() {
		// Runs on a new thread; collectList is assigned here and read later by show() when
		// GetCollectResult arrives.
		new Thread() {

			@Override
			public void run() {
				String content = null;
				// Asks only for Type 8 items of the logged-in phone; user must be non-null.
				String params = "Phone=" + user.getPhone() + "&Type=8";
				content = HttpTools.httpGet("collect/", "GetCollect", params);
				if (content == null) {
					handleSendMessage(-1);
				} else {
					Tools.Syso("Collect is : " + content);
					try {

						JSONObject localObject = null;
						localObject = new JSONObject(content);// 创建JSonObject对象
						JSONArray objList = localObject.getJSONArray("List");
						int num = objList.length();
						// An empty list ends here with NoCollect, so GetCollectResult is not sent
						// and collectList keeps its earlier value.
						if (num == 0 && handler != null) {
							handler.sendEmptyMessage(NoCollect);
							return;
						}
						collectList = new ArrayList<Collect>();
						for (int i = 0; i < num; i++) {
							JSONObject objItem = objList.getJSONObject(i); // 建立集合数据类实体
							Collect collect = new Collect();
							collect.setId(objItem.getInt("Id"));
							collect.setPhone(objItem.getString("Phone"));
							collect.setStationId(objItem.getInt("StationId"));
							collect.setStationType(objItem.getInt("StationType"));
							collect.setType(objItem.getInt("Type"));
							JSONObject jsonObject = new JSONObject(objItem.getString("Content"));
							// Only StationType 2 records are kept, with their coordinates stored
							// as strings for comparison in show().
							if(collect.getStationType() == 2){
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("startName", jsonObject.getString("startName"));
								map.put("startLat", jsonObject.getString("startLat"));
								map.put("startLon", jsonObject.getString("startLon"));
								map.put("endName", jsonObject.getString("endName"));
								map.put("endLat", jsonObject.getString("endLat"));
								map.put("endLon", jsonObject.getString("endLon"));
								collect.setMap(map);
								collectList.add(collect);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						if(handler!=null)handler.sendEmptyMessage(2);
					}
					// Sent even after a parse failure, so show() still runs its GetCollectResult
					// case with whatever collectList holds.
					if(handler!=null)handler.sendEmptyMessage(GetCollectResult);
				}

			}
		}.start();
	}

	/**
	 * 删除收藏点
	 * 
	 * @param id
	 */
	public void delete(int id) {
		// Deletes saved record id with an HTTP delete; on failure it restores isCollect to true,
		// closes the dialog and removes the cover.
		try {

			String baseUrl = HttpTools.baseUrl;
			String collectPath = "collect/" + id;
			String appQuery = "/?application=" + HttpTools.application;
			String codeQuery = "&code=" + Tools.getUrlCode(Des2.encode("DeleteCollect"));
			String url = baseUrl + collectPath + appQuery + codeQuery;
			String code = HttpTools.httpDelete2(url);
			// When handler is null, a non-200 answer falls through to the else branch, which sends
			// nothing.
			if (!code.equals("200") && handler != null) {
				isCollect = true;
				handler.sendEmptyMessage(2);
				dialogClose();
				setViewEnable(true);
			} else if (handler != null) {
				handler.sendEmptyMessage(DelSucceed);
			}

		} catch (Exception e) {
			e.printStackTrace();
			isCollect = true;
			dialogClose();
			setViewEnable(true);
		}
	}

	// 当点击收藏

	public void onClickCollect() {
		// Logged out sends NOLogin; otherwise the dialog and cover come up, and the saved state
		// decides between delete and save.
		if (user == null && handler != null) {
			handler.sendEmptyMessage(NOLogin);
		} else {
			ShowDialog();
			setViewEnable(false);
			if (isCollect) {// 表示此时的地点已经收藏了
				if (bikeId != -1) {
					isCollect = false;
					delete(bikeId);

				}
			} else {// 在这时表示收藏
				// Saving only starts when no record id is known, which prevents a second record
				// for the same pair.
				if (bikeId == -1) {
					isCollect = true;
					Data();
				}
			}

		}

	}

	/**
	 * Dispatches on handler.tag after the base show(); every path ends in dialogClose().
	 */
	@Override
	public void show() {
		super.show();
		if (handler != null) {
			switch (handler.tag) {
			// When logged in, the saved items load first and their result builds the UI; when
			// logged out, the UI is built at once as not saved.
			case GoToCollect:// 前往收藏页面
				if (isLogin) {
					ShowDialog();
					getStationCollect();
				} else {
					initUI();
					setViewEnable(true);
				}

				break;
			case GetCollectResult:// 向服务器获取收藏信息
				// Matches by exact double equality between the intent coordinates and the parsed
				// strings; e.g. startLat 30.25 saved and read back as "30.25" matches, and the
				// first match supplies bikeId.
				for (int i = 0; collectList != null && i < collectList.size(); i++) {
					double startLat2 = Double.valueOf(collectList.get(i).getMap().get("startLat"));
					double startLon2 = Double.valueOf(collectList.get(i).getMap().get("startLon"));
					double endLat2 = Double.valueOf(collectList.get(i).getMap().get("endLat"));
					double endLon2 = Double.valueOf(collectList.get(i).getMap().get("endLon"));
					if (startLat == startLat2 && startLon == startLon2
							&& endLat == endLat2 && endLon == endLon2) {
						bikeId = collectList.get(i).getId();
						isCollect = true;
						break;
					}
				}
				if(firstShow&&handler!=null)initUI();
				setViewEnable(true);
				break;
			case NOLogin:// 先登录
				Tools.toast(this, "请先登录");
				dialogClose();
				setViewEnable(true);
				break;
			case CollectSucceed:// 收藏成功
				// Reloads the saved items so that bikeId gets the new record's server Id, which a
				// later delete needs.
				getStationCollect();
				isCollect = true;
				Drawable drawable = getResources().getDrawable(R.drawable.icon_collect_yes);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tvCollect.setCompoundDrawables(drawable, null, null, null);
				dialogClose();
				setViewEnable(true);
				break;
			case DelSucceed:// 删除收藏信息成功
				dialogClose();
				setViewEnable(true);
				bikeId = -1;
				isCollect = false;
				drawable = getResources().getDrawable(R.drawable.icon_collect_no);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tvCollect.setCompoundDrawables(drawable, null, null, null);
				break;
			// On the first load an empty result still builds the UI; later it only releases the
			// dialog and the cover.
			case NoCollect:
				// 首次进来时，如果服务器没有结果，直接进入UI界面
				if(firstShow){
					if(handler!=null)initUI();
					setViewEnable(true);
				}else{
					dialogClose();
					setViewEnable(true);
				}
				break;
			// Code 0 only shows a toast and sets the saved icon; the flags are not changed here.
			case 0:
				Tools.toast(this, getString(R.string.collect_succeed));
				Drawable drawable2 = getResources().getDrawable(R.drawable.icon_collect_yes);
				drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
				tvCollect.setCompoundDrawables(drawable2, null, null, null);
				break;
			default:
				break;
			}
		}
		dialogClose();
	}
	
	/**
	 * 根据获取的结果填充UI
	 */
	public void initUI(){
		// Cleared first, so a second GetCollectResult does not build the list twice.
		firstShow = false;
		
		change_infoDetail = (LinearLayout) findViewById(R.id.change_infoDetail);
		
		tvCollect = (TextView) findViewById(R.id.changeClt);
		layoutShare = (RelativeLayout) findViewById(R.id.layoutShare);
		layoutShare.setOnClickListener(this);
		layoutCollcet = (RelativeLayout) findViewById(R.id.layoutCollcet);
		layoutCollcet.setOnClickListener(this);
		
		
		textInfo = (TextView) findViewById(R.id.tvPlanInfo);
		textInfo.setText(busLineName);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		tvTime = (TextView) findViewById(R.id.tvTime);
		StringBuffer mStrDstce = new StringBuffer();
		StringBuffer mStrTime = new StringBuffer();
		// Icon reflects isCollect as set by the GetCollectResult match.
		if (isCollect) {
			Drawable drawable = getResources().getDrawable(R.drawable.icon_collect_yes);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvCollect.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.icon_collect_no);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvCollect.setCompoundDrawables(drawable, null, null, null);
		}
		
		int mDisntance;
		int mTime;
		// order 1 reads the *3 lists, 2 reads *1, and 3 reads *2; any other value leaves the
		// distance and time texts as they were.
		switch (order) {
		case 1:
			mDisntance = BikeTransferSchemes.dis3.get(id);
			mTime = BikeTransferSchemes.time3.get(id);
			// Metres become kilometres with one truncated decimal: 2350 gives "2.3公里", 2050 gives
			// "2.0公里", and exactly 1000 stays "1000米".
			if (mDisntance > 1000) {
				mStrDstce.append(mDisntance / 1000).append("." + mDisntance % 1000 / 100)
						.append("公里");
			} else {
				mStrDstce.append(mDisntance).append("米");
			}
			// Minutes over 60 split into hours: 135 gives "2小时15分钟", 125 gives "2小时5分钟", and 60
			// stays "60分钟".
			if (mTime > 60) {
				mStrTime.append(mTime / 60).append("小时").append(mTime % 60)
						.append("分钟");
			} else {
				mStrTime.append(mTime).append("分钟");
			}
			tvDistance.setText(mStrDstce.toString());
			tvTime.setText(mStrTime.toString());
			break;
		case 2:
			mDisntance = BikeTransferSchemes.dis1.get(id);
			mTime = BikeTransferSchemes.time1.get(id);
			if (mDisntance > 1000) {
				mStrDstce.append(mDisntance / 1000).append("." + mDisntance % 1000 / 100)
						.append("公里");
			} else {
				mStrDstce.append(mDisntance).append("米");
			}
			if (mTime > 60) {
				mStrTime.append(mTime / 60).append("小时").append(mTime % 60)
						.append("分钟");
			} else {
				mStrTime.append(mTime).append("分钟");
			}
			tvDistance.setText(mStrDstce.toString());
			tvTime.setText(mStrTime.toString());
			break;
		case 3:
			mDisntance = BikeTransferSchemes.dis2.get(id);
			mTime = BikeTransferSchemes.time2.get(id);
			if (mDisntance > 1000) {
				mStrDstce.append(mDisntance / 1000).append("." + mDisntance % 1000 / 100)
						.append("公里");
			} else {
				mStrDstce.append(mDisntance).append("米");
			}
			if (mTime > 60) {
				mStrTime.append(mTime / 60).append("小时").append(mTime % 60)
						.append("分钟");
			} else {
				mStrTime.append(mTime).append("分钟");
			}
			tvDistance.setText(mStrDstce.toString());
			tvTime.setText(mStrTime.toString());
			break;

		}

		listView = (ListView) findViewById(R.id.list);
		// linkStationsOfBus路线的各站点信息
		List<Double> lon = null;
		List<Double> lat = null;
		List<Integer> type = null;
		List<String> info = null;
		// isEX selects the *EX variants of the point lists; the order-to-list mapping is the same
		// as above.
		if (!BikeTransferSchemes.isEX) {
			switch (order) {
			case 1:
				lon = BikeTransferSchemes.lon3.get(id);
				lat = BikeTransferSchemes.lat3.get(id);
				type = BikeTransferSchemes.type3.get(id);
				info = BikeTransferSchemes.info3.get(id);
				break;
			case 2:
				lon = BikeTransferSchemes.lon1.get(id);
				lat = BikeTransferSchemes.lat1.get(id);
				type = BikeTransferSchemes.type1.get(id);
				info = BikeTransferSchemes.info1.get(id);
				break;
			case 3:
				lon = BikeTransferSchemes.lon2.get(id);
				lat = BikeTransferSchemes.lat2.get(id);
				type = BikeTransferSchemes.type2.get(id);
				info = BikeTransferSchemes.info2.get(id);
				break;

			}
		} else {
			switch (order) {
			case 1:
				lon = BikeTransferSchemes.lon3EX.get(id);
				lat = BikeTransferSchemes.lat3EX.get(id);
				type = BikeTransferSchemes.type3EX.get(id);
				info = BikeTransferSchemes.info3EX.get(id);
				break;
			case 2:
				lon = BikeTransferSchemes.lon1EX.get(id);
				lat = BikeTransferSchemes.lat1EX.get(id);
				type = BikeTransferSchemes.type1EX.get(id);
				info = BikeTransferSchemes.info1EX.get(id);
				break;
			case 3:
				lon = BikeTransferSchemes.lon2EX.get(id);
				lat = BikeTransferSchemes.lat2EX.get(id);
				type = BikeTransferSchemes.type2EX.get(id);
				info = BikeTransferSchemes.info2EX.get(id);
				break;

			}

		}

		// Rows are the start row, then one row per btlist segment, then the end row, so list
		// position p maps to segment p-1.
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> mapStart = new HashMap<String, Object>();
		mapStart.put("imageScheme", R.drawable.icon_transfer_start);
		mapStart.put("textInfo", startName);
		mapStart.put("textmore", "");
		List<String> infoDetailStart = new ArrayList<String>();
		mapStart.put("infoDetail", infoDetailStart);
		list.add(mapStart);

		// linestationsOfBus
		HashMap<String, Object> map;
		BusTransferList bt;
		List<String> infoDetail;
		for (int i = 0, j = btlist.size(); i < j; i++) {
			map = new HashMap<String, Object>();
			bt = btlist.get(i);
			String infoName = "";
			String infoMore = "";
			infoDetail = new ArrayList<String>();
			// Segment type picks the icon and text: 0 walk, 1 bus, 2 bike, 3 subway, 4 water bus.
			switch (btlist.get(i).getType()) {
			case 0:// 步行
				map.put("imageScheme", R.drawable.icon_transfer_walk);
				infoMore = "";
				String staName;
				if (bt.getStationType() == 1) {
					staName = "公交站点" + bt.getStationName();
				} else if (bt.getStationType() == 2) {
					staName = "自行车点" + bt.getStationName();
				} else if (bt.getStationType() == 3) {
					staName = "地铁站点" + bt.getStationName();
				} else if (bt.getStationType() == 4) {
					staName = "水上巴士站点" + bt.getStationName();
				} else {
					// Walk segments whose station type is not 1 to 4 are shown as walking to the
					// end point.
					staName = "终点";
				}
				infoName = "步行至" + staName;
				infoDetail.add(bt.getDistance() + " 米");
				break;
			case 1:// 公交
				map.put("imageScheme", R.drawable.icon_bus_yellow_all);
				LineDetails l = btlist.get(i).getLineDetails();
				infoName = "乘坐" + l.getName();
				infoMore = l.getStartTime() + "-" + l.getEndTime() + "　票价\""
						+ l.getPrice() + "元\"";
				ArrayList<PassLineStations> arrayList = bt.getPlsList();
				if (arrayList != null && arrayList.size() > 0) {
					// Passed stations only appear after getLineStation has filled the segment's
					// list.
					infoDetail.add("途径" + arrayList.size() + "站");
					for (int k = 0; k < arrayList.size(); k++) {
						infoDetail.add(arrayList.get(k).getStationname());
					}
				}
				break;
			case 2:// 自行车
				map.put("imageScheme", R.drawable.bike_p);
				// Bike rows show direction, distance in metres and the arrival station.
				infoName = bt.getDirection() + "骑行" + bt.getDistance()+"米，" + "到达" + bt.getStationName();
				break;
			case 3:// 地铁
				map.put("imageScheme", R.drawable.icon_transfer_subway);
				LineDetails ld = bt.getLineDetails();
				infoName = "乘坐" + ld.getName();
				infoMore = ld.getStartTime() + "-" + ld.getEndTime() + "　票价\""
						+ ld.getPrice() + "元\"";
				//途经
				ArrayList<PassLineStations> passLinesList = bt.getPlsList();
				if (passLinesList != null && passLinesList.size() > 0) {
					infoDetail.add("途径" + passLinesList.size() + "站");
					for (int k = 0; k < passLinesList.size(); k++) {
						infoDetail.add(passLinesList.get(k).getStationname());
					}
				}
				break;
			case 4:// 水上巴士
				map.put("imageScheme", R.drawable.icon_transfer_waterbus);
				LineDetails lw = bt.getLineDetails();
				infoName = "乘坐" + lw.getName();
				infoMore = lw.getStartTime() + "-" + lw.getEndTime() + "　票价\""
						+ lw.getPrice() + "元\"";
				ArrayList<PassLineStations> passLinesList1 = bt.getPlsList();
				//途经
				if (passLinesList1 != null && passLinesList1.size() > 0) {
					infoDetail.add("途径" + passLinesList1.size() + "站");
					for (int k = 0; k < passLinesList1.size(); k++) {
						infoDetail.add(passLinesList1.get(k).getStationname());
					}
				}
				break;
			}
			// Joined segment texts, used as the share text in getShareContent.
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

		// Rebuilt on each initUI call, replacing the lists of any earlier instance because they
		// are static.
		mapLon = new ArrayList<Double>();
		mapLat = new ArrayList<Double>();
		mapInfo = new ArrayList<String>();
		mapLon.add(startLon);
		mapLat.add(startLat);

		// The first point's label gets the "起点:" prefix.
		for (int i = 0, k = lon.size(); i < k; i++) {
			if (i == 0) {
				mapInfo.add("起点:" + info.get(i));
			} else {
				mapInfo.add(info.get(i));
			}
			mapLon.add(lon.get(i));
			mapLat.add(lat.get(i));
		}
		mapInfo.add("终点:" + endName);
		//设置内容可见
		change_infoDetail.setVisibility(View.VISIBLE);
		//取消svProgress
		dialogClose();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Start and end rows have no segment, so they are ignored.
				if(position <= 0 || position >= parent.getCount()-1) return;
				Intent intent = new Intent(BikeTransferScheme.this,BikeTransferSchemeMap.class);
				int iindex = position - 1;
				// Walk and bike send 101 with the segment's start and end coordinates, bus sends
				// 102 and subway 105 with the segment index; other types, water bus included, only
				// toast.
				switch (btlist.get(iindex).getType()) {
				case 0:
					intent.putExtra("id", 101);
					intent.putExtra("slat", btlist.get(iindex).getStartLat());
					intent.putExtra("slon", btlist.get(iindex).getStartlon());
					intent.putExtra("elat", btlist.get(iindex).getLatitude());
					intent.putExtra("elon", btlist.get(iindex).getLongitude());
					startActivity(intent);
					break;
				case 1:
					intent.putExtra("id", 102);
					intent.putExtra("positionId", iindex);
					startActivity(intent);
					break;
				case 2:
					intent.putExtra("id", 101);
					intent.putExtra("slat", btlist.get(iindex).getStartLat());
					intent.putExtra("slon", btlist.get(iindex).getStartlon());
					intent.putExtra("elat", btlist.get(iindex).getLatitude());
					intent.putExtra("elon", btlist.get(iindex).getLongitude());
					startActivity(intent);
					break;
				case 3:
					intent.putExtra("id", 105);
					intent.putExtra("positionId", iindex);// 地铁:二级id当作一级
															// id用
					startActivity(intent);
					break;
				default:
					Tools.toast(BikeTransferScheme.this, "该项暂无地图信息");
					break;
				}
			}
		});
		
	}

	/**
	 * 获取线路站点
	 */
	public void setLinsDetail() {
		// Fetches passed stations off the UI thread, then posts GET_STATION_LINES so that show()
		// continues.
		new Thread() {
			@Override
			public void run() {
				// Gives this worker thread a Looper; loop() is never called on it.
				Looper.prepare();
				getLineStation(idList);
				if(handler!=null)handler.sendEmptyMessage(GET_STATION_LINES);
			}
		}.start();
	}

	/**
	 * 获取站点经过的线路列表
	 */
	public void getLineStation(ArrayList<Integer> idL) {
		// Fills the passed-station list of each indexed segment from the server, replacing any
		// earlier list.
		for (Integer x : idL) {
			mbbt = btlist.get(x);
			// Segments with a null direction are skipped and keep their current station list.
			if(mbbt == null || mbbt.getDirection() == null) continue;
			try {
				String content = null;
				// Query uses the line's id, type and direction, plus the segment's start and end
				// station ids.
				String params = "Lineid=" + mbbt.getLineDetails().getId()
						+ "&Linetype=" + mbbt.getLineDetails().getLineType()
						+ "&Direct=" + mbbt.getLineDetails().getDirect()
						+ "&Startstationid=" + mbbt.getStartStationId()
						+ "&Endstationid=" + mbbt.getStationId();
				content = HttpTools.httpGet("LinePassStation/",
						"GetLinePassStation", params);
				if (content != null) {
					Tools.Syso("data--line" + content);
					org.json.JSONObject localObject = null;
					localObject = new org.json.JSONObject(content);// 创建JSonObject对象
					JSONArray objectArray = localObject.getJSONArray("List");
					int num = objectArray.length();
					if (num != 0) {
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
						btlist.get(x).setPlsList(null);
						btlist.get(x).setPlsList(ls);
					} else {
						// An empty result, a null response or bad JSON stops the whole loop, so
						// later segments keep whatever list they had.
						break;
					}
				} else {
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
	}
	
	@Override
	protected void getShareContent(int type) {
		// Share text is "[start]-[end]:" followed by the segment texts and the download string.
		content = "["+startName+"]-[" + endName+"]:" + lineinfo + getResources().getString(R.string.download_url);
	}
	
	/**
	 * The cover view sits above the list; showing it blocks taps while a request runs.
	 */
	public void setViewEnable(boolean isEnable) {
		if(isEnable)
			viewCover.setVisibility(View.GONE);
		else
			viewCover.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static map lists and sets them to null on destroy.
		if(mapLon!=null){
			mapLon.clear();
			mapLon = null;
		}
		if(mapLat!=null){
			mapLat.clear();
			mapLat = null;
		}
		if(mapInfo!=null){
			mapInfo.clear();
			mapInfo = null;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layoutShare://分享
			// Drop-down offsets are computed from the popup background's intrinsic size and the
			// share button's size, plus 10dp.
			popWindow.showAsDropDown(layoutShare, -(popView.getBackground().getIntrinsicWidth()*5-layoutShare.getWidth()), -(popView.getBackground().getIntrinsicHeight()+Tools.dip2px(10)+layoutShare.getHeight()));
			break;
		case R.id.layoutCollcet://收藏
			onClickCollect();
			break;
		case R.id.dialog_tvCancel:
			popLogin.dismiss();
			break;
		case R.id.dialog_tvOk:
			// Confirming the login prompt opens the login screen and closes this one.
			Intent intent = new Intent(this, PersonalLoginRegister.class);
			startActivity(intent);
			finishActivity();
			popLogin.dismiss();
			break;

		default:
			break;
		}
	}

}
