/*
 * Lists the taxi calls made by the logged-in user. The history lookup takes two steps:
 * QueryCallCarHistoryByTime posts a query, and when the server answers "200" a code-1000 message
 * is scheduled two seconds later. show dispatches on handler.tag; code 1000 runs
 * CallCarHistoryByTimeResponse, which fetches the records and fills recordTaxi. A following code 0
 * makes initUi bind recordTaxi to the ListView. A loading dialog opened in onCreate is closed at
 * the end of each show call or when the query is rejected.
 */
package com.yl.hangzhoutransport.model.taxi;

import android.os.Bundle;
import android.widget.ListView;

import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MySimpleAdapter;
import com.yl.hangzhoutransport.common.Des2;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：叫车记录页面
 */
public class TaxiRecord extends TitleActivity {

	private LoginUser loginUser;
	private User user = null;
	
	private ListView listRecord;
	private boolean isLogin = false;
	/**
	 * One map per call, with the keys OrderTime, CarAddress and CarNum; this is rebuilt on each
	 * successful response.
	 */
	private ArrayList<HashMap<String, Object>> recordTaxi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxirecord);
		initTitle("打车记录", false);
		loginUser = LoginUser.getInstance();
		user = loginUser.getNowUser();
		if (user != null) {
			isLogin = true;
		}
		handler = new QueryHandler(this); 
		listRecord = (ListView) findViewById(R.id.taxi_list);
		// The dialog is opened before the query so that the later show and dialogClose calls have
		// something to close.
		ShowDialog();
		QueryCallCarHistoryByTime();
	}

	/**
	 * The request code is the DES-encoded method name, URL-encoded, and it is sent as a query
	 * parameter next to the application id.
	 */
	public void QueryCallCarHistoryByTime() {
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append(HttpTools.baseUrl).append("car/history/time/")
					.append("?application=" + HttpTools.application)
					.append(
							"&code="
									+ Tools
											.getUrlCode(Des2
													.encode("QueryCallCarHistoryByTime")));
			String url = buffer.toString();
			JSONObject job = new JSONObject();
			// Both time bounds use the yyyyMMddHHmmss form; the end is now.
			job.put("AssessState", 2);
			job.put("EndTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			job.put("OrderState", "2");
			job.put("Phone", user.getPhone());
			job.put("StartTime", "20140101090200");

			String res = HttpTools.httpPost2(url, job.toString());

			// 请求受理后延时再取结果
			if (res.equals("200")) {
				// A 200 reply only means the query was accepted, so the records are fetched two
				// seconds later through code 1000.
				handler.sendEmptyMessageDelayed(1000, 2000);
			} else {
				dialogClose();
				Tools.toast(this, SConfig.codeInfo);
			}

		} catch (Exception e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
			Tools.toast(this, "历史记录查询请求失败");
		}
	}
	
	/**
	 * Fetches the records by phone number; a null reply sends -1, an empty List sends 1, and any
	 * missing field or parse error sends 2.
	 */
	public void CallCarHistoryByTimeResponse(){
		String result = "";
		result = HttpTools.httpGet("car/history/time/", "CallCarHistoryByTimeResponse", "phone="+Tools.getUrlCode(user.getPhone()));
		if (result == null) {
			handler.sendEmptyMessage(-1);
			return;
		}
		try {
			JSONObject object = new JSONObject(result);
			JSONArray list = object.getJSONArray("List");
			Tools.Syso("list:"+list);
			int size = list.length();
			if(size != 0){ 
				if(recordTaxi != null){	
					recordTaxi.clear();
					recordTaxi = null;
				}
				recordTaxi = new ArrayList<HashMap<String, Object>>();
				for(int i = 0; i < size; i++){
					JSONObject tempObj = list.getJSONObject(i);
					// The pickup address and the destination are joined by a long dash to form the
					// route text shown in tv1.
					String carAddress = tempObj.get("DataContent_IntoCarAddress")+"————"+tempObj.get("DataContent_Destination");
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("CarNum", tempObj.get("DataContent_CarNum"));
					map.put("CarAddress", carAddress);
					// The use time wins unless it is null or blank. For example, if UseCarTime is
					// "  " then DownOrderTime is shown instead.
					if(tempObj.get("DataContent_UseCarTime") == null || tempObj.get("DataContent_UseCarTime").toString().trim().length() == 0){
						map.put("OrderTime", tempObj.get("DataContent_DownOrderTime"));
					} else {
						map.put("OrderTime", tempObj.get("DataContent_UseCarTime"));
					}
					recordTaxi.add(map);
				}
				handler.sendEmptyMessage(0);
			}else{
				handler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
		}
		
	}
	
	public void initUi() {
		// An empty or missing record list closes the page instead of showing an empty list.
		if (recordTaxi!= null && recordTaxi.size() != 0) {
			MySimpleAdapter adapter = new MySimpleAdapter(this, recordTaxi, R.layout.item_taxi_record_text, new String[]{"OrderTime", "CarAddress", "CarNum"}, new int[]{R.id.tv3, R.id.tv1, R.id.tv2});
			listRecord.setAdapter(adapter);
		} else {
			finish();
		}
	}
	@Override
	public void show() {
		// The codes match those sent in this class; code 1000 starts the second fetch rather than
		// changing the UI.
		switch (handler.tag) {
		case -1:
			Tools.toast(this, "访问服务器失败");
			break;
		case 0:
			initUi();
			break;
		case 1:
			Tools.toast(this, "查询无结果");
			break;
		case 2:
			Tools.toast(this, "获取的数据不正确，解析失败");
			break;
		case 1000:
			CallCarHistoryByTimeResponse();
			break;
		default:
			break;
		}
		// This runs after every code, including 1000, which only queues the next message.
		dialogClose();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loginUser = LoginUser.getInstance();
		user = loginUser.getNowUser();
		// If the user has logged out while the page was hidden, the adapter is removed so the
		// records of the previous user are no longer shown.
		if (user == null) {
			if (listRecord != null) {
				listRecord.setAdapter(null);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
