/*
 * Shows the stations of one bus line in one direction. onCreate reads the line id, direction, name
 * and start-end text from the launching Intent, sets up the views and calls Data(). initData
 * requests the line through HttpTools, parses the chosen direction's station array and the line
 * block into busLine, and sends a result code to the QueryHandler. show builds the list only when
 * handler.tag is 0, the value initData sends on success, and always dismisses the loading dialog.
 * Tapping any row opens MainBMapInfo with the whole line's coordinates.
 */
package com.yl.hangzhoutransport.mainbmap;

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

import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.data.BusLineStationList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 站点公交点击该站对应的线路列表的线例详细信息
 * 
 *
 */
public class MainNearbyBusLineDetail extends TitleActivity
{
	/**
	 * Taken from the "lineId" extra, -1 when absent, and placed in the request path.
	 */
	private int lineId;
	private String lineName;
	private String lineSe;
	/**
	 * Direction from the "lineDirect" extra: 1 selects the up list, and any other value, including
	 * the -1 default, selects the down list.
	 */
	private int lineDirect;
	/**
	 * Set to the stationid of the last entry in the parsed station array.
	 */
	private int lastStationId;

	private RelativeLayout mainMView_btnCancel_layout;//回到上一个页面
	private ListView listView;
	private TextView tvTime;// 首末班时间信息
	private TextView tvNameSe;// 线路名称,起终点,票价
	private Button btnLeft;//左上角的按钮
	private Button btnRight;//右上角的按钮
	
	/**
	 * Filled by initData and read by initList, the adapter and the row click; it stays null until
	 * a response with stations is parsed.
	 */
	private BusLineStationList busLine;
	private boolean isUp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_nearby_line_detail);
		handler = new QueryHandler(this);
		initLoading("数据加载中...");
		dialog.setCanceledOnTouchOutside(false);// 点击对话框外部时不取消

		// 获取上一个界面传过来的信息
		lineId = getIntent().getIntExtra("lineId", -1);
		lineDirect = getIntent().getIntExtra("lineDirect", -1);
		lineName = getIntent().getStringExtra("lineName");
		lineSe = getIntent().getStringExtra("lineSE");

		if (lineDirect == 1)
		{
			isUp = true;
		} else
		{
			isUp = false;
		}

		initUI();
		Data();
	}

	public void initUI()
	{
		tvTime = (TextView) findViewById(R.id.nearbyLineDetail_tvSETime);
		tvNameSe = (TextView) findViewById(R.id.nearbyLineDetail_tvNameSE);
		btnLeft = (Button) findViewById(R.id.nearbyLineDetail_tvTopLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.nearbyLineDetail_tvTopRight);
		btnRight.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.nearbyLineDetail_listview);
		// Every row opens the same map: position is not used, and type 1 tells MainBMapInfo to
		// draw the whole line from the three parallel arrays.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MainNearbyBusLineDetail.this,MainBMapInfo.class);
				intent.putExtra("type", 1); //1 是公交线路 2是公交站点(方便页面处理)
				// The cast holds because initData fills stationIndex with an ArrayList.
				intent.putIntegerArrayListExtra("lineIndex", (ArrayList<Integer>)busLine.stationIndex);
				intent.putExtra("lineLat", listToArray(busLine.stationLat));
				intent.putExtra("lineLon", listToArray(busLine.stationLon));
				startActivity(intent);
				finishActivity();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);	
			}
		});

		mainMView_btnCancel_layout = (RelativeLayout) findViewById(R.id.mainMView_btnCancel_layout);
		mainMView_btnCancel_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * Unboxes each Double into a primitive array for the Intent extra. An empty list gives an
	 * empty array, and a null element would throw on unboxing.
	 */
	public double[] listToArray(List<Double> doubleList)
	{
		double[] doubleArray = new double[doubleList.size()];
		for (int i = 0; i < doubleList.size(); i++) {
			doubleArray[i] = doubleList.get(i);
		}
		return doubleArray;
	}

	@Override
	public void show()
	{
		// Only tag 0 fills the views; any other code just closes the dialog and leaves the list
		// empty.
		switch (handler.tag)
		{
		case 0:
			initList();
			break;
		default:
			break;
		}

		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	public boolean initData()
	{
		String params;     //&linedetails=true 是公交上返回所有的公交站点信息
		params = "&linedetails=true";
		
		// For lineId 12 and lineDirect 1 the path is "bus/line/12/1/"; with both extras missing it
		// becomes "bus/line/-1/-1/".
		String data = HttpTools.httpGet("bus/line/" + lineId + "/" + lineDirect+"/",	"GetBusLine", params);
		// No response sends -1, an empty station list sends 1, and a parse exception sends -1 and
		// returns false.
		if (data == null) {
			if (handler != null)
				handler.sendEmptyMessage(-1);
			return false;
		} else {
			try {
				JSONObject jsonData = new JSONObject(data);
				JSONArray jsonArray;
				// getJSONArray throws if the chosen key is absent, which lands in the catch and
				// sends -1.
				if (isUp) {
					jsonArray = jsonData.getJSONArray("uplist");
				} else {
					jsonArray = jsonData.getJSONArray("downlist");
				} 
				int number = jsonArray.length();
				if (number == 0) {
					if (handler != null)
						handler.sendEmptyMessage(1);
					return false;
				}
				

				// 数据解析和数据反馈给用户
				busLine = new BusLineStationList();
				busLine.id = lineId;
				busLine.isUp = isUp;
				busLine.stationIndex = new ArrayList<Integer>();
				busLine.stationName = new ArrayList<String>();
				busLine.stationId = new ArrayList<Integer>();
				busLine.stationLon = new ArrayList<Double>();
				busLine.stationLat = new ArrayList<Double>();
				busLine.stationNum = number;
				for (int i = 0; i < number; i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					busLine.stationId.add(item.getInt("stationid"));
					busLine.stationName.add(item.getString("stationname"));
					busLine.stationLon.add(item.getDouble("longitude"));
					busLine.stationLat.add(item.getDouble("latitude"));
					busLine.stationIndex.add(item.getInt("stationindex"));
					if (i == number-1) {
						lastStationId = item.getInt("stationid");
					}
				}

				// 线路信息
				JSONObject jsonLine = jsonData.getJSONObject("line");
				busLine.isRing = jsonLine.getBoolean("isring");
				busLine.name = jsonLine.getString("name");
				if(isUp){
					busLine.SE = jsonLine.getString("upstartstationname")+"-"+jsonLine.getString("upendstationname");
				}
				else{
					busLine.SE =jsonLine.getString("downstartstationname")+"-"+jsonLine.getString("downendstationname");
				}
				
				busLine.type =jsonLine.getString("linetype");
				busLine.upStartTime = jsonLine.getString("lineupstarttime");
				busLine.upEndTime = jsonLine.getString("lineupendtime");
				// A ring line has one schedule, so its down times copy the up times and the down
				// keys are not read.
				if (busLine.isRing) {
					busLine.downStartTime = busLine.upStartTime;
					busLine.downEndTime = busLine.upEndTime;
				} else {
					busLine.downStartTime = jsonLine.getString("linedownstarttime");
					busLine.downEndTime = jsonLine.getString("linedownendtime");
				}
				// A missing or non-numeric key among these throws and is treated as a parse
				// failure, even though the stations were already read.
				busLine.price = jsonLine.getDouble("price");
				busLine.seasonPrice = jsonLine.getDouble("seasonprice");
				busLine.icCard = jsonLine.getString("iccard");

			} catch (Exception e) {
				e.printStackTrace();
				if (handler != null)
					handler.sendEmptyMessage(-1);
				return false;
			}
			// Sent only after both the stations and the line block parse.
			if (handler != null)
				handler.sendEmptyMessage(0);
			return true;
		}
	}

	public void initList()
	{
		// Shows the first and last times of the direction that was loaded.
		if (isUp == true) {
			tvTime.setText(String.format("首末班时间：%s -- %s", busLine.upStartTime,busLine.upEndTime));
		} else {
			tvTime.setText(String.format("首末班时间：%s -- %s", busLine.downStartTime,busLine.downEndTime));
		}
		// 公交线路站点适配器显示到列表上
		tvNameSe.setText(String.format("%s 票价%.2f元\n%s", lineName, busLine.price, lineSe));
		DetailAdapter adapter = new DetailAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Both top buttons close the screen; super.onClick runs first for anything TitleActivity
	 * handles.
	 */
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.nearbyLineDetail_tvTopRight:
			finishActivity();
			break;
		case R.id.nearbyLineDetail_tvTopLeft:
			finishActivity();
			break;
		}
	}

	/**
	 * 
	 * 公交线路列表的适配器
	 *
	 */
	class DetailAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// The row count is the number of parsed stations. This adapter is created only after a
			// successful parse, so busLine is set.
			return busLine.stationName.size();
		}

		/**
		 * Rows carry no item or id; the click handler reads busLine by position instead.
		 */
		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder hold;
			// Inflates the row layout only when no recycled view is given and keeps its TextView
			// in a ViewHolder tag, so scrolling reuses views without repeating findViewById.
			if (convertView == null)
			{
				getLayoutInflater();
				convertView = LayoutInflater.from(MainNearbyBusLineDetail.this)
						.inflate(R.layout.item_nearby_line_detail, null);
				hold = new ViewHolder();
				hold.tvContext = (TextView) convertView
						.findViewById(R.id.nearbyLine_tvName);
				convertView.setTag(hold);
			} else
			{
				hold = (ViewHolder) convertView.getTag();
			}

			// For stationindex 3 and a station named A, the row reads " 3, A".
			hold.tvContext.setText(String.format(" %d, %s",busLine.stationIndex.get(position), busLine.stationName.get(position)));
			return convertView;
			}

		class ViewHolder
		{
			private TextView tvContext;
		}
	}
}
