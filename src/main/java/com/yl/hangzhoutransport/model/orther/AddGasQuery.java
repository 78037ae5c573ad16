/*
 * Android screen for searching battery-swap and gas stations. The user types an origin or picks
 * one from a popup menu: current location, a point chosen on a map, or a saved point. The query
 * button opens AddGasStations. Origin state (lat, lon, myAddress, type) is written by location
 * polling or by activity results, and read when the query button is clicked. Past queries are
 * reloaded from DatabaseAdapter on every resume. Tapping a record opens BMapAddGas with its stored
 * coordinates, and a long press or a swipe-remove deletes it.
 */
package com.yl.hangzhoutransport.model.orther;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.MyBroadcastReceiver;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.BikeAdapter;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.db.DatabaseAdapter;
import com.yl.hangzhoutransport.map.BMapSelectAddress;
import com.yl.hangzhoutransport.model.bike.BMapAddGas;
import com.yl.hangzhoutransport.widget.DelListView;
import com.yl.hangzhoutransport.widget.MenuPopAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class AddGasQuery extends TitleActivity {

	private RelativeLayout layoutSelect, layoutQuery, relativeLayout_record;
	private EditText meditTextGas;
	private DelListView mlistViewRecord;
	private TextView textDelete;
	private TextView textRecord;
	public BikeAdapter mySimpleAdapter;
	private MyBroadcastReceiver receiver = null;
	private ArrayList<HashMap<String, Object>> recordGas;
	private String[] clear = {"删除此条记录", "清空历史记录"};
	private String hasRecordLine = "历史查询记录";
	private String noRecordLine = "无历史查询记录";
	public String isRecordInGas = "recordInGas";
	/**
	 * Set to true at the end of onCreate and cleared by every updateRecord call.
	 */
	public static boolean updateRecordGas = false;
	/**
	 * Both start at 0.0 and become -1 when a returned result lacks the extra, which decides the
	 * branch taken in the query click.
	 */
	private double lat, lon;
	private boolean isLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_gas_query);
		initTitle("换电站加气站查询", false);
		initUi();

		// Works only with a network connection. It reads the textName, textAddress, lon, lat and
		// phone keys of the tapped record, and parses lon/lat from their string form, so a
		// non-numeric stored value throws NumberFormatException.
		mlistViewRecord.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!MyApplication.isNetConnected()) {
					Tools.toast(AddGasQuery.this, "网络异常，请检查您的网络连接");
				} else {
					Tools.closeInput(AddGasQuery.this);
					Intent intent = new Intent();
					intent.putExtra("name", recordGas.get(arg2).get("textName").toString());
					intent.putExtra("address", recordGas.get(arg2).get("textAddress").toString());
					Double lon = Double.valueOf(recordGas.get(arg2).get("lon").toString());
					Double lat = Double.valueOf(recordGas.get(arg2).get("lat").toString());
					intent.putExtra("lon", lon);
					intent.putExtra("lat", lat);
					intent.putExtra("phone", recordGas.get(arg2).get("phone").toString());
					intent.setClass(AddGasQuery.this, BMapAddGas.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}

			}
		});
		// Returning true consumes the long press so the ordinary item click does not also fire.
		mlistViewRecord.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				showClearRecord(recordGas.get(arg2));
				return true;
			}
		});
		updateRecordGas = true;
	}

	private void initUi() {
		Intent intent = getIntent();
		layoutSelect = (RelativeLayout) findViewById(R.id.layoutSelect);
		layoutQuery = (RelativeLayout) findViewById(R.id.layoutGasQuery);
		layoutQuery.setOnClickListener(this);
		layoutSelect.setOnClickListener(this);
		relativeLayout_record = (RelativeLayout) findViewById(R.id.relativeLayout_record);
		meditTextGas = (EditText) findViewById(R.id.editTextGas);
		// Pre-fills the search field when the launching intent carries an address.
		if (intent.getStringExtra("address") != null) {
			meditTextGas.setText(intent.getStringExtra("address").toString());
		}
		mlistViewRecord = (DelListView) relativeLayout_record.findViewById(R.id.list);
		textDelete = (TextView) relativeLayout_record.findViewById(R.id.listBottom);
		textRecord = (TextView) relativeLayout_record.findViewById(R.id.top);
		textDelete.setOnClickListener(this);
		// The row position comes from the view's Integer tag. The database row is matched by name
		// and address only. recordGas is then replaced anyway by the fresh copy that updateRecord
		// loads.
		mlistViewRecord.setRemoveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				DatabaseAdapter databaseAdapter = new DatabaseAdapter(AddGasQuery.this);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("textName", recordGas.get(position).get("textName"));
				map.put("textAddress", recordGas.get(position).get("textAddress"));
				databaseAdapter.deletRecordGas(map);
				databaseAdapter.close();
				recordGas.remove(position);
				updateRecord();
			}
		});
		initTransferMenuPopupWindow();
	}

	/**
	 * Option 0 deletes only the pressed record and option 1 clears the whole history; either way
	 * the list is reloaded from the database.
	 */
	private void showClearRecord(final HashMap<String, Object> value) {
		new AlertDialog.Builder(this).setItems(clear, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatabaseAdapter dbAdapter = new DatabaseAdapter(AddGasQuery.this);
				switch(which){
				case 0:
					dbAdapter.deletRecordGas(value);
					break;
				case 1:
					dbAdapter.clearRecordGas();
					break;
				}
				dbAdapter.close();
				updateRecord();
			}
		}).show();
	}

	/**
	 * Replaces recordGas and the adapter together, because click listeners index recordGas by list
	 * position and the two must match. A null or empty result detaches the adapter and switches
	 * the header text.
	 */
	private void updateRecord() {
		DatabaseAdapter dbAdapter = new DatabaseAdapter(this);
		recordGas = dbAdapter.getRecordGas();
		if (recordGas == null || recordGas.size() == 0) {
			mlistViewRecord.setAdapter(null);
			textRecord.setText(noRecordLine);
		} else {
			textRecord.setText(hasRecordLine);
			mySimpleAdapter = new BikeAdapter(this, recordGas);
			mlistViewRecord.setAdapter(mySimpleAdapter);
		}
		dbAdapter.close();
		updateRecordGas = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutSelect:
			Tools.closeInput(this);
			// The same button both opens and closes the origin menu.
			if (mTransferMenuPopupWindow.isShowing()) {
				mTransferMenuPopupWindow.dismiss();
			} else {
				isStartClick = true;
				mTransferMenuPopupWindow.showAsDropDown(v, 0, 0);
			}
			break;
		case R.id.layoutGasQuery:
			String text = meditTextGas.getText().toString().trim();
			if (text != null && !text.equals("")) {
				// A field still holding this exact status text is refused with a toast instead of
				// being searched.
				if(text.equals("获取当前地址中")){
					Tools.toast(this, "系统正在获取当前地址");
				} else{
					// A coordinate search runs only while the field still equals the chosen
					// myAddress and lat is non-negative. For example, a map result without lat
					// gives -1 and falls to the name-only search, as does editing the text after
					// picking a point. myAddress is null until something is picked, so the first
					// branch cannot match before then.
					if (lat >= 0 && text.equals(myAddress)) {
						Tools.closeInput(this);
						Intent intent = new Intent();
						intent.putExtra("type", type);
						intent.putExtra("name", text);
						intent.putExtra("lat", lat);
						intent.putExtra("lon", lon);
						intent.setClass(this, AddGasStations.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					} else {
						Tools.closeInput(this);
						Intent intent = new Intent();
						// Type 0 sends only the typed name, with no coordinates.
						intent.putExtra("type", 0);
						intent.putExtra("name", text);
						intent.setClass(this, AddGasStations.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					}
				}
			} else {
				Tools.toast(this, "请填写正确的信息");
			}
			break;
		// The footer clears every history record at once.
		case R.id.listBottom:
			DatabaseAdapter dbAdapter = new DatabaseAdapter(this);
			dbAdapter.clearRecordGas();
			dbAdapter.close();
			updateRecord();
			break;
		}
	}

	private String myAddress;
	private String[] mTransferMenuName = {"我的位置", "地图选点", "收藏的点"};
	private ListView mTransferMenuListView;
	private PopupWindow mTransferMenuPopupWindow;
	private View mTransferMenuView;
	private boolean isStartClick = true;
	private String myLocation = "我的位置";
	private String myName;
	private Handler mHandler;
	/**
	 * Passed to AddGasStations: 0 for a name search, 1 after a location or map pick, or whatever
	 * value the saved-points screen returns.
	 */
	private int type = 0;

	private void initTransferMenuPopupWindow() {
		MenuPopAdapter menuAdapter = new MenuPopAdapter(this, mTransferMenuName);
		mTransferMenuView = LayoutInflater.from(this).inflate(R.layout.menu_station_popupwindow, null);
		mTransferMenuListView = (ListView) mTransferMenuView.findViewById(R.id.menu_station_pop_list);
		mTransferMenuListView.setAdapter(menuAdapter);
		// The popup width is taken from the background drawable's intrinsic width, and the popup
		// is focusable.
		mTransferMenuPopupWindow = new PopupWindow(mTransferMenuView, getResources().getDrawable(R.drawable.menu_popupwindow_bg).getIntrinsicWidth(),
				LayoutParams.WRAP_CONTENT, true);

		// Giving PopupWindow a background drawable lets outside touches and the back key dismiss
		// it.
		mTransferMenuPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mTransferMenuListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mTransferMenuPopupWindow.dismiss();
				// Positions follow mTransferMenuName: 0 polls the current location, 1 opens map
				// selection with request code 0, and 2 opens saved points with request code 1001.
				switch (position) {
				case 0:
					ShowDialog();
					getMyLocation();
					break;
				case 1:
					Intent intent = new Intent(AddGasQuery.this, BMapSelectAddress.class);
					intent.putExtra("type", "gas");
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					break;
				case 2:
					Intent collectIntent = new Intent(AddGasQuery.this, GasStationCollectPoint.class);
					startActivityForResult(collectIntent, 1001);
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					break;
				}
			}
		});

	}

	// Polls every second until a location fix is available, then fills in the current address.
	public void getMyLocation() {
		// Each call replaces the handler stored in the field. A pending runnable reposts through
		// that field, so polling continues on the newest handler.
		mHandler = new Handler();
		Runnable runnale = new Runnable() {
			@Override
			public void run() {
				// Once SConfig reports a fix, its address and coordinates become the origin with
				// type 1. The progress dialog is then closed and the runnable stops rescheduling
				// itself.
				if (SConfig.getLot) {
					isLocation = true;
					meditTextGas.setText(SConfig.myAddressTaxi);
					lat = SConfig.myLat;
					lon = SConfig.myLon;
					myName = "我的位置";
					myAddress = SConfig.myAddressTaxi;
					type = 1;
					dialogClose();
					return;
				} else {
					// The null check ends polling after onDestroy clears the handler.
					if (mHandler != null) {
						mHandler.postDelayed(this, 1000);
					}
				}
			}
		};
		mHandler.postDelayed(runnale, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, which the map-selection screen returns with address, lat and
		// lon.
		if (resultCode == -1 && data != null) {
			meditTextGas.setText(data.getStringExtra("address").toString());
			myName = "选定的点";
			myAddress = data.getStringExtra("address").toString();
			lat = data.getDoubleExtra("lat", -1);
			lon = data.getDoubleExtra("lon", -1);
			type = 1;
			isLocation = true;
		}

		// 2001 comes from the saved-points screen, which supplies the name, coordinates and search
		// type. Unlike a map pick, it leaves myName and isLocation unchanged.
		if (resultCode == 2001 && data != null) {
			meditTextGas.setText(data.getStringExtra("name"));
			myAddress = data.getStringExtra("name").toString();
			type = data.getIntExtra("type", 0);
			lat = data.getDoubleExtra("lat", -1);
			lon = data.getDoubleExtra("lon", -1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads history on each resume so records saved by other screens appear.
		updateRecord();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// Removing pending callbacks and nulling the field stops the location polling once the
		// activity is gone.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

}
