package com.yl.hangzhoutransport.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The checks of Tools that the screens' requests and inputs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void urlCodeOfNoTokenIsEmptySoTheRequestStillGoesOut() throws Exception {
		assertEquals("", Tools.getUrlCode(null));
		assertEquals("", Tools.getUrlCode(Des2.encode("Collect")));
		assertEquals("%E8%A5%BF%E6%B9%96+B1", Tools.getUrlCode("西湖 B1"));
	}

	/** Bike and micro-bus search take an all-digit input as a station number, else as a place. */
	@Test
	public void onlyDigitsAreAStationNumber() {
		assertTrue(Tools.isNumeric(" 1023 "));
		assertFalse(Tools.isNumeric("B1"));
		assertFalse(Tools.isNumeric(""));
		assertFalse(Tools.isNumeric(null));
	}

	@Test
	public void blankInputIsEmptyAndTellsTheUser() {
		Application app = RuntimeEnvironment.getApplication();
		EditText edit = new EditText(app);
		edit.setText("  ");
		assertTrue(Tools.checkEditIsEmpty(app, edit, "站点名不能为空"));
		assertEquals("站点名不能为空", ShadowToast.getTextOfLatestToast());
		edit.setText("武林广场");
		assertFalse(Tools.checkEditIsEmpty(app, edit, "x"));
	}

	@Test
	public void distanceInMetresAndPasswordDigest() {
		// 0.01 degree of latitude on the earth's 6378137 m radius
		assertEquals(1113, Tools.distanceByLngLat(120.165, 30.25, 120.165, 30.26), 0);
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Tools.md5("123456"));
	}
}
