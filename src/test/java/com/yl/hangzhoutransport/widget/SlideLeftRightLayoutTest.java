package com.yl.hangzhoutransport.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.yl.hangzhoutransport.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen's side menu, set up and driven as MainActivity does. */
@RunWith(RobolectricTestRunner.class)
public class SlideLeftRightLayoutTest {

	private Activity home;
	private SlideLeftRightLayout sliding;
	private View content;

	@Before
	public void setUp() {
		home = Robolectric.buildActivity(Activity.class).setup().get();
		home.setContentView(R.layout.main);
		sliding = (SlideLeftRightLayout) home.findViewById(R.id.bidir_sliding_layout);
		content = home.findViewById(R.id.MainLayout);
		sliding.setScrollEvent(content);
		sliding.setEnableLeftSlide(false);
		sliding.setEnableRightSlide(true);
		settle();
	}

	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private void swipe(float fromX, float toX) {
		sliding.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		sliding.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100, 0));
		settle();
	}

	/** The menu button: opens the right menu beside the content, then closes it. */
	@Test
	public void menuButtonOpensThenClosesTheRightMenu() {
		sliding.initShowRightState();
		sliding.scrollToRightMenu();
		settle();
		View right = home.findViewById(R.id.right_menu);
		assertTrue(sliding.isRightLayoutVisible());
		assertEquals(View.VISIBLE, right.getVisibility());
		assertTrue(right.getWidth() > 0);
		assertEquals(-right.getWidth(), content.getTranslationX(), 0.5);

		sliding.scrollToContentFromRightMenu();
		settle();
		assertFalse(sliding.isRightLayoutVisible());
		assertEquals(0, content.getTranslationX(), 0.5);
	}

	/** Swiping left opens the right menu, right closes it; the left menu is off on the home screen. */
	@Test
	public void swipesOpenAndCloseOnlyTheRightMenu() {
		swipe(100, 300);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.left_menu).getVisibility());
		assertEquals(0, content.getTranslationX(), 0.5);

		swipe(300, 100);
		assertTrue(sliding.isRightLayoutVisible());
		swipe(100, 300);
		assertFalse(sliding.isRightLayoutVisible());
		assertEquals(0, content.getTranslationX(), 0.5);
	}
}
