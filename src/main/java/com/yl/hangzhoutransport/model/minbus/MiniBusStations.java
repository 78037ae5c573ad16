/*
 * Lists micro-bus rental stations near a searched point and lets a logged-in user bookmark that
 * point. onCreate reads the search name and coordinates from the launching Intent, and initData
 * fetches the nearby-station JSON and parses it into parallel lists indexed by station position.
 * initData reports its outcome as a message code through QueryHandler, and show() dispatches on
 * handler.tag. For a logged-in user the bookmark list is fetched before the view is built, so the
 * header can show whether this point is already bookmarked; showView then fills the header and
 * calls initList. Bookmark add and delete go through onClickCollect, with isCollect and id holding
 * the current bookmark state between calls.
 */
package com.yl.hangzhoutransport.model.minbus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.TextColorChangedAdapter;
import com.yl.hangzhoutransport.common.Des2;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.Collect;
import com.yl.hangzhoutransport.data.User;
import com.yl.hangzhoutransport.db.DatabaseAdapter;
import com.yl.hangzhoutransport.mainbmap.MainBMapInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近微公交租赁点列表界面
 */
public class MiniBusStations extends TitleActivity{
    
    // 搜索地点的坐标
    private double myLon;
    private double myLat;
    
    // 租赁点列表
    private ListView mListGasStations;
    
    // 微公交租赁点个数
    private int number;
    /**
     * Parallel lists filled by initData: entry i of each list describes the same station, and that
     * index is also the row position used by the click handler in initList.
     */
    private String searchName;
    private List<Double> lon , lat;
    private List<String> name , serviceTime , phone , counts,address;
    /**
     * Search radius sent to the server as the distance query parameter.
     */
    private int distance = SConfig.NearByStationDistance;
    private List<Integer> busId;
    private QueryHandler handler;
    /**
     * Sent as the count query parameter when requesting nearby stations.
     */
    private int count = 10;
    /**
     * Overlay shown while a request is running; setViewEnable toggles its visibility.
     */
    private View viewCover;
    private User user = null;
    private boolean isLogin = false;
    /**
     * Share text built by initList from the station names; getShareContent appends a suffix to it.
     */
    private StringBuffer info;
    /*---------------------------在线收藏的参数-------------------------*/
    public final int GoToCollect = 1001;
    public final int GetCollectResult = 1002;
    public final int CollectSucceed = 1003;
    public final int NOLogin = 1004;
    public final int DelSucceed = 1005;
    public final int NoCollect = 1006 ;
    
    private LinearLayout message;// 此微公交属性栏
    
    private TextView tvStationInfo;// 显示此地区微公交租赁点个数
    private TextView tvStationName;// 显示租赁点名称
    private ImageButton collectImage;// 收藏
    private TextView tvGasShare; //分享button
    
    private boolean firstShow ; //首次显示标志，仅首次获取收藏结果后刷新界面
    /**
     * True when the search point is bookmarked for the current user.
     */
    private boolean isCollect = false;
    /**
     * Server id of the bookmark matching this point, or -1 when none is known; onClickCollect
     * deletes only when it is set and adds only when it is -1.
     */
    private int id = -1;
    private LoginUser loginUser;
    private ArrayList<Collect> collectList;

    /**
     * Set to 1 when the launching Intent carries a "history" extra; showView then stores the
     * search in the local database.
     */
    private int hasHistory;
    private String historyAddress;//保存历史记录时使用的地址
    
    /**
     * JSON with the same shape initData parses: an object whose NearbyMicroBusList array holds
     * station objects.
     */
    public static String dat = "{\"NearbyMicroBusList\":[{\"Address\":\"江南大道创投服务中心\",\"AreaName\":\"滨江区\",\"OtherRentCount\":32,\"Id\":6095,\"TwoRentCount\":10,\"Latitude\":30.188974603923,\"Longitude\":120.16788669274,\"StationName\":\"创投服务中心一\",\"PersonDuty\":true,\"RentCount\":0,\"Opentime\":\"0:00-24:00\",\"Phone\":\"13800000000\",\"Distance\":160},{\"Address\":\"园之二路伟业路口信雅达对面\",\"AreaName\":\"滨江区\",\"OtherRentCount\":32,\"Id\":6009,\"TwoRentCount\":12,\"Latitude\":30.191688,\"Longitude\":120.168263,\"StationName\":\"园之二路伟业路口\",\"PersonDuty\":false,\"RentCount\":0,\"Opentime\":\"6:00-21:00\",\"Phone\":\"13800000000\",\"Distance\":170},{\"Address\":\"伟业路江南大道东北60米\",\"AreaName\":\"滨江区\",\"OtherRentCount\":21,\"Id\":6190,\"TwoRentCount\":13,\"Latitude\":30.189555157306,\"Longitude\":120.1658055103,\"StationName\":\"伟业路江南大道路口服务点\",\"PersonDuty\":false,\"RentCount\":0,\"Opentime\":\"6:00-21:00\",\"Phone\":\"\",\"Distance\":200},{\"Address\":\"伟业路江南大道西北200米\",\"AreaName\":\"滨江区\",\"OtherRentCount\":32,\"Id\":6191,\"TwoRentCount\":8,\"Latitude\":30.191301950774,\"Longitude\":120.16551177159,\"StationName\":\"伟业路园支二路口服务点\",\"PersonDuty\":false,\"RentCount\":0,\"Opentime\":\"6:00-21:00\",\"Phone\":\"\",\"Distance\":230},{\"Address\":\"江南大道伟业路口公交站东南\",\"AreaName\":\"上城区\",\"OtherRentCount\":21,\"Id\":6140,\"TwoRentCount\":7,\"Latitude\":30.188290285385,\"Longitude\":120.1668328467,\"StationName\":\"公交伟业路口站南\",\"PersonDuty\":false,\"RentCount\":0,\"Opentime\":\"6:30-21:00\",\"Phone\":\"\",\"Distance\":250}]}";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.add_gas_stations);
        super.onCreate(savedInstanceState);
        
        // 获取搜索到的地点名称
        Intent intent = getIntent();
        searchName = intent.getStringExtra("name").trim();
        // Both coordinates default to -1 when the Intent has no lat or lon extra.
        myLat = intent.getDoubleExtra("lat" , -1);
        myLon = intent.getDoubleExtra("lon", -1);
		if (intent.hasExtra("address")) {
			historyAddress = intent.getStringExtra("address");
		}
		if (intent.hasExtra("history")) {
			hasHistory = 1;
		}
        initTitle("租赁点列表", true , R.drawable.icon_top_map);	
        // The progress dialog opened here is closed by showView or by the error branches of
        // show().
        this.ShowDialog();
		firstShow = true;
        initUi();
        typeRightOnclick = 1;
        
        
        loginUser = LoginUser.getInstance();
        user = loginUser.getNowUser();
        // Login state is captured once at creation; isLogin decides in show() whether bookmarks
        // are fetched before the list is displayed.
        if(user != null){
        	isLogin = true;
        }
        handler = new QueryHandler(this);
        // Input stays blocked until a result code reaches show(), which lifts the cover on every
        // outcome.
        setViewEnable(false);
        Data();
    }
    
    /**
     * 初始化ui
     */
    public void initUi(){
    	viewCover = (View)findViewById(R.id.view_cover);
    	message = (LinearLayout)findViewById(R.id.station_top);
    	tvGasShare = (TextView)message.findViewById(R.id.tv_share);
    	message.findViewById(R.id.layoutShare).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取分享按钮的位置，在其上方弹出分享窗口
				int[] location = new int[2];
				tvGasShare.getLocationOnScreen(location);
				popWindow.showAtLocation(tvGasShare, Gravity.NO_GRAVITY,
						SConfig.screen_width, location[1] - tvGasShare.getHeight() - Tools.dip2px(18));
			}
    		
    	});
    	// The share entry stays hidden until showView reveals it, because the share text in info
    	// is built only by initList.
    	message.findViewById(R.id.layoutShare).setVisibility(View.INVISIBLE);
    	
    	tvStationInfo = (TextView)message.findViewById(R.id.tvStationInfo);
    	tvStationName = (TextView)message.findViewById(R.id.tvStaionName);
    	collectImage = (ImageButton)message.findViewById(R.id.collectImage);
    }
    
    
    /**
     * 获取分享内容
     */
    @Override
    protected void getShareContent(int typeId){
    	super.getShareContent(typeId);
    	// Share text is the station summary from initList followed by a fixed string resource.
    	content = info + getString(R.string.share_moreinfo);
    }
 // 右上按钮跳转到地图
 	@Override
 	protected void HandleRightOnclick() 
 	{
 		// Opens the map screen with type 14 and the search point's coordinates and name.
 		Intent intent = new Intent();
		intent.setClass(MiniBusStations.this, MainBMapInfo.class);
		intent.putExtra("type", 14);
		intent.putExtra("lon", myLon);
		intent.putExtra("lat", myLat);
		intent.putExtra("name", searchName);
		startActivity(intent);
 	}
    
    /**
 	 *  默认是否开启弹窗
 	 */
 	@Override
 	protected boolean isNeedInitPopView() {
 		return true;
 	}
    
    @Override
    public boolean initData() {
    	
    	// Query built from the search point, radius and count, e.g. lon 120.1 and lat 30.2 give
    	// "longitude=120.1&latitude=30.2&distance=...&count=10".
    	String data = HttpTools.httpGet("microbus/station/nearby/" , "FindNearbyMicroBusStation", 
    			"longitude=" + myLon + "&latitude=" + myLat + "&distance=" + distance + "&count=" + count );
        // A null response means the request failed; code -1 makes show() toast an error and finish
        // the screen.
        if(data == null){
        	setViewEnable(true);
        	handler.sendEmptyMessage(-1);
        	return false;
        }else{
			try {
				JSONObject obj = new JSONObject(data);
				JSONArray array = obj.getJSONArray("NearbyMicroBusList");
				number = array.length();
				// An empty array posts code 1, which shows a no-result toast and finishes the
				// screen.
				if(number <= 0){
					handler.sendEmptyMessage(1);
					return false;
				}
				// The lists are recreated on every call, so a repeated load replaces earlier
				// results instead of appending.
				busId = new ArrayList<Integer>();
				lon = new ArrayList<Double>();
				lat = new ArrayList<Double>();
				name = new ArrayList<String>();
				serviceTime= new ArrayList<String>();
				address = new ArrayList<String>();
				phone = new ArrayList<String>();
				counts = new ArrayList<String>();
				for(int i = 0 ; i < number; i++){
					JSONObject temp =array.getJSONObject(i);
					busId.add(temp.getInt("Id"));
					lon.add(temp.getDouble("Longitude"));
					lat.add(temp.getDouble("Latitude"));
					name.add(temp.getString("StationName"));
					serviceTime.add(temp.getString("Opentime"));
					phone.add(temp.getString("Phone"));
					// 返回-1表示不存在该数据
					String twoRent = temp.getString("TwoRentCount");
					String otherRent = temp.getString("OtherRentCount");
					// getString returns numbers in text form, so TwoRentCount 10 and
					// OtherRentCount 32 give "2座：10辆,4-5座：32辆"; a -1 in either field gives the
					// no-vehicle-info text.
					if (twoRent == null || otherRent == null || twoRent.equals("-1") || otherRent.equals("-1")) {
						counts.add("未获取车辆信息");
					}else{
						counts.add("2座：" + twoRent + "辆,4-5座：" + otherRent + "辆");
					}
					address.add(temp.getString("Address"));
				}
				
			} catch (Exception e) {
				// Any parse error, including one missing key in a single station, posts code 2 and
				// discards the whole load.
				handler.sendEmptyMessage(2);
				return false;
			}
        	// Code 0 is posted only after every list is filled, so show() and initList read
        	// complete data.
        	handler.sendEmptyMessage(0);
        	return true;
        }
    }
    
    /**
     * 把搜索到的站点以列表的形式显示
     */
    private void initList(){
    	// The summary is rebuilt on each call and starts with the search name and station count.
    	info = new StringBuffer();
        info.append("搜索[" + searchName + "]共发现" + number + "个站点,分别为:");
       
    	mListGasStations = (ListView)findViewById(R.id.listGasStations);
    	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    			
			for(int i = 0;i < number; i++){
				// Distance is measured from the coordinates held in SConfig, not from the search
				// point; this local shadows the distance field.
				double distance = Tools.distanceByLngLat(SConfig.myLon, SConfig.myLat, lon.get(i), lat.get(i));
		      		HashMap<String, Object> map = new HashMap<String, Object>();
		      		map.put("textName", name.get(i));	
		      		map.put("textAddress","距该微公交租赁点还有  " + distance + "米" );
		      		map.put("lon", lon.get(i));
		      		map.put("lat", lat.get(i));
		      		info.append("[" + name.get(i) + "];");
		      		// A null or empty phone is shown as the 暂无 placeholder in the list.
		      		if(phone.get(i) != null && !phone.get(i).equals("")){
		      			map.put("phone", phone.get(i));
		      		}else{
		      			map.put("phone", "暂无");
		      		}
		      		listItem.add(map);
			}
			TextColorChangedAdapter listAdapter = new TextColorChangedAdapter(this, listItem);
			mListGasStations.setAdapter(listAdapter); 
			mListGasStations.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int order, long id) {
					Intent intent = new Intent();
					
					// order is the row position, which matches index i in the parallel lists
					// because listItem is built in the same order; the raw phone value is passed,
					// even when empty.
					intent.putExtra("id", busId.get(order));
					intent.putExtra("lon", lon.get(order));
					intent.putExtra("lat", lat.get(order));
					intent.putExtra("name", name.get(order));
					intent.putExtra("serviceTime", serviceTime.get(order));
					intent.putExtra("count", counts.get(order));
					intent.putExtra("phone", phone.get(order));
					intent.putExtra("address", address.get(order));
					intent.setClass(MiniBusStations.this, BMapMiniBus.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
			});

    }
    
    /**
     * 获取站点收藏信息
     * 
     */
    public void getStationCollect(){
    	
    	// The network call runs on a background thread; UI changes are routed through
    	// runOnUiThread or the handler.
    	new Thread(){

			@Override
			public void run() {
				// Type 2 is the same Type collectStation posts, so only this kind of bookmark is
				// requested; user is non-null here because the calls come from the login-only
				// paths.
				String params = new String("Phone=" + user.getPhone() + "&Type=" + 2);
				String data = HttpTools.httpGet("collect/" , "GetCollect", params);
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
						JSONObject json = new JSONObject(data);
						JSONArray objList = json.getJSONArray("List");
						int num = objList.length();
						// With no bookmarks, NoCollect is posted and GetCollectResult is skipped.
						if (num == 0) {
							handler.sendEmptyMessage(NoCollect);
							return;
						}
						collectList = new ArrayList<Collect>();
						for (int i = 0; i < num; i++) {
							JSONObject objItem = objList.getJSONObject(i);
							Collect item = new Collect();
							item.setId(objItem.getInt("Id"));
							item.setPhone(objItem.getString("Phone"));
							item.setStationId(objItem.getInt("StationId"));
							item.setStationType(objItem.getInt("StationType"));
							item.setType(objItem.getInt("Type"));

							// Content is a JSON string nested in each bookmark; only entries with
							// StationType 1 are kept, with lat and lon stored as strings that
							// show() later parses.
							JSONObject jsonMap = new JSONObject(objItem.getString("Content"));
							// 拼装站点收藏启动该界面的数据
							if(item.getStationType() == 1){//站点
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("name", jsonMap.getString("name"));
								// 未传位置时以-1代替
								if(jsonMap.has("lat")){
									map.put("lat", jsonMap.getString("lat"));
									map.put("lon", jsonMap.getString("lon"));
								}else{
									map.put("lat", "-1");
									map.put("lon", "-1");
								}
								map.put("time", jsonMap.getString("time"));
								item.setMap(map);
								collectList.add(item);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
					handler.sendEmptyMessage(GetCollectResult);
				}
			}
		}.start();
    }
    
    /**
     * 删除收藏
     */
    public void delete(int collectID){
    	try {
			String baseUrl = HttpTools.baseUrl;
			// URL is baseUrl + "collect/<id>" + "/?application=..." + "&code=" plus the URL-coded
			// Des2 value of "DeleteCollect".
			String method = "collect/" + collectID;
			String getApplication = "/?application=" + HttpTools.application;
			String getCode = "&code=" + Tools.getUrlCode(Des2.encode("DeleteCollect"));

			String data = baseUrl + method + getApplication + getCode;
			String getStatue = HttpTools.httpDelete2(data);
			// The returned HTTP status is compared as text; only "200" counts as success.
			if (!getStatue.equals("200")) {
				// onClickCollect cleared isCollect before calling, so a failure restores it to
				// true.
				isCollect = true;
				dialogClose();
				setViewEnable(true);
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(DelSucceed);
			}
		} catch (Exception e) {
			isCollect = true;
			dialogClose();
			setViewEnable(true);
			e.printStackTrace();
		}
    	
    }
    
    /**
     * 收藏
     */
    public void collectStation(){
    	
    	try {
		    String baseUrl = HttpTools.baseUrl;
			String method = "collect/";
			String getApplication = "?application=" + HttpTools.application;
			String getCode = "&code="+ Tools.getUrlCode(Des2.encode("Collect"));
			
			// URL is baseUrl + "collect/?application=..." + "&code=" plus the URL-coded Des2 value
			// of "Collect".
			String url = baseUrl + method + getApplication + getCode;
			
			JSONObject json = new JSONObject();
			Calendar localTime = Calendar.getInstance();
			
			int mYear = localTime.get(Calendar.YEAR);
			int mMonth = localTime.get(Calendar.MONTH);
			int mDay = localTime.get(Calendar.DAY_OF_MONTH);
			String time = mYear + "-" + mMonth + "-" + mDay;
			
			// Name, lat and lon are stored so show() can later match this bookmark against the
			// search point by exact coordinates.
			JSONObject jsonMap = new JSONObject();
			jsonMap.put("name", searchName);
			jsonMap.put("lat", myLat);
			jsonMap.put("lon", myLon);
			jsonMap.put("time", Tools.getNowDate());
			
			json.put("Content", jsonMap.toString());
			json.put("Phone", user.getPhone());
			json.put("Type", 2);
			json.put("StationId", -1);
			// StationType 1 matches the filter in getStationCollect, so this bookmark is found on
			// the next fetch.
			json.put("StationType", 1);
			
			String getStatue = HttpTools.httpPost2(url, json.toString());
			// Success posts CollectSucceed, which refetches bookmarks to learn the new server id.
			if(getStatue.equals("200")){
				handler.sendEmptyMessage(CollectSucceed);
			}else{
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
     * 点击“收藏” button
     */
    public void onClickCollect(){
    	// Without a logged-in user only a login prompt is shown.
    	if(user == null){
    		handler.sendEmptyMessage(NOLogin);
    	}else{
    		 ShowDialog();
    		 setViewEnable(false);
    		 // Acts as a toggle: a known bookmark is deleted, otherwise a new one is added when no
    		 // id is held.
    		 if(isCollect){
    			 if(id != -1){
    				 isCollect = false;
    				 delete(id);
    			 }
    		 }else{
    			 if(id == -1){
    				 // isCollect is set before the request; CollectSucceed later switches the
    				 // header to its bookmarked look.
    				 tvStationName.setTextColor(Color.BLACK);
    				 collectImage.setImageResource(R.drawable.icon_collect_no);
    				 isCollect = true;
    				 collectStation();
    			 }
    		 }
    	}
    }
    

    
    // 保存搜索历史记录
    public void savaHistory() {
		System.out.println("savaMicroBus");
    	// Stores the search name, the address passed in the Intent and the coordinates, then
    	// closes the database.
    	HashMap<String, Object> Address = new HashMap<String, Object>();
		Address.put("textName", searchName);
		Address.put("textAddress", historyAddress);
		Address.put("lon", myLon);
		Address.put("lat", myLat);

		DatabaseAdapter db = new DatabaseAdapter(this);
		db.insertRecordMiniBus(Address);
		db.close();
    }
    
    
    /**
     * 显示界面
     */
    public void showView(){
    	// 传入了history参数时，保存历史记录
    	if (hasHistory == 1) {
			savaHistory();
    		
    	}
		// Cleared here so later GetCollectResult or NoCollect messages, such as the refetch after
		// CollectSucceed, do not rebuild the view.
		firstShow = false;
       tvStationInfo.setText(String.format("共找到%1$d个站点" , number));

        // Names longer than 17 characters get a 12sp font so they fit in the header.
        if(searchName.length() > 17){
    	tvStationName.setTextSize(12);
        }
    	tvStationName.setText(searchName);
    	collectImage.setVisibility(View.VISIBLE);
    	message.findViewById(R.id.layoutShare).setVisibility(View.VISIBLE);

      	// Bookmarked points show a blue name and the filled icon; others show black with the empty
      	// icon.
      	if(isCollect){
      		tvStationName.setTextColor(Color.BLUE);
   		    collectImage.setImageResource(R.drawable.icon_collect_yes);
      	}else{
    	  tvStationName.setTextColor(Color.BLACK);
  		collectImage.setImageResource(R.drawable.icon_collect_no);
      	}
      	
    	// The name and the icon both toggle the bookmark through onClickCollect.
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
    	
    	// initList runs before dialogClose, so the dialog stays until the list is built and info
    	// is ready for sharing.
    	initList();
    	dialogClose();
    }
    @Override
    public void show() {
        // Code 0 sends logged-in users through GoToCollect, then GetCollectResult or NoCollect,
        // before showView; other users see the list at once.
        switch(handler.tag){
        case -2 :
        	Tools.toast(this , SConfig.error);
        	finish();
        case -1 :
        	setViewEnable(true);
            Tools.toast(this , "访问服务器失败");
            finish();
            break;
        case 0 :
        	if(isLogin){
        		handler.sendEmptyMessage(GoToCollect);
        	}else{
        		showView();
            	setViewEnable(true);
        	}
            break;
        case 1 :
        	setViewEnable(true);
            Tools.toast(this, "查询无结果");
            finish();
            break;
        case 2 :
        	Tools.toast(this, "获取的数据不正确，解析失败");
        	dialogClose();
        	setViewEnable(true);
        	finish();
            break;
            
        case GoToCollect:
        	getStationCollect();
        	break;
        case GetCollectResult:
        	// 进行收藏的判断,判断条件为（经度1==经度2 && 纬度1==纬度2）
        	for(int i = 0;collectList != null && i < collectList.size();i++){
        		double lat = Double.valueOf(collectList.get(i).getMap().get("lat"));
        		double lon = Double.valueOf(collectList.get(i).getMap().get("lon"));
        		
        		if(myLat == lat && myLon == lon){
        			id = collectList.get(i).getId();
	    			isCollect = true;
	    			break;
        		}
        	}
        	// Only the first bookmark result builds the view; later results just update id and
        	// isCollect.
        	if (firstShow) {
				showView();
        		setViewEnable(true);
        	}
        	break;
        case  CollectSucceed:
			// The refetch fills in id for the new bookmark so a later click can delete it; since
			// firstShow is false the view is not rebuilt.
			getStationCollect();

        	isCollect = true;
        	 tvStationName.setTextColor(Color.BLUE);
			 collectImage.setImageResource(R.drawable.icon_collect_yes);

			 dialogClose();
			 setViewEnable(true);
			 
        	break;
        case  NOLogin:
        	Tools.toast(this, "请先登录");
           	dialogClose();
        	setViewEnable(true);
        	break;
        case DelSucceed:
        	// Resetting id to -1 lets the next click add a bookmark again.
        	id = -1;
        	isCollect = false;
			 tvStationName.setTextColor(Color.BLACK);
			 collectImage.setImageResource(R.drawable.icon_collect_no);
           	 dialogClose();
             setViewEnable(true);
            break;
        case NoCollect:
        	// With no bookmarks the first load still builds the view; afterwards only the dialog
        	// and cover are cleared.
        	if (firstShow) {
				showView();
        		setViewEnable(true);
			}else{
				dialogClose();
				setViewEnable(true);
			}
        	break;

        }
    }
    
    /**
     * true hides the cover so the screen accepts input; false shows it and blocks touches.
     */
    public void setViewEnable(boolean able){
    	if(able){
        	viewCover.setVisibility(View.GONE);
        }else{
        	viewCover.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The bookmark list is released when the activity is destroyed.
    	if(collectList != null){
    		collectList.clear();
    		collectList = null;
    	}
    }
    
}
