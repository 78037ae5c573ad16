package com.yl.hangzhoutransport.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.MainActivity;
import com.yl.hangzhoutransport.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The home screen's side menu, as MainActivity joins it. */
@RunWith(RobolectricTestRunner.class)
public class SlideLeftRightLayoutTest {

	@Test
	public void menuButtonOpensThenClosesTheRightMenu() {
		MainActivity home = AppHost.launch();
		SlideLeftRightLayout sliding = (SlideLeftRightLayout) home.findViewById(R.id.bidir_sliding_layout);
		AppHost.click(home, R.id.ivRightSlide);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(sliding.isRightLayoutVisible());
		AppHost.click(home, R.id.ivRightSlide);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(sliding.isRightLayoutVisible());
		ReflectionHelpers.callInstanceMethod(home, "onPause");
	}
}
