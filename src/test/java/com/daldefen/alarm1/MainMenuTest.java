/*
 * Starts the app from its launcher entry and checks the main screen's default wake time, 05 : 00
 * AM, and the countdown to it.
 */
package com.daldefen.alarm1;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void mainScreenShowsWakeTimeAndCountdown() throws Exception {
		// before is taken ahead of the start, so the countdown for either minute is accepted if
		// the clock turns over.
		Calendar before = Calendar.getInstance();
		Activity main = Launch.launcher();
		assertEquals("05 : 00 AM", ((TextView) main.findViewById(R.id.time_btn)).getText().toString());
		String shown = ((TextView) main.findViewById(R.id.tv)).getText().toString();
		assertTrue(shown, Launch.countdowns(before, 5, 0).contains(shown));
	}
}
