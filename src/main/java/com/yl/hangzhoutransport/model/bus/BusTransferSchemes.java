/*
 * Shows public-transport transfer schemes between a start and end point taken from the Intent,
 * lets the user switch among three result orderings, and opens one scheme in detail. setOrder
 * resets the lists for the chosen order and calls the inherited Data(). The overridden initData
 * asks the server for up to 10 schemes, setContent parses them into parallel lists, initList
 * builds the adapter, and a status code goes to the QueryHandler. show reads handler.tag and acts
 * on the same codes: it attaches the adapter, reports an error and closes, or shows a taxi fare
 * that a separate looper thread reads from a map transit search. Many of the lists are static and
 * shared across instances, and onDestroy clears and nulls them all.
 */
package com.yl.hangzhoutransport.model.bus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.yl.hangzhoutransport.ActivityContainer;
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MySimpleAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.BusTransferList;
import com.yl.hangzhoutransport.data.LineDetails;
import com.yl.hangzhoutransport.db.DatabaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 换乘方案列表
 *
 */
public class BusTransferSchemes extends TitleActivity implements View.OnClickListener {
	
	//全程时间列表（order 2）
	public static List<Integer> time1;
	//全程时间列表（order 3）
	public static List<Integer> time2;
	//全程时间列表（order 1）
	public static List<Integer> time3;
	//全程距离列表（order 2）
	public static List<Integer> dis1;
	//全程距离列表（order 3）
	public static List<Integer> dis2;
	//全程距离列表（order 1）
	public static List<Integer> dis3;
	//全程价格列表（order 2）
	public static List<Double> price1;
	//全程价格列表（order 3）
	public static List<Double> price2;
	//全程价格列表（order 1）
	public static List<Double> price3;
	//公交路线列表（order 2）
	private List<String> busLine1;
	//公交路线列表（order 3）
	private List<String> busLine2;
	//公交路线列表（order 1）
	private List<String> busLine3;
	//详细换乘列表
	public static List<List<BusTransferList>> tsList;
	//各方案经纬度列表（order 2）
	public static List<List<Double>> lon1,lat1;
	//增加公交车后的各方案经纬度列表（order 2）
	public static List<List<Double>> lon1EX,lat1EX;
	//各方案经纬度列表（order 3）
	public static List<List<Double>> lon2,lat2;
	//增加公交车后的各方案经纬度列表（order 3）
	public static List<List<Double>> lon2EX,lat2EX;
	//各方案经纬度列表（order 1）
	public static List<List<Double>> lon3,lat3;
	//增加公交车后的各方案经纬度列表（order 1）
	public static List<List<Double>> lon3EX,lat3EX;
	//类型列表（order 2）
	public static List<List<Integer>> type1;
	//增加公交车后的类型列表（order 2）
	public static List<List<Integer>> type1EX;
	//类型列表（order 3）
	public static List<List<Integer>> type2;
	//增加公交车后的类型列表（order 3）
	public static List<List<Integer>> type2EX;
	//类型列表（order 1）
	public static List<List<Integer>> type3;
	//增加公交车后的类型列表（order 1）
	public static List<List<Integer>> type3EX;
	//详细信息列表（order 2）
	public static List<List<String>> info1;
	//增加公交车后的详细信息列表（order 2）
	public static List<List<String>> info1EX;
	//详细信息列表（order 3）
	public static List<List<String>> info2;
	//增加公交车后的详细信息列表（order 3）
	public static List<List<String>> info2EX;
	//详细信息列表（order 1）
	public static List<List<String>> info3;
	//增加公交车后的详细信息列表（order 1）
	public static List<List<String>> info3EX;
	/**
	 * tvTaxiPay is filled only when show handles tag 101, which the taxi search posts.
	 */
	private TextView textStart,textEnd,tvTaxiPay;
	//记录起点名称
	private String startName;
	//记录终点名称
	private String endName;
	//记录起点经度
	private double startLon;
	//记录起点纬度
	private double startLat;
	//记录终点经度
	private double endLon;
	//记录终点纬度
	private double endLat;
	//记录返回方案数目
	private int number1,number2,number3;
	//查询排序方式
	private int order=2;
	
	/**
	 * Rows come from whichever adapter show attaches for the current order and isEX; row positions
	 * index the matching result lists.
	 */
	private ListView listView;
	/**
	 * One adapter per order, with the same suffix mapping as the lists (suffix 1 is order 2,
	 * suffix 2 order 3, suffix 3 order 1); setOrder nulls the one being reloaded and initData
	 * rebuilds it.
	 */
	private MySimpleAdapter adapter1,adapter2,adapter3;
	//记录是否为增加公交车延伸结果页面
	public static boolean isEX;
	
	/**
	 * Same as the adapters above but for the EX result sets, chosen instead whenever isEX is true.
	 */
	private MySimpleAdapter adapter1EX,adapter2EX,adapter3EX;
	private RadioButton buttonOrder1,buttonOrder2,buttonOrder3;
	private RadioGroup mTab;
	/**
	 * Overlay that covers the list while a query runs; setViewIsGone toggles it.
	 */
	private View viewCover;
	
	//记录增加公交后的列表长度
	private int number1EX,number2EX,number3EX;
	//增加公交车后的全程时间列表（order 2）
	private List<Integer> time1EX;
	//增加公交车后的全程时间列表（order 3）
	private List<Integer> time2EX;
	//增加公交车后的全程时间列表（order 1）
	private List<Integer> time3EX;
	//增加公交车后的全程距离列表（order 2）
	private List<Integer> dis1EX;
	//增加公交车后的全程距离列表（order 3）
	private List<Integer> dis2EX;
	//增加公交车后的全程距离列表（order 1）
	private List<Integer> dis3EX;
	//增加公交车后的公交路线列表（order 2）
	private List<String> busLine1EX;
	//增加公交车后的公交路线列表（order 3）
	private List<String> busLine2EX;
	//增加公交车后的公交路线列表（order 1）
	private List<String> busLine3EX;
	//增加公交车后的全程价格列表（order 2）
	private List<Double> price1EX;
	//增加公交车后的全程价格列表（order 3）
	private List<Double> price2EX;
	//增加公交车后的全程价格列表（order 1）
	private List<Double> price3EX;
	
	//检索对象
	private MKSearch mSearch;
	//出租车花费金额
	private int taixPay;
	//起点
	private MKPlanNode nodeStart;
	//终点
	private MKPlanNode nodeEnd;
	//打车费用查询线程的Looper
	private volatile Looper taxiLooper;
	
	
	/**
	 * Reads the endpoints, rejects identical or negative coordinates, records the query in the
	 * transfer history, wires the list and the order tabs, loads order 2 first and starts the
	 * taxi-fare thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_transfer_schemes);
		
		// Created first because the same-point branch just below already posts to it.
		handler=new QueryHandler(this);
		typeRightOnclick=2;
		initTitle("出行线路", false);
		Intent intent = getIntent();
		startName=intent.getStringExtra("startName");
		startLon=intent.getDoubleExtra("startLon", -1);
		startLat=intent.getDoubleExtra("startLat", -1);
		endName=intent.getStringExtra("endName");
		endLon=intent.getDoubleExtra("endLon", -1);
		endLat=intent.getDoubleExtra("endLat", -1);
		
		// If none of the four extras is present, all default to -1, so this equality check catches
		// that case and posts 100 before the negative-coordinate check is reached. show handles
		// 100 without touching any view looked up later.
		if(startLon==endLon && startLat==endLat){
			try {
				if(handler!=null){
					handler.sendEmptyMessage(100);
				}
			} catch (Exception e) {e.printStackTrace();}
			return;
		}
		
		// Distinct endpoints are saved to the transfer history before the coordinate check below,
		// and the database is closed right after this single insert.
		DatabaseAdapter db=new DatabaseAdapter(this);
		db.insertRecordTransfer(startName, startLon, startLat, endName, endLon, endLat);
		db.close();
		
		Bus.updateRecordTransfer=true;
		
		// Missing extras default to -1, so any absent or negative coordinate ends the screen here,
		// before any view lookup or query.
		if (startLon<0||startLat<0||endLon<0||endLat<0) {
			Tools.toast(this, "无效的经纬度！");
			finishActivity();
			return ;
		}
		textStart=(TextView)findViewById(R.id.tvStartName);
		textEnd=(TextView)findViewById(R.id.tvEndName);
		tvTaxiPay=(TextView)findViewById(R.id.tvTaixPay);
		textStart.setText(startName);
		textEnd.setText(endName);
		
		listView=(ListView)findViewById(R.id.list);
		// position indexes the lists for the current order and isEX. For example, order 3 with
		// isEX false reads time2, dis2 and busLine2, so those lists must still match the adapter
		// on screen.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				
				Intent intent = new Intent();
				intent.putExtra("order", order);
				intent.putExtra("id", position);
				intent.putExtra("startName", startName);
				intent.putExtra("startLon", startLon);
				intent.putExtra("startLat", startLat);
				intent.putExtra("endName", endName);
				intent.putExtra("endLon", endLon);
				intent.putExtra("endLat", endLat);
				int time=0;
				int dis=0;
				String lineStr=null;
				switch (order) {
				case 1:
					time=isEX?time3EX.get(position):time3.get(position);
					dis=isEX?dis3EX.get(position):dis3.get(position);
					lineStr=isEX?busLine3EX.get(position):busLine3.get(position);
					break;
				case 2:
					time=isEX?time1EX.get(position):time1.get(position);
					dis=isEX?dis1EX.get(position):dis1.get(position);
					lineStr=isEX?busLine1EX.get(position):busLine1.get(position);
					break;
				case 3:
					time=isEX?time2EX.get(position):time2.get(position);
					dis=isEX?dis2EX.get(position):dis2.get(position);
					lineStr=isEX?busLine2EX.get(position):busLine2.get(position);
					break;

				default:
					break;
				}
				// Unlike the row text built by initList, this summary has no price: time 35 and
				// distance 8200 give 全程约35分钟/8200米.
				intent.putExtra("textInfo", "全程约"+time+"分钟/"+dis+"米");
				intent.putExtra("busLine", lineStr);
				intent.setClass(BusTransferSchemes.this, BusTransferScheme.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
			}
		});
		// init must run before setOrder because setOrder shows viewCover, which init looks up;
		// order 2 is the same ordering the rb1 tab selects.
		init();
		order=2;
		setOrder(order);
		
		// The taxi query runs on its own thread, which gets a Looper so the search can deliver its
		// callback there. Looper.loop() only returns when the looper is quit, which onDestroy
		// does, so the thread ends when the screen is destroyed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				taxiLooper=Looper.myLooper();
				getTaxiPay();
				Looper.loop();
			}
		}).start();
		
	}
	
	/**
	 * true hides the cover and false shows it. setOrder shows it while loading, and show and the
	 * failure paths in initData and setContent hide it.
	 */
	public void setViewIsGone(boolean b){
		if(b)viewCover.setVisibility(View.GONE);
		else viewCover.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Looks up the cover and the tab bar. The tab ids do not follow the order numbers: rb1 gives
	 * order 2, rb2 order 3 and rb3 order 1, which select the lists with suffix 1, 2 and 3.
	 */
	public void init(){
		viewCover=findViewById(R.id.view_cover);
		mTab = (RadioGroup) findViewById(R.id.bottomRg);
		buttonOrder1= (RadioButton) findViewById(R.id.rb1);
		buttonOrder2= (RadioButton) findViewById(R.id.rb2);
		buttonOrder3= (RadioButton) findViewById(R.id.rb3);
		mTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The field order is assigned before setOrder is called because initData reads the
				// field, not setOrder's argument.
				switch (checkedId) {
				case R.id.rb1:
					order=2;
					setOrder(order);
					break;
				case R.id.rb2:
					order=3;
					setOrder(order);
					break;
				case R.id.rb3:
					order=1;
					setOrder(order);
					break;

				}

			}
		});

	}
	

	//设置不同的查询条件
	public void setOrder(int order){
		// Each branch replaces one order's lists, normal or EX, with new empty ones and detaches
		// the adapter before Data() runs. setContent only appends, so reused lists would stack a
		// second query's schemes after the first. An order outside 1 to 3 shows the dialog and
		// cover but starts no query.
		ShowDialog();
		setViewIsGone(false);
		switch (order) {
		case 1:
			if(!isEX){
				adapter3=null;
				listView.setAdapter(null);
				dis3=new ArrayList<Integer>();
				price3=new ArrayList<Double>();
				time3=new ArrayList<Integer>();
				busLine3=new ArrayList<String>();
				lon3=new ArrayList<List<Double>>();
				lat3=new ArrayList<List<Double>>();
				type3=new ArrayList<List<Integer>>();
				info3=new ArrayList<List<String>>();
				Data();
			}else{
				adapter3EX=null;
				listView.setAdapter(null);
				dis3EX=new ArrayList<Integer>();
				price3EX=new ArrayList<Double>();
				time3EX=new ArrayList<Integer>();
				busLine3EX=new ArrayList<String>();
				lon3EX=new ArrayList<List<Double>>();
				lat3EX=new ArrayList<List<Double>>();
				type3EX=new ArrayList<List<Integer>>();
				info3EX=new ArrayList<List<String>>();
				Data();
			}
			break;
		case 2:
			if(!isEX){
				adapter1=null;
				listView.setAdapter(null);
				dis1=new ArrayList<Integer>();
				price1=new ArrayList<Double>();
				time1=new ArrayList<Integer>();
				busLine1=new ArrayList<String>();
				lon1=new ArrayList<List<Double>>();
				lat1=new ArrayList<List<Double>>();
				type1=new ArrayList<List<Integer>>();
				info1=new ArrayList<List<String>>();
				Data();
			}else{
				adapter1EX=null;
				listView.setAdapter(null);
				dis1EX=new ArrayList<Integer>();
				price1EX=new ArrayList<Double>();
				time1EX=new ArrayList<Integer>();
				busLine1EX=new ArrayList<String>();
				lon1EX=new ArrayList<List<Double>>();
				lat1EX=new ArrayList<List<Double>>();
				type1EX=new ArrayList<List<Integer>>();
				info1EX=new ArrayList<List<String>>();
				Data();
			}
			break;
		case 3:
			if(!isEX){
				adapter2=null;
				listView.setAdapter(null);
				dis2=new ArrayList<Integer>();
				price2=new ArrayList<Double>();
				time2=new ArrayList<Integer>();
				busLine2=new ArrayList<String>();
				lon2=new ArrayList<List<Double>>();
				lat2=new ArrayList<List<Double>>();
				type2=new ArrayList<List<Integer>>();
				info2=new ArrayList<List<String>>();
				Data();
			}else{
				adapter2EX=null;
				listView.setAdapter(null);
				dis2EX=new ArrayList<Integer>();
				price2EX=new ArrayList<Double>();
				time2EX=new ArrayList<Integer>();
				busLine2EX=new ArrayList<String>();
				lon2EX=new ArrayList<List<Double>>();
				lat2EX=new ArrayList<List<Double>>();
				type2EX=new ArrayList<List<Integer>>();
				info2EX=new ArrayList<List<String>>();
				Data();
			}
			break;
		}
	}
	
	/**
	 * Runs on the taxi thread. It builds start and end plan nodes and starts a transit search in
	 * SConfig.city only to read the taxi fare from the result. GeoPoint takes degrees times 1E6
	 * truncated to int, so a latitude of 30.5 becomes 30500000.
	 */
	private void getTaxiPay() {
		mSearch = new MKSearch();
		nodeStart = new MKPlanNode();
		nodeStart.name = startName;
		nodeStart.pt = new GeoPoint((int)( startLat * 1E6),(int)( startLon * 1E6));

		nodeEnd = new MKPlanNode();
		nodeEnd.name = endName;
		nodeEnd.pt = new GeoPoint((int)( endLat * 1E6), (int)( endLon * 1E6));

		MyApplication application = (MyApplication) this.getApplication();
		mSearch.init(application.mBMapMan, new MKSearchListener() {

			public void onGetPoiResult(MKPoiResult res, int type,
					int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			}

			//公交换乘检索结果，用于获取打车费用
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
				// A failed or empty search posts nothing, so the taxi icon and fare stay hidden.
				if(error!=0 || res==null){
					return;
				}
				taixPay=res.getTaxiPrice();
				try{
					// If the handler is null, a new QueryHandler is built here on the taxi thread
					// before 101 is posted so show can display taixPay.
					if(handler==null){
						handler=new QueryHandler(BusTransferSchemes.this);
					}
					if(handler!=null){
						handler.sendEmptyMessage(101);
					}
				}catch(Exception e){e.printStackTrace();}
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res,
					int error) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {
			}
		});
		
		// Starts the search; its result arrives through onGetTransitRouteResult above, and the
		// other callbacks ignore their results.
		mSearch.transitSearch(SConfig.city, nodeStart, nodeEnd);
	}
	
	
	//关闭加载对话框
	@Override
	public void doLoadingNoClose(){
		// Closes the loading dialog through the parent's dialogClose.
		super.dialogClose();
	}
	
	/**
	 * @param number listView长度
	 * @param time 全程时间
	 * @param dis 全程距离
	 * @param price 全程价格
	 * @param busLine 公交车路线
	 * @return 初始化后的adapter
	 */
	public MySimpleAdapter initList(int number,List<Integer> time,List<Integer> dis,List<Double> price,
			List<String> busLine){
		// Builds one row for each of the first number schemes, so every list passed in must hold
		// at least number items. Keys map to views by position: textOrder to tvOrder, textLine to
		// tvInfo, textInfo to tvDetail. For i 0 with time 35, distance 8200 and price 2.0, the row
		// reads 方案1 and 全程约35分钟/8200米,2.0元.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	 	for(int i=0; i<number; i++){
	 		HashMap<String, Object> map = new HashMap<String, Object>();
	 		map.put("textOrder","方案"+ (i+1));
	 		map.put("textLine",busLine.get(i));
	 		map.put("textInfo","全程约"+String.valueOf(time.get(i)) + "分钟/"+String.valueOf(dis.get(i))+"米,"+
	 				String.valueOf(price.get(i))+"元");
	 		listItem.add(map);
	 	}
	 	MySimpleAdapter listItemAdapter = new MySimpleAdapter(this,listItem,R.layout.item_bus_transfer,
	 			new String[] {"textOrder", "textLine","textInfo"}, new int[] {R.id.tvOrder, R.id.tvInfo,R.id.tvDetail});
	 	
	 	return listItemAdapter;
	}
	
	/**
	 * Queries the transfer server and reports through the handler: -1 for no response, 1 for an
	 * empty list, 2 for any exception, 0 for success. It returns true only on success, and each
	 * failure path also hides the cover.
	 */
	@Override
	public boolean initData() {
		
		try {

			// count=10 caps the number of schemes, and order comes from the field, so it matches
			// the list set being filled below.
			String param = "startlongitude=" + startLon + "&startlatitude="
					+ startLat + "&endlongitude=" + endLon + "&endlatitude="
					+ endLat + "&count=10&order="+order+"&bus=1&subway=3&waterbus=4&bike=2";
			
			String httpMessage=HttpTools.httpGet("traffictransfer/assembled/new/", "GetNewTrafficTransfer", param);
			if(httpMessage==null){
				setViewIsGone(true);
				if(handler!=null){
					handler.sendEmptyMessage(-1);
				}
				return false;
			}
			JSONObject jsonData = new JSONObject(httpMessage.toString());
			Tools.Syso("data--" + httpMessage);
			JSONArray list = jsonData.getJSONArray("list");
			
			// An empty list posts 1 before anything is parsed, so the target lists stay empty.
			if(list.length()==0){
				setViewIsGone(true);
				if(handler!=null){
					handler.sendEmptyMessage(1);
				}
				return false;
			}
			
			//判断是增加公交后的扩展结果，还是正常结果
			if(!isEX){
				
				// The server's scheme count becomes the row count for this order, and the adapter
				// is built from the lists setContent has just filled: order 1 fills suffix 3,
				// order 2 suffix 1, order 3 suffix 2.
				switch (order) {
				case 1:
					number3=list.length();
					setContent(list, number3, dis3, price3, time3, busLine3,lon3,lat3, type3, info3);
					adapter3=initList(number3, time3, dis3, price3, busLine3);
					break;
				case 2:
					number1=list.length();
					setContent(list, number1, dis1, price1, time1, busLine1,lon1,lat1,type1,info1);
					Log.i("info", "busLine1----"+busLine1.size());
					adapter1=initList(number1, time1, dis1, price1, busLine1);
					break;
				case 3:
					number2=list.length();
					setContent(list, number2, dis2, price2, time2, busLine2, lon2, lat2, type2, info2);
					adapter2=initList(number2,time2, dis2, price2, busLine2);
					break;
				}

			}else{
				switch (order) {
				case 1:
					number3EX=list.length();
					setContent(list, number3EX, dis3EX, price3EX, time3EX, busLine3EX, lon3EX, lat3EX, type3EX, info3EX);
					adapter3EX=initList(number3EX, time3EX, dis3EX, price3EX, busLine3EX);
					break;
				case 2:
					number1EX=list.length();
					setContent(list, number1EX, dis1EX, price1EX, time1EX, busLine1EX, lon1EX, lat1EX, type1EX, info1EX);
					adapter1EX=initList(number1EX, time1EX, dis1EX, price1EX, busLine1EX);
					break;
				case 3:
					number2EX=list.length();
					setContent(list, number2EX, dis2EX, price2EX, time2EX, busLine2EX, lon2EX, lat2EX, type2EX, info2EX);
					adapter2EX=initList(number2EX, time2EX, dis2EX, price2EX, busLine2EX);
					break;
				}
				

			}
			
			
		} catch (Exception e) {
			// Any failure in the try, such as a missing list key, bad JSON or an index error while
			// building rows, posts 2 and hides the cover.
			if(handler!=null){
				handler.sendEmptyMessage(2);
			}
			
			setViewIsGone(true);
			return false;
		}
		// Posted only after every step in the try has succeeded; show then attaches the new
		// adapter.
		if(handler!=null){
			handler.sendEmptyMessage(0);
		}
		
		return true;
	}
	
	
	/**
	 * @param list 从网络中获取的最原始的数据，存在JSONArray中。
	 * @param number 本次查询换乘方案数目
	 * @param dis 记录本次换乘的全程距离。
	 * @param price 记录查询纪录中的花钱数目
	 * @param time 记录查询记录中花费的时间
	 * @param busLine 记录查询记录中的公交路线。
	 * @param lon 经度
	 * @param lat 纬度
	 * @param type 类型
	 * @param info 详细信息
	 */
	public void setContent(JSONArray list,int number,List<Integer> dis,List<Double> price,
			List<Integer> time,List<String> busLine,List<List<Double>> lon,List<List<Double>> lat
			,List<List<Integer>> type,List<List<String>> info){
		
		// tsList is replaced on every call, so it holds the step details of the latest query only,
		// whatever its order. Its index t lines up with the rows of the lists filled in the same
		// call.
		tsList=new ArrayList<List<BusTransferList>>();

		try {
			// Each of the first number schemes appends exactly one entry to dis, price, time,
			// busLine, lon, lat, type, info and tsList, which keeps them parallel by index.
			for(int t=0;t<number;t++){
				List<BusTransferList> ts=new ArrayList<BusTransferList>();
				JSONObject item = list.getJSONObject(t);
				dis.add(item.getInt("Distance"));
				price.add(item.getDouble("Price"));
				time.add(item.getInt("Time"));
				
				//公交路线，多条线路以 -> 连接
				if(!item.isNull("LineList")){
					JSONArray busArray = item.getJSONArray("LineList");
					int busNumber=busArray.length();
					String busInfo="";
					// Line names are joined with " -> " only between entries, so names A and B
					// give "A -> B", while a single name stays as it is.
					for(int k=0;k<busNumber;k++){
						
						if(k<busNumber-1){
							busInfo += busArray.getString(k)+" -> ";
						}else{
							busInfo += busArray.getString(k);
						}
						
					}
					busLine.add(busInfo);
				}else{
					// A null LineList gives 无需乘车 instead of a line string, so busLine still gains
					// one entry for this scheme.
					busLine.add("无需乘车");
				}
				JSONArray array = item.getJSONArray("NewList");
				
				List<Double> tempLon=new ArrayList<Double>();
				List<Double> tempLat=new ArrayList<Double>();
				List<Integer> tempType=new ArrayList<Integer>();
				List<String> tempInfo=new ArrayList<String>();
				
				
				// Each NewList step adds its coordinates, Type and Direction to this scheme's
				// lists and builds a BusTransferList from the station fields.
				for(int i=0;i<array.length();i++){
					JSONObject content=array.getJSONObject(i);
					
					tempLon.add(content.getDouble("Longitude"));
					tempLat.add(content.getDouble("Latitude"));
					tempType.add(content.getInt("Type"));
					tempInfo.add(content.getString("Direction"));
					
					BusTransferList b=new BusTransferList();
					
					b.setStartStationId(content.getInt("StartStationId"));
					b.setDirection(content.getString("Direction"));
					b.setDistance(content.getInt("Distance"));
					b.setLatitude(content.getDouble("Latitude"));
					b.setLongitude(content.getDouble("Longitude"));
					b.setStartLat(content.getDouble("StartLatitude"));
					b.setStartlon(content.getDouble("StartLongitude"));
					b.setType(content.getInt("Type"));
					b.setStationId(content.getInt("StationId"));
					b.setStationName(content.getString("StationName"));
					b.setStationType(content.getInt("StationType"));
					
					
					Tools.Syso(content.getInt("StationType")+"-->"+
								"---?"+
						content.getString("StationName")+
						"----<<"+
						content.getInt("StationId")
					);
					
					
					
					// LineDetails is optional; when it is null, the step's line details are set to
					// null.
					if(!content.isNull("LineDetails")){
						JSONObject content2=content.getJSONObject("LineDetails");
						int direct=content2.getInt("Direct");
						int distance=content2.getInt("Distance");
						String endTime=content2.getString("EndTime");
						int id=content2.getInt("Id");
						String lineType=content2.getString("LineType");
						String name=content2.getString("Name");
						double prices=content2.getDouble("Price");
						String startTime=content2.getString("StartTime");
						int stationCount=content2.getInt("StationCount");
						
						LineDetails l=new LineDetails(direct, distance, endTime, id, lineType, name, prices, startTime, stationCount);
						b.setLineDetails(l);
					}else{
						b.setLineDetails(null);
					}
					
					ts.add(b);
					
				}
				
				lon.add(tempLon);
				lat.add(tempLat);
				type.add(tempType);
				info.add(tempInfo);
				tsList.add(ts);
				
				
			}

		} catch (JSONException e) {
			// A parse error stops at the failing scheme and keeps what was appended so far, posts
			// 1 and hides the cover. It is not rethrown, so initData goes on to build rows using
			// the server's count.
			e.printStackTrace();
			if(handler!=null){
				handler.sendEmptyMessage(1);
			}
			
			setViewIsGone(true);
		}catch (Exception e) {
			e.printStackTrace();
			if(handler!=null){
				handler.sendEmptyMessage(1);
			}
			
			setViewIsGone(true);
		}

	}
	
	/**
	 * Acts on handler.tag. Tag 0 attaches the adapter for the current order and isEX and hides the
	 * cover. Tags 100, -1, 1 and 2 each show a toast and close the screen. Tag 101 reveals the
	 * taxi icon and fare, and any other tag does nothing.
	 */
	@Override
	public void show() {
		if(handler==null)return;
		if(handler.tag==0){
			switch (order) {
			case 1:
				listView.setAdapter(isEX?adapter3EX:adapter3);
				break;
			case 2:
				listView.setAdapter(isEX?adapter1EX:adapter1);
				break;
			case 3:
				listView.setAdapter(isEX?adapter2EX:adapter2);
				break;
			}
			setViewIsGone(true);
		}else if(handler.tag==100){
			Tools.toast(this, "起点和终点不能相同，请重新选择！");
			finishActivity();
		}else if(handler.tag==101){
			findViewById(R.id.ivTaix).setVisibility(View.VISIBLE);
			// %1$d formats the int fare, so 25 gives 打车约25元.
			tvTaxiPay.setText(String.format("打车约%1$d元", taixPay));
		}else if(handler.tag==-1){
			// Prefers the server's own error text when SConfig.error is non-empty, else shows
			// 服务器无响应.
			if(SConfig.error!=null && !"".equals(SConfig.error )){
				Tools.toast(this,SConfig.error);
			}else{
				Tools.toast(this,"服务器无响应");
			}
			finishActivity();
		}else if(handler.tag==1){
			Tools.toast(this,"查询无结果");
			finishActivity();
		}else if(handler.tag==2){
			Tools.toast(this,"查询无结果");
			finishActivity();
		}
		
	}
	
	/**
	 * The right title button opens a confirm popup whose OK calls exitAllActivity on
	 * ActivityContainer and then dismisses the popup.
	 */
	@Override
	protected void HandleRightOnclick() {
		super.HandleRightOnclick();
		super.getLoginPopInstance(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityContainer.getInstance().exitAllActivity();
				popLogin.dismiss();
			}
		});
		tvInfo.setText("温馨提示\n点击确定返回首页");
		// Anchored on listView, which is set only when onCreate passed both coordinate checks.
		popLogin.showAtLocation(listView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Clears and nulls every result list, normal and EX, for all three orders. Because many are
	 * static, this empties them for every instance and for any reader of the class fields. The
	 * taxi looper is quit last so the loop on its thread returns.
	 */
	@Override
	protected void onDestroy() {
		if(dis1!=null){
			dis1.clear();
			dis1=null;
		}
		
		if(price1!=null){
			price1.clear();
			price1=null;
		}
		if(time1!=null){
			time1.clear();
			time1=null;
		}
		if(busLine1!=null){
			busLine1.clear();
			busLine1=null;
		}
		if(lon1!=null){
			lon1.clear();
			lon1=null;
		}
		if(lat1!=null){
			lat1.clear();
			lat1=null;
		}
		if(type1!=null){
			type1.clear();
			type1=null;
		}
		if(info1!=null){
			info1.clear();
			info1=null;
		}
		if(dis2!=null){
			dis2.clear();
			dis2=null;
		}
		if(price2!=null){
			price2.clear();
			price2=null;
		}
		if(time2!=null){
			time2.clear();
			time2=null;
		}
		if(busLine2!=null){
			busLine2.clear();
			busLine2=null;
		}
		if(lon2!=null){
			lon2.clear();
			lon2=null;
		}
		if(lat2!=null){
			lat2.clear();
			lat2=null;
		}
		if(type2!=null){
			type2.clear();
			type2=null;
		}
		if(info2!=null){
			info2.clear();
			info2=null;
		}
		if(dis3!=null){
			dis3.clear();
			dis3=null;
		}
		if(price3!=null){
			price3.clear();
			price3=null;
		}
		if(time3!=null){
			time3.clear();
			time3=null;
		}
		if(busLine3!=null){
			busLine3.clear();
			busLine3=null;
		}
		if(lon3!=null){
			lon3.clear();
			lon3=null;
		}
		if(lat3!=null){
			lat3.clear();
			lat3=null;
		}
		if(type3!=null){
			type3.clear();
			type3=null;
		}
		if(info3!=null){
			info3.clear();
			info3=null;
		}
		if(price1EX!=null){
			price1EX.clear();
			price1EX=null;
		}
		if(dis1EX!=null){
			dis1EX.clear();
			dis1EX=null;
		}
		if(time1EX!=null){
			time1EX.clear();
			time1EX=null;
		}
		if(busLine1EX!=null){
			busLine1EX.clear();
			busLine1EX=null;
		}
		if(lon1EX!=null){
			lon1EX.clear();
			lon1EX=null;
		}
		if(lat1EX!=null){
			lat1EX.clear();
			lat1EX=null;
		}
		if(type1EX!=null){
			type1EX.clear();
			type1EX=null;
		}
		if(info1EX!=null){
			info1EX.clear();
			info1EX=null;
		}
		if(dis2EX!=null){
			dis2EX.clear();
			dis2EX=null;
		}
		if(price2EX!=null){
			price2EX.clear();
			price2EX=null;
		}
		if(time2EX!=null){
			time2EX.clear();
			time2EX=null;
		}
		if(busLine2EX!=null){
			busLine2EX.clear();
			busLine2EX=null;
		}
		if(lon2EX!=null){
			lon2EX.clear();
			lon2EX=null;
		}
		if(lat2EX!=null){
			lat2EX.clear();
			lat2EX=null;
		}
		if(type2EX!=null){
			type2EX.clear();
			type2EX=null;
		}
		if(info2EX!=null){
			info2EX.clear();
			info2EX=null;
		}
		if(dis3EX!=null){
			dis3EX.clear();
			dis3EX=null;
		}
		if(price3EX!=null){
			price3EX.clear();
			price3EX=null;
		}
		if(time3EX!=null){
			time3EX.clear();
			time3EX=null;
		}
		if(busLine3EX!=null){
			busLine3EX.clear();
			busLine3EX=null;
		}
		if(lon3EX!=null){
			lon3EX.clear();
			lon3EX=null;
		}
		if(lat3EX!=null){
			lat3EX.clear();
			lat3EX=null;
		}
		if(type3EX!=null){
			type3EX.clear();
			type3EX=null;
		}
		if(info3EX!=null){
			info3EX.clear();
			info3EX=null;
		}
		// Null if the taxi thread never started or has not reached Looper.prepare yet, in which
		// case nothing is quit.
		if(taxiLooper!=null){
			taxiLooper.quit();
		}
		super.onDestroy();
	}
	
}
