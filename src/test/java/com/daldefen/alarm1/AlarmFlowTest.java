/*
 * Drives the alarm from the main screen through the Launch helpers. It checks the database rows,
 * the armed AlarmManager entry, the ongoing notification with id 99 and the intents the app
 * starts. Robolectric gives each test a fresh application, so the Reminder appears only on a
 * second launcher start after SET.
 */
package com.daldefen.alarm1;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 to 6: SET arms the alarm, the alarm goes off, the Reminder of an active alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlarmFlowTest {

	private final Context context = Launch.context();
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
	/**
	 * The shadow records every alarm armed through AlarmManager, so the tests can read its type,
	 * trigger time and PendingIntent.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void setArmsAlarmThatStartsServiceAndAlarmScreen() throws Exception {
		Activity main = Launch.launcher();
		// before and after bracket SET, since the minute can turn over between the two readings.
		Calendar before = Calendar.getInstance();
		Launch.setAlarm(main);
		Calendar after = Calendar.getInstance();

		Notification notification = shadowOf(notifications).getNotification(99);
		// FLAG_ONGOING_EVENT keeps the notification from being swiped away while the alarm is
		// active.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT)!=0);
		assertEquals("1", Launch.row(1).get(1));
		// Row 5 holds the default wake time 5:00 as hour and minute.
		assertEquals("5", Launch.row(5).get(1));
		assertEquals("0", Launch.row(5).get(2));
		// Row 3 holds the countdown to 5:00, and the alarm is armed for its end.
		int left = Integer.parseInt((String) Launch.row(3).get(1))*60 + Integer.parseInt((String) Launch.row(3).get(2));
		assertTrue(left==Launch.minutesUntil(before, 5, 0) || left==Launch.minutesUntil(after, 5, 0));
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		long delay = alarm.triggerAtTime - SystemClock.elapsedRealtime();
		// For left = 30 the delay must lie in (1740000, 1800000] ms, because the seconds of the
		// current minute are already gone.
		assertTrue(delay > (left-1)*60000L && delay <= left*60000L);

		Intent alarmScreen = Launch.ring();
		// Once the alarm rings, row 3's first column is 999.
		assertEquals("999", Launch.row(3).get(1));
		assertEquals(AlarmAct.class.getName(), alarmScreen.getComponent().getClassName());
		// NEW_TASK is needed to start an activity from a service, and NO_HISTORY keeps the alarm
		// screen off the back stack once it is left.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY, alarmScreen.getFlags());

		// A start of the main screen while the alarm rings starts the service again.
		Launch.launcher();
		assertEquals(MyService.class.getName(), app.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void reminderResetCancelsTheAlarm() throws Exception {
		Launch.setAlarm(Launch.launcher());
		// A second launcher start while row 1 is 1 shows the Reminder.
		Launch.launcher();
		AlertDialog reminder = Launch.latestDialog();
		assertEquals("Reminder", Launch.title(reminder));
		assertEquals("You have an active alarm,\n\nset at 05:00 AM\n", shadowOf(reminder).getMessage().toString());
		Launch.forgetStoppedServices();

		Launch.click(reminder, AlertDialog.BUTTON_POSITIVE);
		// idle(10) gives the reset's posted work time to run before the results are read.
		Launch.idle(10);
		// No scheduled alarm remains, so the reset cancelled the same PendingIntent that SET
		// armed.
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(MyService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertEquals("0", Launch.row(1).get(1));
		assertNull(shadowOf(notifications).getNotification(99));
	}

	@Test
	public void reminderShowsANoonWakeTimeAsPm() throws Exception {
		Activity main = Launch.launcher();
		Launch.pickWakeTime(main, 12, 30);
		Launch.setAlarm(main);
		Launch.launcher();
		// A 12:30 wake time shows as 12:30 PM, not 00:30.
		assertEquals("You have an active alarm,\n\nset at 12:30 PM\n", shadowOf(Launch.latestDialog()).getMessage().toString());
	}

	@Test
	public void keepGoingAndCancelGoHomeWithTheAlarmArmed() throws Exception {
		Launch.setAlarm(Launch.launcher());
		Activity main = Launch.launcher();
		// The negative button on the Reminder starts the home screen and leaves the alarm armed.
		Launch.click(Launch.latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(app.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		// OK on SET with an alarm active shows the Reminder and arms nothing more.
		Launch.setAlarm(main);
		AlertDialog reminder = Launch.latestDialog();
		assertEquals("Reminder", Launch.title(reminder));
		// cancel also goes home, as the next check shows.
		reminder.cancel();
		Launch.idle(5);
		assertTrue(app.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		// Exactly one alarm is still scheduled, so the second SET armed nothing.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals("1", Launch.row(1).get(1));
		assertNotNull(shadowOf(notifications).getNotification(99));
	}
}
