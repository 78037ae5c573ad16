/*
 * Lists the stations of one bus line in one direction and opens a map of the single station that
 * is tapped. It follows the same flow as MainNearbyBusLineDetail and shares its layout. onCreate
 * reads the Intent extras and calls Data(). initData fetches and parses the line into busLine and
 * sends a result code to the QueryHandler, and show fills the header and list when handler.tag is
 * 0. Unlike that screen, a row tap passes type 2 with only the tapped station's name and
 * coordinates.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 公交线路中的站点详细信息
 * 注意:界面布局文件与MainNearbyBusLineDetail公用的
 *
 */
public class MainNearbyBusLineDetail2 extends TitleActivity
{
	/**
	 * Taken from "lineId", -1 when absent, and used in the request path.
	 */
	private int lineId;
	private String lineName;
	private String lineSe;
	/**
	 * 1 selects the up list; any other value, including the -1 default, selects the down list.
	 */
	private int lineDirect;
	/**
	 * Set to the stationid of the final parsed station.
	 */
	private int lastStationId;

	private RelativeLayout mainMView_btnCancel_layout;//点击回到上一个页面
	private ListView listView;
	private TextView tvTime;// 首末班时间信息
	private TextView tvNameSe;// 线路名称,起终点,票价
	
	/**
	 * Both buttons get inline listeners that only close the screen.
	 */
	Button	nearbyLineDetail_tvTopLeft, nearbyLineDetail_tvTopRight;//左上角按钮 和 右上角按钮
	
	/**
	 * Null until initData parses at least one station; the adapter and the row click read it.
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
		nearbyLineDetail_tvTopRight = (Button) findViewById(R.id.nearbyLineDetail_tvTopRight);
		nearbyLineDetail_tvTopLeft = (Button) findViewById(R.id.nearbyLineDetail_tvTopLeft);
		
		nearbyLineDetail_tvTopRight.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		
		nearbyLineDetail_tvTopLeft.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		
		
		tvTime = (TextView) findViewById(R.id.nearbyLineDetail_tvSETime);
		tvNameSe = (TextView) findViewById(R.id.nearbyLineDetail_tvNameSE);
	
		listView = (ListView) findViewById(R.id.nearbyLineDetail_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MainNearbyBusLineDetail2.this,MainBMapInfo.class);
				// The clicked position picks one station, and its name and coordinates go to
				// MainBMapInfo as single values under type 2.
				intent.putExtra("type", 2); //1 是公交线路 2是公交站点(方便页面处理)
				intent.putExtra("stationName", busLine.stationName.get(position));
				intent.putExtra("stationLat", busLine.stationLat.get(position));
				intent.putExtra("stationLon", busLine.stationLon.get(position));
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				finishActivity();				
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

	@Override
	public void show()
	{
		// Only tag 0 builds the list; any other code just closes the dialog.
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
		String params;
		params = "&linedetails=true";
	
		// For lineId 12 and lineDirect 2 the path is "bus/line/12/2/"; linedetails=true asks for
		// the station lists in the response.
		String data = HttpTools.httpGet("bus/line/" + lineId + "/" + lineDirect+"/",	"GetBusLine", params);
		// No response sends -1 and an empty station list sends 1. A parse exception also sends -1
		// and returns false.
		if (data == null) {
			if (handler != null)
				handler.sendEmptyMessage(-1);
			return false;
		} else {
			System.out.println(data);
			try {
				JSONObject jsonData = new JSONObject(data);
				JSONArray jsonArray;
				// A missing uplist or downlist key throws and is handled as a parse failure.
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
				// Ring lines use the up schedule for both directions and skip the down time keys.
				if (busLine.isRing) {
					busLine.downStartTime = busLine.upStartTime;
					busLine.downEndTime = busLine.upEndTime;
				} else {
					busLine.downStartTime = jsonLine.getString("linedownstarttime");
					busLine.downEndTime = jsonLine.getString("linedownendtime");
				}
				// A missing price, seasonprice or iccard key throws here and is reported as -1,
				// even though the stations parsed.
				busLine.price = jsonLine.getDouble("price");
				busLine.seasonPrice = jsonLine.getDouble("seasonprice");
				busLine.icCard = jsonLine.getString("iccard");

			} catch (Exception e) {
				e.printStackTrace();
				if (handler != null)
					handler.sendEmptyMessage(-1);
				return false;
			}
			// 0 is sent only once both the stations and the line block have been read.
			if (handler != null)
				handler.sendEmptyMessage(0);
			return true;
		}
	}

	public void initList()
	{	if (isUp == true) {
		tvTime.setText(String.format("首末班时间：%s -- %s", busLine.upStartTime,busLine.upEndTime));
		} else {
			tvTime.setText(String.format("首末班时间：%s -- %s", busLine.downStartTime,busLine.downEndTime));
		}
		// The header text comes from the Intent's lineName and lineSE, and the price is formatted
		// to two decimals, so 1.5 gives 票价1.50元.
		tvNameSe.setText(String.format("%s 票价%.2f元\n%s", lineName, busLine.price,
				lineSe));
		DetailAdapter adapter = new DetailAdapter();
		listView.setAdapter(adapter);
	}


	/**
	 * 
	 * 公交站点的真正的实现(继承自BaseAdapter)
	 *
	 */
	class DetailAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// The adapter is set only after a successful parse, so busLine and its lists exist
			// here.
			return busLine.stationName.size();
		}

		@Override
		public Object getItem(int position)
		{
			// No item object or id is exposed; the click handler indexes busLine directly.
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
			// A recycled row reuses its tagged ViewHolder; only a fresh row is inflated and looked
			// up.
			if (convertView == null)
			{
				getLayoutInflater();
				convertView = LayoutInflater.from(MainNearbyBusLineDetail2.this)
						.inflate(R.layout.item_nearby_line_detail, null);
				hold = new ViewHolder();
				hold.tvContext = (TextView) convertView
						.findViewById(R.id.nearbyLine_tvName);
				convertView.setTag(hold);
			} else
			{
				hold = (ViewHolder) convertView.getTag();
			}

			// The row shows stationindex then name, so index 5 for a station named A gives " 5,
			// A".
			hold.tvContext.setText(String.format(" %d, %s",busLine.stationIndex.get(position), busLine.stationName.get(position)));
			return convertView;
		}

		class ViewHolder
		{
			private TextView tvContext;
		}
	}

}
