/*
 * Looks up a train by number from TrainTicketSearch and checks the stops TrainInfo lists. A known
 * number fills the header and one row per stop, with 起 and 终 on the ends and a wait time on the
 * stops between. An unknown number closes the screen with a toast.
 */
package com.yl.hangzhoutransport.model.train;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A train's stops by its number. */
@RunWith(RobolectricTestRunner.class)
public class TrainStopsTest {

	/**
	 * Returns as soon as TrainInfo starts; callers wait on its list or its finish.
	 */
	private static TrainInfo open(String number) {
		TrainTicketSearch s = AppHost.open(TrainTicketSearch.class);
		((EditText) s.findViewById(R.id.train_num_search_text)).setText(number);
		AppHost.click(s, R.id.tration_num_search);
		return (TrainInfo) AppHost.next();
	}

	@Test
	public void showsTheStopsWithTheirTimesAndStopLengths() {
		TrainInfo info = open("G42");
		final ListView l = (ListView) info.findViewById(R.id.train_detail);
		AppHost.waitAdapter(l);
		assertEquals("G42", AppHost.text(info, R.id.train_type));
		assertEquals("杭州东 - 北京南", AppHost.text(info, R.id.train_info));
		// Four stops: rows 0 and 3 are the ends and row 2 is a stop on the way.
		assertEquals(4, l.getAdapter().getCount());
		View first = AppHost.row(l, 0), way = AppHost.row(l, 2), last = AppHost.row(l, 3);
		assertEquals("杭州东 09:10 起", AppHost.text(first, R.id.train_info_position) + " " + AppHost.text(first, R.id.train_info_arrive_time)
				+ " " + AppHost.text(first, R.id.train_info_state));
		// 南京南 arrives 11:20 and leaves 11:23
		assertEquals("3 、 南京南 11:20 3", AppHost.text(way, R.id.train_info_num) + " " + AppHost.text(way, R.id.train_info_position) + " "
				+ AppHost.text(way, R.id.train_info_arrive_time) + " " + AppHost.text(way, R.id.train_info_wait_time));
		assertEquals("北京南 15:28 终", AppHost.text(last, R.id.train_info_position) + " " + AppHost.text(last, R.id.train_info_arrive_time)
				+ " " + AppHost.text(last, R.id.train_info_state));
	}

	@Test
	public void anUnknownNumberFindsNothing() {
		final TrainInfo info = open("Z99");
		// With no result the screen finishes, and the toast is read afterwards.
		AppHost.waitFinishing(info);
		assertEquals("查询无结果", ShadowToast.getTextOfLatestToast());
	}
}
