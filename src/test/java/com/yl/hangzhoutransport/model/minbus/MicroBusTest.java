/*
 * Drives the micro-bus rental search from its query screen down to a phone call. A typed place
 * first lists matching places, and tapping one opens the rental points near it. Tapping a point
 * opens a map with its details, whose share button opens an info screen with a hotline button that
 * starts a call. Leaving the field at "我的位置" searches around the device's own position and opens
 * the points list directly, with no place list.
 */
package com.yl.hangzhoutransport.model.minbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Micro-bus rental points near a place, one on the map, its details and a call to it. */
@RunWith(RobolectricTestRunner.class)
public class MicroBusTest {

	static MinBus open() {
		MinBus minBus = AppHost.open(MinBus.class);
		// Waits until the screen has filled the field with its own position text, so any text a
		// test types comes after that fill.
		AppHost.waitText((EditText) minBus.findViewById(R.id.location), "我的位置");
		return minBus;
	}

	static Activity stationsNear(MinBus minBus, String place) {
		((EditText) minBus.findViewById(R.id.location)).setText(place);
		AppHost.click(minBus, R.id.layoutLineQuery);
		ListView places = (ListView) minBus.findViewById(R.id.listStation);
		// The first matching place in the list is the one searched around.
		AppHost.waitRows(places);
		AppHost.tap(places, 0);
		return AppHost.next();
	}

	@Test
	public void rentalPointNearAPlaceOnTheMapDetailsAndCall() {
		Activity stations = stationsNear(open(), "杭州大厦");
		ListView list = (ListView) stations.findViewById(R.id.listGasStations);
		AppHost.waitRows(list);
		// within 500 m of 杭州大厦 only 武林广场微公交站; the distance is from my position (龙翔桥)
		assertEquals("共找到1个站点", AppHost.text(stations, R.id.tvStationInfo));
		assertEquals("武林广场微公交站", AppHost.item(list, 0, "textName"));
		assertEquals("距该微公交租赁点还有  1804.0米", AppHost.item(list, 0, "textAddress"));
		AppHost.tap(list, 0);

		Activity map = AppHost.next();
		assertEquals("2座：5辆,4-5座：12辆", AppHost.text(map, R.id.lytBtmBike_tvL1));
		assertEquals("名称：武林广场微公交站\n地址：体育场路武林广场地下车库\n服务时间：08:00-20:00", AppHost.text(map, R.id.lytBtmBike_tvL2));
		assertEquals("编号：1\n电话：\n0571-88001001", AppHost.text(map, R.id.lytBtmBike_tvR1));
		AppHost.click(map, R.id.lytBtm_btnShare);

		final Activity info = AppHost.next();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.text(info, R.id.tv_name).length() > 0;
			}
		});
		assertEquals("体育场路武林广场地下车库", AppHost.text(info, R.id.tv_address));
		assertEquals("两座: 5      四座: 12", AppHost.text(info, R.id.tv_count));
		// the service clock stands at 08:20, within 08:00-20:00
		assertEquals("已运营", AppHost.text(info, R.id.tv_runtime));
		assertEquals("服务热线: 0571-88001001", AppHost.text(info, R.id.btn_detail));
		AppHost.click(info, R.id.btn_detail);
		// The started intent is read back from the shadow, so the call intent can be checked
		// without any call being made.
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The displayed number 0571-88001001 loses its dash in the dialled URI, giving
		// tel:057188001001.
		assertEquals("tel:057188001001", call.getData().toString());
	}

	@Test
	public void nearMe() {
		MinBus minBus = open();
		AppHost.click(minBus, R.id.layoutLineQuery);
		Activity stations = AppHost.next();
		ListView list = (ListView) stations.findViewById(R.id.listGasStations);
		AppHost.waitRows(list);
		assertEquals("共找到1个站点", AppHost.text(stations, R.id.tvStationInfo));
		assertEquals("湖滨微公交站", AppHost.item(list, 0, "textName"));
		assertEquals("距该微公交租赁点还有  221.0米", AppHost.item(list, 0, "textAddress"));
	}

	@Test
	public void emptyFieldAndPlaceWithoutRentalPoints() {
		MinBus minBus = open();
		((EditText) minBus.findViewById(R.id.location)).setText("");
		// An emptied field only raises a toast; the same screen is then reused for a place with no
		// rental points, whose points screen finishes after its own no-result toast.
		AppHost.click(minBus, R.id.layoutLineQuery);
		assertEquals("查询信息不能为空", ShadowToast.getTextOfLatestToast());
		final Activity stations = stationsNear(minBus, "灵隐寺");
		AppHost.waitFinishing(stations);
		assertEquals("查询无结果", ShadowToast.getTextOfLatestToast());
	}
}
