package com.yl.hangzhoutransport.more;

import static com.yl.hangzhoutransport.AppHost.waitToast;
import static org.junit.Assert.assertEquals;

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

	private static void delete(OffMap m) {
		AppHost.click(m, R.id.vDeleteMap);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.tvConfirm).performClick();
		AppHost.idle();
	}

	@Test
	public void downloadTheHangzhouMapThenDeleteIt() {
		OffMap m = AppHost.open(OffMap.class);
		final TextView progress = (TextView) m.findViewById(R.id.txv_download);
		assertEquals("大小:11.04M", ((TextView) m.findViewById(R.id.map_size)).getText().toString());
		delete(m); // a map left by an earlier run
		assertEquals("未下载", progress.getText().toString());
		AppHost.click(m, R.id.btnDownState);
		waitToast("开始下载离线地图，请稍等 ");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "100%".equals(progress.getText().toString());
			}
		});
		AppHost.click(m, R.id.btnDownState);
		waitToast("已下载");
		delete(m);
		assertEquals("未下载", progress.getText().toString());
	}
}
