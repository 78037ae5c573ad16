package com.yl.hangzhoutransport.model.train;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 19: a train's stops by its number. */
@RunWith(RobolectricTestRunner.class)
public class TrainStopsTest {

	private static TrainInfo open(String number) {
		TrainTicketSearch s = AppHost.open(TrainTicketSearch.class);
		((EditText) s.findViewById(R.id.train_num_search_text)).setText(number);
		AppHost.click(s, R.id.tration_num_search);
		return (TrainInfo) AppHost.next();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheStopsWithTheirTimesAndStopLengths() {
		TrainInfo info = open("G42");
		final ListView l = (ListView) info.findViewById(R.id.train_detail);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return l.getAdapter() != null;
			}
		});
		assertEquals("G42", ((TextView) info.findViewById(R.id.train_type)).getText().toString());
		assertEquals("杭州东 - 北京南", ((TextView) info.findViewById(R.id.train_info)).getText().toString());
		assertEquals(4, l.getAdapter().getCount());
		View first = l.getAdapter().getView(0, null, l), way = l.getAdapter().getView(2, null, l), last = l
				.getAdapter().getView(3, null, l);
		assertEquals("杭州东 09:10 起", text(first, R.id.train_info_position) + " " + text(first, R.id.train_info_arrive_time)
				+ " " + text(first, R.id.train_info_state));
		// 南京南 arrives 11:20 and leaves 11:23
		assertEquals("3 、 南京南 11:20 3", text(way, R.id.train_info_num) + " " + text(way, R.id.train_info_position) + " "
				+ text(way, R.id.train_info_arrive_time) + " " + text(way, R.id.train_info_wait_time));
		assertEquals("北京南 15:28 终", text(last, R.id.train_info_position) + " " + text(last, R.id.train_info_arrive_time)
				+ " " + text(last, R.id.train_info_state));
	}

	@Test
	public void anUnknownNumberFindsNothing() {
		final TrainInfo info = open("Z99");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return info.isFinishing();
			}
		});
		assertEquals("查询无结果", ShadowToast.getTextOfLatestToast());
	}
}
