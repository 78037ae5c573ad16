/*
 * Drives the feedback form through its checks, content first and then the contact, with each
 * missing field giving its own toast; a complete form ends in a thank-you alert dialog.
 */
package com.yl.hangzhoutransport.more;

import static com.yl.hangzhoutransport.AppHost.waitToast;
import static com.yl.hangzhoutransport.personal.LoginRegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdviceTest {

	@Test
	public void feedbackNeedsTextAndAContactAndIsThanked() {
		Advice a = AppHost.open(Advice.class);
		type(a, R.id.suggest_connect, "13900000033");
		AppHost.click(a, R.id.suggest_up);
		waitToast("请输入您的意见内容");
		type(a, R.id.suggest_input, "龙翔桥站台太挤");
		// With the content now filled and the contact cleared, the contact check is the one that
		// fails.
		type(a, R.id.suggest_connect, "");
		AppHost.click(a, R.id.suggest_up);
		waitToast("请输入联系方式，方便我们联系您");
		type(a, R.id.suggest_connect, "13900000033");
		AppHost.click(a, R.id.suggest_up);
		// The submission answers later, so this polls the latest alert dialog until its title is
		// the success one.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return "提交成功".equals(String.valueOf(shadowOf(d).getTitle()));
			}
		});
		AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("感谢您的宝贵意见,我们将尽快处理。", shadowOf(thanks).getMessage().toString());
	}
}
