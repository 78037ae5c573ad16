/*
 * Lists the logged-in user's saved parking locations and, on a tap, opens the nearby-parking list
 * around the chosen location. onCreate sets up the list view and calls Data(). initData fetches
 * favourites of collect type 5 from collect/GetCollect, rebuilds collectList and signals an
 * outcome code on handler. show branches on handler.tag with those codes, building the adapter on
 * 0 or sending the user to login on NoLogin. It closes the loading dialog after every branch.
 */
package com.yl.hangzhoutransport.model.parklead;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

/**
 * @Description: 收藏点Activity（停车位置）
 */
public class ParkCollectPoint extends TitleActivity {
	/**
	 * Outcome code for a missing user, distinct from the -1, 0, 1 and 2 codes, so show can route
	 * it to the login screen.
	 */
	public final int NoLogin = 1001;
	
	/**
	 * Rebuilt on each initData call and set to null first, so an empty reply leaves it null.
	 */
	private ArrayList<Collect> collectList;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_collect_point);
		initTitle("选择停车位置", false);
		handler = new QueryHandler(this);
		typeRightOnclick = 1;
		initUI();
		// 加载对话框
		ShowDialog();

		Data();
	}
	
	private ListView listview;

	public void initUI() {

		listview= (ListView) findViewById(R.id.busCollect_listview);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i,long id) {
				Intent it = new Intent(ParkCollectPoint.this, ParkPoint.class);
				it.putExtra("latitude", Double.valueOf((String) collectList.get(i).getMap().get("lat")));
				it.putExtra("longitude", Double.valueOf((String) collectList.get(i).getMap().get("lon")));
				// select set to true makes ParkPoint run its coordinate search with these latitude
				// and longitude extras, a count of 10 and a distance of 500000000.
				it.putExtra("select", true);
				it.putExtra("count", 10);
				it.putExtra("distance", 500000000);
				startActivity(it);
				// This list closes once ParkPoint has been started.
				finishActivity();
			}
		});
	}

	@Override
	public boolean initData() {
		LoginUser lu = LoginUser.getInstance();
		User user = lu.getNowUser();
		if (user == null) {
			handler.sendEmptyMessage(NoLogin);
			return false;
		}

		String block = "collect/";
		String method = "GetCollect";
		// The query carries the user's phone and the fixed collect type 5.
		String param = "Phone=" + user.getPhone() + "&Type=5";
		String result = HttpTools.httpGet(block, method, param);
		// A null reply is reported as no network with code -1.
		if (result == null) {
			handleSendMessage(-1);// 没有网络
			return false;
		} else {
			Tools.Syso("Collect is : " + result);
			try {
				JSONObject json = new JSONObject(result);
				JSONArray list = json.getJSONArray("List");
				int len = list.length();
				// clear() also empties the list held by any adapter built earlier, since
				// setAdapter keeps the same reference; dropping it means an empty reply leaves
				// collectList null rather than stale.
				if (collectList != null) {
					collectList.clear();
					collectList = null;
				}
				
				if (len == 0) {
					handler.sendEmptyMessage(1);
					return false;
				}
				
				collectList = new ArrayList<Collect>();
				
				for (int i = 0; i < len; i++) {
					JSONObject obj = list.getJSONObject(i);
					Collect collect = new Collect();
					collect.setId(obj.getInt("Id"));
					collect.setPhone(obj.getString("Phone"));
					collect.setStationId(obj.getInt("StationId"));
					collect.setStationType(obj.getInt("StationType"));
					collect.setType(obj.getInt("Type"));

					// Content is a JSON string nested in each entry and is parsed separately; each
					// favourite must have name, address, lat and lon, or the whole load ends with
					// code 2.
					JSONObject Content = new JSONObject(obj.getString("Content"));
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", Content.getString("name"));
					map.put("address", Content.getString("address"));
					map.put("lat", Content.getString("lat"));
					map.put("lon", Content.getString("lon"));
					collect.setMap(map);

					
					collectList.add(collect);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
				return false;
			}
			// Code 0 is sent only after every entry has parsed.
			handler.sendEmptyMessage(0);

		}

		return true;
	}

	/**
	 * Builds a new adapter over the current collectList; show calls it on code 0.
	 */
	public void initList() {
		myAdapter ma = new myAdapter();
		ma.setAdapter(collectList);
		listview.setAdapter(ma);
	}

	@Override
	public void show() {
		super.show();
		// The codes match those initData sends, and dialogClose runs after every branch.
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
			// 未登陆
			
			break;
		default:
			break;
		}
		dialogClose();
	}
	
	/**
	 * Row adapter over the favourites that recycles row views through a ViewHolder stored in each
	 * view's tag.
	 */
	private class myAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int pos) {
			return arrayList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// Row ids are the favourites' server Id values.
			return arrayList.get(pos).getId();
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			View view = v;
			ViewHolder hold;
			// A row is inflated and its views looked up only when no recycled view is passed in.
			if (v == null) {
				getLayoutInflater();
				view = LayoutInflater.from(ParkCollectPoint.this).inflate(R.layout.item_personal_collect, null);

				hold = new ViewHolder();
				hold.img = (TextView) view.findViewById(R.id.collect_tvLeft);
				hold.tv = (TextView) view.findViewById(R.id.collect_tvName);
				hold.tvAddr = (TextView) view.findViewById(R.id.collect_tvAds);
				view.setTag(hold);
			} else {
				hold = (ViewHolder) view.getTag();
			}
			// Every row uses the same location icon.
			hold.img.setBackgroundResource(R.drawable.collect_myloc);

			// Rows show the saved name over its address; the getContent() fallback applies only to
			// entries without a map, which initData here never produces.
			if (arrayList.get(pos).getMap() != null) {
				hold.tv.setText(arrayList.get(pos).getMap().get("name"));
				hold.tvAddr.setText(arrayList.get(pos).getMap().get("address"));
			} else {
				hold.tv.setText(arrayList.get(pos).getContent());
				hold.tvAddr.setText(arrayList.get(pos).getContent());
			}
			return view;
		}

		class ViewHolder {
			private TextView tv, tvAddr,img;

		}

		private ArrayList<Collect> arrayList;

		/**
		 * Keeps the caller's list reference, so a later clear() of that list shows through in this
		 * adapter.
		 */
		public void setAdapter(ArrayList<Collect> arrList) {
			arrayList = arrList;
		}
	}
}
