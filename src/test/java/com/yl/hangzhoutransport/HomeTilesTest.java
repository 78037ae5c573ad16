package com.yl.hangzhoutransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Arrange the home tiles: long-press, delete, Back, and "更多" adding one. */
@RunWith(RobolectricTestRunner.class)
public class HomeTilesTest {

	/** The tiles' names as the home screen shows them, row by row. */
	private static String tiles(MainActivity home) {
		LinearLayout rows = (LinearLayout) home.findViewById(R.id.changeRow);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) rows.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				View tile = row.getChildAt(j);
				sb.append(((TextView) tile.findViewById(tile.getId() - 100)).getText()).append(' ');
			}
		}
		return sb.toString().trim();
	}

	@Test
	public void deleteATileInEditModeThenAddOneFromMore() {
		MainActivity home = AppHost.launch();
		assertEquals("春运动态 自行车 公交 地铁 出租车 航班查询 水上巴士 微公交 更多", tiles(home));

		// long press: every tile but "更多" shows its delete cross, and taps open nothing (no idling
		// here: the tiles shake on until Back)
		home.findViewById(3).performLongClick();
		assertEquals(View.VISIBLE, home.findViewById(203).getVisibility());
		assertEquals(View.GONE, home.findViewById(215).getVisibility());
		home.findViewById(4).performClick();
		assertNull(shadowOf(home).peekNextStartedActivity());

		home.findViewById(303).performClick(); // the cross of 公交
		assertEquals("春运动态 自行车 地铁 出租车 航班查询 水上巴士 微公交 更多", tiles(home));
		assertEquals(View.VISIBLE, home.findViewById(204).getVisibility());

		// Back leaves edit mode (the screen stays) and tiles open again
		home.onBackPressed();
		AppHost.idle();
		assertFalse(home.isFinishing());
		assertEquals(View.GONE, home.findViewById(204).getVisibility());
		home.findViewById(15).performClick();
		home.onPause();
		MainOrderAPP order = (MainOrderAPP) AppHost.next();
		ListView list = (ListView) order.findViewById(R.id.list);
		assertTrue(list.isItemChecked(3));
		assertFalse(list.isItemChecked(2));
		list.performItemClick(AppHost.row(list, 5), 5, 5); // 停车诱导
		assertEquals("主界面顺序：春运动态 自行车 地铁 出租车 航班查询 水上巴士 微公交 停车诱导 更多",
				AppHost.text(order, R.id.tvOrder));

		AppHost.click(order, R.id.buttonLeft);
		assertTrue(order.isFinishing());
		home.onResume();
		assertEquals("春运动态 自行车 地铁 出租车 航班查询 水上巴士 微公交 停车诱导 更多", tiles(home));
		home.onPause();
	}
}
