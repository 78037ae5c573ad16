/*
 * Tests the taxi call flow: the start map counting taxis, the call screen, tracking the taxi that
 * accepts, booking for later with its history, and the refusals for no login, equal start and end,
 * and an incomplete profile. loggedIn and callScreen set up the shared state, namely the IsPerfect
 * preference and the current AppHost user, before a screen is opened. Each accepted call is
 * followed by waiting on a status text, since the screens update after the backend answers. One
 * test pauses and resumes the map while the static SConfig.getLot flag is false, to check that the
 * taxis are still counted once a fix arrives.
 */
package com.yl.hangzhoutransport.model.taxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.common.HttpTools;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.widget.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 and 15: call a taxi from the map, track the taxi that takes it, and see the calls made. */
@RunWith(RobolectricTestRunner.class)
public class TaxiCallTest {

	/** Logs in as the login screen leaves it: the preferences it writes and the user it sets. */
	static void loggedIn(String phone, boolean perfect) {
		// commit writes before the screens are opened, so they read IsPerfect; false makes a call
		// ask for the profile first.
		RuntimeEnvironment.getApplication().getSharedPreferences("login_RememberPwd", 0).edit()
				.putBoolean("IsPerfect", perfect).commit();
		AppHost.loggedIn(phone);
	}

	/** The start map with the taxis around counted (all five of taxis.tsv lie within 3 km), then the call screen. */
	static Taxi callScreen(String phone, boolean perfect) {
		loggedIn(phone, perfect);
		BMapChooseSEInTaxi map = AppHost.open(BMapChooseSEInTaxi.class);
		// Blocks until the count text appears, which also means the taxi overlay has been filled.
		AppHost.waitText((TextView) map.findViewById(R.id.textTaxiInfo), "周围有5辆车");
		// my start and the five taxis on the map
		assertEquals(6, ((ItemizedOverlay<?>) ((MapView) map.findViewById(R.id.bmapView)).getOverlays().get(0)).size());
		AppHost.click(map, R.id.btn_map_taxi_next);
		Taxi taxi = (Taxi) AppHost.next();
		assertEquals("在您周围有5辆出租车", AppHost.text(taxi, R.id.tv_taxiNumber));
		// The start field is prefilled with the located address.
		assertEquals("上城区延安路98号", ((EditText) taxi.findViewById(R.id.editTaxiStart)).getText().toString());
		return taxi;
	}

	@Test
	public void callsTheNearestTaxiAndTracksItToTheStart() {
		Taxi taxi = callScreen("13800000014", true);
		((EditText) taxi.findViewById(R.id.editTaxiEnd)).setText("杭州东站");
		AppHost.click(taxi, R.id.button_blue_start);
		AppHost.waitText((TextView) taxi.findViewById(R.id.tv_taxi_showInfo), "接单成功");
		// the nearest free taxi to 龙翔桥 takes the call
		assertEquals("浙A·T1234", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
				.getStringExtra("DataContent_CarNum"));
		BMapChooseSEInTaxi track = (BMapChooseSEInTaxi) AppHost.next();
		AppHost.waitText((TextView) track.findViewById(R.id.textTaxiInfo), "已经达到");
		ItemizedOverlay<?> marks = (ItemizedOverlay<?>) ((MapView) track.findViewById(R.id.bmapView)).getOverlays().get(0);
		// the taxi's marker has come to the start
		assertEquals(marks.getItem(0).getPoint().getLatitudeE6(), marks.getItem(1).getPoint().getLatitudeE6());
		assertEquals(marks.getItem(0).getPoint().getLongitudeE6(), marks.getItem(1).getPoint().getLongitudeE6());
	}

	@Test
	public void aScreenLeftAndResumedBeforeTheFirstFixStillFindsTheTaxis() {
		loggedIn("13800000031", true);
		BMapChooseSEInTaxi map = AppHost.open(BMapChooseSEInTaxi.class);
		// no fix yet while the screen is away and for a second after it is back
		SConfig.getLot = false;
		// Pause and resume go through Instrumentation so the activity's own callbacks run, each
		// followed by a second of main-looper time.
		Instrumentation in = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		in.callActivityOnPause(map);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		in.callActivityOnResume(map);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		SConfig.getLot = true;
		AppHost.waitText((TextView) map.findViewById(R.id.textTaxiInfo), "周围有5辆车");
	}

	@Test
	public void historyListsTheCallBookedForTomorrow() {
		Taxi taxi = callScreen("13800000015", true);
		((EditText) taxi.findViewById(R.id.editTaxiEnd)).setText("西湖文化广场");
		// The later-start button opens a date popup, read from the latest popup window.
		AppHost.click(taxi, R.id.button_nextStart);
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(1);
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(9);
		((WheelView) picker.findViewById(R.id.mins)).setCurrentItem(5);
		// Year item 1 reads as 明天, hour item 9 as 9 and minute item 5 as 05, giving 明天9:05.
		picker.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals("明天9:05", AppHost.text(taxi, R.id.button_nextStart));
		AppHost.click(taxi, R.id.button_blue_start);
		AppHost.waitText((TextView) taxi.findViewById(R.id.tv_taxi_showInfo), "等待出租车接单，请别离开此页面");
		// A fresh map screen shows the history button once a call is booked.
		BMapChooseSEInTaxi map = AppHost.open(BMapChooseSEInTaxi.class);
		assertEquals(View.VISIBLE, map.findViewById(R.id.buttonRight).getVisibility());
		AppHost.click(map, R.id.buttonRight);
		final ListView list = (ListView) AppHost.next().findViewById(R.id.taxi_list);
		AppHost.waitAdapter(list);
		assertEquals(1, list.getAdapter().getCount());
		View row = AppHost.row(list, 0);
		// The route joins start and end with ————; tv2 is expected to be empty for this booked
		// call.
		assertEquals("上城区延安路98号————西湖文化广场", AppHost.text(row, R.id.tv1));
		assertEquals("", AppHost.text(row, R.id.tv2));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// The expected date is today plus one day in yyyy-MM-dd, followed by 09:05.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 09:05",
				AppHost.text(row, R.id.tv3));
	}

	@Test
	public void aCallNeedsALoginAndAnEndOtherThanTheStart() {
		// With no current user, pressing next toasts 请先登录 and opens no call screen.
		LoginUser.getInstance().setNowUser(null);
		BMapChooseSEInTaxi map = AppHost.open(BMapChooseSEInTaxi.class);
		AppHost.click(map, R.id.btn_map_taxi_next);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Taxi taxi = callScreen("13800000016", true);
		((EditText) taxi.findViewById(R.id.editTaxiEnd)).setText("上城区延安路98号");
		// The end equals the prefilled start, so the call is refused with a toast.
		AppHost.click(taxi, R.id.button_blue_start);
		assertEquals("起点终点不能相同", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewUserCompletesTheProfileAndTheCallGoesOut() throws Exception {
		// a user the backend has registered, logged in with the profile not yet complete
		AppHost.startServer();
		String phone = "13800000017";
		// The backend hands out a code for the phone, which is posted back with the md5 of the
		// password to register it.
		String code = new JSONObject(HttpTools.httpGet("code/", "GetCode", "phone=" + phone)).getString("Code");
		HttpTools.httpPost2(HttpTools.baseUrl + "user/register/?application=" + HttpTools.application, new JSONObject()
				.put("Phone", phone).put("PassWord", Tools.md5("123456")).put("Code", code).toString());
		Taxi taxi = callScreen(phone, false);
		((EditText) taxi.findViewById(R.id.editTaxiEnd)).setText("杭州东站");
		AppHost.click(taxi, R.id.button_blue_start);
		View form = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) form.findViewById(R.id.register_extName)).setText("张三");
		((EditText) form.findViewById(R.id.register_extPhone)).setText("13800000018");
		((EditText) form.findViewById(R.id.register_extSex)).setText("男");
		// The first submit gives a phone other than the login and is refused; the second gives the
		// login phone and the call goes out.
		form.findViewById(R.id.register_btnRegister).performClick();
		assertEquals("手机号码与登录的不匹配", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.register_extPhone)).setText(phone);
		form.findViewById(R.id.register_btnRegister).performClick();
		AppHost.waitText((TextView) taxi.findViewById(R.id.tv_taxi_showInfo), "等待出租车接单，请别离开此页面");
		// A completed profile stores IsPerfect as true.
		assertEquals(true, RuntimeEnvironment.getApplication().getSharedPreferences("login_RememberPwd", 0)
				.getBoolean("IsPerfect", false));
	}
}
