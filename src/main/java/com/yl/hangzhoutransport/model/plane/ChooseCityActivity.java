/*
 * Lets the user pick an airport. onCreate opens the dialog and starts the load. initData fetches
 * every station and stores its Name and Code pairs in list. show reacts to the result code that
 * initData sent. filter rebuilds showList and the ListView from filterEdit's text. The chosen
 * station goes back to the caller as the chooseName and code extras with RESULT_OK.
 */
package com.yl.hangzhoutransport.model.plane;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机场（城市）选择：返回 chooseName 与机场码 code
 */
public class ChooseCityActivity extends TitleActivity {
	private EditText filterEdit;
	private ListView cityList;
	// 全部机场 {pos, code}
	private List<HashMap<String, Object>> list;
	// 当前显示的机场
	private List<HashMap<String, Object>> showList = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosecityactivity);
		typeRightOnclick = 2;
		initTitle(getIntent().getStringExtra("type"), false);
		handler = new QueryHandler(this);
		filterEdit = (EditText) findViewById(R.id.filter_edit);
		cityList = (ListView) findViewById(R.id.country_lvcountry);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent data = new Intent();
				// position indexes showList, not list, because the adapter shows only the filtered
				// rows; with two rows left after filtering, position 1 is showList's second entry.
				data.putExtra("chooseName", showList.get(position).get("pos").toString());
				data.putExtra("code", showList.get(position).get("code").toString());
				setResult(RESULT_OK, data);
				finishActivity();
			}
		});
		filterEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// list stays null until a download succeeds, so typing earlier does nothing;
				// show's case 0 applies the typed text once the data is in.
				if (list != null) {
					filter();
				}
			}
		});
		// The dialog is opened before loading starts; show closes it at its end for every tag.
		ShowDialog();
		Data();
	}

	@Override
	public boolean initData() {
		// name为空时查询全部机场
		String data = HttpTools.httpGet("flight/station/", "QueryFlightStation", "name=");
		// A null response counts as a server failure, code -1, which show turns into a toast and
		// closes the screen.
		if (data == null) {
			handler.sendEmptyMessage(-1);
			return false;
		}
		try {
			JSONArray jsonArray = new JSONObject(data).getJSONArray("List");
			// An empty List array gets its own code 1, so show reports no results instead of
			// showing a blank list.
			if (jsonArray.length() == 0) {
				handler.sendEmptyMessage(1);
				return false;
			}
			List<HashMap<String, Object>> stations = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("pos", item.get("Name"));
				map.put("code", item.get("Code"));
				stations.add(map);
			}
			// list is assigned only after every item has parsed, so a JSONException partway
			// through leaves it null and filter never sees half a list.
			list = stations;
			handler.sendEmptyMessage(0);
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
			return false;
		}
	}

	@Override
	public void show() {
		super.show();
		// The tags match the codes initData sends: 0 means data ready, -1 no response, 1 empty, 2
		// bad JSON. Each error case closes the screen.
		switch (handler.tag) {
		case 0:
			filter();
			break;
		case -1:
			Tools.toast(this, "访问服务器失败");
			finishActivity();
			break;
		case 1:
			Tools.toast(this, "查询无结果");
			finishActivity();
			break;
		case 2:
			Tools.toast(this, "查询到错误的数据");
			finishActivity();
			break;
		default:
			break;
		}
		dialogClose();
	}

	/** 按输入的名称或机场码筛选 */
	private void filter() {
		// The key is upper-cased and compared with the upper-cased code, but the station name is
		// compared as it stands.
		String key = filterEdit.getText().toString().trim().toUpperCase();
		// showList is cleared and refilled in place, so the click listener always reads the rows
		// of the current filter.
		showList.clear();
		List<String> names = new ArrayList<String>();
		for (HashMap<String, Object> map : list) {
			String name = map.get("pos").toString();
			if (name.contains(key) || map.get("code").toString().toUpperCase().contains(key)) {
				showList.add(map);
				names.add(name);
			}
		}
		// names and showList grow together, so row i of the new adapter shows the name of
		// showList's i-th entry.
		cityList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
