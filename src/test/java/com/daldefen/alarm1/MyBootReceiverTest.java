/*
 * Marks an alarm active through MainMenu.writeDbAlarmed, overwrites row 5's wake time through
 * FbSnoMgr and sends ACTION_BOOT_COMPLETED. It then reads the alarm MyBootReceiver armed from
 * AlarmManager's shadow and checks its delay on the elapsed clock against the minutes to the wake
 * time.
 */
package com.daldefen.alarm1;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: after a reboot an active alarm is armed again for the stored wake time. */
@RunWith(RobolectricTestRunner.class)
public class MyBootReceiverTest {

	private final Context context = Launch.context();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	/** Marks an alarm active, with hour:minute as the wake time in row 5, then reboots. */
	private long bootWithActiveAlarm(int hour, int minute) {
		MainMenu.writeDbAlarmed(context, 2, 30, 0);
		FbSnoMgr db = new FbSnoMgr(context);
		// Row 5 is the wake time that the receiver reads, so updating it here sets the time the
		// alarm is armed for.
		db.updateRow(5, Integer.toString(hour), Integer.toString(minute));
		db.db.close();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Launch.idle(5);
		// peek leaves the alarm scheduled, unlike getNextScheduledAlarm.
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// The PendingIntent that MainMenu's RESET cancels.
		assertEquals(PendingIntent.getBroadcast(context, 0, new Intent("REFRESH_THIS"), 0), alarm.operation);
		// The delay is the trigger time minus now on the elapsed-realtime clock.
		return alarm.triggerAtTime - SystemClock.elapsedRealtime();
	}

	@Test
	public void bootArmsActiveAlarmForTheNextWakeTime() {
		Calendar now = Calendar.getInstance();
		// Ninety minutes ahead keeps the wake time in the future even if a minute passes before
		// the boot.
		now.add(Calendar.MINUTE, 90);
		Calendar before = Calendar.getInstance();
		long delay = bootWithActiveAlarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		int left = Launch.minutesUntil(before, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		// The lower bound of left-2 minutes allows for a minute turning over after before was
		// read, plus the seconds already gone.
		assertTrue(delay + " ms", delay > (left-2)*60000L && delay <= left*60000L);
	}

	@Test
	public void wakeTimeAtTheCurrentMinuteIsArmedForTomorrow() {
		Calendar now = Calendar.getInstance();
		long delay = bootWithActiveAlarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		// A wake time at the current minute counts as a day away, so the delay lies between 1438
		// and 1440 minutes.
		assertTrue(delay + " ms", delay > 1438*60000L && delay <= 1440*60000L);
	}

	@Test
	public void bootWithNoActiveAlarmArmsNothing() {
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Launch.idle(5);
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
