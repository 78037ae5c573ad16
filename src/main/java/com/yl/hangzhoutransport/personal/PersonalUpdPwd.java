/*
 * Screen for changing the logged-in user's password. onCreate loads the remembered password from
 * the "login_RememberPwd" preferences. The OK button checks the three fields against that password
 * and against each other, and each failed check sends its own code to the handler. When every
 * check passes, a loading dialog is shown and Data() is called. initData sends MD5 hashes of the
 * old and new passwords in a PUT request and stores the new password when the result is "200".
 * show() picks a toast by handler.tag, using the same codes the click listener and initData send,
 * and on code 0 sets result 2001 and finishes.
 */
package com.yl.hangzhoutransport.personal;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.Des2;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.User;

import org.json.JSONObject;

public class PersonalUpdPwd extends TitleActivity {

	private Button btnUpdatePwd;
	private EditText extOldPwd,extAgain,extNewPwd;
	private String strPwd;
	private SharedPreferences setting;
	
	
	public final int EXT_IS_EMPTY = 1001;                 //界面操作为空
	public final int OLDPWD_NOTSAME = 1002;               //旧密码错误
	public final int PWD_NOTSAME = 1003;                  //2次密码不同
	public final int PWD_LENGTH = 1004;                   //密码长度小于6或大于14
	public final int OLD_NEW_SAME = 1006;                 //新密码和旧密码相同
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_changepwd);
		typeRightOnclick = 2;
		
		handler = new QueryHandler(this);
		// Creates the inherited loading dialog and hides it at once, so dialog exists before
		// show() later calls dismiss on it.
		initLoading("");
		dialog.dismiss();
		
		initTitle("修改密码",false);
		initUI();
		
		setting = getSharedPreferences("login_RememberPwd", MODE_PRIVATE);
		// strPwd is the reference for the old-password check; it is "" when nothing was
		// remembered, so any non-empty old password then fails with OLDPWD_NOTSAME.
		strPwd = setting.getString("login_pwd", "");
	}
	
	public void initUI(){
		btnUpdatePwd = (Button) findViewById(R.id.changePwd_btnOk);
		// The listener reads the edit fields only on click, after initUI has assigned them below,
		// so setting it before those lookups does not matter.
		btnUpdatePwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strOldPwd = extOldPwd.getText().toString().trim();
				String strNewPwd = extNewPwd.getText().toString().trim();
				String strAgain = extAgain.getText().toString().trim();
				// The empty error needs an empty old password or both new fields empty; with only
				// the new field empty, e.g. new "" and repeat "x", the chain reaches the length
				// check and reports PWD_LENGTH.
				if(strOldPwd.equals("") || (strNewPwd.equals("") && strAgain.equals(""))){
					handler.sendEmptyMessage(EXT_IS_EMPTY);
				}else if(!strPwd.equals(strOldPwd)){
					handler.sendEmptyMessage(OLDPWD_NOTSAME);
				}else if(strNewPwd.length() < 6 || strNewPwd.length() > 14){
					handler.sendEmptyMessage(PWD_LENGTH);
				}else if(strOldPwd.equals(strNewPwd)){
					handler.sendEmptyMessage(OLD_NEW_SAME);
				}else if(!strNewPwd.equals(strAgain)){
					handler.sendEmptyMessage(PWD_NOTSAME);
				}else{
					initLoading("数据提交中...");
					Data();
				}
			}
		});
		
		extOldPwd = (EditText) findViewById(R.id.changePwd_extOld);
		extNewPwd = (EditText) findViewById(R.id.changePwd_extNewPwd);
		extAgain = (EditText) findViewById(R.id.changePwd_extAgain);
	}
	
	/**
	 * 获取数据
	 */
	@Override
	public boolean initData() {
		String strOldPwd = extOldPwd.getText().toString().trim();
		String strNewPwd = extNewPwd.getText().toString().trim();
		String strAgain = extAgain.getText().toString().trim();
		try {
			LoginUser loginUser = LoginUser.getInstance();
			User user = loginUser.getNowUser();
			String url = HttpTools.baseUrl + "user/password/"
					+ String.format("?application=%s", HttpTools.application)
					+ String.format("&code=%s", Tools.getUrlCode(Des2.encode("UserChangePassword")));
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Phone", user.getPhone());
			// Sends the hash of the remembered password rather than the typed one; the click
			// checks have already made them equal.
			jsonObject.put("PassWord", Tools.md5(strPwd));
			jsonObject.put("NewPassword", Tools.md5(strNewPwd));
			String rescode = HttpTools.httpPut2(url, jsonObject.toString());
			// Only the exact string "200" counts as success; any other value, and any exception
			// below, sends code 2.
			if (rescode.equals("200")) {
				SharedPreferences.Editor editor = setting.edit();

				editor.putBoolean("isLogin", true);
				editor.putBoolean("flag", true);
				// strAgain equals the new password here, so the remembered password follows the
				// change and the next change is checked against it.
				editor.putString("login_pwd", strAgain);
				editor.commit();
				handler.sendEmptyMessage(0);
				return true;
			} else {
				handler.sendEmptyMessage(2);
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
			return false;
		} 
	}
	
	@Override
	public void show() {
		super.show();
		switch (handler.tag) {
		case EXT_IS_EMPTY:
			Tools.toast(PersonalUpdPwd.this, "请填写正确的信息");
			break;
		case OLDPWD_NOTSAME:
			Tools.toast(PersonalUpdPwd.this, "旧密码错误");
			break;
		case PWD_NOTSAME:
			Tools.toast(PersonalUpdPwd.this, "二次密码不一致");
			break;
		case PWD_LENGTH:
			Tools.toast(PersonalUpdPwd.this, "密码长度必须大于5小于14");
			break;
		case OLD_NEW_SAME:
			Tools.toast(PersonalUpdPwd.this, "新密码不能和旧密码相同");
			break;
		case 2:
			// A non-empty SConfig.error is shown as is; otherwise a generic parse-failure message
			// appears.
			if (SConfig.error != null && !"".equals(SConfig.error)) {
				Tools.toast(PersonalUpdPwd.this, SConfig.error);
			} else {
				Tools.toast(PersonalUpdPwd.this, "获取的数据不正确，解析失败");
			}
			break;
		case 0:
			Tools.toast(PersonalUpdPwd.this, "修改成功!");
			this.setResult(2001, null);
			finishActivity();
			break;
		}
		// Runs after every code, including validation errors that never showed a loading dialog.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
