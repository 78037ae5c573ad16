/*
 * Shows the stations of one bus line in one direction as a horizontal strip, marks live bus
 * positions on it, and lets the user flip direction, open a map, share, and add or remove the line
 * from their collection. The first load starts from onResume, and the parsed line response is kept
 * in jsonData so a direction flip rebuilds the list without another request. Worker threads do the
 * network work and report back by sending message codes through handler, and show() switches on
 * handler.tag over those same codes to drive the UI. Once the list is built, updata() fetches
 * arrivals, posts HANDLE_MSG_UI_LINE for setBus(), and re-posts HANDLE_MSG_UPDATE every updateTime
 * ms. currThread and beforeThread keep a single refresh chain alive across reloads, and onPause
 * and onDestroy clear the flags and pending messages that keep it going.
 */
package com.yl.hangzhoutransport.model.bus;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.Des2;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.BusLineStationList;
import com.yl.hangzhoutransport.data.BusToStation;
import com.yl.hangzhoutransport.data.Collect;
import com.yl.hangzhoutransport.data.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusLineStations extends TitleActivity{
	private ImageButton collectImage;
	private RelativeLayout layoutShare;
	
	private LayoutInflater mInflater;
	/**
	 * This and the following view arrays hold one entry per station, are allocated in initList
	 * with length busLine.stationNum, and are indexed by the station's position along the line.
	 */
	private TextView[] showNumber;
	private TextView[] showNumberIn;
	private TextView[] textName;
	private View[] viewLeft;
	private View[] viewRight;
	private View[] viewStationPiont;
	private View[] midView;
	private View[] midViewNull;
	private RelativeLayout[] ll_stationName;
	private RelativeLayout line_SEChange;
	
	private HorizontalScrollView scrollBusLine;
	
	private TextView tvBtmInfo;
	private LinearLayout linearLine;
	private TextView textLine;
	private TextView textLineTime;
	private TextView textStarttoEnd;
	private TextView textLinePriceMsg;
	private TextView tvLineStart;
	private TextView tvLineEnd;
	private TextView tv_show;
	private View viewCover;
	
	/**
	 * Kept as the string extra; parsed with Integer.parseInt for busLine.id and compared as text
	 * against the "id" stored in each collection record.
	 */
	private String lineId;	
	private String lineName;
	/**
	 * Selects "uplist" or "downlist" from the line response and maps to direct 1 or 2.
	 */
	private boolean isUp;
	private String startName;
	private String endName;
	private String price;
	private String priceInfo;
	/**
	 * Starts as the intent's time text; after a load it becomes busLine.SE, the start-end names
	 * from the line object.
	 */
	private String LineInfo;//字符串时间
	private String MoreInfo;
	/**
	 * Id of the final station in the current direction; it ends the arrival query path and is
	 * saved with a collection as endId.
	 */
	private int lastStationId;
	/**
	 * Present only when the page was opened from a station; its presence sets isClickStaion and it
	 * is matched against busLine.stationId to find index.
	 */
	private String stationId;
	
	private int direct=0;
	/**
	 * Delay in milliseconds for sendEmptyMessageDelayed, so 12000 gives one arrival refresh every
	 * 12 seconds.
	 */
	private int updateTime=12000;
	/**
	 * True while refreshing is wanted; set by onResume and openUpdate, cleared by onPause and
	 * closeUpdate, and checked before posting HANDLE_MSG_UI_LINE and before showing the loading
	 * dialog.
	 */
	private boolean isUpdate;
	private boolean isShow;
	/**
	 * Set once the direction is flipped; from then on a successful load builds the list directly
	 * instead of first fetching the collection.
	 */
	private boolean exChange=false;
	private final int HANDLE_MSG_UPDATE_LINE=101;
	private final int HANDLE_MSG_UI_LINE=102;
	private final int HANDLE_MSG_UPDATE=103;
	
	/**
	 * Cleared by onPause and closeUpdate; while false, updata() neither reschedules nor runs its
	 * failure callback.
	 */
	private boolean mFlag=true;
	private String sharelinetype="";
	private String shareservicetime="";
	/**
	 * True until initList runs; collection results build the list only while it is still true, so
	 * later collection refreshes only update the star.
	 */
	private boolean firstShow=true;
	private SharedPreferences settings;
	private boolean isLogin=false;
	
	/**
	 * Message codes for the collection flow, handled in show() alongside the load codes 0, 1, 2,
	 * -1 and -110.
	 */
	public final int GoToCollect=1001;
	public final int GetCollectResult=1002;
	public final int CollectSucceed=1003;
	public final int NOLogin=1004;
	public final int DelSucceed=1005;
	public final int NoCollect=1006;
	public final int QUERY_COLLECT_RESULT_ERROR=1007;
	
	private boolean isCollect=false;
	/**
	 * Server id of this line's collection record, or -1 when not collected; delete(id) sends it in
	 * the path.
	 */
	private int id=-1;
	
	private User user=null;
	public final int ISBack=1100;
	public final int CollectEmpty=1007;
	/**
	 * True when opened from a station; colouring and scrolling then centre on that station instead
	 * of the nearest one.
	 */
	private boolean isClickStaion=false;
	/**
	 * Reset to 1000 for each build; a station counts as near only at 500 or less, in whatever unit
	 * Tools.distanceByLngLat returns.
	 */
	private double minDistance=1000;
	private LoginUser loginUser;
    private boolean hasGetToStation;
	 
	private View rightView;
	
	/**
	 * Incremented each time a line load succeeds; beforeThread trails it, and a HANDLE_MSG_UPDATE
	 * refreshes only when the two are equal.
	 */
	private int currThread;
	private int beforeThread=1;
	  /**
	   * Unboxes a list of coordinates into a primitive array for an Intent extra; an empty list
	   * gives an empty array.
	   */
	  public double[] listToArray(List<Double> doubleList)
	    {
	    
	        double[] doubleArray = new double[doubleList.size()];
	        for(int i=0;i<doubleList.size();i++){
	            doubleArray[i] = (double) doubleList.get(i);
	        }   
	                               
	        return doubleArray;
	    }
  /**
   * Position of the clicked station in the strip; stays 0 when no station id was passed.
   */
  private int index;
/**
 * Position of the station nearest the device, meaningful only while minDistance is 500 or less.
 */
private int minIndex;
private BusLineStationList busLine;
private BusToStation busToStation;
/**
 * Full line response from initData, holding both direction lists; getLineStations reuses it on a
 * direction flip.
 */
private JSONObject jsonData;
/**
 * The user's saved lines of type 3; filled on a worker thread and read in show() under
 * GetCollectResult.
 */
private ArrayList<Collect> collectList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bus_line_stations);
		super.onCreate(savedInstanceState);
		
		typeRightOnclick=1;
		initTitle("线路详情", true, R.drawable.icon_top_map_n);
		rightView=findViewById(R.id.buttonRight);
		handler = new QueryHandler(BusLineStations.this);
	
		Intent intent=getIntent();
		lineId=intent.getStringExtra("id");
		lineName=intent.getStringExtra("name");
		isUp=intent.getBooleanExtra("isUp", true);
		priceInfo=intent.getStringExtra("priceInfo");
		// An unknown price arrives as "-1元" in the extra and is shown as " 暂无"; the extra has to
		// be present, since replace is called on it directly.
		priceInfo=priceInfo.replace("-1元"," 暂无");
		LineInfo=intent.getStringExtra("timeInfo");
		startName=intent.getStringExtra("startName");
		endName=intent.getStringExtra("endName");
		stationId=intent.getStringExtra("stationId");
		// A station id in the intent means the page was opened from that station.
		if(stationId!=null){
			isClickStaion=true;
		}
		settings=getSharedPreferences("login_RememberPwd", 0); 
		loginUser=LoginUser.getInstance();
        // When the stored login flag is set but no user is in memory, a User holding only the
        // remembered phone is built so collection requests can still send a phone number.
        isLogin=settings.getBoolean("isLogin", false);
        if(isLogin){
        	if(loginUser.getNowUser()==null){
        		  user=new User();
                  user.setPhone(settings.getString("login_usn", "")); 
        	}
        	
        }
		settings=getSharedPreferences("login_RememberPwd", 0); 
		// A user already logged in for this session replaces that stub.
		if(loginUser.getNowUser()!=null){
			this.user=loginUser.getNowUser();
		}
		
		 // findViews runs here so that linearLine exists when onResume checks it and starts the
		 // first load.
		 findViews();
	}
	
	
	@Override
	protected void onPause() {
		// Clearing both flags and removing both refresh codes stops the arrival refresh chain
		// while the page is hidden; onResume restarts it.
		this.mFlag=false;
		this.isUpdate=false;
		if(handler!=null){
			handler.removeMessages(HANDLE_MSG_UPDATE);
			handler.removeMessages(HANDLE_MSG_UPDATE_LINE);
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		this.mFlag=true;
		this.isUpdate=true;
		if(this.isShow&&handler!=null){
			// Making beforeThread equal to currThread before restarting lets the next
			// HANDLE_MSG_UPDATE pass the equality check in show() and refresh.
			this.beforeThread=this.currThread;
			openUpdate();
		}
		// On the first resume busLine is still null, so the strip is cleared, the loading dialog
		// and cover go up, and Data() starts the load.
		if(this.busLine==null&&linearLine!=null){
			linearLine.removeAllViews();
			linearLine.invalidate();
			ShowDialog();
			Data();
			setViewEnable(false);
		}
		// Re-reads the login flag so that a login done on another screen takes effect on return.
		this.isLogin=settings.getBoolean("isLogin", false);
		if(this.isLogin&&loginUser.getNowUser()!=null){
			this.user=loginUser.getNowUser();
		}
		super.onResume();
	}
	
	/**
	 * The cover view is shown while input should be blocked; load and collection paths pair
	 * setViewEnable(false) with a later setViewEnable(true) from show() or closeDialogOnUi.
	 */
	public void setViewEnable(boolean isEnable){
		if(isEnable){
			viewCover.setVisibility(View.GONE);
		}else{
			viewCover.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void getShareContent(int shareType) {
		super.getShareContent(shareType);
		String strDirect="上行";
		if(!isUp){
			strDirect="下行";
		}
		// Produces text such as "[name]上行 (A -> B)" followed by the service time, the price info
		// and a shared closing string.
		content=String.format("[%s]%s (%s -> %s),\n服务时间:%s\n%s,\n%s", lineName,strDirect,startName,endName,
				LineInfo,priceInfo,getResources().getString(R.string.share_moreinfo));
	}
	@Override
	protected void HandleRightOnclick() {
		super.HandleRightOnclick();
		// Passes station names and coordinates to the map as parallel arrays, each only when
		// non-empty; busLine is read without a null check, so this relies on a loaded line.
		Intent intent=new Intent(BusLineStations.this,BusLineStationMap.class);
		 if(busLine.stationName!=null && busLine.stationName.size()>0){
             intent.putStringArrayListExtra("busLineNameList",(ArrayList<String>)busLine.stationName);
		 }
         if(busLine.stationLat!=null && busLine.stationLat.size()>0){
             intent.putExtra("busLineLatList",listToArray(busLine.stationLat));
         }
         if(busLine.stationLon!=null && busLine.stationLon.size()>0){
             intent.putExtra("busLineLonList",listToArray(busLine.stationLon));
         }
		startActivity(intent);
	}
	
	//界面控件
	public void findViews(){
		viewCover=findViewById(R.id.view_cover);
		collectImage=(ImageButton)findViewById(R.id.collectImage);
		// Toggles this line's collection: with no user it posts NOLogin; otherwise a worker thread
		// deletes the saved record by id or posts a new one, keeping the network call off the UI
		// thread.
		collectImage.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
					setViewEnable(false);
				    if(user==null){
				    	if(handler!=null){
				    	  handler.sendEmptyMessage(NOLogin);
				    	}
				    }else{
                        ShowDialog();
				    	new Thread(){
				    		public void run() {
				    			    // Prepares a Looper for the worker thread; because quit() is
				    			    // called before loop(), loop() returns at once instead of
				    			    // keeping the thread alive.
				    			    Looper.prepare();
									if(isCollect){
										delete(id);
									}else{
										collectStation();
									}
								    Looper.myLooper().quit();
								    Looper.loop();
							}
				    	}.start();
				    }
			}
			
		});
		layoutShare=(RelativeLayout)findViewById(R.id.layoutShare);
		layoutShare.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Drops the share popup up and to the left of layoutShare: the x offset is -(5 ×
				// background width − button width), so a 40 px background and a 60 px button give
				// −140, and y moves up by both heights.
				popWindow.showAsDropDown(layoutShare, -(popView.getBackground().getIntrinsicWidth()*5-layoutShare.getWidth()),-(popView.getBackground().getIntrinsicHeight()+layoutShare.getHeight()));
			}
		});
		textLine=(TextView)findViewById(R.id.textLineName);
		// Tapping the line name runs the same collect toggle as the star.
		textLine.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				setViewEnable(false);
			    if(user==null){
			    	if(handler!=null){
			    	  handler.sendEmptyMessage(NOLogin);
			    	}
			    }else{
			    	 ShowDialog();
			    	new Thread(){
			    		public void run() {
			    			   Looper.prepare();
									if(isCollect){
										delete(id);
									}else{
										collectStation();
									}
									Looper.myLooper().quit();
									Looper.loop();
							}
			    	}.start();
			    }
			}
			
		});
		textLineTime=(TextView)findViewById(R.id.textTime);
		// Header texts come from the intent at first; case 0 of show() overwrites them after the
		// load.
		textLineTime.setText(LineInfo);
		
		textLine.setText(lineName);
		
		textStarttoEnd=(TextView)findViewById(R.id.textStartToEnd);
		textStarttoEnd.setText(startName+"-"+endName);
		
		textLinePriceMsg=(TextView)findViewById(R.id.textLinePriceMsg);
		textLinePriceMsg.setText(priceInfo);
		
		tvLineStart=(TextView)findViewById(R.id.tvLineStart);
		tvLineStart.setText(startName);
		
		tvLineEnd=(TextView)findViewById(R.id.tvLineEnd);
		tvLineEnd.setText(endName);
		
		linearLine=(LinearLayout)findViewById(R.id.linearBusLine);
		
		line_SEChange=(RelativeLayout)findViewById(R.id.line_SEChange);
		line_SEChange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipping reuses jsonData: isUp is inverted, the start and end names are swapped
				// for immediate display, the clicked-station highlight is dropped, and
				// getLineStations rebuilds busLine on the UI thread, ending in message 0; exChange
				// makes that case skip the collection fetch.
				exChange=true;
				isUp=!isUp;
				String temp=startName;
				startName=endName;
				endName=temp;
				textStarttoEnd.setText(startName+"-"+endName);
				isClickStaion=false;
				if(busLine!=null){
					busLine.clear();
					busLine=null;
				}
				if(linearLine!=null){
				  linearLine.removeAllViews();
				  linearLine.invalidate();
				}
				ShowDialog();
				getLineStations();
				setViewEnable(false);
			}
		});
		scrollBusLine=(HorizontalScrollView)findViewById(R.id.scrollBusLine);
	}
	public void initList() {
		// Cleared first so that later collection results do not rebuild the strip.
		firstShow=false;
		tvBtmInfo=(TextView)findViewById(R.id.tvBtmInfo);
			// For each station, a station row and a spacer row are inflated, their parts go into
			// the per-station arrays, and the clicked station's position and the nearest station
			// are found before the highlights are applied.
			int number=busLine.stationNum;
			mInflater = getLayoutInflater();  
			showNumber=new TextView[number];
			showNumberIn=new TextView[number];
			viewLeft=new View[number];
			viewRight=new View[number];
			viewStationPiont=new View[number];
			textName=new TextView[number];//站点名称
			ll_stationName=new RelativeLayout[number];
			midView=new View[number];
			midViewNull=new View[number];
			minDistance=1000;
			for(int i=0;i<number;i++){
				
				View layout,layout2;
				layout=mInflater.inflate(R.layout.bus_line_stations_list, null); 
				layout2=mInflater.inflate(R.layout.bus_line_stations_null, null); 
				midViewNull[i]=layout2.findViewById(R.id.lineBusMiddle_null);
				// The spacer after the last station hides its connecting line, so the strip ends
				// at the terminus.
				if(i==number-1){
					layout2.findViewById(R.id.vStationLine).setVisibility(View.INVISIBLE);
				}
				
				viewRight[i]=layout.findViewById(R.id.lineBusRight);
				midView[i]=layout.findViewById(R.id.lineBusMiddle);
				viewStationPiont[i]=layout.findViewById(R.id.vStationPoint);
				textName[i]=(TextView)layout.findViewById(R.id.textStationName);
				ll_stationName[i]=(RelativeLayout)layout.findViewById(R.id.ll_stationName);
				// First and last station points get start and end icons; middle ones keep the
				// layout's default.
				if(i==0){
					viewStationPiont[i].setBackgroundResource(R.drawable.icon_bus_start);
				}else if(i==number-1){
					viewStationPiont[i].setBackgroundResource(R.drawable.icon_bus_end);
				}
				
				String stationName=busLine.stationName.get(i);
				if(isClickStaion){
				    // stationId is parsed on every iteration, so it has to be numeric or this
				    // throws.
				    int id=Integer.valueOf(this.stationId);
				    if(id==busLine.stationId.get(i)){
				    	index=i;
				    }
				}
				// Distance is computed only when a nonzero latitude is known; a station replaces
				// the minimum only when strictly closer, so on a tie the earlier station is kept.
				if(SConfig.myLat!=0){   
				double distance=Tools.distanceByLngLat(SConfig.myLon, SConfig.myLat, busLine.stationLon.get(i), busLine.stationLat.get(i));
				if(distance<minDistance){
					minIndex=i;
					minDistance=distance;
				}
				}
				textName[i].setText(stationName);
				// The tag carries the position, so the click handler looks up name, id and
				// coordinates by it.
				textName[i].setTag(i);
				
				// Opening a station passes its name, id and coordinates to BusStation and finishes
				// this page.
				textName[i].setOnClickListener(new View.OnClickListener(){
					public void onClick(View arg0) {
						Intent iIntent = new Intent();
						iIntent.putExtra("name", BusLineStations.this.busLine.stationName.get((Integer) arg0.getTag()));
						iIntent.putExtra("id", String.valueOf(BusLineStations.this.busLine.stationId.get((Integer) arg0.getTag())));
						iIntent.putExtra("lon", BusLineStations.this.busLine.stationLon.get((Integer) arg0.getTag()));
						iIntent.putExtra("lat", BusLineStations.this.busLine.stationLat.get((Integer) arg0.getTag()));
						iIntent.putExtra("info", "");
						iIntent.setClass(BusLineStations.this, BusStation.class);
						startActivity(iIntent);
						overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
						finishActivity();
					}
				});
				
				// Each station adds two children, so linearLine ends with 2 × stationNum views.
				linearLine.addView(layout);
				linearLine.addView(layout2);
				linearLine.invalidate();
				// The scroll is posted to run after this method returns; with wind = 58 dp, a
				// clicked station at position 5 scrolls to 3 × wind, leaving two stations to its
				// left. Without a clicked station, index is 0 and the posted scroll only targets a
				// negative x, with no red colouring.
				if(i==index){
					 final int wind=Tools.dip2px(58);
				  	Runnable runnable = new Runnable() {
					     @Override
					     public void run() {
					    	 if(isClickStaion){
					    		textName[index].setTextColor(Color.RED);
					    	  }
					    	  scrollBusLine.smoothScrollTo((index-2)*wind, 210);
					      }
					};
				    Handler handler = new Handler();  
				    handler.post(runnable);
				}              
			}
			// The nearest station is highlighted only within 500; its point icon depends on
			// whether it is last, first or in between, and the posted scroll leaves one station
			// before it unless a clicked station takes priority.
			if(minDistance<=500){
			  textName[minIndex].setTextColor(getResources().getColor(R.color.station_name_near));
			  ll_stationName[minIndex].setBackgroundColor(getResources().getColor(R.color.station_name_bg));
			  if(minIndex==busLine.stationNum-1){
				  viewStationPiont[minIndex].setBackgroundResource(R.drawable.icon_line_station_point_center);
			  }else if(minIndex==0){
				  viewStationPiont[minIndex].setBackgroundResource(R.drawable.icon_line_station_point_center_start);
			  }else{
				  viewStationPiont[minIndex].setBackgroundResource(R.drawable.icon_line_station_point_center_end); 
			  }
			  Runnable runnable = new Runnable() {
				     @Override
				     public void run() {
				    	     if(!isClickStaion){
				    		 scrollBusLine.smoothScrollTo((minIndex-1)*Tools.dip2px(58), 210);
				    	     }      
				      }
				};
			    Handler handler = new Handler();  
			    handler.post(runnable);
			}
			setStationColor();
	}
    public void setBus(){
    	// Redraws bus markers from busToStation after resetting all icons; for each station except
    	// the last, the first arrival entry with the same station id places one marker.
    	int oldId,newId;
    	int before=0,after=0;
    	boolean isHasBus;
    	setmidViewNull();
	    setStationNameColor();
	    if(busLine!=null){
	    	// Stopping before the last station keeps midView[i+1] in range.
	    	int nNum=busLine.stationNum-1;
	    	for(int i=0;i<nNum;i++){
	    		  oldId=busLine.stationId.get(i);
	    		  isHasBus=false;
	    		for(int j=0;j<busToStation.number;j++){
	    			newId=busToStation.stationId.get(j);
	    			if(newId==oldId){
	    				before=busToStation.distanceBefore.get(j);
	    				after=busToStation.distanceAfter.get(j);
	    				isHasBus=true;
	    				break;
	    			}
	    		}
	    		if(isHasBus){
	    			// With busArriveDistance 50, for example: before 30 marks station i; before
	    			// 200 and after 20 marks station i+1; before 200 and after 300 marks the
	    			// spacer after station i. Both station branches also need before above 0.
	    			if(before<SConfig.busArriveDistance && before>0){
	    			midView[i].setBackgroundResource(R.drawable.icon_bus_green_description_p);
	    			}else if(after<SConfig.busArriveDistance && before>0){
	    			midView[i+1].setBackgroundResource(R.drawable.icon_bus_green_description_p);
	    			}else{
	    			midViewNull[i].setBackgroundResource(R.drawable.icon_bus_green_description_n);
	    			}
	    				
	    		}
	    	}
	    }
    
    }
	private void setStationNameColor() {
		// Reapplies the near highlight on every refresh, because setmidViewNull has reset that
		// station's icon; here the same centre icon is used at any position.
		if(minDistance<=500){
			  textName[minIndex].setTextColor(getResources().getColor(R.color.station_name_near));
			  ll_stationName[minIndex].setBackgroundColor(getResources().getColor(R.color.station_name_bg));
			  viewStationPiont[minIndex].setBackgroundResource(R.drawable.icon_line_station_point_center);
			  if(!isClickStaion)
			  scrollBusLine.smoothScrollTo((minIndex-1)*Tools.dip2px(58), 210);
		}
		setStationColor();
	}
	private void setStationColor() {
		  // With a clicked station, earlier names get station_name_bf, later ones station_name_af,
		  // the clicked one red, and a near station within 500 overrides with its own colour;
		  // otherwise the split is around the near station, and nothing changes if none is within
		  // 500.
		  if(isClickStaion){
	    		textName[index].setTextColor(Color.RED);
	      }
		  if(isClickStaion){
				for(int i=0;i<index;i++){
					textName[i].setTextColor(getResources().getColor(R.color.station_name_bf));	
				}
				for(int i=index+1;i<textName.length;i++){
			    	textName[i].setTextColor(getResources().getColor(R.color.station_name_af));
			     } 
				if(minDistance<=500){
				  textName[minIndex].setTextColor(getResources().getColor(R.color.station_name_near));
				}
		   }else{
			if(minDistance<=500){
					 for(int i=0;i<minIndex;i++){
							textName[i].setTextColor(getResources().getColor(R.color.station_name_bf));	
					}
			     for(int i=minIndex+1;i<textName.length;i++){
			    	 textName[i].setTextColor(getResources().getColor(R.color.station_name_af));
			     }
			}
		   }
	}
	public void setmidViewNull(){
		// Returns every station to the plain state before markers are redrawn: transparent bus
		// slot, start, end or plain point icon, and a white spacer.
		for(int i=0;i<busLine.stationNum;i++){
			midView[i].setBackgroundResource(R.drawable.alpha);
			if(i==0){
				viewStationPiont[i].setBackgroundResource(R.drawable.icon_bus_start);
			}else if(i==busLine.stationNum-1){
				viewStationPiont[i].setBackgroundResource(R.drawable.icon_bus_end);
			}else{
			viewStationPiont[i].setBackgroundResource(R.drawable.icon_line_station_point);
			}
			midViewNull[i].setBackgroundResource(R.color.white);
		}
	}
	@Override
	public boolean initData() {
		// Loads the line on the calling thread and converts the selected direction into busLine,
		// reporting to show() with -1 for no response, 1 for an empty station list, 2 for any
		// parse error and 0 for success.
		try{
			if(isUp){
				direct=1;
			}else{
				direct=2;
			}
			String params="&linedetails=true";
			String response;
			// The path uses 0 in the direction slot, and the response is read for either list,
			// which is why it is kept in jsonData.
			response=HttpTools.httpGet("bus/line/"
					+lineId+"/0/", "GetBusLine", params);
			if(response==null){
				if(handler!=null){
					handler.sendEmptyMessage(-1);
				}
				return false;
			}
			jsonData=new JSONObject(response);
			JSONArray jsonArray;
			if(isUp){
				jsonArray=jsonData.getJSONArray("uplist");
			}else{
				jsonArray=jsonData.getJSONArray("downlist");
			}
			
			int nNumber=jsonArray.length();
			if(nNumber==0){
				if(handler!=null){
					handler.sendEmptyMessage(1);
				}
				return false;
			}
			busLine=new BusLineStationList();
			busLine.id=Integer.parseInt(lineId);
			busLine.isUp=isUp;
			busLine.stationName=new ArrayList<String>();
			busLine.stationId=new ArrayList<Integer>();
			busLine.stationIndex=new ArrayList<Integer>();
			busLine.stationLon=new ArrayList<Double>();
			busLine.stationLat=new ArrayList<Double>();
			busLine.stationNum=nNumber;
			for(int i=0;i<nNumber;i++){
				JSONObject obj;
				obj=jsonArray.getJSONObject(i);
				busLine.stationId.add(obj.getInt("stationid"));
				busLine.stationIndex.add(obj.getInt("stationindex"));
				busLine.stationName.add(obj.getString("stationname"));
				busLine.stationLon.add(obj.getDouble("longitude"));
				busLine.stationLat.add(obj.getDouble("latitude"));
				if(i==nNumber-1){
					lastStationId=obj.getInt("stationid");
				}
			}
			
			JSONObject objLine=jsonData.getJSONObject("line");
			busLine.isRing=objLine.getBoolean("isring");
			busLine.name=objLine.getString("name");
			if(isUp){
				busLine.SE=objLine.getString("upstartstationname")+"-"+objLine.getString("upendstationname");
				MoreInfo=objLine.getString("upremark");
			}else{
				busLine.SE=objLine.getString("downstartstationname")+"-"+objLine.getString("downendstationname");
				MoreInfo=objLine.getString("downremark");
			}
			busLine.type=objLine.getString("linetype");
			busLine.upStartTime=objLine.getString("lineupstarttime");
			busLine.upEndTime=objLine.getString("lineupendtime");
			busLine.icCard=objLine.getString("iccard");
			// Ring lines have no separate down times, so the up times are copied.
			if(busLine.isRing){
				busLine.downStartTime=busLine.upStartTime;
				busLine.downEndTime=busLine.upEndTime;
			}else{
				busLine.downStartTime=objLine.getString("linedownstarttime");;
				busLine.downEndTime=objLine.getString("linedownendtime");	
			}
			busLine.price=objLine.getDouble("price");
			busLine.seasonPrice=objLine.getDouble("seasonprice");
			// A season price of zero or below is shown as "未知".
			if(busLine.seasonPrice<=0){
				price="未知";
			}else{
				price=busLine.seasonPrice+"";
			}
			// With price 2.0, season price 1.5 and card text X, this gives "平常票价2.0元,季节票1.5元\nX".
			priceInfo=String.format("平常票价%1$s元,季节票%2$s元\n%3$s",busLine.price ,price,busLine.icCard);
			// The start and end names are replaced by the first and last stations of the loaded
			// list, so the header matches the chosen direction.
			startName=busLine.stationName.get(0);
			endName=busLine.stationName.get(busLine.stationName.size()-1);
			LineInfo=busLine.SE;
			busLine.icCard=objLine.getString("iccard");
		}catch (Exception e) {
			e.printStackTrace();
			if(handler!=null){
				handler.sendEmptyMessage(2);
			}
			return false;
		}
		if(handler!=null){
			handler.sendEmptyMessage(0);
		}
		return true;
	}
	private void getLineStations() {
		// Repeats initData's parsing from the cached jsonData without a request and posts the same
		// 1, 2 and 0 codes; if jsonData is still null, the exception lands in the catch and posts
		// 2.
		try{
			JSONArray jsonArray;
			if(isUp){
				jsonArray=jsonData.getJSONArray("uplist");
			}else{
				jsonArray=jsonData.getJSONArray("downlist");
			}
			int nNumber=jsonArray.length();
			if(nNumber==0){
				if(handler!=null){
					handler.sendEmptyMessage(1);
				}
				return ;
			}
			busLine=new BusLineStationList();
			busLine.id=Integer.parseInt(lineId);
			busLine.isUp=isUp;
			busLine.stationName=new ArrayList<String>();
			busLine.stationId=new ArrayList<Integer>();
			busLine.stationIndex=new ArrayList<Integer>();
			busLine.stationLon=new ArrayList<Double>();
			busLine.stationLat=new ArrayList<Double>();
			busLine.stationNum=nNumber;
			for(int i=0;i<nNumber;i++){
				JSONObject obj;
				obj=jsonArray.getJSONObject(i);
				busLine.stationId.add(obj.getInt("stationid"));
				busLine.stationIndex.add(obj.getInt("stationindex"));
				busLine.stationName.add(obj.getString("stationname"));
				busLine.stationLon.add(obj.getDouble("longitude"));
				busLine.stationLat.add(obj.getDouble("latitude"));
				if(i==nNumber-1){
					lastStationId=obj.getInt("stationid");
				}
			}
			
			JSONObject objLine=jsonData.getJSONObject("line");
			busLine.isRing=objLine.getBoolean("isring");
			busLine.name=objLine.getString("name");
			if(isUp){
				busLine.SE=objLine.getString("upstartstationname")+"-"+objLine.getString("upendstationname");
				MoreInfo=objLine.getString("upremark");
			}else{
				busLine.SE=objLine.getString("downstartstationname")+"-"+objLine.getString("downendstationname");
				MoreInfo=objLine.getString("downremark");
			}
			busLine.type=objLine.getString("linetype");
			busLine.upStartTime=objLine.getString("lineupstarttime");
			busLine.upEndTime=objLine.getString("lineupendtime");
			busLine.icCard=objLine.getString("iccard");
			if(busLine.isRing){
				busLine.downStartTime=busLine.upStartTime;
				busLine.downEndTime=busLine.upEndTime;
			}else{
				busLine.downStartTime=objLine.getString("linedownstarttime");;
				busLine.downEndTime=objLine.getString("linedownendtime");	
			}
			busLine.price=objLine.getDouble("price");
			busLine.seasonPrice=objLine.getDouble("seasonprice");
			if(busLine.seasonPrice<=0){
				price="未知";
			}else{
				price=busLine.seasonPrice+"";
			}
			priceInfo=String.format("平常票价%1$s元,季节票%2$s元\n%3$s",busLine.price ,price,busLine.icCard);
			startName=busLine.stationName.get(0);
			endName=busLine.stationName.get(busLine.stationName.size()-1);
			LineInfo=busLine.SE;
			busLine.icCard=objLine.getString("iccard");
		}catch (Exception e) {
			e.printStackTrace();
			if(handler!=null){
				handler.sendEmptyMessage(2);
			}
			return ;
		}
		if(handler!=null){
			handler.sendEmptyMessage(0);
		}
		return ;
	}

	public boolean getToStation(){
		if(isUp){
			direct=1;
		}else{
			direct=2;
		}
		String params="count=20";
		String response;
		response=HttpTools.httpGet("bus/arrive/"
				+lineId+"/"+direct+"/"+lastStationId+"/", "GetBusArrive", params);
		// Responses shorter than 3 characters count as no data; an empty JSON object "{}" is only
		// 2.
		if(response==null ||response.length()<3){
			return false;
		}
		try{
			// This local jsonData shadows the field, so the cached line response stays untouched.
			JSONObject jsonData=new JSONObject(response);
			JSONArray jsonArray=jsonData.getJSONArray("buslocationlist");
			int nNumber=jsonArray.length();
			if(nNumber==0){
				return false;
			}
			BusToStation bus;
			bus=new BusToStation();
			bus.number=nNumber;
			bus.stationName=new ArrayList<String>();
			bus.stationId=new ArrayList<Integer>();
			bus.stationIndex=new ArrayList<Integer>();
			bus.distance=new ArrayList<Integer>();
			bus.distanceBefore=new ArrayList<Integer>();
			bus.distanceAfter=new ArrayList<Integer>();
			for(int i=0;i<nNumber;i++){
				JSONObject obj;
				obj=jsonArray.getJSONObject(i);
				bus.stationId.add(obj.getInt("stationid"));
				bus.stationIndex.add(obj.getInt("stationindex"));
				//当前站点与车的距离
				bus.distance.add(obj.getInt("distance"));
				//车与前一站的距离
				bus.distanceBefore.add(obj.getInt("FormerDistance"));
				//车与后一站的距离
				bus.distanceAfter.add(obj.getInt("NexDistance"));
				bus.stationName.add(obj.getString("stationname"));
			}
			// The previous arrivals are replaced only after the whole list parses; on failure,
			// busToStation keeps its old contents.
			if(busToStation!=null){
				busToStation.clear();
				busToStation=null;
			}
			busToStation=bus;
		}catch (JSONException e) {
			return false;
		}
		return true;
	}
	public void updata(){
		// Runs getToStation on a new thread; on success it posts HANDLE_MSG_UI_LINE while isUpdate
		// holds, and on failure it hides the dialog and cover on the UI thread while mFlag holds.
		try{
			new Thread() {
				public void run() {
					hasGetToStation=getToStation();
					if(hasGetToStation){
					if(handler!=null && isUpdate){
					 handler.sendEmptyMessage(HANDLE_MSG_UI_LINE);
					 }
					}else{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(mFlag){
									Tools.Syso("没获取到站信息");
									setViewEnable(true);
									dialogClose();
								}		
							}
						});
					
					}
				};
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The next refresh is scheduled right away on the calling thread, so updateTime counts
		// from the start of the fetch, not its end.
		if(mFlag){
			if(handler!=null){
				Tools.Syso("正常刷新到站信息");
				handler.sendEmptyMessageDelayed(HANDLE_MSG_UPDATE, this.updateTime);
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Stops the refresh chain before the data objects are cleared and dropped.
		closeUpdate();
		if(busLine!=null){
			busLine.clear();
			busLine=null;
		}
		if(busToStation!=null){
			busToStation.clear();
			busToStation=null;
		}
		
		super.onDestroy();
	}
	@Override
	public void show() {
		if(handler!=null){
			// Switches on handler.tag, whose cases match the codes posted by this class.
			switch(handler.tag){
			case -110:
				finishActivity();
				break;
			// For -1, 1 and 2 a toast is shown and -110 is posted after 1000 ms, so the page
			// closes about a second later.
			case -1:
				Tools.toast(BusLineStations.this, "查询无结果");
				if(handler!=null){
		    		handler.sendEmptyMessageDelayed(-110, 1000);	
				}
				break;
			case 1:
				Tools.toast(BusLineStations.this, "查询无结果");
				if(handler!=null){
		    		handler.sendEmptyMessageDelayed(-110, 1000);	
				}
				break;
			case 0:
				
				// Each successful load bumps currThread, which retires the refresh chain started
				// for the previous list.
				currThread++;
				textStarttoEnd.setText(startName+"-"+endName);
				textLinePriceMsg.setText(priceInfo);
				// Lines with an id above 888000 show a blue prompt that opens the remark dialog
				// instead of service times.
				if(Integer.valueOf(lineId)>888000){
					 textLineTime.setTextColor(getResources().getColor(R.color.blue));
					 textLineTime.setText("点击获取班次信息");
					 textLineTime.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showExitDialog();
						}
					});
					
				}else{
				textLineTime.setText(isUp?busLine.upStartTime+"-"+busLine.upEndTime:busLine.downStartTime+"-"+busLine.downEndTime);
				}
				tvLineStart.setText(startName);
				tvLineEnd.setText(endName);
				// On a logged-in first load the collection is fetched first, and initList runs
				// when GetCollectResult or NoCollect arrives.
				if(isLogin && !exChange){
					handler.sendEmptyMessage(GoToCollect);
					}else{
					initList();
					isShow=true;
					openUpdate();
					}
				break;
			case 2:
				Tools.toast(BusLineStations.this, "查询无结果");
				if(handler!=null){
		    		handler.sendEmptyMessageDelayed(-110, 1000);	
				}
				break;
			case HANDLE_MSG_UI_LINE:
				setBus();
				setViewEnable(true);
				dialogClose();
				break;
			// Comes from openUpdate and starts a refresh without the chain check.
			case HANDLE_MSG_UPDATE_LINE:
				if(this.isUpdate){
					this.ShowDialog();
				}
				updata();
				break;
			case HANDLE_MSG_UPDATE:
				// Example: after a flip currThread is 2 and beforeThread 1, so the first
				// HANDLE_MSG_UPDATE to arrive is dropped and sets beforeThread to 2, leaving one
				// chain to refresh. With a larger gap, each dropped message raises beforeThread by
				// one.
				if(currThread==beforeThread){
					if(this.isUpdate){
						this.ShowDialog();
					}
					updata();
				}else{
					if(currThread>beforeThread){
						if(currThread==beforeThread+1){
							beforeThread=currThread;
						}else{
							beforeThread++;
						}
					}
					
				}
				break;
			case GoToCollect:
				this.getStationCollect();
				break;
			case GetCollectResult:
				// Marks the line collected when a saved record's "id" equals lineId, keeping that
				// record's server id for delete.
				for(int i=0;i<collectList.size();i++){
					String lineIdCollect=collectList.get(i).getMap().get("id");
					if(lineId.equals(lineIdCollect)){
						this.id=collectList.get(i).getId();
						this.isCollect=true;
						this.textLine.setTextColor(Color.BLUE);
						this.collectImage.setImageResource(R.drawable.icon_collect_yes);
						break;
					}
				}
				if(firstShow){
					if(handler!=null)
			    	initList();
			    	isShow=true;
				    openUpdate();
					setViewEnable(true);
				}
				break;
			case CollectSucceed:
				// Re-fetches the collection so the new record's server id reaches this.id through
				// GetCollectResult.
				this.getStationCollect();
				this.isCollect=true;
				this.textLine.setTextColor(Color.BLUE);
				this.collectImage.setImageResource(R.drawable.icon_collect_yes);
				dialogClose();
				setViewEnable(true);
				break;
			case NOLogin:
				Tools.toast(BusLineStations.this, "请先登录");
				dialogClose();
				setViewEnable(true);
				break;
			case DelSucceed:
				dialogClose();
				setViewEnable(true);
				this.id=-1;
				this.isCollect=false;
				this.textLine.setTextColor(Color.BLACK);
				this.collectImage.setImageResource(R.drawable.icon_collect_no);
				break;
			case NoCollect:
				// With no saved lines, the first load still needs its list built; later it only
				// releases the dialog and cover.
				if(firstShow){
					if(handler!=null)
				    initList();
					isShow=true;
				    openUpdate();
					setViewEnable(true);
				}else{
				  dialogClose();
				  setViewEnable(true);
				}
				break;
			case CollectEmpty:
				// On a collection parse error this toast precedes GetCollectResult, which then
				// scans an empty list.
				Tools.toast(BusLineStations.this, "获取收藏数据错误");
				break;
			}
		}
	}
	 private void openUpdate() {
			System.out.println("start--->");
			// Posting HANDLE_MSG_UPDATE_LINE triggers an immediate refresh, which in turn
			// schedules the periodic HANDLE_MSG_UPDATE.
			this.isUpdate=true;
			try {
				if(handler!=null){
					handler.sendEmptyMessage(HANDLE_MSG_UPDATE_LINE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	 private void closeUpdate() {
		 // Only HANDLE_MSG_UPDATE_LINE is removed here; with mFlag false, updata() stops
		 // rescheduling HANDLE_MSG_UPDATE.
		 this.isUpdate=false;
		 this.mFlag=false;
		 	try {
		 		if(handler!=null){
		 			handler.removeMessages(HANDLE_MSG_UPDATE_LINE);
		 		}
		 	} catch (Exception e) {
		 		e.printStackTrace();
		 	}
	} 
	public void getStationCollect(){
		 
		// Fetches the user's saved lines (Type=3) on a worker thread; user has to be non-null,
		// since its phone is read directly.
		new Thread(){
			      public void run() {
			    	String params="Phone="
							+user.getPhone()+"&Type=3";
					String response=HttpTools.httpGet("collect/",
							"GetCollect", params);
					if(response==null){
						handleSendMessage(-1);
					}else{
					try {
						JSONArray jsonArray;
						JSONObject jsonData;
						jsonData=new JSONObject(response);
						jsonArray=jsonData.getJSONArray("List");
						int nNumber=jsonArray.length();
						// An empty list posts NoCollect and skips GetCollectResult.
						if(nNumber==0){
							handler.sendEmptyMessage(NoCollect);
							return;
						}
						collectList=new ArrayList<Collect>();
						for(int i=0;i<nNumber;i++){
							JSONObject obj=jsonArray.getJSONObject(i);
							Collect collect=new Collect();
							collect.setId(obj.getInt("Id"));
							collect.setPhone(obj.getString("Phone"));
							collect.setStationId(obj.getInt("StationId"));
							collect.setStationType(obj.getInt("StationType"));
							collect.setType(obj.getInt("Type"));
							// Each record's Content field is itself JSON text, parsed into a
							// string map that GetCollectResult reads.
							String content=obj.getString("Content");
							JSONObject jsonObject=new JSONObject(content);
							
							HashMap<String,String> map=new HashMap<String,String>();
							 map.put("name", jsonObject.getString("name"));
							 map.put("id", jsonObject.getString("id"));
							 map.put("startName",jsonObject.getString("startName"));
							 map.put("endName",jsonObject.getString("endName"));
							 if(jsonObject.has("priceInfo")){
							 map.put("priceInfo",jsonObject.getString("priceInfo"));
							 map.put("timeInfo",jsonObject.getString("timeInfo")+"");
							 map.put("isUp", jsonObject.getString("isUp"));
							 }else{
							 map.put("priceInfo", "");
							 map.put("timeInfo", "");
							 int direct=Integer.valueOf(jsonObject.getString("Direct"));
							 if(direct!=2){
								 map.put("isUp", "true");
							 }else{
								 map.put("isUp", "false");
							 }
							 }
							 collect.setMap(map);
							 collectList.add(collect);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// An empty list replaces a partial one, so GetCollectResult, still sent
						// next, finds no match.
						collectList=new ArrayList<Collect>();
						handler.sendEmptyMessage(CollectEmpty);
					}
					handler.sendEmptyMessage(GetCollectResult);
				  }					
			    }
		}.start();
	}
	 public void collectStation(){
		// Runs on a worker thread and posts this line as a collection record whose Content is
		// nested JSON sent as a string, with StationId and StationType set to -1.
		try{
			String baseUrl = HttpTools.baseUrl;
			String managepath = "collect/";
			String application = "?application="+ HttpTools.application;
			String urlCode = "&code=" +Tools.getUrlCode(Des2.encode("Collect"));
			String path=baseUrl+managepath + application + urlCode;
			JSONObject obj=new JSONObject();
			JSONObject jsonContent=new JSONObject();
			jsonContent.put("name", lineName);
			jsonContent.put("id",lineId);
			jsonContent.put("priceInfo", priceInfo);
			jsonContent.put("timeInfo", LineInfo);
			jsonContent.put("startName", startName);
			jsonContent.put("endName", endName);
			jsonContent.put("isUp", isUp);
			jsonContent.put("time", Tools.getNowDate());
			jsonContent.put("icCard", busLine.icCard);
			jsonContent.put("price", busLine.price);
			jsonContent.put("seasonPrice", price);
			jsonContent.put("startTime", busLine.downStartTime);
			jsonContent.put("endTime", busLine.downEndTime);
			jsonContent.put("endId", lastStationId);
			jsonContent.put("Direct", direct);
			obj.put("Content", jsonContent.toString());
			obj.put("Phone", user.getPhone());
			obj.put("Type", 3);
			obj.put("StationId", -1);
			obj.put("StationType", -1);
			String result=HttpTools.httpPost2(path, obj.toString());
			// Only the body text "200" counts as success; otherwise, or on an exception, the
			// dialog is closed and 2 or -1 is posted, which in show() closes the page after a
			// toast.
			if(result.equals("200")){
					handler.sendEmptyMessage(CollectSucceed);
			}else{
				 closeDialogOnUi();
				 handler.sendEmptyMessage(2);
			}
		}catch (Exception e) {
			e.printStackTrace();
			 closeDialogOnUi();
			 handler.sendEmptyMessage(-1);
		}
    }
	public void delete(int id){
		// Deletes the record by its server id on a worker thread; a non-"200" result posts 2, and
		// an exception only releases the dialog and cover.
		try{
			String baseUrl = HttpTools.baseUrl;
			String managepath = "collect/";
			String Id=id+"";
			String url=managepath+Id;
			String application = "/?application="+ HttpTools.application;
			String urlCode = "&code=" +Tools.getUrlCode(Des2.encode("DeleteCollect"));
			String path=baseUrl+url + application + urlCode;
			// 删除
			String result=HttpTools.httpDelete2(path);
			if(!result.equals("200")){
				handler.sendEmptyMessage(2);
				closeDialogOnUi();
			}else{
				handler.sendEmptyMessage(DelSucceed);
			}
		}catch (Exception e) {
			e.printStackTrace();
			closeDialogOnUi();
		}
	};
	/**
	 * Called from worker threads, so the dialog and cover changes are moved to the UI thread.
	 */
	private void closeDialogOnUi(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialogClose();
				setViewEnable(true);
			}
		});
	}
	public void showExitDialog() {
		 // The custom layout is set after show(), once the dialog window exists, and shows
		 // MoreInfo, the remark for the current direction.
		 final AlertDialog dlg = new AlertDialog.Builder(BusLineStations.this).create();
	        dlg.show();
	        Window window = dlg.getWindow();
	        window.setContentView(R.layout.bus_line_show_more_info);
	        Button busOk=(Button)window.findViewById(R.id.btn_busline);
	       
	        tv_show=(TextView) window.findViewById(R.id.tv_show);
	        
	        tv_show.setText(MoreInfo);
	       
	        busOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dlg.cancel();
				}
			});
	}
}
