/*
 * Covers registration with an SMS code, login, the password reset by SMS, and the refusals for a
 * phone that is already registered or unknown. sms fetches the code that a local backend hands
 * out. registerAndLogIn, which the other personal tests share, runs the whole register-then-login
 * path and returns the screen it ends on.
 */
package com.yl.hangzhoutransport.personal;

import static com.yl.hangzhoutransport.AppHost.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

	/** The register code the SMS stand-in (the backend's code/ reply) carries. */
	static String sms(String phone) throws Exception {
		InputStream in = new URL("http://127.0.0.1/code/?phone=" + phone).openStream();
		// The \A delimiter makes the whole stream a single token, so the full reply is read at
		// once.
		String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		// Keeps only the digits of the "Code" field: a reply such as {"Code":"4821"} gives 4821,
		// and a reply with no such field comes back unchanged.
		return reply.replaceAll(".*\"Code\":\"(\\d+)\".*", "$1");
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Registers phone with password through the register tab, then logs in on the login tab, and
	 * gives the personal centre that opens.
	 */
	static Activity registerAndLogIn(String phone, String pwd) throws Exception {
		PersonalLoginRegister a = AppHost.open(PersonalLoginRegister.class);
		AppHost.click(a, R.id.landr_rbtnRegister);
		type(a, R.id.register_extPhone, phone);
		type(a, R.id.register_extPwd, pwd);
		AppHost.click(a, R.id.register_btnGetYZM);
		// The code is fetched only after the app's success toast, so the backend has already made
		// it.
		waitToast("获取验证码成功");
		type(a, R.id.register_extYZM, sms(phone));
		AppHost.click(a, R.id.register_btnRegister);
		final ViewPager pager = (ViewPager) a.findViewById(R.id.landr_viewpager);
		// A successful register turns the pager back to the login tab at page 0, and the login
		// fields are filled only once it shows.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getCurrentItem() == 0;
			}
		});
		type(a, R.id.login_extUsn, phone);
		type(a, R.id.login_extPwd, pwd);
		AppHost.click(a, R.id.login_btnLogin);
		waitToast("登录成功");
		// The screen that opens after login is the personal centre, as the first test checks.
		return AppHost.next();
	}

	@Test
	public void registerWithTheSmsCodeLogInAndResetThePassword() throws Exception {
		assertTrue(registerAndLogIn("13900000031", "secret1") instanceof PersonalCollect);
		assertEquals("13900000031", LoginUser.getInstance().getNowUser().getPhone());

		PersonalLoginRegister a = AppHost.open(PersonalLoginRegister.class);
		AppHost.click(a, R.id.login_btnForgot);
		Activity forgot = AppHost.next();
		type(forgot, R.id.forgotPwd_extPhone, "13900000031");
		AppHost.click(forgot, R.id.forgotPwd_btnOk);
		waitToast("请求成功");
		// the new password went out by SMS: the old one no longer logs in
		type(a, R.id.login_extUsn, "13900000031");
		type(a, R.id.login_extPwd, "secret1");
		AppHost.click(a, R.id.login_btnLogin);
		waitToast("密码错误");
	}

	@Test
	public void aRegisteredPhoneGetsNoSecondCode() throws Exception {
		registerAndLogIn("13900000131", "secret1");
		PersonalLoginRegister a = AppHost.open(PersonalLoginRegister.class);
		AppHost.click(a, R.id.landr_rbtnRegister);
		type(a, R.id.register_extPhone, "13900000131");
		AppHost.click(a, R.id.register_btnGetYZM);
		// A phone that is already registered is refused at the code step.
		waitToast("该手机号已注册");
	}

	@Test
	public void anUnknownPhoneGetsNoNewPasswordAndMayTryAgain() {
		PersonalForgotPwd f = AppHost.open(PersonalForgotPwd.class);
		type(f, R.id.forgotPwd_extPhone, "13900000231");
		AppHost.click(f, R.id.forgotPwd_btnOk);
		waitToast("请求无结果");
		// A second request gives the same toast, so a failed request leaves the button usable.
		AppHost.click(f, R.id.forgotPwd_btnOk);
		waitToast("请求无结果");
	}
}
