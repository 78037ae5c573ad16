/*
 * Shows one subway station's details: the directions trains run from it with their first and last
 * times, its exits, a share popup and a collect toggle for a logged-in user. Loading is a chain
 * driven by the tag the QueryHandler holds when show() runs: initData posts 100, show() then calls
 * initStationExit, which posts 200. Tag 200 either asks for the user's collects or shows the
 * detail at once. stationId, stationName and type come from the launching Intent and feed every
 * request and the extras handed to the web and map screens. firstShow stops later collect lookups
 * from rebuilding the view.
 */
package com.yl.hangzhoutransport.model.subway;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.Des2;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.Collect;
import com.yl.hangzhoutransport.data.SubwayExitInfo;
import com.yl.hangzhoutransport.data.SubwayStation;
import com.yl.hangzhoutransport.data.SubwayStationExitData;
import com.yl.hangzhoutransport.data.SubwayStationExitInfo;
import com.yl.hangzhoutransport.data.SubwayStationsData;
import com.yl.hangzhoutransport.data.SubwayStationsList;
import com.yl.hangzhoutransport.data.Subwaystations;
import com.yl.hangzhoutransport.data.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubwayStations extends TitleActivity {
    private RelativeLayout rl_subwayStation_all ;
    private TextView  tv_subwaystationname;
    private TextView tv_subwayLinename;
    private TextView tv_collect;
    private TextView tv_share;
    private RelativeLayout rl_below_top,rl_collect_bottom;
    private ListView list_subway_line;
    private ListView list_subway_outdoor;
    private Button btn_startstation,btn_endstation,btn_subwaymap,btnCollectSubway,btnShareSubway;
    private Subwaystations subwaystations;
    private SubwayStationExitData subwayStationExitData;
    private SubwayStationExitInfo subwayStationExitInfo;
    /**
     * Rows for the direction list, parsed by Gson in initData, with each lineName rewritten there
     * to "start开往end".
     */
    private List<SubwayStationsData> stationList;
    private SimpleAdapter listAdapter;
    private SimpleAdapter eixtListAdapter;

    private int stationId,stationIndex;
    private String stationName,type,btnLeftName,btnRightName;
    /**
     * Set true by initData and false by showDetail. GetCollectResult and NoCollect only call
     * showDetail while it is true, so a collect refresh after CollectSucceed leaves the lists as
     * they are.
     */
    private boolean firstShow;
    /**
     * Filled by the background getStationLocation thread and null until that request parses; the
     * map button passes them on as they are.
     */
    private Double stationLon,stationLat;
    
    
    //收藏相关
    private User user = null;
    private LoginUser loginUser;
    private boolean isLogin = false;
    private ArrayList<Collect> collectList;
    /**
     * Message tags handled in show(), next to -1 (request returned null), 1 (no result), 2 (parse
     * failure), and 100 and 200 from the loading chain.
     */
    public final int GoToCollect = 1001;
    public final int GetCollectResult = 1002;
    public final int CollectSucceed = 1003;
    public final int NOLogin = 1004;
    public final int DelSucceed = 1005;
    public final int NoCollect = 1006;
    
    private boolean isCollect = false;
    /**
     * Server id of this station's collect record. -1 means none is known; delete is only tried
     * when it is set.
     */
    private int id = -1;
    /**
     * Share text built by initList and read by getShareContent.
     */
    private StringBuffer info = null;
    /**
     * Shown under the station name and used at the head of the share text; onCreate switches it to
     * "2号线" for ids above 31.
     */
    private String lineName="1号线";
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  setContentView(R.layout.subway_stations);
		  initTitle("车站信息", false);
		  initUi();
		  //初始化登录用户
	        loginUser = LoginUser.getInstance();
	        user = loginUser.getNowUser();	
	        if(user!=null){
	        	isLogin = true;
	        }
	      //初始化handler
			handler = new QueryHandler(this);
	      Intent intent=getIntent();
	      // The "type" extra must be present or equals throws. Data is only loaded for the two
	      // values tested here.
	      if(intent.getStringExtra("type").equals("站点详情"))
	    		  {
	    	        type="站点详情";
	    	        // Only "站点详情" launches carry the two button names, which go on to
	    	        // SubwayWebActivity and into collect records.
	    	        btnLeftName =intent.getStringExtra("btnLeftName");
	    	        btnRightName=intent.getStringExtra("btnRightName");
	    	        stationIndex = intent.getIntExtra("stationIndex", -1);
	    	        stationName = intent.getStringExtra("name");
	    	        stationId =intent.getIntExtra("stationId",-1);
	    	        ShowDialog();
	    	        Data();
	    		}
	      else if(intent.getStringExtra("type").equals("详情"))
	      {
	    	  type= "详情";
	 		  stationName =intent.getStringExtra("name");
	 		  stationId =intent.getIntExtra("stationId",-1);
	 		  stationIndex = intent.getIntExtra("stationIndex", -1);
	 		  ShowDialog();
	 		  Data();
	      }	
	      // Example: stationId 32 gives "2号线", while 31 or less keeps "1号线". A missing extra
	      // leaves -1 and also keeps "1号线".
	      if(stationId >31){
	    	  lineName="2号线";
	      }
	      tv_subwayLinename.setText(lineName);
	      // The location fetch runs on its own thread, unordered with the Data() chain, so the map
	      // button may be pressed before the coordinates arrive.
	      new Thread(new Runnable() {
			@Override
			public void run() {
				getStationLocation();	
			}
		}).start();
	}
	
	/**
	 * Requests the same station resource as initData but reads only Station.Longitude and
	 * Latitude. Off the UI thread it only writes fields and posts -1 or 2.
	 */
	public void getStationLocation() {
		String data = HttpTools.httpGet("subway/station/" + stationId + "/", "GetSubwayStation",
					"linelist=true&station=true");
		if(data==null)
		{
			handler.sendEmptyMessage(-1);
		}
		else
		{
			try {
				JSONObject  obj = new JSONObject(data);
				JSONObject detail = obj.getJSONObject("Station");
				stationLon =detail.getDouble("Longitude");
				stationLat =detail.getDouble("Latitude");
				Tools.Syso("Latitude"+stationLon+","+stationLat);
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
			}
		}
	}
	/**
	 * Every click target routes to this activity's onClick. The map button starts unclickable and
	 * showDetail enables it. rl_collect_bottom is bound to the rl_waterbus_share layout id.
	 */
	public void initUi() {
		rl_subwayStation_all = (RelativeLayout) findViewById(R.id.rl_subwayStation_all);
		tv_subwaystationname = (TextView) findViewById(R.id.tv_subwaystationname);
		tv_subwayLinename = (TextView) findViewById(R.id.tv_subwayLinename);
		rl_collect_bottom = (RelativeLayout) findViewById(R.id.rl_waterbus_share);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_collect.setOnClickListener(this);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_share.setOnClickListener(this);
		rl_below_top = (RelativeLayout) findViewById(R.id.rl_below_top);
		btn_startstation= (Button) findViewById(R.id.btn_startstation);
		btn_startstation.setOnClickListener(this);
		btn_endstation= (Button) findViewById(R.id.btn_endstation);
		btn_endstation.setOnClickListener(this);
		btn_subwaymap= (Button) findViewById(R.id.btn_subwaymap);
		btn_subwaymap.setOnClickListener(this);
		btn_subwaymap.setClickable(false);
		list_subway_line= (ListView) findViewById(R.id.list_subway_line);
		list_subway_outdoor= (ListView) findViewById(R.id.list_subway_outdoor);
		btnCollectSubway = (Button) findViewById(R.id.btnCollectSubway);
		btnCollectSubway.setOnClickListener(this);
		btnShareSubway = (Button) findViewById(R.id.btnShareSubway);
		btnShareSubway.setOnClickListener(this);
	}
	/**
	 * Runs from show() once loading ends. It paints the collect state from isCollect, builds both
	 * adapters through initList and reveals the panels and the map button.
	 */
	public void showDetail(){
		firstShow = false;
		tv_subwaystationname.setText(stationName);
		if(isCollect){
			tv_collect.setTextColor(Color.BLUE);
			btnCollectSubway.setBackgroundResource(R.drawable.icon_collect_station_p);
		}else{
			tv_collect.setTextColor(Color.WHITE);
			btnCollectSubway.setBackgroundResource(R.drawable.icon_collect_station_n);
		}
		initList();
		 list_subway_line.setAdapter(listAdapter);
	     list_subway_outdoor.setAdapter(eixtListAdapter);
	     rl_below_top.setVisibility(View.VISIBLE);
	     rl_collect_bottom.setVisibility(View.VISIBLE);
	     btn_subwaymap.setClickable(true);
	}
	/**
	 * Builds the direction rows and the share text in one pass over stationList.
	 */
	public void initList(){
		int number = stationList.size();
	    info = new StringBuffer();
	    info.append("位于["+lineName+"]上的["+stationName+"站]途径的地铁共开向["+number+"]个方向:");
		List<HashMap<String ,Object>> itemList= new ArrayList<HashMap<String,Object>>();
		for(int i=0;i<number;i++){
			HashMap<String ,Object> item= new HashMap<String, Object>();
			item.put("lineName", stationList.get(i).getLineName()+" :");
			info.append("["+stationList.get(i).getLineName()+":");
			// Start and end times are joined with "/": "06:00" and "23:00" give "06:00/23:00",
			// while two empty times give "/", which shows as "暂无".
			String SEtime = stationList.get(i).getStartTime()+"/"+stationList.get(i).getEndTime();
			Tools.Syso("se:"+SEtime);
			// stationId 43 shows "暂未开放" for every direction, whatever its times.
			if(stationId ==43){
				item.put("SEtime", "暂未开放");
				info.append("始发时间：暂未开放;");
			}else{
				if(SEtime.trim().equals("/")){
					item.put("SEtime", "暂无");
					info.append("始发时间：暂无;");
				}else{
					item.put("SEtime", SEtime);
					info.append("始发时间："+SEtime+";");
				}
			}
			itemList.add(item);
		}
		listAdapter= new SimpleAdapter(this, itemList , R.layout.item_subway_stataionline , new String[]{"lineName","SEtime"},new int[]{R.id.tv1,R.id.tv2});
		// The exit adapter is built only when exit data parsed and holds at least one exit.
		// Otherwise eixtListAdapter keeps its earlier value, null on first show, and showDetail
		// sets that.
		if(subwayStationExitData!=null)
		{
			if(subwayStationExitData.getSubwayExit().size()>0){
				
			
				   List<SubwayExitInfo> list =subwayStationExitData.getSubwayExit();
				   List<HashMap<String ,Object>> eixtItemList= new ArrayList<HashMap<String,Object>>();
					for(int i=0;i<list.size();i++){
						HashMap<String ,Object> item= new HashMap<String, Object>();
						item.put("ExitName", list.get(i).getName());
							// A null or empty remark shows "出口信息暂无".
							if(list.get(i).getRemark()==null || list.get(i).getRemark().length()==0 ){
								item.put("exitAddress", "出口信息暂无");
							}
							else
							{
								item.put("exitAddress", list.get(i).getRemark());
							}
							eixtItemList.add(item);
					}
					eixtListAdapter= new SimpleAdapter(this, eixtItemList , R.layout.item_two_line_subwaystationeixt , new String[]{"ExitName","exitAddress"},new int[]{R.id.tv1,R.id.tv2});
		 }
	  }
	}
	
	@Override
	protected boolean isNeedInitPopView() {
		return true;
	}
	
	@Override
	protected void getShareContent(int type) {
		super.getShareContent(type);
		// The shared text is whatever initList last put in info, plus the fixed suffix.
		content = info + getString(R.string.share_moreinfo);
	}
	
	@Override
	public void onClick(View v) {
		// The superclass handles its own views first. Any case below that builds an intent ends in
		// startActivity with the slide animation.
		super.onClick(v);
		Intent intent= null;
		switch (v.getId()) {
		case R.id.tv_share:
			int[] location = new int[2];
			btnShareSubway.getLocationOnScreen(location);
			// The popup's x is SConfig.screen_width, and its y is the share button's top minus its
			// height and 18dp, so it sits above the button.
			popWindow.showAtLocation(btnShareSubway, Gravity.NO_GRAVITY, SConfig.screen_width, location[1] - btnShareSubway.getHeight() - Tools.dip2px(18));
			break;
		case  R.id.btn_startstation:
			intent = new Intent(SubwayStations.this ,SubwayWebActivity.class);
			// type only ever holds one of the two literals assigned in onCreate, and equal string
			// literals are interned, so this reference comparison matches them.
			if(type==("站点详情"))
			{
				intent.putExtra("type", "站点详情");
				Tools.Syso("btnLeftName"+btnLeftName+","+btnRightName);
				intent.putExtra("btnName",btnLeftName);
				intent.putExtra("stationIndex",stationIndex);
				intent.putExtra("stationName",stationName);
				intent.putExtra("stationId", stationId);
				// btnChoose is 1 for the start button and 0 for the end button. Each value is also
				// mirrored into SConfig statics.
				intent.putExtra("btnChoose", 1);
				SConfig.subwayType="站点详情";
				SConfig.btnName =btnLeftName;
				SConfig.stationIndex =stationIndex;
				SConfig.stationName=stationName;
				SConfig.stationId=stationId;
				SConfig.btnChoose=1;

			}
			else if(type==("详情"))
			{
				intent.putExtra("type", "详情");
				SConfig.subwayType="详情";
			}
			break;
		case  R.id.btn_endstation:
			intent = new Intent(SubwayStations.this ,SubwayWebActivity.class);
			if(type==("站点详情"))
			{
				intent.putExtra("type", "站点详情");				
				intent.putExtra("btnName",btnRightName);
				intent.putExtra("stationIndex",stationIndex);
				intent.putExtra("stationName",stationName);
				intent.putExtra("stationId", stationId);
				intent.putExtra("btnChoose", 0);
				SConfig.subwayType="站点详情";
				SConfig.btnName =btnRightName;
				SConfig.stationIndex =stationIndex;
				SConfig.stationName=stationName;
				SConfig.stationId=stationId;
				SConfig.btnChoose=0;
			}
			else if(type==("详情"))
			{		SConfig.subwayType="详情";
				intent.putExtra("type", "详情");
			}
			break;
		case R.id.btn_subwaymap:
			// Coordinates come from getStationLocation. SConfig.subwayTitle is cleared, then set
			// to the station name.
			intent = new Intent(SubwayStations.this , BMapSubway.class);
			SConfig.subwayTitle =null;
			intent.putExtra("lon", stationLon);
			intent.putExtra("lat", stationLat);
			intent.putExtra("name", stationName);
			SConfig.subwayTitle =stationName;
			intent.putExtra("stationIndex", stationIndex);
			intent.putExtra("stationName", stationName);
			intent.putExtra("stationId", stationId);
			
			break;
		case R.id.btnShareSubway:
			int[] location2 = new int[2];
			btnShareSubway.getLocationOnScreen(location2);
			popWindow.showAtLocation(btnShareSubway, Gravity.NO_GRAVITY, SConfig.screen_width, location2[1] - btnShareSubway.getHeight() - Tools.dip2px(18));
			break;
		case R.id.tv_collect:
			collectPress();
			break;
		case R.id.btnCollectSubway:
			collectPress();
			break;
		default:
			break;
		}
		if(intent!=null){
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
		}
	}
	
	/**
	 * Toggles the collect state. Deleting needs the server id found by GetCollectResult, and
	 * collecting is only tried while no id is known. isCollect changes only when the request
	 * result arrives.
	 */
	public void collectPress(){
		// Re-reads the current user, so a login made after onCreate is seen here.
		user = loginUser.getNowUser();
		if(user == null && handler != null){
			//没有登录，提示先登录
				handler.sendEmptyMessage(NOLogin);
		}else{
			// The request below runs on this thread between the two dialog calls. Its outcome
			// reaches the UI later through show().
			ShowDialog();
			if(isCollect){
				if(id != -1){
					delete(id);
				}
			}else{
				if(id == -1){
					collectStation();
				}
			}
			dialogClose();
		}
	}
	
	/**
	 * Called from show() for tag 100. A null response posts -1. A parse failure posts 2 and
	 * returns, so 200 is never sent and the detail never shown. An empty exit list only toasts and
	 * still continues to 200.
	 */
	public void initStationExit(){
 	    String data=HttpTools.httpGet("subway/station/exit/"+stationId+"/", "GetSubwayStationExit", "");
		if(data==null && handler!=null ){
			handler.sendEmptyMessage(-1);
			return;
		}
		Gson gson = new Gson();
		Type type = new TypeToken<SubwayStationExitData>(){}.getType();
		try {
			
			subwayStationExitData = gson.fromJson(data, type);
            int number2 = subwayStationExitData.getSubwayExit().size();
			if(number2 ==0)
			{
				Tools.toast(SubwayStations.this,"出口信息暂无");
			}
		} catch (Exception e) {
			if(handler!=null)
			handler.sendEmptyMessage(2);
			return;
		}
		if(handler!=null)
		handler.sendEmptyMessage(200);
	}
	

	@Override
	public boolean initData() {
		firstShow = true;
   	    String data=HttpTools.httpGet("subway/station/"+stationId+"/", "GetSubwayStation", "linelist=true&station=true");
		if(data==null && handler!=null ){
			handler.sendEmptyMessage(-1);
			return false;
		} else{
			Type type = new TypeToken<SubwayStationsList>(){}.getType();
			Gson gson = new Gson();

			try {
				SubwayStationsList subwayStationsData = gson.fromJson(data, type);
				stationList = subwayStationsData.getLineList();
				//“2号线文化广场开往客运中心”的截取
				JSONArray lineList = new JSONObject(data).getJSONArray("LineList");
				for (int i = 0; i < stationList.size(); i++) {
					String startStationName = stationList.get(i).getStartStationName();
					String endStationName=stationList.get(i).getEndStationName();
					// Drops the last character of each name: start "ABCD" and end "WXYZ" give
					// "ABC开往WXY". An empty name makes substring throw, which ends up as tag 2.
					startStationName=startStationName.substring(0, startStationName.length()-1);
					endStationName=endStationName.substring(0,endStationName.length()-1);
					stationList.get(i).setLineName(startStationName+"开往"+endStationName);
				}
				// The count comes from the raw array. Zero posts 1 and returns false, and nothing
				// more is loaded.
				int number = lineList.length();
				if(number  ==0 && handler!=null)
				{
					handler.sendEmptyMessage(1);
					return false;
				}
				subwaystations = null ;
				subwaystations = new Subwaystations();
				subwaystations.station = new SubwayStation();
				subwaystations.lineName= new ArrayList<String>();
				subwaystations.starttime= new ArrayList<String>();
				subwaystations.endtime= new ArrayList<String>();
				// Parallel lists: index i of each describes the i-th LineList entry, and isUp
				// starts false for every entry.
				subwaystations.direct= new ArrayList<Integer>();
				subwaystations.isUp= new ArrayList<Boolean>();
				Tools.Syso("number is "+number);
				for (int i = 0; i <  number; i++) {
					JSONObject item = lineList.getJSONObject(i);
					Tools.Syso("item "+item);
					String startStationName=item.getString("StartStationName");
					String endStationName=item.getString("EndStationName");
					startStationName=startStationName.substring(0, startStationName.length()-1);
					endStationName=endStationName.substring(0,endStationName.length()-1);
					subwaystations.lineName.add(startStationName+"开往"+endStationName);
					subwaystations.starttime.add(item.getString("StartTime"));
					subwaystations.endtime.add(item.getString("EndTime"));
					subwaystations.direct.add(item.getInt("Direct"));
					subwaystations.isUp.add(false);
				}
				
			} catch (Exception e) {
				if(handler!=null )
				handler.sendEmptyMessage(2);
				return false;
			}
			if(handler!=null )
			handler.sendEmptyMessage(100);
		    return true;
		}
	}
	
	/**
	 * Runs on a new thread and asks for the phone's collects with Type=1, the Type collectStation
	 * posts. Only StationType 4 entries are kept.
	 */
	public void getStationCollect(){
		 new Thread(){
			    public void run() {
						String params = "Phone=" + user.getPhone() + "&Type=1";
						String data = HttpTools.httpGet("collect/","GetCollect",params);
						if(data==null){
							handleSendMessage(-1);
						}else{
							Tools.Syso("Collect is : "+data);
							try {
								
								JSONObject obj = new JSONObject(data);
	
								JSONArray objList =  obj.getJSONArray("List");
								
								int num = objList.length();
								
								
								// An empty list posts NoCollect and returns early, leaving any
								// earlier collectList in place and skipping GetCollectResult.
								if(num ==0 && handler!=null )
								{
									handler.sendEmptyMessage(NoCollect);
									return;
								}								
								
								// Each successful call replaces the list rather than appending to
								// it.
								if(collectList!=null){
									collectList.clear();
									collectList = null;
								}
								
								collectList = new ArrayList<Collect>();
								
								for(int i = 0 ; i < num ; i++){
									JSONObject  objItem = objList.getJSONObject(i);
									Collect collect = new Collect();
									collect.setId(objItem.getInt("Id"));
									collect.setPhone(objItem.getString("Phone"));
									collect.setStationId(objItem.getInt("StationId"));
									collect.setStationType(objItem.getInt("StationType"));
									collect.setType(objItem.getInt("Type"));
									JSONObject jsonObject = new JSONObject(objItem.getString("Content"));
									if(collect.getStationType()==4)
									{
										HashMap<String, String > map = new HashMap<String, String>();
										map.put("name", jsonObject.getString("name"));
										// Content without a "stationId" key falls back to its "id"
										// value, so GetCollectResult can match either form.
										if(!jsonObject.has("stationId")){
											String id = jsonObject.getString("id");
											map.put("stationId", id);
										}else{
											map.put("stationId", jsonObject.getString("stationId"));
										}
										collect.setMap(map);
										collectList.add(collect);
									}
								}
								
								} catch (Exception e) {
									// After a parse error, 2 is posted and GetCollectResult still
									// follows, with whatever entries were added before the
									// failure.
									e.printStackTrace();
									if(handler!=null )
									handler.sendEmptyMessage(2);
									
								}
								if(handler!=null )
									handler.sendEmptyMessage(GetCollectResult);
						}
				}
		}.start();
	}
	

	
	/**
	 * Posts a new collect to baseUrl + "collect/" with an application parameter and a code from
	 * the Des2-encoded "Collect". Only a "200" reply with a live handler posts CollectSucceed; any
	 * other reply posts 2, and an exception posts -1.
	 */
	public void collectStation(){
		try {
			String baseUrl = HttpTools.baseUrl;
			String application = "?application=" + HttpTools.application;
			String code = "&code=" + Tools.getUrlCode(Des2.encode("Collect"));
			String url = baseUrl + "collect/" + application + code;
			JSONObject obj = new JSONObject();
			JSONObject jsonContent = new JSONObject();
			// "站点详情" collects keep both button names. Other types store empty strings, so Content
			// always has the same keys.
			if(type.equals("站点详情")){
				jsonContent.put("name", this.stationName);
				jsonContent.put("type", this.type);
				jsonContent.put("btnLeftName", this.btnLeftName);
				jsonContent.put("btnRightName", this.btnRightName);
				jsonContent.put("stationIndex", this.stationIndex);
				jsonContent.put("stationId", this.stationId);
				jsonContent.put("time", Tools.getNowDate());
			}else{
				jsonContent.put("name", this.stationName);
				jsonContent.put("type", this.type);
				jsonContent.put("stationIndex", this.stationIndex);
				jsonContent.put("stationId", this.stationId);
				jsonContent.put("btnLeftName", "");
				jsonContent.put("btnRightName", "");
				jsonContent.put("time", Tools.getNowDate());
			}	
			// Content is sent as a JSON string nested inside the outer object, and
			// getStationCollect parses it back out of that string.
			obj.put("Content", jsonContent.toString());
			obj.put("Phone", user.getPhone());
			obj.put("Type", 1);
			obj.put("StationId", this.stationId);
			// StationType 4 is the only type getStationCollect keeps, so records posted here can
			// be found again.
			obj.put("StationType", 4);
			if(HttpTools.httpPost2(url, obj.toString()).equals("200") && handler != null){			
				handler.sendEmptyMessage(CollectSucceed);
			}else{
				if(handler!=null){
					handler.sendEmptyMessage(2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(handler!=null)
				handler.sendEmptyMessage(-1);
		}
	}
	/**
	 * Example: id 57 gives baseUrl + "collect/57/?application=…&code=…". Only a "200" reply posts
	 * DelSucceed; anything else, including an exception, posts 2.
	 */
	public void delete(int id){
		try {
			String baseUrl = HttpTools.baseUrl;
			String str = "collect/"+id;
			String application = "/?application=" + HttpTools.application;
			String code = "&code=" + Tools.getUrlCode(Des2.encode("DeleteCollect"));
			String url = baseUrl + str + application + code;		
			if(HttpTools.httpDelete2(url).equals("200")){
				if(handler!=null)
					handler.sendEmptyMessage(DelSucceed);
			}else{
				if(handler!=null)
					handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(handler!=null)
				handler.sendEmptyMessage(2);
		}
	}
	@Override
	public void show() {
		if(handler!=null){
			switch (handler.tag) {

			case -1:
				Tools.toast(SubwayStations.this, "访问服务器失败");
				finish();
			break;
			case 1:
				Tools.toast(SubwayStations.this,"查询无结果");
			break;
			case 2:
				Tools.toast(SubwayStations.this,"获取的数据不正确，解析失败");
			break;
			case 100:
				initStationExit();
			break;
			case 200:
				Tools.Syso("handler is 200");
				// isLogin is set only in onCreate. A logged-in user's collects are fetched before
				// the detail is shown; others see the detail at once.
				if(isLogin){
					handler.sendEmptyMessage(GoToCollect);
				}else{
					showDetail();
				}
				break;
			case GoToCollect:
				Tools.Syso("Gotocollect");
				getStationCollect();
				break;
			case GetCollectResult:
				// The first collect whose stationId string parses to this station sets id and
				// isCollect. A non-numeric value makes Integer.valueOf throw.
				for(int i = 0 ; collectList != null && i < collectList.size(); i++){
					if(this.stationId == Integer.valueOf(collectList.get(i).getMap().get("stationId"))){
						this.id = collectList.get(i).getId();
						this.isCollect = true;
						break;
					}
				}
				if(firstShow){
					showDetail();
				}
				break;
			case CollectSucceed:
				//首先再次获取收藏的id
				getStationCollect();
				isCollect = true;
				tv_collect.setTextColor(Color.BLUE);
				btnCollectSubway.setBackgroundResource(R.drawable.icon_collect_station_p);
				break;
			case NOLogin:
				Tools.toast(SubwayStations.this, "请先登录");
				break;
			case DelSucceed:
				// Resetting id to -1 lets the next press go to collectStation.
				this.id = -1;
				this.isCollect = false;
				tv_collect.setTextColor(Color.WHITE);
				btnCollectSubway.setBackgroundResource(R.drawable.icon_collect_station_n);
				break;
			case NoCollect:
				if(firstShow){
					showDetail();
				}
				break;
			}
			dialogClose();
		}		
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	protected void onDestroy() {
		// Releases the parsed station data and the collect list when the activity goes away.
		super.onDestroy();
		if(subwaystations!=null){
			subwaystations.clear();
			subwaystations = null;
		}
		if(collectList!=null){
			collectList.clear();
			collectList = null;
		}
		if(subwayStationExitInfo!=null){
			subwayStationExitInfo.clear();
			subwayStationExitInfo = null;
		}
	}
}
