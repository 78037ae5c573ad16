/*
 * Finds train-ticket offices by place name or near the user and checks the map they open. Both
 * tests start from TrainTicketSearch, wait for the seller list and read its count and rows.
 * mapShows then reduces the TrainMap to its overlay size, first title and centre, so one string
 * compares what the map shows.
 */
package com.yl.hangzhoutransport.model.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Train-ticket offices by place or near me, on a map. */
@RunWith(RobolectricTestRunner.class)
public class TicketOfficesTest {

	/**
	 * Gives the item count, the first title and the centre in E6 microdegrees; 30291500 means
	 * 30.2915 degrees.
	 */
	private static String mapShows(TrainMap map) {
		MapView v = (MapView) map.findViewById(R.id.mMapView);
		ItemizedOverlay<?> o = (ItemizedOverlay<?>) v.getOverlays().get(0);
		return o.size() + " " + o.getItem(0).getTitle() + " " + v.getMapCenter().getLatitudeE6() + ","
				+ v.getMapCenter().getLongitudeE6();
	}

	@Test
	public void officesByPlaceAndOneOnTheMap() {
		TrainTicketSearch s = AppHost.open(TrainTicketSearch.class);
		((EditText) s.findViewById(R.id.train_pos_text)).setText("售票厅");
		AppHost.click(s, R.id.train_pos_search);
		SellerAddress found = (SellerAddress) AppHost.next();
		ListView l = AppHost.waitAdapter((ListView) found.findViewById(R.id.seller_list));
		assertEquals("共找到2个代售点", AppHost.text(found, R.id.seller_num));
		assertEquals("火车东站售票厅", AppHost.text(l, 1, R.id.seller_name));
		assertEquals("天城路1号火车东站", AppHost.text(l, 1, R.id.seller_address));
		// Clicking position 1 with no view opens the map with that office alone.
		l.performItemClick(null, 1, 1);
		assertEquals("1 火车东站售票厅 30291500,120212500", mapShows((TrainMap) AppHost.next()));
	}

	@Test
	public void officesNearMeNearestFirst() {
		TrainTicketSearch s = AppHost.open(TrainTicketSearch.class);
		AppHost.click(s, R.id.button_near);
		TicketPosSelect near = (TicketPosSelect) AppHost.next();
		ListView l = AppHost.waitAdapter((ListView) near.findViewById(R.id.seller_list));
		// within 1000 m of 龙翔桥
		assertEquals("共找到2个代售点", AppHost.text(near, R.id.seller_num));
		assertEquals("延安路火车票代售点", AppHost.text(l, 0, R.id.seller_name));
		assertEquals("湖滨火车票代售点", AppHost.text(l, 1, R.id.seller_name));
		int d0 = Integer.parseInt(AppHost.text(l, 0, R.id.tvDistance).replace("米", ""));
		int d1 = Integer.parseInt(AppHost.text(l, 1, R.id.tvDistance).replace("米", ""));
		// The message carries both distances, so a failure shows them.
		assertTrue(d0 + " " + d1, d0 < d1 && d1 <= 1000);
		// all of them on the map, centred on the first
		AppHost.click(near, R.id.buttonRight);
		// With both offices on the map the first item has a null title.
		assertEquals("2 null 30262000,120165200", mapShows((TrainMap) AppHost.next()));
	}
}
