/*
 * Waits a computed delay in the background and then opens the AlarmAct screen. On each start it
 * reads the scheduled alarm from the database through MainMenu and turns it into milliseconds. It
 * writes that delay back with an elapsed-realtime stamp and posts a delayed message to
 * AlarmHandler. The stored delay and stamp let a later start subtract the time already passed.
 * onCreate registers a settings observer that onDestroy unregisters, and both onDestroy and
 * onTaskRemoved drop the pending message.
 */
package com.daldefen.alarm1;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Toast;

import java.util.Date;

public class MyService extends Service 
{
	protected final static int RESTARTED       = 1001;
///////////////////////////////////////Global var////////////////////////////////////////////////////////////////
	protected MediaPlayer mPlayer;
	private int[] time =new int[2];
	/**
	 * Receives the elapsed-realtime stamp stored with the delay; an array so readDbHourMin can
	 * fill it in place.
	 */
	private long[] eTime = new long[1];
	/**
	 * Elapsed-realtime stamp saved with the delay, so a later start can work out how much of it
	 * has passed.
	 */
	private long sysTime;
	private Handler handler;
	/**
	 * Milliseconds to wait before the alarm screen opens.
	 */
	private long DelayToAlarm = 0;
	private boolean way1 = false;
	private boolean stopPlayer = true;
	private AlertDialog.Builder builder;
	private MyListener listener;	
	private android.media.AudioManager audio;



	/////////////////Ovverring override methods of MyService Class////////////////////////////////
	@Override
    public IBinder onBind(Intent intent) 
	{
		return null;		
    }
	


	////////////////////////onCreate method////////////////////////
	public void onCreate()
	{		
		// Observe changes of the system settings
		listener = new MyListener(this, new Handler());		
		getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, listener);       
        //Handler with message.What=1: Start activity
        handler = new AlarmHandler();		
	}
		
	
	////////////////////////onStart method////////////////////////////
	@Override
	public void onStart(Intent intent, int startId) 
	{   
	// Getting scheduled alarm data from DB
	// time[0]=999: time[1] holds the delay, eTime[0] the time it was stored
	// time[0]=99: error when data retrieved from DB
	MainMenu.readDbHourMin(this, time, eTime);
	
	// With way1 false the alarm fires after 1 ms and a zero stamp is stored.
	if(!way1)
	{
	   	DelayToAlarm = 1;
	    	sysTime = 0;
	}
	else
	{	
		///////////////////////////////////Get schedule alarm time and calculate delay/////////////////////////////////
			sysTime = SystemClock.elapsedRealtime();
			if(time[0] == MainMenu.HOUR_KEEP_ALARMING)
			{
					Toast.makeText(MyService.this, "ok", Toast.LENGTH_LONG).show();
					// Keeps the current time so the stamp written later is now, not the old stored
					// one.
					long sysTimeLocal = sysTime;
					DelayToAlarm = time[1];
					sysTime = eTime[0];
					// Remaining time is the stored delay minus the time since it was stored: a
					// delay of 60000 stored at 5000, with now at 25000, leaves 40000 ms.
					DelayToAlarm = DelayToAlarm - (SystemClock.elapsedRealtime() - sysTime);
					// An overdue or nearly due alarm, under one second away, fires after 10 ms.
					if (DelayToAlarm < 1000)	DelayToAlarm = 10;
					sysTime = sysTimeLocal;				
			}			
			else if(time[0] == MainMenu.HOUR_INIT_VALUE)
			{ 
				Toast.makeText(MyService.this, "Unexpected data is found in database, reinstall and inform developer!", Toast.LENGTH_LONG).show();
				// Returning here schedules nothing and writes nothing back.
				return;
			}    
			else
			{ ////////////////////////////////////////// stored hours and minutes give the delay
				Date date = new Date();
				int hour = date.getHours();
				int min = date.getMinutes();
				int hh = time[0];
				int mm = time[1];
				// Stored hours and minutes are treated as a duration, not a clock time: 1 h 30 min
				// gives 3600000 + 1800000 = 5400000 ms.
				DelayToAlarm = (hh * 60 * 60 * 1000) + (mm * 60 * 1000);
				if (DelayToAlarm < 1) DelayToAlarm = 1;
			}

	}           
	int DelayInMillisec = (int) DelayToAlarm;
	////////////////////////Time up - Alert ///////////////////////////////////////
		MainMenu.writeDbAlarmed(getApplicationContext(), MainMenu.HOUR_KEEP_ALARMING, DelayInMillisec, sysTime);
		// Message 1 is handled by AlarmHandler, which opens AlarmAct.
		handler.sendEmptyMessageDelayed(1, DelayInMillisec);
	}
	
	

	
	
	/////////////////////onDestroy method////////////////////
	public void onDestroy() 
	{
		if (mPlayer!=null)
		{
		
		}
		// Drops the pending alarm message so AlarmAct is not opened after the service is gone.
		handler.removeMessages(1);
	    getApplicationContext().getContentResolver().unregisterContentObserver(listener);
	}
 

	/////////////////////onTaskRemoved method//////////////////
    public void onTaskRemoved(Intent rootIntent) 
	{	
		handler.removeMessages(1);		
		Context cn = getApplicationContext();
		Intent intent = new Intent(cn,MyService.class);
		intent.setPackage(getPackageName());

		// FLAG_CANCEL_CURRENT replaces any earlier restart intent with request code 1.
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
		
		if(Build.VERSION.SDK_INT >= 19)
		{  // KITKAT
			// Trigger time 0 on the elapsed clock is already past, so the service restarts at
			// once; setExact keeps it from being deferred on API 19 and later.
			alarmService.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, pendingIntent);
		}
		else
		{
			alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, pendingIntent);
		}
		super.onTaskRemoved(rootIntent);
	}
	

	
	//////////////////////////////Play the alarm sound in a loop/////////////////////////////
	private void startSound()
	{
		 // Loops the sound on the music stream, whose volume is set just before starting.
		 mPlayer = MediaPlayer.create(this, R.raw.positive_morning);
		 if(!mPlayer.isPlaying())
			{
				 mPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
			     mPlayer.setLooping(true);
			     mPlayer.setVolume(1f, 1f);
				 setVolumeTwoFifths();
				 mPlayer.start();
			}
	}   

	
	//////////////////Set music stream volume to two fifths of its maximum/////////////////////////////////////////
	private void setVolumeTwoFifths()
	{
		audio=(android.media.AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Integer division: a maximum of 15 gives 3 and a volume of 6; a maximum below 5 gives 0,
		// raised to 1 so the volume is 2.
		int volumeFifth=audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC)/5;
		if (volumeFifth==0)	volumeFifth=1;
		audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC,volumeFifth*2,AudioManager.FLAG_VIBRATE);
	}		
	
		
	///////////////////////////////internal class///////////////////////////////////////////
	class AlarmHandler extends Handler 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			// Message 1, posted by onStart, opens AlarmAct in a new task without history, since a
			// service has no task of its own.
			case 1:
				Intent intent = new Intent(MyService.this, AlarmAct.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			break;
			}
		}
	}	
	///////////////////////////////////////////////////////////////////////////////////////  
}
