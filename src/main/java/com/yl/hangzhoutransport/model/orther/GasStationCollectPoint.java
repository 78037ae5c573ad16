/*
 * Lists the logged-in user's saved gas-station points and returns the chosen one to the caller as
 * an activity result. onCreate sets up the list view and then calls Data(). initData fetches
 * favourites of collect type 7 from collect/GetCollect, parses them into collectList and signals
 * an outcome code on handler. show branches on handler.tag using those same codes: it builds the
 * adapter on 0, opens login on NoLogin and shows a toast otherwise. The click listener reads
 * collectList, so taps only work once initList has run on a parsed list.
 */
package com.yl.hangzhoutransport.model.orther;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * @Description: 收藏点Activity（加油站）
 */
public class GasStationCollectPoint extends TitleActivity {
	/**
	 * Outcome code for a missing user, kept apart from the -1, 0, 1 and 2 codes that initData also
	 * signals, so show can route it to the login screen.
	 */
	public final int NoLogin = 1001;
	/**
	 * Filled only by initData from a non-empty reply that parses fully; when the reply is empty it
	 * is never assigned, and no adapter is built.
	 */
	private ArrayList<Collect> collectList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_collect_point);
		initTitle("选择站点", true);
		// Created before Data() is called, because initData reports every outcome through handler
		// and show reads handler.tag.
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
				// initData gives a map only to favourites whose StationType is 0, so tapping any
				// other entry does nothing.
				if (collectList.get(i).getMap() == null) {
					return;
				}
				Intent it = new Intent(GasStationCollectPoint.this, AddGasQuery.class);
				// The map stores every value as a string, so lat, lon and type are parsed here: a
				// lat of "30.25" becomes the double 30.25 and a type of "3" becomes the int 3. A
				// non-numeric value throws NumberFormatException.
				it.putExtra("name", (String) collectList.get(i).getMap().get("name"));
				it.putExtra("lat", Double.valueOf((String) collectList.get(i).getMap().get("lat")));
				it.putExtra("type", Integer.valueOf((String) collectList.get(i).getMap().get("type")));
				it.putExtra("lon", Double.valueOf((String) collectList.get(i).getMap().get("lon")));
				// The chosen station goes back to the caller with result code 2001 rather than
				// starting a new screen.
				GasStationCollectPoint.this.setResult(2001,it);
				GasStationCollectPoint.this.finishActivity();
			}
		});
	}

	@Override
	protected void HandleRightOnclick() {
		// 设置登录后操作
				getLoginPopInstance(new OnClickListener() {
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
		LoginUser lu = LoginUser.getInstance();
		User user = lu.getNowUser();
		// Without a logged-in user nothing is fetched; NoLogin makes show open the login screen
		// and close this one.
		if (user == null) {
			handler.sendEmptyMessage(NoLogin);
			return false;
		}

		String block = "collect/";
		String method = "GetCollect";
		// The query carries the user's phone and the fixed collect type 7.
		String param = "Phone=" + user.getPhone() + "&Type=7";
		String result = HttpTools.httpGet(block, method, param);
		// A null reply is treated as no network and reported with code -1.
		if (result == null) {
			handleSendMessage(-1);// 没有网络
			return false;
		} else {
			Tools.Syso("Collect is : " + result);
			try {
				JSONObject json = new JSONObject(result);
				JSONArray list = json.getJSONArray("List");
				int len = list.length();
				// An empty List yields code 1 and does not touch collectList.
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

					// Content arrives as a JSON string nested inside each entry, so it is parsed a
					// second time.
					JSONObject Content = new JSONObject(obj.getString("Content"));
					// Only StationType 0 entries get the name, lat, lon, type and time map; other
					// entries keep no map, and the adapter shows them through getContent().
					if (collect.getStationType() == 0) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("name", Content.getString("name"));
						map.put("lat", Content.getString("lat"));
						map.put("lon", Content.getString("lon"));
						map.put("type", Content.getString("type"));
						map.put("time", Content.getString("time"));
						collect.setMap(map);
					}

					
					collectList.add(collect);
				}
				System.out.println("collect:" + collectList);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
				return false;
			}
			// Code 0 is sent only after every entry has parsed; it makes show build the adapter.
			handler.sendEmptyMessage(0);

		}

		return true;
	}

	@Override
	public void show() {
		super.show();
		// Branches on the codes initData sends; dialogClose runs after every branch, so the
		// loading dialog closes whatever the outcome.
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
		dialogClose();
	}

	/**
	 * Builds a fresh adapter over collectList; show calls it on code 0.
	 */
	public void initList() {
		myAdapter ma = new myAdapter();
		ma.setAdapter(collectList);
		listview.setAdapter(ma);
	}

	/**
	 * Adapter over the favourites that recycles row views through a ViewHolder stored in each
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
			// A row is inflated and its three text views looked up only when no recycled view is
			// passed in; recycled rows reuse the stored holder.
			if (v == null) {
				getLayoutInflater();
				view = LayoutInflater.from(GasStationCollectPoint.this).inflate(R.layout.item_personal_collect, null);

				hold = new ViewHolder();
				hold.img = (TextView) view.findViewById(R.id.collect_tvLeft);
				hold.tv = (TextView) view.findViewById(R.id.collect_tvName);
				hold.tvAddr = (TextView) view.findViewById(R.id.collect_tvAds);
				view.setTag(hold);
			} else {
				hold = (ViewHolder) view.getTag();
			}
			// Every row gets the same station icon as its left background.
			hold.img.setBackgroundResource(R.drawable.collect_station);

			// Rows with a map show the station name over its time value; rows without one show
			// getContent() in both lines.
			if (arrayList.get(pos).getMap() != null) {
				hold.tv.setText(arrayList.get(pos).getMap().get("name"));
				hold.tvAddr.setText(arrayList.get(pos).getMap().get("time"));
			} else {
				hold.tv.setText(arrayList.get(pos).getContent());
				hold.tvAddr.setText(arrayList.get(pos).getContent());
			}
			return view;
		}

		class ViewHolder {
			private TextView tv, img, tvAddr;
		}

		private ArrayList<Collect> arrayList;

		/**
		 * Keeps a reference to the caller's list rather than a copy, and it must be set before the
		 * list view asks for getCount.
		 */
		public void setAdapter(ArrayList<Collect> arrList) {
			arrayList = arrList;
			System.out.println("arrayList:" + arrayList);
		}
	}
}
