/*
 * Drives the toll screen through its two modes, choosing each station and vehicle class from a
 * dialog or spinner as a user would. A highway query picks an expressway and then a station for
 * each end, sets the vehicle class and opens a result screen whose first row gives the route,
 * distance and fee. A normal-road query picks one toll station and a vehicle kind and reads the
 * fee on the same screen. Each test starts from open(), which waits until the start field has a
 * click listener, because a click on it before then opens no dialog.
 */
package com.yl.hangzhoutransport.model.highwaycost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A highway toll between two toll stations, or a normal-road toll fee. */
@RunWith(RobolectricTestRunner.class)
public class HighwayTollTest {

	private static HighwayCostQuery open() {
		final HighwayCostQuery q = AppHost.open(HighwayCostQuery.class);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return q.findViewById(R.id.start).hasOnClickListeners();
			}
		});
		return q;
	}

	/** Taps the item with this label in the dialog shown last. */
	private static void pick(String label) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// indexOf gives the label's position among the dialog's items, and clickOnItem clicks that
		// position; the idle then runs what the click posted, such as the next dialog.
		shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(label));
		AppHost.idle();
	}

	@Test
	public void tollBetweenStationsOnTwoExpresswaysForTheChosenClass() {
		HighwayCostQuery q = open();
		AppHost.click(q, R.id.start);
		// Each pick answers the dialog open at that moment, so the expressway choice comes first
		// and the station dialog it leads to comes second.
		pick("沪杭高速");
		pick("下沙");
		AppHost.click(q, R.id.end);
		pick("杭金衢高速");
		pick("义乌");
		((Spinner) q.findViewById(R.id.cart_high_spinner)).setSelection(1);
		AppHost.idle();
		assertEquals("8至19座客车,2至5吨货车", AppHost.text(q, R.id.high_text));
		AppHost.click(q, R.id.search);
		final HighwayCostInfo info = (HighwayCostInfo) AppHost.next();
		final ListView l = (ListView) info.findViewById(R.id.highway_line_cost_lv);
		AppHost.waitAdapter(l);
		View row = AppHost.row(l, 0);
		assertEquals("下沙 —— 义乌", AppHost.text(row, R.id.high_cost_line_name));
		assertEquals("下沙经沪杭高速、杭州绕城高速、杭金衢高速至义乌", ((TextView) row.findViewById(R.id.line_des)).getText()
				.toString());
		// 149 km by the stations' places and the ring road, at 0.675 yuan a km for class 2
		assertEquals("149", AppHost.text(row, R.id.high_cost_line_run));
		// Traced: 149 × 0.675 = 100.575 yuan, which the row shows as the whole number 101.
		assertEquals("101", AppHost.text(row, R.id.line_cost));
	}

	@Test
	public void normalRoadFeeIsTheStationsValueTimesTheVehicles() {
		HighwayCostQuery q = open();
		AppHost.click(q, R.id.cost_normal);
		AppHost.click(q, R.id.station_right);
		pick("留下收费站");
		((Spinner) q.findViewById(R.id.cart_right)).setSelection(2);
		AppHost.idle();
		assertEquals("20座及以上", AppHost.text(q, R.id.notice));
		AppHost.click(q, R.id.normal_search);
		// 10 for 留下, 3 for a large coach
		assertEquals("费用：30元", AppHost.text(q, R.id.search_money));
	}
}
