package com.yl.hangzhoutransport.model.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A trip from my location to a typed place: the plans, the taxi fare, the steps and a ride's
 * map; then the other ways to the end (map, favourite, history, swap) and the trips that fail.
 */
@RunWith(RobolectricTestRunner.class)
public class BusTransferTest {

	@Test
	public void tripPlansTaxiFareStepsAndStepMap() {
		BusTransferSchemes plans = plans("火车东站");
		final ListView list = (ListView) plans.findViewById(R.id.list);
		final TextView taxi = (TextView) plans.findViewById(R.id.tvTaixPay);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return taxi.getText().length() > 0;
			}
		});
		// from my address to the place picked; the taxi fare of the straight 5.6 km: 11 yuan up to
		// 3 km, then 2.5 yuan a km
		assertEquals("延安路98号 -> 杭州火车东站 打车约18元",
				AppHost.text(plans, R.id.tvStartName) + " -> " + AppHost.text(plans, R.id.tvEndName) + " " + taxi.getText());
		// the quickest first: subway line 1, or K7路 then K155路 with a change at 官巷口
		assertEquals("方案1/地铁1号线/全程约22分钟/9186米,4.0元|方案2/K7路 -> K155路/全程约40分钟/8128米,4.0元",
				rows(list, R.id.tvOrder, R.id.tvInfo, R.id.tvDetail));
		BusTransferScheme plan = plan(list, 1);
		ListView steps = (ListView) plan.findViewById(R.id.list);
		assertEquals("K7路 -> K155路 8.1公里 40分钟",
				AppHost.text(plan, R.id.tvPlanInfo) + " " + AppHost.text(plan, R.id.tvDistance) + " " + AppHost.text(plan, R.id.tvTime));
		// each ride with the first and last bus at its station, its fare and the stations it passes
		assertEquals("延安路98号//|步行至公交站点龙翔桥//116 米|乘坐K7路/05:54-22:54　票价\"2.0元\"/途径2站,龙翔桥,官巷口"
				+ "|乘坐K155路/06:03-21:03　票价\"2.0元\"/途径4站,官巷口,庆春路中河路口,凤起路中河路口,火车东站"
				+ "|步行至终点//53 米|杭州火车东站//", rows(steps, R.id.tvPlan, R.id.tvPlanMore, R.id.layoutPlan));
		steps.performItemClick(null, 3, 0);
		BusTransferSchemeMap map = (BusTransferSchemeMap) AppHost.next();
		ItemizedOverlay<?> marks = (ItemizedOverlay<?>) ((MapView) map.findViewById(R.id.bmapView)).getOverlays().get(0);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < marks.size(); i++) {
			names.append(marks.getItem(i).getTitle()).append(' ');
		}
		assertEquals("官巷口 庆春路中河路口 凤起路中河路口 火车东站", names.toString().trim());
	}

	@Test
	public void leastWalkingPlanShowsItsTime() {
		BusTransferSchemes plans = plans("火车东站");
		final ListView list = (ListView) plans.findViewById(R.id.list);
		AppHost.click(plans, R.id.rb3);
		AppHost.waitAdapter(list);
		// least walking first (order 1): the detail shows the plan's own time
		assertEquals("方案1/K7路 -> K155路/全程约40分钟/8128米,4.0元|方案2/地铁1号线/全程约22分钟/9186米,4.0元",
				rows(list, R.id.tvOrder, R.id.tvInfo, R.id.tvDetail));
		BusTransferScheme plan = plan(list, 0);
		assertEquals("8.1公里 40分钟", AppHost.text(plan, R.id.tvDistance) + " " + AppHost.text(plan, R.id.tvTime));
	}

	@Test
	public void mapPickedEndIsTheTripsEnd() throws Exception {
		Bus bus = AppHost.open(Bus.class);
		AppHost.click(bus, R.id.button_bus_select_map2);
		Activity pick = AppHost.next();
		BusAroundTest.pickOnMap(pick, 150, 100);
		shadowOf(bus).receiveResult(pick.getIntent(), Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals("上城区延安路98号", AppHost.text(bus, R.id.etEnd));
		AppHost.click(bus, R.id.layoutTransferQuery);
		BusTransferSchemes plans = listed((BusTransferSchemes) AppHost.next());
		assertEquals("上城区延安路98号", AppHost.text(plans, R.id.tvEndName));
	}

	@Test
	public void aFavouriteStationIsTheTripsEnd() {
		// logged in, as the login screen leaves it
		AppHost.loggedIn("13900000008");
		// 西湖文化广场 made a favourite on its station screen, opened again from the station history
		Bus bus = AppHost.open(Bus.class);
		BusStationTest.open(bus, "西湖文化广场");
		AppHost.click(bus, R.id.btnLeft);
		AppHost.click(bus, R.id.btnRight);
		ListView history = (ListView) ((View) bus.findViewById(R.id.listStation).getParent()).findViewById(R.id.list);
		history.performItemClick(null, 0, 0);
		final BusStation station = (BusStation) AppHost.next();
		final TextView name = (TextView) station.findViewById(R.id.tvStaionName);
		AppHost.waitLoaded(station);
		name.performClick();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return name.getCurrentTextColor() == Color.BLUE;
			}
		});

		AppHost.click(bus, R.id.btnLeft);
		AppHost.click(bus, R.id.button_bus_collection2);
		final Activity favourites = AppHost.next();
		final ListView list = (ListView) favourites.findViewById(R.id.busCollect_listview);
		AppHost.waitAdapter(list);
		list.performItemClick(null, 0, 0);
		shadowOf(bus).receiveResult(favourites.getIntent(), shadowOf(favourites).getResultCode(),
				shadowOf(favourites).getResultIntent());
		assertEquals("西湖文化广场", AppHost.text(bus, R.id.etEnd));
		AppHost.click(bus, R.id.layoutTransferQuery);
		BusTransferSchemes plans = listed((BusTransferSchemes) AppHost.next());
		assertEquals("西湖文化广场", AppHost.text(plans, R.id.tvEndName));
		assertEquals("方案1/地铁1号线/全程约14分钟/3418米,3.0元|方案2/K7路/全程约17分钟/3040米,2.0元", rows((ListView) plans.findViewById(R.id.list), R.id.tvOrder,
				R.id.tvInfo, R.id.tvDetail));
	}

	@Test
	public void aTripIsKeptInTheHistoryAndPlannedAgain() {
		Bus bus = AppHost.open(Bus.class);
		query(bus, "火车东站");
		// the history shows once the transfer page is opened again
		AppHost.click(bus, R.id.btnMiddle);
		AppHost.click(bus, R.id.btnLeft);
		ListView history = (ListView) ((View) bus.findViewById(R.id.listTransfer).getParent()).findViewById(R.id.list);
		assertEquals("延安路98号->杭州火车东站",
				((TextView) AppHost.row(history, 0).findViewById(R.id.textInfo)).getText());
		history.performItemClick(null, 0, 0);
		BusTransferSchemes plans = listed((BusTransferSchemes) AppHost.next());
		assertEquals("延安路98号 -> 杭州火车东站", AppHost.text(plans, R.id.tvStartName) + " -> " + AppHost.text(plans, R.id.tvEndName));
	}

	@Test
	public void theSwapButtonPlansTheWayBack() {
		Bus bus = AppHost.open(Bus.class);
		pick(bus, "火车东站");
		AppHost.click(bus, R.id.layoutExchange);
		AppHost.click(bus, R.id.layoutTransferQuery);
		BusTransferSchemes plans = listed((BusTransferSchemes) AppHost.next());
		assertEquals("杭州火车东站 -> 延安路98号", AppHost.text(plans, R.id.tvStartName) + " -> " + AppHost.text(plans, R.id.tvEndName));
		assertEquals("方案1/地铁1号线/全程约22分钟/9186米,4.0元|方案2/K155路 -> K7路/全程约40分钟/8128米,4.0元",
				rows((ListView) plans.findViewById(R.id.list),
				R.id.tvOrder, R.id.tvInfo, R.id.tvDetail));
	}

	@Test
	public void aPlaceTypedButNotPickedIsNoEnd() {
		Bus bus = AppHost.open(Bus.class);
		((EditText) bus.findViewById(R.id.etEnd)).setText("火车东站");
		AppHost.click(bus, R.id.layoutTransferQuery);
		assertEquals("请搜索终点", ShadowToast.getTextOfLatestToast());
		assertNull(AppHost.next());
	}

	@Test
	public void noPlanSaysSoAndCloses() {
		// no station within 1 km of the airport
		final BusTransferSchemes plans = query("萧山国际机场");
		AppHost.waitFinishing(plans);
		assertEquals("查询无结果", ShadowToast.getTextOfLatestToast());
	}

	/** Bus, transfer page: from my location to the first place found by the name, then the query. */
	private static BusTransferSchemes query(String end) {
		return query(AppHost.open(Bus.class), end);
	}

	private static BusTransferSchemes query(Bus bus, String end) {
		pick(bus, end);
		AppHost.click(bus, R.id.layoutTransferQuery);
		return (BusTransferSchemes) AppHost.next();
	}

	/** Types the end and taps the first place found. */
	private static void pick(Bus bus, String end) {
		((EditText) bus.findViewById(R.id.etEnd)).setText(end);
		final ListView found = (ListView) bus.findViewById(R.id.listTransfer);
		AppHost.waitAdapter(found);
		found.performItemClick(null, 0, 0);
	}

	private static BusTransferSchemes plans(String end) {
		return listed(query(end));
	}

	/** The plans screen once its list is filled. */
	private static BusTransferSchemes listed(BusTransferSchemes plans) {
		final ListView list = (ListView) plans.findViewById(R.id.list);
		AppHost.waitAdapter(list);
		return plans;
	}

	/** Taps a plan and gives its steps screen once built. */
	private static BusTransferScheme plan(ListView plans, int row) {
		plans.performItemClick(null, row, 0);
		final BusTransferScheme plan = (BusTransferScheme) AppHost.next();
		AppHost.waitLoaded(plan);
		return plan;
	}

	/** Each row's texts, " / " between views, "|" between rows. */
	private static String rows(ListView list, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = AppHost.row(list, i);
			s.append(i > 0 ? "|" : "");
			for (int j = 0; j < ids.length; j++) {
				View v = row.findViewById(ids[j]);
				s.append(j > 0 ? "/" : "");
				if (v instanceof TextView) {
					s.append(((TextView) v).getText());
				} else {
					for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
						s.append(k > 0 ? "," : "").append(((TextView) ((ViewGroup) v).getChildAt(k)).getText());
					}
				}
			}
		}
		return s.toString();
	}
}
