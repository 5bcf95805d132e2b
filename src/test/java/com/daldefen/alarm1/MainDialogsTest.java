/*
 * Covers the main screen's dialogs: the birthdate picker and DISCLAIMER of a first start, and the
 * time picker. It also covers the OPTION list with its tone, help and about entries, and the
 * repeat box that leads to Premium Features. Dialog titles and items are read through
 * Robolectric's shadows, and saved values through table rows 6 and 7.
 */
package com.daldefen.alarm1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 3, 11 and 12: the main screen's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainDialogsTest {

	@Test
	public void firstStartSavesTheBirthdateAndALaterStartShowsIt() throws Exception {
		Activity main = Launch.launcher();
		// A first start shows the picker and then DISCLAIMER, and both are still showing.
		assertEquals(Arrays.asList("Key in your Birthdate", "DISCLAIMER"), Launch.titles());
		Launch.saveBirthdate();
		assertEquals("5 March 1990", ((Button) main.findViewById(R.id.bday_btn)).getText().toString());
		// Row 6 gets 1 and the year; row 7 gets the month as the picker's 0-based 2, and the day.
		assertEquals(Arrays.asList(6L, "1", "1990"), Launch.row(6));
		assertEquals(Arrays.asList(7L, "2", "5"), Launch.row(7));
		// TESTER_KEY is the answer AlarmAct expects, in year/abbreviated month/two-digit day form.
		assertEquals("1990/mar/05", AlarmAct.TESTER_KEY);
		// After the save the picker is closed, and the birthdate button opens it again.
		assertNull(Launch.showing(DatePickerDialog.class));
		Launch.click(main.findViewById(R.id.bday_btn));
		assertNotNull(Launch.showing(DatePickerDialog.class));

		// Counting the shown dialogs before a second start shows that a saved birthdate opens no
		// new one.
		int shown = ShadowDialog.getShownDialogs().size();
		Activity later = Launch.launcher();
		assertEquals("5 March 1990", ((Button) later.findViewById(R.id.bday_btn)).getText().toString());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void cancellingThePickerAsksAgain() throws Exception {
		Launch.launcher();
		DatePickerDialog picker = Launch.showing(DatePickerDialog.class);
		picker.cancel();
		Launch.idle(20);
		assertTrue(ShadowToast.showedToast("Your birthdate is required which will be used in waking you up"));
		// With no date saved, the dismiss runs the start check again: the picker and the DISCLAIMER.
		assertTrue(picker.isShowing());
		assertEquals(Arrays.asList("Key in your Birthdate", "DISCLAIMER", "DISCLAIMER"), Launch.titles());
		// With no date saved, row 6 holds 0 and 0.
		assertEquals(Arrays.asList(6L, "0", "0"), Launch.row(6));
	}

	@Test
	public void timeButtonPicksTheWakeTime() throws Exception {
		Activity main = Launch.launcher();
		Calendar before = Calendar.getInstance();
		Launch.pickWakeTime(main, 7, 30);
		// The button shows a two-digit hour and minute with AM or PM.
		assertEquals("07 : 30 AM", ((TextView) main.findViewById(R.id.time_btn)).getText().toString());
		String shown = ((TextView) main.findViewById(R.id.tv)).getText().toString();
		// The countdown is accepted for the minute before or after the pick, since the clock can
		// turn over in between.
		assertTrue(shown, Launch.countdowns(before, 7, 30).contains(shown));
	}

	@Test
	public void optionsListToneHelpAndAbout() throws Exception {
		Activity main = Launch.launcher();
		Launch.click(main.findViewById(R.id.opt_btn));
		AlertDialog options = Launch.latestDialog();
		assertEquals("OPTION", Launch.title(options));
		assertArrayEquals(new CharSequence[]{"Alarm Tone", "Help", "About"}, shadowOf(options).getItems());

		// texts[0] stays null because item 0 opens the tone list, which is tested below.
		String[][] texts = {null, {"HELP", "A simple app"}, {"About", "alarm clock"}};
		// Items 1 and 2 each open a text dialog, and its OK brings OPTION back as the newest
		// dialog.
		for (int item = 1; item<3; item++) {
			shadowOf(Launch.latestDialog()).clickOnItem(item);
			Launch.idle(5);
			AlertDialog text = Launch.latestDialog();
			assertEquals(texts[item][0], Launch.title(text));
			assertTrue(shadowOf(text).getMessage().toString().contains(texts[item][1]));
			Launch.click(text, AlertDialog.BUTTON_POSITIVE);
			assertEquals("OPTION", Launch.title(Launch.latestDialog()));
		}

		shadowOf(Launch.latestDialog()).clickOnItem(0);
		Launch.idle(5);
		AlertDialog tones = Launch.latestDialog();
		assertEquals("Set Alarm Tone", Launch.title(tones));
		Adapter rows = shadowOf(tones).getAdapter();
		// The tone list has a default tone plus one per weekday, eight rows in all.
		assertEquals(8, rows.getCount());
		for (int i = 0; i<8; i++) {
			TextView row = (TextView) rows.getView(i, null, tones.getListView());
			// Row i from 1 to 7 names DAYS[i-1], Sunday first.
			assertTrue(row.getText().toString().startsWith(i==0 ? "Positive Morning (Default)" : DAYS[i-1] + " Alarm"));
		}
		// Item 3 is the TUESDAY tone; picking a weekday tone gives Premium Features.
		shadowOf(tones).clickOnItem(3);
		Launch.idle(5);
		assertEquals("Premium Features", Launch.title(Launch.latestDialog()));
		Launch.latestDialog().dismiss();
		// OK on the tone list returns to OPTION.
		Launch.click(tones, AlertDialog.BUTTON_POSITIVE);
		assertEquals("OPTION", Launch.title(Launch.latestDialog()));
	}

	private static final String[] DAYS = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};

	@Test
	public void repeatStaysLockedBehindPremium() throws Exception {
		Activity main = Launch.launcher();
		CheckBox repeat = main.findViewById(R.id.repeatCB);
		// A down and an up event make the click a finger's tap would give the box.
		repeat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		repeat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		Launch.idle(5);
		assertFalse(repeat.isChecked());
		AlertDialog premium = Launch.latestDialog();
		assertEquals("Premium Features", Launch.title(premium));

		Launch.click(premium, AlertDialog.BUTTON_POSITIVE);
		// OK opens a VIEW intent whose data names the premium package.
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString(), store.getDataString().contains("com.daldefen.alarm_premium"));
		assertFalse(repeat.isChecked());
		// alarmRepeatReadDb still returns 0, so no repeat was saved.
		assertEquals(0, MainMenu.alarmRepeatReadDb(main));
	}
}
