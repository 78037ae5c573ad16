/*
 * Lets a user ask for a password reset by phone number. The button listener checks the field and
 * calls Data() at most once until a reply is handled. initData then sends the trimmed phone in a
 * PUT request and posts 0, 1 or -1 to the QueryHandler. show() switches on handler.tag over those
 * same three codes, shows a toast and sets mFlag back to true. mFlag is the guard shared by the
 * click path and the reply path.
 */
package com.yl.hangzhoutransport.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.Des2;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.Tools;

import org.json.JSONObject;

public class PersonalForgotPwd extends TitleActivity
{
	private EditText extPhone;
	private Button btnOk;
	/**
	 * True means a request may be sent; cleared on send and set again only by show() for tags -1,
	 * 0 or 1.
	 */
	private boolean mFlag = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_forgot_pwd);
		typeRightOnclick = 2;
		initTitle("找回密码",false);
		
		handler = new QueryHandler(PersonalForgotPwd.this);
	   	initUI();
	}
	
	public void initUI() {
		btnOk = (Button) findViewById(R.id.forgotPwd_btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!("".equals(extPhone.getText().toString().trim()))) {
					// Blank input and any trimmed length other than 11 get the same toast; a
					// 10-digit number is refused here.
					if (extPhone.getText().toString().trim().length()==11) {
						if(mFlag){
							mFlag = false;
							Data();
							Tools.toast(PersonalForgotPwd.this, getString(R.string.alread_click));
						}else
						{
							Tools.toast(PersonalForgotPwd.this,getString(R.string.alread_click));
							
						}
					} else {
						Tools.toast(PersonalForgotPwd.this, "请填写正确的信息");
					}
					
				}
				else {
					Tools.toast(PersonalForgotPwd.this, "请填写正确的信息");
				}
			}
		});
		extPhone = (EditText) findViewById(R.id.forgotPwd_extPhone);
	}
	
	public void show() {
		super.show();
		if (handler != null) {
			switch (handler.tag) {
				case -1:
					mFlag = true;
					Tools.toast(PersonalForgotPwd.this, "请求失败");
					break;
				case 0:
					mFlag = true;
					Tools.toast(PersonalForgotPwd.this, "请求成功");
					break;
				case 1:
					mFlag = true;
					Tools.toast(PersonalForgotPwd.this, "请求无结果");
					break;
			}
		}
	}
	
	public boolean initData() {
		boolean bSuccess = false;
		try {
			String strURL = HttpTools.baseUrl + "user/password/forget/" + "?application=" + HttpTools.application + "&code=" + Tools.getUrlCode(Des2.encode("ForgetPassword"));
			JSONObject objData = new JSONObject();
			objData.put("Phone", extPhone.getText().toString().trim());
			String strResult = HttpTools.httpPut2(strURL, objData.toString());
			// Only the exact string "200" counts as success (message 0); any other result, null
			// included, posts 1, and an exception posts -1.
			if ("200".equals(strResult)) {
				bSuccess = true; 
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
		return bSuccess;
	}


}
