/*
 * Shows the logged-in user's saved entries of collect type 2, fetched from the server, keeping
 * only those whose StationType is 1. Tapping one opens MiniBusStations with that entry's name and
 * coordinates. onCreate builds the list view, then calls ShowDialog and Data. initData fetches and
 * parses the JSON and sends an outcome code through handler, and show switches on handler.tag
 * against those same codes before calling dialogClose. collectList is filled by initData and read
 * by both the adapter and the click listener.
 */
package com.yl.hangzhoutransport.model.minbus;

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

public class MinBusCollectPoint extends TitleActivity {
	private ListView listview;
	private ArrayList<Collect> collectList;

	/**
	 * Outcome code for a missing user, kept apart from the 0, 1, 2 and -1 codes that show also
	 * handles.
	 */
	public final int NoLogin = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_collect_point);
		this.initTitle("选择站点", true);

		handler = new QueryHandler(this);

		typeRightOnclick = 1;
		
		this.initUI();
		this.ShowDialog();
		this.Data();
	}

	public void initUI()
	{
		listview = (ListView) this.findViewById(R.id.busCollect_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
				Intent data = new Intent(MinBusCollectPoint.this, MiniBusStations.class);
				data.putExtra("name", (String) collectList.get(position).getMap().get("name"));
				// lat and lon are stored as strings in the entry's map, so they become doubles
				// only here, when the row is tapped.
				data.putExtra("lat", Double.valueOf((String) collectList.get(position).getMap().get("lat")));
				data.putExtra("lon", Double.valueOf((String) collectList.get(position).getMap().get("lon")));
				startActivity(data);
				finishActivity();
			}
		});
	}

	@Override
	protected void HandleRightOnclick()
	{
		this.getLoginPopInstance(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityContainer.getInstance().exitAllActivity();
				popLogin.dismiss();
			}
		});
		// The confirm listener above calls exitAllActivity on ActivityContainer before dismissing
		// the popup, which matches this prompt about returning to the home page.
		tvInfo.setText("温馨提示\n点击确定返回首页");
		popLogin.showAtLocation(listview, Gravity.CENTER, 0, 0);
	}

	@Override
	public boolean initData()
	{
		LoginUser user = LoginUser.getInstance();
		User nowuser = user.getNowUser();
		if (nowuser == null)
		{
			handler.sendEmptyMessage(NoLogin);
			return false;
		}
		// With phone 123, the query string is "Phone=123&Type=2".
		String params = "Phone=" + nowuser.getPhone()+"&Type=2";
		String JSONdata = HttpTools.httpGet("collect/", "GetCollect", params);
		// A null body is reported as code -1, which show turns into the server-failure toast.
		if (JSONdata == null)
		{
			this.handleSendMessage(-1);
			return false;
		}
		Tools.Syso("Collect is : " + JSONdata);
		try
		{
			JSONObject object = new JSONObject(JSONdata);
			JSONArray arrayList = object.getJSONArray("List");
			int amount = arrayList.length();
			// An empty "List" array sends code 1 and leaves collectList unset.
			if (amount == 0)
			{
				handler.sendEmptyMessage(1);
				return false;
			}
			collectList = new ArrayList<Collect>();
			for (int i = 0; i < amount; i++)
			{
				JSONObject obj = arrayList.getJSONObject(i);
				Collect collect = new Collect();
				collect.setId(obj.getInt("Id"));
				collect.setPhone(obj.getString("Phone"));
				collect.setStationId(obj.getInt("StationId"));
				collect.setStationType(obj.getInt("StationType"));
				collect.setType(obj.getInt("Type"));

				// Content holds nested JSON as a string, so it is parsed a second time.
				JSONObject objContent = new JSONObject(obj.getString("Content"));
				// Entries of any other StationType are dropped, so collectList can end up empty
				// while code 0 is still sent, giving an empty list.
				if (collect.getStationType() == 1)
				{
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", objContent.getString("name"));
					map.put("lat", objContent.getString("lat"));
					map.put("lon", objContent.getString("lon"));
					map.put("time", objContent.getString("time"));
					collect.setMap(map);
					collectList.add(collect);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			handler.sendEmptyMessage(2);
			return false;
		}
		handler.sendEmptyMessage(0);
		return true;
	}

	@Override
	public void show()
	{
		super.show();
		switch (handler.tag)
		{
			case 0:
				this.initList();
				break;
			case 1:
				Tools.toast(this, "查询无结果");
				break;
			case -1:
				Tools.toast(this, "访问服务器失败");
				break;
			case 2:
				Tools.toast(this, "获取的数据不正确，解析失败");
				break;
			// A missing user opens the login screen and closes this one.
			case NoLogin:
				Tools.startActivity(this, PersonalLoginRegister.class);
				this.finishActivity();
				break;
		}
		// Runs after every case, including codes the switch does not match.
		this.dialogClose();
	}

	public void initList()
	{
		myAdapter adapter = new myAdapter();
		adapter.setAdapter(collectList);
		listview.setAdapter(adapter);
	}

	private class myAdapter extends BaseAdapter {
		private ArrayList<Collect> arrayList;

		public void setAdapter(ArrayList<Collect> arrList) {
			arrayList = arrList;
		}

		@Override
		public int getCount() {
			// Relies on initList having called setAdapter first.
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the server-side Id of the Collect as the row id.
			return arrayList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder hold;
			// A recycled row already carries its ViewHolder as its tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(MinBusCollectPoint.this)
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
			// Rows from initData always carry a map; the getContent fallback fills both text views
			// only for entries without one.
			if (arrayList.get(position).getMap() != null) {
				hold.tv.setText((CharSequence) arrayList.get(position).getMap()
						.get("name"));
				hold.tvAddr.setText((CharSequence) arrayList.get(position).getMap()
						.get("time"));
			} else {
				hold.tv.setText(arrayList.get(position).getContent());
				hold.tvAddr.setText(arrayList.get(position).getContent());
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
