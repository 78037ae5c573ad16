/*
 * Lets the user look up road tolls on two swipeable pages. On the highway page the user picks a
 * start station, an end station and a vehicle class, and these are sent to HighwayCostInfo. On the
 * ordinary-road page the fee is worked out on the spot as a station value times a vehicle value.
 * onCreate builds both pages, then either loads the data through initData or, when Highway.sc
 * already marks it loaded, posts message 1 at once. initData fills the static Highway lists from
 * two server calls and reports through the handler, whose success cases run show() and then
 * initListener(), so dialogs and listeners are built only once the lists exist.
 */
package com.yl.hangzhoutransport.model.highwaycost;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MyPagerAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.Highway;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HighwayCostQuery extends TitleActivity{
	private RadioGroup swt;
	private ViewPager viewPager;//页卡内容  
	private RadioButton high;//选项卡按钮  
	private RadioButton normal;//选项卡按钮  
	View lay_high;
	View lay_normal;
	/**
	 * Index, in the unsorted road order, of the road picked in the first dialog; the nested
	 * station dialog reads it to look up names and ids.
	 */
	private int order1=0;
	private AlertDialog.Builder roadDialog;
	private AlertDialog.Builder stationDialog;
	Dialog station;
	/**
	 * Station names of the picked road in server order; tempNameSort holds the same names sorted
	 * for display, and the two are used together to map a tapped row back to its server position.
	 */
	private String[] tempName;
	private String[] tempNameSort;
	/**
	 * Stays -2 until the vehicle spinner reports a selection, then becomes the spinner position
	 * plus one.
	 */
	private int type=-2;
	/**
	 * Set by the start or end click just before roadDialog is shown, so the station chosen later
	 * fills the field that was tapped.
	 */
	private Boolean isStart;
	Handler handler;
	private int startId;
	private int endId;
	private String startName;
	private String endName;
	/**
	 * Filled by stationDialog and the vehicle spinner; their product is the ordinary-road fee.
	 */
	private int stationValue;
	private int typeValue;
	
	private Spinner high_spinner;
	private TextView high_text;
	private TextView start;
	private TextView end;
	private Button search;
	private TextView station_right;
	private Spinner cart_right;
	private TextView notice;
	private Button normal_search;
	private TextView search_money;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.highway_cost);
		initTitle("公路费用",false);
		initView();
		initFlater();
		ShowDialog();
		initLoading("");
		dialog.dismiss();
		// Assigned before Data() is called because initData posts its result to this handler.
		// Codes 0 and 1 are success; 2, -1 and -2 show a message and close the screen.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				// Both success cases call show() before initListener(), so the dialog builders
				// that the click listeners open already exist.
				case 0:
					show();
					initListener();
					dialogClose();
					break;
				case 1:
					show();
					dialogClose();
					initListener();
					break;
				case 2:
					Tools.toast(HighwayCostQuery.this, "获取的数据不正确，解析失败");
					finish();
					break;
				case -1: 
					Tools.toast(HighwayCostQuery.this, "访问服务器失败");
					finish();
					break;
				case -2:
					Tools.toast(HighwayCostQuery.this, SConfig.error);
					finish();
					break;
				}
			}
		};
		// Highway.sc becomes 1 only after both downloads parse, so later visits reuse the static
		// lists and skip the network.
		if(Highway.sc==0){
			System.out.println("获取公路数据");
			Data();		
		}
		else{
			ShowDialog();
			handler.sendEmptyMessage(1);
		}
		// Tapping a tab moves the pager; MyPageChangeListener does the reverse, so tab and page
		// stay in step.
		swt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkId) {
				if(checkId==R.id.cost_highway){
					setColor(0);
					viewPager.setCurrentItem(0);
				}else if(checkId==R.id.cost_normal){
					setColor(1);
					viewPager.setCurrentItem(1);
				}
			}
		});
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		
	}
	/**
	 * 监听器
	 */
	public void initListener(){
		//高速公路搜索监听
		start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields open the same road dialog; only the flag differs.
				isStart=true;
				roadDialog.show();
			}
		});
		end.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isStart=false;
				roadDialog.show();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tools.Syso("click");
				// Shows a toast and stops the search when there is no connection.
				if(!MyApplication.isNetConnected()&&v.getId()!=R.id.buttonBack){
					Tools.toast(HighwayCostQuery.this, "网络异常，请检查您的网络连接");
				}else{
					String from=start.getText().toString().trim();
					String to=end.getText().toString().trim();
					// The field still shows the unselected label, so no station has been picked
					// for that end.
					if(from.equals("请选择收费站")){
						Tools.toast(HighwayCostQuery.this, "起点不能为空");
					}else if(to.equals("请选择收费站")){
						Tools.toast(HighwayCostQuery.this, "终点不能为空");
					}else{
						System.out.println(type);
						// Passes the ids and names of both stations plus the vehicle class from
						// the spinner.
						Intent intent=new Intent(HighwayCostQuery.this,HighwayCostInfo.class);
						intent.putExtra("start",startId);
						intent.putExtra("end",endId);
						intent.putExtra("from", from);
						intent.putExtra("to", to);
						intent.putExtra("type", type);
						startActivity(intent);
					}
				}
			}
		});
		//高速公路搜索监听结束
		//非高速公路搜索监听
		cart_right.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int order,
					long arg3) {
				// The spinner position indexes the parallel typeMark and typeValue lists built in
				// initData.
				notice.setText(Highway.typeMark.get(order));
				typeValue=Highway.typeValue.get(order);
			}
		});
		station_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Keeps the shown dialog in station.
				station=stationDialog.show();
			}
		});
		normal_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Needs no server call: the fee comes from values already loaded.
				if(!MyApplication.isNetConnected()&&v.getId()!=R.id.buttonBack){
					Tools.toast(HighwayCostQuery.this, "网络异常，请检查您的网络连接");
				}else{
					String station=station_right.getText().toString().trim();
					cart_right.getSelectedItem().toString().trim();
					if(station.equals("请选择收费站")){
						Tools.toast(HighwayCostQuery.this, "收费站不能为空");
					}else{
						search_money.setVisibility(View.VISIBLE);
						// Integer product, e.g. typeValue 2 and stationValue 15 give "费用：30元".
						search_money.setText("费用："+typeValue*stationValue+"元");
					}
				}
				
			}
		});
	}
	/**
	 * 显示内容
	 */
	@Override
	public void show() {
		high_text.setText("车型1");
		System.out.println("show1");
		Tools.setSpinner(this, high_spinner, Highway.freeName);
		high_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int order, long arg3) {
				// Position 0 becomes type 1, position 2 becomes type 3; the remark at the same
				// position is shown.
				type=order+1;
				high_text.setText(Highway.freeRemark.get(order));
			}
		});
		// Road names are listed sorted, so the tapped row is mapped back through getRoadNameOrder
		// before the station lists are read.
		roadDialog=new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setTitle("请选择公路").setItems(Highway.roadNameSort, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int order) {
				order1=Highway.getRoadNameOrder(order);
				tempName=Highway.getStationName(order1).toArray(new String[Highway.getStationName(order1).size()]);
				tempNameSort=Tools.getSortOfChinese(tempName);
				for(int i=0;i<tempName.length;i++){
					System.out.println(i+" : "+tempName[i]+" "+tempNameSort[i]);
				}
				new AlertDialog.Builder(new ContextThemeWrapper(HighwayCostQuery.this, R.style.AlertDialogCustom)).setTitle("请选择收费站点").setItems(tempNameSort,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int order2) {
						// Converts the row tapped in the sorted list back to its index in the
						// unsorted station list, which matches the station id list.
						int order=Highway.getCostStationOrder(tempName, tempNameSort, order2);
						System.out.println(order+" "+order2);
						if(isStart){
							startName=(String)Highway.getStationName(order1).get(order);
							startId=(Integer)Highway.getStationId(order1).get(order);
							start.setText(startName);
						}else{
							endName=(String)Highway.getStationName(order1).get(order);
							endId=(Integer)Highway.getStationId(order1).get(order);
							end.setText(endName);
						}
					}
				}).show();
			}
		});
		// Lists ordinary-road stations in server order, so the tapped row indexes stationName and
		// stationValue directly.
		stationDialog=new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setTitle("请选择收费站点").setItems(Highway.stationName.toArray(new String[Highway.stationName.size()]), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int order) {
				station_right.setText(Highway.stationName.get(order));
				stationValue=Highway.stationValue.get(order);
			}
		});;
		Tools.setSpinner(this, cart_right, Highway.typeName);
		// initListener runs after show() in both success cases and sets the same listener on this
		// spinner again, so its copy is the one in effect.
		cart_right.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int order,
					long arg3) {
				notice.setText(Highway.typeMark.get(order));
				typeValue=Highway.typeValue.get(order);
			}
		});
	}
	public void initView(){
		
		this.swt=(RadioGroup)findViewById(R.id.cost_group);
		this.viewPager=(ViewPager)findViewById(R.id.viewpager);
		this.high=(RadioButton)findViewById(R.id.cost_highway);
		this.normal=(RadioButton)findViewById(R.id.cost_normal);
	}
	public void initFlater(){
		LayoutInflater inflater=LayoutInflater.from(this);
		lay_high=inflater.inflate(R.layout.highway_cost_high, null);
		lay_normal=inflater.inflate(R.layout.highway_cost_normal,null);
		
		station_right=(TextView)lay_normal.findViewById(R.id.station_right);
		cart_right=(Spinner)lay_normal.findViewById(R.id.cart_right);
		notice=(TextView)lay_normal.findViewById(R.id.notice);
		normal_search=(Button)lay_normal.findViewById(R.id.normal_search);
		search_money=(TextView)this.lay_normal.findViewById(R.id.search_money);
		
		start=(TextView)lay_high.findViewById(R.id.start);
		end=(TextView)lay_high.findViewById(R.id.end);
		high_text=(TextView)lay_high.findViewById(R.id.high_text);
		high_spinner=(Spinner)lay_high.findViewById(R.id.cart_high_spinner);
		search=(Button)lay_high.findViewById(R.id.search);
		
		// Page 0 is the highway page and page 1 the ordinary page, matching the indices used by
		// the tab listener and MyPageChangeListener.
		List<View> views = new ArrayList<View>();
		views.add(lay_high);
		views.add(lay_normal);
		MyPagerAdapter adapter=new MyPagerAdapter(views);
		viewPager.setAdapter(adapter);
	}
	/**
	 * 获取数据
	 */
	@Override
	public boolean initData() {
		String data="";
		boolean success=true;
		System.out.println("获取高速公里信息开始");
		// First request: vehicle classes and roads with their stations.
		data=HttpTools.httpGet("highway/super/", "GetSuperHighwayInfo", "");
		// With no response the failure is posted and the second request is never made.
		if(data==null){
			System.out.println("没有数据返回");
			handler.sendEmptyMessage(-1);
			success=false;
		}else{
			try{
				JSONObject jsonData=new JSONObject(data);
				JSONArray typeArray=jsonData.getJSONArray("TypeList");
				Highway.freeName=new ArrayList<String>();
				Highway.freeType=new ArrayList<Integer>();
				Highway.freeRemark=new ArrayList<String>();
				JSONObject typeItem;
				// Name, type and remark are added together, so the three lists share positions.
				for(int i=0,j=typeArray.length();i<j;i++){
					typeItem=typeArray.getJSONObject(i);
					Highway.freeName.add(typeItem.getString("Name"));
					Highway.freeType.add(typeItem.getInt("Type"));
					Highway.freeRemark.add(typeItem.getString("Remark"));
				}
				
				JSONArray roadArray=jsonData.getJSONArray("RoadList");
				Highway.roadName=new ArrayList<String>();
				JSONObject road;
				JSONObject stationItem;
				for(int i=0,j=roadArray.length();i<j;i++){
					road=roadArray.getJSONObject(i);
					Highway.roadName.add(road.getString("Name"));
					JSONArray stationArray=road.getJSONArray("List");
					// Each road gets its own station group, which is then read with getStation(i)
					// for road i.
					Highway.addStation();
					for(int m=0,n=stationArray.length();m<n;m++){
						stationItem=stationArray.getJSONObject(m);
						Highway.addStationId(Highway.getStation(i),stationItem.getInt("Id"));
						Highway.addStationName(Highway.getStation(i),stationItem.getString("Name"));
					}
				}
				// The sorted copy drives roadDialog; the unsorted roadName keeps the order the
				// station groups were built in.
				String[] rName=Highway.roadName.toArray(new String[Highway.roadName.size()]);
				Highway.roadNameSort=Tools.getSortOfChinese(rName);
			}catch (Exception e) {
				System.out.println(e.toString());
				handler.sendEmptyMessage(2);
				success=false;
				return success;
			}
			System.out.println("获取普通公路信息开始");
			// Second request: ordinary-road stations and vehicle classes with their toll values.
			data=HttpTools.httpGet("highway/", "QueryHighwayTollInfo", "");
			if(data==null){
				System.out.println("没有数据返回");
				handler.sendEmptyMessage(-1);
				success=false;
			}else{
				try{
					JSONObject jsonData=new JSONObject(data);
					//获取收费站数据
					JSONArray stationArray=jsonData.getJSONArray("stationlist");
					Highway.stationId=new ArrayList<Integer>();
					Highway.stationName=new ArrayList<String>();
					Highway.stationMark=new ArrayList<String>();
					Highway.stationValue=new ArrayList<Integer>();
					JSONObject stationItem;
					for(int i=0,j=stationArray.length();i<j;i++){
						stationItem=stationArray.getJSONObject(i);
						Highway.stationId.add(stationItem.getInt("id"));
						Highway.stationName.add(stationItem.getString("name"));
						// A null remark is stored as an empty string so the remark list stays as
						// long as the others.
						if(stationItem.isNull("remark")){
							Highway.stationMark.add("");
						}else{
							Highway.stationMark.add(stationItem.getString("remark"));
						}
						Highway.stationValue.add(stationItem.getInt("value"));
					}
					//获取车型数据
					JSONArray vehiclelArray=jsonData.getJSONArray("vehiclelist");
					System.out.println("vehiclelArray:"+vehiclelArray);
					System.out.println(vehiclelArray.length());
					JSONObject vehicle;
					Highway.typeId=new ArrayList<Integer>();
					Highway.typeName=new ArrayList<String>();
					Highway.typeMark=new ArrayList<String>();
					Highway.typeValue=new ArrayList<Integer>();
					for(int i=0,j=vehiclelArray.length();i<j;i++){
						vehicle=vehiclelArray.getJSONObject(i);
						Highway.typeId.add(vehicle.getInt("id"));
						Highway.typeName.add(vehicle.getString("name"));
						System.out.println("typeName:"+Highway.typeName);
						if(vehicle.isNull("remark")){
							Highway.typeMark.add("");
						}else{
							Highway.typeMark.add(vehicle.getString("remark"));
						}
						Highway.typeValue.add(vehicle.getInt("value"));
					}
				}catch (Exception e) {
					System.out.println(e.toString());
					handler.sendEmptyMessage(2);
					success=false;
					return success;
				}
				// Set only after both parses succeed, then code 0 triggers the display.
				Highway.sc=1;
				handler.sendEmptyMessage(0);
			}
		}
		return success;
	}
	class MyPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// Syncs the tab when the user swipes; checking the button also fires the group
			// listener, which sets the same page.
			switch(arg0){
			case 0:
				setColor(0);
				high.setChecked(true);
				break;
			case 1:
				setColor(1);
				normal.setChecked(true);
				break;
			}
		}
	}
	/**
	 * The tab for the shown page is drawn white and the other black.
	 */
	private void setColor(int id) {
		switch (id) {
		case 0:
			normal.setTextColor(this.getResources().getColor(R.color.black));
			high.setTextColor(this.getResources().getColor(R.color.white));
			break;
		case 1:
			normal.setTextColor(this.getResources().getColor(R.color.white));
			high.setTextColor(this.getResources().getColor(R.color.black));
			break;
		}

	}
	@Override
	protected void onPause() {
		super.onPause();
		// Session tracking for Umeng analytics is paired here with onResume below.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
