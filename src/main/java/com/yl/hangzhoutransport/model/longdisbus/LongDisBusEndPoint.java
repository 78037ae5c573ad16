/*
 * Lets the user pick a concrete destination station when the typed destination is a single
 * character. initData queries the station service for the fixed origin 杭州 and the typed
 * destination, and fills parallel name and code lists. It reports the outcome to handler: 0 shows
 * the list, while -1 (no response), 1 (empty list) and 2 (bad data) each toast and close the
 * screen. Tapping a station opens LongDisBusLinesInfo with that station's name and code plus both
 * lists.
 */
package com.yl.hangzhoutransport.model.longdisbus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MySimpleAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**  
 * @描述 长途班车-终点选择
 *  
 */
public class LongDisBusEndPoint extends TitleActivity  {
	/**
	 * Created in onCreate, so its messages are handled on the main thread even when initData posts
	 * them.
	 */
	Handler handler;
	private ListView listView;
	private TextView textViewMsg;
	private String from;
	private String to;
	private String date;
	/**
	 * toNameList and toCodeList are parallel: index i in both describes the same station.
	 */
	private ArrayList<String> toNameList;
	private ArrayList<Integer> toCodeList;
	/**
	 * Count of tolist entries; initList builds this many rows.
	 */
	int number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.long_dis_bus_end_point);
		initTitle("终点选择", false);
		Intent getIntent = getIntent();
		from = getIntent.getStringExtra("from");
		to = getIntent.getStringExtra("toName");
		System.out.println(to);
		date = getIntent.getStringExtra("date");
		// The loading dialog is made immune to outside touches and shown while the query runs;
		// show() closes it.
		initLoading("");
		dialog.dismiss();
		dialog.setCanceledOnTouchOutside(false);
		ShowDialog();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					show();
					break;
				case -1:
					Tools.toast(LongDisBusEndPoint.this, "访问服务器失败");
					finish();
					break;
				case -2:
					Tools.toast(LongDisBusEndPoint.this, SConfig.error);
					finish();
					break;
				case 1:
					Tools.toast(LongDisBusEndPoint.this, "查询无结果");
					finish();
					break;
				case 2:
					Tools.toast(LongDisBusEndPoint.this, "查询到错误的数据");
					finish();
					break;
				default:
					break;
				}
			}
		};
		// The handler is assigned before this call because initData reports every outcome through
		// it.
		Data();
	}

	@Override
	public boolean initData() {
		// The query always uses 杭州 as origin rather than the "from" extra; only the destination
		// comes from the intent, URL-encoded.
		String temp1 = "from=" + Tools.getUrlCode("杭州");
		String temp2 = "&to=" + Tools.getUrlCode(to);
		temp1 += temp2;
		String jsonString=null;
		JSONArray jsontolist = null;
		jsonString = HttpTools.httpGet2("passengertransport/station/",
                "QueryPassengerTransportStation", temp1);
		// A null response means the server could not be reached, reported as -1.
		if (jsonString == null){
			handler.sendEmptyMessage(-1);
			return false;
		}else{
		try {
			JSONObject	jobj=new JSONObject(jsonString);	
			jsontolist=jobj.getJSONArray("tolist");
			// Set before the emptiness check, so it is 0 when the server returns no stations.
			number=jsontolist.length();
		if (jsontolist.length()>0) {
			toCodeList = new ArrayList<Integer>();
			toNameList = new ArrayList<String>();
			for (int i = 0; i < jsontolist.length(); i++){
				JSONObject toitem = jsontolist.getJSONObject(i);
				toNameList.add(toitem.getString("name"));
				toCodeList.add(toitem.getInt("code"));
			}
		}else{
			handler.sendEmptyMessage(1);
			return false;
			}
		} catch (Exception e) {
          e.printStackTrace();
          handler.sendEmptyMessage(2);
          return false;
		}
		 handler.sendEmptyMessage(0);
		return true;
	  }
	}

	public void initList() {
		listView = (ListView) findViewById(R.id.BusSPoint_listPoints);
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Each map holds both name and code, but only toName is bound to a view.
		for (int i = 0; i < number; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("toName", toNameList.get(i));
			map.put("toCode", toCodeList.get(i));
			listItem.add(map);
		}
		MySimpleAdapter listItemAdapter = new MySimpleAdapter(this, listItem,
				R.layout.long_dis_bus_end_item, new String[] { "toName" },
				new int[] { R.id.textName });
		listView.setAdapter(listItemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position and indexes both parallel lists.
				Tools.showLog("name-->" + toNameList.get(arg2)
						+ "  code -->" + toCodeList.get(arg2));
				Intent intent = new Intent();
				// "start" keeps the original origin text, while "from" is fixed to 杭州;
				// LongDisBusLinesInfo reads from, toName, date and toCode.
				intent.putExtra("start", from);
				intent.putExtra("date", date);
				intent.putExtra("from", "杭州");
				intent.putExtra("toName", toNameList.get(arg2));
				// The Integer is stored as is, so getIntExtra on the receiving side reads it back
				// as an int.
				intent.putExtra("toCode", (Serializable) toCodeList.get(arg2));
				intent.putStringArrayListExtra("toNameList", toNameList);
				intent.putIntegerArrayListExtra("toCodeList", toCodeList);
				intent.setClass(LongDisBusEndPoint.this, LongDisBusLinesInfo.class);
				startActivity(intent);
			}			
		});
	}

	@Override
	public void show() {
		textViewMsg = (TextView) findViewById(R.id.BusSPoint_textMessage);
		textViewMsg.setText("请选择终点 ");
		initList();
		dialogClose();
	}
}
