/*
 * Test helpers that drive the app as a user and Android would. launcher builds the activity the
 * manifest names, and click and idle run the work the app posts. setAlarm, pickWakeTime and
 * saveBirthdate press the main screen's buttons, and ring plays the alarm broadcast through the
 * receiver and MyService. The other helpers read state from outside: table rows through FbSnoMgr,
 * dialogs through Robolectric's shadows, and private fields by reflection. Most actions are
 * followed by a short idle, because the app posts its work to the main looper.
 */
package com.daldefen.alarm1;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, through the manifest's launcher entry, and reads its dialogs.
 */
public class Launch {

	public static Activity launcher() throws ClassNotFoundException {
		Context context = context();
		// getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity declared in the manifest.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// onResume posts the database check 1 ms later.
		idle(50);
		return activity;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Row id of the app's table: its id, column one and column two. */
	public static List<Object> row(long id) {
		FbSnoMgr db = new FbSnoMgr(context());
		List<Object> row = db.getRowAsArray(id);
		// db is FbSnoMgr's database field, closed after each read so that no helper leaves a
		// handle open.
		db.db.close();
		return row;
	}

	/** Minutes from the minute of c to the next hour:minute; the same minute counts as a day. */
	public static int minutesUntil(Calendar c, int hour, int minute) {
		// Adding 1440 before the modulo keeps the result non-negative. For 5:00 at 23:10:
		// (300-1390+1440)%1440 = 350.
		int left = ((hour*60+minute) - (c.get(Calendar.HOUR_OF_DAY)*60+c.get(Calendar.MINUTE)) + 1440) % 1440;
		return left==0 ? 1440 : left;
	}

	/** The countdown text to the wake time hour:minute, for the minute of c. */
	public static String countdown(Calendar c, int hour, int minute) {
		// A wake time at the current minute counts down 23 hours and 59 minutes.
		int left = Math.min(minutesUntil(c, hour, minute), 1439);
		int h = left/60, m = left%60;
		// For 90 minutes left, h = 1 and m = 30, giving "Alarm set for 1 hour \nand 30 minutes
		// from now". A singular word is followed by a single space.
		return "Alarm set for "+h+" hour"+(h<2 ? " " : "s ")+"\nand "+m+" minute"+(m<2 ? " " : "s ")+"from now";
	}

	/** The countdown text for the minute before and after an action, whichever it ran in. */
	public static Set<String> countdowns(Calendar before, int hour, int minute) {
		Set<String> texts = new HashSet<String>();
		texts.add(countdown(before, hour, minute));
		texts.add(countdown(Calendar.getInstance(), hour, minute));
		return texts;
	}

	public static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void click(View view) {
		view.performClick();
		// The idle lets the dialogs and toasts that the click posts appear before the caller reads
		// them.
		idle(5);
	}

	public static void click(AlertDialog dialog, int which) {
		click(dialog.getButton(which));
	}

	/** SET, then OK in the Confirmation. */
	public static void setAlarm(Activity main) {
		click(main.findViewById(R.id.btn));
		// The Confirmation is taken as the newest AlertDialog, so nothing else may open one
		// between the two clicks.
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
	}

	/** Picks hour:minute in the time picker that the time button opens. */
	public static void pickWakeTime(Activity main, int hour, int minute) {
		click(main.findViewById(R.id.time_btn));
		TimePickerDialog picker = showing(TimePickerDialog.class);
		// updateTime sets the picker before OK, so the picker's callback receives this hour and
		// minute.
		picker.updateTime(hour, minute);
		click(picker, AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Lets the armed alarm go off: its broadcast reaches the manifest's receiver, the service that
	 * the receiver starts runs, and the intent that the service sends for the alarm screen comes back.
	 */
	public static Intent ring() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
		// getNextScheduledAlarm removes the alarm from the shadow's list, and send fires its
		// PendingIntent as AlarmManager would.
		alarms.getNextScheduledAlarm().operation.send();
		idle(5);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Robolectric does not run started services on its own, so the service is built from the
		// recorded intent and given start id 1.
		Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
		idle(5);
		// The returned intent is the activity start that MyService made; the tests check its
		// component and flags.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Drops the services stopped so far, so that the next one read is stopped by what follows. */
	public static void forgetStoppedServices() {
		// Each call pops one recorded stop, and the loop ends when none is left.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()!=null) {}
	}

	/** A private field of the app's object, read as its code sees it. */
	public static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		// getDeclaredField finds only fields declared on the runtime class, not inherited ones;
		// setAccessible lets a private one be read.
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Runs the main looper's messages that fall due within the next ms milliseconds. */
	public static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	public static String title(Dialog dialog) {
		// An AlertDialog keeps its title in its own shadow, while other dialogs keep it in
		// ShadowDialog.
		CharSequence title = dialog instanceof AlertDialog
				? shadowOf((AlertDialog) dialog).getTitle() : shadowOf(dialog).getTitle();
		// String.valueOf turns a null title into "null" instead of throwing.
		return String.valueOf(title);
	}

	/** The newest dialog of the given type that is showing, or null. */
	public static <T extends Dialog> T showing(Class<T> type) {
		T found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The loop runs to the end, so the last match, which is the newest shown, wins.
			if (type.isInstance(dialog) && dialog.isShowing()) found = type.cast(dialog);
		}
		return found;
	}

	/** Keys in 5 March 1990 in the birthdate picker that a first start opens. */
	public static void saveBirthdate() {
		DatePickerDialog picker = showing(DatePickerDialog.class);
		// Months count from 0, so 2 is March.
		picker.updateDate(1990, 2, 5);
		click(picker, AlertDialog.BUTTON_POSITIVE);
	}

	/** Titles of the dialogs that are showing, oldest first; a dialog shown again counts once. */
	public static List<String> titles() {
		List<String> titles = new ArrayList<String>();
		// LinkedHashSet keeps the first-shown order and drops repeats of the same dialog object.
		for (Dialog dialog : new LinkedHashSet<Dialog>(ShadowDialog.getShownDialogs())) {
			if (dialog.isShowing()) titles.add(title(dialog));
		}
		return titles;
	}
}
