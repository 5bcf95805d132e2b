/*
 * Keeps the Context it is given so that each onChange, delivered through the Handler passed to the
 * constructor, can reach AudioManager. The volume is set in a single call with FLAG_VIBRATE and no
 * UI flag.
 */
package com.daldefen.alarm1;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Observes the system settings while the alarm rings and sets the music stream back to its
 * maximum volume on each change, so the volume can't be turned down.
 */
public class MyListener extends ContentObserver {

	private Context context;

	public MyListener(Context c, Handler handler) {
		super(handler);
		context = c;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int iVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, iVolume, AudioManager.FLAG_VIBRATE);
	}
}
