/*
 * Drives the bike-station screen's share pop-up through both share targets and checks the shared
 * text. The shared helper waits on Robolectric's toast record for the success toast instead of
 * reading it at once.
 */
package com.yl.hangzhoutransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yl.hangzhoutransport.model.bike.BikeStations;
import com.yl.hangzhoutransport.personal.CollectTest;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Waits until exactly the given number of toasts have been shown and the newest reads 分享成功.
	 * The count is taken before the tap, so an earlier success toast cannot end the wait.
	 */
	private static void shared(final int toasts) {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == toasts
						&& "分享成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void theBikesAroundAPlaceGoToWeiboAndWechat() {
		BikeStations s = CollectTest.bikesAround("武林广场");
		AppHost.click(s, R.id.layoutShare);
		assertTrue(s.popWindow.isShowing());
		int toasts = ShadowToast.shownToastCount();
		s.popView.findViewById(R.id.traffic_status_index_share_pop_sina).performClick();
		shared(toasts + 1);
		assertEquals("[武林广场]附近共找到1个自行车租赁点[武林广场东]目前可借12辆，可还18辆;"
				+ s.getString(R.string.share_moreinfo), s.content);
		AppHost.click(s, R.id.layoutShare);
		s.popView.findViewById(R.id.traffic_status_index_share_pop_tencent).performClick();
		shared(toasts + 2);
		assertTrue(!s.popWindow.isShowing());
	}
}
