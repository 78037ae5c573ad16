/*
 * Lists the logged-in user's collected bus stations from the "collect/" service and returns the
 * one chosen. strRequest, taken from the "info" extra, selects the mode: "站点" opens BusStation for
 * the station, while "起点" and "终点" set result codes 2001 and 2002 with name, lat and lon. initData
 * checks LoginUser, requests the collection, keeps only entries whose Type and StationType are
 * both 1, and parses each one's Content JSON into a string map. show() builds the list on tag 0,
 * sends a user with no login to PersonalLoginRegister on NoLogin, and always dismisses the dialog
 * afterwards.
 */
package com.yl.hangzhoutransport.model.bus;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.hangzhoutransport.ActivityContainer;
import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.Collect;
import com.yl.hangzhoutransport.data.User;
import com.yl.hangzhoutransport.personal.PersonalLoginRegister;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusChangeCollectPoint extends TitleActivity {
	private ListView listview;
	private ArrayList<Collect> collectList;
	/**
	 * Tag sent by initData when LoginUser has no current user.
	 */
	public final int NoLogin = 1001; // 没有登录
	/**
	 * Compared against the literals "站点", "起点" and "终点"; any other value, including null, finishes
	 * without setting a result.
	 */
	private String strRequest = null; // 请求状态
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_collect_point);
		initTitle("选择站点", true);
		handler = new QueryHandler(this);
		typeRightOnclick = 2;
		strRequest = getIntent().getStringExtra("info");
		initUI();
		initLoading("数据加载中...");
		Data();
	}
	
	/***************************************************************************************************************************************
	 * 初始化方法
	 * **************************/
	
	public void initUI() {
		listview = (ListView) findViewById(R.id.busCollect_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Calling equals on the literal means a null strRequest goes to the else branch
				// without an exception.
				if("站点".equals(strRequest)){
					Intent iIntent = new Intent();
					// Every entry in collectList has a map, because initData skips any entry that
					// would leave it null; lat and lon are stored as Strings and parsed with
					// Double.valueOf here.
					iIntent.putExtra("name",(String)collectList.get(position).getMap().get("name"));
					iIntent.putExtra("id", collectList.get(position).getStationId()+"");
					iIntent.putExtra("lon",Double.valueOf((String)collectList.get(position).getMap().get("lon")));
					iIntent.putExtra("lat", Double.valueOf((String)collectList.get(position).getMap().get("lat")));
					iIntent.setClass(BusChangeCollectPoint.this, BusStation.class);
					startActivity(iIntent);
					overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
					finishActivity();
				}else{
					// This intent is used only as result data for setResult and is never started.
					Intent data = new Intent(BusChangeCollectPoint.this,Bus.class);
					data.putExtra("name", (String)collectList.get(position).getMap().get("name"));
					data.putExtra("lat", Double.valueOf((String)collectList.get(position).getMap().get("lat")));
					data.putExtra("lon", Double.valueOf((String)collectList.get(position).getMap().get("lon")));
					if (strRequest != null && strRequest.equals("起点"))
						setResult(2001, data);
					else if (strRequest != null && strRequest.equals("终点"))
						setResult(2002, data);
					finishActivity();
				}
			}
		});
	}

	/**
	 * 重写父类方法
	 * */
	@Override
	protected void HandleRightOnclick() {
		// The popup's confirm button closes every activity through ActivityContainer, which
		// matches the prompt text about returning to the home page.
		getLoginPopInstance(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityContainer.getInstance().exitAllActivity();
				popLogin.dismiss();
			}
		});
		tvInfo.setText("温馨提示\n点击确定返回首页");
		popLogin.showAtLocation(listview, Gravity.CENTER, 0, 0);
	}
	
	// 初始化数据
	@Override
	public boolean initData() {
		boolean result = false;

		LoginUser loginUser = LoginUser.getInstance();
		User user = loginUser.getNowUser();
		if (user == null) {
			if (handler != null)
				handler.sendEmptyMessage(NoLogin);
		} else {
			// Sends the current user's phone with Type=1.
			String params = "Phone=" + user.getPhone() + "&Type=1";
			String data = HttpTools.httpGet("collect/",
					"GetCollect", params);
			if (data == null) {
				handleSendMessage(-1);
			} else {
				Tools.Syso("Collect is : "+data);
				try {
					JSONObject obj = new JSONObject(data);
					JSONArray objList = obj.getJSONArray("List");
					int num = objList.length();
					// An empty List sends tag 1 and leaves collectList null; show() has no branch
					// for tag 1, so it only dismisses the dialog.
					if (num == 0) {
						if (handler != null)
							handler.sendEmptyMessage(1);
						return false;
					}
					collectList = new ArrayList<Collect>();
					JSONObject objItem = null;
					for (int i = 0; i < num; i++) {
						objItem = objList.getJSONObject(i);
						// The Collect is built before the filter, so skipped entries are simply
						// dropped.
						Collect collect = new Collect();
						// Only entries with Type 1 and StationType 1 are kept, so the check on the
						// same two values below is always true.
						if(objItem.getInt("Type") != 1 || objItem.getInt("StationType") != 1)
							continue;
						collect.setId(objItem.getInt("Id"));
						collect.setPhone(objItem.getString("Phone"));
						collect.setContent(objItem.getString("Content"));
						collect.setStationId(objItem.getInt("StationId"));
						collect.setStationType(objItem.getInt("StationType"));
						collect.setType(objItem.getInt("Type"));
						if(collect.getType() == 1 && collect.getStationType() == 1){
							// Content is itself a JSON string carrying name, lat, lon and id.
							JSONObject jsonObject = new JSONObject(collect.getContent());
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("name", jsonObject.getString("name"));
							map.put("lat", jsonObject.getString("lat"));
							map.put("lon", jsonObject.getString("lon"));
							map.put("id", jsonObject.getString("id"));
							collect.setMap(map);
						}
						collectList.add(collect);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null)
						handler.sendEmptyMessage(2);
				}
				// Tag 0 requires a non-empty response that reached the creation of collectList.
				if (handler != null && collectList != null)
					handler.sendEmptyMessage(0);
				result = true;
			}
		}
		return result;
	}

	@Override
	public void show() {
		super.show();
		switch (handler.tag) {
		case 0:
			initList();
			break;
		case NoLogin:
			Tools.startActivity(BusChangeCollectPoint.this, PersonalLoginRegister.class);
			finishActivity();
			break;
		default:
			break;
		}
		// The dialog is dismissed whatever the tag is.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	
	/**
	 * Called only on tag 0, when collectList is non-null.
	 */
	public void initList() {
		myAdapter adapter = new myAdapter();
		adapter.setAdapter(collectList);
		listview.setAdapter(adapter);
	}

	// 自定义Adapter
	private class myAdapter extends BaseAdapter {
		private ArrayList<Collect> arrayList;

		// 填充数据
		public void setAdapter(ArrayList<Collect> arrayList) {
			this.arrayList = arrayList;
		}

		@Override
		public int getCount() {
			// Relies on setAdapter having run first; initList always does this before attaching
			// the adapter.
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the collection entry's server Id.
			return arrayList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hold;
			// Inflates a row and its holder only when there is no recycled view; recycled rows
			// reuse the holder kept in the tag.
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(BusChangeCollectPoint.this).inflate(R.layout.item_personal_collect, null);
				hold = new ViewHolder();
				hold.img = (TextView) convertView.findViewById(R.id.collect_tvLeft);
				hold.tv = (TextView) convertView.findViewById(R.id.collect_tvName);
				convertView.setTag(hold);
			} else {
				hold = (ViewHolder) convertView.getTag();
			}
				hold.img.setBackgroundResource(R.drawable.collect_station);
				// A null map falls back to showing the raw Content string.
				if(arrayList.get(position).getMap() != null)
					hold.tv.setText((CharSequence)arrayList.get(position).getMap().get("name"));
				else
					hold.tv.setText(arrayList.get(position).getContent());
			return convertView;
		}

		class ViewHolder {
			private TextView img;
			private TextView tv;
		}

	}
}
