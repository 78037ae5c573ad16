/*
 * Registers and logs in, then changes the password from the personal centre. It logs out through
 * the home menu's confirm dialog and checks that the old password is refused and the new one logs
 * in.
 */
package com.yl.hangzhoutransport.personal;

import static com.yl.hangzhoutransport.AppHost.waitToast;
import static com.yl.hangzhoutransport.personal.LoginRegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.LoginUser;
import com.yl.hangzhoutransport.MainActivity;
import com.yl.hangzhoutransport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordLogOutTest {

	@Test
	public void changeThePasswordThenLogOutFromTheHomeMenuAndLogInWithTheNewOne() throws Exception {
		Activity collect = LoginRegisterTest.registerAndLogIn("13900000032", "secret1");
		AppHost.click(collect, R.id.collect_btnUpdate);
		Activity upd = AppHost.next();
		assertTrue(upd instanceof PersonalUpdPwd);
		type(upd, R.id.changePwd_extOld, "secret1");
		type(upd, R.id.changePwd_extNewPwd, "secret2");
		type(upd, R.id.changePwd_extAgain, "secret2");
		AppHost.click(upd, R.id.changePwd_btnOk);
		waitToast("修改成功!");
		// On success the change screen sets result code 2001 for the screen that opened it.
		assertEquals(2001, shadowOf(upd).getResultCode());

		MainActivity home = AppHost.launch();
		// While a user is logged in, the personal menu item opens the personal centre rather than
		// the login screen.
		AppHost.click(home, R.id.layoutPerson);
		assertTrue(AppHost.next() instanceof PersonalCollect);
		AppHost.click(home, R.id.layoutExitLogin);
		// Taps the dialog's first item, which confirms the logout; the current user is then null.
		ShadowDialog.getLatestDialog().findViewById(R.id.mdialog_tvItemOne).performClick();
		assertNull(LoginUser.getInstance().getNowUser());
		// After the logout the login screen opens next, and it is checked once home's onPause has
		// run.
		Activity login = AppHost.next();
		ReflectionHelpers.callInstanceMethod(home, "onPause");
		assertTrue(login instanceof PersonalLoginRegister);
		type(login, R.id.login_extUsn, "13900000032");
		type(login, R.id.login_extPwd, "secret1");
		AppHost.click(login, R.id.login_btnLogin);
		// The server now refuses the old password, and only the second attempt, with the new one,
		// logs in.
		waitToast("密码错误");
		type(login, R.id.login_extPwd, "secret2");
		AppHost.click(login, R.id.login_btnLogin);
		waitToast("登录成功");
	}
}
