/*
 * Shows a Baidu map with nearby transport layers (bus stations, bikes, parking, subway, water bus,
 * micro bus and road cameras) around a query point, plus a POI search, a long-press point picker
 * and parking favorites. Each layer button keeps a Boolean view tag for its pressed state.
 * Pressing one sets GETDATA_TYPE and calls Data(). initData then runs the matching fetch, which
 * blocks on an HTTP GET, parses the JSON into a list field and posts a result code through
 * handler. show() branches on handler.tag to build overlays and fill the bottom info bars, and
 * BMapClean redraws whichever kept layers are still pressed. The query point starts at SConfig's
 * position or at the intent extras, and the fetch for an entry type runs in onResume.
 */
package com.yl.hangzhoutransport.mainbmap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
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
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.Des2;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.AddressPoint;
import com.yl.hangzhoutransport.data.BusLineList;
import com.yl.hangzhoutransport.data.BusRunNearBy;
import com.yl.hangzhoutransport.data.Collect;
import com.yl.hangzhoutransport.data.LiveRoad;
import com.yl.hangzhoutransport.data.NearByBikeStationList;
import com.yl.hangzhoutransport.data.NearByBusStationList;
import com.yl.hangzhoutransport.data.NearByMicroBusList;
import com.yl.hangzhoutransport.data.ParkPointList;
import com.yl.hangzhoutransport.data.SubWayStationInfo;
import com.yl.hangzhoutransport.data.User;
import com.yl.hangzhoutransport.model.bike.BikeStationQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公交APP-百度地图实现附近界面
 */

public class MainBMapInfo extends TitleActivity {
	
	/** 公交站点list对象*/
	public static ArrayList<NearByBusStationList> busStationList=null;
	
	/** 判断点击详情按钮的是哪一个按钮  true 经过线路详情 false 站点详情*/
	public static boolean busFlag=true;
	/** 周围停车点list对象*/
	private ArrayList<ParkPointList> parkList;

	/** 公交站点详情对象 */
	private  NearByBusStationList stationDetail;
	
	/** 附近的自行车站点List对象 */
	public static ArrayList<NearByBikeStationList> bikeStationList=null;
	
	/**  是否已获取自行车站点的车位数  */
	private boolean hasGetPackingPlace;
	
	/** 附近的微公交List对象*/
	public static ArrayList<NearByMicroBusList> microbusList=null;
	/**自定义的多线程管理对象  */
	private ExecutorService pool=Executors.newSingleThreadExecutor();
	/**登录用户管理对象*/
	private LoginUser loginUser;
	/**当前登录用户，没有登录的为null*/
	private User user = null;
	/** 是否已登录 */
	private boolean isLogin = false;
	
	/** 地图窗口对象 */
	private MyMapView mMapView = null;
	/** 地图控制器 */
	private MapController mMapController = null;
	/** 当前定位的纬度 */
	private double mLocLat = -1;
	/** 当前定位的经度 */
	private double mLocLon = -1;
	/** 当前定位的地址 */
	private String mStrAddress = "";
	/** 地图中心点 */
	private GeoPoint centerGeo;
	
	/** 当前要获取的数据类型 */
	public int GETDATA_TYPE = -1;
	/** 启动时传入的类型 */
	int transTypeId = -1;
	int transDistance = 0;
	
	/**
	 * Bus-station layer built by takeBusOverLay. takeStationOverlay and takeLinePoint add items to
	 * this same object, so a bus layer must have been built before either of them runs.
	 */
	private NearbyBusOverlay busOverlay;
	/**
	 * Holds either the my-location marker from moveMyLoc or the picked-point marker from
	 * showSelectOverLay. BMapClean puts it back whenever it has at least one item.
	 */
	private MyOverLay myOverLay;
	/**
	 * The layer overlays are kept so that BMapClean can re-add each one whose button is still
	 * pressed. setBeckgroundColor sets them all to null so that stale layers are not restored.
	 */
	private NearbyBikeOverlay bikeOverLay;
	private NearbyParkOverlay parkOverlay;
	private NearbySubWayOverlay subwayOverlay;
	private NearbyWaterBusOverlay waterBusOverlay;
	private NearbyMicroBusOverlay microbusOverLay;
	
	/**
	 * Set only when the activity is entered with type 7. takeLiveRoadOverlay then clears the road
	 * button's tag, so the next press of that button fetches again instead of taking the layer
	 * down.
	 */
	public boolean isLoad;	
	/**
	 * The point passed with type 7, read by onResume through transLiveRoad. It is -1 when the
	 * extra is absent.
	 */
	double transLat;
	double transLon;
	
	/** 实况路面的获取线程 */
	private LiveRoadThread roadThread;
	
	/** 线路站点的索引和经纬度 */
	ArrayList<Integer> lineIndex;
	/**
	 * Parallel to lineIndex and filled by onNewIntent type 1. takeLinePoint reads indexes 0 to
	 * lineIndex.size()-1, so both arrays must be at least that long.
	 */
	double[] lineLat;
	double[] lineLon;
	
	/** 自行车提示栏 */
	private RelativeLayout lytBtmBikeInfo;
	/** 公交提示栏 */
	private RelativeLayout lytBtmBusInfo;
	
	/** 理论线路id */
	public ArrayList<Integer> lineIdList;
	/** 理论线路方向 */
	public ArrayList<Integer> lineDirectList;
	/** 理论线路名字 */
	public ArrayList<String> lineNameList;
	/** 理论线路最大和最小站名*/
	public ArrayList<String> lineSeList;
	
	/** 当前经过所有公交线路的hash */
	public HashMap<Integer, String> busLinesHashMap=null;
	
	// 信息框功能控件
	/** 取消按钮所在布局 */
	private RelativeLayout mainMView_btnCancel_layout;
	/** 底部条"详细信息"按钮 */
	private TextView tvDetail;
	/** 底部条"公交车"信息 */
	private TextView tvBusInfo;
	/** 底部条详细信息的linearyout */
	private LinearLayout lytBtmBus_llytDetail;
	/** 定位点 */
	private TextView tvLoc;
	/** 更多功能 */
	private TextView tvMore;
	/** 叠加层 */
	private View viewCover;
	/** 自行车信息1 */
	private TextView tvBikeR1;
	/** 自行车信息2 */
	private TextView tvBikeL2;
	/** 自行车信息2 */
	private TextView tvBikeL1;
	/** 登录后收藏信息的linearLayout*/
	private LinearLayout lytBtmBus_llycollectPark;

	/** 登录后收藏信息的textView*/
	private TextView tvBtmPark_collectPark;

	/** 登录后收藏信息的imageButton*/
	private ImageButton btnBtmPark_collectPark;
	
	/** 分享 */
	private Button btnBikeShare;
	/** 分享内容 */
	private String strShareCxt;
	
	/**
	 * Pixel position of the latest touch event on the map view. The 10101 long-press branch of
	 * show() converts it into a map coordinate.
	 */
	private int x, y;
	/**
	 * Movement tolerance in pixels for a long press. After a down at (100,200), a move to
	 * (111,200) is 11 px away and cancels the press, while a move to (110,200) keeps it.
	 */
	private final int dx = 10;

	/** 监听设置长按事件的基准 */
	private long record_Time;
	/** 监听设置长按事件是否移动的基准 */
	private int record_x, record_y;
	/** 判断是否长按的标志 */
	private volatile boolean recording;
	/** 定义长按的时间阈值 */
	private int time = 800;
	/** 是否正在等待长按点的地址 */
	private boolean isLongTouch;
	/** 附近运行中公交的按钮 */
	private LinearLayout lytBtmBus_llytrunBus;

	private TextView tvtBtmBus_runBus;

	/** 查询按钮 */
	private LinearLayout mainMView_llytSelect;

	/** 收藏相关的消息 */
	public final int GoToCollect = 2001;
	/**
	 * Message codes handled by show() next to 0, 1, 2, -1, 1001, 1002, 1005, 10101 and 10111.
	 * Every code must differ from all the others, because each one is a case label in the same
	 * switch.
	 */
	public final int GetCollectResult = 2002;
	public final int CollectSucceed = 2003;
	public final int NOLogin = 2004;
	public final int DelSucceed = 2005;
	public final int NoCollect = 2006;

	/** 当前停车点是否已收藏 */
	private boolean isCollect = false;
	/** 当前停车点的收藏id */
	private int id = -1;

	/** 长按选点的弹出框 */
	private View mPopView = null;
	/**
	 * Popup views filled by initSelect. onGetAddrResult writes the reverse-geocoded address into
	 * mPopAddress, and pop is the PopupOverlay that SelectPointItem shows and hides.
	 */
	private TextView mPopTitle = null;
	private TextView mPopAddress = null;
	private PopupOverlay pop = null;

	/**
	 * Binds the widgets of main_mapview and sends their clicks to onClick. Each layer button gets
	 * the Boolean tag false here, and onClick, show, onResume and BMapClean all cast that tag, so
	 * this must run before any of them.
	 */
	public void initUI() {
		viewCover = (View)findViewById(R.id.view_cover);
		tvLoc = (TextView) findViewById(R.id.mainMView_tvLoc);
		tvLoc.setOnClickListener(this);
		tvMore = (TextView) findViewById(R.id.mainMView_tvMore);
		tvMore.setOnClickListener(this);
		// Panel that holds the layer buttons. tvMore slides it in and out, and an entry type in
		// onResume makes it visible.
		lyt_more = (LinearLayout) findViewById(R.id.mainMView_linLyt);
		mainMView_lytMore = (LinearLayout) findViewById(R.id.mainMView_lytMore);
		mainMView_lytMicroBus = (LinearLayout) findViewById(R.id.mainMView_lytMicroBus);
		mainMView_lytMicroBus.setTag(false);
		mainMView_lytMicroBus.setOnClickListener(this);
		mainMView_lytBus = (LinearLayout) findViewById(R.id.mainMView_lytBus);
		mainMView_lytBus.setTag(false);
		mainMView_lytBus.setOnClickListener(this);
		mainMView_lytBike = (LinearLayout) findViewById(R.id.mainMView_lytBike);
		mainMView_lytBike.setTag(false);
		mainMView_lytBike.setOnClickListener(this);
		mainMView_lytWaterBus = (LinearLayout) findViewById(R.id.mainMView_lytWaterBus);
		mainMView_lytWaterBus.setTag(false);
		mainMView_lytWaterBus.setOnClickListener(this);
		mainMView_lytSubWay = (LinearLayout) findViewById(R.id.mainMView_lytSubWay);
		mainMView_lytSubWay.setTag(false);
		mainMView_lytSubWay.setOnClickListener(this);
		mainMView_lytRoad = (LinearLayout) findViewById(R.id.mainMView_lytRoad);
		mainMView_lytRoad.setTag(false);
		mainMView_lytRoad.setOnClickListener(this);
		mainMView_lytStop = (LinearLayout) findViewById(R.id.mainMView_lytStop);
		mainMView_lytStop.setTag(false);
		mainMView_lytStop.setOnClickListener(this);
		mainMView_btnCancel_layout = (RelativeLayout) findViewById(R.id.mainMView_btnCancel_layout);
		mainMView_btnCancel_layout.setOnClickListener(this);

		lytBtmBusInfo = (RelativeLayout) findViewById(R.id.mainMView_lytBottomBus);

		tvDetail = (TextView) findViewById(R.id.lytBtmBus_detail);
		lytBtmBus_llytDetail = (LinearLayout) findViewById(R.id.lytBtmBus_llytDetail);

		// tvtBtmBus_runBus的点击事件
		lytBtmBus_llytrunBus = (LinearLayout) findViewById(R.id.lytBtmBus_llytrunBus);
		lytBtmBus_llytrunBus.setOnClickListener(this);
		tvtBtmBus_runBus = (TextView) findViewById(R.id.lytBtmBus_runBus);
		lytBtmBus_llytDetail.setOnClickListener(this);

		tvBusInfo = (TextView) findViewById(R.id.lytBtmBus_tv);

		lytBtmBikeInfo = (RelativeLayout) findViewById(R.id.mainMView_lytBottomBike);
		tvBikeL1 = (TextView) findViewById(R.id.lytBtmBike_tvL1);
		tvBikeL2 = (TextView) findViewById(R.id.lytBtmBike_tvL2);
		tvBikeR1 = (TextView) findViewById(R.id.lytBtmBike_tvR1);
		btnBikeShare = (Button)findViewById(R.id.lytBtm_btnShare);
		btnBikeShare.setOnClickListener(this);

		// 收藏停车点的textView和button
		lytBtmBus_llycollectPark = (LinearLayout) findViewById(R.id.lytBtmBus_llycollectPark);
		tvBtmPark_collectPark = (TextView) findViewById(R.id.tvCollectPark);
		tvBtmPark_collectPark.setOnClickListener(this);
		btnBtmPark_collectPark = (ImageButton) findViewById(R.id.collectImage);
		btnBtmPark_collectPark.setOnClickListener(this);


		
		mainMView_llytSelect  = (LinearLayout) findViewById(R.id.mainMView_llytSelect);
		mainMView_llytSelect.setOnClickListener(this);
		extSelect = (EditText) findViewById(R.id.mainMView_extSelect);
		btnCancel = (Button) findViewById(R.id.mainMView_btnCancel);
		btnCancel.setOnClickListener(this);
		top_listview = (ListView) findViewById(R.id.top_listview);
		// Runs when a POI search hit is picked. position indexes the four parallel lists in
		// busPoint, which onGetPoiResult fills together. The hit becomes the new query centre in
		// mLocLat/mLocLon, so later layer presses fetch around it.
		top_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId) {
				mLocLat = busPoint.lat.get(position);
				mLocLon = busPoint.lon.get(position);
				mStrAddress = busPoint.address.get(position);
				extSelect.setText(busPoint.name.get(position));
				top_listview.startAnimation(AnimationUtils.loadAnimation(
						MainBMapInfo.this, R.anim.out_to_top));
				top_listview.setVisibility(View.GONE);
			
				// GeoPoint takes integer microdegrees, so degrees are multiplied by 1E6 and
				// truncated; for example, 30.2741 becomes 30274100.
				mMapController.animateTo(new GeoPoint((int) (mLocLat * 1E6),
						(int) (mLocLon * 1E6)));
				// The map is emptied first so that only the picked point's marker remains visible.
				mMapView.getOverlays().clear();
				GeoPoint point = new GeoPoint((int) (mLocLat * 1E6),
						(int) (mLocLon * 1E6));
				showSelectOverLay(point, mStrAddress);
				// Unpresses every layer and drops the kept overlays, so a later BMapClean cannot
				// bring back layers that were fetched around the old centre.
				setBeckgroundColor();

			}
		});
	}

	/**
	 * Unpresses all layer buttons, drops the kept layer overlays, so BMapClean puts back none of
	 * the old point's, and hides both bottom bars. The map's overlays are left for the caller to
	 * handle.
	 */
	public void setBeckgroundColor() {
		mainMView_lytBike.setTag(false);
		mainMView_lytBike
				.setBackgroundResource(R.drawable.icon_main_map_bg);
		mainMView_lytBus.setTag(false);
		mainMView_lytBus.setBackgroundResource(R.drawable.icon_main_map_bg);
		mainMView_lytStop.setTag(false);
		mainMView_lytStop.setBackgroundResource(R.drawable.icon_main_map_bg);
		mainMView_lytWaterBus.setTag(false);
		mainMView_lytWaterBus
				.setBackgroundResource(R.drawable.icon_main_map_bg);
		mainMView_lytSubWay.setTag(false);
		mainMView_lytSubWay
				.setBackgroundResource(R.drawable.icon_main_map_bg);
		mainMView_lytMicroBus.setTag(false);
		mainMView_lytMicroBus
				.setBackgroundResource(R.drawable.icon_main_map_bg);
		mainMView_lytRoad.setTag(false);
		mainMView_lytRoad
				.setBackgroundResource(R.drawable.icon_main_map_bg);

		busOverlay = null;
		bikeOverLay = null;
		parkOverlay = null;
		waterBusOverlay = null;
		subwayOverlay = null;
		microbusOverLay = null;
		lytBtmBikeInfo.setVisibility(View.GONE);
		lytBtmBusInfo.setVisibility(View.GONE);
	}

	/**
	 * Builds a new one-item marker layer titled strAds and stores it in myOverLay. The previous
	 * marker layer stays on the map unless the caller clears the overlay list first, as both
	 * callers do.
	 */
	public void showSelectOverLay(GeoPoint point, String strAds) {
		Drawable mark = getResources().getDrawable(R.drawable.mlocation);
		myOverLay = new MyOverLay(mark, mMapView);
		OverlayItem item = new OverlayItem(point, strAds, "item");
		myOverLay.addItem(item);
		mMapView.getOverlays().add(myOverLay);
		mMapView.refresh();
	}

	
	/**
	 * The shared BMapManager is created once, kept in the static MyApplication.mBMapMan, and
	 * initialised before the layout with the map view is inflated and before MKSearch.init uses
	 * it. initUI runs before initBMap and moveMyLoc because both of those touch the layer buttons.
	 * An entry type only records the point here; the fetch itself happens in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication app = (MyApplication) this.getApplication();
		if (MyApplication.mBMapMan == null) {
			MyApplication.mBMapMan = new BMapManager(app);
			MyApplication.mBMapMan.init(new MyApplication.MyGeneralListener());
		}
		
		
		setContentView(R.layout.main_mapview);
		
		handler = new QueryHandler(this);
		initLoading("数据加载中...");
		dialog.setCanceledOnTouchOutside(false);
		
		// 选择框功能控件
		initUI();
		
		loginUser=LoginUser.getInstance();
		user = loginUser.getNowUser();
		// Login is read only once, here. isLogin decides whether onResume and the parking button
		// load the user's favorites.
		if(user!=null)
		isLogin = true;
		
		// 初始化搜索模块，注册事件监听
		mSearch = new MKSearch();
		mSearch.init(MyApplication.mBMapMan, new MKSeacherLsn());
		
		initBMap();
		
		mLocLon = SConfig.myLon;
		mLocLat = SConfig.myLat;
		Tools.Syso("lat:" + SConfig.myLon + "," + SConfig.myLat);
		
		// Centres on the SConfig position; moveMyLoc then resets every layer button and draws the
		// my-location marker there.
		mMapController.setCenter(new GeoPoint(
				(int) (mLocLat * 1E6), (int) (mLocLon * 1E6))); 
		moveMyLoc();
		
		Intent intent = getIntent();
		// Entry type codes, as the case comments say, are 2 bike, 3 bus, 6 parking, 7 live road
		// and 14 micro bus. Type 7 keeps its point in transLat/transLon and sets isLoad. The other
		// listed types overwrite mLocLat/mLocLon with the extras, which default to -1.
		transTypeId = intent.getIntExtra("type", -1);
		// 判断是否带有指定类型进入
		if (transTypeId != -1) {
			switch (transTypeId) {
			case 7:// 实况路面
				isLoad = true;
				transLat = intent.getDoubleExtra("lat", -1);
				transLon = intent.getDoubleExtra("lon", -1);
				break;
			case 2://  附近自行车
				mLocLat = intent.getDoubleExtra("lat", -1);
				mLocLon = intent.getDoubleExtra("lon", -1);				
				break;
			case 3:// 附近公交
				mLocLat = intent.getDoubleExtra("lat", -1);
				mLocLon = intent.getDoubleExtra("lon", -1);
				break;
			case 6:
				mLocLat = intent.getDoubleExtra("lat", -1);
				mLocLon = intent.getDoubleExtra("lon", -1);
				break;
			case 14:
				mLocLat = intent.getDoubleExtra("lat", -1);
				mLocLon = intent.getDoubleExtra("lon", -1);
				
				break;
			default:
				break;
			}
		} 
	
		else {
			centerGeo = new GeoPoint((int) (mLocLat * 1E6),
					(int) (mLocLon * 1E6));
			mMapController.setCenter(centerGeo);
		}
	}

	/**
	 * Replays the entry type on every resume, because transTypeId is set only in onCreate; coming
	 * back to the screen therefore fetches again. For types 2, 3, 6 and 14, GETDATA_TYPE is set
	 * only when neither coordinate is -1. Otherwise it keeps its old value, which is -1 on first
	 * launch, and initData then fetches nothing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		
		switch (transTypeId) {
		default:
			break;
		case 2://  附近自行车
			if (mLocLat != -1 && mLocLon != -1) {
				GETDATA_TYPE = 2;
			}
			centerGeo = new GeoPoint((int) (mLocLat * 1E6), (int) (mLocLon * 1E6));
			mMapController.setCenter(centerGeo);
			lyt_more.setVisibility(View.VISIBLE);
			mainMView_lytBike.setBackgroundResource(R.drawable.icon_main_map_press);
			mainMView_lytBike.setTag(true);
			initLoading("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			Data();
			break;
		case 14:// 附近微公交
			if (mLocLat != -1 && mLocLon != -1) {
				GETDATA_TYPE = 14;
			}
			centerGeo = new GeoPoint((int) (mLocLat * 1E6), (int) (mLocLon * 1E6));
			mMapController.setCenter(centerGeo);
			lyt_more.setVisibility(View.VISIBLE);
			mainMView_lytMicroBus.setBackgroundResource(R.drawable.icon_main_map_press);
			mainMView_lytMicroBus.setTag(true);
			initLoading("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			Data();
			break;
		case 3:// 附近公交
			if (mLocLat != -1 && mLocLon != -1) {
				GETDATA_TYPE = 3;
			}
			centerGeo = new GeoPoint((int) (mLocLat * 1E6), (int) (mLocLon * 1E6));
			mMapController.setCenter(centerGeo);

			lyt_more.setVisibility(View.VISIBLE);
			mainMView_lytBus.setBackgroundResource(R.drawable.icon_main_map_press);
			mainMView_lytBus.setTag(true);
			tvDetail.setText("详细信息");
			lytBtmBus_llytrunBus.setVisibility(View.VISIBLE);
			initLoading("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			Data();
			break;
			// 附近停车点
		case 6:
			// Favorites load on their own thread, next to the parking fetch, so that show() and
			// showBtmLytPark can tell whether a shown parking point is already saved.
			if (isLogin) {
				getParkCollects();
			}
			if (mLocLat != -1 && mLocLon != -1) {
				GETDATA_TYPE = 6;
			}
			centerGeo = new GeoPoint((int) (mLocLat * 1E6), (int) (mLocLon * 1E6));
			mMapController.setCenter(centerGeo);
			lyt_more.setVisibility(View.VISIBLE);
			mainMView_lytStop
					.setBackgroundResource(R.drawable.icon_main_map_press);
			mainMView_lytStop.setTag(true);
			initLoading("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			Data();
			break;
		case 7:// 附近实况路面
			// Type 7 does not go through Data(). transLiveRoad queues getLiveRoad on the
			// single-thread pool, and the result comes back as message 1002.
			GETDATA_TYPE = 7;
			transLiveRoad(transLat, transLon);
			break;
		}

	}

	/**
	 * 显示指定位置附近的实况路面
	 */
	public void transLiveRoad(double lat, double lon) {
		initLoading("数据加载中...");
		dialog.setCanceledOnTouchOutside(false);
		if (lyt_more.getVisibility() != View.VISIBLE) {
			lyt_more.setVisibility(View.VISIBLE);
		}
		GETDATA_TYPE = 7;
		mainMView_lytRoad
				.setBackgroundResource(R.drawable.icon_main_map_press);
		mainMView_lytRoad.setTag(true);
		
		// The road point becomes the query centre, so later layer presses fetch around it rather
		// than around the user's position.
		mLocLat = lat;
		mLocLon = lon;
		centerGeo = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
		mMapController.setCenter(centerGeo);
		// The single-thread executor runs road requests one at a time, in the order they were
		// submitted.
		roadThread = new LiveRoadThread(centerGeo);
		pool.execute(roadThread);
	}

	/**
	 * Sets up the map at zoom 17 with click handling and the traffic layer, then installs the
	 * touch listener that detects long presses.
	 */
	public void initBMap() {
		mMapView = (MyMapView) findViewById(R.id.main_bmapview);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(17);
		mMapView.setTraffic(true);
		// On ACTION_DOWN the listener stores the time and position, sets recording and starts a
		// thread that polls until more than time (800 ms) has passed with recording still true.
		// That thread then clears recording and posts 10101 once. ACTION_UP, or a move beyond dx,
		// clears recording, which ends the thread without a post. For example, a finger held still
		// from t=0 posts 10101 just after 800 ms, while a lift at 500 ms posts nothing.
		mMapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//获取触摸事件发生位置  
				x = (int) event.getX();  
				y = (int) event.getY();  
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Tools.Syso("ACTION_DOWN");
					// 当手指初次接触屏幕时,记录当前时间记录在Time中
					record_Time = System.currentTimeMillis();
					// recording is volatile so that the polling thread sees the changes made by
					// the touch listener.
					recording = true; // 设置正在记录
					record_x = x;
					record_y = y;
					// 开启新线程用于获取当前时间与老时间之差
					new Thread() {
						public void run() {
							while (recording) {
								if (System.currentTimeMillis() - record_Time > time) {
									recording = false; // time时间后记录正在进行则设置为false
									handler.sendEmptyMessage(10101);
								}
							}
						}
					}.start();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Tools.Syso("ACTION_UP");
					recording = false; // 当手指离开屏幕则false
				}
				// 触摸点移动超过dx,则不再视为长按
				if (recording && ((x - record_x > dx) || (x - record_x < -dx)
						|| (y - record_y > dx) || (y - record_y < -dx))) {
					recording = false;
					Tools.Syso("false");
				}
				// Returning false leaves the event to the map, so pans and zooms keep working
				// while a long press is being timed.
				return false;
			}
		});
		// Dismisses the loading dialog that onCreate opened before initBMap ran.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 把搜索结果显示至listview上
	 */
	public void showListView() {
		if (dialog != null) {
			dialog.dismiss();
		}
		// A fresh adapter over the current busPoint. busPoint and its name list must be non-null,
		// because getCount reads the list's size.
		MapListAdapter arrayAdapter = new MapListAdapter();
		top_listview.setAdapter(arrayAdapter);
		top_listview.startAnimation(AnimationUtils.loadAnimation(
				MainBMapInfo.this, R.anim.in_from_top));
		top_listview.setVisibility(View.VISIBLE);
	}

	/**
	 * listview的适配器
	 */
	class MapListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per name. onGetPoiResult appends name, address, lat and lon together, so a
			// row position also indexes the other three lists.
			return busPoint.name.size();
		}

		@Override
		public Object getItem(int position) {
			// The item click listener reads busPoint by position directly, so getItem and
			// getItemId return placeholders.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hold = null;
			// A recycled row reuses the holder stored in its tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(MainBMapInfo.this).inflate(
						R.layout.item_map_listview, null);
				hold = new ViewHolder();
				hold.tvContext = (TextView) convertView
						.findViewById(R.id.mapListview_tv);
				convertView.setTag(hold);
			} else {
				hold = (ViewHolder) convertView.getTag();
			}
			hold.tvContext.setText(busPoint.name.get(position));
			return convertView;
		}

		class ViewHolder {
			private TextView tvContext;
			
		}
	}

	/**
	 * Plain marker layer whose two onTap overrides only forward to ItemizedOverlay.
	 */
	class MyOverLay extends ItemizedOverlay<OverlayItem> {
		public MyOverLay(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

		@Override
		protected boolean onTap(int i) {
			return super.onTap(i);
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			return super.onTap(p, mapView);
		}
	}

	/**
	 * 获取停车点收藏内容
	 */
	private void getParkCollects() {

		// Runs on its own thread. It GETs the user's Type 5 favorites by phone number, the same
		// Type that collectStation posts. Each entry's Content string is parsed into
		// name/address/lat/lon strings and stored in collectList, and the thread posts
		// GetCollectResult. It posts NoCollect on an empty list and -1 through handleSendMessage
		// when there is no response. user must be non-null, which callers ensure through isLogin.
		new Thread() {
			public void run() {
				// The cover is a view, so it is taken away on the UI thread.
				Runnable enableView = new Runnable() {
					public void run() {
						setViewEnable(true);
					}
				};
				String param = "Phone=" + (user.getPhone()) + "&Type=5";
				String strJson = HttpTools.httpGet("collect/", "GetCollect",
						param);
				if (strJson == null) {
					// 设置按钮可用
					runOnUiThread(enableView);
					handleSendMessage(-1);
					return;
				} else {
					Tools.Syso("Collect is : " + strJson);

					try {

						JSONObject jsonObject = new JSONObject(strJson);
						JSONArray jsonArray = jsonObject.getJSONArray("List");
						int number = jsonArray.length();
						// The old list is dropped before parsing, so after an empty reply
						// collectList is null, and both show() and showBtmLytPark skip matching.
						if (collectList != null) {
							collectList.clear();
							collectList = null;
						}
						if (number == 0) {
							handler.sendEmptyMessage(NoCollect);
							return;
						} else {
							collectList = new ArrayList<Collect>();
							for (int i = 0; i < number; i++) {
								JSONObject itemJsonObject = jsonArray
										.getJSONObject(i);
								Collect aCollect = new Collect();
								aCollect.setId(itemJsonObject.getInt("Id"));
								aCollect.setPhone(itemJsonObject
										.getString("Phone"));
								aCollect.setStationId(itemJsonObject
										.getInt("StationId"));
								aCollect.setStationType(itemJsonObject
										.getInt("StationType"));
								aCollect.setType(itemJsonObject.getInt("Type"));
								// Content is itself JSON text and is parsed a second time. lat and
								// lon are stored as strings and turned back into doubles with
								// Double.valueOf when they are matched.
								JSONObject jsonObject1 = new JSONObject(
										itemJsonObject.getString("Content"));
								HashMap<String, String> myMap = new HashMap<String, String>();
								myMap.put("name", jsonObject1.getString("name"));
								myMap.put("address",
										jsonObject1.getString("address"));
								myMap.put("lat", jsonObject1.getString("lat"));
								myMap.put("lon", jsonObject1.getString("lon"));
								aCollect.setMap(myMap);
								collectList.add(aCollect);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(enableView);
						handler.sendEmptyMessage(2);
					}
					handler.sendEmptyMessage(GetCollectResult);
				}

			}
		}.start();
	}
	/**
	 * Dispatches on GETDATA_TYPE: 2 bike, 3 bus station, 4 subway, 6 parking, 7 live road, 13
	 * water bus, 14 micro bus. Any other value, such as the initial -1, fetches nothing. Each
	 * fetch blocks on HTTP and reports through handler messages, and this method returns true in
	 * every case.
	 */
	@Override
	public boolean initData() {
		
		switch (GETDATA_TYPE) {
		case 2://附近自行车
			Tools.Syso("GETDATA_TYPE : " + GETDATA_TYPE);
			getNearbyBikes();
			
			break;
		case 3:// 附近公交站点
			Tools.Syso("GETDATA_TYPE : " + GETDATA_TYPE);
			getNearbyStations(); 
			break;
		case 4:// 附近地铁站点
			getNearyBySubWay();
			break;
		case 6: // 附近停车站点
			Tools.Syso("GETDATA_TYPE : " + GETDATA_TYPE);
			getNearbyPark();
			break;
		case 7:// 附近路面信息
			// Rebuilds the road query point from the current centre, mLocLat/mLocLon.
			centerGeo = new GeoPoint((int) (mLocLat * 1E6), (int) (mLocLon * 1E6));
			getLiveRoad(centerGeo);
			break;
			
		case 14://微公交
			Tools.Syso("GETDATA_TYPE : " + GETDATA_TYPE);
			getNearbyMicroBus();
			break;
			
			// 附近水上巴士站点
		case 13:
			getNearbyWaterBus();
			break;

		}
		return true;
	
	}

	/**
	 * 获取所有站点经过线路,插入到hashmap
	 */
	public int getAllStationLines(){
		busLinesHashMap=new HashMap<Integer, String>();
		lineIdList=new ArrayList<Integer>();
		lineDirectList=new ArrayList<Integer>();
		lineNameList=new ArrayList<String>();
		lineSeList=new ArrayList<String>();
		for(int i=0;i<busStationList.size();i++ ){
			for(int j=0;j<busStationList.get(i).getStationLineId().size();j++){
				busLinesHashMap.put(busStationList.get(i).getStationLineId().get(j), busStationList.get(i).getStationLineName().get(j));
				lineIdList.add(busStationList.get(i).getStationLineId().get(j));
				lineDirectList.add(busStationList.get(i).getStationLineDirect().get(j));
				lineNameList.add(busStationList.get(i).getStationLineName().get(j));
				lineSeList.add(busStationList.get(i).getStationLineSE().get(j));
			}
		}
		
		
		// The count of distinct line ids; an empty station list gives 0.
		return busLinesHashMap.size()>0?busLinesHashMap.size():0;
	}
	
	/**
	 * 主页地图显示公交站
	 */
	public void takeBusOverLay() {
		Drawable mark = getResources().getDrawable(R.drawable.main_map_bus_icon);
			// Each call builds a fresh layer and adds it. Earlier bus layers leave the map only
			// when the overlay list is cleared.
			busOverlay = new NearbyBusOverlay(this, mark, mMapView);
		for (int i = 0; i < busStationList.size(); i++) {
			GeoPoint geoPoint = new GeoPoint(
					(int) (busStationList.get(i).getLat() * 1E6),
					(int) (busStationList.get(i).getLon() * 1E6));
			// Title and snippet carry the loop index, which is the station's position in
			// busStationList.
			OverlayItem item = new OverlayItem(geoPoint,
					"item" + i, "item"+i);
			busOverlay.addItem(item);
		}
		mMapView.getOverlays().add(busOverlay);
		mMapView.refresh();
		// The summary, and with it the line lists from getAllStationLines, is refreshed only when
		// the bus bar is hidden. While a station's details are shown, both stay as they were.
		if (lytBtmBusInfo.getVisibility() != View.VISIBLE) {
			if (lytBtmBikeInfo.getVisibility() == View.VISIBLE) {
				lytBtmBikeInfo.setVisibility(View.GONE);
			}
			lytBtmBusInfo.setVisibility(View.VISIBLE);
			// For example, 8 stations and 23 distinct lines give "周围有8个公交站点,有23条公交线路经过".
			tvBusInfo.setText(String.format("周围有%d个公交站点,有%d条公交线路经过",
					busStationList.size(), getAllStationLines()));
		}
	}

	/**
	 * 主页地图显示自行车
	 */
	public void takeBikeOverLay() {
		Drawable mark = getResources().getDrawable(R.drawable.bike_normal);
		// The station list is handed to the overlay along with the markers; the loop index i
		// matches a position in that list.
		bikeOverLay = new NearbyBikeOverlay(this, this, mark, mMapView,bikeStationList);
		for (int i = 0; i < bikeStationList.size(); i++) {
			GeoPoint geoPoint = new GeoPoint(
					(int) (bikeStationList.get(i).getLat() * 1E6),
					(int) (bikeStationList.get(i).getLon() * 1E6));
			OverlayItem item = new OverlayItem(geoPoint,
					"item" + i, "item"+i);
			// Stations flagged IsAllDay get the bike_24 marker, and the others keep the default
			// bike_normal marker.
			if(bikeStationList.get(i).isAllDay())
				item.setMarker(getResources().getDrawable(R.drawable.bike_24));
			bikeOverLay.addItem(item);
		}
		mMapView.getOverlays().add(bikeOverLay);
		mMapView.refresh();
	}
	/**
	 * 主页地图显示停车点
	 */
	public void takeParkOverLay() {

			// The layer has no default marker, so every item below is given its own marker from
			// its State value.
			parkOverlay = new NearbyParkOverlay(this, null, mMapView,
					parkList);

		for (int i = 0; i < parkList.size(); i++) {
			GeoPoint geoPoint = new GeoPoint(
					(int) (parkList.get(i).getLatitude() * 1E6),
					(int) (parkList.get(i).getLongitude() * 1E6));
			OverlayItem item = new OverlayItem(geoPoint, "item" + i,
					"item" + i);
			// State 1 gets park_map_enough, 2 gets park_map_busy, 3 gets park_map_full and 4 gets
			// park_map_few. Any other value, including an unparsed one, gets park_no_detail.
			if (parkList.get(i).getState() == 1) {
				Drawable mark = getResources().getDrawable(
						R.drawable.park_map_enough);
				item.setMarker(mark);
			} else if (parkList.get(i).getState() == 2) {
				Drawable mark = getResources().getDrawable(
						R.drawable.park_map_busy);
				item.setMarker(mark);
			} else if (parkList.get(i).getState() == 3) {
				Drawable mark = getResources().getDrawable(
						R.drawable.park_map_full);
				item.setMarker(mark);
			} else if (parkList.get(i).getState() == 4) {
				Drawable mark = getResources().getDrawable(
						R.drawable.park_map_few);
				item.setMarker(mark);
			} else {
				Drawable mark = getResources().getDrawable(
						R.drawable.park_no_detail);
				item.setMarker(mark);
			}
			parkOverlay.addItem(item);
		}
		mMapView.getOverlays().add(parkOverlay);
		mMapView.refresh();
	}
	
	/** 微公交 */
	public void takeMicroBusOverLay() {

		Drawable mark = getResources().getDrawable(R.drawable.icon_microbus);
		microbusOverLay = new NearbyMicroBusOverlay(this, this, mark, mMapView,
				microbusList);
		for (int i = 0; i < microbusList.size(); i++) {
			GeoPoint geoPoint = new GeoPoint(
					(int) (microbusList.get(i).getLat() * 1E6),
					(int) (microbusList.get(i).getLon() * 1E6));
			OverlayItem item = new OverlayItem(geoPoint, "item" + i, "item" + i);
			microbusOverLay.addItem(item);
		}
		mMapView.getOverlays().add(microbusOverLay);
		mMapView.refresh();
	}

	/** 主页地图显示地铁站点*/
	public void takeSubWayOverLay() {

		Drawable mark = getResources().getDrawable(R.drawable.map_icon_subway);
		subwayOverlay = new NearbySubWayOverlay(this, this, mark, mMapView,
				subwayList);

		for (int i = 0; i < subwayList.size(); i++) {
			GeoPoint geoPoint = new GeoPoint(
					(int) (subwayList.get(i).stationlat * 1E6),
					(int) (subwayList.get(i).stationlon * 1E6));
			// Item titles for this layer are prefixed with "SubWay" plus the station name, and
			// water bus titles with "WaterBus" plus the rename.
			OverlayItem item = new OverlayItem(geoPoint, "SubWay"
					+ subwayList.get(i).name, "item" + i);
			subwayOverlay.addItem(item);
		}
		mMapView.getOverlays().add(subwayOverlay);
		mMapView.refresh();
	}
	/** 主页地图显示水上巴士站点*/
	public void takeWaterBusOverLay() {
		
		Drawable mark = getResources().getDrawable(R.drawable.main_map_waterbus);
		waterBusOverlay = new NearbyWaterBusOverlay(this, this, mark, mMapView,
				waterBusList);

		for (int i = 0; i < waterBusList.size(); i++) {
			GeoPoint geoPoint = new GeoPoint(
					(int) (waterBusList.get(i).staticLat * 1E6),
					(int) (waterBusList.get(i).staticLon * 1E6));
			OverlayItem item = new OverlayItem(geoPoint, "WaterBus"
					+ waterBusList.get(i).reName, "item" + i);
			waterBusOverlay.addItem(item);
		}
		mMapView.getOverlays().add(waterBusOverlay);
		mMapView.refresh();
	}

	/**
	 * 主页地图显示被选中点坐标
	 */
	public void takeStationOverlay(double lat, double lon, String strName){
		Drawable mark = null;
		mark = getResources().getDrawable(R.drawable.icon_select_point);
		// Degrees to microdegrees; for example, 30.25 and 120.16 become 30250000 and 120160000.
		GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
		OverlayItem item = new OverlayItem(geoPoint, "itemStationName",
				strName);
		item.setMarker(mark);
		busOverlay.addItem(item);
		mMapView.refresh();
		mMapController.animateTo(geoPoint);
	}
	
	/**
	 * Applies the result whose code is in handler.tag. For code 0, a layer is drawn only when its
	 * button is pressed and its type equals GETDATA_TYPE, so a result that arrives after the user
	 * switched or unpressed the layer draws nothing. The loading dialog is dismissed after every
	 * branch.
	 */
	@Override
	public void show() {
		
		if (handler != null) {
			switch (handler.tag) {
			case -1:
				// Shows the server's error text from SConfig.error when there is one, and the
				// generic no-response text otherwise.
				if(SConfig.error==null||SConfig.error.trim().equals(""))
					Tools.toast(MainBMapInfo.this, "服务器无响应");
				else
					Tools.toast(MainBMapInfo.this, SConfig.error);
				break;
			case 0:
				if ((Boolean) mainMView_lytBus.getTag()
						&& GETDATA_TYPE == 3) {
					takeBusOverLay();
				}
				if ((Boolean) mainMView_lytBike.getTag()
						&& GETDATA_TYPE == 2) {
					takeBikeOverLay();
				}
				if ((Boolean) mainMView_lytStop.getTag()
						&& GETDATA_TYPE == 6) {
					takeParkOverLay();
				}
				
				if ((Boolean) mainMView_lytWaterBus.getTag()
						&& GETDATA_TYPE == 13) {
					takeWaterBusOverLay();
				}
				if ((Boolean) mainMView_lytSubWay.getTag()
						&& GETDATA_TYPE == 4) {
					takeSubWayOverLay();
				}
				
				if ((Boolean) mainMView_lytMicroBus.getTag()
						&& GETDATA_TYPE == 14) {
					takeMicroBusOverLay();
				}
				break;
			case 1:
				Tools.toast(MainBMapInfo.this, "查询无结果");
				break;
			case 2:
				Tools.toast(MainBMapInfo.this, "获取的数据不正确，解析失败");
				break;
			// POI hits are ready, so the keyboard is closed and the result list drops down.
			case MKSEACH_RESULT:
				Tools.closeInput(this);// 关闭输入法键盘
				showListView();// 显示选择下拉
				break;
			// Road results are drawn only while the road button is pressed.
			case 1002: // 路面信息
				if ((Boolean) mainMView_lytRoad.getTag()) {
					takeLiveRoadOverlay();
				}

				break;
			case NEARBY_RUNBUS_RESULT:
				showNearByRunBus();
				break;
			// Marks the current parking point as saved when a favorite has exactly equal lat and
			// lon (a == on doubles), and keeps that favorite's id for a later delete. Nothing in
			// this branch sets isCollect back to false.
			case GetCollectResult:// 设置收藏停车点的图片样式
				if(collectList!=null){
				for(int i=0;i<collectList.size();i++){
					double tempLat=Double.valueOf(collectList.get(i).getMap().get("lat"));
					double tempLon=Double.valueOf(collectList.get(i).getMap().get("lon"));
					if(tempLat==collectLat&&tempLon==collectLon){
						isCollect=true;
						id=collectList.get(i).getId();
						}
					}
				}
				setViewEnable(true);
				break;
			// Favorites are reloaded so that the new entry's id becomes known; delete needs that
			// id.
			case CollectSucceed:
				getParkCollects();
				isCollect = true;
				btnBtmPark_collectPark.setImageResource(R.drawable.icon_collect_park_n);
				dialogClose();
				break;
			case NOLogin:
				Tools.toast(this, "请先登录");
				dialogClose();
				//设置按钮可用
				setViewEnable(true);
				break;
			// Forgets the id and reloads favorites so that the local list matches the server.
			case DelSucceed:
				isCollect = false;
				id = -1;
				getParkCollects();
				dialogClose();
				btnBtmPark_collectPark.setImageResource(R.drawable.icon_collect_park_p);
				break;
			case NoCollect:
				// 设置按钮可用
				setViewEnable(true);
				isCollect=false;
				break;
			// On a long press the last touch pixel is turned into a map coordinate. The popup is
			// built on the first press only, since the marker overlay keeps it. Reverse geocoding
			// is then started, and 10111 is posted 800 ms later to draw the marker.
			// onGetAddrResult fills in the address only while isLongTouch is set.
			case 10101:
				
				Tools.Syso("长按事件");
				Tools.Syso("x = " + x + "  y = " + y);
				isLongTouch =true;
				
				// Converts the last touch pixel into microdegrees, then into degrees by dividing
				// by 1E6; for example, 30250000 becomes 30.25.
				GeoPoint pt = mMapView.getProjection().fromPixels(x, y);
				select_lon = (double) pt.getLongitudeE6() / 1E6;
				select_lat = (double) pt.getLatitudeE6() / 1E6;
				
				Tools.Syso("lon = " + select_lon + " lat = " + select_lat);
				
				// initSelect creates pop, so it must run before pop.hidePop on the first long
				// press.
				if (!hasInitSelect)
					initSelect();
				pop.hidePop();
                mSearch.reverseGeocode(pt);
                handler.sendEmptyMessageDelayed(10111, 800);
                
                break;
            case 10111:
            	 // The selection layer is created once and reused; its items are replaced by the
            	 // single new point.
            	 if(selectPointItem == null){
                 	selectPointItem =  new SelectPointItem(selectDraw, mMapView,  mPopView, pop);
                 }
            	 OverlayItem item = new OverlayItem(new GeoPoint((int) (select_lat * 1E6), (int) (select_lon * 1E6)), "选择以此为查询点", "");
            	 selectPointItem.removeAll();
            	 selectPointItem.addItem(item);
            	 if (mMapView.getOverlays().contains(selectPointItem)) {  
                     mMapView.getOverlays().remove(selectPointItem);   
                    }  
            	 // Clears every layer so that only the picked point's marker shows.
            	 mMapView.getOverlays().clear();
            	 mMapView.getOverlays().add(selectPointItem);
            	 mMapView.refresh();
            	 // Opens the popup on item 0 directly, without the user tapping the marker.
            	 selectPointItem.onTap(0);
            	 
            	 
            	break;
			}
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 获取附近公交站点
	 */
	public void getNearbyStations() {
		// Blocking GET around mLocLat/mLocLon within SConfig.NearByStationDistance. It posts -1 on
		// no response and 1 when StationList is empty; otherwise it parses each station with its
		// lines into busStationList and posts 0.
		String params = "longitude=" + mLocLon + "&latitude=" + mLocLat
				+ "&distance=" + SConfig.NearByStationDistance;
		String jsonStr = HttpTools.httpGet("bus/station/nearby/",
				"FindNearbyBusStation", params);
		if (jsonStr == null) {
			if (handler != null) {
				handleSendMessage(-1);
			}
		} else {
			// The list is replaced before parsing, so an empty reply leaves an empty list rather
			// than the old stations.
			busStationList = new ArrayList<NearByBusStationList>();
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONArray jsonArray = jsonObject.getJSONArray("StationList");
				int num = jsonArray.length();
				if (num == 0) {
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
					return;
				}
				for (int i = 0; i < num; i++) {
					JSONObject objStation = jsonArray.getJSONObject(i);
					NearByBusStationList busStation = new NearByBusStationList();
					busStation.setId(objStation.getInt("Id"));
					busStation.setLat(objStation.getDouble("Latitude"));
					busStation.setLon(objStation.getDouble("Longitude"));
					busStation.setName(objStation.getString("Name"));
					busStation.setReName(objStation.getString("Rename"));
					busStation.setType(objStation.getInt("StationType"));
					busStation.setDistance(objStation.getInt("Distance"));
					JSONArray lineArray = objStation.getJSONArray("List");
					busStation.stationLineDirect = new ArrayList<Integer>();
					busStation.stationLineId = new ArrayList<Integer>();
					busStation.stationLineName = new ArrayList<String>();
					busStation.stationLineSE = new ArrayList<String>();
					busStation.stationLinePrice = new ArrayList<Integer>();
					for (int j = 0; j < lineArray.length(); j++) {
						JSONObject objLine = lineArray.getJSONObject(j);
						busStation.stationLineDirect.add(objLine.getInt("Direct"));
						busStation.stationLineId.add(objLine.getInt("Id"));
						busStation.stationLineName.add(objLine.getString("Name"));
						// StartStationName X and EndStationName Y are stored as "X 一 Y".
						busStation.stationLineSE.add(String.format("%s 一 %s",
								objLine.getString("StartStationName"),
								objLine.getString("EndStationName")));
						busStation.stationLinePrice.add(objLine.getInt("Price"));
					}
					busStationList.add(busStation);
				}
			} catch (Exception e) {
				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
			}
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * 获取附近自行车站点的车位数
	 * @return 是否获取成功
	 */
	public boolean getParkingPlace(){
		boolean resu=false;
		// bikeStationList must hold at least one station. The ids are joined with commas and
		// URL-encoded; for example, ids 12, 7 and 30 give "12,7,30".
		String idlist=String.valueOf(bikeStationList.get(0).getId());
		for(int i=1;i<bikeStationList.size();i++){
			idlist=idlist+","+bikeStationList.get(i).getId();
		}
		String params="idlist="+Tools.getUrlCode(idlist);
		String jsonStr = HttpTools.httpGet("bike/parkingplacecount/","QueryBikeParkingPlaceCount", params);
		
		// A missing reply, or one shorter than 10 characters, counts as failure.
		if(jsonStr == null||jsonStr.length()<10){
			resu=false;
		}
		else{
			try {
				JSONObject jsonObject=new JSONObject(jsonStr);
				JSONArray jsonArray=jsonObject.getJSONArray("List");
				int number=jsonArray.length();
				if(number==0){
					resu=false;
				}
				else{
					if(bikeStationList!=null){
					// count and id are parallel arrays holding each List entry's Count and
					// Stationid.
					int []count=new int[number];
					int []id=new int[number];
					for(int i=0;i<number;i++){
						JSONObject subObject=jsonArray.getJSONObject(i);
						count[i]=subObject.getInt("Count");
						id[i]= subObject.getInt("Stationid");
					}
				
					for(int i=0;i<bikeStationList.size();i++){
						boolean flag=false;
						int bikeid=bikeStationList.get(i).getId();
						for(int j=0;j<number;j++){
							
							if(bikeid==id[j]){
								bikeStationList.get(i).setRentCount(count[j]);
								break;
							}
							else if(!flag){
								bikeStationList.get(i).setRentCount(count[j]);
							}
						}
					}}
					// true means the counts were read. showBtmLytBike shows the rent and return
					// numbers only in that case.
					resu=true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resu=false;
			}

		}
		return resu;
	}
	/**
	 * 获取附近自行车
	 */
	public void getNearbyBikes() {

		// Besides the centre and distance, the request asks for 24-hour stations according to
		// BikeStationQuery.is24HourNeeded and caps the result at SConfig.NearByCount.
		String params = "longitude=" + mLocLon + "&latitude=" + mLocLat
				+ "&distance=" + SConfig.NearByStationDistance + "&isallday="+BikeStationQuery.is24HourNeeded
				+ "&count=" + SConfig.NearByCount;
		String jsonStr = HttpTools.httpGet("bike/station/nearby/",
				"FindNearbyBikeStation", params);
		if (jsonStr == null) {
			handleSendMessage(-1);
		} else {
			bikeStationList = new ArrayList<NearByBikeStationList>();
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONArray jsonArray = jsonObject.getJSONArray("StationList");
				int num = jsonArray.length();
				if (num == 0) {
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
					return;
				}
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject objBike = jsonArray.getJSONObject(i);
						
						NearByBikeStationList bikestationlist = new NearByBikeStationList();
						bikestationlist.setId(objBike.getInt("Id"));
						bikestationlist.setLat(objBike.getDouble("Latitude"));
						bikestationlist.setLon(objBike.getDouble("Longitude"));
						bikestationlist.setAddress(objBike.getString("Address"));
						bikestationlist.setName(objBike.getString("Name"));
						bikestationlist.setServiceTime(objBike.getString("ServiceTime"));
						bikestationlist.setAllDay(objBike.getBoolean("IsAllDay"));
						bikestationlist.setRentCount(objBike.getInt("RentCount"));
						bikestationlist.setCount(objBike.getInt("Count"));
						bikestationlist.setStationPhone(objBike.getString("StationPhone"));
						bikestationlist.setDistance(objBike.getInt("Distance"));
						bikeStationList.add(bikestationlist);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
				// On a parse error, neither the space-count request nor message 0 is sent.
				return;
			}
			// The second request runs only after a good parse, and message 0 is posted whether or
			// not it succeeds.
			hasGetPackingPlace=getParkingPlace();
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
		}
	}
	/**
	 * 获取附近微公交
	 */

	public void getNearbyMicroBus() {
		// Same query as the other layers, but with a fixed count of 10.
		String params = "longitude=" + mLocLon + "&latitude=" + mLocLat
				+ "&distance=" + SConfig.NearByStationDistance + "&count="
				+ "10";
		String jsonStr = HttpTools.httpGet("microbus/station/nearby/",
				"FindNearbyMicroBusStation", params);
		if (jsonStr == null) {

			handleSendMessage(-1);
		} else {

			Tools.Syso("getNearbyStop() : " + jsonStr.toString());
			microbusList = new ArrayList<NearByMicroBusList>();
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONArray jsonArray = jsonObject
						.getJSONArray("NearbyMicroBusList");
				int num = jsonArray.length();
				if (num == 0) {
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
					return;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					NearByMicroBusList parkPoint = new NearByMicroBusList();
					parkPoint.setAddress(obj.getString("Address"));
					parkPoint.setLat(obj.getDouble("Latitude"));
					parkPoint.setLon(obj.getDouble("Longitude"));
					parkPoint.setName(obj.getString("StationName"));
					String two = obj.getString("TwoRentCount");
					String other = obj.getString("OtherRentCount");
					// A "-1" in either count gives the placeholder text. Otherwise, for example,
					// "3" and "5" give "2座：3辆,4-5座：5辆".
					if (two == null || other == null || two.equals("-1")
							|| other.equals("-1")) {
						parkPoint.setCount("未获取车辆信息");
					} else {
						parkPoint.setCount("2座：" + two + "辆,4-5座：" + other + "辆");
					}
					parkPoint.setBusId(obj.getInt("Id"));
					parkPoint.setServiceTime(obj.getString("Opentime"));
					parkPoint.setPhone(obj.getString("Phone"));
					microbusList.add(parkPoint);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
			}
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
		}
	}
	/**
	 * 获取附近的停车点
	 */

	public void getNearbyPark() {
		
		// Query centre, result cap from SConfig.NearByCount and search radius from
		// SConfig.NearByStationDistance.
		String params = "longitude="
				+ mLocLon
				+ "&latitude="
				+ mLocLat
				+ "&count="
				+ SConfig.NearByCount
				+ "&distance=" + SConfig.NearByStationDistance;

		String jsonStr = HttpTools.httpGet("parking/nearby/",
				"FindNearbyParkingInfo", params);
		if (jsonStr == null) {

			handleSendMessage(-1);
		} else {

			Tools.Syso("getNearbyStop() : " + jsonStr.toString());
			parkList = new ArrayList<ParkPointList>();
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONArray jsonArray = jsonObject.getJSONArray("List");
				int num = jsonArray.length();
				if (num == 0) {
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
					return;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					ParkPointList parkPoint = new ParkPointList();
					parkPoint.setAddress(obj.getString("Address"));
					parkPoint.setLatitude(obj.getDouble("Latitude"));
					parkPoint.setLongitude(obj.getDouble("Longitude"));
					parkPoint.setName(obj.getString("Name"));
					// State later picks both the map marker and the bottom-bar text.
					parkPoint.setState(obj.getInt("State"));
					parkPoint.setType(obj.getString("Type"));
					parkPoint.setDistance(obj.getInt("Distance"));
					parkList.add(parkPoint);
				}
			} catch (Exception e) {
		
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
			}
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
		}
	}
	/**
	 * 获取附近的水上巴士站点
	 */
	public void getNearbyWaterBus() {

		// This endpoint takes capitalised parameter names, a fixed 2000 distance and httpGet2.
		String params = "Longitude=" + mLocLon + "&Latitude=" + mLocLat
				+ "&Distance=" + 2000;
		String jsonStr = HttpTools.httpGet2("waterbus/station/nearby/",
				"FindNearbyWaterBusStation", params);

		if (jsonStr == null) {
			if (handler != null) {
				handler.sendEmptyMessage(-1);
			}
			return;
		}

		waterBusList = new ArrayList<BusLineList>();
		waterBusList.clear();
		try {

			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray = jsonObject.getJSONArray("StationList");
			if (jsonArray.length() == 0) {
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
				return;
			}

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				BusLineList waterBus = new BusLineList();
				waterBus.clear();
				waterBus.stationId = obj.getInt("Id");
				waterBus.staticLat = obj.getDouble("Latitude");
				waterBus.staticLon = obj.getDouble("Longitude");
				waterBus.ads = obj.getString("Address");
				waterBus.sName = obj.getString("Name");
				waterBus.reName = obj.getString("Rename");
				waterBus.type = obj.getInt("Type");

				JSONArray listArray = obj.getJSONArray("List");
				// searchNumber records how many lines the station lists.
				waterBus.searchNumber = listArray.length();
				waterBus.name = new ArrayList<String>();
				waterBus.id = new ArrayList<Integer>();
				for (int j = 0; j < listArray.length(); j++) {
					JSONObject objList = listArray.getJSONObject(j);
					waterBus.name.add(objList.getString("Name"));
					waterBus.id.add(objList.getInt("Id"));

				}
				waterBusList.add(waterBus);

			}
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null) {
				handler.sendEmptyMessage(2);
			}
		}
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 获取附近的地铁站点
	 */
	public void getNearyBySubWay() {

		// Fixed 1000 distance with capitalised parameter names.
		String params = "Longitude=" + mLocLon + "&Latitude=" + mLocLat
				+ "&Distance=" + 1000;
		String jsonStr = HttpTools.httpGet("subway/station/nearby/",
				"FindNearbySubwayStation", params);
		SubWayStationInfo subWayStationInfo;
		if (jsonStr == null) {
			if (handler != null) {
				handler.sendEmptyMessage(-1);
			}
		} else {

			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONArray jsonArray = jsonObject.getJSONArray("StationList");
				int num = jsonArray.length();
				if (num == 0) {
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
					return;
				}
				// subwayList is replaced only after a non-empty reply, so an empty result keeps
				// the previous stations.
				if (subwayList != null) {
					subwayList.clear();
				}
				subwayList = new ArrayList<SubWayStationInfo>();
				for (int i = 0; i < num; i++) {
					subWayStationInfo = new SubWayStationInfo();
					subWayStationInfo.clear();
					JSONObject objstation = jsonArray.getJSONObject(i);
					subWayStationInfo.stationId = objstation.getInt("Id");
					subWayStationInfo.name = objstation.getString("Name");
					subWayStationInfo.reName = objstation.getString("Rename");
					subWayStationInfo.address = objstation.getString("Address");
					subWayStationInfo.sationtype = objstation.getInt("StationType");
					subWayStationInfo.stationlat = objstation
							.getDouble("Latitude");
					subWayStationInfo.stationlon = objstation
							.getDouble("Longitude");
					subWayStationInfo.lineId = new ArrayList<Integer>();
					subWayStationInfo.lineName = new ArrayList<String>();
					JSONArray objlineName = objstation.getJSONArray("List");

					for (int j = 0; j < objlineName.length(); j++) {
						JSONObject objline = objlineName.getJSONObject(j);
						subWayStationInfo.lineId
								.add(objline.getInt("Id"));
						subWayStationInfo.lineName.add(objline
								.getString("Name"));
					}

					subwayList.add(subWayStationInfo);

				}
			} catch (Exception e) {

				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
			}
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
		}
	}
	/**
	 * 获取附近的实时路面信息
	 */
	public void getLiveRoad(GeoPoint geoPoint) {
		// The query point comes from geoPoint, converted from microdegrees back to degrees.
		double longitude = geoPoint.getLongitudeE6() / 1E6;
		double latitude = geoPoint.getLatitudeE6() / 1E6;
		mMapView.getCenterGeo();
		String params = "Longitude="
				+ longitude
				+ "&Latitude="
				+ latitude + "&Distance=" + SConfig.NearByStationDistance;
		String jsonStr = HttpTools.httpGet("road/video/nearby/",
				"FindNearbyRoadVideo", params);
		if (jsonStr == null) {
			if (handler != null) {
				handler.sendEmptyMessage(-1);
			}
		} else {
			Tools.Syso("live data is " + jsonStr);
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				if (roadList != null) {
					roadList = null;
				}
				roadList = new ArrayList<LiveRoad>();
				// An empty reply still posts 1002 while the road button is pressed, so
				// takeLiveRoadOverlay runs on an empty roadList, followed by the no-result toast.
				if (jsonArray.length() == 0) {
					if (handler != null) {
						if ((Boolean) mainMView_lytRoad.getTag()) {
							handler.sendEmptyMessage(1002);
						}
					}
					handler.sendEmptyMessage(1);
					return;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objItem = jsonArray.getJSONObject(i);
					LiveRoad atttLiveRoad = new LiveRoad();

					atttLiveRoad.setId(objItem.getInt("Id"));
					atttLiveRoad.setLatitude(objItem.getDouble("Latitude"));
					atttLiveRoad.setLongitude(objItem.getDouble("Longitude"));
					atttLiveRoad.setName(objItem.getString("Name"));
					atttLiveRoad.setUrl(objItem.getString("Url"));
					atttLiveRoad.setDistance(objItem.getInt("Distance"));
					atttLiveRoad.setVideoId(objItem.getInt("VideoId"));
					roadList.add(atttLiveRoad);

				}
			} catch (Exception e) {
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
			}
			if (handler != null) {
				handler.sendEmptyMessage(1002);
			}
		}
	}
	/**
	 * 获取附近公交经过
	 */
	public void getNearByRunbus(){
		// Queries around the map's current centre, not mLocLat/mLocLon. It runs on the thread
		// started by the running-bus button and reports with NEARBY_RUNBUS_RESULT.
		int longitude=(int)mMapView.getMapCenter().getLongitudeE6();
		int latitude=(int)mMapView.getMapCenter().getLatitudeE6();
		double longi=longitude/1E6;
		double lati=latitude/1E6;
	
		String param="Longitude="+ longi+"&Latitude="+lati+"&Distance="+SConfig.NearByStationDistance;
		String jsonStr1=HttpTools.httpGet("bus/info/nearby/", "GetNearbyBusInfo", param);
		if (jsonStr1 == null) {
			if (handler != null) {
				handler.sendEmptyMessage(-1);
			}
		} else {
			Tools.Syso("nearby is "+jsonStr1);
			JSONObject jsonObject;
			try {
				jsonObject=new JSONObject(jsonStr1);
				JSONArray jsonArray=jsonObject.getJSONArray("NearbyBusInfoList");
				
				if(busRunNearArrayList!=null){
					busRunNearArrayList=null;
				}
				busRunNearArrayList=new ArrayList<BusRunNearBy>();
				if(jsonArray.length()==0){
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
					return;
				}

				for(int i=0;i<jsonArray.length();i++){
					JSONObject objItem=jsonArray.getJSONObject(i);
					BusRunNearBy aBusRunNearBy=new BusRunNearBy();
					aBusRunNearBy.setLatitude(objItem.getDouble("Latitude"));
					aBusRunNearBy.setLongitude(objItem.getDouble("Longitude"));
					aBusRunNearBy.setLineId(objItem.getInt("LineId"));
					aBusRunNearBy.setDirect(objItem.getInt("Direct"));
					busRunNearArrayList.add(aBusRunNearBy);	
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
			}
			if (handler != null) {
				handler.sendEmptyMessage(NEARBY_RUNBUS_RESULT);
			}
		}
		
	}
	/**
	 * 显示公交站点信息
	 */
	public void showBtmLytBusStation(NearByBusStationList busStationInfo) {
		// Stored for clickBtnStationDetail. Setting busFlag to false sends the detail button to
		// the station detail page instead of the line list.
		stationDetail = busStationInfo;
		lytBtmBus_llycollectPark.setVisibility(View.GONE);
		if (lytBtmBikeInfo.getVisibility() == View.VISIBLE) {
			lytBtmBikeInfo.setVisibility(View.GONE);
		}
		lytBtmBusInfo.setVisibility(View.VISIBLE);
		// busFlag用来判断点击详情按钮的显现
		busFlag=false;
		tvDetail.setText("站点详情");
		// For example, a station with 3 lines shows its name, "该站点有3 辆公交车经过." and the line names
		// as a list string.
		tvBusInfo.setText(String.format("%s\n该站点有%d 辆公交车经过.\n%s",
				busStationInfo.getName(), busStationInfo.stationLineId.size(),
				busStationInfo.stationLineName.toString()));
		lytBtmBus_llytrunBus.setVisibility(View.GONE);
	}

	/**
	 * 显示自行车信息
	 * @param bike
	 */
	public void showBtmLytBike(NearByBikeStationList bike) {
		lytBtmBus_llycollectPark.setVisibility(View.GONE);
		if (lytBtmBusInfo.getVisibility() == View.VISIBLE) {
			lytBtmBusInfo.setVisibility(View.GONE);
		}
		lytBtmBikeInfo.setVisibility(View.VISIBLE);
		// 根据情况显示
		if (hasGetPackingPlace) {
			// Free spaces are total minus rentable; for example, Count 20 and RentCount 8 give
			// "可借8辆,可还12辆".
			tvBikeL1.setText(String.format(
					"可借%d辆,可还%d辆",
					bike.getRentCount(), 
					bike.getCount()-bike.getRentCount()));
		} else {
			tvBikeL1.setText("未获取车位信息");
		}
		// isNullPhone also normalises the service time, so any empty-like value shows as "暂无".
		String time=isNullPhone(bike.getServiceTime());
		String phone=isNullPhone(bike.getStationPhone());
		tvBikeL2.setText(String.format("名称：%s\n地址：%s\n服务时间：%s",
				bike.getName(),
				bike.getAddress(),
				time));
		if(tvBikeR1.getVisibility() == View.GONE){
			tvBikeR1.setVisibility(View.VISIBLE);
			tvBikeL1.setVisibility(View.VISIBLE);
		}
			tvBikeR1.setText(String.format("编号：%d\n电话：%s",
					bike.getId(),
					phone));
	
		strShareCxt = String
				.format("位于[%s]的自行车租凭点[%s]目前可借%d辆，可还%d辆,服务时间：%s,电话：%s."
						+ "\n%s",
						bike.getAddress(), 
						bike.getName(), 
						bike.getRentCount(),
						bike.getCount()-bike.getRentCount(),
						bike.getServiceTime(),
						phone,
						getString(R.string.share_moreinfo));
	}
	/**
	 * 显示微公交信息
	 * @param microbus
	 */
	public void showBtmLytMicroBus(NearByMicroBusList microbus) {
		lytBtmBus_llycollectPark.setVisibility(View.GONE);
		if (lytBtmBusInfo.getVisibility() == View.VISIBLE) {
			lytBtmBusInfo.setVisibility(View.GONE);
		}
		lytBtmBikeInfo.setVisibility(View.VISIBLE);
		// getCount here is the ready-made text built in getNearbyMicroBus.
		tvBikeL1.setText(microbus.getCount());
		String time = isNullPhone(microbus.getServiceTime());
		String phone = isNullPhone(microbus.getPhone());
		tvBikeL2.setText(String.format("名称：%s\n地址：%s\n服务时间：%s",
				microbus.getName(), microbus.getAddress(), time));
		if (tvBikeR1.getVisibility() == View.GONE) {
			tvBikeL1.setVisibility(View.VISIBLE);
			tvBikeR1.setVisibility(View.VISIBLE);
		}
		tvBikeR1.setText(String.format("编号：%d\n电话：\n%s",
					microbus.getBusId(),
					phone));
		strShareCxt = String
				.format("位于[%s]的微公交租赁点[%s]目前有[%s],服务时间：%s,电话：%s."
						+ "\n%s",
						microbus.getAddress(), microbus.getName(),
						microbus.getCount(),microbus.getServiceTime(),
						phone,
						getString(R.string.share_moreinfo));
	}
	/**
	 * Returns "暂无" for null, "无", "null" or blank input after trimming; for example, " null "
	 * gives "暂无". Any other value is returned untrimmed.
	 */
	public String isNullPhone(String phone){
		return phone == null 
					|| phone.trim().equals("无")
					|| phone.trim().equals("null")
					|| phone.trim().length() <= 0 
				? "暂无" : phone;
	}
	/**
	 * 显示停车点信息
	 * @param parkPoint
	 */
	public void showBtmLytPark(ParkPointList parkPoint) {
		// 设置停车点显示收藏
		if (lytBtmBusInfo.getVisibility() == View.VISIBLE) {
			lytBtmBusInfo.setVisibility(View.GONE);
		}
		// Remembered so that collectStation can save this point and show() can match it against
		// favorites.
		collectAddress=parkPoint.getAddress();
		collectName=parkPoint.getName();
		collectLat=parkPoint.getLatitude();
		collectLon=parkPoint.getLongitude();
		// isCollect and id are recomputed only when favorites are loaded and non-empty; otherwise
		// they keep their previous values.
		if(collectList!=null&&collectList.size()>0){
			isCollect=false;
			for(int i=0;i<collectList.size();i++){
				double tempLat=Double.valueOf(collectList.get(i).getMap().get("lat"));
				double tempLon=Double.valueOf(collectList.get(i).getMap().get("lon"));
				if(tempLat==collectLat&&tempLon==collectLon){
					isCollect=true;
					id=collectList.get(i).getId();
					}
			}
		}
		lytBtmBikeInfo.setVisibility(View.VISIBLE);
		lytBtmBus_llycollectPark.setVisibility(View.VISIBLE);
		tvBikeL1.setText("");
		tvBikeR1.setText("");
		tvBikeR1.setVisibility(View.GONE);
		tvBikeL1.setVisibility(View.GONE);
		String strState;
		// Status text by State: 1, 2 and 3 have their own texts, and any other value gets the last
		// text.
		if (parkPoint.getState() == 1) {
			strState = "泊位已基本停满";
		} else if (parkPoint.getState() == 2) {
			strState = "有极少量泊位可以停车";
		} else if (parkPoint.getState() == 3) {
			strState = "有部分泊位可以停车";
		} else {
			strState = "还有较多泊位可以停车";
		}
		tvBtmPark_collectPark.setText(strState);
		if(isCollect){
			btnBtmPark_collectPark.setImageResource(R.drawable.icon_collect_park_n);
		}
		else{
			btnBtmPark_collectPark.setImageResource(R.drawable.icon_collect_park_p);
		}
		tvBikeL2.setText(String.format("名称：%s\n地址：%s\n类型：%s",
				parkPoint.getName(),
				parkPoint.getAddress(),
				parkPoint.getType()));
		tvBikeR1.setText("");
		tvBikeR1.setVisibility(View.GONE);
		strShareCxt = String
		.format("位于[%s]的停车点[%s]\n目前状态：%s,\n类型：%s."
				+ "\n%s",
				parkPoint.getAddress(), parkPoint.getName(),strState,
				parkPoint.getType(),
				getString(R.string.share_moreinfo));

	}
	/**
	 * 显示水上巴士信息
	 * @param waterbus
	 */
	public void showBtmLytWaterBus(BusLineList waterbus) {
	
		lytBtmBus_llycollectPark.setVisibility(View.GONE);
		if (lytBtmBusInfo.getVisibility() == View.VISIBLE) {
			lytBtmBusInfo.setVisibility(View.GONE);
		}
		lytBtmBikeInfo.setVisibility(View.VISIBLE);
		// Keyed by line id, so duplicate ids count once; for example, ids 3, 3 and 8 give a count
		// of 2. HashMap order decides the order of the names in the text.
		HashMap<Integer, String> waterbusNamelist = new HashMap<Integer, String>();
		for(int i=0;i<waterbus.id.size();i++){
			
			waterbusNamelist.put(waterbus.id.get(i), waterbus.name.get(i));
		}
		StringBuilder builder=new StringBuilder();
		for(int i:waterbusNamelist.keySet()){
			
			builder.append(waterbusNamelist.get(i)).append(",");
		}
		tvBikeL1.setText(String.format("该站点有%d 辆水上巴士\n编号：%s",
				waterbusNamelist.size(),waterbus.stationId));
		tvBikeL2.setText(String.format("名称：%s\n别名：%s\n经过线路：%s",
				waterbus.sName,
				waterbus.reName,
				builder.toString()));
	
		tvBikeR1.setText("");
		tvBikeR1.setVisibility(View.GONE);
		strShareCxt = String
				.format("位于[%s]的水上巴士站点[%s]经过的巴士为：%d辆,具体为：[%s],"
						+ "\n%s",
						waterbus.ads, 
						waterbus.sName,
						waterbus.name.size(),
						builder.toString(),
						getString(R.string.share_moreinfo));
		
	}
	/**
	 * 显示地铁站点信息
	 * @param subWayStation
	 */
	public void showBtmLytSubWay(SubWayStationInfo subWayStation) {

		lytBtmBus_llycollectPark.setVisibility(View.GONE);
		if (lytBtmBusInfo.getVisibility() == View.VISIBLE) {
			lytBtmBusInfo.setVisibility(View.GONE);
		}
		lytBtmBikeInfo.setVisibility(View.VISIBLE);
		// Same dedup by line id as the water-bus bar, with the same HashMap ordering.
		HashMap<Integer, String> subWayNamelist = new HashMap<Integer, String>();
		for (int i = 0; i < subWayStation.lineId.size(); i++) {

			subWayNamelist.put(subWayStation.lineId.get(i), subWayStation.lineName.get(i));
		}
		StringBuilder builder = new StringBuilder();
		for (int i : subWayNamelist.keySet()) {

			builder.append(subWayNamelist.get(i)).append(",");
		}
		tvBikeL1.setText(String.format("该站点有%d 辆地铁\n编号：%s",
				subWayNamelist.size(), subWayStation.stationId));
		tvBikeL2.setText(String.format("名称：%s\n别名：%s\n经过线路：%s",
				subWayStation.name,
				subWayStation.reName, builder.toString()));

		tvBikeR1.setText("");
		tvBikeR1.setVisibility(View.GONE);
	}

	/**
	 * 将地图移动到指定点
	 */
	public void showLiveRoadCenter(GeoPoint mGP) {

		mMapController.animateTo(mGP);
	}

	/**
	 * 获取附近公交经过在Overlay上
	 */
	public void showNearByRunBus(){
		
		// The previous running-bus layer is emptied and removed before the new one is built.
		if(myRunBusOverLay!=null)
		{
			myRunBusOverLay.removeAll();
			mMapView.getOverlays().remove(myRunBusOverLay);
			mMapView.refresh();
		}
		// No default marker is set, so every item gets the green bus icon explicitly.
		myRunBusOverLay = new ItemizedOverlay<OverlayItem>(null, mMapView);
		Drawable mark = getResources().getDrawable(R.drawable.icon_bus_green_description_n);
		
		// When the list is empty or null, no layer is added.
		if (busRunNearArrayList == null ||busRunNearArrayList.size()<=0) {
		
		}else {
			for (int i = 0; i < busRunNearArrayList.size(); i++) {
				
				GeoPoint point =new GeoPoint((int)(busRunNearArrayList.get(i).getLatitude() * 1E6),
						(int) (busRunNearArrayList.get(i).getLongitude() * 1E6)); 
				OverlayItem item = new OverlayItem(point, "mLoction","我的位置");
				item.setMarker(mark);
				myRunBusOverLay.addItem(item);
		
			}
			mMapView.getOverlays().add(myRunBusOverLay);
			mMapView.refresh(); 
		}
	}
	/**
	 * 各控件的点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The favorite row is hidden on every click, and only the share and favorite cases show it
		// again.
		if(lytBtmBus_llycollectPark.getVisibility()==View.VISIBLE){			
			lytBtmBus_llycollectPark.setVisibility(View.GONE);
		}
		switch (v.getId()) {
		// 分享
		case R.id.lytBtm_btnShare:
			lytBtmBus_llycollectPark.setVisibility(View.VISIBLE);
			// 计算window的x,y坐标
			popWindow
					.showAsDropDown(
							btnBikeShare,
							-(popView.getBackground().getIntrinsicWidth() * 5 - btnBikeShare.getBackground().getIntrinsicWidth())
							, -(popView.getBackground().getIntrinsicHeight() + btnBikeShare
									.getBackground().getIntrinsicHeight() + Tools.dip2px(10)));

			break;
		case R.id.collectImage:
		case R.id.tvCollectPark:
			lytBtmBus_llycollectPark.setVisibility(View.VISIBLE);
			onClickCollect();
			break;
		case R.id.mainMView_btnCancel_layout:
			finishActivity();
			break;
		case R.id.mainMView_btnCancel:
			finishActivity();
			break;
		// 查询按钮
		case R.id.mainMView_llytSelect:
			top_listview.setVisibility(View.GONE);
			if (extSelect.getText().toString().trim() == null || "".equals(extSelect.getText().toString().trim())) {
				Tools.toast(this, "查找内容不能为空");
				return;
			}
			initLoading("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			// The POI search is started on a new thread, and hits come back in
			// MKSeacherLsn.onGetPoiResult. The city is fixed, and busPoint is set to null before
			// the search.
			Thread lt = new Thread() {
				public void run() {
					busPoint = null;
					mSearch.poiSearchInCity("杭州", extSelect.getText().toString().trim());
				}

			};
			lt.start();

			break;
		// 定位
		case R.id.mainMView_tvLoc:
			// Returns the centre to the SConfig position, resets every layer, redraws the location
			// marker and hides both bars.
			requestLocation();
			moveMyLoc();
			RltBtmSetGone();
			break;
		// 更多
		case R.id.mainMView_tvMore:
			if (lyt_more.getVisibility() != View.VISIBLE) {
				lyt_more.startAnimation(AnimationUtils.loadAnimation(
						MainBMapInfo.this, R.anim.in_from_top_more));
				lyt_more.setVisibility(View.VISIBLE);
			} else {
				lyt_more.startAnimation(AnimationUtils.loadAnimation(
						MainBMapInfo.this, R.anim.out_to_top_more));
				lyt_more.setVisibility(View.INVISIBLE);
			}
			break;
			// 地点事件
		case R.id.mainMView_lytBus:
			// A pressed button is unpressed and BMapClean redraws only the layers still pressed.
			// An unpressed button sets GETDATA_TYPE, is marked pressed and starts Data(). The
			// other layer cases follow the same pattern.
			if ((Boolean) mainMView_lytBus.getTag()) {
				mainMView_lytBus
						.setBackgroundResource(R.drawable.icon_main_map_bg);
				mainMView_lytBus.setTag(false);
				BMapClean();
				lytBtmBusInfo.setVisibility(View.GONE);
			} else {
				GETDATA_TYPE = 3;
				tvDetail.setText("详细信息");
				lytBtmBus_llytrunBus.setVisibility(View.VISIBLE);
				// busFlag true sends the detail button to the list of lines passing nearby.
				busFlag=true;
				mainMView_lytBus
						.setBackgroundResource(R.drawable.icon_main_map_press);
				mainMView_lytBus.setTag(true);
				initLoading("数据加载中...");
				dialog.setCanceledOnTouchOutside(false);
				Data();
			}

			break;
		case R.id.mainMView_lytBike:
			if ((Boolean) mainMView_lytBike.getTag()) {
				mainMView_lytBike
						.setBackgroundResource(R.drawable.icon_main_map_bg);
				mainMView_lytBike.setTag(false);
				BMapClean();
				lytBtmBikeInfo.setVisibility(View.GONE);

			} else {
				GETDATA_TYPE = 2;
				mainMView_lytBike
						.setBackgroundResource(R.drawable.icon_main_map_press);
				mainMView_lytBike.setTag(true);
				initLoading("数据加载中...");
				dialog.setCanceledOnTouchOutside(false);
				Data();
			}
			break;
		case R.id.mainMView_lytWaterBus:
			if ((Boolean) mainMView_lytWaterBus.getTag()) {
				mainMView_lytWaterBus.setBackgroundResource(R.drawable.icon_main_map_bg);
				mainMView_lytWaterBus.setTag(false);
				BMapClean();
				lytBtmBikeInfo.setVisibility(View.GONE);

			} else {
				GETDATA_TYPE = 13;
				mainMView_lytWaterBus
						.setBackgroundResource(R.drawable.icon_main_map_press);
				mainMView_lytWaterBus.setTag(true);
				initLoading("数据加载中...");
				dialog.setCanceledOnTouchOutside(false);
				Data();
			}
			break;
		case R.id.mainMView_lytSubWay:
			if ((Boolean) mainMView_lytSubWay.getTag()) {
				mainMView_lytSubWay
						.setBackgroundResource(R.drawable.icon_main_map_bg);
				mainMView_lytSubWay.setTag(false);
				BMapClean();
				lytBtmBikeInfo.setVisibility(View.GONE);
			} else {
				GETDATA_TYPE = 4;
				mainMView_lytSubWay
						.setBackgroundResource(R.drawable.icon_main_map_press);
				mainMView_lytSubWay.setTag(true);
				initLoading("数据加载中...");
				dialog.setCanceledOnTouchOutside(false);
				Data();
			}
			break;
			
		case R.id.mainMView_lytRoad:
			if ((Boolean) mainMView_lytRoad.getTag()) {
				mainMView_lytRoad
						.setBackgroundResource(R.drawable.icon_main_map_bg);
				mainMView_lytRoad.setTag(false);
				BMapClean();
			} else {
				GETDATA_TYPE = 7;
				mainMView_lytRoad
						.setBackgroundResource(R.drawable.icon_main_map_press);
				mainMView_lytRoad.setTag(true);
				initLoading("数据加载中...");
				dialog.setCanceledOnTouchOutside(false);
				Data();
			}
			break;
		case R.id.mainMView_lytStop:
			if ((Boolean) mainMView_lytStop.getTag()) {
				mainMView_lytStop
						.setBackgroundResource(R.drawable.icon_main_map_bg);
				mainMView_lytStop.setTag(false);
				BMapClean();
				lytBtmBikeInfo.setVisibility(View.GONE);
			} else {
				GETDATA_TYPE = 6;
				if (isLogin) {
					getParkCollects();
				}
				mainMView_lytStop
						.setBackgroundResource(R.drawable.icon_main_map_press);
				mainMView_lytStop.setTag(true);
				initLoading("数据加载中...");
				dialog.setCanceledOnTouchOutside(false);
				Data();
			}
			break;
		case R.id.mainMView_lytMicroBus:
			if ((Boolean) mainMView_lytMicroBus.getTag()) {
				mainMView_lytMicroBus
						.setBackgroundResource(R.drawable.icon_main_map_bg);
				mainMView_lytMicroBus.setTag(false);
				BMapClean();
				lytBtmBikeInfo.setVisibility(View.GONE);
			} else {
				GETDATA_TYPE = 14;
				mainMView_lytMicroBus
						.setBackgroundResource(R.drawable.icon_main_map_press);
				mainMView_lytMicroBus.setTag(true);
				initLoading("数据加载中...");
				dialog.setCanceledOnTouchOutside(false);
				Data();
			}
			break;
		// 附近运行中的公交
		case R.id.lytBtmBus_llytrunBus:

			// getNearByRunbus blocks on HTTP, so it runs on its own thread.
			Runnable r = new Runnable() {

				@Override
				public void run() {

					getNearByRunbus();

				}
			};
			new Thread(r).start();

			break;
		// 底部公交车详情事件
		case R.id.lytBtmBus_llytDetail:
			// busFlag, set by the last bus action, picks which detail page opens.
			if(busFlag){
				clickBtnDetail();
			}else{
				clickBtnStationDetail();
			}
			break;
			
		default:
			break;
		}
	}
	/**
	 * 设置控件的可用性，不可用时显示遮盖层
	 */
	public void setViewEnable(boolean isEnable){
		// The cover view is shown while a favorite request runs, and handlers remove it when the
		// request ends.
		if(isEnable)
			viewCover.setVisibility(View.GONE);
		else
			viewCover.setVisibility(View.VISIBLE);
			
	}
	/**
	 * 登录后收藏或取消收藏某个停车点
	 */
	public void onClickCollect(){
		// Without a user, only the login prompt is posted.
		if(user==null){
			handler.sendEmptyMessage(NOLogin);
		}
		else{
			ShowDialog();
			initLoading("数据加载中...");
			//设置按钮变灰
			setViewEnable(false);
			// isCollect is flipped before the request. delete and collectStation run synchronously
			// in this call and set it back on failure.
			if(isCollect){
				isCollect=false;
				delete(id);
			}
			else{
				isCollect=true;
				collectStation();
			}
		}
	}
	/** 删除收藏停车点*/
	public void delete(int id) {
        try {
            // DELETE on collect/{id}. id comes from a favorites match and is -1 until one is
            // found.
            String url = HttpTools.baseUrl + "collect/" + id
                    + "/?application=" + HttpTools.application + "&code="
                    + Tools.getUrlCode(Des2.encode("DeleteCollect"));
            String result = HttpTools.httpDelete2(url);
            // Only the reply "200" counts as deleted; any other reply restores isCollect and
            // reports error code 2.
            if (!result.equals("200")) {
                isCollect = true;
                handler.sendEmptyMessage(2);
    			dialogClose();
                // 设置按钮可用
    			setViewEnable(true);
            } else {
            	handler.sendEmptyMessage(DelSucceed);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isCollect = true;
            dialogClose();
            // 设置按钮可用
			setViewEnable(true);
        }
    }
	/** 添加收藏 */
	public void collectStation() {
		try {
			String url = HttpTools.baseUrl + "collect/" + "?application="
					+ HttpTools.application + "&code="
					+ Tools.getUrlCode(Des2.encode("Collect") );
			// Content is sent as a JSON string nested inside the body, which is the form
			// getParkCollects parses back. Type, StationId and StationType are fixed values.
			JSONObject json = new JSONObject();
			JSONObject json2 = new JSONObject();
			json2.put("name", collectName);
			json2.put("address", collectAddress);
			json2.put("lat", collectLat);
			json2.put("lon", collectLon);
			json2.put("time", Tools.getNowDate());
			json.put("Content", json2.toString());
			json.put("Phone", user.getPhone());
			json.put("Type", 5);
			json.put("StationId",-1);
			json.put("StationType",2);
			String result = HttpTools.httpPost2(url, json.toString());
			// "200" posts CollectSucceed; any other reply posts 2, and an exception posts -1.
			if (result.equals("200")) {
				handler.sendEmptyMessage(CollectSucceed);
			} else {
				// 设置按钮可用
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

	/**
	 * 跳转底部站点详情
	 */
	public void clickBtnStationDetail(){
		// 站点信息的点击
		Intent intent=new Intent(this, MainNearybyBusStationDetail.class);
		// stationDetail must have been set by showBtmLytBusStation. The lists are passed as
		// Serializable ArrayList extras.
		intent.putExtra("stationId", stationDetail.getId());
		intent.putExtra("stationName", stationDetail.getName());
		intent.putExtra("lineNameList", stationDetail.stationLineName);
		intent.putExtra("lineIdList", stationDetail.stationLineId);
		intent.putExtra("lineDirectList", stationDetail.stationLineDirect);
		intent.putExtra("lineSEList", stationDetail.stationLineSE);
		intent.putExtra("lat", stationDetail.getLat());
		intent.putExtra("lon", stationDetail.getLon());
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * 跳转底部经过线路详情
	 */
	public void clickBtnDetail(){
		// Passes the four parallel lists that getAllStationLines builds.
		Intent intent=new Intent(MainBMapInfo.this,MainNearbyBusLinesInfo.class);
		intent.putExtra("idList", lineIdList);
		intent.putExtra("directList", lineDirectList);
		intent.putExtra("seList",lineSeList);
		intent.putExtra("nameList",lineNameList);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	public void RltBtmSetGone() {
		lytBtmBusInfo.setVisibility(View.GONE);
		lytBtmBikeInfo.setVisibility(View.GONE);
	}

	public void BMapClean() {
		// Only layers whose button is still pressed come back, plus the marker layer when it has
		// items. The running-bus, road camera and long-press layers are not restored.
		mMapView.getOverlays().clear();

		if ((Boolean) mainMView_lytBus.getTag() && busOverlay != null) {
			mMapView.getOverlays().add(busOverlay);
		}
		if ((Boolean) mainMView_lytBike.getTag() && bikeOverLay != null) {
			mMapView.getOverlays().add(bikeOverLay);
		}
		if ((Boolean) mainMView_lytStop.getTag() && parkOverlay != null) {
			mMapView.getOverlays().add(parkOverlay);
		}
		if ((Boolean) mainMView_lytWaterBus.getTag() && waterBusOverlay != null) {
			mMapView.getOverlays().add(waterBusOverlay);
		}
		
		if ((Boolean) mainMView_lytMicroBus.getTag() && microbusOverLay != null) {
			mMapView.getOverlays().add(microbusOverLay);
		}
		if ((Boolean) mainMView_lytSubWay.getTag() && subwayOverlay != null) {
			mMapView.getOverlays().add(subwayOverlay);
		}
		if (myOverLay != null && myOverLay.size() > 0) {
			mMapView.getOverlays().add(myOverLay);
		}
	
		mMapView.refresh(); // 执行刷新才有效
	}
	// 重置所有图层按钮,只显示我的位置
	public void moveMyLoc() {
		mainMView_lytBike.setTag(false);
		mainMView_lytBike.setBackgroundResource(R.drawable.icon_main_map_bg);
		mainMView_lytBus.setTag(false);
		mainMView_lytBus.setBackgroundResource(R.drawable.icon_main_map_bg);
		mainMView_lytStop.setTag(false);
		mainMView_lytStop.setBackgroundResource(R.drawable.icon_main_map_bg);
		mainMView_lytWaterBus.setTag(false);
		mainMView_lytWaterBus
				.setBackgroundResource(R.drawable.icon_main_map_bg);
		mainMView_lytRoad.setTag(false);
		mainMView_lytRoad
				.setBackgroundResource(R.drawable.icon_main_map_bg);
		mainMView_lytSubWay.setTag(false);
		mainMView_lytSubWay
				.setBackgroundResource(R.drawable.icon_main_map_bg);
		mainMView_lytMicroBus.setTag(false);
		mainMView_lytMicroBus
				.setBackgroundResource(R.drawable.icon_main_map_bg);
		mMapView.getOverlays().clear();
		// Builds a new marker layer with no default marker, so the item sets its own location
		// icon.
		myOverLay = new MyOverLay(null, mMapView);
		GeoPoint point = new GeoPoint((int) (mLocLat * 1E6),
				(int) (mLocLon * 1E6));
		point.getLatitudeE6();
		point.getLongitudeE6();
		Drawable mark = getResources().getDrawable(R.drawable.mlocation);
		OverlayItem item = new OverlayItem(point, "mLoction", "我的位置");
		item.setMarker(mark);
		myOverLay.addItem(item);
		mMapView.getOverlays().add(myOverLay);
		mMapView.refresh(); // 执行刷新才有效
	}

	// 定位当前位置
	public void requestLocation() {
		// Only pans the map. The marker is redrawn by moveMyLoc, which the locate click calls
		// next.
		mLocLon = SConfig.myLon;
		mLocLat = SConfig.myLat;
		mMapController.animateTo(new GeoPoint(
				(int) (mLocLat * 1E6), (int) (mLocLon * 1E6)));
	}

	/** 在地图上画出线路的各站点 */
	public void takeLinePoint() {
		// The first item gets the start marker, the last gets the end marker and the rest get the
		// station marker; with 3 stations, index 0 is start, 1 is station and 2 is end. A single
		// station gets only the start marker. busOverlay must already exist.
		for (int i = 0; i < this.lineIndex.size(); i++) {

			GeoPoint geoPoint = new GeoPoint((int) (lineLat[i] * 1E6),
					(int) (lineLon[i] * 1E6));
			OverlayItem item = new OverlayItem(geoPoint, "linePoint" + i, "item"
					+ i);
			if (i == 0) {
				Drawable sMark = getResources().getDrawable(
						R.drawable.map_subway_start);
				item.setMarker(sMark);
			} else if (i == lineIndex.size() - 1) {
				Drawable eMark = getResources().getDrawable(
						R.drawable.map_subway_end);
				item.setMarker(eMark);
			} else {
				Drawable lMark = getResources().getDrawable(
						R.drawable.map_line_station);
				item.setMarker(lMark);
			}
			busOverlay.addItem(item);
		}
		mMapView.refresh();
	}

	/** 实况路面 */
	private LinearLayout mainMView_lytRoad;
	/** 便民查询 */
	private LinearLayout mainMView_lytMore;
	/** 停车点 */
	private LinearLayout mainMView_lytStop;
	/** 公共交通 */
	private LinearLayout mainMView_lytBus;
	/** 自行车 */
	private LinearLayout mainMView_lytBike;
	/** 水上巴士 */
	private LinearLayout mainMView_lytWaterBus;
	/** 地铁站点 */
	private LinearLayout mainMView_lytSubWay;

	/** 微公交 */
	private LinearLayout mainMView_lytMicroBus;

	/** 上面linerLayout对象 */
	private LinearLayout lyt_more;

	/** 附近运行中的公交 */
	ItemizedOverlay<OverlayItem> myRunBusOverLay;

	/** 闭路电视 */
	private NearbyLive newNearbyLive;

	/**
	 * Shares the text that the last showBtmLyt call built. It is null if no bar has been shown
	 * yet.
	 */
	@Override
	protected void getShareContent(int type) {
		super.getShareContent(type);
		content = strShareCxt;
	}

	/** 附近闭路电视 */
	private ArrayList<LiveRoad> roadList;

	/** 附近水上巴士list对象 */
	private ArrayList<BusLineList> waterBusList;
	
	/** 碰到的地址信息 */
	private String info;

	/** 附近地铁list对象 */
	private ArrayList<SubWayStationInfo> subwayList;

	/** 附近运行中公交list对象 */
	private ArrayList<BusRunNearBy> busRunNearArrayList = null;

	/** 附近公交经过 */
	public final int NEARBY_RUNBUS_RESULT = 1005;

	/**
	 * Details of the parking point shown last, saved by collectStation and matched in show().
	 */
	private String collectAddress;

	private String collectName;

	private double collectLat;

	private double collectLon;

	/**  收藏的 list对象*/
	private ArrayList<Collect> collectList;

	/** 选中点的经纬度 */
	private double select_lat;
	private double select_lon;

	/**  选中点的经纬度的地址 */
	private String select_address;
	
	/** 判断是否已经初始化过点击框 */
	private boolean hasInitSelect;
	
	/** 查询点的图 */
	private Drawable selectDraw;
	
	/** 图标的宽高 */
	private int icon_point_width,icon_point_height;  
	/** 选中的点 */
	SelectPointItem selectPointItem;
	/** 查询输入框*/
	private EditText extSelect;

	/** 取消按钮*/
	private Button btnCancel;

	/** 查找内容列表 */
	private ListView top_listview;

	/** 搜索数据对象*/
	private MKSearch mSearch = null;

	/** 百度搜索返回的数据 */
	private AddressPoint busPoint = null;

	/** 百度地图搜索返回的结果 */
	private final int MKSEACH_RESULT = 1001;
	/**
	 * Only the address and POI callbacks do any work; the other search callbacks are left empty.
	 */
	class MKSeacherLsn implements MKSearchListener {

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
				int arg1) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0,
				int arg1) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
				int arg1) {

		}

		/** 选中点的Mksearch */
		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
          
			
			// A failed reverse geocode clears select_address, so the popup click asks the user to
			// type an address.
			if (iError != 0) {
				String str = String.format("错误号：%d", iError);
				Tools.Syso("error num-->"+str);
				select_address = null;
			} else {
				// The address is used only while a long press is waiting for it, and the flag is
				// cleared so that each press fills the popup once.
				if(isLongTouch){
					select_address = result.strAddr;		
					Tools.Syso("strinfo-->"+select_address);
					mPopAddress.setText(select_address);
					isLongTouch = false;
				}
			}

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int iError) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int iError) {

			// 100: 未找到结果
			if (iError == 100) {
				Tools.toast(MainBMapInfo.this, "抱歉，未找到结果");
				if (dialog != null) {
					dialog.dismiss();
				}
				return;
			} else if (iError == 0 && res != null) {
				if (iError == 0 && res != null) {
					/** 返回的的个数 */
					int getNumber = res.getCurrentNumPois();
					if (getNumber > 0) {
						busPoint = new AddressPoint();
						busPoint.clear();
						busPoint.searchName = extSelect.getText().toString().trim();
						busPoint.searchNumber = getNumber;
						busPoint.name = new ArrayList<String>();
						busPoint.address = new ArrayList<String>();
						busPoint.lon = new ArrayList<Double>();
						busPoint.lat = new ArrayList<Double>();
						for (int i = 0; i < getNumber; i++) {
							MKPoiInfo info = (MKPoiInfo) res.getAllPoi().get(i);
							if (info.pt != null) {
								String str1 = info.name;
								String str2 = info.address;
								// Microdegrees to degrees; for example, 120155000 becomes 120.155.
								double lon = info.pt.getLongitudeE6() / 1E6;
								double lat = info.pt.getLatitudeE6() / 1E6;
								busPoint.lon.add(lon);
								busPoint.lat.add(lat);
								busPoint.name.add(str1);
								busPoint.address.add(str2);
							}
						}
						if (handler != null) {
							handler.sendEmptyMessage(MKSEACH_RESULT);
						}
						return;
					}
				}
			} else {
				Tools.toast(MainBMapInfo.this, "索搜出错...");
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
				int arg2) {
			
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			
		}

	}
	
	/**
	 * 长按选中点的覆盖物,点击后弹出选择框
	 */
	class SelectPointItem extends ItemizedOverlay<OverlayItem> {
		public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private TextView mPopTitle = null;
		private TextView mPopAddress = null;
		private MapView mMapView;
		private PopupOverlay mPop;
		private View mPopView;

		/**
		 * Shares the activity's popup view and PopupOverlay, so text set on mPopView by the
		 * activity shows in this overlay's popup.
		 */
		public SelectPointItem(Drawable marker, MapView mapView, View popView, PopupOverlay pop) {
			super(marker, mapView);
			mMapView = mapView;
			mPop = pop;
			mPopView = popView;
		}

		/**
		 * Sets the title from the item, turns the popup view into a bitmap, pans to the point and
		 * shows the popup with that bitmap. The address line shows whatever onGetAddrResult wrote
		 * into the shared view.
		 */
		@Override
		protected boolean onTap(int i) {
			OverlayItem item = getItem(i);
			mPopTitle = (TextView) mPopView.findViewById(R.id.textTitle);
			mPopTitle.setText(item.getTitle());
			mPopAddress = (TextView) mPopView.findViewById(R.id.textInfo);
			
			Bitmap[] bitMaps = { Tools.getBitmapFromView(mPopView) };
		
			mMapView.getController().animateTo(item.getPoint());
			mPop.showPopup(bitMaps, item.getPoint(), 0);
			return true;
		}

		/**
		 * A tap anywhere else hides the popup, and returning false leaves the tap to the map.
		 */
		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {

			if (mPop != null) {
				mPop.hidePop();
			}

			return false;
		}
	}

	/**
	 * 初始化长按选点的弹出框
	 */

	public void initSelect() {

		mPopView = getLayoutInflater().inflate(R.layout.view_select_point, null);
		mPopTitle = (TextView) mPopView.findViewById(R.id.textTitle);
		mPopTitle.setText("选择该点为" + info);
		mPopAddress = (TextView) mPopView.findViewById(R.id.textInfo);
		mPopView.setVisibility(View.GONE);
		mPopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (select_address == null || select_address.equals("")) {

					select_address = "选定的地址";
				}

				Intent intent = new Intent();
				intent.putExtra("address", select_address);

				Tools.Syso("address :"+select_address);
			}
		});

		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {

				pop.hidePop();

				// With no address, only a toast is shown and the centre stays where it was.
				if (select_address == null || select_address.equals("")) {
					
					Tools.toast(MainBMapInfo.this, "无法获取当前地址信息,建议手动输入");
				} else {
					Intent intent = new Intent();
					intent.putExtra("address", select_address);
					intent.putExtra("lat", select_lat);
					intent.putExtra("lon", select_lon);

					Tools.Syso("address in pop :"+select_address);
					// The new centre drives later fetches; setBeckgroundColor unpresses every
					// layer before the map is cleared to the single marker.
					mLocLat = select_lat;
					mLocLon = select_lon;
					setBeckgroundColor();
					mMapView.getOverlays().clear();
					GeoPoint point = new GeoPoint((int) (select_lat * 1E6),
							(int) (select_lon * 1E6));
					showSelectOverLay(point, select_address);
				}

			}
		};
		pop = new PopupOverlay(mMapView, popListener);

		int drawId = R.drawable.icon_select_point;
		selectDraw = this.getResources().getDrawable(drawId);
		icon_point_width = selectDraw.getIntrinsicWidth();
		icon_point_height = selectDraw.getIntrinsicHeight();
		selectDraw.setBounds(0, 0, icon_point_width, icon_point_height);
		hasInitSelect = true;
	}
	
	/**
	 * setIntent makes getIntent return this new intent. Type 1 draws a line's stations from
	 * parallel extras, and type 2 highlights one station on the bus layer. transTypeId is left
	 * unchanged, so onResume replays the original entry type.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		int type = getIntent().getIntExtra("type", -1);
		if (type == 1) {
			lineIndex = getIntent()
					.getIntegerArrayListExtra("lineIndex");
			lineLat = getIntent().getDoubleArrayExtra("lineLat");
			lineLon = getIntent().getDoubleArrayExtra("lineLon");
			takeLinePoint();
		} else if (type == 2) {
			String strStName = getIntent().getStringExtra("stationName");
			double lat = getIntent().getDoubleExtra("stationLat", 0);
			double lon = getIntent().getDoubleExtra("stationLon", 0);
			takeStationOverlay(lat, lon, strStName);
		}
	}
	/**
	 * Wraps getLiveRoad as a task for the single-thread pool.
	 */
	class LiveRoadThread extends Thread {
		GeoPoint geoPoint;

		public LiveRoadThread(GeoPoint geoPoint) {
			this.geoPoint = geoPoint;
		}

		@Override
		public void run() {
			getLiveRoad(geoPoint);
		}
	}

	/**
	 * 闭路电视覆盖物的显示
	 *
	 */
	public void takeLiveRoadOverlay() {
		BMapClean();// 清除图上所有的覆盖物
		Drawable mark = getResources()
				.getDrawable(R.drawable.main_map_road_icon);
		newNearbyLive = new NearbyLive(this, this, mark, mMapView, roadList);
		for (int i = 0; i < roadList.size(); i++) {
			GeoPoint geoPoint = new GeoPoint(
					(int) (roadList.get(i).getLatitude() * 1E6),
					(int) (roadList.get(i).getLongitude() * 1E6));
			OverlayItem item = new OverlayItem(geoPoint,
					"road" + roadList.get(i).getId(), "road" + i);
			newNearbyLive.addItem(item);
		}

		mMapView.getOverlays().add(newNearbyLive);
		mMapView.refresh();
		if (isLoad)
			mainMView_lytRoad.setTag(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The map view is paused and resumed together with the activity.
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		mMapView.destroy();
		// shutdown lets a queued road request finish but accepts no new ones.
		pool.shutdown();
		finishActivity();
	}
	
}
