package com.yl.hangzhoutransport;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.hangzhoutransport.common.SConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's nearby notice opens the count of stations of each kind near me. */
@RunWith(RobolectricTestRunner.class)
public class NearbyInfoDetailTest {

	@Test
	public void noticeOpensTheStationsNearMe() {
		MainActivity home = AppHost.launch();
		AppHost.click(home, R.id.vScoll);
		MainNearbyInfoDetail detail = (MainNearbyInfoDetail) AppHost.next();
		final ListView list = (ListView) detail.findViewById(R.id.list);
		AppHost.waitAdapter(list);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = AppHost.row(list, i);
			rows.append(((TextView) row.findViewById(R.id.tv_name)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.tv_count)).getText()).append('|');
		}
		// within 500 m of 龙翔桥: bus 龙翔桥, 湖滨; bike 龙翔桥, 湖滨公园; subway 龙翔桥; pier 湖滨码头
		assertEquals("公交站点 2个|自行车点 2个|地铁站 1个|水上巴士站 1个|", rows.toString());
		assertEquals("我的位置：" + SConfig.myAddress + "\n附近500米内的站点",
				AppHost.text(detail, R.id.tvTitle));
	}
}
