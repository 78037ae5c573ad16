/*
 * Shows a subway map in a WebView loaded from a local HTML page, lets the user pick a start and an
 * end station on it, and shows the route, fare and first-train times in a bottom panel. The page
 * calls back into this activity through the JavaScript bridge named "demo". Once both ends are
 * picked, EndAndStart calls the inherited Data(). The overridden initData() posts message 200, and
 * show() turns that into a server query. On success show() builds the panel, after first fetching
 * the user's saved routes if a user was logged in at creation, so the collect button can be
 * marked. The start and end ids, indexes and names are shared fields that every step reads: the
 * map scripts, the network calls, the panel, sharing and collecting. A route can also arrive from
 * another screen, through static SConfig fields or intent extras, which getIntents reads on every
 * resume.
 */
package com.yl.hangzhoutransport.model.subway;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.MyBroadcastReceiver;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.SubwayAdapterNew;
import com.yl.hangzhoutransport.common.Des2;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.Collect;
import com.yl.hangzhoutransport.data.SubwayStationTime;
import com.yl.hangzhoutransport.data.SubwayStationToStationData;
import com.yl.hangzhoutransport.data.SubwayStationToStationList;
import com.yl.hangzhoutransport.data.Subwaystations;
import com.yl.hangzhoutransport.data.User;
import com.yl.hangzhoutransport.model.minbus.MicroBusInfo;
import com.yl.hangzhoutransport.widget.FastWebView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that joins the map page, the route panel, sharing and the server-side collect list.
 */
public class SubwayWebActivity extends TitleActivity{
	/**
	 * isFirst limits the location push to the first resume, isLogin is set only in onCreate, and
	 * firstShow becomes false once a route panel has been shown.
	 */
	private boolean isFirst,isLogin,firstShow;
	/**
	 * btnLeft is 1 while a start is picked and waiting for an end, btnRight is 0 while an end is
	 * waiting for a start, and -1 in either means nothing is pending. startIndex and endIndex name
	 * map points ("point_" + index), while startId and endId go to the server.
	 */
	private int height,startIndex,endIndex,number,changeNumber,price,startId,endId,btnLeft=-1,btnRight=-1;
	private List<String> nameList;
	private User user=null;
	private RelativeLayout rl_subway_web,rl_subwaymain,rl_subway_showDetails,rl_content,
	rl_staionname,rl_waterbus_buttom;
	private TextView tv_startstation, tv_endstation, tv_station_detail, tv_station_time, tv_startstation_detail,tv_collect,tv_share;
	private ListView list_subway_station;
	private SubwayAdapterNew listAdapter;
	private RelativeLayout.LayoutParams rl;
	private View imageView_bg;
	private String startName,endName,toLineName;
	private Subwaystations subwaystations;
	private FastWebView myWebView;
	private Button  btnSubeayCollect,btnSubwayShare,btn_showstartstationdetail;
	private ArrayList<Collect> collectList;
	private List<SubwayStationTime> startEndTime;
	private PopupWindow popWin;
	private List<String> actionList;
	private LoginUser loginUser; 
	/**
	 * Message codes for show(), placed above the 0, 1, 2, -1, 100 and 200 codes that the network
	 * methods send.
	 */
	public final int GoToCollect=1001;
	public final int GetCollectResult=1002;
	public final int CollectSucceed=1003;
	public final int NOLogin=1004;
	public final int DelSucceed=1005;
	public final int NoCollect=1006;
	/**
	 * isCollect marks whether the current start/end pair is already saved, and id holds that saved
	 * record's server id, or -1.
	 */
	private boolean isCollect=false;
	private int id=-1;
	/**
	 * Readable route summary built by showStations and reused as the share text.
	 */
	StringBuffer info=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initUi must run before loadUrl because it assigns myWebView and registers the bridge the
		// page needs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subwaywebview);
		initTitle("地铁查询",false);
		initUi();		
		ShowDialog();
		typeRightOnclick=1;
		isFirst=true; 
		firstShow=true;
		myWebView.loadUrl("file:///android_asset/subway.html");
		// The user is read only here for isLogin, so logging in later does not change how show()
		// handles code 0.
		loginUser = LoginUser.getInstance();
		user = loginUser.getNowUser();
		Tools.Syso("user"+user);
		if (user!=null) {
			isLogin=true;
		}
		
		
		// handler is created after ShowDialog and loadUrl but before any message can be sent,
		// since initData and the network methods use it.
		handler=new QueryHandler(this);
		initReceiver();

	}
	/**
	 * Indexes 1 to 21: a station with index i is at stationNamesMain[i - 1].
	 */
	private String[] stationNamesMain = { "湘湖", "滨康路西", "西兴", "滨河路", "江陵路",
			"近江", "婺江路", "城站", "定安路", "龙翔桥", "凤起路", "武林广场", "西湖文化广场", "打铁关", "闸弄口",
			"火车东站", "彭埠", "七堡", "九和路", "九堡", "客运中心" };

	/**
	 * Indexes 222 to 227 map to stationNameUp[i - 222].
	 */
	private String[] stationNameUp = { "乔司南", "乔司", "翁梅", "余杭高铁站", "南苑", "临平" };

	/**
	 * Indexes 122 to 125 map to stationNameTo[i - 122].
	 */
	private String[] stationNameTo = { "下沙西", "金沙湖", "高沙路", "文泽路" };

	/**
	 * Indexes 312 to 324 map to stationNameInTwoLine[i - 312].
	 */
	private String[] stationNameInTwoLine = { "钱江路", "钱江世纪城", "盈丰路", "飞虹路",
			"振宁路", "建设三路", "建设一路", "人民广场", "杭发厂", "人民路", "潘水", "曹家桥", "朝阳" };

	/**
	 * Maps a station id to its map index string as stationIndexes[id - 1]. getStationCollect uses
	 * it for saved records that carry ids but no indexes.
	 */
	private String[] stationIndexes = { "4", "2", "8", "14", "9", "11", "124",
			"5", "123", "6", "20", "19", "21", "227", "10", "226", "17", "18",
			"222", "223", "125", "224", "12", "7", "13", "3", "122", "1",
			"225", "15", "16", "324", "323", "322", "321", "320", "319",
			"318", "317", "316", "315", "314", "313", "312" };
	/**
	 * WebView runs bridge methods on its own thread, so the work is posted to webHandler, which
	 * runs it on the thread that created the activity. The same method replays a pick restored in
	 * getIntents.
	 */
	public void choosepoint(final int btnChoose,final String btnName,final int stationIndex,final String stationName,final int stationId) {

		webHandler.post(new Runnable() {
			public void run() {
				Tools.Syso("btnleft is "+btnLeft+","+btnChoose+","+btnRight+btnName+","+stationName+","+stationId);
				// Picking the same role again replaces that end; picking the other role completes
				// the pair. Example: after a start pick (btnLeft=1, btnRight=-1), choosing 0 makes
				// IsDiffrent return 1 and goes to EndAndStart, while choosing 1 again goes to
				// StartOrEnd.
				if ((btnLeft ==-1&&btnRight ==-1) || IsDiffrent(btnChoose)!=1) {
					//第一次点击
						StartOrEnd(btnChoose, stationIndex, btnName, stationId, stationName);
				}
				else {
					//第2次点击，反向起始终点
					EndAndStart(btnChoose, stationIndex, btnName, stationId, stationName);
				}
			}
		});
	}
/**
 * Returns 1 only when btnChoose matches neither pending marker, otherwise 0.
 */
public int IsDiffrent(int btnChoose){
	if(btnLeft != btnChoose && btnRight != btnChoose)
	{
		return 1;
	}
	else {
		return 0;
	}
}
/**
 * Ids up to 31 and ids from 32 up form two groups. A pair that crosses them, such as 10 and 40,
 * shows a toast and returns false; any pair on one side returns true.
 */
public boolean IsInOneLine(int stationId,int ChooseId){
	boolean result=false;
	if ((stationId>31 && ChooseId<32)||(stationId<32 && ChooseId>31)) {
		Tools.toast(SubwayWebActivity.this, "不同线路暂时无法换乘");
	}else {
		result=true;
	}
	return result;
}
/**
 * Records one end and marks it pending: 1 is the start, 0 is the end, and other values change
 * nothing. The page's choosepoint receives the role, the button name and the point element id.
 */
public void StartOrEnd(int btnChoose,int stationIndex,String btnName, int stationId,String stationName){
	if(btnChoose==1)//起点
	{
		startIndex = stationIndex;
		startId = stationId;
		startName = stationName;
		
		btnLeft = 1;
		Tools.Syso("起点");
		String str_name = "point_" + stationIndex;
		myWebView.loadUrl("javascript:choosepoint(" + btnChoose + ",'"+ btnName + "','" + str_name + "')");
	}
	else if(btnChoose==0)
	{
		endIndex = stationIndex;
		endId = stationId;
		endName = stationName;
		
		btnRight = 0;
		Tools.Syso("终点");
		String str_name = "point_" + stationIndex;
		myWebView.loadUrl("javascript:choosepoint(" + btnChoose + ",'"+ btnName + "','" + str_name + "')");
	}
}
/**
 * Completes the pair only when the other role is pending, the station differs from the pending one
 * and both lie in one group; otherwise nothing happens.
 */
public void EndAndStart(int btnChoose,int stationIndex,String btnName, int stationId,String stationName){
	if(btnLeft == 1 && btnChoose == 0&&startId!=stationId)
	{
		//选择终点,不能选同一个点
		if (IsInOneLine(stationId, startId)) {
			// Both markers are cleared so the next pick starts a new pair.
			btnLeft = -1;
			btnRight = -1;
			
			endIndex = stationIndex;
			endId = stationId;
			endName = stationName;
			String str_name = "point_" + stationIndex;
			myWebView.loadUrl("javascript:choosepoint(" + btnChoose + ",'"+ btnName + "','" + str_name + "')");
			ShowDialog();
			// Starts the route query chain after the page has shown the second point.
			Data();
		}
		
	}
	else if(btnRight == 0 && btnChoose == 1&&endId!=stationId)
	{
		if (IsInOneLine(stationId, endId)) {
			btnLeft = -1;
			btnRight = -1;
			
			startIndex = stationIndex;
			startId = stationId;
			startName = stationName;
			String str_name = "point_" + stationIndex;
			myWebView.loadUrl("javascript:choosepoint(" + btnChoose + ",'"+ btnName + "','" + str_name + "')");
			Data();
		}
		
	}
	
}

	/**
	 * Opens the station detail screen with the pick context in extras ("站点详情" type), so the result
	 * can come back through SConfig when this activity resumes.
	 */
	public void detail(String btnLeftName, String btnRightName,int stationIndex,String stationName,int stationId) {
		Intent intent = new Intent(SubwayWebActivity.this,
				SubwayStations.class);
		intent.putExtra("type", "站点详情");
		Tools.Syso("btnLeftName" + btnLeftName + "," + btnRightName);
		intent.putExtra("btnLeftName", btnLeftName);
		intent.putExtra("btnRightName", btnRightName);
		intent.putExtra("stationIndex", stationIndex);
		intent.putExtra("name", stationName);
		intent.putExtra("stationId", stationId);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

	}
/**
 * Requires initPop to have bound the panel views, and requires nameList and startEndTime filled by
 * getStationToStation. It fills the panel and share text, builds the list and slides the panel in.
 */
public void showStations(){
	firstShow=false;
	tv_startstation.setText(startName);
	tv_startstation_detail.setText(startName);
	tv_endstation.setText(endName);
	info=new StringBuffer();
	info.append("坐地铁从["+startName+"]到["+endName+"]票价是["+price+"元],共经过["+number+"]站,换乘["+changeNumber+"次],");
	tv_station_detail.setText("票价："+price+"元,"+"共经过"+number+"站,换乘"+changeNumber+"次");
	// For start id 43 a fixed message replaces the times, so startEndTime is not read.
	if(startId ==43)
	{
		tv_station_time.setText("该站点暂未开放");		
		info.append("起点开车时间是[暂未开放]");
	}else 	{
			
		// Only the first time entry is shown, as "start——end".
		String time=startEndTime.get(0).getStartTime() +"——"+ startEndTime.get(0).getEndTime();
		tv_station_time.setText(time);
		info.append("起点开车时间是["+time+"]");
	}
	
	
	
	
	// A new listener replaces the old one on every call.
	list_subway_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if( popWin!=null){
				imageView_bg.setVisibility(View.INVISIBLE);
				popWin.dismiss();
			}
			
			if(rl_subway_showDetails !=null)
			{
				// initList gives size - 2 rows for the middle names plus one row for the end, so
				// position size - 2 is always the end row. Example: 5 names give rows 0 to 2, and
				// the end is at row 3.
				if(position == nameList.size()-2)
				{
					Intent intent = new Intent(SubwayWebActivity.this,
							SubwayStations.class);
					intent.putExtra("type", "详情");
					intent.putExtra("stationIndex", endIndex);
					intent.putExtra("name", endName);
					intent.putExtra("stationId", endId);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					Tools.Syso("详情" + startName);
				}
			}
			
		}
	});
	initList();
	list_subway_station.setAdapter(listAdapter);
	// Touch focus is taken from the map while the background and panel are shown.
	myWebView.setFocusableInTouchMode(false);
	imageView_bg.setVisibility(View.VISIBLE);
	rl_subway_showDetails.setVisibility(View.VISIBLE);
	rl_subway_showDetails.startAnimation(AnimationUtils.loadAnimation(this,  R.anim.in_from_bottom));
	rl_waterbus_buttom.setVisibility(View.VISIBLE);
	
}
	/**
	 * The first and last names are skipped, and endName is appended as the final row. With fewer
	 * than three names only the end row exists.
	 */
	public void initList() {
		List<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int j = 1; j < nameList.size() - 1; j++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("stationName", nameList.get(j));
			listItem.add(item);
		}
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("stationName", endName);
		listItem.add(item);
		listAdapter = new SubwayAdapterNew(SubwayWebActivity.this, listItem);
	}

	/**
	 * Binds the map and the bottom bar buttons and sets up the WebView.
	 */
	public void initUi() {
		rl_subwaymain=(RelativeLayout)findViewById(R.id.rl_subwaymain);
		imageView_bg=findViewById(R.id.image_background);
		rl_subway_web=(RelativeLayout)findViewById(R.id.rl_web);
		rl_content=(RelativeLayout)findViewById(R.id.rl_content);
		rl_waterbus_buttom=(RelativeLayout)findViewById(R.id.rl_waterbus_share);
		tv_collect=(TextView)findViewById(R.id.tv_collect);
		tv_collect.setOnClickListener(this);
		tv_share=(TextView)findViewById(R.id.tv_share);
		tv_share.setOnClickListener(this);
		btnSubwayShare=(Button)findViewById(R.id.btnShareSubway);
		btnSubwayShare.setOnClickListener(this);
		btnSubeayCollect=(Button)findViewById(R.id.btnCollectSubway);
		btnSubeayCollect.setOnClickListener(this);
		myWebView=(FastWebView)findViewById(R.id.webview_waterbus);
		WebSettings websettings=myWebView.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setSupportZoom(true);
		websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		websettings.setBuiltInZoomControls(true);
		// Initial zoom depends on screen width: 720 to 1079 px gives 100, 1080 and above gives
		// 150, and narrower screens keep the WebView default.
		if(SConfig.screen_width >=720&&SConfig.screen_width<1080)
		{
			myWebView.setInitialScale(100);
		}
		else if(SConfig.screen_width >=1080)
		{
			myWebView.setInitialScale(150);
		}
		
		websettings.setUseWideViewPort(true);
		websettings.setLoadWithOverviewMode(true);
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.setWebChromeClient(new WebChromeClient());
		// Exposes this activity's public methods to page scripts as "demo".
		myWebView.addJavascriptInterface(this, "demo");

	}
	/**
	 * Installs a fresh touch listener on the map on every dispatched event.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		myWebView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parents from taking the gesture, so map panning and zooming stay with the
				// WebView.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					 final int yPos = myWebView.getScrollY();
					 final int xPos = myWebView.getScrollX();
					 Log.e("Scroll", "xPos=" + xPos + "-----yPos = " + yPos);
					
				}
				if( popWin!=null){
					imageView_bg.setVisibility(View.INVISIBLE);
					popWin.dismiss();
				}
				// Touching the map closes an open panel and resets the collect button to its
				// unsaved look.
				if(rl_subway_showDetails !=null&&rl_subway_showDetails.getVisibility() == View.VISIBLE)
				{
					tv_collect.setTextColor(Color.WHITE);
					btnSubeayCollect.setBackgroundResource(R.drawable.icon_collect_station_n);
					HiddPop();
				}
			
				// Returning false lets the WebView still handle the touch.
				return false;
			}

		});

		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Builds the stop list and stop count locally from the name arrays, grouping indexes by range:
	 * below 100, 1xx, 2xx and the rest. toLineName gets the terminus in the travel direction.
	 */
	public void getStationNames() {
		changeNumber = 0;
		toLineName = null;
		if (nameList != null) {
			nameList.clear();
			nameList = null;
		}
		nameList = new ArrayList<String>();
		Tools.Syso("startIndex" + startIndex + "," + endIndex);
		// Example: start 3, end 7 gives number 4, adds stationNamesMain[2..6] (five names) and
		// heads to "临平".
		if (startIndex < 100 && endIndex < 100) {
			number = startIndex - endIndex;
			if (number < 0) {
				number = -number;
				for (int i = startIndex - 1; i < endIndex; i++) {
					nameList.add(stationNamesMain[i]);
				}
				toLineName = "临平";

			} else {
				for (int i = startIndex; i >= endIndex; i--) {
					nameList.add(stationNamesMain[i - 1]);
				}
				toLineName = "湘湖";

			}

		} else if (startIndex < 100 && endIndex < 200) {
			number = endIndex - 100 - startIndex;
			int i = startIndex - 1;
			for (; i < stationNamesMain.length; i++) {
				nameList.add(stationNamesMain[i]);
			}
			for (int j = 0; j < endIndex - 121; j++) {
				nameList.add(stationNameTo[j]);
			}
			toLineName = "文泽路";

		} else if (startIndex < 100 && endIndex < 300) {
			number = endIndex - 200 - startIndex;
			int i = startIndex - 1;
			for (; i < stationNamesMain.length; i++) {
				nameList.add(stationNamesMain[i]);
			}
			for (int j = 0; j < endIndex - 221; j++) {
				nameList.add(stationNameUp[j]);
			}
			toLineName = "临平";

		} else if (startIndex < 200 && endIndex < 100) {
			// Walks the branch back toward its first name, then the main line from its last
			// station down to the end station.
			number = startIndex - 100 - endIndex;
			int i =startIndex - 122;
			for (; i > -1; i--) {
				nameList.add(stationNameTo[i]);
			}
			for (int j = 20; j >= endIndex-1; j--) {
				nameList.add(stationNamesMain[j]);
			}
			toLineName = "湘湖";
		} else if (startIndex < 200 && endIndex < 200) {
			number = startIndex - endIndex;
			if(number<0){	
				number=-number;
				for (int i=startIndex;i<=endIndex;i++) {
					nameList.add(stationNameTo[i - 122]);
				}
				toLineName = "文泽路";
			}else{
				for (int i = startIndex; i >= endIndex; i--) {
					nameList.add(stationNameTo[i - 122]);
				}
				toLineName = "湘湖";
			}
			
		} else if (startIndex < 200 && endIndex < 300) {
			// Going between the 1xx and 2xx groups counts one transfer at "客运中心", which is
			// inserted between the two walks.
			changeNumber = 1;
			number = startIndex - 121 + endIndex - 221;
			int i=startIndex - 122;
			for (; i > -1; i--) {
				nameList.add(stationNameTo[i]);
			}
			nameList.add("客运中心");
			for (int j = 0; j < endIndex - 221; j++) {
				nameList.add(stationNameUp[j]);
			}
			toLineName = "湘湖";
		} else if (startIndex < 300 && endIndex < 100) {

			// The constant 22 makes the main-line part count from the far end of the 21 main
			// stations.
			number = startIndex - 221 + 22 - endIndex;
			int i=startIndex - 222;
			for (; i > -1; i--) {
				nameList.add(stationNameUp[i]);
			}
			for (int j = 20; j >= endIndex-1; j--) {
				nameList.add(stationNamesMain[j]);
			}
			toLineName = "湘湖";
			

		} else if (startIndex < 300 && endIndex < 200) {
			changeNumber = 1;
			number = startIndex - 221 + endIndex - 121;
			int i=startIndex - 222;
			for (; i > -1; i--) {
				nameList.add(stationNameUp[i]);
			}
			nameList.add("客运中心");
			for (int j = 0; j < endIndex - 121; j++) {
				nameList.add(stationNameTo[j]);
			}
			toLineName = "湘湖";
		} else if (startIndex < 300 && endIndex < 300) {
			number = startIndex-endIndex;
			if(number < 0)
			{
				number=-number;
				for(int i=startIndex;i<=endIndex;i++)
				 {
					 nameList.add(stationNameUp[i-222]);
				 }
				 toLineName="临平";
			}
			 else
			 {
				 for(int i=startIndex;i>=endIndex;i--)
				 {
					 nameList.add(stationNameUp[i-222]);
				 }
				 toLineName="湘湖";
			 }
		} else {
			number = startIndex - endIndex;
			if(number < 0)
			{
				number=-number;
				for(int i=startIndex;i<=endIndex;i++){
				  nameList.add(stationNameInTwoLine[i-312]);
				}
				 toLineName="朝阳";
			}
			 else
			 {
				 for(int i=startIndex;i>=endIndex;i--)
				 {
					nameList.add(stationNameInTwoLine[i-312]);
				 }
				 toLineName="钱江路";
			 }

		}

	}

	/**
	 * Binds the panel views and splits the space between the title bar and bottom bar: 2/5 for the
	 * map, 3/5 for the panel. Example: screen 1280, title 100, bar 80 gives 1100, so the map gets
	 * 440 and the panel 660.
	 */
	public void initPop() {
		rl_subway_showDetails=(RelativeLayout)findViewById(R.id.rl_subway_showDetails);
		
		tv_startstation=(TextView)rl_subway_showDetails.findViewById(R.id.tv_startstation);
		tv_endstation=(TextView)rl_subway_showDetails.findViewById(R.id.tv_endstation);
		tv_station_detail=(TextView)rl_subway_showDetails.findViewById(R.id.tv_station_detail);
		tv_station_time=(TextView)rl_subway_showDetails.findViewById(R.id.tv_station_time);
		tv_startstation_detail=(TextView)rl_subway_showDetails.findViewById(R.id.tv_startstation_detail);
		list_subway_station=(ListView)rl_subway_showDetails.findViewById(R.id.list_subway_station);
		rl_staionname=(RelativeLayout)rl_subway_showDetails.findViewById(R.id.rl_staionname);
		rl_staionname.setOnClickListener(this);
		rl_subway_showDetails.setFocusable(true);
		btn_showstartstationdetail=(Button)rl_subway_showDetails.findViewById(R.id.btn_showstartstationdetail);
		btn_showstartstationdetail.setOnClickListener(this);
		rl_waterbus_buttom=(RelativeLayout)findViewById(R.id.rl_waterbus_share);
		if(rl_subway_showDetails.getHeight()<200){
		}else{
			int pophHeight= rl_subway_showDetails.getHeight();
		}
		// getHeight returns 0 before layout, so this relies on being called after the views are
		// measured, as it is from show() case 0.
		height= SConfig.screen_height-topLayout.getHeight()-rl_waterbus_buttom.getHeight();
		// The fixed id lets the layout rules below refer to rl_content.
		rl_content.setId(1);
		rl=new RelativeLayout.LayoutParams(SConfig.screen_width, height/5 * 2);
		rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, rl_content.getId());
		rl_subway_web.setLayoutParams(rl);
		RelativeLayout.LayoutParams rlPop=new RelativeLayout.LayoutParams(SConfig.screen_width, height/5*3);
		rlPop.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, rl_content.getId());
		rl_subway_showDetails.setLayoutParams(rlPop);
		
	}
	
	@Override
	public boolean initData() {
		handler.sendEmptyMessage(200);
		
		return true;
	}

	 /**
	  * Fetches the route between startId and endId and reports through handler. A null reply shows
	  * the server "Message" from MicroBusInfo.message if set, or else code -1. Zero stations gives
	  * code 1, a parse exception gives code 2, and success gives code 0. Every failure also hides
	  * both map points.
	  */
	 public void getStationToStation(){
		 String params = "";
			String data = HttpTools.httpGet("subway/" + startId + "/" + endId
					+ "/", "GetSubwayStationToStation", params);
			try {
				if (data == null) {
					if (MicroBusInfo.message != null) {
						JSONObject updatejsondata = new JSONObject(MicroBusInfo.message);
						Tools.toast(this, updatejsondata.getString("Message"));
						HiddPoint();
						return;
					} else {
						handler.sendEmptyMessage(-1);
						HiddPoint();
						return;
					}
				} else {
					Type type = new TypeToken<SubwayStationToStationList>() {
					}.getType();
					Gson gson = new Gson();
					SubwayStationToStationList list = gson.fromJson(data, type);
					if (list.getStationNumber() == 0) {
						handler.sendEmptyMessage(1);
						HiddPoint();
						return;
					} else {
						// nameList is replaced, not cleared, with the server's stop names in
						// order, including both ends, which initList and the list click rely on.
						nameList = null;
						nameList = new ArrayList<String>();
						price = list.getPrice();
						number = list.getStationNumber();
						startEndTime = list.getSendTime();
						changeNumber = list.getTransferNumber();
						List<SubwayStationToStationData> stationDataList = list
								.getStationList();
						for (int i = 0; i < stationDataList.size(); i++) {
							nameList.add(stationDataList.get(i).getStationname());
						}

					}
				}
			} catch (Exception e) {
				HiddPoint();
				handler.sendEmptyMessage(2);
				return;
			}
			handler.sendEmptyMessage(0);
	}
	 /**
	  * Fetches only the fare: -1 when there is no reply, 2 on parse failure, 0 on success. Code 0
	  * makes show() rebuild the whole panel.
	  */
	 public void getPrice(){
		 String params = "";
			String data = HttpTools.httpGet("subway/price/" + startId + "/"
					+ endId + "/", "GetSubwayPrice", params);
			if (data == null) {
				handler.sendEmptyMessage(-1);
			} else {
				JSONObject jsondata;
				try {
					jsondata = new JSONObject(data);
					price = jsondata.getInt("Price");
					Tools.Syso("jsondata:" + jsondata);
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
					return;
				}
				handler.sendEmptyMessage(0);
			}

	 }
	/**
	 * Both start-detail targets open the start station. Both share targets open the inherited
	 * share popup at x = screen width, 18 dp above the share button's own height over its top.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_showstartstationdetail:
		case R.id.rl_staionname:
			Intent intent = new Intent(SubwayWebActivity.this,
					SubwayStations.class);
			intent.putExtra("type", "详情");
			intent.putExtra("stationIndex", startIndex);
			intent.putExtra("name", startName);
			intent.putExtra("stationId", startId);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			Tools.Syso("详情" + startName);
			break;
		case R.id.tv_share:
			int[] location1 = new int[2];
			btnSubwayShare.getLocationOnScreen(location1);
			popWindow.showAtLocation(btnSubwayShare, Gravity.NO_GRAVITY,
					SConfig.screen_width,
					location1[1] - btnSubwayShare.getHeight() - Tools.dip2px(18));
			break;
		case R.id.btnShareSubway:
			int[] location2 = new int[2];
			btnSubwayShare.getLocationOnScreen(location2);
			popWindow.showAtLocation(btnSubwayShare, Gravity.NO_GRAVITY,
					SConfig.screen_width,
					location2[1] - btnSubwayShare.getHeight() - Tools.dip2px(18));
			break;
		case R.id.tv_collect:
			collectPress();
			break;
		case R.id.btnCollectSubway:
			collectPress();
			break;
		}
	}

	/**
	 * Reloads the user on each press. collectStation runs synchronously between ShowDialog and
	 * dialogClose.
	 */
	public void collectPress(){
		user = loginUser.getNowUser();
		if (user==null) {
			handler.sendEmptyMessage(NOLogin);
		}else {
			ShowDialog();
			 if (isCollect) {
				 Tools.toast(SubwayWebActivity.this, getString(R.string.alread_collected));
			}else  {
				collectStation();
			}
			dialogClose();
		}
	}
	@Override
	protected boolean isNeedInitPopView() {
		return true;
	}
	
	@Override
	protected void getShareContent(int type) {
		super.getShareContent(type);
		content =info+getString(R.string.share_moreinfo);
	}
	private MyBroadcastReceiver receiver=null;
	/**
	 * Two actions are listened for. The location one only logs the map scroll, and the address one
	 * does nothing.
	 */
	private void initReceiver() {
		actionList = new ArrayList<String>();
		actionList.add("thirdnet.yl.updateLocation");
		actionList.add("thirdnet.yl.updateAddress");
		receiver = new MyBroadcastReceiver(this, actionList) {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("thirdnet.yl.updateLocation")) {		
					Tools.Syso("x:"+myWebView.getScrollX()+",y:"+myWebView.getScrollY());
				} else if (action.equals("thirdnet.yl.updateAddress")) {

				}
			}
		};
	}
	/**
	 * Posts the current route as a collect record. Content holds the route as a JSON string with a
	 * timestamp, Type and StationType are 4, and StationId is startId. A reply of "200" sends
	 * CollectSucceed and any other reply sends code 2. An exception, such as user being null,
	 * sends -1.
	 */
	public void collectStation() {

		try {
			String url = HttpTools.baseUrl + "collect/" + "?"
					+ "application=" + HttpTools.application
					+ "&code="
					+ Tools.getUrlCode(Des2.encode("Collect"));
			JSONObject obj=new JSONObject();
			JSONObject jsonContent=new JSONObject();
			jsonContent.put("startName", startName);
			jsonContent.put("startId", startId);
			jsonContent.put("startIndex", startIndex);
			jsonContent.put("endName", endName);
			jsonContent.put("endId", endId);
			jsonContent.put("endIndex", endIndex);
			jsonContent.put("time", Tools.getNowDate());
			obj.put("Content", jsonContent.toString());
			obj.put("Phone", user.getPhone());
			obj.put("Type", 4);
			obj.put("StationId", startId);
			obj.put("StationType", 4);
			String result=HttpTools.httpPost2(url, obj.toString());
			if (result.equals("200")) {
				handler.sendEmptyMessage(CollectSucceed);
			}else {
				handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {			
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
	}
	/**
	 * Deletes saved record id. A reply of "200" sends DelSucceed and any other reply sends code 2;
	 * exceptions are only printed.
	 */
	public void delete(int id) {

		try {
			String url= HttpTools.baseUrl + "collect/" +id+"/"+ "?"
					+ "application=" + HttpTools.application
					+ "&code="
					+ Tools.getUrlCode(Des2.encode("DeleteCollect"));
			String result=HttpTools.httpDelete2(url);
			if (result.equals("200")) {
				handler.sendEmptyMessage(DelSucceed);
			}else {
				handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
	 /**
	  * Loads this phone's type-4 records on a new thread and rebuilds collectList, keeping only
	  * StationType 4 entries with their route fields in a map. An empty list sends NoCollect,
	  * which shows the panel right away.
	  */
	 public void getStationCollect(){
		 new Thread(){
			 public void run() {
						String params = "Phone=" + user.getPhone() + "&Type=4";
						String data = HttpTools.httpGet("collect/", "GetCollect",
								params);
						
						if (data == null) {
							handleSendMessage(-1);
						} else {
							Tools.Syso("Collect is : " + data);

							try {
								JSONObject json = new JSONObject(data);
								JSONArray objList = json.getJSONArray("List");
								int num = objList.length();
								if (num == 0) {	
									
									handler.sendEmptyMessage(NoCollect);	
									return;
								} else {								
									if (collectList != null) {
										collectList.clear();
										collectList = null;
									}
									collectList = new ArrayList<Collect>();
									for (int i = 0; i < num; i++) {
										JSONObject objItem = objList.getJSONObject(i);
										Collect collect = new Collect();
										collect.setId(objItem.getInt("Id"));
										collect.setPhone(objItem.getString("Phone"));
										collect.setStationId(objItem.getInt("StationId"));
										collect.setStationType(objItem.getInt("StationType"));
										collect.setType(objItem.getInt("Type"));
										JSONObject jsonObject = new JSONObject(objItem.getString("Content"));
										
										if(collect.getStationType() == 4)	// 地铁
										{
											HashMap<String,String> map = new HashMap<String,String>();
											map.put("startName", jsonObject.getString("startName"));
											map.put("endName", jsonObject.getString("endName"));
											map.put("time", jsonObject.getString("time"));
											String startId = jsonObject.getString("startId");
											String endId = jsonObject.getString("endId");
											map.put("startId", startId);
											map.put("endId", endId);
											// Records without startIndex get indexes from their
											// ids. Example: startId "3" reads stationIndexes[2].
											if(!jsonObject.has("startIndex"))
											{
												map.put("startIndex", stationIndexes[Integer.valueOf(startId)-1]);
												map.put("endIndex", stationIndexes[Integer.valueOf(endId)-1]);
											}
											else
											{
												map.put("startIndex", jsonObject.getString("startIndex"));
												map.put("endIndex", jsonObject.getString("endIndex"));
											}
											collect.setMap(map);
											collectList.add(collect);
										}	
										
									}
								} 
							} catch (Exception e) {				
								
								// After a parse failure code 2 is sent, and GetCollectResult still
								// follows with whatever collectList holds.
								e.printStackTrace();
								handler.sendEmptyMessage(2);
							}
							
							handler.sendEmptyMessage(GetCollectResult);
							
						}
			 }
		 }.start();
	 }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume follows onNewIntent, and it reads getIntent(), so the new intent is stored
		// first. getIntents then runs twice, and its clearing of startName and subwayType keeps
		// the second pass idle.
		setIntent(intent);
		Intent thisIntent = getIntent();
		System.out.println("onNewIntent");
		getIntents(thisIntent);
	}

	/**
	 * Builds a PopupWindow version of the result panel, 3/5 of the screen tall, above the bottom
	 * bar. It rebinds the panel fields to the popup's views, so later updates go to the popup.
	 */
	public void initPopwindow() {
		popWin=new PopupWindow(findViewById(R.id.rl_content), SConfig.screen_width,SConfig.screen_height/5*3);
		LayoutInflater layoutInflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view=layoutInflater.inflate(R.layout.subway_station_item_layout, null);
		RelativeLayout rl_content=(RelativeLayout)findViewById(R.id.rl_content);
		popWin.setContentView(view);
		popWin.setFocusable(true);
		popWin.showAtLocation(rl_content, Gravity.BOTTOM, 0,
				findViewById(R.id.rl_waterbus_share).getHeight());
		popWin.setOutsideTouchable(true);// 点击外面区域popWindow会消失
		popWin.setAnimationStyle(R.anim.in_from_bottom);

		tv_startstation=(TextView)view.findViewById(R.id.tv_startstation);
		tv_endstation=(TextView)view.findViewById(R.id.tv_endstation);
		tv_station_detail=(TextView)view.findViewById(R.id.tv_station_detail);
		tv_station_time=(TextView)view.findViewById(R.id.tv_station_time);
		tv_startstation_detail=(TextView)view.findViewById(R.id.tv_startstation_detail);
		list_subway_station=(ListView)view.findViewById(R.id.list_subway_station);
		
		btn_showstartstationdetail=(Button)view.findViewById(R.id.btn_showstartstationdetail);
		btn_showstartstationdetail.setOnClickListener(this);
		tv_collect=(TextView)view.findViewById(R.id.tv_collect);
		btnSubwayShare=(Button)view.findViewById(R.id.btnShareSubway);
		btnSubwayShare.setOnClickListener(this);
		btnSubeayCollect=(Button)view.findViewById(R.id.btnCollectSubway);
		btnSubeayCollect.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initMyLocation runs before getIntents, and the location push waits three seconds.
		initMyLocation();
		Intent intent = getIntent();
		getIntents(intent);
		MobclickAgent.onResume(this);
	}
	/**
	 * Handles two hand-offs. A pick saved in static SConfig fields by another screen clears the
	 * overlays, replays choosepoint for "站点详情", and then resets subwayType so it runs once. A
	 * route in string extras (for example from a saved record) is parsed and queried. A visibility
	 * of 0 is View.VISIBLE.
	 */
	private void getIntents(Intent intent){
		if (intent!=null) {
			if (SConfig.subwayType!=null) {				
				if (imageView_bg.getVisibility()==0) {
					imageView_bg.setVisibility(View.INVISIBLE);
				}
				if (rl_subway_showDetails!=null&&rl_subway_showDetails.getVisibility()==0) {
					HiddPop();
				}
				if( popWin!=null){
					popWin.dismiss();
				}
				if (SConfig.subwayType.equals("站点详情")) {
					choosepoint(SConfig.btnChoose,SConfig.btnName,SConfig.stationIndex,SConfig.stationName,SConfig.stationId);
				}
				SConfig.subwayType=null;
			}
		}
		
		if (intent.getStringExtra("startName")!=null) {
			startName=intent.getStringExtra("startName");
			startId=Integer.valueOf(intent.getStringExtra("startId"));
			startIndex=Integer.valueOf(intent.getStringExtra("startIndex"));
			endName=intent.getStringExtra("endName");
			endId=Integer.valueOf(intent.getStringExtra("endId"));
			endIndex=Integer.valueOf(intent.getStringExtra("endIndex"));
			// Removing startName stops later resumes from running the same query again.
			intent.removeExtra("startName");
			ShowDialog();
			Data();
		}
	}
	public void initMyLocation() {
		// Only on the first call, and only while webHandler exists. isFirst is cleared either way.
		if(isFirst&&webHandler!=null){
			webHandler.postDelayed(new Runnable() {
				public void run() {
					if (SConfig.getLot) {
						String lon=""+SConfig.myLon;
						String lat=""+SConfig.myLat;
						Tools.Syso("lon"+lon+","+lat);
						if (myWebView==null) {
							return;
						}
						// Sends latitude first, then longitude, to the page's getPosition.
						myWebView.loadUrl("javascript:getPosition('"+ lat + "','" +lon+ "')");
					}else {
						// Retries every second until SConfig.getLot becomes true.
						webHandler.postDelayed(this, 1000);
					}
					dialogClose();
				}
			}, 3000);
		}
		isFirst=false;
	}
	/**
	 * Undoes showStations: hides the background, bottom bar and panel, clears both points on the
	 * map, and gives the map its full height back. Requires initPop to have run.
	 */
	public void HiddPop() {
		if (imageView_bg.getVisibility()==0) {
			imageView_bg.setVisibility(View.INVISIBLE);
		}
		rl_subway_showDetails.startAnimation(AnimationUtils.loadAnimation(this,  R.anim.out_to_bottom));
		rl_subway_showDetails.setVisibility(View.GONE);
		rl_waterbus_buttom.setVisibility(View.GONE);
		webHandler.post(new Runnable() {
			public void run() {
				String start_name = "point_" + startIndex;
				String end_name = "point_" + endIndex;
				myWebView.loadUrl("javascript:fnHidden('" + start_name  + "','" + end_name + "')");
				Tools.Syso("isoK");
			}
		});
		rl=new RelativeLayout.LayoutParams(SConfig.screen_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, rl_content.getId());
		rl_subway_web.setLayoutParams(rl);	
		// The next route starts unmarked until GetCollectResult or CollectSucceed marks it.
		isCollect=false;
	}

	/**
	 * Dispatches on handler.tag. The progress dialog is closed after every case.
	 */
	public void show() {
		switch (handler.tag) {
		case -1:
			Tools.toast(this, "访问服务器失败");
			break;
		case 0:
			initPop();
			// Logged-in users fetch saved routes first, and GetCollectResult or NoCollect then
			// calls showStations.
			if (isLogin) {
				handler.sendEmptyMessage(GoToCollect);
			}else {
				showStations();
			}
			break;
		case 1:
			Tools.toast(this, "查询无结果");
			break;
		case 2:
			Tools.toast(this, "获取的数据不正确，解析失败");
			break;
		case 100:
		case 200:
			dialogClose();
			getStationToStation();
			break;
		case GoToCollect:
			Tools.Syso("Gotocollect");
			getStationCollect();			
			break;
		case GetCollectResult:
			// A saved route matches when its StationId equals startId and its stored endId equals
			// endId. The first match supplies id and the saved look.
			for (int i = 0; collectList != null && i < collectList.size(); i++) {
				int endId1=Integer.valueOf(collectList.get(i).getMap().get("endId").toString());			
				if ((startId==collectList.get(i).getStationId()&&endId==endId1)) {
					id=collectList.get(i).getId();
					isCollect=true;				
					tv_collect.setTextColor(Color.BLUE);
					btnSubeayCollect.setBackgroundResource(R.drawable.icon_collect_station_p);
					break;
				}
			}
			showStations();
			break;
		case CollectSucceed:
			Tools.toast(SubwayWebActivity.this, getString(R.string.collect_succeed));
			isCollect=true;
			tv_collect.setTextColor(Color.BLUE);
			btnSubeayCollect.setBackgroundResource(R.drawable.icon_collect_station_p);
			break;
		case NOLogin:
			Tools.toast(SubwayWebActivity.this, "请先登录");
			break;
		case DelSucceed:
			id=-1;
			isCollect=false;
			tv_collect.setTextColor(Color.WHITE);
			btnSubeayCollect.setBackgroundResource(R.drawable.icon_collect_station_n);
			break;
		case NoCollect:
			showStations();
			break;
		}
		dialogClose();
	}

	/**
	 * Returns false for every id.
	 */
	public boolean IsInCollect(int id) {

		return false;
	}

	/**
	 * Clears both chosen points on the map without touching the panel. The call is posted for the
	 * same thread reason as choosepoint.
	 */
	public void HiddPoint() {
		webHandler.post(new Runnable() {

			public void run() {
				String start_name = "point_" + startIndex;
				String end_name = "point_" + endIndex;
				myWebView.loadUrl("javascript:fnHidden('" + start_name  + "','" + end_name + "')");
				Tools.Syso("isoK");
			}
		});
	}

	/**
	 * Back first closes an open panel and consumes the key; otherwise default handling applies.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		Tools.Syso("event");
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (rl_subway_showDetails!=null) {
				if (rl_subway_showDetails.getVisibility() == View.VISIBLE) {
					HiddPop();
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myWebView.setVisibility(View.GONE);
		unregisterReceiver(receiver);
		if (subwaystations != null) {
			subwaystations.clear();
			subwaystations = null;
		}
		if (collectList != null) {
			collectList.clear();
			collectList = null;
		}
		if (webHandler != null) {
			// Removing callbacks stops a pending location retry from touching the map after
			// destroy.
			webHandler.removeCallbacksAndMessages(null);
			webHandler = null;
		}
		if (myWebView!=null) {
			
			myWebView=null;
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Used only to post runnables; handleMessage returns false, so plain messages fall through to
	 * default handling. As a field it is created when the activity is constructed, on the thread
	 * that runs its lifecycle.
	 */
	private Handler webHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {

			return false;
		}

	});
}
