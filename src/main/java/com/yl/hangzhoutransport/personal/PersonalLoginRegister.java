/*
 * Hosts a two-page login and registration screen whose ViewPager is kept in step with a radio
 * group, with optional remembered credentials kept in the "login_RememberPwd" preferences. Each
 * action button sets GETD_DATA_TYPE (1 login, 2 register, 3 fetch verification code) and then
 * calls Data(). initData dispatches on that field to loginIn, register or getRegisterYZM, and each
 * of these posts a numeric code to the QueryHandler. show() switches on handler.tag over those
 * codes to toast, change page or open PersonalCollect, and then dismisses the loading dialog. The
 * field must be set before Data() because initData reads it.
 */
package com.yl.hangzhoutransport.personal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MyPagerAdapter;
import com.yl.hangzhoutransport.common.Des2;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.User;
import com.yl.hangzhoutransport.model.minbus.MicroBusInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalLoginRegister extends TitleActivity
{
	LoginUser loginUser;
	private ViewPager viewPager;
	private RadioGroup rbtnGroup;
	private RadioButton rbtnLogin;
	private RadioButton rbtnRegister;
	private View viewLogin;//登陆界面
	private EditText extLoginUsn;//登陆帐号输入框
	private EditText extLoginPwd;//登陆密码输入框
	private Button btnLoginOk;//登陆确定按钮
	private Button btnLoginCancel;//登陆取消按钮
	private Button btnLoginForgot;//忘记密码按钮
	private View viewRegister;//注册界面
	private EditText extRegisterPhone;//注册帐号输入框
	private EditText extRegisterPwd;//注册密码输入框
	private EditText extRegisterYZM;//注册验证码输入框
	private Button btnRegisterCancel;//注册取消按钮
	private Button btnRegisterOk;//注册确定按钮
	private Button btnRegisterDisplay;//显示密码
	private Button btnRegisterGetYZM;//获取验证码
	private ArrayList<View> viewList;
	/**
	 * Initial -1 matches no case in initData, so nothing is requested until a button sets 1, 2 or
	 * 3.
	 */
	private int GETD_DATA_TYPE = -1;
	/**
	 * Key sent with the login; preferences store it under the phone number itself so that later
	 * logins with the same phone reuse it.
	 */
	private String strUUId;
	/**
	 * Error text from a failed verification-code request, set before message 102 is posted and
	 * shown by show().
	 */
	private String message;
	/**
	 * Guards the get-code button: cleared when a request starts, set again on 101, 102 or an
	 * exception inside getRegisterYZM.
	 */
	private boolean bolYZMFlag = true;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_login_register);
		handler = new QueryHandler(PersonalLoginRegister.this);
		initLoading("");
		// dialog is dereferenced without a null check two lines down, so initLoading must run
		// first; it is dismissed at once so no spinner shows before a request.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog.setCanceledOnTouchOutside(false);
		loginUser = LoginUser.getInstance();
		initUI();
		// settings is assigned inside initUI, so this read must come after it; the fields are
		// refilled only when a login with the remember box checked stored flag as true.
		if (settings.getBoolean("flag", false)) {
			cbxIsRemember.setChecked(true);
			extLoginUsn.setText(settings.getString("login_usn", ""));
			extLoginPwd.setText(settings.getString("login_pwd", ""));
		}
	}
	public void initUI()
	{
		// Mode 0 is MODE_PRIVATE; this one file holds the remembered credentials, the login state
		// and one phone-to-key entry per user.
		settings = getSharedPreferences("login_RememberPwd", 0);
		viewLogin = getLayoutInflater().inflate(R.layout.personal_login, null);
		viewRegister = getLayoutInflater().inflate(R.layout.personal_register, null);
		viewList = new ArrayList<View>();
		viewList.add(viewLogin);
		viewList.add(viewRegister);
		viewPager = (ViewPager)findViewById(R.id.landr_viewpager);
		// Page order follows viewList, index 0 login and index 1 register, which both the radio
		// listener and the page listener rely on.
		viewPager.setAdapter(new MyPagerAdapter(viewList));
		viewPager.setOnPageChangeListener(new MyOnPageChangerLsn());
		rbtnGroup = (RadioGroup)findViewById(R.id.landr_rgrup);
		rbtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId)
				{
					case R.id.landr_rbtnLogin:
						viewPager.setCurrentItem(0);
						break;
					case R.id.landr_rbtnRegister:
						viewPager.setCurrentItem(1);
						break;
				}
			}
			
		});
		rbtnLogin = (RadioButton)findViewById(R.id.landr_rbtnLogin);
		rbtnRegister = (RadioButton)findViewById(R.id.landr_rbtnRegister);
		initLoginUI();
		
		initRegisterUI();
		
	}
	private CheckBox cbxIsRemember;
	private SharedPreferences settings;
	public void initLoginUI()
	{
		cbxIsRemember = (CheckBox) viewLogin.findViewById(R.id.login_cbxIsRemember);
		extLoginUsn = (EditText)viewLogin.findViewById(R.id.login_extUsn);
		extLoginPwd = (EditText)viewLogin.findViewById(R.id.login_extPwd);
		btnLoginOk = (Button)viewLogin.findViewById(R.id.login_btnLogin);
		btnLoginOk.setOnClickListener(this);
		btnLoginCancel = (Button)viewLogin.findViewById(R.id.login_btnCancel);
		btnLoginCancel.setOnClickListener(this);
		btnLoginForgot = (Button)viewLogin.findViewById(R.id.login_btnForgot);
		btnLoginForgot.setOnClickListener(this);
	}
	public void initRegisterUI()
	{
		
		extRegisterPhone = (EditText)viewRegister.findViewById(R.id.register_extPhone);
		extRegisterPwd = (EditText)viewRegister.findViewById(R.id.register_extPwd);
		extRegisterYZM = (EditText)viewRegister.findViewById(R.id.register_extYZM);
		
		btnRegisterCancel = (Button)viewRegister.findViewById(R.id.register_btnCancel);
		btnRegisterOk = (Button)viewRegister.findViewById(R.id.register_btnRegister);
		btnRegisterDisplay = (Button)viewRegister.findViewById(R.id.register_btnDisplayPwd);
		btnRegisterGetYZM = (Button)viewRegister.findViewById(R.id.register_btnGetYZM);
		
		btnRegisterCancel.setOnClickListener(this);
		btnRegisterOk.setOnClickListener(this);
		btnRegisterDisplay.setOnClickListener(this);
		btnRegisterGetYZM.setOnClickListener(this);
	}
	
	class MyOnPageChangerLsn implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state) {
			// State 0 is SCROLL_STATE_IDLE: once a swipe settles, the matching radio button is
			// checked, and its listener selects the page already shown.
			if (state == 0)
			{
				//判断当前的页面
				switch (viewPager.getCurrentItem())
				{
					case 0:
						rbtnLogin.setChecked(true);
						break;
					case 1:
						rbtnRegister.setChecked(true);
						break;
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			
		}
		
	}
	
	public void show()
	{
		if (handler != null)
		{
			switch (handler.tag)
			{
				case -1://异常
					// A non-empty SConfig.error replaces the generic no-response toast.
					if(SConfig.error!=null&&!"".equals(SConfig.error)){
						Tools.toast(PersonalLoginRegister.this, SConfig.error);
					}else
						Tools.toast(PersonalLoginRegister.this, "服务器无响应");
					break;
				case 0:
					// Registration succeeded, so the user is moved back to the login page.
					viewPager.setCurrentItem(0);
					break;
				case 101:
					bolYZMFlag = true;
					Tools.toast(PersonalLoginRegister.this, "获取验证码成功");
					break;
				case 102:
					bolYZMFlag = true;
					Tools.toast(PersonalLoginRegister.this, message);
					break;  
				case 1001: //登录成功
					Tools.toast(PersonalLoginRegister.this, "登录成功");
					Tools.startActivity(PersonalLoginRegister.this, PersonalCollect.class);
					finishActivity();
					break;
					
				case 1100:
					finishActivity();
					break;
				// Posted by register when the server result is anything other than "200".
				case 2:
					Tools.toast(PersonalLoginRegister.this, "获取的数据不正确，解析失败");
					break;
			}
		}
		// Runs after every tag, including ones no case handles, so the loading dialog is closed on
		// each reply.
		if (dialog != null)
			dialog.dismiss();
	}

	public boolean initData()
	{
		// initData 在后台线程执行，对话框要在 UI 线程显示
		runOnUiThread(new Runnable() {
			public void run() {
				initLoading("数据加载中...");
			}
		});
		// Types other than 1 to 3 run no request but still return true.
		switch (GETD_DATA_TYPE)
		{
			case 1:
				Tools.Syso(" initData() case 1:");
				loginIn();
				break;
			case 2:
				register();
				break;
			case 3:
				getRegisterYZM();
				break;
		}
		return true;
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.login_btnForgot://忘记密码
			{
				Intent intent = new Intent(PersonalLoginRegister.this,
						PersonalForgotPwd.class);
				startActivity(intent);
			}
			break;
			case R.id.login_btnLogin://登陆确定按钮
				if(extLoginUsn.getText().toString().trim().equals("")||extLoginPwd.getText().toString().trim().equals("")){
					Tools.toast(PersonalLoginRegister.this, "请填写用户名和密码");
				}else {
					GETD_DATA_TYPE = 1;
					initLoading("登陆中");
					Data();
				}
				
				break;
			case R.id.login_btnCancel://登陆取消按钮
				finishActivity();
				break;
			case R.id.register_btnDisplayPwd://显示密码按钮
				if (!"".equals(extRegisterPwd.getText().toString().trim())){
					Tools.toast(PersonalLoginRegister.this, "显示密码");
					// Only reveals the password, and only when the trimmed field is not blank.
					if (extRegisterPwd.getInputType()!=InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
						extRegisterPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}
				}
				break;
			case R.id.register_btnRegister://注册确定按钮
				if(extRegisterPhone.getText().toString().trim().equals("")||extRegisterPwd.getText().toString().trim().equals("")||extRegisterYZM.getText().toString().trim().equals("")){
					Tools.toast(PersonalLoginRegister.this, "请填写用户名和密码");
				} else{
					int pwdlength = extRegisterPwd.getText().toString().trim().length();
					// Accepted trimmed lengths are 6 to 14 inclusive: 5 characters is refused, 14
					// accepted, 15 refused.
					if(pwdlength >=6 &&  pwdlength<=14){
						GETD_DATA_TYPE = 2;
						Data();
					} else {
						Tools.toast(PersonalLoginRegister.this, "密码长度必须大于5小于14");
					}
				}
				break;
			case R.id.register_btnGetYZM://获取验证码
				if (!extRegisterPhone.getText().toString().trim().equals("")){
					// This length test uses the untrimmed text, unlike the blank test above, so
					// surrounding spaces count toward the 11.
					if(extRegisterPhone.getText().length()==11){
						if(bolYZMFlag){
							bolYZMFlag = false;
							GETD_DATA_TYPE = 3;
							Data();
						}else{
							Tools.toast(PersonalLoginRegister.this,getString(R.string.alread_click));
						}	
					}else{
						Tools.toast(PersonalLoginRegister.this,"请填写正确的手机号码");
					}
				}else{
					Tools.toast(PersonalLoginRegister.this,"请填写手机号码");
				}
				break;
			case R.id.register_btnCancel://注册取消按钮
				finishActivity();
				break;
		}
	}
	public void loginIn() {
		SharedPreferences.Editor editor = settings.edit();
		// The trimmed phone is the preference key; a missing entry gives "", so a new UUID is made
		// and passed to Tools.setAlias.
		strUUId = settings.getString(extLoginUsn.getText().toString().trim(), "");
		if(strUUId==null||"".equals(strUUId)){
			strUUId = Tools.getUUid();
			Tools.setAlias(strUUId, PersonalLoginRegister.this);
		}
		try {
			String strURL = HttpTools.baseUrl + "user/login/" + "?application="
					+ HttpTools.application + "&code="
					+ Tools.getUrlCode(Des2.encode("UserLogin"));
			JSONObject objData = new JSONObject();
			objData.put("Phone", extLoginUsn.getText().toString().trim());
			// Only the MD5 of the trimmed password goes into the request body.
			objData.put("PassWord", Tools.md5(extLoginPwd.getText().toString().trim()));
			objData.put("Key", strUUId);
			String strResult = HttpTools.httpPut3(strURL, objData.toString());
			// A null result posts -1; otherwise the body must parse as JSON with a boolean
			// IsPerfect, else a JSONException also ends in -1.
			if (strResult == null) {
				if (handler!=null)
					handler.sendEmptyMessage(-1);
			} else {
				JSONObject objSub = new JSONObject(strResult);
				if (objSub != null && !"".equals(objSub)) { 
					boolean isPerfect = objSub.getBoolean("IsPerfect");//判断资料是否完善
					editor.putBoolean("IsPerfect", isPerfect);
					// login_usn and login_pwd are written on every successful login; flag alone
					// decides whether onCreate refills them next time.
					editor.putBoolean("isLogin", true);
					editor.putString("login_usn", extLoginUsn.getText()
							.toString().trim());
					editor.putString("login_pwd", extLoginPwd.getText()
							.toString().trim());
					if (cbxIsRemember.isChecked()) {
						editor.putBoolean("flag", true);
					} else {
						editor.putBoolean("flag", false);
					}
					// The key is stored only when the phone has none yet, so each phone keeps the
					// key from its first login.
					if (settings.getString(extLoginUsn.getText()
							.toString().trim(), "").equals("")) {
						editor.putString(extLoginUsn.getText()
								.toString().trim(), strUUId);
					}
					editor.commit();
					Tools.Syso("strUUid---2>"+strUUId);
					User user = new User();
					// The untrimmed phone text is stored here, unlike the trimmed value sent and
					// saved above.
					user.setPhone(extLoginUsn.getText().toString());
					loginUser.setNowUser(user);
					handler.sendEmptyMessage(1001);
				} else {
					if (handler!=null)
						handler.sendEmptyMessage(1);
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(-1);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}

	}
	
	//获取注册验证码
	public void getRegisterYZM(){
		
		try{
			String strParams = "phone=" + extRegisterPhone.getText().toString().trim();
			// Success is judged by SConfig.code, not by strResult, and 200 posts 101.
			String strResult = HttpTools.httpGet("code/","GetCode",strParams);
			Tools.Syso("code:"+SConfig.code);
			if(200 ==SConfig.code){	
				handler.sendEmptyMessage(101);
			}else{
				Tools.Syso("codata:"+strResult);
				// The error text is read from the "Message" field of MicroBusInfo.message; if that
				// parse fails, the catch sets the button guard back and posts -1.
				message =new JSONObject(MicroBusInfo.message).getString("Message");
				Tools.Syso("message:"+message);
				handler.sendEmptyMessage(102);
			}
		}catch (Exception ex){
			ex.printStackTrace();
			bolYZMFlag = true;
			handler.sendEmptyMessage(-1);
		}	
	}
	
	//注册
	public void register() {
		try {
			String strURL = HttpTools.baseUrl + "user/register/" + "?application="+ HttpTools.application + "&code="+ Tools.getUrlCode(Des2.encode("UserRegister"));
			JSONObject objData = new JSONObject();
			objData.put("Phone", extRegisterPhone.getText().toString().trim());
			objData.put("PassWord", Tools.md5(extRegisterPwd.getText().toString().trim()));
			objData.put("Code", extRegisterYZM.getText().toString().trim());
			String strResult = HttpTools.httpPost2(strURL, objData.toString());
			// A null result throws on equals and the catch posts -1; only "200" posts 0, any other
			// result posts 2.
			if (strResult.equals("200")) {
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(2);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
	}
	// 友盟统计
	protected void onResume() {
		super.onResume();
		// Umeng analytics pairs this onResume call with the onPause call below to track time spent
		// on this screen.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
