/*
 * Handles two kinds of broadcast: a completed boot re-arms the wake alarm through reCreateAlarm,
 * but only when MainMenu.initDb reports an active alarm, and every other action starts MyService.
 * reCreateAlarm reads the wake hour and minute through MainMenu.initDb and arms a single exact
 * elapsed-realtime wakeup.
 */
package com.daldefen.alarm1;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Calendar;

/**
 * REFRESH_THIS, sent when the countdown ends, starts MyService; after a reboot an active alarm is
 * armed again.
 */
public class MyBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// Row 1 is 1 while an alarm is active.
			if (MainMenu.initDb(context, new int[2], null, false)==1) {
				reCreateAlarm(context, MainMenu.alarmRepeatReadDb(context));
			}
		} else {
			context.startService(new Intent(context, MyService.class));
		}
	}

	/**
	 * Arms REFRESH_THIS for the next time the wake time in row 5 comes round; a wake time at or
	 * before now fires tomorrow. The PendingIntent is the one startBgService arms and MainMenu's
	 * reset cancels.
	 */
	protected static void reCreateAlarm(Context context, int repeat) {
		int[] hourMin = new int[2];
		MainMenu.initDb(context, hourMin, null, false);
		Calendar c = Calendar.getInstance();
		// The delay is the wake minute minus the current minute, in milliseconds, less the seconds
		// and milliseconds already gone in the current minute. For a 5:00 wake time at 4:30:15.200
		// that is 30*60000-15000-200 = 1784800 ms.
		long delay = ((hourMin[0]-c.get(Calendar.HOUR_OF_DAY))*60+hourMin[1]-c.get(Calendar.MINUTE))*60000L
				-c.get(Calendar.SECOND)*1000-c.get(Calendar.MILLISECOND);
		// For a 4:30 wake time at 4:30:10 the delay comes out as -10000, so a day is added, giving
		// 86390000 ms.
		if (delay<=0) delay += 24*60*60*1000;
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("REFRESH_THIS"), 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+delay, pi);
	}
}
