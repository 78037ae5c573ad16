/*
 * Searches trains between two stations on TrainTicketSearch with three type boxes and checks the
 * TrainQuery list. search sets the boxes from its flags in order, presses search and returns the
 * new screen. Rows are read through names, and reloaded waits for a new adapter, because sorting
 * swaps the adapter and the old rows must not be read. The tests cover fares and times, the 里程
 * sort order, an empty result, and a search with every box cleared.
 */
package com.yl.hangzhoutransport.model.train;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Trains between two stations by type, sorted. */
@RunWith(RobolectricTestRunner.class)
public class TrainsBetweenStationsTest {

	/** Searches with the boxes 高铁, 动车 and 普快 set as given. */
	private static TrainQuery search(String start, String end, boolean... types) {
		// types needs at least three values, for checkBox1 to checkBox3 in order; fewer throw
		// ArrayIndexOutOfBoundsException.
		TrainTicketSearch s = AppHost.open(TrainTicketSearch.class);
		((EditText) s.findViewById(R.id.train_start)).setText(start);
		((EditText) s.findViewById(R.id.train_end)).setText(end);
		int[] boxes = { R.id.checkBox1, R.id.checkBox2, R.id.checkBox3 };
		for (int i = 0; i < 3; i++) {
			((CheckBox) s.findViewById(boxes[i])).setChecked(types[i]);
		}
		AppHost.click(s, R.id.train_btn_search);
		return (TrainQuery) AppHost.next();
	}

	private static String names(ListView l) {
		String s = "";
		// Footer views are counted by the list's adapter, so they are subtracted to read train
		// rows only.
		for (int i = 0; i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
			s += AppHost.text(l, i, R.id.train_item_name) + " ";
		}
		return s.trim();
	}

	/** Waits until the list shows a new adapter. */
	private static void reloaded(final ListView l, final ListAdapter old) {
		// With null this waits for the first adapter; with the old one it waits for a replacement.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return l.getAdapter() != null && l.getAdapter() != old;
			}
		});
	}

	@Test
	public void bulletAndSlowTrainsWithTheirFaresThenLongestFirst() {
		TrainQuery q = search("杭州", "上海", false, true, true);
		ListView l = (ListView) q.findViewById(R.id.train_type_list);
		reloaded(l, null);
		// by departure from any 杭州 station to any 上海 one; the G trains are dropped
		assertEquals("K1511 D3102 T7781", names(l));
		// 1时5分 is 14:20 minus 13:15.
		assertEquals("杭州东 上海虹桥 13:15 14:20 (1时5分) 159km", AppHost.text(l, 1, R.id.train_item_start_name) + " "
				+ AppHost.text(l, 1, R.id.train_item_end_name) + " " + AppHost.text(l, 1, R.id.train_start_time) + " "
				+ AppHost.text(l, 1, R.id.train_end_time) + " " + AppHost.text(l, 1, R.id.train_usetime) + " "
				+ AppHost.text(l, 1, R.id.train_route1));
		// fares per km by class and seat, to half a yuan: 159 km at 0.31 and 0.37; 201 km at 0.16 and 0.28
		assertEquals("二等座:￥49.5 一等座:￥59.0", AppHost.text(l, 1, R.id.seat2) + " " + AppHost.text(l, 1, R.id.seat4));
		// 159×0.31=49.29 gives 49.5, 159×0.37=58.83 gives 59.0, 201×0.16=32.16 gives 32.0 and
		// 201×0.28=56.28 gives 56.5, each to the nearest half yuan.
		assertEquals("硬卧上:￥32.0 软卧下:￥56.5", AppHost.text(l, 0, R.id.seat2) + " " + AppHost.text(l, 0, R.id.seat6));
		// the 里程 header: longest first, then shortest first
		ListAdapter old = l.getAdapter();
		// The first press sorts longest first and the second reverses it, each with a new adapter.
		AppHost.click(q, R.id.train_distance);
		reloaded(l, old);
		assertEquals("K1511 T7781 D3102", names(l));
		old = l.getAdapter();
		AppHost.click(q, R.id.train_distance);
		reloaded(l, old);
		assertEquals("D3102 K1511 T7781", names(l));
	}

	@Test
	public void onlyHighSpeedWhereOnlySlowTrainsRunFindsNothing() {
		final TrainQuery q = search("杭州", "上海南", true, false, false);
		// No train of the chosen type runs here, so the screen finishes and toasts.
		AppHost.waitFinishing(q);
		assertEquals("查询无结果", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withEveryBoxUncheckedTheTypesOfTheLastSearchStay() {
		TrainTicketSearch s = AppHost.open(TrainTicketSearch.class);
		((EditText) s.findViewById(R.id.train_start)).setText("杭州");
		((EditText) s.findViewById(R.id.train_end)).setText("上海");
		((CheckBox) s.findViewById(R.id.checkBox1)).setChecked(false);
		((CheckBox) s.findViewById(R.id.checkBox2)).setChecked(true);
		((CheckBox) s.findViewById(R.id.checkBox3)).setChecked(true);
		AppHost.click(s, R.id.train_btn_search);
		reloaded((ListView) AppHost.next().findViewById(R.id.train_type_list), null);
		((CheckBox) s.findViewById(R.id.checkBox2)).setChecked(false);
		((CheckBox) s.findViewById(R.id.checkBox3)).setChecked(false);
		// With every box cleared, the types of the previous search are kept, so the result matches
		// the first search.
		AppHost.click(s, R.id.train_btn_search);
		ListView l = (ListView) AppHost.next().findViewById(R.id.train_type_list);
		reloaded(l, null);
		assertEquals("K1511 D3102 T7781", names(l));
	}
}
