/*
 * Shows the bus lines from 杭州 to the chosen destination on the given date. onCreate reads the
 * extras, shows a loading dialog and sets up a handler. initData fetches the line list, turns each
 * JSON entry into a DisBusLineInfo in lists, and posts a result code. Code 0 hands lists to
 * MyDisBusLineInfoAdapter. Codes -1 (no response), 1 (no lines) and 2 (bad data) each toast and
 * close the screen.
 */
package com.yl.hangzhoutransport.model.longdisbus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MyDisBusLineInfoAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.DisBusLineInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**  
 * @描述 长途班车 - 班车信息
 *  
 */
public class LongDisBusLinesInfo extends TitleActivity {
	Handler handler;
	private String start,end,date;
	private ListView dis_bus_info_lv;
	/**
	 * Number of lines returned; only set when the list is non-empty.
	 */
	int number;
	private int fromCode;
	private int toCode;
	List<DisBusLineInfo>lists=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.long_dis_bus_info_point);
		initView();
		fromCode = -1;
		Intent intent = getIntent();
		start=intent.getStringExtra("from");
		end=intent.getStringExtra("toName");
		date = intent.getStringExtra("date");
        // Defaults to 0 when the extra is absent, as when this screen is opened directly from
        // LongBusQuery.
        toCode = intent.getIntExtra("toCode", 0);
       
		initTitle("杭州  - "+end, false);
		initLoading("");
		dialog.dismiss();
		dialog.setCanceledOnTouchOutside(false);
		ShowDialog();
		// Result codes match those posted by initData below; -2 is handled but never posted in
		// this file.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case -2:
					Tools.toast(LongDisBusLinesInfo.this, SConfig.error);
					finish();
					break;
				case -1:
					Tools.toast(LongDisBusLinesInfo.this, "访问服务器失败");
					finish();
					break;
				case 0:
					show();
					dialogClose();
					break;
				case 1:
					Tools.toast(LongDisBusLinesInfo.this, "查询无结果");
					finish();
					break;
				case 2:
					Tools.toast(LongDisBusLinesInfo.this, "查询到错误的数据");
					finish();
					break;
				default:
					break;
				}
			}
		};
		Data();
	}

	public void initView()
	{
		dis_bus_info_lv=(ListView)findViewById(R.id.dis_bus_info_lv);
	}
	@Override
	public boolean initData()
	{
		// The query uses the destination name and the date text as given; neither toCode nor
		// fromCode is sent, and the date is appended without URL-encoding.
		String temp1 = "from=" + Tools.getUrlCode("杭州");
		String temp2 = "&to=" + Tools.getUrlCode(end);
		String temp3 = "&date=" + date;
		temp1 += temp2 + temp3;
		String jsonString=null;
		JSONArray jsonList=null;
		jsonString = HttpTools.httpGet2("passengertransport/info/",
                "QueryPassengerTransportInfo", temp1);
		if (jsonString == null) 
		{
			handler.sendEmptyMessage(-1);
			return false;
		}else 
		{
			JSONObject	jobj;
			try 
			{
				jobj = new JSONObject(jsonString);
				jsonList = jobj.getJSONArray("list");
				if (jsonList.length()>0) 
				{
					number=jsonList.length();
					System.out.println("number ; "+ number);
					lists=new ArrayList<DisBusLineInfo>();
					for (int i = 0; i < number; i++) 
					{
						DisBusLineInfo list=new DisBusLineInfo();
						JSONObject ja = jsonList.getJSONObject(i);
						// The line number arrives as a string and is parsed to int; a non-numeric
						// value throws and is reported as code 2.
						list.setDis_bus_id(Integer.parseInt(ja.getString("number")));
						list.setBus_name(ja.getString("linename"));
						list.setMoney(ja.getString("price"));
						list.setVehicle(ja.getString("vehicle"));
						// Remaining tickets must be an integer in the JSON, or getInt throws and
						// the whole result is treated as bad data.
						list.setTicket(ja.getInt("count"));
						list.setStart_station(ja.getString("startstation"));
						list.setEnd_station(ja.getString("endstation"));
						list.setUse_time(ja.getString("time"));
						lists.add(list);
					}
				}else
				{
					// An empty list is a valid reply with no buses and is reported as 1.
					handler.sendEmptyMessage(1);
					return false;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				handler.sendEmptyMessage(2);
				return false;
			}
			handler.sendEmptyMessage(0);
			return true;
		}
	}
	
	/*
	 * 数据加载成功后触发显示方法
	 */
	@Override
	public void show() {
		initList();
		dialogClose();
	}
	
	public void initList() 
	{
		// Called only after a successful load, so lists is non-null here.
		MyDisBusLineInfoAdapter adapter=new MyDisBusLineInfoAdapter(this, lists);
		dis_bus_info_lv.setAdapter(adapter);	
	}
	@Override
	 public void onDestroy() {
		  super.onDestroy();
		  // Drops the reference to the loaded lines when the screen is destroyed.
		  if (lists != null)
		  {
			  lists = null;
		  }
	  }
	
	

}
