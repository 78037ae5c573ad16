/*
 * Checks the stored push messages list and the home menu's push switch. The switch state is kept
 * in SConfig, so it survives a fresh launch of the home screen.
 */
package com.yl.hangzhoutransport.more;

import static com.yl.hangzhoutransport.AppHost.waitRows;
import static com.yl.hangzhoutransport.AppHost.row;
import static com.yl.hangzhoutransport.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.MainActivity;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.common.SConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushHistroyTest {

	@Test
	public void pastPushMessagesNewestFirst() {
		PushHistroy p = AppHost.open(PushHistroy.class);
		ListView list = (ListView) p.findViewById(R.id.message_list);
		waitRows(list);
		// The server holds four past messages, and row 0 must be the newest, with its text and
		// send time.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("春运期间城站火车站周边实行交通管制,请提前规划出行。", text(row(list, 0), R.id.message));
		assertEquals("2015-02-16 08:00", text(row(list, 0), R.id.send_time));
	}

	@Test
	public void theHomeMenuSwitchTurnsPushOffAndOnAndShowsItAtStart() {
		MainActivity home = AppHost.launch();
		AppHost.click(home, R.id.layoutNotification);
		// One tap turns push off, so it is on when this test starts; the switch image follows the
		// stored value.
		assertFalse(SConfig.getNotice(home));
		assertEquals(R.drawable.bg_ck_off, shown(home));
		ReflectionHelpers.callInstanceMethod(home, "onPause");
		// the app started again from its launcher shows the stored setting
		home = AppHost.launch();
		// A new launch reads the setting back, so it still shows off. A second tap then turns it
		// on again, leaving it as it began.
		assertEquals(R.drawable.bg_ck_off, shown(home));
		AppHost.click(home, R.id.layoutNotification);
		assertTrue(SConfig.getNotice(home));
		assertEquals(R.drawable.bg_ck_on, shown(home));
		ReflectionHelpers.callInstanceMethod(home, "onPause");
	}

	/** The image that the push switch shows. */
	private static int shown(MainActivity home) {
		// Reads which drawable resource the switch image was made from, so bg_ck_on and bg_ck_off
		// can be told apart.
		return shadowOf(((ImageView) home.findViewById(R.id.swtich)).getDrawable()).getCreatedFromResId();
	}
}
