package com.yl.hangzhoutransport.model.bus;

import static org.junit.Assert.assertEquals;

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

/** Job 8: a trip from my location to a typed place: the plans, the taxi fare, the steps and a step's map. */
@RunWith(RobolectricTestRunner.class)
public class BusTransferTest {

	@Test
	public void tripPlansTaxiFareStepsAndStepMap() {
		Bus bus = AppHost.open(Bus.class);
		((EditText) bus.findViewById(R.id.etEnd)).setText("火车东站");
		final ListView found = (ListView) bus.findViewById(R.id.listTransfer);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return found.getAdapter() != null;
			}
		});
		found.performItemClick(null, 0, 0);
		AppHost.click(bus, R.id.layoutTransferQuery);
		final BusTransferSchemes plans = (BusTransferSchemes) AppHost.next();
		final ListView list = (ListView) plans.findViewById(R.id.list);
		final TextView taxi = (TextView) plans.findViewById(R.id.tvTaixPay);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && taxi.getText().length() > 0;
			}
		});
		// from my address to the place picked; the taxi fare of the straight 5.6 km: 11 yuan up to
		// 3 km, then 2.5 yuan a km
		assertEquals("延安路98号 -> 杭州火车东站 打车约18元",
				text(plans, R.id.tvStartName) + " -> " + text(plans, R.id.tvEndName) + " " + taxi.getText());
		// the quickest first: subway line 1, or K7路 then K155路 with a change at 官巷口
		assertEquals("方案1/地铁1号线/全程约22分钟/9186米,4.0元|方案2/K7路 -> K155路/全程约40分钟/8128米,4.0元",
				rows(list, R.id.tvOrder, R.id.tvInfo, R.id.tvDetail));
		list.performItemClick(null, 1, 0);
		final BusTransferScheme plan = (BusTransferScheme) AppHost.next();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return plan.findViewById(R.id.view_cover).getVisibility() == View.GONE;
			}
		});
		ListView steps = (ListView) plan.findViewById(R.id.list);
		assertEquals("K7路 -> K155路 8.1公里 40分钟",
				text(plan, R.id.tvPlanInfo) + " " + text(plan, R.id.tvDistance) + " " + text(plan, R.id.tvTime));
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

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Each row's texts, " / " between views, "|" between rows. */
	private static String rows(ListView list, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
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
