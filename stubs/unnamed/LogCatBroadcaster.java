/*
 * Stand-in for the log bridge of the IDE the app was built in, which forwards the app's log to
 * that IDE. The IDE is a host program that is not here, so start does nothing and the app runs
 * without it.
 */
package unnamed;

import android.content.Context;

public class LogCatBroadcaster {

	public static void start(Context context) {
	}
}
