/*
 * Robolectric tests of the alarm screen. ringing drives the whole path through Launch: a first
 * start, the saved birthdate, SET with OK, the broadcast and the service, and then it builds
 * AlarmAct from the intent the service sent. The helpers touch, answer and ending reach the view's
 * player, the challenge dialog and the activity's Handler. The queued process-end messages on that
 * Handler are checked, never run.
 */
package com.daldefen.alarm1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the alarm screen rings until the birthdate saved on the main screen is keyed in. */
@RunWith(RobolectricTestRunner.class)
public class AlarmActTest {

	private final Context context = Launch.context();
	private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	/**
	 * The maximum is read once per test instance, and the tests compare the music stream against
	 * it to show that the alarm forced full volume.
	 */
	private final int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

	@Before
	public void toneDecodesAndFramesWait() {
		// Each drawn frame would move the clock on by the frame delay; with none, it moves only as
		// far as the test idles, so the process end that AlarmAct queues stays queued.
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		// The device's decoder would play the tone; Robolectric's player needs its length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Saves 5 March 1990 in the birthdate picker, sets the alarm and lets it go off. */
	private AlarmAct ringing() throws Exception {
		Activity main = Launch.launcher();
		Launch.saveBirthdate();
		Launch.setAlarm(main);
		// Volume 1 is below the maximum, so a full volume once the alarm rings shows that AlarmAct
		// raised it.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		// setup runs AlarmAct through create, start and resume before it is returned.
		return Robolectric.buildActivity(AlarmAct.class, Launch.ring()).setup().get();
	}

	/** The view that AlarmAct draws and plays the tone from. */
	private AlarmAct.AlarmView view(AlarmAct alarm) {
		ViewGroup content = alarm.findViewById(android.R.id.content);
		// The first child of the content frame is the view AlarmAct set as its content; the cast
		// throws if that view is of another type.
		return (AlarmAct.AlarmView) content.getChildAt(0);
	}

	private MediaPlayer player(AlarmAct alarm) {
		return view(alarm).mPlayer;
	}

	private AlertDialog touch(AlarmAct alarm) {
		// A down event at (10, 10) opens the challenge, and the idle lets the dialog's posted work
		// run before the newest AlertDialog is read.
		view(alarm).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Launch.idle(5);
		return Launch.latestDialog();
	}

	private AlertDialog answer(AlertDialog challenge, String text) {
		((EditText) shadowOf(challenge).getView()).setText(text);
		Launch.click(challenge, AlertDialog.BUTTON_POSITIVE);
		// After OK the newest AlertDialog is a fresh challenge when the answer was wrong.
		return Launch.latestDialog();
	}

	/** Whether the process end (message what) is queued; running it would end the test JVM. */
	private boolean ending(AlarmAct alarm, int what) throws Exception {
		// handler is private, so it is read by reflection; hasMessages only looks, so the message
		// never runs.
		return ((Handler) Launch.field(alarm, "handler")).hasMessages(what);
	}

	@Test
	public void rightAnswerStopsTheAlarm() throws Exception {
		AlarmAct alarm = ringing();
		MediaPlayer player = player(alarm);
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		AlertDialog challenge = touch(alarm);
		assertEquals(alarm.getString(R.string.test1), Launch.title(challenge));
		// The expected form is year/abbreviated month/two-digit day, the same form the answer
		// below uses.
		assertTrue(shadowOf(challenge).getMessage().toString().endsWith(alarm.getString(R.string.test4) + "\n\n1970/dec/31\n"));
		// Clearing earlier stops makes the stop read below the one caused by the right answer.
		Launch.forgetStoppedServices();
		answer(challenge, "1990/mar/05");

		assertFalse(player.isPlaying());
		// The answer sets row 1 back to 0, so no alarm is active, and sets row 3's first column to
		// 99.
		assertEquals("0", Launch.row(1).get(1));
		assertEquals("99", Launch.row(3).get(1));
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(MyService.class.getName(), stopped.getComponent().getClassName());
		assertNull(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(99));
		// what 3 is the process end queued after a right answer; the test with no ringing alarm
		// checks what 2 instead.
		assertTrue(ending(alarm, 3));
	}

	@Test
	public void cancelAndWrongAnswersAskAgainAndAOneDigitDayCounts() throws Exception {
		AlarmAct alarm = ringing();
		AlertDialog challenge = touch(alarm);
		// cancel, unlike dismiss, takes the dialog's cancel path, which shows the toast and a new
		// challenge.
		challenge.cancel();
		Launch.idle(5);
		assertEquals("You must answer to stop the alarm...", ShadowToast.getTextOfLatestToast());
		AlertDialog again = Launch.latestDialog();
		assertTrue(again!=challenge && again.isShowing());

		AlertDialog third = answer(again, "1990/mar/06");
		assertEquals("WRONG, please try again.", ShadowToast.getTextOfLatestToast());
		assertTrue(third!=again && third.isShowing());
		assertTrue(player(alarm).isPlaying());

		// 1990/mar/5 is accepted against the saved 1990/mar/05, so a one-digit day matches.
		answer(third, "1990/mar/5");
		assertFalse(player(alarm).isPlaying());
		assertTrue(ending(alarm, 3));
	}

	@Test
	public void volumeKeysPutFullVolumeBackAndBackStays() throws Exception {
		AlarmAct alarm = ringing();
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		// onKeyDown returns true, so the key is consumed, and the stream is back at max even
		// though it was set to 0 just before.
		assertTrue(alarm.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The activity is not finishing after Back, so Back cannot end the ringing.
		alarm.onBackPressed();
		assertFalse(alarm.isFinishing());
	}

	@Test
	public void alarmScreenWithNoRingingAlarmEndsAtOnce() throws Exception {
		// Built with no intent and without any alarm set, AlarmAct queues what 2 at once.
		AlarmAct alarm = Robolectric.buildActivity(AlarmAct.class).setup().get();
		assertTrue(ending(alarm, 2));
	}
}
