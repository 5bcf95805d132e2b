package com.daldefen.alarm1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, through the manifest's launcher entry, and reads its dialogs.
 */
public class Launch {

	public static Activity launcher() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// onResume posts the database check 1 ms later.
		idle(50);
		return activity;
	}

	/** Runs the main looper's messages that fall due within the next ms milliseconds. */
	public static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	public static String title(Dialog dialog) {
		CharSequence title = dialog instanceof AlertDialog
				? shadowOf((AlertDialog) dialog).getTitle() : shadowOf(dialog).getTitle();
		return String.valueOf(title);
	}

	/** Titles of the dialogs that are showing, oldest first. */
	public static List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) titles.add(title(dialog));
		}
		return titles;
	}
}
