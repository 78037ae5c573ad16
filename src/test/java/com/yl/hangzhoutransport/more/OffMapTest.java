/*
 * Downloads the offline city map, waits for the progress text to reach 100%, then deletes the map
 * through its confirm dialog. Cancel must close the dialog and keep the progress at 100%, and
 * confirm must set it back to 未下载. The delete helper taps the delete view, picks a button in the
 * newest dialog and returns that dialog.
 */
package com.yl.hangzhoutransport.more;

import static com.yl.hangzhoutransport.AppHost.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OffMapTest {

	/** 删除, then the dialog's 确定 or 取消; gives the dialog. */
	private static Dialog delete(OffMap m, int button) {
		AppHost.click(m, R.id.vDeleteMap);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(button).performClick();
		// Lets the app finish what the dialog button started before the caller reads the progress
		// text.
		AppHost.idle();
		return confirm;
	}

	@Test
	public void downloadTheHangzhouMapThenDeleteIt() {
		OffMap m = AppHost.open(OffMap.class);
		final TextView progress = (TextView) m.findViewById(R.id.txv_download);
		assertEquals("大小:11.04M", ((TextView) m.findViewById(R.id.map_size)).getText().toString());
		delete(m, R.id.tvConfirm); // a map left by an earlier run
		assertEquals("未下载", progress.getText().toString());
		AppHost.click(m, R.id.btnDownState);
		waitToast("开始下载离线地图，请稍等 ");
		// The progress text changes while the download runs, and the wait ends only when it reads
		// 100%.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "100%".equals(progress.getText().toString());
			}
		});
		// A second tap on the same button, with the map complete, only toasts that it is already
		// downloaded.
		AppHost.click(m, R.id.btnDownState);
		waitToast("已下载");
		// 取消 closes the dialog and keeps the map
		assertFalse(delete(m, R.id.tvCancle).isShowing());
		assertEquals("100%", progress.getText().toString());
		delete(m, R.id.tvConfirm);
		assertEquals("未下载", progress.getText().toString());
	}
}
