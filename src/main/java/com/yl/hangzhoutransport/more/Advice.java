/*
 * Collects a feedback text and a contact string, posts them to the server and reports the outcome.
 * onCreate wires the submit button, which checks that both fields are non-blank before it opens a
 * loading dialog and calls the inherited Data(). initData builds the request and does not touch
 * views; it posts an integer code to handler. handleMessage dismisses the loading dialog and turns
 * that code into a toast or, on success, a dialog that closes the screen.
 */
package com.yl.hangzhoutransport.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.Des2;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Advice extends TitleActivity{
	private TextView suggest_input;
	private TextView connect;
	private Button suggest_up;
	
	private Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.suggest);//添加主要内容
		typeRightOnclick = 2;
		initTitle("意见反馈",false);
		initView();
		//处理消息
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// initData posts these codes: -1 means no response, 1 an empty body, 0 a body that
				// parsed as JSON, and 2 a body that did not parse. -2 shows the shared error text
				// from SConfig. Each case dismisses the loading dialog that the click handler
				// opened.
				switch (msg.what) {
				case -2:
					dialog.dismiss();
					Tools.toast(Advice.this, SConfig.error);
					break;
				case -1:
					dialog.dismiss();
					Tools.toast(Advice.this, "访问服务器失败");
					break;
				case 0:
					dialog.dismiss();
					showSuccess();
					break;
				case 1:
					dialog.dismiss();
					Tools.toast(Advice.this, "无返回信息");
					break;
				case 2:
					dialog.dismiss();
					Tools.toast(Advice.this, "获取的数据不正确，解析失败");
					break;
				default:
					break;
				}
			}
		};
		suggest_up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String content = suggest_input.getText().toString().trim();
				String phone_num = connect.getText().toString().trim();
				// Content is checked before the contact, so with both fields blank only the
				// content prompt appears.
				if(content!=null && !content.equals("")){	
					if(phone_num!=null && !phone_num.equals("")){
						initLoading("正在提交，请稍后！");
						Data();
					}else {
						Tools.toast(Advice.this, "请输入联系方式，方便我们联系您");
					}
				}else {
					Tools.toast(Advice.this, "请输入您的意见内容");
				}
			}
		});
	}
	public  void initView(){
		suggest_input = (TextView)findViewById(R.id.suggest_input);
		connect = (TextView)findViewById(R.id.suggest_connect);
		suggest_up = (Button)findViewById(R.id.suggest_up);
	}
	@Override
	public boolean initData() {
		// The fields are read again here without trim, so surrounding whitespace is sent as typed.
		// The title is always sent as an empty string.
		String content = suggest_input.getText().toString();
		String title ="";
		boolean flag = false;
		String url;
		JSONObject json = new JSONObject();
		try {
			url = HttpTools.baseUrl+ "suggestion/"+
					"/?application="+HttpTools.application+
						"&code="+Tools.getUrlCode(Des2.encode("PostSuggestion"));
			json.put("title", title);
			json.put("content", content);
			json.put("phone", connect.getText().toString());
		} catch (Exception e) {
			// If building the URL or the JSON throws, false is returned before any request is made
			// and no code is posted.
			System.out.println(e.toString());
			return flag;
		}
		// The whole JSON body travels as one form field named request, for example key [request]
		// with value [{"title":"","content":"...","phone":"..."}].
		List<String> key = new ArrayList<String>();
		List<String> val = new ArrayList<String>();
		String data = json.toString();
		key.add("request");
		val.add(data);
		
		String strResult = HttpTools.httpPost2(url, key, val);
		if(strResult == null){
			handler.sendEmptyMessage(-1);
		}else {
			if(strResult.equals("")){
				handler.sendEmptyMessage(1);
			}else {
				// Any parseable JSON counts as success, whatever it contains. A body such as "ok"
				// throws here and posts code 2.
				try {
					// 仅校验返回内容是否为合法的JSON
					new JSONObject(strResult);
					handler.sendEmptyMessage(0);
					flag = true;
				} catch (JSONException e) {
					e.printStackTrace();		
					System.out.println(e.toString());
					handler.sendEmptyMessage(2);
				}
			}
		}
		return flag;
	}
	public void showSuccess(){
		// Confirming this dialog finishes the activity.
		new AlertDialog.Builder(this).setTitle("提交成功")
		.setMessage("感谢您的宝贵意见,我们将尽快处理。")
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).show();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent.onPause and onResume are paired so that Umeng analytics can time this
		// screen's session.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
