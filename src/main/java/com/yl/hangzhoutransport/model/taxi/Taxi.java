/*
 * Lets a logged-in user book a taxi, either now or at a time picked for today or tomorrow, from a
 * start address and coordinates passed in the Intent, then waits for a driver to accept. The start
 * button checks the addresses and the login. It may open a popup to complete name, phone and sex,
 * and then posts the call. Each network outcome is sent as a number that show() switches on to run
 * the next step. After code 1001 a runnable polls initData up to ten times; a driver record in
 * taxiInfo then leads to a confirmation post (1003), then code 1004 and the map screen. The click
 * handlers, the polling runnable, the back-key logic and onDestroy share isNow, timeUse, index and
 * isCallCar.
 */
package com.yl.hangzhoutransport.model.taxi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.Des2;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.User;
import com.yl.hangzhoutransport.widget.WheelMain;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Taxi extends TitleActivity {
	private String startAddress;
	private Button btnNowGo;
	/**
	 * Count of nearby taxis from the taxiNumber extra, 0 when absent; it is only shown in
	 * tvTaxiNumber.
	 */
	private int number;
	/**
	 * Pickup coordinates parsed from the Latitude and Longitude string extras and sent unchanged
	 * in the call request.
	 */
	private double lat, lon;
	private EditText etStartText;
	private EditText etEndText;
	/**
	 * Set by code 1001 and cleared when polling gives up; while it is set, pressing back asks for
	 * confirmation instead of leaving.
	 */
	private boolean isCallCar;
	private PopupWindow popInformation, popTaxiInfo;
	private String personPhone,personName,personSex;
	private TextView tv_taxi_showInfo,tvTaxiNumber;
	private EditText etPhone, etName,etSex;
	private View viewCover;
	private LoginUser loginUser;
	/**
	 * Booking time copied by AnimateDismiss from the time buffer; requestCallCar appends 00 to it
	 * when isNow is false.
	 */
	private String timeUse;
	private RelativeLayout rl_taxi_content;
	private PopupWindow dialog;
	Animation animat=null;
	/**
	 * True for an immediate ride (TimeType 1) and false for a booking (TimeType 2); confirming the
	 * picker clears it and cancelling sets it back.
	 */
	private boolean isNow=true;
	/**
	 * Mirrors the IsPerfect preference; while it is false, the start button opens the profile
	 * popup instead of calling.
	 */
	private boolean isPerfect;
	private SharedPreferences settings;
	private Button btnSelectNowStart;
	private Button btnSelectNextStart;
	private ImageView imageViewBg;
	/**
	 * Driver record filled by initData from the GetCallCarResponse reply, then read by
	 * CallCarResponse and startIntentToTaxiMap.
	 */
	private HashMap<String, Object> taxiInfo;
	private int sex=0;
	/**
	 * Number of polls made so far; the start button resets it to 0, and the runnable stops polling
	 * once it reaches 10.
	 */
	private int index = 0;
	/**
	 * Polling task built for code 1002, kept so onDestroy can cancel it and run it one last time.
	 */
	private Runnable runnable;
	private User user = null;
	private boolean isLogin = false;
	/**
	 * Working buffer for the picked time; whatever it holds when AnimateDismiss runs becomes
	 * timeUse.
	 */
	private StringBuffer time;
	/**
	 * While it keeps its initial text, the give-up branch shows a toast; onDestroy replaces it so
	 * that final run stays silent.
	 */
	private String str_exit = "还未退出";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxi);
		initTitle("终点和时间", false);
		Intent intent=getIntent();
		startAddress=intent.getStringExtra("startAddress");
		number=intent.getIntExtra("taxiNumber", 0);
		// Latitude and Longitude arrive as strings; if either is missing or not numeric,
		// Double.valueOf throws and onCreate fails.
		lat=Double.valueOf(intent.getStringExtra("Latitude"));
		lon=Double.valueOf(intent.getStringExtra("Longitude"));
		Tools.Syso("lat is "+lat+","+lon);
		// Assigns the inherited handler field; the numbers passed to sendEmptyMessage in this
		// class are the ones show() switches on.
		handler=new QueryHandler(this);
		loginUser=LoginUser.getInstance();
		// A null current user means not logged in, and isLoginFunction then refuses to call.
		user=loginUser.getNowUser();
		if(user!=null){
			isLogin = true;
		}
		// Mode 0 opens a private preferences file; updateUseInfo writes the IsPerfect flag read
		// here after a successful profile change.
		settings=getSharedPreferences("login_RememberPwd", 0);
		isPerfect = settings.getBoolean("IsPerfect", false);
		initUi();
	}
	
	public void initUi(){
		viewCover = findViewById(R.id.view_cover);
		tv_taxi_showInfo = (TextView)findViewById(R.id.tv_taxi_showInfo);
		tvTaxiNumber = (TextView)findViewById(R.id.tv_taxiNumber);
		etStartText=(EditText) findViewById(R.id.editTaxiStart);
		etEndText = (EditText) findViewById(R.id.editTaxiEnd);
		imageViewBg=(ImageView)findViewById(R.id.image_background);
		tvTaxiNumber.setText("在您周围有"+number+"辆出租车");
		etStartText.setText(startAddress);
		btnSelectNowStart=(Button) findViewById(R.id.button_nowStart);
		// All three buttons go to onClick in this class, which switches on the view id.
		btnSelectNowStart.setOnClickListener(this);
		btnSelectNextStart=(Button) findViewById(R.id.button_nextStart);
		btnSelectNextStart.setOnClickListener(this);
		btnNowGo=(Button)findViewById(R.id.button_blue_start);
		btnNowGo.setOnClickListener(this);
	}
	
	/**判断是否登入
	 * @param v
	 * @return true 已登入并且信息完整
	 */
	public boolean isLoginFunction(View v){
		// Returns true only when logged in with a profile marked complete; an incomplete profile
		// opens the popup and returns false, and the call resumes later through code 2002.
		boolean allowed = false;
		if(!isLogin){
			Tools.toast(this, "请先登录");
		}else{
				if(!isPerfect){
					perfectPersonInformation(v);
				}else{
					allowed = true;
				}
		}
		return allowed;
	}
	
	public void perfectPersonInformation(View v){
		// A width and height of -1 mean MATCH_PARENT, so the popup covers the whole screen; being
		// focusable lets its EditTexts take input.
		popInformation = new PopupWindow(findViewById(R.id.mainlayout),-1, -1, true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.personal_perfect_information, null);
		popInformation.setContentView(view);
		popInformation.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popInformation.setBackgroundDrawable(dw);
		popInformation.showAtLocation(v, Gravity.CENTER, 0, 0);
		view.findViewById(R.id.ll_personal_main).startAnimation(AnimationUtils.loadAnimation(this, R.anim.in_from_bottom));
		etName = (EditText)view.findViewById(R.id.register_extName);
		etPhone = (EditText)view.findViewById(R.id.register_extPhone);
		etSex = (EditText)view.findViewById(R.id.register_extSex);
		Button btnSure = (Button)view.findViewById(R.id.register_btnRegister);
		// The confirm button reaches onClick's register_btnRegister case, which validates the
		// input and then calls ChangeUserInfo.
		btnSure.setOnClickListener(this);
	}
	
	public boolean isCorrectInformation(){
		boolean correct = false;
		// Fills personName, personPhone and personSex from the popup; ChangeUserInfo later sends
		// these fields.
		personName = etName.getText().toString().trim();
		personPhone = etPhone.getText().toString().trim();
		personSex = etSex.getText().toString().trim();
		// sex is 1 only for "男". Otherwise it is 0.
		if(personSex.equals("男")){
			sex=1;
		}else{
			sex=0;
		}
		// Checks run in order and only the first failure is toasted: the name must be non-empty
		// and not the text null, the phone must equal the logged-in user's phone, and sex must be
		// exactly 男 or 女. For example, a filled name, a matching phone and 女 give true with sex 0.
		if (personName == null || personPhone == null || personSex == null || personName.equals("null") || personName.length() == 0){
			Tools.toast(this, "请填写正确信息");
		} else if (!user.getPhone().equals(personPhone)){
			Tools.toast(this, "手机号码与登录的不匹配");
		}else if(!(personSex.equals("男") || personSex.equals("女"))){
			Tools.toast(this, "性别格式不正确");
		}else {
			correct = true;
		}
		return correct;
	}
	
	/**修改个人信息
	 * 
	 */
	public void ChangeUserInfo(){
		try{
			// The URL is baseUrl plus user/info/change/ with application and a code parameter;
			// code is Des2.encode of the operation name passed through Tools.getUrlCode, the same
			// pattern the other requests use.
			StringBuffer sb = new StringBuffer();
			sb.append(HttpTools.baseUrl);
			sb.append("user/info/change/");
			sb.append("?application="+HttpTools.application);
			sb.append("&code="+Tools.getUrlCode(Des2.encode("ChangeUserInfo")));
			JSONObject obj = new JSONObject();
			obj.put("Name", personName);
			obj.put("Phone", personPhone);
			obj.put("Sex", sex);
			// Sends the profile as a JSON body with PUT; only the reply 200 counts as success and
			// raises code 2002, which saves the flag and retries the call.
			String data = HttpTools.httpPut2(sb.toString(), obj.toString());
			if (data.equals("200")){
				handler.sendEmptyMessage(2002);
			}else{
				Tools.toast(this,SConfig.codeInfo);
			}
		}catch(Exception e){
			Tools.toast(this, "修改个人信息失败(ChangeUserInfo)");
			
		}
	}
	
	/**请求用车
	 * 
	 */
	public void requestCallCar(){
		try{
			StringBuffer sb = new StringBuffer();
			sb.append(HttpTools.baseUrl);
			sb.append("car/call/");
			sb.append("?application="+HttpTools.application);
			sb.append("&code="+Tools.getUrlCode(Des2.encode("CallCar")));
			JSONObject obj = new JSONObject();
			// CarType and WorkType are fixed at 0; the start and end addresses are read from the
			// fields at send time.
			obj.put("CarType", 0);
			obj.put("EndAddress", etEndText.getText().toString().trim());
			obj.put("Latitude", lat);
			obj.put("Longitude", lon);
			obj.put("Phone", user.getPhone());
			obj.put("Remark", "test");
			obj.put("StartAddress", etStartText.getText().toString().trim());
			// An immediate ride sends TimeType 1 with an empty UseTime; a booking sends TimeType 2
			// and timeUse plus 00, so a timeUse ending in 0805 is sent ending in 080500.
			if(isNow){
				obj.put("TimeType", 1);
				obj.put("UseTime", "");
			}else{
				obj.put("TimeType", 2);
				obj.put("UseTime", timeUse+"00");
			}
			obj.put("WorkType", 0);
			Tools.Syso("url:"+sb.toString()+","+obj.toString());
			String data = HttpTools.httpPost2(sb.toString(), obj.toString());
			Tools.Syso("requestCallCar of codeInfo:"+SConfig.codeInfo);
			// Success raises code 1001, which starts the wait; any other reply closes the progress
			// dialog and removes the cover so the user can try again.
			if (data.equals("200")){
				if (handler != null) {
					handler.sendEmptyMessage(1001);
				}
				Tools.toast(this, "requestCallCarSuccess");
			}else{
				dialogClose();
				setViewEnable(true);
			}
		}catch(Exception e){
			dialogClose();
			setViewEnable(true);
			Tools.toast(this, "发送给服务器叫车失败(requestCallCar)");
		}
	}

	@Override
	public boolean initData() {
		boolean success = false;
		String data = HttpTools.httpGet("car/call/", "GetCallCarResponse", "phone="+Tools.getUrlCode(user.getPhone()));
		Tools.Syso("reponseCallCar of reponseData is "+data);
		// A null reply raises -1 for a server-failure toast and returns false.
		if(data==null){
			if (handler != null) {
				handler.sendEmptyMessage(-1);
			}
		}else{
			try{
				JSONObject jsonObject = new JSONObject(data);
				String re = jsonObject.getString("Info");
				// Info holds the text null while no driver has accepted; this toasts and leaves
				// success false, so the runnable polls again.
				if("null".equals(re)){
					Tools.toast(this, "还未接单");
				}else{
					JSONObject carInfo = new JSONObject(re);
					Tools.Syso("carInfo:"+carInfo);
					// An empty driver object toasts and closes the dialog, but success is still
					// set, so polling ends without a driver.
					if (carInfo != null && !carInfo.equals("null") && carInfo.length() > 0) {
						if(taxiInfo!=null){
							taxiInfo.clear();
							taxiInfo = null;
						}
						// A fresh map replaces any earlier record; getString and getDouble throw
						// on a missing key, which lands in the catch and raises code 2.
						taxiInfo = new HashMap<String , Object>();
						
						Tools.Syso(carInfo.getString("DataContent_BookTime"));
						taxiInfo.put("DataContent_BookTime", carInfo.getString("DataContent_BookTime"));
						
						Tools.Syso(carInfo.getString("DataContent_BussinessCode"));
						taxiInfo.put("DataContent_BussinessCode", carInfo.getString("DataContent_BussinessCode"));
						
						Tools.Syso(carInfo.getDouble("DataContent_CarAngel")+"");
						taxiInfo.put("DataContent_CarAngel", carInfo.getDouble("DataContent_CarAngel"));
						
						Tools.Syso(carInfo.getString("DataContent_CarColor"));
						taxiInfo.put("DataContent_CarColor", carInfo.getString("DataContent_CarColor"));
						
						Tools.Syso(carInfo.getDouble("DataContent_CarLat")+"");
						taxiInfo.put("DataContent_CarLat", carInfo.getDouble("DataContent_CarLat"));
						
						Tools.Syso(carInfo.getDouble("DataContent_CarLatbaidu")+"");
						taxiInfo.put("DataContent_CarLatbaidu", carInfo.getDouble("DataContent_CarLatbaidu"));
						
						Tools.Syso(carInfo.getDouble("DataContent_CarLng")+"");
						taxiInfo.put("DataContent_CarLng", carInfo.getDouble("DataContent_CarLng"));
						
						Tools.Syso(carInfo.getDouble("DataContent_CarLngbaidu")+"");
						taxiInfo.put("DataContent_CarLngbaidu", carInfo.getDouble("DataContent_CarLngbaidu"));
						
						Tools.Syso(carInfo.getString("DataContent_CarNum"));
						taxiInfo.put("DataContent_CarNum", carInfo.getString("DataContent_CarNum"));
						
						Tools.Syso(carInfo.getDouble("DataContent_CarSpeed")+"");
						taxiInfo.put("DataContent_CarSpeed", carInfo.getDouble("DataContent_CarSpeed"));
						
						Tools.Syso(carInfo.getString("DataContent_Company"));
						taxiInfo.put("DataContent_Company", carInfo.getString("DataContent_Company"));
						
						Tools.Syso(carInfo.getDouble("DataContent_Distance")+"");
						taxiInfo.put("DataContent_Distance", carInfo.getDouble("DataContent_Distance"));
						
						Tools.Syso(carInfo.getString("DataContent_SendCarState"));
						taxiInfo.put("DataContent_SendCarState", carInfo.getString("DataContent_SendCarState"));
						
						// Code 1003 hands the filled record to show(), which confirms the order.
						if (handler != null) {
							handler.sendEmptyMessage(1003);
						}
					}else{
						Tools.toast(this, "车辆信息为空");
						dialogClose();
					}
					success = true;
				}
			}catch(Exception e){
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(2);//解析失败
				}
			}
		}
		return success;
	}
	
	/**接单成功后发给服务器
	 * 
	 */
	public void CallCarResponse(){
		try{
			StringBuffer sb = new StringBuffer();
			sb.append(HttpTools.baseUrl);
			sb.append("car/call/response/");
			sb.append("?application="+HttpTools.application);
			sb.append("&code="+Tools.getUrlCode(Des2.encode("CallCarResponse")));
			JSONObject obj = new JSONObject();
			// Needs taxiInfo from initData; it sends the record's business code with the user's
			// phone and State 0 to car/call/response/.
			obj.put("DataContent_BussinessCode", taxiInfo.get("DataContent_BussinessCode").toString());
			obj.put("Phone", user.getPhone());
			obj.put("State", 0);
			String data = HttpTools.httpPost2(sb.toString(), obj.toString());
			// Reply 200 raises 1004, which opens the map screen; any other reply closes the dialog
			// and toasts SConfig.codeInfo.
			if (data.equals("200")){
				if (handler != null) {
					handler.sendEmptyMessage(1004);
				}
			}else{
				dialogClose();
				Tools.toast(this, SConfig.codeInfo);
			}
		}catch(Exception e){
			dialogClose();
			Tools.toast(this, "发送给服务器叫车确认失败(CallCarResponse)");
		}
	}
	
	public void showTaxiInformation(){
		// Creates a full-screen popup with no content; code 1004 dismisses it before opening the
		// map.
		popTaxiInfo = new PopupWindow(findViewById(R.id.mainlayout), -1, -1, true);
	}
	//日期时间选择控件
	private void showDateTimePicker(View v){
		// The picker popup is kept in dialog so that AnimateDismiss can close it after the exit
		// animation.
		dialog=new PopupWindow(findViewById(R.id.mainlayout), -1, -1, true);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    final View view = inflater.inflate(R.layout.time_layout, null);
	    
	    final WheelMain main = new WheelMain(dialog,view,this);
		main.showDateTimePicker(v);
		rl_taxi_content = (RelativeLayout) view.findViewById(R.id.rl_taxi_content);
		// The wheel panel takes the screen width and two fifths of the screen height by integer
		// arithmetic (1280 / 5 * 2 = 512) and is pinned to the bottom.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SConfig.screen_width, SConfig.screen_height/5*2);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl_taxi_content.setLayoutParams(params);
		rl_taxi_content.layout(0, 0, SConfig.screen_height/5*3, 0);
		final Button btn_sure = (Button)view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button)view.findViewById(R.id.btn_datetime_cancel);
			btn_sure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					isNow=false;
					time=null;
					time=new StringBuffer();
					// As the indexes below read it, the list holds the day offset (0 today, 1
					// tomorrow), the picked hour and minute, then the current hour and minute.
					List<Integer> list = main.getTime();
					int hour = list.get(1);
						int minute = list.get(2);
						int curhour = list.get(3);
						int curminute = list.get(4);
						time.append(getNowDate() + getTime(hour) +getTime(minute)); 
						Tools.Syso("time:"+time.toString());
					// Only day offsets 0 and 1 are accepted.
					if(list.get(0)!=1&&list.get(0)!=0){
						Toast.makeText(Taxi.this,"请输入正确的日期", Toast.LENGTH_SHORT).show();
					}else {
						// For tomorrow, time first gets tomorrow's yyyyMMdd plus the padded hour
						// and minute, so AnimateDismiss copies that into timeUse. Only afterwards
						// is it replaced by display text such as 明天8:05, whose hour is not padded.
						if (list.get(0)==1) {
							imageViewBg.setVisibility(View.INVISIBLE);
							Calendar tomorrow = Calendar.getInstance();
							tomorrow.add(Calendar.DAY_OF_MONTH, 1);
							time=new StringBuffer(new SimpleDateFormat("yyyyMMdd").format(tomorrow.getTime()) + getTime(hour) + getTime(minute));
							AnimateDismiss();
							time=new StringBuffer("明天"+hour + ":" + getTime(minute));
							btnSelectNextStart.setText(time);
							
						}else if (hour>curhour) {
							imageViewBg.setVisibility(View.INVISIBLE);
							AnimateDismiss();
							time=null;
							time=new StringBuffer();
							time.append("今天"+hour + ":" + getTime(minute));
							Tools.Syso("time:"+String.valueOf(time));
							btnSelectNextStart.setText(time);
						}else if (hour==curhour&&minute>=curminute) {
							imageViewBg.setVisibility(View.INVISIBLE);
							AnimateDismiss();
							time=null;
							time=new StringBuffer();
							time.append("今天"+hour + ":" + getTime(minute));
							btnSelectNextStart.setText(time);
						}else {
							Toast.makeText(Taxi.this,"请输入正确的时间", Toast.LENGTH_SHORT).show();
						}
					}
				}

			});
			// Cancel closes the picker and goes back to an immediate ride.
			btn_cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					imageViewBg.setVisibility(View.INVISIBLE);
					AnimateDismiss();
					isNow=true;
				}
			});
	}
	
	/**
	 * Pads to two digits, used for hours and minutes: 5 gives 05 and 12 stays 12.
	 */
	public String getTime(int minute){
		String time;
		if(minute<10){
			time = "0"+minute;
		}else{
			time = ""+minute;
		}
		return time;
	}
		
	/**
	 * Returns today as the year, a two-digit month and a two-digit day with no separators.
	 * Calendar.MONTH counts from 0, hence the increment, so month field 10 becomes 11 and day 3
	 * becomes 03.
	 */
	public static String getNowDate(){
		final Calendar calendar = Calendar.getInstance();
	    int mYear = calendar.get(Calendar.YEAR);
	    int mMonth = calendar.get(Calendar.MONTH);
	    int mDay = calendar.get(Calendar.DAY_OF_MONTH);
	    String date;
	    if(++mMonth < 10){
			date = mYear+"0"+mMonth;
		}else{
			date = mYear+""+mMonth;
		}
		if(mDay < 10){
			date += "0"+mDay;
		}else{
			date += ""+mDay;
		}
	    return date;
	}
	
	//隐藏日期时间选择控件动画
	public void AnimateDismiss() {
		// timeUse is captured here, so callers must put the booking form into time before calling
		// this.
		timeUse = time.toString();
		animat=AnimationUtils.loadAnimation(this, R.anim.out_to_bottom);
		rl_taxi_content.startAnimation(animat);
		animat.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Dismissal is posted instead of run inside onAnimationEnd, so the popup closes
				// after the animation callback returns.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
					}
				});
			}
			});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.register_btnRegister:
			if(isCorrectInformation()){
				ChangeUserInfo();
			}
			break;
		// Immediate mode restores the second button's label and swaps which button shows the
		// pressed background.
		case R.id.button_nowStart:
			isNow=true;
			btnSelectNowStart.setBackgroundResource(R.drawable.icon_taxi_main_btn_p);
			btnSelectNextStart.setBackgroundResource(R.drawable.icon_taxi_main_btn_n);
			btnSelectNextStart.setText("预约时间");
			break;
		// Booking mode opens the picker; isNow stays false even if a pick is rejected, until
		// cancel or the immediate button resets it.
		case R.id.button_nextStart:
			isNow= false;
			btnSelectNowStart.setBackgroundResource(R.drawable.icon_taxi_main_btn_n);
			btnSelectNextStart.setBackgroundResource(R.drawable.icon_taxi_main_btn_p);
			showDateTimePicker(v);
			break;
		case R.id.button_blue_start:
			tv_taxi_showInfo.setVisibility(View.INVISIBLE);
			// startAddress is refreshed from the field; a call needs it non-empty and different
			// from the end address.
			startAddress = etStartText.getText().toString().trim();
			String endAddress = etEndText.getText().toString().trim();
			if(startAddress==null||startAddress.length()==0){
				Tools.toast(this, "起点不能为空");
			}else if(startAddress.equals(endAddress)){
				Tools.toast(this, "起点终点不能相同");
			}else{
				// When allowed, the cover and progress dialog go up and index is reset before the
				// request, so each new call gets its full ten polls.
				if(isLoginFunction(v)){
					setViewEnable(false);
					Tools.Syso("已登录");
					ShowDialog();
					index = 0;
					requestCallCar();
				}
			}
			break;
		}
	}

	@Override
	public void show() {
		if (handler != null) {
			// Switches on handler.tag; cases 2, -1 and 1001 to 2002 match numbers this class
			// sends.
			switch(handler.tag){
			case -1:
				Tools.toast(this, "访问服务器失败");
				break;
			case 1:
				Tools.toast(this, "查询无结果");
				break;
			case 2:
				dialogClose();
				Tools.toast(this, "获取的数据不正确，解析失败");
				break;
			case 1001:
				isCallCar = true;
				tv_taxi_showInfo.setVisibility(View.VISIBLE);
				tv_taxi_showInfo.setText("等待出租车接单，请别离开此页面");
				// The first poll comes 10 seconds after the server accepts the call.
				handler.sendEmptyMessageDelayed(1002, 10000);
				break;
			case 1002:
				// Each run makes one poll and reschedules itself 6 seconds later while initData
				// returns false; the run that finds index at 10 gives up. Ten failing polls
				// therefore end about 10 + 10 × 6 = 70 seconds after code 1001.
				runnable = new Runnable() {
					@Override
					public void run() {
						if (index < 10) {
							index ++ ;
							if (initData()) {
								//成功
							}else{
								handler.postDelayed(this, 6000);
							}
						}else{
							dialogClose();
							setViewEnable(true);
							isCallCar = false;
							if (str_exit.equals("还未退出")){
								Tools.toast(Taxi.this, "无车接单,请重新叫车");
							}
							tv_taxi_showInfo.setText("无车接单,请重新叫车");
						}
					}
				};
				handler.post(runnable);
				break;
			// A driver accepted: close the dialog, prepare popTaxiInfo, then confirm to the
			// server.
			case 1003:
				dialogClose();
				tv_taxi_showInfo.setText("接单成功");
				showTaxiInformation();
				CallCarResponse();
				break;
			case 1004:
				// Relies on popTaxiInfo having been created by case 1003.
				popTaxiInfo.dismiss();
				startIntentToTaxiMap();
				break;
			// After a profile is saved: store the flag, close the popup and retry the call without
			// another button press.
			case 2002:
				updateUseInfo();
				popInformation.dismiss();
				tv_taxi_showInfo.setVisibility(View.VISIBLE);
				isPerfect = true;
				ShowDialog();
				requestCallCar();
				break;
			}
		}
	}
	
	
	/**更新用户信息完全标识
	 * 
	 */
	public void updateUseInfo(){
		// Writes IsPerfect true to the same preferences that onCreate reads, so later launches
		// skip the profile popup.
		SharedPreferences settings=getSharedPreferences("login_RememberPwd", 0);
		android.content.SharedPreferences.Editor sharedata =settings.edit();
		sharedata.putBoolean("IsPerfect", true);
		sharedata.commit();
		Tools.Syso("updateUseInfo is do...");
	}
	
	public void startIntentToTaxiMap(){
		Intent intent = new Intent(this, BMapChooseSEInTaxi.class);
		// The coordinates are kept as Double but pass through string concatenation and
		// parseDouble; only these four fields go to BMapChooseSEInTaxi.
		intent.putExtra("DataContent_CarLatbaidu", Double.parseDouble(taxiInfo.get("DataContent_CarLatbaidu")+""));
		intent.putExtra("DataContent_CarLngbaidu", Double.parseDouble(taxiInfo.get("DataContent_CarLngbaidu")+""));
		intent.putExtra("DataContent_CarNum", taxiInfo.get("DataContent_CarNum")+"");
		intent.putExtra("DataContent_BussinessCode", taxiInfo.get("DataContent_BussinessCode")+"");
		Tools.Syso("Lat"+lat+","+lon);
		startActivity(intent);
	}
	
	public void setViewEnable(boolean isEnable){
		// True hides the cover with GONE and false shows it; the cover stays up from the start of
		// a call until the call fails or polling gives up.
		if(isEnable)
			viewCover.setVisibility(View.GONE);
		else{
			viewCover.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		boolean notKey = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// With the soft input mode unspecified, back only switches the mode to hidden, and the
			// event is reported as handled.
			if(getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
				System.out.println("隐藏软键盘");
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}else{
				// On key down, a running call asks for confirmation and the event is not passed
				// on; otherwise the activity finishes. Key up goes to the default dispatch.
				if (event.getAction() != KeyEvent.ACTION_UP) {
					if (isCallCar){
						showExitDialog();
						notKey = false;
					}else{
						finishActivity();
					}
				}else{
					notKey = super.dispatchKeyEvent(event);
				}
			}
			break;

		default:
			notKey = super.dispatchKeyEvent(event);
			break;
		}
		return notKey;
	}

	/**
	 * Swallows a first back press on the exit dialog so that only its buttons close it; repeated
	 * and other keys pass through.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener(){

		@Override
		public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};
	
	public void showExitDialog(){
		final AlertDialog dlg = new AlertDialog.Builder(Taxi.this).create();
		dlg.setOnKeyListener(keylistener);
		dlg.show();
		// The custom layout is set on the dialog's window after show(), and the views are then
		// looked up from that window.
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog_style);

		TextView tv_show = (TextView) window.findViewById(R.id.tv_show);
		tv_show.setText("您已开始打车，若退出，则无法查看车辆信息，您确定?");
		Button ok = (Button) window.findViewById(R.id.btn_map_taxi_exit_sure);
		Button cancel = (Button) window.findViewById(R.id.btn_map_taxi_exit_cancel);
		// Confirm finishes the activity, and its onDestroy then stops the polling.
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishActivity();
				dlg.cancel();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});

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
	
	@Override
	protected void onDestroy() {
		if(handler != null){
			// Removes any pending 1002 so that polling cannot start after the screen closes.
			handler.removeMessages(1002);
		}
		// If polling is still running, the queued retry is dropped, index is forced to 10 and
		// str_exit is changed. The runnable is then posted once more, so it runs its give-up
		// branch without the toast.
		if(index < 10){
			if(runnable != null && handler != null){
				handler.removeCallbacks(runnable);
				index = 10;
				str_exit = "您已打车，2分钟内若没电话，则打车不成功!";
				handler.post(runnable);
			}
		}
		super.onDestroy();
	}
}
