/*
 * Resolves the destination name passed in by the caller to one or more airport stations, then
 * opens the flight detail screen for the chosen one. initData queries the station service by that
 * name, fills list with name/code maps, and reports the outcome to handler as a message code. The
 * handler then shows the list, jumps straight on when there is exactly one match, or shows a toast
 * and closes. Picking a row, or the single-match jump in turn, saves a history record in the
 * database and forwards the start, the codes, the date and the seat to PlaneDetail.
 */
package com.yl.hangzhoutransport.model.plane;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MyPlanePositionAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.PlaneHistroy;
import com.yl.hangzhoutransport.db.DatabaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaneEnd extends TitleActivity {

	private ListView plane_end_list;//选择到达目的地车站列表
	String start;
	String start_code;
	String end;//到达站点
	String date;
	/**
	 * Seat class index from the caller, or -1 when the extra is absent; it is saved to history as
	 * its decimal text, so 2 becomes "2".
	 */
	private int seat;
	Handler handler;
	/**
	 * Rows built by initData, each with "pos" holding the station name and "code" its code; null
	 * until a non-empty reply is parsed, and read by show, turn and the row click.
	 */
	List<HashMap<String,Object>> list;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_end);
		plane_end_list=(ListView) findViewById(R.id.plane_end_list);
		initTitle("到达站点选择", false);
		Intent intent=getIntent();
		start=intent.getStringExtra("start");
		start_code=intent.getStringExtra("start_code");
		end=intent.getStringExtra("end");
		date=intent.getStringExtra("date");
		seat=intent.getIntExtra("seat", -1);
		
		initLoading("");
		dialog.dismiss();
		dialog.setCanceledOnTouchOutside(false);
		ShowDialog();
		// Created in onCreate, so it delivers on the main thread's looper; the what codes below
		// are the outcomes posted by initData.
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				// -1: the station query returned no response body.
				case -1:
					Tools.toast(PlaneEnd.this, "访问服务器失败");
					finish();
					break;
				case -2:
					Tools.toast(PlaneEnd.this, SConfig.error);
					finish();
					break;
				// 0: two or more stations matched, so the list is shown for the user to pick from.
				case 0:
					PlaneEnd.this.show();
					dialogClose();
					break;
				// 1: the reply held an empty List array.
				case 1:
					Tools.toast(PlaneEnd.this, "查询无结果");
					finishActivity();
					break;
				case 2:
					Tools.toast(PlaneEnd.this, "获取的数据不正确，解析失败");
					finish();
					break;
				// 3: exactly one station matched, so this screen closes and turn opens the detail
				// screen for entry 0 without asking.
				case 3:
					dialogClose();
					PlaneEnd.this.finish();
					PlaneEnd.this.turn();
					break;
				}
			}

		};
		
		// handler must be assigned before any call reaches initData, which posts its result to it.
		Data();
		
		plane_end_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Records the route with the picked station as its end before navigating; turn
				// builds the same record for the single-match case.
				DatabaseAdapter db=new DatabaseAdapter(PlaneEnd.this);
				PlaneHistroy plane=new PlaneHistroy();
				plane.setTime(date);
				plane.setStart(start);
				plane.setEnd((String)(list.get(position).get("pos")));
				plane.setEnd_code((String)(list.get(position).get("code")));
				plane.setStart_code(start_code);
				plane.setSeat(String.valueOf(seat));
				db.PlanePoint(plane);
				db.close();
				
				// The picked row's name and code become end and end_code for PlaneDetail; this
				// local end shadows the field holding the typed destination.
				String end_code=list.get(position).get("code").toString();
				String end=list.get(position).get("pos").toString();
				Intent intent=new Intent(PlaneEnd.this,PlaneDetail.class);
				intent.putExtra("start_code", start_code);
				intent.putExtra("end_code",end_code );
				intent.putExtra("date",date);
				intent.putExtra("seat", seat);
				intent.putExtra("start", start);
				intent.putExtra("end", end);
				startActivity(intent);
			}
			
		});
	}

	@Override
	public boolean initData() {
		boolean res=false;
		// Only the destination name is sent, URL-encoded by Tools.getUrlCode; start plays no part
		// in the lookup.
		String param="";
		param+="name="+Tools.getUrlCode(end);
		String result=HttpTools.httpGet("flight/station/", "QueryFlightStation", param);
		if(result==null){
			handler.sendEmptyMessage(-1);
		}else{
			try{
				JSONObject root=new JSONObject(result);
				JSONArray array=root.getJSONArray("List");
				
				// res becomes true only when at least one station was parsed, so an empty array, a
				// null reply or a parse error all return false.
				if(array.length()>0){
					list=new ArrayList<HashMap<String,Object>>();
					for(int i=0;i<array.length();i++){
						JSONObject json=array.getJSONObject(i);
						
						HashMap<String,Object> map=new HashMap<String, Object>();
						map.put("pos", json.get("Name"));
						map.put("code",json.get("Code"));
						list.add(map);
					}
					// Example: a reply with one entry sends 3 and skips the list, while three
					// entries send 0 and show all three.
					if(list.size()==1){
						handler.sendEmptyMessage(3);
					}else{
						handler.sendEmptyMessage(0);
					}
					res=true;
				}else{
					handler.sendEmptyMessage(1);
				}
			}catch(JSONException e){
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			}
		}
		return res;
	}

	@Override
	public void show() {
		// Binds the parsed rows; reached through message 0, after initData has filled list.
		MyPlanePositionAdapter adapter=new MyPlanePositionAdapter(this, list);
		plane_end_list.setAdapter(adapter);
		}
	
	/**
	 * Handles the single-match case: takes entry 0 of list, records it in history and opens
	 * PlaneDetail with the same extras the row click sends.
	 */
	public void turn(){
		DatabaseAdapter db=new DatabaseAdapter(PlaneEnd.this);
		PlaneHistroy plane=new PlaneHistroy();
		plane.setTime(date);
		plane.setStart(start);
		plane.setEnd_code((String)(list.get(0).get("code")));
		plane.setStart_code(start_code);
		plane.setEnd((String)(list.get(0).get("pos")));
		plane.setSeat(String.valueOf(seat));
		db.PlanePoint(plane);
		db.close();
		
		String end_code=list.get(0).get("code").toString();
		String end=list.get(0).get("pos").toString();
		Intent intent=new Intent(PlaneEnd.this,PlaneDetail.class);
		intent.putExtra("start_code", start_code);
		intent.putExtra("end_code", end_code);
		intent.putExtra("date", date);
		intent.putExtra("seat", seat);
		intent.putExtra("start", start);
		intent.putExtra("end", end);
		startActivity(intent);
	}

}
