/*
 * Shows the parking-guidance search screen: a location field, a list of past parking searches read
 * from the local database, and buttons for map picking and saved parking spots. The field is
 * filled either by a location poll that writes "我的位置" with the device coordinates or by an address
 * returned from the map picker. A search then opens ParkPoint with either those coordinates or the
 * typed name. Deleting history rows goes through DatabaseAdapter and then reloads the whole list,
 * which ListAdapter renders from the shared list field.
 */
package com.yl.hangzhoutransport.model.parklead;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.User;
import com.yl.hangzhoutransport.db.DatabaseAdapter;
import com.yl.hangzhoutransport.mainbmap.MainBMapInfo;
import com.yl.hangzhoutransport.map.BMapSelectAddress;
import com.yl.hangzhoutransport.widget.DelListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParkQuery extends TitleActivity{
	private EditText park_location;
	private RelativeLayout search;
	private Button delete_all;
	private Button btn_map,btn_collect;
	private DelListView search_histroy;
	/**
	 * History rows from getParkPointHistroy. Each map is read by the keys "name", "loc", "lon" and
	 * "lat". The field is replaced rather than edited, so the adapter always reads the latest
	 * reference.
	 */
	List<HashMap<String, Object>> list;
	private ListAdapter adapter;
	private boolean isDelete = false;
	/**
	 * Row index of the last delete-button tap, taken from the tag that getView puts on the button.
	 */
	public int delPosition = -1;
	/**
	 * Address last chosen on the map; typing it back into the field keeps the coordinate search.
	 */
	private String mySelectAddress;
	private SharedPreferences settings;
	private boolean isLogin=false;
	private LoginUser loginUser;
	private User user;
	/**
	 * Makes the first tap on the location field clear the auto-filled "我的位置" text and the
	 * coordinates.
	 */
	private boolean firstQuery = true;
	
	// 自己的坐标
	private double longitude;
	private double latitude;
	/**
	 * Drives the location poll in getMyLocation; onDestroy nulls it so the poll stops re-posting
	 * itself.
	 */
	private Handler mHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.park_lead);

		initTitle("停车诱导", false);

		btn_map = (Button) findViewById(R.id.button_park_select_map);
		btn_collect = (Button) findViewById(R.id.button_park_collection);
		btn_collect.setOnClickListener(this);
		btn_map.setOnClickListener(this);
		adapter = new ListAdapter();
		list = new ArrayList<HashMap<String, Object>>();

		park_location = (EditText) findViewById(R.id.location);

		park_location.setOnClickListener(this);
		search = (RelativeLayout) findViewById(R.id.layoutLineQuery);
		delete_all = (Button) findViewById(R.id.park_del_all);
		search_histroy = (DelListView) findViewById(R.id.park_histroy_list);
		search_histroy.setRemoveListener(new View.OnClickListener() {
			public void onClick(View v) {
				isDelete = true;
				// getView stored the row position on the delete button, so the tag matches an
				// index in list.
				delPosition = (Integer) v.getTag();
				DatabaseAdapter db = new DatabaseAdapter(ParkQuery.this);
				String name1 = (String) list.get(delPosition).get("name");
				String loc = (String) list.get(delPosition).get("loc");
				db.deleteParkHistroy(name1, loc);
				// The row is removed by its name and loc pair, and the list is then read again
				// from the database instead of being edited in memory.
				list = db.getParkPointHistroy();
				adapter.notifyDataSetChanged();
				db.close();
			}
		});
		search_histroy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(ParkQuery.this,MainBMapInfo.class);
				// Opens the map screen in mode 6 at the stored coordinates of the tapped history
				// row.
				intent.putExtra("type", 6);
				Tools.Syso((Double)list.get(position).get("lon") + "");
				Tools.Syso((Double)list.get(position).get("lat") + "");
				intent.putExtra("lon", (Double)list.get(position).get("lon"));
				intent.putExtra("lat", (Double)list.get(position).get("lat"));
				startActivity(intent);
			}

		});
		// Shows the loading dialog; the location poll closes it once a fix arrives.
		ShowDialog();
		getMyLocation();
		settings =getSharedPreferences("login_RememberPwd", 0);
		loginUser = LoginUser.getInstance();
		// The remembered login flag decides whether the collection button opens saved spots or
		// only shows a login prompt.
		isLogin = settings.getBoolean("isLogin", false);
		if(isLogin){
			user = loginUser.getNowUser();
		}
		initView();
		handler = new QueryHandler(this);

	}

	public void initView(){
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String name = park_location.getText().toString().trim();
				// 查询信息为空时,提示信息
				if(name.length()<=0){
					Tools.toast(ParkQuery.this, "查询信息不能为空");
				}else if(((name.equals("我的位置") || name.equals(mySelectAddress)) && (longitude >0 && latitude >0))){
					// 用户就近查询
					 Tools.Syso("longitude--park"+longitude+"---"+latitude);
					Intent it =new Intent(ParkQuery.this,ParkPoint.class);
					// select=true tells ParkPoint to search around the given point with a count of
					// 10.
					it.putExtra("select", true);
					it.putExtra("longitude", longitude);
					it.putExtra("latitude", latitude);
					it.putExtra("count", 10);
					it.putExtra("distance", 500000000);
					startActivity(it);
				}else{
					// 用户查询指定地点的停车场
					Intent intent = new Intent(ParkQuery.this,ParkPoint.class);
					// select=false sends only the trimmed text, so ParkPoint searches by name.
					intent.putExtra("select", false);
					intent.putExtra("name", name);
					startActivity(intent);
				}
			}
		});		
		delete_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				DatabaseAdapter db = new DatabaseAdapter(ParkQuery.this);
				db.deleteALlParkPoint();
				list = db.getParkPointHistroy();
				// Setting the adapter again makes the list view re-read the now empty history.
				search_histroy.setAdapter(adapter);
				db.close();
			}
		});
	}

	public void onResume() {
		super.onResume();
		DatabaseAdapter db =new DatabaseAdapter(ParkQuery.this);
		// Reloads history on every return to the screen, so searches saved by ParkPoint show up
		// without a restart.
		list =db.getParkPointHistroy();
		search_histroy.setAdapter(adapter);
		db.close();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onDestroy() {
		if (mHandler != null) {
			// Clears any pending location poll so it does not run after the activity is gone.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDestroy();
	}

	class ListAdapter extends BaseAdapter {
		public int getCount() {
			// The null check keeps the list view empty if the database gave back no list.
			return list == null ? 0 : list.size();
		}

		public Object getItem(int arg0) {
			return list == null ? null : list.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewholder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(ParkQuery.this).inflate(R.layout.park_lead_histroy_item, null);
				viewholder = new ViewHolder();
				viewholder.name = (TextView) convertView.findViewById(R.id.name);
				viewholder.location = (TextView) convertView.findViewById(R.id.city_location);
				viewholder.button = (Button) convertView.findViewById(R.id.delbutton);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			viewholder.name.setText((String) list.get(position).get("name"));
			viewholder.location.setText((String) list.get(position).get("loc"));
			// Row position is stored for the remove listener, which reads it back with getTag.
			viewholder.button.setTag(position);
			return convertView;
		}
		
	}

	private final class ViewHolder {
		public TextView name;
		public TextView location;
		public TextView button;
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.button_park_collection:
			// Without a login, sends code 3001, which show() turns into a "请先登录" toast.
			if(!isLogin){
				if(handler != null){
					handler.sendEmptyMessage(3001);
				}
			}else{
				Intent intent = new Intent(ParkQuery.this,ParkCollectPoint.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
			break;
		case R.id.button_park_select_map:
			Intent it = new Intent(this,BMapSelectAddress.class);
			// Request code 0; the map picker's answer is handled in onActivityResult.
			this.startActivityForResult(it, 0);
			this.overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			break;
		case R.id.location:
			// Only the first tap clears the field and coordinates; later taps leave the user's
			// text alone.
			if(firstQuery){
				firstQuery = false;
				park_location.setText("");
				longitude=0;
				latitude =0;
			}
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK result from the map picker, whatever its request code, fills the field with
		// "address" and takes the coordinates from it.
		if((resultCode ==RESULT_OK) && (data!=null)){
			mySelectAddress = data.getStringExtra("address").toString();
			// An empty address becomes a placeholder, so the field stays non-empty and the search
			// does not stop at the empty-input toast.
			if(mySelectAddress.length()<1)
				mySelectAddress = "未获取到位置名称";
			park_location.setText(mySelectAddress);
			// A missing coordinate defaults to -1, which fails the positive check in the search
			// listener.
			latitude = data.getDoubleExtra("lat", -1);
			longitude = data.getDoubleExtra("lon", -1);
		} 	else if(requestCode == 1001 && data != null){
			mySelectAddress = data.getStringExtra("name").toString();
			park_location.setText(mySelectAddress);
			latitude = data.getDoubleExtra("lat", -1);
			longitude  = data.getDoubleExtra("lon", -1);
		}
		
		
	}

	public void getMyLocation() {
		mHandler = new Handler();
		Runnable runnale = new Runnable() {
			public void run() {
				// Checks the shared location flag every 1000 ms until it is set, then copies the
				// coordinates from SConfig and stops re-posting.
				if (SConfig.getLot) {
					park_location.setText("我的位置");
					longitude = SConfig.myLon;
					latitude =SConfig.myLat;
					dialogClose();
				}else{
					if(mHandler!=null)
						mHandler.postDelayed(this,1000);
				}
			}
		};
		// The first check runs 100 ms after onCreate.
		mHandler.postDelayed(runnale, 100);
	}

	public void show() {
		if (handler != null) {
			// Code 3001 is the one sent when the collection button is tapped without a login.
			switch (handler.tag) {
			case 3001:
				Tools.toast(this, "请先登录");
				break;
			}
		}
	}
}
