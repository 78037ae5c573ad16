/*
 * Fetches the pushed-message history from the server and lists it. onCreate prepares the loading
 * dialog and the handler, then calls the inherited Data(). initData performs the GET, fills list
 * with one map per message and posts a code to handler. On code 0 the list is bound through
 * MyPushHistroyAdapter and the dialog is closed; every other code shows a toast and finishes the
 * activity.
 */
package com.yl.hangzhoutransport.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MyPushHistroyAdapter;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushHistroy extends TitleActivity{

	List<HashMap<String, Object>> list;
	private ListView msgList;
	Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.histroy_message_sended);//添加主要内容
		typeRightOnclick = 2;
		initTitle("消息记录",false);
		
		// The dialog created by initLoading is dismissed at once and made non-cancellable by
		// outside touches, and then ShowDialog is called.
		initLoading("");
		dialog.dismiss();
		dialog.setCanceledOnTouchOutside(false);
		ShowDialog();
		msgList = (ListView)findViewById(R.id.message_list);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case -2:
					Tools.toast(PushHistroy.this, SConfig.error);
					finish();
					break;
				case -1:
					Tools.toast(PushHistroy.this, "访问服务器失败");
					finish();
					break;
				case 0:
					show();
					dialogClose();
					break;
				case 1:
					Tools.toast(PushHistroy.this, "查询无结果");
					finish();
					break;
				case 2:
					Tools.toast(PushHistroy.this, "查询到错误的数据");
					finish();
					break;
				default:
					break;
				}
			}
		};
		Data();
	}
	@Override
	public boolean initData() {
		boolean flag = false;
		
		// The query sends an empty username value and type 1.
		String sendParam = "username="
				+ "&type=1";
		
		String json = HttpTools.httpGet("pushmessage/", "GetPushMessage", sendParam);
		if(json == null){
			handler.sendEmptyMessage(-1);
		}else{
			try {
				JSONObject jsonobj = new JSONObject(json);
				// A body without a list array throws here and posts code 2, as does any item that
				// lacks content or time. An empty array posts code 1.
				JSONArray array = jsonobj.getJSONArray("list");
				if(array.length()>0){
					 
					list = new ArrayList<HashMap<String, Object>>();
					for(int i = 0;i<array.length();i++){
						JSONObject temp = array.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Each row map copies the item's content and time under the same keys, as
						// raw Objects without conversion, for the adapter.
						map.put("content", temp.get("content"));
						map.put("time", temp.get("time"));
						list.add(map);
					}
					handler.sendEmptyMessage(0);
					flag = true;
				}else
					handler.sendEmptyMessage(1);
			} catch (JSONException e) {
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			}
		}
		
		return flag;
	}
	@Override
	public void show(){
		// This runs only on code 0, which initData posts after list holds at least one entry.
		MyPushHistroyAdapter adapter = new MyPushHistroyAdapter(PushHistroy.this,list);
		msgList.setAdapter(adapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
