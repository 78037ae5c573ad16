/*
 * Shows the logged-in user's saved bike stations in a list and hands the tapped one to another
 * screen. onCreate reads the "info" extra, wires the list, opens a progress dialog and calls
 * Data(). initData fetches the user's collect records over HTTP, keeps only bike-station entries,
 * parses each one's name, address and coordinates, and posts a result tag to the QueryHandler.
 * show() branches on handler.tag to fill the list or report the outcome. A tap either opens
 * BikeStations for the station or returns it to the caller with result code 2101 or 2102.
 */
package com.yl.hangzhoutransport.model.bike;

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

public class BikeStationCollectPoint extends TitleActivity {
	private ListView listview = null;
	/**
	 * Tag posted when no user is logged in; show() matches it to open the login screen.
	 */
	public final int NoLogin = 1001;
	private String strRequest = null;
	/**
	 * Null until initData parses a response; the adapter is given this same list, so list
	 * positions in the click listener index it directly.
	 */
	private ArrayList<Collect> collectList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_collect_point);
		initTitle("选择站点", false);
		handler = new QueryHandler(this);
		typeRightOnclick = 2;
		// Selects the tap behaviour: "周边" opens BikeStations, "起点" and "终点" set result 2101 or
		// 2102, and any other value, or null, sets no result.
		strRequest = getIntent().getStringExtra("info");
		initUI();
		ShowDialog();
		Data();
	}

	public void initUI() {
		listview = (ListView) findViewById(R.id.busCollect_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (strRequest != null && strRequest.equals("周边")) {
					Intent iIntent = new Intent();
					iIntent.putExtra("address", collectList.get(position)
							.getMap().get("address"));
					iIntent.putExtra("name",
							collectList.get(position).getMap().get("name"));
					// Coordinates are kept as strings in the map and parsed here, so a non-numeric
					// value throws NumberFormatException at tap time.
					iIntent.putExtra("lon", Double.valueOf(collectList
							.get(position).getMap().get("lon")));
					iIntent.putExtra("lat", Double.valueOf(collectList
							.get(position).getMap().get("lat")));
					iIntent.setClass(BikeStationCollectPoint.this,
							BikeStations.class);
					startActivity(iIntent);
				} else {
					Intent data = new Intent(BikeStationCollectPoint.this,
							BikeStationQuery.class);
					data.putExtra("name",
							collectList.get(position).getMap().get("name"));
					data.putExtra("address",
							collectList.get(position).getMap().get("address"));
					data.putExtra("lat", Double.valueOf(collectList
							.get(position).getMap().get("lat")));
					data.putExtra("lon", Double.valueOf(collectList
							.get(position).getMap().get("lon")));

					// For a request other than "起点" or "终点", no result is set before the activity
					// finishes.
					if (strRequest != null && strRequest.equals("起点")) {
						setResult(2101, data);
					} else if (strRequest != null && strRequest.equals("终点")) {
						setResult(2102, data);
					}
				}
				// Runs on both branches, so this screen also closes after starting BikeStations.
				finishActivity();
			}
		});
	}

	@Override
	protected void HandleRightOnclick() {
		// Confirming the popup exits every activity tracked by ActivityContainer, then dismisses
		// the popup.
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

	@Override
	public boolean initData() {
		boolean result = true;
		LoginUser user = LoginUser.getInstance();
		User u = user.getNowUser();
		// Without a user no request is made; the NoLogin tag makes show() open the login screen.
		if (u == null) {
			handler.sendEmptyMessage(NoLogin);
			return false;
		}
		String params = "Phone=" + u.getPhone() + "&Type=2";
		String s = HttpTools.httpGet("collect/", "GetCollect", params);
		if (s == null) {
			handleSendMessage(-1);
			return false;
		} else {
			Tools.Syso("Collect is : " + s);
			try {
				JSONObject obj = new JSONObject(s);
				JSONArray objList = obj.getJSONArray("List");
				int len = objList.length();
				// An empty server list gives tag 1, but a list whose items are all filtered out
				// below gives tag 0 and an empty view.
				if (len == 0) {
					handler.sendEmptyMessage(1);
					return false;
				}
				collectList = new ArrayList<Collect>();
				for (int i = 0; i < len; i++) {
					JSONObject objItem = objList.getJSONObject(i);
					Collect c = new Collect();
					// Skips any record whose Type or StationType is not 2; with three records, one
					// having StationType 1, two entries are kept.
					if (objItem.getInt("Type") != 2
							|| objItem.getInt("StationType") != 2) {
						continue;
					}
					c.setId(objItem.getInt("Id"));
					c.setPhone(objItem.getString("Phone"));
					c.setStationId(objItem.getInt("StationId"));
					c.setStationType(objItem.getInt("StationType"));
					c.setType(objItem.getInt("Type"));
					// Content is itself a JSON string and is parsed again; a missing name,
					// address, lat or lon key throws and ends in tag 2.
					JSONObject jsonObject = new JSONObject(objItem
							.getString("Content"));
					// The filter above guarantees this, so each kept entry gets a map and the
					// click listener can read it.
					if (c.getType() == 2 && c.getStationType() == 2) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("name", jsonObject.getString("name"));
						map.put("address", jsonObject.getString("address"));
						map.put("lat", jsonObject.getString("lat"));
						map.put("lon", jsonObject.getString("lon"));
						c.setMap(map);
					}
					collectList.add(c);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
				return false;
			}
		}
		// Tag 0 is posted only after every record has been read without an exception.
		handler.sendEmptyMessage(0);
		return result;
	}

	@Override
	public void show() {
		super.show();
		// Tags: -1 server failure, 0 bind the list, 1 no results, 2 parse error, NoLogin go to
		// login.
		switch (handler.tag) {
		case -1:
			Tools.toast(this, "访问服务器失败");
			break;
		case 0:
			initList();
			break;
		case 1:
			Tools.toast(this, "查询无结果");
			break;
		case 2:
			Tools.toast(this, "获取的数据不正确，解析失败");
			break;
		case NoLogin:
			Tools.startActivity(this, PersonalLoginRegister.class);
			finishActivity();
			break;
		default:
			break;
		}
		// Closes the progress dialog for every tag, including the login redirect.
		dialogClose();
	}

	public void initList() {
		myAdapter adapter = new myAdapter();
		adapter.setAdapter(collectList);
		listview.setAdapter(adapter);
	}

	/**
	 * Reads the list it is given by reference; getItemId returns each collect record's server Id.
	 */
	private class myAdapter extends BaseAdapter {
		private ArrayList<Collect> arrayList;

		public void setAdapter(ArrayList<Collect> adapter) {
			arrayList = adapter;
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return arrayList.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder hold;
			// Inflates and caches the three text views only for new rows; recycled rows reuse the
			// ViewHolder kept in their tag.
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(BikeStationCollectPoint.this)
						.inflate(R.layout.item_personal_collect, null);
				hold = new ViewHolder();
				hold.img = (TextView) convertView
						.findViewById(R.id.collect_tvLeft);
				hold.tv = (TextView) convertView
						.findViewById(R.id.collect_tvName);
				hold.tvAddr = (TextView) convertView
						.findViewById(R.id.collect_tvAds);
				convertView.setTag(hold);
			} else {
				hold = (ViewHolder) convertView.getTag();
			}
			hold.img.setBackgroundResource(R.drawable.collect_station);
			// Rows without a parsed map show the raw content in both the name and the address
			// field.
			if (arrayList.get(position).getMap() != null) {
				hold.tv.setText((CharSequence) arrayList.get(position).getMap()
						.get("name"));
				hold.tvAddr.setText((CharSequence) arrayList.get(position)
						.getMap().get("address"));
			} else {
				hold.tv.setText((CharSequence) arrayList.get(position)
						.getContent());
				hold.tvAddr.setText((CharSequence) arrayList.get(position)
						.getContent());
			}
			return convertView;
		}

		class ViewHolder {
			private TextView img;
			private TextView tv;
			private TextView tvAddr;
		}
	}
}
