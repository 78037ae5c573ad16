package com.yl.hangzhoutransport.widget;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The taxi time picker (WheelMain) reads the wheels' current items as day, hour and minute: the
 * current item must stay an index of the wheel's values.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	private static WheelView wheel(WheelAdapter adapter, boolean cyclic) {
		WheelView w = new WheelView(RuntimeEnvironment.getApplication(), null);
		w.setAdapter(adapter);
		w.setCyclic(cyclic);
		w.layout(0, 0, 100, 250); // five rows of 50
		return w;
	}

	private static void drag(WheelView w, float fromY, float toY) {
		w.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		w.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, toY, 0));
	}

	@Test
	public void cyclicHourWheelWrapsRound() {
		WheelView hours = wheel(new NumericWheelAdapter(0, 23), true);
		hours.setCurrentItem(22);
		drag(hours, 0, -150); // up three rows
		assertEquals(1, hours.getCurrentItem());
		hours.setCurrentItem(-1);
		assertEquals(23, hours.getCurrentItem());
	}

	@Test
	public void dayWheelStopsAtItsEnds() {
		WheelView days = wheel(new ArrayWheelAdapter(new String[] { " 今天 ", " 明天 " }), false);
		drag(days, 0, 150); // down three rows, before the first
		assertEquals(0, days.getCurrentItem());
		days.setCurrentItem(5);
		assertEquals(1, days.getCurrentItem());
		days.setAdapter(new ArrayWheelAdapter(new String[] { " 今天 " }));
		assertEquals(0, days.getCurrentItem());
	}
}
