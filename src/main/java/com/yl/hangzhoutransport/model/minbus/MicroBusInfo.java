/*
 * Loads and displays the details of one micro-bus station, chosen by the id passed in the Intent.
 * onCreate builds the views, then calls ShowDialog and Data. initData fetches the station JSON
 * over HTTP and sends handler a status code: -1 for no response, 0 for success, 1 for an empty
 * entry and 2 for a parse error. show switches on handler.tag with those same codes, fills the
 * views through initViews on success, and then closes the dialog. After loading, the hotline
 * button dials the station's phone.
 */
package com.yl.hangzhoutransport.model.minbus;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yl.hangzhoutransport.QueryHandler;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.Tools;

import org.json.JSONException;
import org.json.JSONObject;

//微公交详情页面
public class MicroBusInfo extends TitleActivity {

	private String time;
	private String name;
	private String address;
	private int id;
	private String info, runtime;
	private String phone;
	private int businessState;//运营状态
	private int twoCount, otherCount;// 座位状态
	private TextView tv_address;
	private TextView tv_name;
	private TextView tv_time;
	private TextView tv_info;
	private TextView tv_runtime;
	private TextView tv_count;
	private Button btn_detail;

	private ScrollView parentSv, childSv;

	/**
	 * Parsed in show when the request failed; its "Message" field, if present, is shown to the
	 * user.
	 */
	public static String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.microbusinfo);
		initTitle("租赁点信息", false);

		//获取传递的值
		id = getIntent().getIntExtra("id", -1);

		handler = new QueryHandler(this);
		initUi();
		ShowDialog();
		Data();
	}

	private void initUi() {
		//ui获取
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_runtime = (TextView) findViewById(R.id.tv_runtime);
		btn_detail = (Button) findViewById(R.id.btn_detail);
		btn_detail.setClickable(false);
		btn_detail.setOnClickListener(new View.OnClickListener() {//点击按钮时
					@Override
					public void onClick(View arg0) {
						if (phone == null) {
							return;
						}
						// Joins only the first two dash-separated parts, so "0571-12345678"
						// becomes "057112345678". The number is dialled only if Tools.isNumeric
						// accepts it.
						String[] data = phone.split("-");//拨打电话
						if (data.length > 1) {
							phone = data[0] + data[1];
						}
						if (Tools.isNumeric(phone)) {
							Intent intent = new Intent(
									Intent.ACTION_CALL, Uri
									.parse("tel:" + phone));
							startActivity(intent);
						}
					}

				});
		//获取滑动ui引用
		parentSv = (ScrollView) findViewById(R.id.parentSv);
		childSv = (ScrollView) findViewById(R.id.childsv);
		//获取父布局触摸事件
		parentSv.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						findViewById(R.id.childsv).getParent()
								.requestDisallowInterceptTouchEvent(
										false);
						return false;
					}
				});
		//获取子布局触摸事件
		childSv.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						v.getParent().requestDisallowInterceptTouchEvent(
								true);
						return false;
					}
				});

	}

	@Override
	public boolean initData() {

		boolean result = false;
		// A null response means the request failed (code -1). A missing "MicroBus" object or any
		// missing or mistyped field throws and is reported as code 2.
		String jsonData = HttpTools.httpGet("microbus/station/" + id + "/",
				"GetMicroBusStation", "");

		if (jsonData == null) {
			handler.sendEmptyMessage(-1);
		} else {
			try {
				JSONObject json = new JSONObject(jsonData);
				JSONObject jsonitem = json.getJSONObject("MicroBus");
				// An empty "MicroBus" object gives code 1, and the fields keep their previous
				// values.
				if (jsonitem == null || jsonitem.length() <= 0) {
					handler.sendEmptyMessage(1);// 无结果
					return result;
				}
				//获取相关值
				name = jsonitem.getString("StationName");
				address = jsonitem.getString("Address");
				info = jsonitem.getString("Remark");
				time = jsonitem.getString("Opentime");
				phone = jsonitem.getString("Phone");
				twoCount = jsonitem.getInt("TwoRentCount");
				otherCount = jsonitem.getInt("OtherRentCount");
				businessState = jsonitem.getInt("BusinessState");
			} catch (Exception e) {
				handler.sendEmptyMessage(2);// json解析错误
				return result;
			}
			handler.sendEmptyMessage(0);
			result = true;
		}
		return result;
	}

	@Override
	public void show() {
		super.show();
		switch (handler.tag) {
			case -1://访问服务器失败
				try {
					// If message cannot be parsed as JSON, the catch shows the generic failure
					// toast.
					JSONObject job = new JSONObject(message);
					if (job.has("Message")) {
						Object jsonitem = job.get("Message");
						Tools.toast(this, jsonitem + "");
					} else {
						Tools.toast(this, "访问服务器失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Tools.toast(this, "访问服务器失败");
				}
				break;
			case 0:
				initViews();
				break;
			case 1:
				Tools.toast(this, "查询无结果");//无记录
				break;
			case 2:
				Tools.toast(this, "获取的数据不正确，解析失败");// 数据解析错误
				break;
		}
		dialogClose();
	}

	public void initViews() {
		// Only states 1 and 0 set runtime; any other value leaves it as it was, which is null on
		// first load.
		if (businessState == 1) {
			runtime = "已运营";
		} else if (businessState == 0) {
			runtime = "未运营";
		}
		tv_address.setText(address);
		tv_info.setText(info);
		tv_name.setText(name);
		tv_time.setText(time);
		tv_runtime.setText(runtime);
		tv_count.setText("两座: " + twoCount + "      四座: " + otherCount);
		btn_detail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Only null or empty phones get the placeholder; the dial handler's numeric check then
		// skips "暂无".
		if (phone == null || phone.length() == 0) {
			phone = "暂无";
		}
		//服务热线可点击
		btn_detail.setText("服务热线: " + phone);
		btn_detail.setClickable(true);
	}
}
