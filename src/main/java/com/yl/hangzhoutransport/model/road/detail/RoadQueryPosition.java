/*
 * Lets the user look up live traffic on roads near a point: either the device's own location or a
 * place picked from a Baidu keyword search in the configured city. Three panels share the screen
 * and are switched by visibility: the saved-road history, the list of candidate places, and the
 * list of nearby roads. Results come back through one Handler, and its message code decides which
 * toast appears and which panel stays visible. The fields lat and lon carry the chosen point into
 * the nearby-road request. Picking a nearby road saves it as history in the local database and
 * opens the map activity at that row's coordinates.
 */
package com.yl.hangzhoutransport.model.road.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MyRoadInfoAdapter;
import com.yl.hangzhoutransport.adapter.MySimpleAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.AddressPoint;
import com.yl.hangzhoutransport.data.NearRoadInfo;
import com.yl.hangzhoutransport.data.RoadHistroy;
import com.yl.hangzhoutransport.db.DatabaseAdapter;
import com.yl.hangzhoutransport.mainbmap.MainBMapInfo;
import com.yl.hangzhoutransport.widget.DelListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时路况查询
 */

public class RoadQueryPosition extends TitleActivity{

    /**
     * Cover view looked up in initView; the code shown here never uses it again.
     */
    private View view_convert;
    private ListView info_list;
    private RelativeLayout locate,search;
    private EditText address_input;
    private DelListView road_histroy;
    private Button road_histroy_del;
    private RelativeLayout lay_histroy;
    private LinearLayout lay_point,lay_detail;
    private ListView point_list;
    private Handler handler;
    /**
     * Set when a history row is deleted; the code shown here never reads it.
     */
    private boolean isDelete = false; 
    /**
     * Index of the history row whose delete button was last pressed, taken from the button tag
     * that getView sets; -1 until the first delete.
     */
    public int delPosition = -1;// 上一次删除的位置  
    /**
     * Nearby roads parsed by initDataRoad. It is replaced only when the server returns at least
     * one road, so an empty reply leaves the previous list in place.
     */
    List<NearRoadInfo> infoLists;
    ListAdapter adapter;
    /**
     * Saved history rows. ListAdapter reads this field on every call, so reassigning it and
     * calling notifyDataSetChanged is enough to refresh the list.
     */
    ArrayList<RoadHistroy> lists;
    /**
     * Query point for the nearby-road request, written by the locate button or by a tap in the
     * place list.
     */
    double lat,lon;
    String address = SConfig.myAddress;
    
    private MKSearch mSearch = null;// 搜索模块，也可去掉地图模块独立使用
    private MyApplication app = null;
    /**
     * Results of the latest place search, held as parallel lists with the same index; initList
     * reads them when message 3 arrives.
     */
    private AddressPoint addressPoint=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roadhistroy);
        initView();
        initTitle("实时路况查询", true, R.drawable.icon_main_ivmap);
        app = (MyApplication) this.getApplication();  
          
        // The Baidu map manager is shared through the application class and must exist before
        // initData hands it to MKSearch.init, so it is created once here if no earlier screen did
        // so.
        if (MyApplication.mBMapMan == null) {  
            MyApplication.mBMapMan = new BMapManager(getApplication());  
            // 如果BMapManager没有初始化则初始化BMapManager  
            MyApplication.mBMapMan.init(new MyApplication.MyGeneralListener());  
        } 
        initListener();
        // Sets up the shared loading dialog and hides it at once; ShowDialog shows it again before
        // each query, and the handler closes it on every outcome.
        initLoading("");
        dialog.dismiss();
        typeRightOnclick=1;
        
        // Message codes: 0 shows the nearby roads, 3 shows the place candidates, 1 means no
        // result, 2 means malformed data, -1 means the server failed, and -2 shows the configured
        // error text. Every code except 0 and 3 returns the screen to the history panel. The click
        // listeners that start a query can only fire after onCreate returns, so the handler
        // already exists by then.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case -2:
                    Tools.toast(RoadQueryPosition.this, SConfig.error);
                    dialogClose();
                    lay_histroy.setVisibility(View.VISIBLE);
                    lay_detail.setVisibility(View.GONE);
                    lay_point.setVisibility(View.GONE);
                    break;
                case -1:
                    Tools.toast(RoadQueryPosition.this, "访问服务器失败");
                    dialogClose();
                    lay_histroy.setVisibility(View.VISIBLE);
                    lay_detail.setVisibility(View.GONE);
                    lay_point.setVisibility(View.GONE);
                    break;
                case 0:
                    show();
                    dialogClose();
                    break;
                case 1:
                    Tools.toast(RoadQueryPosition.this, "查询无结果");
                    dialogClose();
                    lay_histroy.setVisibility(View.VISIBLE);
                    lay_detail.setVisibility(View.GONE);
                    lay_point.setVisibility(View.GONE);
                    break;
                case 2:
                    Tools.toast(RoadQueryPosition.this, "查询到错误的数据");
                    dialogClose();
                    lay_histroy.setVisibility(View.VISIBLE);
                    lay_detail.setVisibility(View.GONE);
                    lay_point.setVisibility(View.GONE);
                    break;
                case 3:
                    dialogClose();
                    // showP fills the list first; the list is then made visible, because the
                    // search button hid it while the query ran.
                    showP();
                    point_list.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
            }
        };
    }
    @Override
    protected void HandleRightOnclick() {
       // The title bar's right button opens the map at the device's own position with type 7, the
       // same type used for a road from history.
       Intent intent=new Intent(this, MainBMapInfo.class);
       intent.putExtra("lon", SConfig.myLon);
       intent.putExtra("lat", SConfig.myLat);
       intent.putExtra("type", 7);
       startActivity(intent);


    }
    /**
     * The adapter is created before the history list exists but is attached to it only in
     * onResume.
     */
    public void initView(){
        adapter = new ListAdapter();
        point_list = (ListView)findViewById(R.id.road_point_list);
        view_convert = findViewById(R.id.view_cover);
        info_list = (ListView)findViewById(R.id.road_info_list);
        locate = (RelativeLayout)findViewById(R.id.histroy_locate);
        
        search = (RelativeLayout)findViewById(R.id.histroy_road_search);
        address_input = (EditText)findViewById(R.id.histroy_road_input);
        road_histroy = (DelListView)findViewById(R.id.histroy_road_list);
        road_histroy_del = (Button)findViewById(R.id.road_histroy_del);
        lay_histroy = (RelativeLayout)findViewById(R.id.list_road_histroy_lay);
        lay_point = (LinearLayout)findViewById(R.id.list_road_position_lay);
        lay_detail = (LinearLayout)findViewById(R.id.list_road_info_lay);
        // The remove listener receives the row's delete button, whose tag is the row position set
        // in getView. The row is deleted by its name, start and end, and the list is then reloaded
        // from the database, so the screen always shows what is stored.
        road_histroy.setRemoveListener(new View.OnClickListener() {  
            
            @Override  
            public void onClick(View v) {  
                isDelete = true;  
                /*****************点击删除之后直接删除数据库对应的数据**********************/
                delPosition = (Integer)v.getTag();
                DatabaseAdapter db = new DatabaseAdapter(RoadQueryPosition.this);
                String name = lists.get(delPosition).getRoadName();
                String start = lists.get(delPosition).getStart();
                String end = lists.get(delPosition).getEnd();
                db.deleteRoadHistroy(name, start, end);
                // Reloading instead of removing index delPosition keeps the positions in the
                // button tags in step with the database order.
                lists = db.getRoadHistroy();
                adapter.notifyDataSetChanged();
                db.close();
                /**************************************************************************/
            }  
        });  
    }
    public void initListener(){
        locate.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                lay_histroy.setVisibility(View.GONE);
                lay_detail.setVisibility(View.VISIBLE);
                lay_point.setVisibility(View.GONE);
                // Locating uses the device position kept in SConfig, not a search result, and goes
                // straight to the nearby-road panel.
                lat = SConfig.myLat;
                lon = SConfig.myLon;
                ShowDialog();
                DataRoad();
            }
        });
        
        search.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                String content = address_input.getText().toString().trim();
                // Input is trimmed first, so input made only of spaces is rejected with a toast
                // and no search is started.
                if(!content.equals("")&&content!=null){
                    Tools.Syso("第一步");
                    lay_histroy.setVisibility(View.GONE);
                    lay_detail.setVisibility(View.GONE);
                    lay_point.setVisibility(View.VISIBLE);
                    // The place list stays hidden until message 3 arrives, so a stale list from an
                    // earlier search never shows while the dialog is up.
                    point_list.setVisibility(View.GONE);
                    ShowDialog();
                    Data();
               
                }else{
                    Tools.toast(RoadQueryPosition.this, "地址不能为空");
                }
            }
        });
        info_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                String roadName = infoLists.get(arg2).getRoadName();
                infoLists.get(arg2).getDricext();
                long speed = infoLists.get(arg2).getSpeed();
                String start = infoLists.get(arg2).getStartName();
                String end = infoLists.get(arg2).getEndName();
                // These coordinates are the query point that initDataRoad stored on every row, not
                // the road's own position.
                double lat = infoLists.get(arg2).getLat();
                double lon = infoLists.get(arg2).getLon();
                Tools.Syso("lat1:"+lat);
                Tools.Syso("lon1:"+lon);
                String speed_detail = null;
                // Speed bands: up to 10 is congested, 11 to 30 is slow, above 30 is clear. For
                // example, a speed of 25 fails the first test and passes the second, giving
                // "道路缓行".
                if(speed<=10){
                    speed_detail="道路拥堵";
                }else if(speed<=30){
                    speed_detail="道路缓行";
                }else{
                    speed_detail="道路顺畅";
                }
                RoadHistroy road = new RoadHistroy();
                road.setStart(start);
                road.setEnd(end);
                road.setRoadName(roadName);
                road.setSpeed(speed_detail);
                road.setLat(lat);
                road.setLon(lon);
                DatabaseAdapter db = new DatabaseAdapter(RoadQueryPosition.this);
                // The tapped road is saved to history before the map opens, so it appears in the
                // history list when this screen resumes.
                db.roadPoint(road);
                db.close();
                Intent intent=new Intent(RoadQueryPosition.this,MainBMapInfo.class);
                intent.putExtra("lon",lon);
                intent.putExtra("lat", lat);
                intent.putExtra("type", 7);
                startActivity(intent);
            }
        });
        road_histroy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // A history row opens the map at the coordinates saved with it, with the same type
                // 7 used for live rows.
                Intent intent=new Intent(RoadQueryPosition.this,MainBMapInfo.class);
                Tools.Syso("lon2:"+lists.get(arg2).getLon());
                Tools.Syso("lat2:"+lists.get(arg2).getLat());
                intent.putExtra("lon",lists.get(arg2).getLon());
                intent.putExtra("lat", lists.get(arg2).getLat());
                intent.putExtra("type", 7);
                startActivity(intent);
            }
        });
        road_histroy_del.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                        DatabaseAdapter db = new DatabaseAdapter(RoadQueryPosition.this);
                        // Clears every saved road and then reloads, which gives an empty list, so
                        // getCount drops to 0.
                        db.deleteALlRoadHistroy();
                        lists = db.getRoadHistroy();
                        adapter.notifyDataSetChanged();
                        db.close();
            }
        });
    }
    @Override
    public void onResume(){
    	 super.onResume();
    	 DatabaseAdapter db = new DatabaseAdapter(this);
         // History is reloaded on every resume, which picks up rows saved just before the map
         // activity was opened.
         lists = db.getRoadHistroy();
         db.close();
         // The adapter is attached only when at least one saved road exists.
         if(lists.size()!=0){
             road_histroy.setAdapter(adapter);
         }
         MobclickAgent.onResume(this);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    /**
     * Shows each history row as a numbered road name, its start-to-end stretch and its speed text.
     * Positions here match indexes in lists.
     */
    class ListAdapter extends BaseAdapter{
        
        @Override
        public int getCount() {
            // A null list counts as empty, so the list view can be drawn before onResume has
            // loaded anything.
            return lists==null?0:lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists==null?null:lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                    ViewHolder holder=null;//标识设,优化 listview
                // Recycled rows keep their ViewHolder in the view tag, which avoids repeated
                // findViewById calls. Every field is set again below, because a recycled row still
                // shows the previous item.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.road_histroy_item, null);//找到布局控件
                    holder = new ViewHolder();
                    holder.num=(TextView) convertView.findViewById(R.id.road_num);
                    holder.name=(TextView) convertView.findViewById(R.id.road_name);
                    holder.start=(TextView) convertView.findViewById(R.id.road_direct);
                    holder.delete=(Button) convertView.findViewById(R.id.delbutton);
                    holder.speed = (TextView)convertView.findViewById(R.id.road_speed);
                    convertView.setTag(holder);//保存holder以便复用
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.name.setText(lists.get(position).getRoadName()+":");
                // Numbering is 1-based: position 0 shows "1、".
                holder.num.setText((position+1)+"、");
                holder.start.setText(lists.get(position).getStart()+"至"+lists.get(position).getEnd()+".");
                holder.speed.setText(lists.get(position).getSpeed());
                // The position tag lets the DelListView remove listener know which row's delete
                // button was pressed.
                holder.delete.setTag(position);
                return convertView;
            }

            private final class ViewHolder{
                public TextView num;
                public TextView name;
                public TextView start;
                public TextView speed;
                public Button delete;
        }
    }
    /**
     * Fetches the roads within the fixed 1000 distance and speed value 20 around lat and lon, and
     * returns true only when at least one road was parsed. For example, lon 120.15 and lat 30.28
     * give the query "longitude=120.15&latitude=30.28&distance=1000&speed=20".
     */
    @Override
    public boolean initDataRoad(){
    	boolean oper = false;
    	String LonParam = "longitude="+lon;
    	String LatParam = "&latitude="+lat;
    	String distanceParam = "&distance=1000";
    	String speedParam = "&speed=20";
        String param = LonParam+LatParam+distanceParam+speedParam;
        String json = HttpTools.httpGet("road/nearby/", "FindNearbyRoad", param);
        // A null reply is reported as "no result" (code 1), the same as an empty list.
        if(json==null){
            handler.sendEmptyMessage(1);
        }else{
            try {
                JSONObject jo = new JSONObject(json);
                JSONArray ja = jo.getJSONArray("List");
                if(ja.length()>0){
                    infoLists = new ArrayList<NearRoadInfo>();
                    for(int i=0;i<ja.length();i++){
                        JSONObject objects = ja.getJSONObject(i);
                       NearRoadInfo list = new NearRoadInfo();
                           list.setRoadName(objects.getString("Name"));
                           list.setDricext(objects.getString("DirectName"));
                           list.setEndName(objects.getString("EndName"));
                           list.setSpeed(objects.getLong("Speed"));
                           list.setStartName(objects.getString("StartName"));
                           // Each road is stamped with the query point, so every row in one reply
                           // carries the same coordinates.
                           list.setLat(lat);
                           list.setLon(lon);
                           infoLists.add(list);
                           System.out.println("lists:"+lists);
                    } 
                    handler.sendEmptyMessage(0); 
                    oper = true;
                    
                }else{//没有数据
                    handler.sendEmptyMessage(1);
                }
            } catch (JSONException e) {
                // Any missing key or wrong type in any row drops the whole reply with code 2, and
                // message 0 is not sent.
                handler.sendEmptyMessage(2);//服务器返回数据格式不正确
                e.printStackTrace();
            }       
                
               
        }
        return oper;
    }
    /**
     * Starts an asynchronous Baidu place search and returns true at once. The result reaches the
     * Handler later through onGetPoiResult; none of the other callbacks do anything.
     */
    @Override
    public boolean initData(){
        Tools.Syso("第二步");
        // Read into a final local so the listener can record the search text with its results.
        final String content = address_input.getText().toString().trim();
        Tools.Syso("6");
        // A new MKSearch is built for every search, tied to the shared map manager created in
        // onCreate.
        mSearch = new MKSearch();
        mSearch.init(MyApplication.mBMapMan, new MKSearchListener() {
              
              @Override
              public void onGetAddrResult(MKAddrInfo res, int error) {
                  
              }
              @Override
              //此处对返回的List坐标进行操作。
              public void onGetPoiResult(MKPoiResult res, int type, int error) {
                  
                  // A nonzero error code, a null result and a result with no places all send code
                  // 1.
                  if (error == 0 && res != null) {
                      int  searchNumber = res.getCurrentNumPois();
                       if(searchNumber>0){//服务器返回的搜索数据。类型，数量，名称，经纬度；
                           addressPoint = new AddressPoint();
                           addressPoint.searchName = content;
                           addressPoint.searchNumber=searchNumber;
                           addressPoint.name = new ArrayList<String>();
                           addressPoint.address = new ArrayList<String>();
                           addressPoint.lon = new ArrayList<Double>();
                           addressPoint.lat = new ArrayList<Double>();
                          for (int i = 0; i < searchNumber; i++) {
                              // Index i walks getAllPoi in step with getCurrentNumPois, so entry i
                              // of each of the four lists describes the same place.
                              MKPoiInfo info = res.getAllPoi().get(i);
                              String  poiName = info.name;
                              String address = info.address ;
                              int ePoiType = info.ePoiType;
                              // The SDK gives coordinates in millionths of a degree; for example,
                              // 30280000 / 10^6 = 30.28.
                              double lon = (double) (info.pt.getLongitudeE6()/Math.pow(10, 6));
                              double lat = (double) (info.pt.getLatitudeE6()/Math.pow(10, 6));
                              addressPoint.name.add(poiName);
                              addressPoint.address.add(address);
                              addressPoint.lon.add(lon);
                              addressPoint.lat.add(lat);
                              System.out.println("name="+poiName+" "+"lon="+lon+" "+"lat="+lat);
                              System.out.println("ePoiType="+ePoiType+" "+"lat="+address);
                              
                          }
                          handler.sendEmptyMessage(3); 
                      }else{//若没有，发送消息来提醒用户；
                          handler.sendEmptyMessage(1);
                      }
                      
                  } else { 
                      handler.sendEmptyMessage(1);
                  } 
              }
              @Override
              public void onGetBusDetailResult(MKBusLineResult result,int iError) {
                  
              }
              @Override
              public void onGetDrivingRouteResult(MKDrivingRouteResult res,int error) {
                  
              }
              @Override
              public void onGetTransitRouteResult(MKTransitRouteResult res,int error) {
                  
              }
              @Override
              public void onGetWalkingRouteResult(MKWalkingRouteResult res,int error) {
                  
              }
              @Override
              public void onGetPoiDetailSearchResult(int type, int iError) {
                  
              }
              @Override
              public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
                  
              } 
			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {
				
			}
          });
           // The search is limited to the city set in SConfig, using the trimmed input text.
           mSearch.poiSearchInCity(SConfig.city, content);
           
            return true;
    }
    @Override
    public void show(){
        // A new MyRoadInfoAdapter over the freshly parsed infoLists replaces the previous one on
        // each successful query.
        MyRoadInfoAdapter adapter = new MyRoadInfoAdapter(this, infoLists);
        info_list.setAdapter(adapter);
    }
    public void showP(){
        Tools.Syso("第四部步");
        initList();
    }
    /**
     * Turns the latest place results into name and address rows for MySimpleAdapter; the keys
     * "textName" and "textAddress" map in that order onto the two text views.
     */
    public void initList(){
        Tools.Syso("第五步");
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); 
        // Loops up to searchNumber, which onGetPoiResult set equal to the length of each list it
        // filled.
        for(int i=0;i<addressPoint.searchNumber;i++){
             
            HashMap<String, Object> map = new HashMap<String, Object>(); 
            map.put("textName", addressPoint.name.get(i)); 
            map.put("textAddress", addressPoint.address.get(i)); 
            listItem.add(map); 
        }
         
        MySimpleAdapter listItemAdapter = new MySimpleAdapter(this,listItem,
                R.layout.road_position_item,
                  new String[] {"textName", "textAddress"},
                  new int[] {R.id.textName,R.id.textAddress}
              ); 
        
        point_list.setAdapter(listItemAdapter);
        // A tapped place becomes the query point: its index picks the matching coordinates from
        // addressPoint, and the screen then switches to the nearby-road panel and starts that
        // request.
        point_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int order,
                    long arg3) {
                lay_histroy.setVisibility(View.GONE);
                lay_detail.setVisibility(View.VISIBLE);
                lay_point.setVisibility(View.GONE);
                lat = addressPoint.lat.get(order);
                lon = addressPoint.lon.get(order);
                ShowDialog();
                DataRoad();
            }
        });
    }

}
