/*
 * Checks two things a created MyService does. After a settings change for the music volume, the
 * music stream is back at its maximum. onTaskRemoved arms an immediate elapsed-realtime alarm
 * whose PendingIntent starts MyService again.
 */
package com.daldefen.alarm1;

import android.app.AlarmManager;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 and 9: the volume guard while ringing, and the restart when the task is removed. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

	private final Context context = Launch.context();

	@Test
	public void settingsChangePutsMusicVolumeBackToMax() {
		// Only create runs, so the volume guard is in place once the service is created.
		Robolectric.buildService(MyService.class).create();
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Volume 1 is below the maximum, so reaching the maximum afterwards shows the guard acted.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		// notifyChange on the music volume URI reaches observers registered on system settings, as
		// a volume key press would.
		context.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.VOLUME_MUSIC), null);
		Launch.idle(5);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void taskRemovedRestartsTheService() throws Exception {
		MyService service = Robolectric.buildService(MyService.class).create().get();
		service.onTaskRemoved(null);
		ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// A trigger time of 0 on the elapsed clock is already past, so the alarm fires at once.
		assertEquals(0, alarm.triggerAtTime);
		// send plays the PendingIntent, and the next started service recorded is the one it
		// starts.
		alarm.operation.send();
		Launch.idle(5);
		assertEquals(MyService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
