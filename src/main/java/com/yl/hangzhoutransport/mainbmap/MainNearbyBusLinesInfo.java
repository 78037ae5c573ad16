/*
 * Shows a tappable list of bus lines passed in through the launching Intent and opens a line's
 * detail screen when a row is tapped. onCreate reads four parallel lists (ids, directions, names
 * and start–end text) from the extras, then initUI wires the list and the two close controls, and
 * initData attaches the adapter. initUI must run before initData, because the adapter is set on
 * the ListView that initUI looks up. A row position indexes all four lists, so they must share
 * length and order. Pause and resume are reported to MobclickAgent analytics.
 */
package com.yl.hangzhoutransport.mainbmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.R;

import java.util.ArrayList;

/**
 * 站点线路列表
 */
public class MainNearbyBusLinesInfo extends Activity {
	
	private TextView tvTitle;
	private ListView listView;
	private Button btnCancel;
	private ArrayList<Integer> idList;
	public ArrayList<Integer> Drect;
	public	ArrayList<String> Name,SE;
	private RelativeLayout mainMView_btnCancel_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_nearby_bus_info);
		// getIntegerArrayListExtra and getStringArrayListExtra give null for a missing extra; rows
		// and taps assume all four lists are present.
		idList = getIntent().getIntegerArrayListExtra("idList");
		Drect = getIntent().getIntegerArrayListExtra("directList");
		Name = getIntent().getStringArrayListExtra("nameList");
		SE = getIntent().getStringArrayListExtra("seList");
		initUI();
		tvTitle.setText("周边线路");
		initData();
		
	}
	public void initUI(){
		tvTitle = (TextView) findViewById(R.id.nearbyBusInfo_tvTitle);
		listView = (ListView) findViewById(R.id.nearbyBusInfo_lv);
		//线路监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position picks the matching entry from each parallel list, so tapping
				// row 2 sends idList[2], Drect[2], Name[2] and SE[2] as the line's extras.
				Intent intent = new Intent(MainNearbyBusLinesInfo.this, MainNearbyBusLineDetail.class);
				intent.putExtra("lineId", idList.get(position));
				intent.putExtra("lineDirect", Drect.get(position));
				intent.putExtra("lineName", Name.get(position));
				intent.putExtra("lineSE", SE.get(position));
				startActivity(intent);
				// The custom animation pair replaces the default transition into the detail
				// screen.
				MainNearbyBusLinesInfo.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		btnCancel = (Button) findViewById(R.id.nearbyBusInfo_btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The cancel button and this surrounding layout both finish the activity, so a tap
		// anywhere in that area closes the list.
		mainMView_btnCancel_layout = (RelativeLayout) findViewById(R.id.mainMView_btnCancel_layout);
		mainMView_btnCancel_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	public void initData(){
		MyAdapter adapter = new MyAdapter(Name, SE, this);
		listView.setAdapter(adapter);
	}
	
	/**
	 * getItem returns null and getItemId returns 0, so the click listener relies only on the row
	 * position, not on item data.
	 */
	class MyAdapter extends BaseAdapter{
		
		Context context;
		ArrayList<String> nameList, seList;
		
		public MyAdapter( ArrayList<String> nameList,ArrayList<String> seList, Context context) {
			this.context =  context;
			this.nameList = nameList;
			this.seList = seList;
		}

		@Override
		public int getCount() {
			// The row count comes from the name list, so SE must have at least as many entries,
			// and idList and Drect too for taps to work.
			return nameList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hold;
	        // Rows are inflated once and then recycled; the ViewHolder stored as the view's tag
	        // keeps both TextViews, so recycled rows skip findViewById.
	        if (convertView == null) {
	        	getLayoutInflater();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_main_nearby_bus_info, null);//实例化并获取布局对象
	            hold = new ViewHolder();
	            hold.tv1 = (TextView) convertView.findViewById(R.id.nearbyBusInfo_tv1);
	            hold.tv2 = (TextView) convertView.findViewById(R.id.nearbyBusInfo_tv2);
	            convertView.setTag(hold);
	        } else {
	            hold = (ViewHolder) convertView.getTag();
	        }
	        
	        // Text is read from the activity's Name and SE fields, which onCreate fills with the
	        // same lists that initData passes to the constructor.
	        hold.tv1.setText(Name.get(position));//设置标注1
	        hold.tv2.setText(SE.get(position));//设置标注2
			return convertView;
		}
		
		class ViewHolder {
            private TextView tv1;// 标注1
            private TextView tv2;// 标注2
        }
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
