/*
 * Runs a two-page bike screen: one page looks up rental stations, the other plans a bike transfer
 * between two places. On the station page, all-digit input is treated as a station id and fetched
 * from the server, while other text goes to a Baidu POI search in SConfig.city; replies come back
 * as QueryHandler messages whose tag show() dispatches to the matching UI step. On the transfer
 * page, each edit of the start or end field starts a POI search on its own thread; picking a
 * candidate fixes that end's name and coordinates, and the query button passes both ends plus the
 * 24-hour flag to BikeTransferSchemes. Station and transfer histories live in DatabaseAdapter and
 * are redrawn by updateRecord. A one-second poll fills in the user's position once SConfig reports
 * it.
 */
package com.yl.hangzhoutransport.model.bike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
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
import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.MyBroadcastReceiver;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.BikeAdapter;
import com.yl.hangzhoutransport.adapter.MySelectAddrAdapter;
import com.yl.hangzhoutransport.adapter.MySimpleAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.AddressPoint;
import com.yl.hangzhoutransport.data.BikeStationList;
import com.yl.hangzhoutransport.data.User;
import com.yl.hangzhoutransport.db.DatabaseAdapter;
import com.yl.hangzhoutransport.map.BMapSelectAddress;
import com.yl.hangzhoutransport.model.bus.BMapSelectBusAddressActivity;
import com.yl.hangzhoutransport.model.bus.BusAdapter;
import com.yl.hangzhoutransport.widget.DelListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is handed to setOnClickListener on several views, so the base TitleActivity
 * supplies the View.OnClickListener interface and all those clicks arrive in onClick below.
 */
public class BikeStationQuery extends TitleActivity{

	/*查询输入框*/
	private EditText eQueryBike;
	/*选择地图*/
	private Button button_bike_select_map,button_bike_collection,button_bike_select_map2, button_bike_collection2;
	/**
	 * Built by initData after an id lookup succeeds and started later by startIntentByBikeNumber
	 * when message 2002 reaches show(); it targets BMapBike when the station has positive
	 * coordinates and BikeInfo otherwise.
	 */
	private Intent idIntent;
	/*搜索结果列表*/
	private ListView listSearchBike;
	/*站点记录*/
	private DelListView listRecordBike;
	/*站点搜索，历史记录*/
	private RelativeLayout layoutStationQuery, relativeLayout_record;
	private TextView textRecordBike,listBottomBike;
	/*是否已确定位置*/
	private boolean isLocation;
	/**
	 * Reread from the "isLogin" preference on every onResume; both collection buttons open
	 * BikeStationCollectPoint only when it is true, otherwise they send message 3001, which show()
	 * turns into a login prompt.
	 */
	private boolean isLogin = false;
	private SharedPreferences settings;
	private LoginUser loginUser;
	private User user;
	//是否显示24小时*/
	public static boolean is24HourNeeded=false; 
	/**
	 * Item order matters: showClearLine's dialog maps index 0 to deleting the long-pressed record
	 * and index 1 to clearing the whole station history.
	 */
	private String[] clear=new String[] { "删除此条记录", "清空历史记录" };
	private String hasRecordLine="历史查询记录";
	private String noRecordLine="无历史查询记录";
	private ArrayList<String> contentList;
	private BikeAdapter adapterReacodBike;
	/**
	 * Station history rows as read from the database; each row must hold textName, textAddress,
	 * lon and lat. updateRecord builds the adapter rows in the same order, so a list position
	 * indexes straight into this list for clicks, long presses and removals.
	 */
	private ArrayList<HashMap<String, Object>> recordBikes;

	/**
	 * Shared application object; its mBMapMan must be initialised before any MKSearch.init call,
	 * which onCreate ensures.
	 */
	MyApplication app;
	/*地址经纬度*/
	private double lat,lon;
	private String myName;
	private String myAddress;
	/*搜索ID*/
	private String searchId;  
	private MKSearch mkSearch = null;

	/*查询结果处理*/
	private QueryHandler handler;
	/**
	 * While false, initList copies every station search result into the list; when true it hands
	 * the adapter an empty list.
	 */
	private boolean hasGetPackingPlace;
	
	private MyBroadcastReceiver receiver = null;
	
	private String isRecordInBike="recordInBike";
	private String isSelectInBike="selectInBike";

    private RadioGroup radioGroupBike;
    private RadioButton btnLeft;
    private RadioButton btnRight;
    private ViewPager mViewpager;
    private ViewPagerAdapter mAdapter;
    /**
     * Pager pages in fixed order: index 0 is the station page and index 1 the transfer page,
     * matching the radio buttons and the setColor ids.
     */
    private List<View> mList = new ArrayList<View>();
    private View mBike, mBikeTransfer;
    /**
     * Runs the location poll; onDestroy clears its callbacks and nulls it, and the poll checks for
     * null before reposting, so the poll ends with the activity.
     */
    public Handler mHandler;
    
	//换乘
	private ListView listQueryTransfer;
	private EditText etTransferStart,etTransferEnd;
	private RelativeLayout layoutExchange, layoutTransferQuery,layoutTransferRecord;
	private TextView tvTransferBottom;
	private DelListView listTransfer;
	private ArrayList<HashMap<String,Object>> recordTransferData;
	private BusAdapter transferAdapter;
	/**
	 * Candidate places from the latest start or end search; they are written on a search thread
	 * and read by initTransferStart or initTransferEnd once message 103 or 104 arrives.
	 */
	private AddressPoint startPoint, endPoint;
	private String endName;
	private String startName;
	private double endLon;
	private double startLon;
	private double endLat;
	private double startLat;
	/**
	 * When true, the next text change in the start field is taken as set by code and starts no
	 * search; afterTextChanged then resets it to false. Starting true lets the location poll's
	 * first setText pass without a search, unless a touch on the field has already cleared it.
	 */
	private boolean stopSearchStart = true;
	/**
	 * Same role for the end field, but starting false.
	 */
	private boolean stopSearchEnd;
	/**
	 * Records which transfer field was touched last, true for the start; the map and collection
	 * pickers are told 起点 or 终点 from it.
	 */
	private boolean isStart = false;
	/*记录*/
	private List<String> recordTransfer;
	/*是否需要刷新换乘记录*/
	public static boolean updateRecordTransfer = true;
	public static int maxRecordTransfer = 10;
	/*初始时为true，点击起点输入框之后为false*/
	private boolean isFirst = true;
	/*查询用的*/
	private MySimpleAdapter listAdapter;
	private boolean isShow;
	/**
	 * Only the first click in the station query box clears its text and zeroes lat and lon, so
	 * later clicks keep what the user typed.
	 */
	private boolean firstQuery = true;
	private String myLocation = "我的位置";
	/**
	 * Results of the latest Baidu station search; its name, address, lon and lat lists are
	 * parallel and hold searchNumber entries each.
	 */
	private BikeStationList bike;
	/**
	 * Shown by setViewEnable(false) and hidden by setViewEnable(true): it is hidden while a
	 * station query runs and shown again when show() finishes.
	 */
	private View viewCover;
	private RelativeLayout layoutSelect;
	
	public static boolean updateRecordBike = false;


	/**
	 * Order matters here: initUi must run before the history listeners below because it assigns
	 * listRecordBike, and the loading dialog opened by ShowDialog stays up until the location poll
	 * started last sees a position and calls dialogClose.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bike_main);
		typeRightOnclick = 1;
		initTitle("自行车查询", true, R.drawable.hourclose);
		app = (MyApplication) this.getApplication();
		// The Baidu manager lives on the application and is created only once; every MKSearch.init
		// call in this class passes app.mBMapMan.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(new MyApplication.MyGeneralListener());
		}
		settings = getSharedPreferences("login_RememberPwd", 0);
		loginUser = LoginUser.getInstance();
		initUi();
		isLocation=false;
		
		/* 点击item，跳入站点信息*/
		listRecordBike.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int order,
					long arg3) {
				// Opening a saved station needs the network; with a connection the row's stored
				// name, address and coordinates go straight to BikeStations without a new search.
				if(!MyApplication.isNetConnected()){
					Tools.toast(BikeStationQuery.this, "网络异常，请检查您的网络连接");
				}else{
					Tools.closeInput(BikeStationQuery.this);
					Intent intent=new Intent();
					intent.putExtra("name", recordBikes.get(order).get("textName").toString());
					intent.putExtra("address", recordBikes.get(order).get("textAddress").toString());
					// The stored coordinates are parsed back from their string form, e.g. "120.16"
					// becomes 120.16; a row without lon or lat would make toString throw a
					// NullPointerException.
					Double lon=Double.valueOf(recordBikes.get(order).get("lon").toString());
					Double lat=Double.valueOf(recordBikes.get(order).get("lat").toString());
					intent.putExtra("lon", lon);
					intent.putExtra("lat", lat);
					intent.setClass(BikeStationQuery.this, BikeStations.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);		
				}
			}
		});

		/* 长按item，清除单条历史记录或者全部历史记录 */
		listRecordBike.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int order, long arg3) {
				// Returning true consumes the long press so no ordinary item click follows it.
				showClearLine(recordBikes.get(order));
				return true;
			}
		});
		updateRecordBike = true;
		handler = new QueryHandler(this);	
		ShowDialog();
		getMyLocation();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
		if (mHandler != null) {
			// Removing pending callbacks stops a poll that is waiting for its next run.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Login state is read again on each resume, so coming back from a login screen unlocks the
		// collection buttons without recreating the activity.
		isLogin = settings.getBoolean("isLogin", false);
		if (isLogin) {
			user = loginUser.getNowUser();
		}
		// Station history is always reread here; transfer history only when updateRecordTransfer
		// is set.
		updateRecord();
		MobclickAgent.onResume(this);
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Forces the next updateRecord, in onResume, to reread transfer history from the database.
		updateRecordTransfer = true;
		MobclickAgent.onPause(this);
	}

	/**
	 * 显示站点信息
	 */
	public void showViews() {
		// Called from show() on tag 0 after a Baidu station search; it shows the result list,
		// rebuilds its adapter from bike and then resets the query button and cover.
		listSearchBike.setVisibility(View.VISIBLE);
		listSearchBike.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int order,
					long id) {
				Tools.Syso("listView.setOnItemClick is " + order);
				// A chosen result is saved to station history before navigation, even if its
				// coordinates turn out unusable below.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("textName",bike.name.get(order).toString());
				map.put("textAddress", bike.address.get(order).toString());
				map.put("lon", bike.lon.get(order));
				map.put("lat", bike.lat.get(order));
				DatabaseAdapter databaseAdapter=new DatabaseAdapter(BikeStationQuery.this);
				databaseAdapter.insertRecordBike(map);
				databaseAdapter.close();
				
				Intent iIntent = new Intent();
				double lon = bike.lon.get(order);
				double lat = bike.lat.get(order);
				iIntent.putExtra("name", bike.name.get(order));
				iIntent.putExtra("address", bike.address.get(order));
				// Negative coordinates mean the place can't be shown, so only a toast appears; for
				// example lon 120.16 with lat 30.27 passes and opens BikeStations.
				if (lon < 0 || lat < 0) {
					Tools.Syso("lon" + lon + "      lan" + lat);
					Tools.toast(BikeStationQuery.this, "无法获取该地点信息");
				} else {
					iIntent.putExtra("lon", lon);
					iIntent.putExtra("lat", lat);
					iIntent.setClass(BikeStationQuery.this, BikeStations.class);
					startActivity(iIntent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}

			}
		});	
		initList();
		listSearchBike.setAdapter(listAdapter);
		
		layoutStationQuery.setClickable(true);
		setViewEnable(false);
		isShow = true;
	}

	
	/**
	 * Builds one row per search result for MySimpleAdapter, mapping textName to tv1 and
	 * textAddress to tv2.
	 */
	public void initList() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		if (!hasGetPackingPlace) {
			// bike.searchNumber already excludes POIs skipped for lacking a point, so it equals
			// the list sizes: five POIs with one missing point give searchNumber 4 and four rows.
			for (int i = 0; i < bike.searchNumber; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("textName", bike.name.get(i));
				map.put("textAddress", bike.address.get(i));
				map.put("lon", bike.lon.get(i));
				map.put("lat", bike.lat.get(i));
				Tools.Syso("map is " + map);
				listItem.add(map);
			}
		}
		listAdapter = new MySimpleAdapter(this, listItem,
				R.layout.item_two_line_text, new String[] { "textName",
						"textAddress" },
				new int[] { R.id.tv1, R.id.tv2 });
	}
	
	/**
	 * Opens BikeStations for the current point (my position, a map pick or a collected point)
	 * using the stored lat, lon, name and address, with no search.
	 */
	public void fromBikeQueryToBikeStations() {
		Intent iIntent = new Intent();
		iIntent.putExtra("address", myAddress);
		iIntent.putExtra("name", myName);
		iIntent.putExtra("lon", lon);
		iIntent.putExtra("lat", lat);
		iIntent.setClass(BikeStationQuery.this, BikeStations.class);
		startActivity(iIntent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Every click, including swapping ends or opening a picker, first requires a network
	 * connection; without one only a toast appears.
	 */
	@Override
	public void onClick(View v) {
		if(!MyApplication.isNetConnected()){
			Tools.toast(BikeStationQuery.this, "网络异常，请检查您的网络连接");
		}else{
			switch (v.getId()) {
			/*站点查询*/
			case R.id.layoutStationQuery:	
				String text=eQueryBike.getText().toString().trim();
				if(text==null||text.trim().equals("")){
					Tools.toast(BikeStationQuery.this, "请填写正确的信息");
				}else if(text.equals("获取当前地址中")){
					Tools.toast(BikeStationQuery.this, "系统正在获取当前地址");
				}else if(text.equals(myName)){
					fromBikeQueryToBikeStations();
				} else {
					// The history panel is hidden and the query button locked until show() handles
					// the reply and unlocks it.
					relativeLayout_record.setVisibility(View.GONE);
					layoutStationQuery.setClickable(false);
					setViewEnable(true);
					Tools.closeInput(BikeStationQuery.this);
					SConfig.busQueryId = 2;
					/*判断输入的是ID号还是名字*/
					if (Tools.isNumeric(text)) {
						ShowDialog();
						searchId=text.trim();
						Data();
					} else {
						ShowDialog();
						addSearchFromBuiDu();
					}
				}
				break;
			/*查询输入框*/
			case R.id.editQueryStation:
				if (firstQuery) {
					firstQuery = false;
					lat = 0.0 ;
					lon = 0.0;
					eQueryBike.setText("");
				}
				break;
			// The picked point returns with request code 0 and is handled in onActivityResult.
			case R.id.button_bike_select_map:
				Intent intent_map = new Intent(BikeStationQuery.this,	BMapSelectAddress.class);
				intent_map.putExtra("type", "bike");
				startActivityForResult(intent_map, 0);
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
				break;
			case R.id.button_bike_collection:	
				if(!isLogin){
					if (handler != null) {
						handler.sendEmptyMessage(3001);
					}
				}else{
					Intent collectIntent = new Intent(BikeStationQuery.this, BikeStationCollectPoint.class);
					collectIntent.putExtra("info", "周边");
					startActivity(collectIntent);
					overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
				}
				break;		
			// Both stop flags are set first so the two setText calls below start no searches;
			// names and coordinates are swapped with the text so each field keeps matching its
			// point.
			case R.id.layoutExchange:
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
				// Typed text alone isn't enough: afterTextChanged clears startName and endName, so
				// each end needs a place picked from the candidate list, a picker reply or the
				// location poll before BikeTransferSchemes opens. Negative coordinates, such as
				// the -1 default of a collection reply, are refused too.
				if(!Tools.checkEditIsEmpty(this, etTransferStart, "起点不能为空")
						&&!Tools.checkEditIsEmpty(this, etTransferEnd, "终点不能为空")){
					if(startName == null || startLat<0 || startLon<0){
						Tools.toast(this, "请搜索起始点");
					}else if( endName == null||endLat < 0 || endLon <0){
						Tools.toast(this, "请搜索终点");
					}else{
						Intent intent = new Intent();
						intent.putExtra("startName", startName);
						intent.putExtra("startLon", startLon);
						intent.putExtra("startLat", startLat);
						intent.putExtra("endName", endName);
						intent.putExtra("endLon", endLon);
						intent.putExtra("endLat", endLat);
						intent.putExtra("isAllDay", is24HourNeeded);
						intent.setClass(this, BikeTransferSchemes.class);
						startActivity(intent);
					}
				}
				break;
			// Repeats the start field's onTouch handling for click events.
			case R.id.etStart:
				stopSearchStart = false;
				isStart = true;
				if(isFirst){
					etTransferStart.setText("");
					startLat = 0.0;
					startLon = 0.0;
					isFirst = false;
				}
				break;
			case R.id.etEnd:
				stopSearchEnd = false;
				isStart = false;
				break;
			// Request code 2100; onActivityResult reads either start or end extras from the reply.
			case R.id.button_bike_select_map2:
				Intent intent_transfer_map = new Intent(this,BMapSelectBusAddressActivity.class);
				if(isStart){
					intent_transfer_map.putExtra("info", "起点");
				}else{
					intent_transfer_map.putExtra("info", "终点");
				}
				startActivityForResult(intent_transfer_map,2100);
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			// Request code 1001; the reply's result code 2101 fills the start and 2102 the end.
			case R.id.button_bike_collection2:
				if(!isLogin){
					if (handler != null) {
						handler.sendEmptyMessage(3001);
					}
				}else{
					Intent collectIntent2 = new Intent(BikeStationQuery.this, BikeStationCollectPoint.class);
					if(isStart){
						collectIntent2.putExtra("info", "起点");
					}else{
						collectIntent2.putExtra("info", "终点");
					}
					startActivityForResult(collectIntent2, 1001);
					overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
				}
				break;
			// Only the station page's bottom text routes here; the transfer page's view with the
			// same id has its own listener in initUi.
			case R.id.listBottom:
				DatabaseAdapter dbAdapter = new DatabaseAdapter(this);
				dbAdapter.clearRecordBike();
				dbAdapter.close();
				updateRecord();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Checks SConfig.getLot once a second; when set, it fills both the station query and the
	 * transfer start with the user's position and closes the loading dialog, otherwise it reposts
	 * itself. The poll keeps going until a position arrives or onDestroy nulls mHandler.
	 */
	public void getMyLocation() {
		mHandler = new Handler();
		 Runnable runnale = new Runnable() {
             	@Override
			public void run() {
                 /* 每秒检查一次是否已定位 */
                 if (SConfig.getLot) {
                 	isLocation = true;
                 	eQueryBike.setText("我的位置");
                 	etTransferStart.setText("我的位置");
                 	lat = SConfig.myLat;
                 	lon = SConfig.myLon;
                 	startLat = SConfig.myLat;
                 	startLon = SConfig.myLon;
                 	myName = "我的位置";
                 	myAddress = SConfig.myAddressTaxi;
                 	// The start name prefers the resolved address name and falls back to 我的位置 when
                 	// that is null or empty.
                 	if(SConfig.myAddressName != null && !"".equals(SConfig.myAddressName)){
                 		startName = SConfig.myAddressName;
                 	}else{
                 		startName = myLocation;
                 	}
                 	dialogClose();
                 } else {
                 	if(mHandler != null) {
                 		mHandler.postDelayed(this, 1000);
                 	}
                 }
                 
             }
		 }; 
        mHandler.postDelayed(runnale, 1000);      
	}
	/*百度搜索*/
	public void addSearchFromBuiDu() {
		// A new MKSearch is made for each query; its callback rebuilds bike from the POI results
		// and reports through the handler: 0 leads to showViews, 1 to a no-result toast.
		mkSearch = new MKSearch();
		mkSearch.init(app.mBMapMan, new MKSearchListener() {
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				if (error == 0 && res != null) {
					int searchNumber = res.getCurrentNumPois();
					if (searchNumber > 0) {
						bike = new BikeStationList();
						bike.id = new ArrayList<Integer>();
						bike.name = new ArrayList<String>();
						bike.lon = new ArrayList<Double>();
						bike.lat = new ArrayList<Double>();
						bike.address = new ArrayList<String>();
						bike.searchNumber = searchNumber;
						bike.searchName = eQueryBike.getText().toString();
						for (int i = 0; i < searchNumber; i++) {
							MKPoiInfo mkPoiInfo = res.getAllPoi().get(i);
							if (mkPoiInfo.pt == null) {
								// POIs without a point are skipped and the count is lowered,
								// keeping searchNumber equal to the lengths of the lists.
								bike.searchNumber--;
								continue;
							}
							String name = mkPoiInfo.name;
							String address = mkPoiInfo.address;
							int ePoiType = mkPoiInfo.ePoiType;
							// Coordinates arrive as millionths of a degree; the cast to double
							// before dividing keeps the fraction, so 120155000 gives 120.155.
							double lon = (double) mkPoiInfo.pt
									.getLongitudeE6() / 1000000;
							double lat = (double) mkPoiInfo.pt.getLatitudeE6()
									/ 1000000;
							bike.name.add(name);
							bike.address.add(address);
							bike.lon.add(lon);
							bike.lat.add(lat);
							Tools.Syso("name=" + name + " lon=" + lon + " lat="
									+ lat);
							Tools.Syso("ePoiType=" + ePoiType + " lat="
									+ address);
						}
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			} 
			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {}
			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {}
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {}
			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {}
			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {}
			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {}
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result,
					int iError) {}
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result,
					int iError) {}
		});
		// The trimmed query text is searched within SConfig.city.
		mkSearch.poiSearchInCity(SConfig.city, eQueryBike.getText().toString().trim());
	}

	/**
	 * Inflates both pages, wires the pager and radio group so each follows the other, then binds
	 * the transfer page's widgets and the station page's widgets to their listeners.
	 */
	private void initUi() {
		radioGroupBike = (RadioGroup) findViewById(R.id.radioGroup);
		btnLeft = (RadioButton) findViewById(R.id.btnLeft);
		btnRight = (RadioButton) findViewById(R.id.btnRight);
		mViewpager = (ViewPager) findViewById(R.id.vPager);
		mBike = LayoutInflater.from(this).inflate(R.layout.bike, null);
		mBikeTransfer = LayoutInflater.from(this).inflate(R.layout.bike_transfer, null);
		mList.add(mBike);
		mList.add(mBikeTransfer);
		mAdapter = new ViewPagerAdapter();
		mViewpager.setAdapter(mAdapter);
		mViewpager.setCurrentItem(0);
		setColor(0);
		mViewpager.setOnPageChangeListener(new MyOnViewPagerChangeListener());
		radioGroupBike.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.btnLeft:
					setColor(0);
					mViewpager.setCurrentItem(0);
					break;
				case R.id.btnRight:
					setColor(1);
					mViewpager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});

		/*换乘界面*/
		etTransferStart = (EditText) mBikeTransfer.findViewById(R.id.etStart);
		etTransferStart.setOnClickListener(this);
		// The listener returns false so the touch still reaches the field for focus, typing and
		// click handling.
		etTransferStart.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				stopSearchStart = false;
				isStart = true;
				if(isFirst){
					etTransferStart.setText("");
					startLat = 0.0;
					startLon = 0.0;
					isFirst = false;
				}
				return false;
			}
		});
		etTransferStart.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(final Editable s) {
				// An empty field, or text set by code while the flag is up, starts no search.
				// Otherwise the chosen start is cleared so an earlier point can't be reused, and a
				// thread with its own Looper runs the search; the looper is quit in the search
				// callback, which lets the thread end.
				if(stopSearchStart || s.toString().equals("")){
					stopSearchStart = false;
				}else{
					ShowDialog();
					startName = null;
					startLat = 0.0;
					startLon = 0.0;
					final String text = s.toString();
					new Thread(new Runnable() {
						@Override
						public void run() {
							Looper.prepare();
							// The text is captured when the change is made, so later edits do
							// not affect this search.
							QueryTransferStart(text);
							Looper.loop();
						}
					}).start();
				}
			}
		});
		etTransferEnd = (EditText) mBikeTransfer.findViewById(R.id.etEnd);
		etTransferEnd.setOnClickListener(this);
		etTransferEnd.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				stopSearchEnd = false;
				isStart = false;
				return false;
			}
		});
		etTransferEnd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override 
			public void afterTextChanged(final Editable s) {
				// Same rule as the start field, applied to the end field and its flag.
				if(stopSearchEnd || s.toString().equals("")){
					stopSearchEnd = false;
				}else{
					ShowDialog();
					endName = null; 
					endLat = 0.0;
					endLon = 0.0;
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
		});
		layoutExchange = (RelativeLayout) mBikeTransfer.findViewById(R.id.layoutExchange);
		layoutTransferQuery = (RelativeLayout) mBikeTransfer.findViewById(R.id.layoutTransferQuery);
		layoutTransferQuery.setOnClickListener(this);
		layoutExchange.setOnClickListener(this);
		// Candidate places and transfer history share the page: initTransferStart and
		// initTransferEnd show the candidate list and hide the history layout, and picking a
		// candidate swaps them back.
		listQueryTransfer = (ListView) mBikeTransfer.findViewById(R.id.listTransfer);
		layoutTransferRecord = (RelativeLayout) mBikeTransfer.findViewById(R.id.layout);
		tvTransferBottom = (TextView) mBikeTransfer.findViewById(R.id.listBottom);
		// Clears the transfer history and sets updateRecordTransfer so updateRecord actually
		// rereads it.
		tvTransferBottom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DatabaseAdapter dbAdapter = new DatabaseAdapter(BikeStationQuery.this);
				dbAdapter.clearRecordBikeTransfer();
				dbAdapter.close();
				updateRecordTransfer = true;
				updateRecord();
			}
		});
		/*记录的list设置*/
		listTransfer = (DelListView) mBikeTransfer.findViewById(R.id.list);
		listTransfer.setRemoveListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped row's position is stored as the view tag; it indexes recordTransfer,
				// whose JSON string is what the database delete matches on.
				int position = (Integer) v.getTag();
				DatabaseAdapter dbAdapter = new DatabaseAdapter(BikeStationQuery.this);
				dbAdapter.delectRecordBikeTransfer(recordTransfer.get(position));
				dbAdapter.close();
				updateRecordTransfer = true;
				updateRecord();
			}
		});
		listTransfer.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(!MyApplication.isNetConnected()){
					Tools.toastNoInternet(BikeStationQuery.this);
				}else{
					// Each history entry is a JSON string with start and end names and coordinates
					// plus isAllDay; it reopens BikeTransferSchemes with those values, and the
					// saved isAllDay is used rather than the current toggle.
					if (recordTransfer != null && recordTransfer.size() >= 1) {
						Tools.closeInput(BikeStationQuery.this);
						try {
							JSONObject jsonObject = new JSONObject(recordTransfer.get(position));  
							String startName = jsonObject.getString("startName");
							double startLon = jsonObject.getDouble("startLon");
							double startLat = jsonObject.getDouble("startLat");
							String endName = jsonObject.getString("endName");
							double endLon = jsonObject.getDouble("endLon");
							double endLat = jsonObject.getDouble("endLat");
							boolean isAllDay = jsonObject.getBoolean("isAllDay");
							Intent intent = new Intent();
							intent.putExtra("startName", startName);
							intent.putExtra("startLon", startLon);
							intent.putExtra("startLat", startLat);
							intent.putExtra("endName", endName);
							intent.putExtra("endLon", endLon);
							intent.putExtra("endLat", endLat);
							intent.putExtra("isAllDay", isAllDay);
							intent.setClass(BikeStationQuery.this, BikeTransferSchemes.class);
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);; 
						} catch (JSONException e) {
							Tools.Syso(e.toString());
							Tools.toast(BikeStationQuery.this, "历史记录数据有误，请删除！");
						}
					}
				}
			}
		});
		button_bike_collection2 = (Button) mBikeTransfer.findViewById(R.id.button_bike_collection2);
		button_bike_collection2.setOnClickListener(this);
		button_bike_select_map2 = (Button) mBikeTransfer.findViewById(R.id.button_bike_select_map2);
		button_bike_select_map2.setOnClickListener(this);


		viewCover = mBike.findViewById(R.id.view_cover);
		/*搜索框*/
		layoutSelect = (RelativeLayout) mBike.findViewById(R.id.layoutSelect);
		/*搜索框*/
		layoutStationQuery = (RelativeLayout) mBike.findViewById(R.id.layoutStationQuery);
		/*站点查询记录*/
		relativeLayout_record = (RelativeLayout) mBike.findViewById(R.id.relativeLayout_record);
		/*站点搜索*/
		layoutStationQuery.setOnClickListener(this);
		/*搜索结果列表*/
		listSearchBike = (ListView) mBike.findViewById(R.id.listStation);
		/*查询框*/
		eQueryBike = (EditText) mBike.findViewById(R.id.editQueryStation);	
		eQueryBike.setOnClickListener(this);
		textRecordBike = (TextView) relativeLayout_record.findViewById(R.id.top);
		listBottomBike=(TextView)relativeLayout_record.findViewById(R.id.listBottom);
		listBottomBike.setOnClickListener(this);
		/*记录的list设置*/
		listRecordBike = (DelListView) relativeLayout_record.findViewById(R.id.list);
		// Deletes the database record matching the row's name and address, drops it from
		// recordBikes and redraws the list.
		listRecordBike.setRemoveListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				DatabaseAdapter databaseAdapter=new DatabaseAdapter(BikeStationQuery.this);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("textName", recordBikes.get(position).get("textName"));
				map.put("textAddress", recordBikes.get(position).get("textAddress"));
				databaseAdapter.deletRecordBike(map);
				databaseAdapter.close();
				recordBikes.remove(position);
				updateRecord();
			}
		});
		/*收藏点*/
		button_bike_collection = (Button) mBike.findViewById(R.id.button_bike_collection);
		button_bike_collection.setOnClickListener(this);
		button_bike_select_map = (Button) mBike.findViewById(R.id.button_bike_select_map);
		button_bike_select_map.setOnClickListener(this);
	
	}
	

	/** 
	 * 间接为百度地图传值时，在onActivityResult方法中接收百度地图返回的值
	 * 根据activityCode和resultCode进行判断做出相应的处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles three kinds of replies: request 0 from the station map picker, request 2100 from
		// the transfer map picker, and request 1001 from the collection screen, which is checked
		// whatever the result code because it signals its choice through custom codes.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && data != null) {
			// A map pick replaces the station page's current point and names it 选定的点, so querying
			// that text opens BikeStations for it directly; missing coordinates default to -1.
			if (requestCode == 0) {
				Tools.Syso("result");
				isLocation=true;
				eQueryBike.setText("选定的点");
				myName = "选定的点";
				myAddress = data.getStringExtra("address").toString();
				lat = data.getDoubleExtra("lat", -1);
				lon = data.getDoubleExtra("lon", -1);
			}else if(requestCode == 2100){
				// The reply carries either start or end extras; its stop flags decide whether the
				// following setText starts a search.
				if(data.hasExtra("startName")){
					startName = data.getStringExtra("startName");
					startLon = data.getDoubleExtra("startLon", 0);
					startLat = data.getDoubleExtra("startLat", 0);
					stopSearchStart = data.getBooleanExtra("stopSearchStart", false);
					stopSearchEnd = data.getBooleanExtra("stopSearchEnd", false);
					etTransferStart.setText(startName);
				}else if(data.hasExtra("endName")){
					endName = data.getStringExtra("endName");
					endLon = data.getDoubleExtra("endLon", 0);
					endLat = data.getDoubleExtra("endLat", 0);
					stopSearchStart = data.getBooleanExtra("stopSearchStart", false);
					stopSearchEnd = data.getBooleanExtra("stopSearchEnd", false);
					etTransferEnd.setText(endName);
				}
			}
		}
		/*收藏点传值*/
		if (requestCode == 1001) {
			if(data != null){
				// 2101 and 2102 fix the start or end point; setting the stop flag first keeps the
				// setText from searching, and the field is made non-clickable.
				if(resultCode==2101){
					/*起始点*/
					startName = data.getStringExtra("name");
					startLon = data.getDoubleExtra("lon", -1);
					startLat = data.getDoubleExtra("lat", -1);
					stopSearchStart = true;
					etTransferStart.setText(startName);
					etTransferStart.setClickable(false);
				}else if(resultCode==2102){
					endName = data.getStringExtra("name");
					endLon = data.getDoubleExtra("lon", -1);
					endLat = data.getDoubleExtra("lat", -1);
					stopSearchEnd = true;
					etTransferEnd.setText(endName);
					etTransferEnd.setClickable(false);
				}else if(resultCode==2001&&data != null){
					Tools.Syso("resultCode");
					isLocation=true;
					eQueryBike.setText(data.getStringExtra("name"));
					myName = data.getStringExtra("name").trim();
					myAddress=  data.getStringExtra("address");
					lat = data.getDoubleExtra("lat", -1);
					lon = data.getDoubleExtra("lon", -1);
					Tools.Syso("name---" + myName + "---------->address----" + myAddress );
				}
			}
			
		}
	}
	/**
	 * 通过网络按ID获取站点数据
	 */
	@Override
	public boolean initData() {
		// Fetches the station with id searchId from the server and reports through the handler: 1
		// when no data came back, 2 when the JSON lacks a field, 2002 once idIntent is ready. It
		// returns false in the first two cases.
		String data=null;
		
		data=HttpTools.httpGet("bike/station/"+searchId+"/", "GetBikeStation","");
		boolean flag=true;
		if(data==null){
			handler.sendEmptyMessage(1);
			flag=false;
		}else{	//正确情况的到的数据
			Tools.Syso(">>>> "+data);
			//正确得到数据之后进行处理，获取到Intent
			String id_address;
			String id_name;
			String id_phone;
			String id_time;
			String id_number;
			int id_total;
			boolean isAllDay;
			double map_lon;
			double map_lat;
			try {
				JSONObject jsonData=new JSONObject(data);
				// Every one of these keys is required; a missing one or a type mismatch throws and
				// is reported as message 2, a parse failure.
				id_address=jsonData.getString("Address");
				id_total=jsonData.getInt("Count");
				id_number=String.valueOf(jsonData.getInt("Id"));
				isAllDay=jsonData.getBoolean("IsAllDay");
				map_lon=jsonData.getDouble("Longitude");
				map_lat=jsonData.getDouble("Latitude");
				id_name=jsonData.getString("Name");
				id_time=jsonData.getString("ServiceTime");
				id_phone=jsonData.getString("StationPhone");
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
				return false;
			}
			//获取停车位信息
			int count=getParkingPlace(id_number);
			idIntent=new Intent();
			idIntent.putExtra("name", id_name);
			idIntent.putExtra("id", id_number);
			idIntent.putExtra("address", id_address);
			idIntent.putExtra("phone", id_phone);
			idIntent.putExtra("time", id_time);
			idIntent.putExtra("count", count);
			idIntent.putExtra("total", id_total);
			idIntent.putExtra("isallday", isAllDay);
			Tools.Syso("map"+map_lon+","+map_lat);
				//跳转到BMapBike
			if(map_lon<=0||map_lat<=0){
				idIntent.setClass(BikeStationQuery.this, BikeInfo.class);
			}else{
				idIntent.putExtra("lon", map_lon);
				idIntent.putExtra("lat", map_lat);
				idIntent.setClass(BikeStationQuery.this, BMapBike.class);
			}
			handler.sendEmptyMessage(2002);	
		}
		return flag;
	}
	
	public void startIntentByBikeNumber(){
		// Runs on message 2002: closes the dialog, unlocks the query button, restores the cover
		// and starts the intent prepared by initData.
		dialogClose();
		layoutStationQuery.setClickable(true);
		setViewEnable(false);
		startActivity(idIntent);
	}
	/**
	 * 得到空车位
	 * @param id
	 * @return
	 */
	public int getParkingPlace(String id){
		// Returns the Count of the first entry in the response's List array, or -1 when the reply
		// is null or shorter than 10 characters or the JSON can't be read. A missing List or an
		// empty array also ends in -1, because getJSONArray and getJSONObject(0) throw
		// JSONException there.
		String data=null;
		data=HttpTools.httpGet("bike/parkingplacecount/","QueryBikeParkingPlaceCount","idlist="+id);
		if(data==null||data.length()<10){
			return -1;
		}
		JSONObject jsonData;
		try {
			jsonData = new JSONObject(data);
			JSONArray jsonArray=jsonData.getJSONArray("List");
			if(jsonData.length()==0){
				return -1;
			}else{
				return jsonArray.getJSONObject(0).getInt("Count");
			}
		} catch (JSONException e) {
			return -1;
		}
	}
	/**
	 * 清空此条历史数据
	 * @param
	 */
	public void showClearLine(final HashMap<String, Object> value) {
		// After either choice the database is closed and updateRecord redraws the history panels.
		new AlertDialog.Builder(this).setItems(clear,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichPlace) {
						DatabaseAdapter databaseAdapter=new DatabaseAdapter(BikeStationQuery.this);
						switch (whichPlace) {
						case 0:
							databaseAdapter.deletRecordBike(value);
							break;
						case 1:
							databaseAdapter.clearRecordBike();
							break;
						}
						databaseAdapter.close();
						updateRecord();
					}
				}).show();
	}
	/**
	 * 显示收藏点
	 * @param
	 */
	public void showCollectPoint() {
		// Runs on tag 4: with no entries in contentList only the heading changes; otherwise the
		// record panel replaces the search list under a collection heading.
		if (contentList.size() == 0) {
			textRecordBike.setText("没有收藏点可查");
		} else {
			relativeLayout_record.setVisibility(View.VISIBLE);
			listSearchBike.setVisibility(View.GONE);
			textRecordBike.setText("我的收藏点");
		}
	}
	/**
	 * 历史记录列表，插入
	 * @param
	 */
	public void updateRecord() {
		// Always shows the history panel in place of the search results and reloads station
		// history; transfer history is reloaded only when updateRecordTransfer is set, and the
		// flag is then cleared.
		DatabaseAdapter databaseAdapter=new DatabaseAdapter(this);
		relativeLayout_record.setVisibility(View.VISIBLE);
		listSearchBike.setVisibility(View.GONE);
		/*取出列表记录数据并显示*/
		recordBikes = databaseAdapter.getRecordBike();
		Tools.Syso("recordBikes is " + recordBikes);
		if (recordBikes == null || recordBikes.size() == 0) {
			// A null adapter empties the list and the heading switches to the no-history text.
			listRecordBike.setAdapter(null);
			textRecordBike.setText(noRecordLine);
		} else {
			textRecordBike.setText(hasRecordLine);
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < recordBikes.size(); i++) {
				// Only name and address are passed to the adapter; coordinates stay in recordBikes
				// for the click handler.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("textName", recordBikes.get(i).get("textName").toString());
				map.put("textAddress",
						recordBikes.get(i).get("textAddress").toString());
				listItem.add(map);
			}
			adapterReacodBike = new BikeAdapter(this,listItem);
			listRecordBike.setAdapter(adapterReacodBike);
		}
		databaseAdapter.close();
		updateRecordBike = false;
		/*换乘记录*/
		if(updateRecordTransfer){
			DatabaseAdapter databaseAdapter2=new DatabaseAdapter(this);
			recordTransfer = databaseAdapter2.getRecordBikeTransfer();
			if (recordTransfer == null || recordTransfer.size() == 0) {
				listTransfer.setAdapter(null);
			} else {
				recordTransferData = new ArrayList<HashMap<String,Object>>();
				for (int i = 0; i < recordTransfer.size(); i++) {
					try {
						JSONObject jsonObject = new JSONObject(recordTransfer.get(i));  
						String startName = jsonObject.getString("startName");
						String endName = jsonObject.getString("endName");
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Each route is shown as "start->end"; a record that fails to parse is
						// logged and left out.
						map.put("textInfo", startName + "->" + endName);
						recordTransferData.add(map);
					} catch (JSONException e) {
						Tools.Syso(e.toString());
					}
				}
				transferAdapter = new BusAdapter(this, recordTransferData);  
				listTransfer.setAdapter(transferAdapter);
			}
			databaseAdapter2.close();
			updateRecordTransfer = false;
		}

			}

		/**
	 * 点击事件后执行代码
	 */
	@Override
	public void show() {
		// Dispatches on handler.tag: -1 server failure, 0 station results, 1 no result, 2 parse
		// failure, 4 collection points, 103 and 104 transfer candidates, 2002 id lookup done, 3001
		// login needed. Whatever the tag, it then closes the dialog, unlocks the query button and
		// shows the cover.
		if (handler != null) {
			switch (handler.tag) {
			case -1:
				Tools.toast(BikeStationQuery.this, "访问服务器失败");
				break;
			// 查询电子站点搜索
			case 0:
				showViews();
				break;
			case 1:
				Tools.toast(BikeStationQuery.this, "查询无结果");
				break;
			case 2:
				Tools.toast(BikeStationQuery.this, "获取的数据不正确，解析失败");
				break;
			case 4:
				showCollectPoint();
				break;
			case 103:
				initTransferStart();
				break;
			case 104:
				initTransferEnd();
				break;
			case 2002:
				startIntentByBikeNumber();
				break;
			case 3001:
				Tools.toast(this, "请先登录");
				break;
			}
			dialogClose();
			layoutStationQuery.setClickable(true);
			setViewEnable(false);
		}
	}

	
	public void setViewEnable(boolean isEnable) {
		// true hides viewCover and false shows it; onClick passes true while a station query runs.
		if (isEnable) {
			viewCover.setVisibility(View.GONE);
		} else {
			viewCover.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * override HandleRightOnclick
	 */
	@Override
	protected void HandleRightOnclick() {
		// Toggles the static is24HourNeeded flag and its icon. Being static, the flag is shared
		// with other instances and is passed on as "isAllDay" in transfer queries.
		super.HandleRightOnclick();
		if (is24HourNeeded) {
			((Button) topLayout.getChildAt(0).findViewById(R.id.buttonRight))
					.setBackgroundResource(R.drawable.hourclose);
			is24HourNeeded = false;
		} else if (!is24HourNeeded) {
			((Button) topLayout.getChildAt(0).findViewById(R.id.buttonRight))
					.setBackgroundResource(R.drawable.houropen);
			is24HourNeeded = true;
		}
	}
	
    /**
     * Serves the two fixed views in mList; each page object is its view itself, so
     * isViewFromObject is an identity check and no state is saved or restored.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mList.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mList.get(position));
            return mList.get(position);
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            return container == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
            
        }

    }
    
	/**
	 * Keeps the radio buttons in step with swipes: once scrolling settles, the current page's
	 * button is checked and the text colours are reset.
	 */
	public class MyOnViewPagerChangeListener implements OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
			if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
				int currentItem = mViewpager.getCurrentItem();
				switch (currentItem) {
				case 0:
					setColor(0);
					btnLeft.setChecked(true);
					break;
				case 1:
					setColor(1);
					btnRight.setChecked(true);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Page 0 gives the left button white text and the right black, page 1 the reverse; other ids
	 * change nothing.
	 */
	private void setColor(int id) {
		switch (id) {
		case 0:
			btnLeft.setTextColor(getResources().getColor(R.color.white));
			btnRight.setTextColor(getResources().getColor(R.color.black));
			break;
		case 1:
			btnLeft.setTextColor(getResources().getColor(R.color.black));
			btnRight.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the thread started in afterTextChanged; the thread's looper is captured so the POI
	 * callback can quit it and end the thread. Results fill startPoint and message 103 shows them;
	 * no result or an error sends 1.
	 */
	private void QueryTransferStart(final String start) {
		final MKSearch mkSearch = new MKSearch();
		final Looper looper = Looper.myLooper();
		MyApplication app = (MyApplication) this.getApplication();
		mkSearch.init(app.mBMapMan, new MKSearchListener() {
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				if (looper != null) {
					looper.quit();
				}
				if (error == 0 && res != null) {
					int searchNumber = res.getCurrentNumPois();;
					if (searchNumber > 0) {
						startPoint = new AddressPoint();
						startPoint.searchName = start;
						startPoint.name =new ArrayList<String>();
						startPoint.address =new ArrayList<String>();
						startPoint.lon =new ArrayList<Double>();
						startPoint.lat =new ArrayList<Double>();
						// length starts at the POI count and drops for each POI without a point,
						// so 6 results with 2 lacking points give searchNumber 4 and four entries
						// in each list.
						int length = searchNumber;
						for(int i = 0;i < searchNumber;i++){
							MKPoiInfo mkPoiInfo = res.getAllPoi().get(i);
							if(mkPoiInfo.pt != null){
								String name = mkPoiInfo.name;
								String address = mkPoiInfo.address;
								int ePoiType = mkPoiInfo.ePoiType;
								double lon = (double) mkPoiInfo.pt.getLongitudeE6()/1000000;
								double lat = (double) mkPoiInfo.pt.getLatitudeE6()/1000000;
								startPoint.name.add(name);
								startPoint.address.add(address);
								startPoint.lon.add(lon);
								startPoint.lat.add(lat);
							}else{
								length --;
							}
						}
						startPoint.searchNumber = length;
						if(handler != null){
							handler.sendEmptyMessage(103);
						}
					}else{
						if(handler != null){
							handler.sendEmptyMessage(1);
						}
					}
				}else if(handler != null){
					handler.sendEmptyMessage(1);
				}
			}
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int arg1) {}
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int arg1) {}
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int arg1) {}
			@Override
			public void onGetAddrResult(MKAddrInfo res, int iError) {}
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {}
			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int iError) {}
			@Override
			public void onGetPoiDetailSearchResult(int type, int iError) {}
			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {}
		});
		mkSearch.poiSearchInCity(SConfig.city,start);
	}

	/**
	 * Mirror of QueryTransferStart for the end field, filling endPoint and sending 104 on success.
	 */
	private void QueryTransferEnd(final String end) {
		final MKSearch mkSearch = new MKSearch();
		final Looper looper = Looper.myLooper();
		MyApplication app = (MyApplication) this.getApplication();
		mkSearch.init(app.mBMapMan, new MKSearchListener() {
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				if (looper != null) {
					looper.quit();
				}
				if (error == 0 && res != null) {
					int searchNumber = res.getCurrentNumPois();
					if (searchNumber > 0) {
						endPoint = new AddressPoint();
						endPoint.searchName = end;
						endPoint.name =new ArrayList<String>();
						endPoint.address =new ArrayList<String>();
						endPoint.lon =new ArrayList<Double>();
						endPoint.lat =new ArrayList<Double>();
						int length = searchNumber;
						for(int i = 0;i < searchNumber;i++){
							MKPoiInfo mkPoiInfo = res.getAllPoi().get(i);
							if(mkPoiInfo.pt != null){
								String name = mkPoiInfo.name;
								String address = mkPoiInfo.address;
								int ePoiType = mkPoiInfo.ePoiType;
								double lon = (double) mkPoiInfo.pt.getLongitudeE6()/1000000;
								double lat = (double) mkPoiInfo.pt.getLatitudeE6()/1000000;
								endPoint.name.add(name);
								endPoint.address.add(address);
								endPoint.lon.add(lon);
								endPoint.lat.add(lat);
							}else{
								length -- ;
							}
						}
						endPoint.searchNumber = length;
						if(handler != null){
							handler.sendEmptyMessage(104);
						}
					}else{
						if(handler != null){
							handler.sendEmptyMessage(1);
						}
					}
				}else if(handler != null){
					handler.sendEmptyMessage(1);
				}
			}
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int arg1) {}
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int arg1) {}
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int arg1) {}
			@Override
			public void onGetAddrResult(MKAddrInfo res, int iError) {}
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {}
			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int iError) {}
			@Override
			public void onGetPoiDetailSearchResult(int type, int iError) {}
			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {}
		});
		mkSearch.poiSearchInCity(SConfig.city,end);
	}
	//地点选择列表
	private void initTransferStart() {
		// Lists the start candidates with type 1 for MySelectAddrAdapter and swaps the history
		// layout for the candidate list.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for(int i = 0;i < startPoint.searchNumber;i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("textName", startPoint.name.get(i));
			map.put("address",startPoint.address.get(i));
			map.put("type", 1);
			listItem.add(map);
		}
		MySelectAddrAdapter listItemAdapter = new MySelectAddrAdapter(this,listItem);
		listQueryTransfer.setAdapter(listItemAdapter);
		layoutTransferRecord.setVisibility(View.INVISIBLE);
		listQueryTransfer.setVisibility(View.VISIBLE);
		listQueryTransfer.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int order,
					long id) {
				// Picking a row fixes the start; stopSearchStart is set before setText so writing
				// the name starts no further search.
				startName = startPoint.name.get(order);
				startLon = startPoint.lon.get(order);
				startLat = startPoint.lat.get(order);
				stopSearchStart = true;
				etTransferStart.setText(startPoint.name.get(order));
				listQueryTransfer.setAdapter(null);
				listQueryTransfer.setVisibility(View.INVISIBLE);
				layoutTransferRecord.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Mirror of initTransferStart for the end field, writing endName, endLon and endLat.
	 */
	private void initTransferEnd(){
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
		for(int i = 0;i < endPoint.searchNumber;i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("textName", endPoint.name.get(i));
			map.put("address",endPoint.address.get(i));
			map.put("type", 1);
			listItem.add(map);
		}
		MySelectAddrAdapter listItemAdapter = new MySelectAddrAdapter(this,listItem);
		listQueryTransfer.setAdapter(listItemAdapter);
		layoutTransferRecord.setVisibility(View.INVISIBLE);
		listQueryTransfer.setVisibility(View.VISIBLE);
		listQueryTransfer.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int order,long id) {
				endName = endPoint.name.get(order);
				endLon = endPoint.lon.get(order);
				endLat = endPoint.lat.get(order);
				stopSearchEnd = true;
				etTransferEnd.setText(endPoint.name.get(order));
				listQueryTransfer.setAdapter(null);
				listQueryTransfer.setVisibility(View.INVISIBLE);
				layoutTransferRecord.setVisibility(View.VISIBLE);
			}
		});
	}
}
