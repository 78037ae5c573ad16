package com.yl.hangzhoutransport.model.bike;

import static com.yl.hangzhoutransport.model.bike.BikeStationsTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 10: a bike station by its number. */
@RunWith(RobolectricTestRunner.class)
public class BikeStationByNumberTest {

	static BikeStationQuery search(String number) {
		BikeStationQuery query = AppHost.open(BikeStationQuery.class);
		EditText text = (EditText) query.findViewById(R.id.editQueryStation);
		waitText(text, "我的位置");
		text.setText(number);
		AppHost.click(query, R.id.layoutStationQuery);
		return query;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void stationByNumberOnTheMap() {
		final BikeStationQuery query = search("1004");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.Shadows.shadowOf(query).peekNextStartedActivity() != null;
			}
		});
		Activity map = AppHost.next();
		assertEquals(BMapBike.class, map.getClass());
		// station 1004 官巷口: 20 docks, 8 bikes
		assertEquals("可借8辆,可还12辆", text(map, R.id.lytBtmBike_tvL1));
		assertEquals("名称：官巷口\n地址：解放路官巷口\n服务时间：06:00-21:00", text(map, R.id.lytBtmBike_tvL2));
		assertEquals("编号：1004\n电话：0571-85331122", text(map, R.id.lytBtmBike_tvR1));
	}

	@Test
	public void stationWithoutPositionShowsItsDetailsWithoutMap() {
		final BikeStationQuery query = search("1011");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.Shadows.shadowOf(query).peekNextStartedActivity() != null;
			}
		});
		Activity info = AppHost.next();
		assertEquals(BikeInfo.class, info.getClass());
		assertEquals("可借 5 辆  可还 15 辆", text(info, R.id.textCount));
		assertEquals("编号：1011", text(info, R.id.textId));
	}

	@Test
	public void unknownNumberFindsNothing() {
		final BikeStationQuery query = search("9999");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "查询无结果".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(AppHost.next());
	}
}
