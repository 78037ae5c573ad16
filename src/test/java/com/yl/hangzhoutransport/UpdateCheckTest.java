/*
 * Opens the home side menu and taps its update entry in three server situations: the same version,
 * a higher version than the one installed, and no answer. Each outcome is read from a toast, the
 * latest alert dialog or the next started activity.
 */
package com.yl.hangzhoutransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.yl.hangzhoutransport.common.HttpTools;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Check for an app update from the home side menu. The server offers the first row of
 * version.tsv (VersionCode 1, the manifest's versionCode).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	/**
	 * Opens the side menu, taps its update entry and waits for the given toast text. The toast is
	 * the only result in the same-version and failure cases.
	 */
	private static void checkFromMenu(MainActivity home, final String toast) {
		AppHost.click(home, R.id.ivRightSlide);
		AppHost.click(home, R.id.layoutUpdate);
		AppHost.waitToast(toast);
	}

	@Test
	public void sameVersionOnTheServerIsTheNewest() {
		MainActivity home = AppHost.launch();
		checkFromMenu(home, "已是最新版本");
		home.onPause();
	}

	@Test
	public void higherVersionCodeOnTheServerOffersTheDownload() {
		MainActivity home = AppHost.launch();
		// the installed build is older than the server's
		shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).versionCode = 0;
		// With the installed versionCode lowered from 1 to 0, the server's code 1 is the higher
		// one. The dialog present before the tap is kept so the wait ends only when a different
		// dialog appears.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		AppHost.click(home, R.id.ivRightSlide);
		AppHost.click(home, R.id.layoutUpdate);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != before;
			}
		});
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The offer's message starts with the server's version name, 1.0, followed by a line
		// break.
		assertTrue(shadowOf(offer).getMessage().toString().startsWith("发现新版本 1.0\n"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// Confirming the offer starts an ACTION_VIEW intent whose URL ends in the server's
		// download path.
		assertTrue(download.getDataString().endsWith("/download/app.apk"));
		home.onPause();
	}

	@Test
	public void noAnswerFromTheServerSaysTheCheckFailed() {
		MainActivity home = AppHost.launch();
		// Requests now go to a local port where the test expects no answer, so the check ends in
		// the failure toast.
		HttpTools.baseUrl = "http://127.0.0.1:9/";
		checkFromMenu(home, "检查更新失败，请稍后再试");
		home.onPause();
	}
}
