/*
 * Launches the home screen and waits until the address, weather, temperature and nearby notice all
 * have text. It then reads the tile names row by row, prints everything, and checks only the
 * formats: the time, the notice wording and the number of tiles.
 */
package com.yl.hangzhoutransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the app from its launcher against the replacement server and prints
 * what the home screen shows: my address, the time, the weather and the nearby-bike notice.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void homeScreenShowsAddressTimeWeatherAndNearbyBikes() {
		final MainActivity home = AppHost.launch();
		final TextView address = (TextView) home.findViewById(R.id.tvMyAddress);
		final TextView time = (TextView) home.findViewById(R.id.tvReportTime);
		final TextView temperature = (TextView) home.findViewById(R.id.tvTemperature);
		final TextView weather = (TextView) home.findViewById(R.id.tvWeather);
		final TextSwitcher notice = (TextSwitcher) home.findViewById(R.id.vScoll);
		// The time is not part of this condition. It is checked afterwards only against its hh:mm
		// pattern, so the wait ends as soon as the other four views show text.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return address.getText().length() > 0 && weather.getText().length() > 0
						&& temperature.getText().length() > 0
						&& ((TextView) notice.getCurrentView()).getText().length() > 0;
			}
		});
		LinearLayout rows = (LinearLayout) home.findViewById(R.id.changeRow);
		StringBuilder tiles = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) rows.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				View tile = row.getChildAt(j);
				// Each tile's label view has the tile's id minus 100, the same lookup
				// HomeTilesTest uses to read the names.
				tiles.append(((TextView) tile.findViewById(tile.getId() - 100)).getText()).append(' ');
			}
		}
		String noticeText = ((TextView) notice.getCurrentView()).getText().toString();
		System.out.println("Home screen\n  address: " + address.getText() + "\n  time: " + time.getText()
				+ "\n  temperature: " + temperature.getText() + "°\n  weather: " + weather.getText()
				+ "\n  notice: " + noticeText + "\n  tiles: " + tiles);
		assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
		assertTrue(noticeText.matches("附近有\\d+个自行车点"));
		// Trimming drops the space appended after the last name, so nine names split into exactly
		// nine parts.
		assertEquals(9, tiles.toString().trim().split(" ").length);
		home.onPause();
	}
}
