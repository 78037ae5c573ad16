/*
 * Finds ticket sale points within a fixed distance of the device's stored position and lists them.
 * onCreate reads the extras, builds a main-thread Handler and calls Data(). initData queries
 * FindNearbyService with SConfig.myLat and myLon, turns ServiceList into maps, publishes them as
 * SellerAddress.list and signals a message code. The Handler either toasts and finishes or calls
 * show() to fill the list. A row tap opens TrainMap on one point, and the title's right button
 * opens it on every point of the shared list.
 */
package com.yl.hangzhoutransport.model.train;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MyTrainSellerAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketPosSelect extends TitleActivity {
    private Button buttonRight;
	/**
	 * Each map carries detail, latitude, longitude, distance and name for the adapter, plus lat
	 * and lon duplicates for TrainMap.
	 */
	List<HashMap<String, Object>> list;
	Handler handler;
	int code;
	private TextView top ;
	private ListView seller_list;
	String pos;
	View titleView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_sell_ticket_position);
		initTitle("售票处查询", true,R.drawable.icon_main_ivmap);
				typeRightOnclick=1;
		top=(TextView)findViewById(R.id.seller_num);
		Intent intent=getIntent();
		titleView=getLayoutInflater().inflate(R.layout.view_title, null);
		buttonRight=(Button)titleView.findViewById(R.id.buttonRight);
		// Stays false until message 0, so the "many" map is not opened before SellerAddress.list
		// holds this search's results.
		buttonRight.setClickable(false);
		code=intent.getIntExtra("code", 0);
		pos=intent.getStringExtra("pos");
		ShowDialog();
		seller_list=(ListView)findViewById(R.id.seller_list);
		// Uses the same codes that initData sends: -1 for no response, 2 for bad JSON, 1 for no
		// results and 0 for success; every code but 0 ends the activity. It exists before Data()
		// is called.
		handler=new Handler()
		{

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what)
				{
				case -2:
					Tools.toast(TicketPosSelect.this, SConfig.error);
					finish();
					break;
				case -1:
					Tools.toast(TicketPosSelect.this, "访问服务器失败");
					finish();
					break;
				case 2:
					Tools.toast(TicketPosSelect.this, "查询到错误的数据");
					finish();
					break;
				case 1:
					Tools.toast(TicketPosSelect.this, "查询无结果");
					finish();
					break;
				case 0:
					show();
					buttonRight.setClickable(true);
				    dialogClose();
				}
			}
			
		};
		Data();
		seller_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent;
				// The unboxing casts expect the coordinates to have parsed as Double and the
				// distance as Integer.
				double latitude =(Double) list.get(position).get("latitude");
				double longitude=(Double) list.get(position).get("longitude");
				int distance=(Integer) list.get(position).get("distance");
				intent=new Intent(TicketPosSelect.this,TrainMap.class);
				intent.putExtra("lat", latitude);
				intent.putExtra("lon", longitude);
				intent.putExtra("name",(String) list.get(position).get("name"));
				intent.putExtra("code", "single");
				startActivity(intent);
	
			}
			
		});
	}
	@Override
	protected void HandleRightOnclick() {
		if(!buttonRight.isClickable())
			return;
		Intent i=new Intent(TicketPosSelect.this,TrainMap.class);
	    i.putExtra("code", "many");
		startActivity(i);
	}
	@Override
	public boolean initData() {
		boolean isSuccess=false;
		String params="";
       // With myLon 120.15 and myLat 30.28 the query reads
       // longitude=120.15&latitude=30.28&distance=1000&typelist=13.
       double latitude=SConfig.myLat,longitude=SConfig.myLon;
       params=params+"longitude="+longitude;
       params=params+"&latitude="+latitude;
       params=params+"&distance="+1000;
       params=params+"&typelist="+13;
       String data=HttpTools.httpGet("service/nearby/", "FindNearbyService", params);
       if(data==null)
       {
    	   handler.sendEmptyMessage(-1);
    	   // Returns early so the parse below never receives null.
    	   return isSuccess;
       }
       try {
		JSONObject object=new JSONObject(data);
		JSONArray jsonlist=object.getJSONArray("ServiceList");
		if(jsonlist.length()>0)
		{
			// A fresh list is made for each search, so a later TrainMap sees only this result set.
			list=new ArrayList<HashMap<String,Object>>();
			for(int i=0;i<jsonlist.length();i++)
			{
				JSONObject json=jsonlist.getJSONObject(i);
				HashMap<String,Object> map=new HashMap<String, Object>();
				map.put("detail",json.get("Details") );
				map.put("latitude", json.get("Latitude"));
				map.put("longitude",json.get("Longitude"));
				map.put("distance",json.get("Distance"));
				map.put("name",json.get("Name"));
				// TrainMap's "many" mode plots SellerAddress.list by "lat" and "lon".
				map.put("lat", json.get("Latitude"));
				map.put("lon", json.get("Longitude"));
				list.add(map);
			}
			// Published only when at least one entry was parsed; after an empty or failed search
			// SellerAddress.list keeps whatever an earlier search left.
			SellerAddress.list = list;
			handler.sendEmptyMessage(0);
			isSuccess=true;
		}
		else
		{
			handler.sendEmptyMessage(1);
		}
	} catch (JSONException e) {
		// A missing key in any entry aborts the whole parse, and nothing is published because the
		// assignment above is skipped.
		handler.sendEmptyMessage(2);
		e.printStackTrace();
	}
       
		return isSuccess;
	}

	@Override
	public void show() {
		// Called only after message 0, when list has just been filled.
		int size=list.size();
		top.setText("共找到"+size+"个代售点");
		 MyTrainSellerAdapter adapter=new MyTrainSellerAdapter(this,list);
		 seller_list.setAdapter(adapter);
	}

}
