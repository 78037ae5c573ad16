/*
 * Plans a bike trip from the default position to a chosen end and follows it through the scheme
 * list, one scheme's steps and the map of one step. Each screen is reached by tapping a row and
 * taking the activity it started. The 24-hour filter is static state and is cleared right after
 * the query so it does not reach other tests. The failure paths check the toasts for an unknown
 * end and for an empty end.
 */
package com.yl.hangzhoutransport.model.bike;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.RouteOverlay;
import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A bike trip from my position using 24-hour stations only, its steps and a step's map. */
@RunWith(RobolectricTestRunner.class)
public class BikeTransferTest {

	@Test
	public void bikeTripWith24HourStations() {
		BikeStationQuery query = AppHost.open(BikeStationQuery.class);
		AppHost.waitText((EditText) query.findViewById(R.id.etStart), "我的位置");
		// btnRight is tapped before the end is typed in every test here. buttonRight is the
		// 24-hour choice whose static flag is cleared after the query.
		AppHost.click(query, R.id.btnRight);
		AppHost.click(query, R.id.buttonRight);
		((EditText) query.findViewById(R.id.etEnd)).setText("西湖文化广场");
		ListView places = (ListView) query.findViewById(R.id.listTransfer);
		AppHost.waitRows(places);
		// Typing an end lists matching places; tapping the first one fixes the end before the
		// query.
		AppHost.tap(places, 0);
		AppHost.click(query, R.id.layoutTransferQuery);
		BikeStationQuery.is24HourNeeded = false;

		BikeTransferSchemes schemes = (BikeTransferSchemes) AppHost.next();
		ListView list = (ListView) schemes.findViewById(R.id.list);
		AppHost.waitRows(list);
		// 24-hour stations only: from 龙翔桥 to 西湖文化广场 or to 武林广场东, quickest first
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("无需乘车", AppHost.item(list, 0, "textLine"));
		// There is no bus leg, so the fare is 0.0元; the whole trip is 3072 m in about 18 minutes.
		assertEquals("全程约18分钟/3072米,0.0元", AppHost.item(list, 0, "textInfo"));
		AppHost.tap(list, 0);

		final BikeTransferScheme scheme = (BikeTransferScheme) AppHost.next();
		final ListView steps = (ListView) scheme.findViewById(R.id.list);
		AppHost.waitRows(steps);
		// The 3072 m are shown in kilometres with one decimal: 3.072 becomes 3.0公里.
		assertEquals("3.0公里", AppHost.text(scheme, R.id.tvDistance));
		assertEquals("18分钟", AppHost.text(scheme, R.id.tvTime));
		assertEquals("步行至自行车点龙翔桥", AppHost.text(steps, 1, R.id.tvPlan));
		// The ride covers 2507 of the 3072 m, so the walks make up the other 565 m.
		assertEquals("向北骑行2507米，到达西湖文化广场", AppHost.text(steps, 2, R.id.tvPlan));
		assertEquals("步行至终点", AppHost.text(steps, 3, R.id.tvPlan));
		AppHost.tap(steps, 2);

		final BikeTransferSchemeMap map = (BikeTransferSchemeMap) AppHost.next();
		final com.baidu.mapapi.map.MapView view = (com.baidu.mapapi.map.MapView) map.findViewById(R.id.bmapView);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.getOverlays().size() > 0;
			}
		});
		// The first overlay on the map view is the route of the tapped ride step.
		RouteOverlay route = (RouteOverlay) view.getOverlays().get(0);
		// the ride from station 1002 (30.2595, 120.1646) to station 1006 (30.2780, 120.1684)
		assertEquals(30259500, route.getItem(0).getPoint().getLatitudeE6());
		// Item 1 is the end station: 120.1684 × 1 000 000 = 120168400.
		assertEquals(120168400, route.getItem(1).getPoint().getLongitudeE6());
	}
	@Test
	public void anEndPlaceThatIsNotFoundSaysSo() {
		BikeStationQuery query = AppHost.open(BikeStationQuery.class);
		AppHost.waitText((EditText) query.findViewById(R.id.etStart), "我的位置");
		AppHost.click(query, R.id.btnRight);
		((EditText) query.findViewById(R.id.etEnd)).setText("不存在的地方");
		// An end with no match shows the toast while the end is being typed, with no query tap.
		AppHost.waitToast("查询无结果");
	}

	@Test
	public void emptyEndThenLeastWalkingSchemeShowsItsTime() {
		BikeStationQuery query = AppHost.open(BikeStationQuery.class);
		AppHost.waitText((EditText) query.findViewById(R.id.etStart), "我的位置");
		AppHost.click(query, R.id.btnRight);
		AppHost.click(query, R.id.layoutTransferQuery);
		// The query is refused while the end is empty, before any place has been chosen.
		assertEquals("终点不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) query.findViewById(R.id.etEnd)).setText("西湖文化广场");
		ListView places = (ListView) query.findViewById(R.id.listTransfer);
		AppHost.waitRows(places);
		AppHost.tap(places, 0);
		AppHost.click(query, R.id.layoutTransferQuery);

		BikeTransferSchemes schemes = (BikeTransferSchemes) AppHost.next();
		final ListView list = (ListView) schemes.findViewById(R.id.list);
		AppHost.waitRows(list);
		// rb3 reorders the schemes, so the rows are awaited again before the first one is read.
		AppHost.click(schemes, R.id.rb3);
		AppHost.waitRows(list);
		String info = AppHost.item(list, 0, "textInfo");
		AppHost.tap(list, 0);
		BikeTransferScheme scheme = (BikeTransferScheme) AppHost.next();
		AppHost.waitRows((ListView) scheme.findViewById(R.id.list));
		// "全程约18分钟/...": the detail shows the scheme's minutes
		assertEquals(info.substring(3, info.indexOf('/')), AppHost.text(scheme, R.id.tvTime));
	}
}
