/*
 * Shows the current user's saved favourites from LoginUser (stations, bus lines, transfer routes,
 * parking, service stations, cycling routes), lets the user delete one, and opens the matching
 * screen when one is tapped. getCollect fetches the list over HTTP and turns each record's nested
 * Content JSON into a flat string map chosen by its Type and StationType. Results come back as
 * handler codes that show() turns into toasts, into initList, or into removing a deleted row. A
 * delete stores the row in delPosition and sets isDelete before calling Data(), so initData sends
 * the delete request instead of reloading. The click handler and getView branch on the same Type
 * and StationType codes and read the map keys getCollect wrote.
 */
package com.yl.hangzhoutransport.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.Des2;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.Collect;
import com.yl.hangzhoutransport.data.User;
import com.yl.hangzhoutransport.model.bike.BikeStations;
import com.yl.hangzhoutransport.model.bike.BikeTransferSchemes;
import com.yl.hangzhoutransport.model.bus.BusLineStations;
import com.yl.hangzhoutransport.model.bus.BusStation;
import com.yl.hangzhoutransport.model.bus.BusTransferSchemes;
import com.yl.hangzhoutransport.model.minbus.MiniBusStations;
import com.yl.hangzhoutransport.model.orther.AddGasStations;
import com.yl.hangzhoutransport.model.parklead.ParkPoint;
import com.yl.hangzhoutransport.model.subway.SubwayStations;
import com.yl.hangzhoutransport.model.subway.SubwayWebActivity;
import com.yl.hangzhoutransport.model.waterbus.WaterbusWebActivity;
import com.yl.hangzhoutransport.widget.DelListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * isDelete and delPosition are the state shared by the remove listener, initData and show();
 * collectList is replaced by each non-empty load and is the same list the adapter renders.
 */
public class PersonalCollect extends TitleActivity {
	private DelListView listView;
	private Button btnUpdate;
	private ArrayList<Collect> collectList;
	private CollectSildeAdapter collectAdapter;
	/**
	 * Selects the work initData does: true sends a delete for delPosition, false reloads the list;
	 * onResume resets it to false so coming back to the screen reloads.
	 */
	private boolean isDelete = false;
	/**
	 * Row position of the pending delete, -1 until a remove click; show() removes this index from
	 * collectList once the server reports success.
	 */
	public int delPosition = -1;
	// Subway station index by station id (id - 1), for records saved without an index
	private String[] stationIndexes = { "4", "2", "8", "14", "9", "11", "124",
			"5", "123", "6", "20", "19", "21", "227", "10", "226", "17", "18",
			"222", "223", "125", "224", "12", "7", "13", "3", "122", "1",
			"225", "15", "16", "324", "323", "322", "321", "320", "319",
			"318", "317", "316", "315", "314", "313", "312" };

	/**
	 * initUI runs here, before the first Data() call in onResume, so listView, btnUpdate and both
	 * list listeners exist when load results arrive.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_collect);
		handler = new QueryHandler(this);
		initLoading("");
		// The dialog from the first initLoading call is dismissed at once and stops being
		// cancelled by touches outside it; the second initLoading, with the loading text, follows
		// once the UI is built.
		dialog.dismiss();
		dialog.setCanceledOnTouchOutside(false);
		typeRightOnclick = 2;
		initTitle("个人中心", false);
		initUI();
		initLoading("数据加载中...");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any delete flag left from before, so every resume reloads the whole list rather
		// than repeating a delete.
		isDelete = false;
		Data();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finishActivity();
	}

	/**
	 * Locks the list and the button while a delete is in flight; every delete outcome, success in
	 * show() or failure in delete(), calls it again with true. The null checks allow calling it
	 * before initUI.
	 */
	public void setViewEnable(boolean isEnable) {
		if (listView != null) {
			listView.setEnabled(isEnable);
		}
		if (btnUpdate != null) {
			btnUpdate.setEnabled(isEnable);
		}
	}

	public void initUI() {
		btnUpdate = (Button) findViewById(R.id.collect_btnUpdate);
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalCollect.this,
						PersonalUpdPwd.class);
				PersonalCollect.this.startActivityForResult(intent, 2001);
			}
		});

		listView = (DelListView) this.findViewById(R.id.collect_slideCutListView);
		listView.setRemoveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setViewEnable(false);
				ShowDialog();
				isDelete = true;
				// Reads the Integer row position that getView stores as each delete button's tag;
				// isDelete must be set before Data() so initData takes the delete branch.
				delPosition = (Integer) v.getTag();
				Data();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				HashMap<String, String> map = null;
				// Each branch copies the parsed map into the extras its target screen expects.
				// Numbers are parsed with Double.valueOf or Integer.valueOf, which throw
				// NumberFormatException on non-numeric strings.
				switch (collectList.get(position).getType()) {
				case 1:
					map = collectList.get(position).getMap();
					if (map == null || map.size() <= 0) {
						break;
					}
					// Water bus and bike stations share the name and coordinate extras and differ
					// only in the id: water bus parses the map's id, bike passes the record's
					// StationId.
					if (collectList.get(position).getStationType() == 2
							|| collectList.get(position).getStationType() == 3) {
						if (collectList.get(position).getStationType() == 3) {
							intent.setClass(PersonalCollect.this,
									WaterbusWebActivity.class);
							intent.putExtra("id",
									Integer.valueOf(map.get("id")));
						} else if (collectList.get(position).getStationType() == 2) {
							intent.setClass(PersonalCollect.this,
									BikeStations.class);
							intent.putExtra("id", collectList.get(position)
									.getStationId());
						}
						intent.putExtra("name", map.get("name"));
						intent.putExtra("lat",
								Double.valueOf(map.get("lat")));
						intent.putExtra("lon",
								Double.valueOf(map.get("lon")));
					} else if (collectList.get(position).getStationType() == 1) {
						// Bus stations get the StationId as a String extra, unlike the int ids of
						// the water bus and subway branches.
						intent.setClass(PersonalCollect.this, BusStation.class);
						intent.putExtra("name", map.get("name"));
						intent.putExtra("lat", Double.valueOf(map.get("lat")));
						intent.putExtra("lon", Double.valueOf(map.get("lon")));
						intent.putExtra("id", String.valueOf(collectList
								.get(position).getStationId()));
					} else if (collectList.get(position).getStationType() == 4) {
						// Subway needs stationIndex and stationId as ints; getCollect puts both
						// keys into every subway record it parses, taking stationIndex from the
						// table when the record lacks it.
						intent.setClass(PersonalCollect.this,
								SubwayStations.class);
						intent.putExtra("stationIndex",
								Integer.valueOf(map.get("stationIndex")));
						intent.putExtra("stationId",
								Integer.valueOf(map.get("stationId")));
						intent.putExtra("name", map.get("name"));
						intent.putExtra("type", map.get("type"));
						intent.putExtra("btnLeftName",
								map.get("btnLeftName"));
						intent.putExtra("btnRightName",
								map.get("btnRightName"));
					}
					break;
				case 2:
					map = collectList.get(position).getMap();
					if (map == null || map.size() <= 0) {
						break;
					}
					// Bike records also carry the address; any other StationType opens
					// MiniBusStations.
					if (collectList.get(position).getStationType() == 2) {
						intent.setClass(PersonalCollect.this,
								BikeStations.class);
						intent.putExtra("address", map.get("address"));
					} else {
						intent.setClass(PersonalCollect.this,
								MiniBusStations.class);
					}
					intent.putExtra("name", map.get("name"));
					intent.putExtra("lat", Double.valueOf(map.get("lat")));
					intent.putExtra("lon", Double.valueOf(map.get("lon")));
					break;
				case 3:
					map = collectList.get(position).getMap();
					if (map == null || map.size() <= 0) {
						break;
					}
					intent.setClass(PersonalCollect.this,
							BusLineStations.class);
					intent.putExtra("name", map.get("name"));
					intent.putExtra("id", map.get("id"));
					intent.putExtra("priceInfo", map.get("priceInfo"));
					intent.putExtra("timeInfo", map.get("timeInfo"));
					intent.putExtra("startName", map.get("startName"));
					intent.putExtra("endName", map.get("endName"));
					// isUp is the string "true" or "false" in the map, either stored in the record
					// or derived from Direct in getCollect, and is sent as a boolean.
					intent.putExtra("isUp",
							Boolean.valueOf(map.get("isUp")));
					break;
				case 4:
					map = collectList.get(position).getMap();
					if (map == null || map.size() <= 0) {
						break;
					}
					// Type 4 covers bus transfers (StationType 1, coordinates parsed as doubles)
					// and subway routes (StationType 4, ids and indexes passed as strings).
					if (collectList.get(position).getStationType() == 1
							&& map.size() > 0) {
						intent.setClass(PersonalCollect.this,
								BusTransferSchemes.class);
						intent.putExtra("startName",
								map.get("startName"));
						intent.putExtra("startLat",
								Double.valueOf(map.get("startLat")));
						intent.putExtra("startLon",
								Double.valueOf(map.get("startLon")));
						intent.putExtra("endName",
								map.get("endName"));
						intent.putExtra("endLat",
								Double.valueOf(map.get("endLat")));
						intent.putExtra("endLon",
								Double.valueOf(map.get("endLon")));
					} else if (collectList.get(position).getStationType() == 4
							&& map.size() > 0) {
						intent.setClass(PersonalCollect.this,
								SubwayWebActivity.class);
						intent.putExtra("startName",
								map.get("startName"));
						intent.putExtra("startId",
								map.get("startId"));
						intent.putExtra("startIndex",
								map.get("startIndex"));
						intent.putExtra("endName",
								map.get("endName"));
						intent.putExtra("endId",
								map.get("endId"));
						intent.putExtra("endIndex",
								map.get("endIndex"));
					}
					break;
				case 5:
					map = collectList.get(position).getMap();
					if (map == null || map.size() <= 0) {
						break;
					}
					// ParkPoint takes the coordinates under latitude and longitude rather than lat
					// and lon, plus fixed count and distance extras.
					intent.setClass(PersonalCollect.this, ParkPoint.class);
					intent.putExtra("name", map.get("name"));
					intent.putExtra("latitude",
							Double.valueOf(map.get("lat")));
					intent.putExtra("longitude",
							Double.valueOf(map.get("lon")));
					intent.putExtra("address", map.get("address"));
					intent.putExtra("count", 10);
					intent.putExtra("distance", 500000000);
					break;
				case 7:
					map = collectList.get(position).getMap();
					if (map == null || map.size() <= 0) {
						break;
					}
					// Records saved without coordinates arrive here with lat and lon of "-1" and
					// type "0", set by getCollect, so the parsing still succeeds.
					intent.setClass(PersonalCollect.this,
							AddGasStations.class);
					intent.putExtra("name", map.get("name"));
					intent.putExtra("lat", Double.valueOf(map.get("lat")));
					intent.putExtra("lon", Double.valueOf(map.get("lon")));
					intent.putExtra("type",
							Integer.valueOf(map.get("type")));
					break;
				case 8:
					map = collectList.get(position).getMap();
					if (map == null || map.size() <= 0) {
						break;
					}
					intent.setClass(PersonalCollect.this,
							BikeTransferSchemes.class);
					intent.putExtra("startName", map.get("startName"));
					intent.putExtra("startLat",
							Double.valueOf(map.get("startLat")));
					intent.putExtra("startLon",
							Double.valueOf(map.get("startLon")));
					intent.putExtra("endName", map.get("endName"));
					intent.putExtra("endLat",
							Double.valueOf(map.get("endLat")));
					intent.putExtra("endLon",
							Double.valueOf(map.get("endLon")));
					// Boolean.valueOf gives true only for the string "true" in any case; anything
					// else, including null, becomes false.
					intent.putExtra("isAllDay",
							Boolean.valueOf(map.get("isAllDay")));
					break;
				}
				// 传参并跳转
				if (map != null && map.size() > 0
						&& intent.getComponent() != null) {
					// Both checks are needed: an empty map breaks out before setClass, and a
					// StationType that no inner branch matches leaves the intent without a
					// component.
					PersonalCollect.this.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Runs either the delete or the full reload depending on isDelete and always returns true; the
	 * outcome is reported through handler messages, not through the return value.
	 */
	@Override
	public boolean initData() {
		if (isDelete) {
			delete(delPosition);
		} else {
			getCollect();
		}
		return true;
	}

	/**
	 * Deletes collectList[position] by its server Id with an HTTP DELETE whose query carries the
	 * application name and a URL-encoded Des2 encoding of the operation name. Only the exact reply
	 * "200" counts as success and sends 1002 so show() drops the row; any other reply sends 2 and
	 * an exception sends -1, and both of those paths re-enable the views and close the dialog
	 * here.
	 */
	public void delete(int position) {
		try {
			String url = HttpTools.baseUrl + "collect/"
					+ collectList.get(position).getId() + "/?application="
					+ HttpTools.application + "&code="
					+ Tools.getUrlCode(Des2.encode("DeleteCollect"));
			if (HttpTools.httpDelete2(url).equals("200")) {
				handler.sendEmptyMessage(1002);
			} else {
				handler.sendEmptyMessage(2);
				setViewEnable(true);
				dialogClose();
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
			setViewEnable(true);
			dialogClose();
		}
	}

	/**
	 * Loads every favourite for the current user's phone with Type=0 and rebuilds collectList from
	 * the reply's List array.
	 */
	public void getCollect() {
		LoginUser loginUser = LoginUser.getInstance();
		User user = loginUser.getNowUser();
		if (user == null) {
			// Code 1001 has no case in show(), so without a user the screen only loses its dialog.
			handler.sendEmptyMessage(1001);
			return;
		}
		String params = ("Phone=" + user.getPhone()) + "&Type=0";
		String collectString = HttpTools.httpGet("collect/", "GetCollect",
				params);

		if (collectString == null) {
			handleSendMessage(-1);
			return;
		}
		Tools.Syso("Collect is : " + collectString);
		try {
			JSONObject objAll = new JSONObject(collectString);
			JSONArray objList = objAll.getJSONArray("List");
			int num = objList.length();
			// An empty List sends 1, the no-favourites toast, and returns before collectList is
			// replaced.
			if (num == 0) {
				handler.sendEmptyMessage(1);
				return;
			}
			collectList = new ArrayList<Collect>();
			System.out.println("list-->" + objList);
			for (int i = 0; i < num; i++) {
				JSONObject objItem = objList.getJSONObject(i);
				Collect collect = new Collect();
				collect.setId(objItem.getInt("Id"));
				collect.setPhone(objItem.getString("Phone"));
				collect.setContent(objItem.getString("Content"));
				collect.setStationId(objItem.getInt("StationId"));
				collect.setStationType(objItem.getInt("StationType"));
				collect.setType(objItem.getInt("Type"));
				HashMap<String, String> map = new HashMap<String, String>();
				// Content is a JSON string nested inside each item; a key missing from it throws
				// JSONException, which ends the loop, sends 2, and leaves later records unadded.
				JSONObject jsonObject = new JSONObject(collect.getContent());
				// Type 1 is a single station: bus, bike and water bus store the same four keys,
				// subway its own set.
				if (collect.getType() == 1) {
					if (collect.getStationType() == 1
							|| collect.getStationType() == 2
							|| collect.getStationType() == 3) {
						map.put("name", jsonObject.getString("name"));
						map.put("lat", jsonObject.getString("lat"));
						map.put("lon", jsonObject.getString("lon"));
						map.put("id", jsonObject.getString("id"));
					} else if (collect.getStationType() == 4) {
						System.out.println("json--->" + jsonObject);
						map.put("name", jsonObject.getString("name"));
						if (jsonObject.has("stationId")) {
							map.put("stationId",
									jsonObject.getString("stationId"));
							map.put("type", jsonObject.getString("type"));
							map.put("btnLeftName",
									jsonObject.getString("btnLeftName"));
							map.put("btnRightName",
									jsonObject.getString("btnRightName"));
							map.put("stationIndex",
									jsonObject.getString("stationIndex"));
						} else {
							String id = jsonObject.getString("id");
							map.put("stationId", id);
							map.put("type", "详情");
							map.put("btnLeftName", "");
							map.put("btnRightName", "");
							map.put("stationIndex",
									stationIndexes[Integer.valueOf(id) - 1]);
						}
					}
					map.put("time", jsonObject.getString("time"));
					collect.setMap(map);
				} else if (collect.getType() == 2) {
					map.put("name", jsonObject.getString("name"));
					map.put("lon", jsonObject.getString("lon"));
					map.put("lat", jsonObject.getString("lat"));
					map.put("time", jsonObject.getString("time"));
					if (collect.getStationType() != 1) {
						map.put("address", jsonObject.getString("address"));
					}
					collect.setMap(map);
				} else if (collect.getType() == 3) {
					map.put("name", jsonObject.getString("name"));
					map.put("startName", jsonObject.getString("startName"));
					map.put("endName", jsonObject.getString("endName"));
					map.put("id", jsonObject.getString("id"));
					if (jsonObject.has("priceInfo")) {
						map.put("priceInfo", jsonObject.getString("priceInfo"));
						map.put("timeInfo",
								jsonObject.getString("timeInfo") + "");
						map.put("isUp", jsonObject.getString("isUp"));
					} else {
						map.put("priceInfo", "");
						map.put("timeInfo", "");
						map.put("startName", "");
						map.put("endName", "");
						int Direct = Integer.valueOf(jsonObject
								.getString("Direct"));
						if (Direct != 2) {
							map.put("isUp", "true");
						} else {
							map.put("isUp", "false");
						}
					}
					map.put("time", jsonObject.getString("time"));
					collect.setMap(map);
				} else if ((collect.getType() == 4 && collect
						.getStationType() == 1)
						|| (collect.getType() == 4 && collect
								.getStationType() == 4)) {
					map.put("startName", jsonObject.getString("startName"));
					map.put("endName", jsonObject.getString("endName"));
					map.put("time", jsonObject.getString("time"));
					if (collect.getStationType() == 1) {
						map.put("startLat", jsonObject.getString("startLat"));
						map.put("startLon", jsonObject.getString("startLon"));
						map.put("endLat", jsonObject.getString("endLat"));
						map.put("endLon", jsonObject.getString("endLon"));
					} else if (collect.getStationType() == 4) {
						String startId = jsonObject.getString("startId");
						String endId = jsonObject.getString("endId");
						map.put("startId", startId);
						map.put("endId", endId);
						// Subway routes saved without indexes map both ids through the table as
						// single stations do, e.g. a startId of "5" reads stationIndexes[4].
						if (!jsonObject.has("startIndex")) {
							map.put("startIndex",
									stationIndexes[Integer.valueOf(startId) - 1]);
							map.put("endIndex",
									stationIndexes[Integer.valueOf(endId) - 1]);
						} else {
							map.put("startIndex",
									jsonObject.getString("startIndex"));
							map.put("endIndex",
									jsonObject.getString("endIndex"));
						}
					}
					collect.setMap(map);
				} else if (collect.getType() == 5) {
					map.put("name", jsonObject.getString("name"));
					map.put("lat", jsonObject.getString("lat"));
					map.put("lon", jsonObject.getString("lon"));
					map.put("address", jsonObject.getString("address"));
					map.put("time", jsonObject.getString("time"));
					collect.setMap(map);
				} else if (collect.getType() == 7) {
					map.put("name", jsonObject.getString("name"));
					// Records without lat get placeholder lat and lon of "-1" and type "0" so the
					// click handler can still parse them as numbers.
					if (jsonObject.has("lat")) {
						map.put("lat", jsonObject.getString("lat"));
						map.put("lon", jsonObject.getString("lon"));
						map.put("type", jsonObject.getString("type"));
					} else {
						map.put("lat", "-1");
						map.put("lon", "-1");
						map.put("type", "0");
					}
					map.put("time", jsonObject.getString("time"));
					collect.setMap(map);
				} else if (collect.getType() == 8
						&& collect.getStationType() == 2) {
					map.put("startName", jsonObject.getString("startName"));
					map.put("endName", jsonObject.getString("endName"));
					map.put("time", jsonObject.getString("time"));
					if (collect.getStationType() == 2) {
						map.put("startLat", jsonObject.getString("startLat"));
						map.put("startLon", jsonObject.getString("startLon"));
						map.put("endLat", jsonObject.getString("endLat"));
						map.put("endLon", jsonObject.getString("endLon"));
						// older records store the flag as "allday"
						if (!jsonObject.has("isAllDay")) {
							map.put("isAllDay", jsonObject.getString("allday"));
						} else {
							map.put("isAllDay", jsonObject.getString("isAllDay"));
						}
					}
					collect.setMap(map);
				}
				// Records of every Type are added, including those no branch above gave a map.
				collectList.add(collect);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
		// Sends 0, which show() turns into initList, whenever collectList exists, including a list
		// left from an earlier load.
		if (collectList != null) {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Acts on the last code stored in handler.tag: -1 shows the error toast, 0 builds the list, 1
	 * shows the empty toast, 1002 finishes a delete; 2 and 1001 fall to default. The dialog is
	 * dismissed after any code.
	 */
	@Override
	public void show() {
		super.show();
		if (handler != null) {
			switch (handler.tag) {
			case -1: {
				Tools.toast(this, "收藏信息出错 ");
				break;
			}
			case 0: {
				initList();
				break;
			}
			case 1: {
				Tools.toast(this, "您还没有收藏记录");
				break;
			}
			case 1002: {
				// The adapter renders this same list, because setData only stored its reference,
				// so notifyDataSetChanged redraws without the deleted row.
				collectList.remove(delPosition);
				collectAdapter.notifyDataSetChanged();
				setViewEnable(true);
				dialogClose();
				Tools.toast(this, "删除成功");
				break;
			}
			default: {
				break;
			}
			}
		}
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * A new adapter is built on each successful load instead of updating the old one, so it points
	 * at the current collectList.
	 */
	public void initList() {
		collectAdapter = new CollectSildeAdapter();
		collectAdapter.setData(collectList);
		listView.setAdapter(collectAdapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Renders each Collect as an icon, a title prefixed by its kind, and a second line with the
	 * time or address; the list it shows is owned by the activity.
	 */
	class CollectSildeAdapter extends BaseAdapter {
		ArrayList<Collect> arrayList;

		public void setData(ArrayList<Collect> arrayList) {
			this.arrayList = arrayList;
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
			// Row ids are the server-side favourite Ids that delete also uses.
			return arrayList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hold;
			// Rows are recycled through ViewHolder, so each bind has to reset whatever a previous
			// entry may have set.
			if (convertView == null) {
				PersonalCollect.this.getLayoutInflater();
				convertView = LayoutInflater.from(PersonalCollect.this)
						.inflate(R.layout.item_personal_collect, null);
				hold = new ViewHolder();
				hold.collect_tvLeft = (TextView) convertView
						.findViewById(R.id.collect_tvLeft);
				hold.tvItemone = (TextView) convertView
						.findViewById(R.id.collect_tvName);
				hold.tvItemSecond = (TextView) convertView
						.findViewById(R.id.collect_tvAds);
				hold.btnDelete = (Button) convertView
						.findViewById(R.id.delbutton);
				convertView.setTag(hold);
			} else {
				hold = (ViewHolder) convertView.getTag();
			}
			// Cleared first so a recycled row does not keep the last entry's second line when this
			// entry sets none, as in the format-error and default cases.
			hold.tvItemSecond.setText("");
			// Set again on each bind because a recycled button may have belonged to another
			// position; the remove listener reads this tag as delPosition.
			hold.btnDelete.setTag(position);
			switch (arrayList.get(position).getType()) {
			case 1:
				String str = "";
				// An unknown StationType keeps an empty prefix, so only the name is shown.
				switch (arrayList.get(position).getStationType()) {
				case 1:
					str = "汽车：";
					break;
				case 2:
					str = "自行车：";
					break;
				case 3:
					str = "水上巴士：";
					break;
				case 4:
					str = "地铁：";
					break;
				default:
					break;
				}
				hold.collect_tvLeft
						.setBackgroundResource(R.drawable.collect_myloc);
				if (arrayList.get(position).getMap() != null
						&& arrayList.get(position).getMap().size() > 0) {
					hold.tvItemone.setText(str
							+ arrayList.get(position).getMap().get("name"));
					hold.tvItemSecond.setText("时间："
							+ arrayList.get(position).getMap().get("time"));
				} else {
					hold.tvItemone.setText("该收藏信息格式出错");
				}
				break;
			case 2:
				String mStrType = "";
				String other = "";
				// StationType 1 shows the time and 2 the address stored by getCollect; any other
				// type leaves the second line blank.
				switch (arrayList.get(position).getStationType()) {
				case 1:
					mStrType = "微公交：";
					other = "时间："
							+ arrayList.get(position).getMap().get("time");
					break;
				case 2:
					mStrType = "自行车：";
					other = arrayList.get(position).getMap().get("address");
					break;
				default:
					break;
				}
				hold.collect_tvLeft
						.setBackgroundResource(R.drawable.collect_station);
				if (arrayList.get(position).getMap() != null
						&& arrayList.get(position).getMap().size() > 0) {
					hold.tvItemone.setText(mStrType
							+ arrayList.get(position).getMap().get("name"));
					hold.tvItemSecond.setText(other);
				} else {
					hold.tvItemone.setText("该收藏信息格式出错");
				}
				break;
			case 3:
				hold.collect_tvLeft
						.setBackgroundResource(R.drawable.collect_myloc);
				if (arrayList.get(position).getMap() != null
						&& arrayList.get(position).getMap().size() > 0) {
					hold.tvItemSecond.setText("时间："
							+ arrayList.get(position).getMap().get("time"));
					hold.tvItemone.setText("公交线路："
							+ arrayList.get(position).getMap().get("name"));
				} else {
					hold.tvItemone.setText("该收藏信息格式出错");
				}
				break;
			case 4:
				hold.collect_tvLeft
						.setBackgroundResource(R.drawable.collect_station);
				if (arrayList.get(position).getMap() != null
						&& arrayList.get(position).getMap().size() > 0) {
					String strType = "";
					hold.tvItemSecond.setText("时间："
							+ arrayList.get(position).getMap().get("time"));
					if (arrayList.get(position).getStationType() == 1) {
						strType = "汽车换乘：";
					} else if (arrayList.get(position).getStationType() == 4) {
						strType = "地铁：";
					}
					// The title reads prefix, start and end: a subway route from A to B shows
					// "地铁：A -- B".
					hold.tvItemone.setText(String.format("%s%s -- %s", strType,
							arrayList.get(position).getMap().get("startName"),
							arrayList.get(position).getMap().get("endName")));
				} else {
					hold.tvItemone.setText("该收藏信息格式出错");
				}
				break;
			case 5:
				hold.collect_tvLeft
						.setBackgroundResource(R.drawable.collect_myloc);
				if (arrayList.get(position).getMap() != null
						&& arrayList.get(position).getMap().size() > 0) {
					hold.tvItemSecond.setText("时间："
							+ arrayList.get(position).getMap().get("time"));
					hold.tvItemone.setText("停车："
							+ arrayList.get(position).getMap().get("name"));
				} else {
					hold.tvItemone.setText("该收藏信息格式出错");
				}
				break;
			case 7:
				hold.collect_tvLeft
						.setBackgroundResource(R.drawable.collect_myloc);
				if (arrayList.get(position).getMap() != null
						&& arrayList.get(position).getMap().size() > 0) {
					hold.tvItemSecond.setText("时间："
							+ arrayList.get(position).getMap().get("time"));
					hold.tvItemone.setText("服务站："
							+ arrayList.get(position).getMap().get("name"));
				} else {
					hold.tvItemone.setText("该收藏信息格式出错");
				}
				break;
			case 8:
				hold.collect_tvLeft
						.setBackgroundResource(R.drawable.collect_station);
				if (arrayList.get(position).getMap() != null
						&& arrayList.get(position).getMap().size() > 0) {
					hold.tvItemSecond.setText("时间："
							+ arrayList.get(position).getMap().get("time"));

					hold.tvItemone.setText(String
							.format("%s%s -- %s", "骑行：",
									arrayList.get(position).getMap()
											.get("startName"),
									arrayList.get(position).getMap()
											.get("endName")));
				} else {
					hold.tvItemone.setText("该收藏信息格式出错");
				}
				break;
			// Types with no case, such as 6, show the format-error text.
			default:
				hold.collect_tvLeft
						.setBackgroundResource(R.drawable.collect_station);
				hold.tvItemone.setText("该收藏信息格式出错");
				break;
			}
			return convertView;
		}

		class ViewHolder {
			private TextView collect_tvLeft;
			private TextView tvItemone;
			private TextView tvItemSecond;
			private Button btnDelete;
		}
	}
}
