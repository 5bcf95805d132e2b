/*
 * Prints the launcher activity's class, the text of the time button and of the countdown, and the
 * titles of the dialogs that are showing, so that the first-start state can be read by eye. It has
 * no assertions.
 */
package com.daldefen.alarm1;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric and prints what its screen shows. Not part of the test run:
 * mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Activity activity = Launch.launcher();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		System.out.println("Time button: " + ((TextView) activity.findViewById(R.id.time_btn)).getText());
		System.out.println("Countdown: " + ((TextView) activity.findViewById(R.id.tv)).getText());
		for (String title : Launch.titles()) {
			System.out.println("Dialog: " + title);
		}
	}
}
