package com.daldefen.alarm1;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/** The countdown text to the wake time hour:minute, for the minute of c. */
	static String countdown(Calendar c, int hour, int minute) {
		// A wake time at the current minute counts down 23 hours and 59 minutes.
		int left = Math.min(Launch.minutesUntil(c, hour, minute), 1439);
		int h = left/60, m = left%60;
		return "Alarm set for "+h+" hour"+(h<2 ? " " : "s ")+"\nand "+m+" minute"+(m<2 ? " " : "s ")+"from now";
	}

	/** The countdown text for the minute before and after an action, whichever it ran in. */
	static Set<String> countdowns(Calendar before, int hour, int minute) {
		Set<String> texts = new HashSet<String>();
		texts.add(countdown(before, hour, minute));
		texts.add(countdown(Calendar.getInstance(), hour, minute));
		return texts;
	}

	@Test
	public void mainScreenShowsWakeTimeAndCountdown() throws Exception {
		Calendar before = Calendar.getInstance();
		Activity main = Launch.launcher();
		assertEquals("05 : 00 AM", ((TextView) main.findViewById(R.id.time_btn)).getText().toString());
		String shown = ((TextView) main.findViewById(R.id.tv)).getText().toString();
		assertTrue(shown, countdowns(before, 5, 0).contains(shown));
	}
}
