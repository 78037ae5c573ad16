/*
 * Searches ticket sale points by the place name passed in the "pos" extra and lists them. onCreate
 * builds the views and a main-thread Handler, then calls Data(). initData sends the
 * QueryNearbyService request, parses ServiceList into the static list and reports the outcome as a
 * message code. The Handler turns that code into a toast followed by finish, or into show().
 * Tapping a row opens TrainMap in "single" mode for that point, and the title's right button opens
 * it in "many" mode, which reads the same static list.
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
import com.yl.hangzhoutransport.adapter.MyTrainSellerAddressAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerAddress extends TitleActivity {

	private ListView position_list;
	private TextView num;
	Handler handler;
	String name;
	/**
	 * Static so that TrainMap's "many" mode can read it; TicketPosSelect also overwrites it. Each
	 * map holds details, name, lon and lat. It is replaced only when a search returns at least one
	 * entry.
	 */
	public static List<HashMap<String, Object>> list;
	private Button buttonRight;
	TextView top;
	View titleView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_sell_ticket_position);
		initTitle("售票处查询",true, R.drawable.icon_main_ivmap);
		typeRightOnclick=1;
		top = (TextView)findViewById(R.id.seller_num);
		titleView = getLayoutInflater().inflate(R.layout.view_title, null);
		buttonRight=(Button)findViewById(R.id.buttonRight);
		// Stays unclickable until message 0 arrives, so HandleRightOnclick cannot open the map
		// before list holds results.
		buttonRight.setClickable(false);
		ShowDialog();
		Intent i=getIntent();
		name=i.getStringExtra("pos");
		num=(TextView)findViewById(R.id.seller_num);
		position_list=(ListView)findViewById(R.id.seller_list);
		// Message codes from initData are -1 for no response, 2 for unparsable JSON, 1 for an
		// empty ServiceList and 0 for success; every code but 0 toasts and finishes the activity.
		// The handler is assigned before Data() is called because initData posts every outcome to
		// it.
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what)
				{
				case -2:
					Tools.toast(SellerAddress.this, SConfig.error);
					finish();
					break;
				case -1:
					Tools.toast(SellerAddress.this, "访问服务器失败");
					finish();
					break;
				case 2:
					Tools.toast(SellerAddress.this, "查询到错误的数据");
					finish();
					break;
				case 1:
					Tools.toast(SellerAddress.this, "查询无结果");
					finish();
					break;
				case 0:
					Tools.Syso("1");
					show();
					buttonRight.setClickable(true);
				    dialogClose();
				}
			}
		
		};
		Data();
		position_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent=new Intent(SellerAddress.this,TrainMap.class);
		
				// The tapped position indexes list directly because show() builds the adapter from
				// the same list; the casts expect the coordinates to have parsed as Double.
				intent.putExtra("lon", (Double) list.get(position).get("lon"));
				intent.putExtra("lat", (Double) list.get(position).get("lat"));
				intent.putExtra("name", (String) list.get(position).get("name"));
				intent.putExtra("code", "single");
				startActivity(intent);
			}
			
		});
	}
	@Override
	protected void HandleRightOnclick() {
		// This guard matches the clickable flag, which is set only when a search succeeds.
		if(!buttonRight.isClickable())
			return;
		Intent i=new Intent(SellerAddress.this,TrainMap.class);
	    i.putExtra("code", "many");
		startActivity(i);
	}
	@Override
	public boolean initData() {
		boolean isSuccess=false;
		String params="";
		// The name is URL-encoded so that spaces or Chinese characters survive in the query
		// name=...&typelist=13.
		params=params+"name="+Tools.getUrlCode(name);
		params=params+"&typelist="+13;
		String data=HttpTools.httpGet("service/", "QueryNearbyService", params);
		if(data==null)
		{
			handler.sendEmptyMessage(-1);
		}
		else
		{
			Tools.Syso("data:"+data);
			try {
				
				JSONArray jsonlist=new JSONObject(data).getJSONArray("ServiceList");
				// An empty array leaves list as it was and reports code 1, and isSuccess stays
				// false.
				if(jsonlist.length()>0)
				{
					list=new ArrayList<HashMap<String,Object>>();
					for(int i=0;i<jsonlist.length();i++)
					{
						Tools.Syso("5");
						JSONObject object=jsonlist.getJSONObject(i);
						HashMap<String, Object> map=new HashMap<String, Object>();
						map.put("details", object.get("Details"));
						map.put("name", object.get("Name"));
						map.put("lon", object.get("Longitude"));
						map.put("lat", object.get("Latitude"));
						list.add(map);
					}
					handler.sendEmptyMessage(0);
					isSuccess=true;
				}
				else
				{
					handler.sendEmptyMessage(1);
				}
			} catch (JSONException e) {
				// Thrown when the body is not an object or lacks ServiceList or any of the four
				// keys read per entry; list may already hold the entries parsed before the
				// failure.
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	@Override
	public void show() {
		 // Only reached from message 0, so list is non-null here; with 3 entries the header reads
		 // "共找到3个代售点".
		 int size=list.size();
		 top.setText("共找到"+size+"个代售点");
		 MyTrainSellerAddressAdapter adapter=new MyTrainSellerAddressAdapter(this,list);
		 position_list.setAdapter(adapter);
	}

}
