/*
 * Opens the About screen from the home menu and checks that its text begins with the app name and
 * version line.
 */
package com.yl.hangzhoutransport.more;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.MainActivity;
import com.yl.hangzhoutransport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void theHomeMenuOpensTheAppNameAndVersion() {
		MainActivity home = AppHost.launch();
		AppHost.click(home, R.id.layoutAboutUs);
		Activity about = AppHost.next();
		// Runs the home activity's own onPause by reflection, as moving from it to the About
		// screen would.
		ReflectionHelpers.callInstanceMethod(home, "onPause");
		assertTrue(about instanceof About);
		String text = ((TextView) about.findViewById(R.id.about_me)).getText().toString();
		assertTrue(text, text.startsWith("杭州交通  版本：1.0\n"));
	}
}
