/*
 * Runs the alarm screen of an Android app. The user picks a time, and the code works out the hours
 * and minutes left until it, shows that countdown, and on confirmation saves the alarm, schedules
 * a wake-up broadcast with AlarmManager and posts an ongoing notification. Each onResume posts
 * MainHandler message 2, which reads the stored state: an armed alarm restarts or stops MyService
 * or shows a reminder; otherwise a saved birthdate is restored or a date picker forces the user to
 * enter one. Static fields (targetHour/targetMinute, hour1/minute1, alarmHour/alarmMinute,
 * offsetSeconds, tv, timeBtn) link the static time helpers to the views, so setCont must have run
 * before takeAlarm is called. The database helpers that touch storage each open their own
 * FbSnoMgr, run one transaction and close it; several seed a default row layout when the row they
 * check is empty.
 */
package com.daldefen.alarm1;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannedString;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import unnamed.LogCatBroadcaster;

public class MainMenu extends Activity {
	private final static String BUNDLE_KEY = "MainMenu";
	/**
	 * String forms of the defaults below; the seeding paths (dbCommon, writeDbBday,
	 * writeDbAlarmTone) write them straight into rows 3 and 5.
	 */
	protected final static String INIT_HOUR_S = "6";
	protected final static String INIT_MINUTE_S = "0";
	/**
	 * Written as both values of row 3 when no countdown is armed; writeDbDealarmed puts it back
	 * after an alarm is cleared.
	 */
	protected final static String HOUR_INIT_VALUE_S = "99";
	protected final static String HOUR_KEEP_ALARMING_S = "999"; 
	protected final static int INIT_HOUR = 6;
	protected final static int INIT_MINUTE = 0;
	protected final static int HOUR_INIT_VALUE = 99;
	/**
	 * Hour values in row 3 that onResume's check (message 2) treats specially: 999 starts
	 * MyService again, 888 stops it and clears the armed flag, and any other hour leads to the
	 * reminder dialog.
	 */
	protected final static int HOUR_KEEP_ALARMING = 999;
	protected final static int HOUR_KEEP_RESTART = 888;
	protected final static String VERSION = "1";
	/**
	 * Marker meaning no pending tone-dialog request; onResume reopens the tone dialog whenever
	 * IO_sel_str holds anything else, then puts this marker back.
	 */
	private final static String NULL_S = "###@@@##@@#@";
	private final static int DIALOG_LOAD_FILE = 100;
	
	private Paint mPaint = new Paint();
	/**
	 * Shared with MainView: while true, MainView.onDraw paints hiderBmp; init, showLoading and
	 * hide switch it.
	 */
	private boolean loading;
	private Bitmap hiderBmp;
	protected boolean stopNow = false;
	private boolean tester = false;
	private boolean justResumed;
	/**
	 * Last created instance; static helpers and nested listeners use it as the Context for toasts,
	 * dialogs and system services.
	 */
	public static Activity me;
	/**
	 * Set by startBgService and cleared in onPause/onStop; MainView schedules its delayed handler
	 * message only while this is false.
	 */
	private boolean created = false;
	
	private boolean timeFormat24;
	
	private RelativeLayout rlMain;
	private LinearLayout llMain;
	/**
	 * Static so the static takeAlarm/timeChangedNot can write the countdown sentence; it refers to
	 * the view found by the most recent setCont.
	 */
	private static TextView tv;
	public static int replayFlag = 0;
	/**
	 * Holds 9 after setCreatedAppFlag and 0 after clearCreatedAppFlag, onBackPressed or destNow.
	 */
	public static int saveFlag = 0;
	/**
	 * Last countdown sentence built by timeChangedNot; the confirmation dialog and the toasts
	 * after arming reuse it.
	 */
	private static String tvText;
	private EditText editTxt;
	private Handler handler, handler1;
	private Button bDay;
	private Thread th;
	private boolean thExecuted = false;
	private Button button;
	private Intent intent;
	private AlarmManager am;
	private PendingIntent pi;
	private boolean createCHILD;
	private String extAudio;
	private int wid;
	private EditText etHour;
	private EditText etMin;
	private int width;
	private int height;
	private int hyt;
	private int color;
	protected static TimePicker tp;
	/**
	 * Chosen alarm time in 24-hour form; the picker fragment, MainHandler messages 2 and 4,
	 * AlarmSetListener and AlarmConfirmListener read and write these.
	 */
	protected static int hour1;
	protected static int minute1;
	private static Button timeBtn;
	/**
	 * Indexed by the 0-based month from Calendar and DatePicker, so 0 is January and 11 is
	 * December.
	 */
	protected static final String[] monthsArr = {"January", "February", "March", "April", "May",
												 "June", "July", "August", "September","October",
												 "November", "December"};
	/**
	 * Last time passed to takeAlarm; setTimeBtn shows it and writeDbAlarmed stores it in row 5. It
	 * starts at 5:00, which onCreate copies into hour1/minute1.
	 */
	private static int targetHour = 5;
	private static int targetMinute = 0;
	private String currentDate;
	private int year,month,day;
    private DatePickerDialog.OnDateSetListener myDateSetListener;
    private DialogInterface.OnCancelListener myDateCancelListener;
    private DialogInterface.OnDismissListener myDateDismissListener;
	/**
	 * Ids given to showDialog and switched on in onCreateDialog.
	 */
	private final static int DIALOG_DATE = 10;
	/**
	 * Birthdate as {year, 0-based month, day}; writeDbBday reads it, so it must be filled before
	 * that call, as DateSetListener does.
	 */
	private static int[] savedBdayArr = new int[3];
	private boolean savedBday = false;
	private AlertDialog alert;
	private AlertDialog.Builder builder;
	private AlertDialog.Builder builder1;
	private AlertDialog.Builder builderOpt;
	private AlertDialog.Builder builderHelp;
	private AlertDialog.Builder builderAbout;
	public static String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private boolean onEdit = true;
	protected boolean putAd = false;
	private Button option;
	private View.OnClickListener optListener;
	/**
	 * Rows of the tone dialog built by initList: index 0 is the built-in tone, 1 to 7 are Sunday
	 * to Saturday.
	 */
	private OptItem[] optList;
	private static int setMinute;
	private boolean adLoaded = false;
	private ArrayAdapter optAdapter;
	private DialogInterface.OnClickListener optAdapterListener;
	private ArrayAdapter repOptAdapter;
	private DialogInterface.OnClickListener repOptAdapterListener;
	AlertDialog.Builder builderTone;
	private CheckBox repeatCB;
	private boolean alarmRigthSidePressed = false;
	private AlertDialog.Builder premDial;
	private int curAlarmSelPost = 0;
	private boolean premDialShown;
	/**
	 * Holds the last view OptAdapter returned for each position.
	 */
	private View[] optAdapterViews;
	private String[] daysArr = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
							   "Saturday"};
	private int endX;
	private int midX;
	/**
	 * Seconds past the minute at the last takeAlarm; startBgService subtracts them so the alarm
	 * lands at the start of the target minute.
	 */
	private static int offsetSeconds;
	/**
	 * Countdown parts set by timeChangedNot, hours 0..23 and minutes 0..59; startBgService and
	 * AlarmConfirmListener read them.
	 */
	private static int alarmHour = 0;
	private static int alarmMinute = 0;
	/**
	 * Per-weekday label text, index 0 is Sunday; onCreate resets all seven to importDef and
	 * initList replaces entries that have a stored tone.
	 */
	private static String[] importFiles;
	/**
	 * Request codes that onActivityResult switches on.
	 */
	private static final int EXT_AUDIO = 19;
	private static final String importDef = "[import audio: mp3, wav, etc]";
	/**
	 * Drawable ids for the right-hand icon of each weekday row; initList refreshes indexes 1 to 6
	 * from storage, and Sunday keeps alarmsame0.
	 */
	private int[] sameAsSunday;
	protected static String IO_sel_str = NULL_S;
	protected static String UNKNOWN_AUDIO = "###";
	protected static String UNKNOWN_AUDIO_FILE = "Does not Exist (Please change)";
	private SpannedString alarmSelTxt;
	public boolean createParent = false;
	protected static int versionDb;
	protected static int versionApp;
	private int[] sa;
    /**
     * Filled by initDb from row 2, and only when the stored value is non-null.
     */
    private static String ImportedAlarmFile, ImportedAlarmPath;
	private Uri importedAudioUrl;
	private static final int PICKFILE_RESULT_CODE = 90;
	private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";
	private final static int DIALOG_ALARM_OPT = 200;
	private FbSnoMgr sNoDb;
	
    /**
     * Picker dialog opened by showTimePickerDialog. It starts at hour1/minute1 and follows the
     * device's 12/24-hour setting; the chosen time goes back through the statics.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour1, minute1,
                    DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        	// Stores the pick, and takeAlarm then refreshes the countdown text and time button at
        	// once.
        	hour1 = hourOfDay;
        	minute1 = minute;
        	takeAlarm(hour1, minute1);
        }
    }
	protected int alarmToneItem = 0;
	
	public void saveExtAudio(String audio) {
		this.extAudio = audio;
	}

	/**
	 * Refreshes the countdown before the picker opens so the text matches hour1/minute1; the
	 * "timePicker" tag names the fragment in the FragmentManager.
	 */
	public void showTimePickerDialog(View v) {
		takeAlarm(hour1, minute1);
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getFragmentManager(), "timePicker");
    }	

	@Override
	public void onContentChanged() {
	}

	/**
	 * Sets me and the starting time before setCont, because setCont calls takeAlarm, which reads
	 * those statics and writes to the views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogCatBroadcaster.start(MainMenu.this);
		super.onCreate(savedInstanceState);
		justResumed = false;
		me = MainMenu.this;
		hour1 = targetHour;
		minute1 = targetMinute;
		tester = true;
		// Every weekday starts with the "not same" icon and the import placeholder; initList
		// overwrites them from storage each time the tone dialog is built.
		sameAsSunday = new int[]{R.drawable.alarmsame0, R.drawable.alarmsame0, R.drawable.alarmsame0,
								 R.drawable.alarmsame0, R.drawable.alarmsame0, R.drawable.alarmsame0,
								 R.drawable.alarmsame0};
		importFiles = new String[]{importDef, importDef, importDef, importDef, importDef, importDef, importDef};

		setCont();

		handler1 = new AdHandler();
		// Created after setCont; onResume, which always follows onCreate, posts messages 2 and 4
		// to this handler.
		handler = new MainHandler();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return true;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Inflates the layout, sizes its parts as fractions of the screen, and builds the option,
	 * help, about and premium dialogs. It ends by showing the current target time and countdown.
	 */
	private void setCont() {
		setContentView(R.layout.wme);
		((RelativeLayout) findViewById(R.id.rl_main)).getBackground().setAlpha(200);
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		// midX is kept for initList, which derives endX from it.
		midX = width/2;
		tp = (TimePicker) findViewById(R.id.timePicker);
		LinearLayout llTop = (LinearLayout) findViewById(R.id.lltop);
		LinearLayout llBot = (LinearLayout) findViewById(R.id.llbot);
		LinearLayout llBtn = (LinearLayout) findViewById(R.id.ll_btn);
		LinearLayout llTimePicker = (LinearLayout) findViewById(R.id.timePicker1);
		LinearLayout btnLl1 = (LinearLayout) findViewById(R.id.btnll1);
		LinearLayout btnLl2 = (LinearLayout) findViewById(R.id.btnll2);
		button = (Button) findViewById(R.id.btn);
		bDay = (Button) findViewById(R.id.bday_btn);
		timeBtn = (Button) findViewById(R.id.time_btn);
		option = (Button) findViewById(R.id.opt_btn);
		TextView bdayLabel = (TextView) findViewById(R.id.bday_label);
		TextView timeLabel = (TextView) findViewById(R.id.time_label);
		tv = (TextView) findViewById(R.id.tv);
		bDay.setOnClickListener(new BdayClickListener());
		bDay.setOnTouchListener(new BdayTouchListener());
		myDateSetListener = new DateSetListener();
		myDateCancelListener = new DateCancelListener();
		myDateDismissListener = new DateDismissListener();
		// Sizes scale with the screen; on 1080x1920 the top block sits at y=192, side padding is
		// 135 px, label top padding 48 px, small top padding 24 px and the countdown's bottom
		// padding 38 px.
		llTop.setY(height/10);
		int padSide = width/8;
		int padTop = height/40;
		int padBottom = height/50;
		int padTopSmall = height/80;
		bdayLabel.setPadding(padSide, padTop, padSide, 0);
		timeLabel.setPadding(padSide, padTop, padSide, 0);
		btnLl1.setPadding(padSide, padTopSmall, padSide, 0);
		llTimePicker.setPadding(padSide, padTopSmall, padSide, 0);
		btnLl2.setPadding(padSide, padTopSmall, padSide, 0);
		llBot.setPadding(padSide, 0, padSide, height/20);
		tv.setPadding(0, 0, 0, padBottom);
		// Each button row is one fifteenth of the screen height, 128 px on a 1920 px screen.
		llBtn.getLayoutParams().height = height/15;
		btnLl1.getLayoutParams().height = height/15;
		btnLl2.getLayoutParams().height = height/15;
		llTimePicker.getLayoutParams().height = height/15;
		btnLl1.getLayoutParams().height = height/15;
		btnLl2.getLayoutParams().height = height/15;
		builderHelp = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
		    .setTitle("HELP")
		    .setMessage(
		    "A simple app that will aggressively wake you up. Try Premium version that "+
		    		"lets you repeat alarm and import your favorite song that will keep playing until you consciously wake up.\n\n"+
		    
		    "Disclaimer:\n\nThe developer is not liable to any "+
		    "damage it may cause after the use. This application is intended "+
		    "to fully awaken the user from deep sleep, it's like how a parent "+
		    "waking up a child, by force, because you have to. Moreover, it avoids "+
		    "the user from the bad habit of ignoring and automatically turning off "+
		    "the traditional alarm clock.\n"
		    )
		   .setPositiveButton("DONE",new HelpDoneListener());
		// The item order here must match OptionItemListener's cases: 0 opens the tone dialog, 1
		// help and 2 about.
		builderOpt = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
		    .setTitle("OPTION")
		    .setPositiveButton("DONE", null)
		    .setItems(new String[]{"Alarm Tone", "Help", "About"}, new OptionItemListener());
		builderAbout = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
		    .setTitle("About")
		    .setMessage(
		    "WakeApp\n\nSimple gamified alarm clock."+
		    "\nThe default alarm tone is licensed under melodyloops.\n\n"+
		    "www.alarm-maker.example\n"
		    )
		    .setPositiveButton("DONE", new AboutDoneListener());
		optListener = new OptionClickListener();
		option.setOnClickListener(optListener);
		option.setOnTouchListener(new OptionTouchListener());
		button.setOnClickListener(new AlarmSetListener());
		repeatCB = (CheckBox) findViewById(R.id.repeatCB);
		repeatCB.setClickable(true);
		premDialShown = false;
		repeatCB.setOnTouchListener(new RepeatTouchListener());
		// The checkbox reflects the stored repeat flag, where only 1 counts as checked.
		boolean repeat = alarmRepeatReadDb(this)==1;
		repeatCB.setChecked(repeat);
		setTimeBtn();
		// takeAlarm writes to tv and timeBtn, so it must come after those views are found above.
		takeAlarm(targetHour, targetMinute);
		// Builds premDial now so showPremDial always has a builder ready.
		createPremiumDial();
	}
	
	/**
	 * Nothing is written to outState, so after recreation the screen rebuilds from defaults and
	 * the database.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState,
			PersistableBundle persistentState) {
		super.onRestoreInstanceState(savedInstanceState, persistentState);
	}
	@Override
	public void onRestart() {
		super.onRestart();
	}

	private void runAdTh() {
		thExecuted = true;
	}
	
    public void displayInterstitial() {
    }
	
	/**
	 * Refreshes the screen on every return to the foreground: reopens a pending tone dialog, moves
	 * the picker to the current time, then posts the stored-state check and the edit-field poll.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Any value other than the NULL_S marker counts as a pending request to reopen the tone
		// dialog; it is cleared first so it fires once.
		if (IO_sel_str!=NULL_S) {
			IO_sel_str = NULL_S;
			startAlarmOpt();
		}
		onEdit = true;
		runAdTh();
		// Moves the picker to the current time; any exception from the picker is ignored.
		try {
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			tp.setCurrentHour(hour);
			int minute = c.get(Calendar.MINUTE);
			tp.setCurrentMinute(minute);
		} catch (Exception e) {
		}
		justResumed = true;
		createCHILD = true;
		// Message 2 (stored-state check) runs after 1 ms and message 4 (edit polling) after 10 ms,
		// both after this method returns.
		handler.sendEmptyMessageDelayed(2, 1);
		handler.sendEmptyMessageDelayed(4, 10);
	}

	/**
	 * Renders the drawable into a new ARGB_8888 bitmap of exactly w by h, stretching it to fit.
	 */
	private Bitmap getBmp(Drawable drawable, int w, int h) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bmp;
	}
	
	public static void myToast(Context context,String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Clears saveFlag and putAd before the default back handling.
	 */
	@Override
	public void onBackPressed() {
		saveFlag = 0;
		if (putAd) {
			putAd = false;
		}
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	public static void setCreatedAppFlag(){
		saveFlag = 9;	
	}
	public static void clearCreatedAppFlag(){
		saveFlag = 0;	
	}
	/**
	 * Clearing onEdit stops message 4 from rescheduling itself; onResume sets it again.
	 */
	@Override
	protected void onPause() {
		created = false;
		onEdit = false;
		super.onPause();
	}	
	@Override
	protected void onStop() {
		created = false;
		onEdit = false;
		super.onStop();
	}
	private void destNow(){
		saveFlag = 0;
		try {
			finalize();			
		} catch (Throwable e) {
			if (e!=null)e.printStackTrace();
		}
	}
	/**
	 * Schedules the "REFRESH_THIS" broadcast to fire after the current countdown, counted on the
	 * elapsed-realtime clock, which keeps running in sleep; the WAKEUP type wakes the device for
	 * it. MainHandler message 3 cancels it.
	 */
	protected void startBgService(){
		created = true;
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent1 = new Intent("REFRESH_THIS");
		pi = PendingIntent.getBroadcast(this, 0, intent1, 0);
		// Example: alarmHour 7, alarmMinute 50, offsetSeconds 15 gives 25200000 + 3000000 - 15000
		// = 28185000 ms; all parts fit in int because hours are at most 23.
		long trigger = (alarmHour*60*60*1000)+(alarmMinute*60*1000)-(offsetSeconds*1000);
		// A negative result (zero countdown with some seconds elapsed) is clamped so the alarm
		// fires right away.
		if (trigger<0 )trigger=0;
		long triggerAt = SystemClock.elapsedRealtime()+trigger;
		// From API 19 plain set() may be batched and delivered late, so setExact is used there.
		if(Build.VERSION.SDK_INT >= 19) am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi);
		else am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Handles message 1 by setting thExecuted and message 2 with a toast; other codes are ignored.
	 */
	private class AdHandler extends Handler{
	    private AlertDialog.Builder builder;
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				thExecuted = true;
				break;
			case 2:
				myToast(me, "ia is loaded");
				break;
			}
		}
	}

	/**
	 * Main-thread dispatcher: 0 starts th, 1 focuses the hour field, 2 checks stored
	 * alarm/birthdate state, 3 clears an armed alarm, 4 polls the edit fields, 100 toasts the
	 * selected tone.
	 */
	private class MainHandler extends Handler{
	    private AlertDialog.Builder builder;
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
			    // Starting a thread twice throws; that and any other exception are swallowed.
			    if(th!=null){
			        try {
			            th.start();
			        } catch (Exception e) {
			        }
			    }
				break;
			case 1:
				etHour.requestFocus();
				break;
			case 2:
				sa = new int[2];
				// initDb returns row 1's armed flag (1 = armed) and fills sa with the stored
				// target time from row 5.
				if (initDb(MainMenu.this, sa, null, true)==1) {
					int[] a = new int[2];
					long[] b = new long[1];
					readDbHourMin(MainMenu.this, a, b);
					// Row 3's hour is the armed countdown, or one of the special markers 999/888.
					if (a[0]==HOUR_KEEP_ALARMING){
						startService(new Intent(MainMenu.this, MyService.class));
					} else if (a[0]==HOUR_KEEP_RESTART) {
						stopService(new Intent(MainMenu.this, MyService.class));						
						writeDbDealarmed(MainMenu.this, 0);
					} else {
						hour1 = sa[0];
						minute1 = sa[1];
						takeAlarm(hour1, minute1);
						createDialog(sa);
					}
				} else {
					// No armed alarm: the service is stopped and the saved birthdate, if any, is
					// restored.
					stopService(new Intent(MainMenu.this, MyService.class));
					savedBdayArr[0] = 0;
					savedBdayArr[1] = 0;
					savedBdayArr[2] = 0;
					if (readDbBday(MainMenu.this, savedBdayArr)==1) {
						savedBday = true;
						year = savedBdayArr[0];
						month = savedBdayArr[1];
						day = savedBdayArr[2];
						// Example: savedBdayArr {1990, 2, 5} gives the label "5 March 1990".
						currentDate = day+" "+monthsArr[month]+" "+year;
						bDay.setText(currentDate);
						String zeroDay = "";
						if (day<10) {
							zeroDay = "0";
						}
						// Same date gives the key "1990/mar/05": the month's first three letters
						// in lower case, and the day padded to two digits.
						AlarmAct.TESTER_KEY = year+"/"+monthsArr[month].toLowerCase().substring(0, 3).toLowerCase()+"/"+zeroDay+day;
						hour1 = sa[0];
						minute1 = sa[1];
						takeAlarm(hour1, minute1);
					} else {
						// No birthdate saved yet: the date picker opens, and a non-cancelable
						// disclaimer is shown over it.
						createDate();
			            builder = new AlertDialog.Builder(me, AlertDialog.THEME_HOLO_DARK);
			            builder.setTitle("DISCLAIMER")
			                   .setMessage(
			                   "The developer is not liable to any "+
			                   "damage it may cause after the use. This application is intended "+
			                   "to fully awaken the user from deep sleep, it's like how a parent "+
			                   "waking up a child, by force, because you have to. Moreover, it avoids "+
			                   "the user from the bad habit of ignoring and automatically turning off "+
			                   "the traditional alarm clock.\n"
			                   )
			                   .setPositiveButton("GOT IT",null)
			                   .setCancelable(false)
			                   .show();
						savedBday = false;
						// Puts the picker at the 6:00 default.
						tp.setCurrentHour(INIT_HOUR);
						tp.setCurrentMinute(INIT_MINUTE);
					}
				}
				break;
			// Clears an armed alarm (RESET in the reminder): cancels the broadcast, stops
			// MyService, clears the flags, removes the notification and reloads the birthdate
			// label.
			case 3:
				// Same action and request code as startBgService, so getBroadcast yields a
				// matching PendingIntent and cancel removes that schedule.
				Intent intent = new Intent("REFRESH_THIS");
				pi = PendingIntent.getBroadcast(MainMenu.this, 0, intent, 0);
				am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				am.cancel(pi);
				stopService(new Intent(MainMenu.this, MyService.class));
				writeDbDealarmed(MainMenu.this, 0);
				NotificationManager mNotificationManager =
	                    (NotificationManager) me.getSystemService(Context.NOTIFICATION_SERVICE);
				// 99 is the id AlarmConfirmListener posts the ongoing notification with.
				mNotificationManager.cancel(99);
				savedBdayArr[0] = 0;
				savedBdayArr[1] = 0;
				savedBdayArr[2] = 0;
				// If the read fails the array stays at zeros, and the label then shows "0 January
				// 0".
				readDbBday(MainMenu.this, savedBdayArr);
				savedBday = true;
				year = savedBdayArr[0];
				month = savedBdayArr[1];
				day = savedBdayArr[2];
				currentDate = day+" "+monthsArr[month]+" "+year;
				bDay.setText(currentDate);
				String zeroDay = "";
				if (day<10) {
					zeroDay = "0";
				}
				AlarmAct.TESTER_KEY = year+"/"+monthsArr[month].toLowerCase().substring(0, 3).toLowerCase()+"/"+zeroDay+day;
				break;
			// Polls the hour and minute fields while onEdit is true, turning the 12-hour text into
			// a 24-hour time. Example: field "7", picker hour 19, gives 19; picker hour 0 forces
			// 0.
			case 4:
				try {
					hour1 = Integer.parseInt(etHour.getText().toString());
					String min = etMin.getText().toString();
					int dayHour = tp.getCurrentHour();
					if (dayHour>12) {
						hour1 = hour1 + 12;
					} else if (dayHour==0) {
						hour1 = 0;
					}
					minute1 = Integer.parseInt(min);
					// Only hours above 12 set timeFormat24, so 12 itself counts as not 24-hour.
					if (hour1>12) {
						timeFormat24 = true;
					} else {
						timeFormat24 = false;
					}
					takeAlarm(hour1, minute1);
				} catch (Exception e) {
				}
				// Dropping any queued copy first keeps exactly one pending poll, 100 ms apart.
				removeMessages(4);
				if (onEdit) {
					sendEmptyMessageDelayed(4, 100);
				}
				break;
			case 100:
				// Compares each row's label with the current selection text and toasts "same" on a
				// match.
				for (int i = 0; i<optList.length;i++) { 
					if (optList[i].file==alarmSelTxt.toString()) {
						myToast(MainMenu.this, "same");
					}
				}
				myToast(MainMenu.this, alarmSelTxt.toString());
				break;
			}
		}
	}
	/**
	 * Shows the reminder for an armed alarm in 12-hour form. RESET posts message 3, KEEP GOING or
	 * cancelling sends the user to the home screen.
	 */
	private void createDialog(int[] hourMinArr) {
		int hour = hourMinArr[0];
		String str = " AM";
		// Examples: 0:05 becomes "12:05 AM", 12:30 stays "12:30 PM", 13:07 becomes "01:07 PM".
		if (hour>11) {
			str = " PM";
			if (hour>12) hour = hour-12;
		}
		if (hour==0) hour = 12;
		String hourPrepend = "";
		String minPrepend = "";
		if (hour>9) {
			hourPrepend = "";
		} else {
			hourPrepend = "0";
		}
		if (hourMinArr[1]>9) {
			minPrepend = "";
		} else {
			minPrepend = "0";
		}
		String hr = hourPrepend+Integer.toString(hour);
		String min = minPrepend+Integer.toString(hourMinArr[1]);
		// The picker takes the raw 24-hour values, not the converted ones.
		tp.setCurrentHour(hourMinArr[0]);
		tp.setCurrentMinute(hourMinArr[1]);
		String msg = "You have an active alarm,\n\nset at "+hr+":"+min+str+"\n";
        // dialogClickListener and dialogCancelListener are fields set at construction, so they
        // exist by the time this runs.
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
        .setTitle("Reminder")
        .setMessage(msg)
        .setPositiveButton("RESET", dialogClickListener)
        .setNegativeButton("KEEP GOING", dialogClickListener)
        .setOnCancelListener(dialogCancelListener)
        .show();
        
		int[] sa = new int[2];
		int[] bdayArr = new int[2];
		if (initDb(me, sa, bdayArr, false)==1) {
			int hourOld = hourMinArr[0];
			int minOld = hourMinArr[1];
		}
	}

	/**
	 * Sets the music stream to half its maximum, rounded down (15 steps gives 7); FLAG_VIBRATE may
	 * vibrate when the volume changes.
	 */
	private void setVolumeHalf() {
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max/2, AudioManager.FLAG_VIBRATE);
	}
	
	protected static void writeDbAlarmImport(Context context,String audioFile,String path) {
	}
	protected static void alarmToneDbWrite(Context context,int alarmTone,String audioFile,String path) {
	}

	protected static void alarmToneDbWr_sameAsSunday(Context context,int tone,String flag1,String flag2) {
	}
	protected static void readDbAlarmImport(Context context,String[] audioAndPath) {
		audioAndPath[0] = "0";
		audioAndPath[1] = "0";
	}
	/**
	 * Fills both slots with UNKNOWN_AUDIO for every tone index, which initList treats as no
	 * imported file.
	 */
	protected static void alarmToneReadDb(Context context,int alarmTone,String[] audioAndPath) {
		audioAndPath[0] = UNKNOWN_AUDIO;
		audioAndPath[1] = UNKNOWN_AUDIO;
	}

	protected static void alarmToneDbRd_sameAsSunday(Context context,int tone,String[] audioAndPath) {
		audioAndPath[0] = "0";
		audioAndPath[1] = "0";
	}

	protected static void alarmRepeatWriteDb(Context context,int repeat) {
	}

	protected static int alarmRepeatReadDb(Context context) {
		int alarmRepeatVal = 0;
		return alarmRepeatVal;
	}

	public void onDialogClosed(boolean positiveResult) {
		tp.clearFocus();
	}

	/**
	 * Reads the birthdate from rows 6 and 7: row 6 holds the saved flag and the year, row 7 the
	 * month and day. An empty row 6 seeds the default layout and returns 0. Exceptions are
	 * swallowed and leave the result as last set.
	 */
	protected static int readDbBday(Context context,int[] bdayReadArr) {
		int recordExist = 0;
		FbSnoMgr sNoDb = new FbSnoMgr(context);
		sNoDb.db.beginTransaction();
		try {
			ArrayList<Object> rowArray = sNoDb.getRowAsArray(6);
			ArrayList<Object> rowArray1 = sNoDb.getRowAsArray(7);
			if(rowArray.size()==0){
				dbCommon(sNoDb);
				recordExist = 0;
			}else{
				recordExist = Integer.parseInt((String) rowArray.get(1));
				bdayReadArr[0] = Integer.parseInt((String) rowArray.get(2));
				bdayReadArr[1] = Integer.parseInt((String) rowArray1.get(1));
				bdayReadArr[2] = Integer.parseInt((String) rowArray1.get(2));
			}
			sNoDb.db.setTransactionSuccessful();
			sNoDb.db.endTransaction();
			sNoDb.db.close();
		} catch (Exception e) {
		}
		return recordExist;
	}
	/**
	 * Saves savedBdayArr with the flag set to 1, either inside a freshly seeded full layout or by
	 * updating rows 6 and 7. It always returns 0.
	 */
	protected static int writeDbBday(Context context) {
		FbSnoMgr sNoDb = new FbSnoMgr(context);
		sNoDb.db.beginTransaction();
		try {
			ArrayList<Object> rowArray = sNoDb.getRowAsArray(6);
			if(rowArray.size()==0){
				sNoDb.addRow("0", "0");
				sNoDb.addRow("0", "0");
				sNoDb.addRow(HOUR_INIT_VALUE_S, HOUR_INIT_VALUE_S);
				sNoDb.addRow("0", "0");
				sNoDb.addRow(INIT_HOUR_S, INIT_MINUTE_S);
				sNoDb.addRow("1", Integer.toString(savedBdayArr[0]));
				sNoDb.addRow(Integer.toString(savedBdayArr[1]), Integer.toString(savedBdayArr[2]));
				alarmToneDB(sNoDb);
			}else{
				sNoDb.updateRow(6, "1", Integer.toString(savedBdayArr[0]));
				sNoDb.updateRow(7, Integer.toString(savedBdayArr[1]), Integer.toString(savedBdayArr[2]));
			}
			sNoDb.db.setTransactionSuccessful();
			sNoDb.db.endTransaction();
			sNoDb.db.close();
		} catch (Exception e) {
		}
		return 0;
	}
	
	/**
	 * Turns a target time into hours and minutes from now, with borrow and wrap. Example: now
	 * 22:40:15, target 6:30 gives -16 h -10 min, then -17 h 50 min, then 7 h 50 min, and
	 * offsetSeconds 15.
	 */
	private static void takeAlarm(int hour1, int minute1) {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		offsetSeconds = c.get(Calendar.SECOND);
		int hourSet = hour1 - hour;
		int minSet = minute1 - minute;
		// A target equal to the current minute is pushed to the next day: 0 h 0 min becomes 23 h
		// 59 min after the borrow and wrap.
		if (hourSet==0 && minSet==0) {
			minSet = -1;
		}
		if (minSet<0) {
			hourSet = hourSet-1;
			minSet = minSet + 60;
		}
		if (hourSet<0) {
			hourSet = hourSet + 24;
		}
		targetHour = hour1;
		targetMinute = minute1;
		setTimeBtn();
		timeChangedNot(hourSet, minSet);
	}
	/**
	 * Builds the countdown sentence, stores its parts for scheduling and shows it in tv. Example:
	 * 7 and 50 give "Alarm set for 7 hours\nand 50 minutes from now".
	 */
	private static void timeChangedNot(int hourSet, int minSet) {
		String hOut = " ";
		String mOut = " ";
		setMinute = minSet;
		// Values below 2 take the singular, so 0 reads "0 hour".
		if (hourSet<2) {
			hOut = " ";
		} else {
			hOut = "s ";
		}
		if (minSet<2) {
			mOut = " ";
		} else {
			mOut = "s ";
		}
		String hr = Integer.toString(hourSet);
		String min = Integer.toString(minSet);
		tvText = "Alarm set for "+hr+" hour"+hOut+"\nand "+min+" minute"+mOut+"from now";
		alarmHour = hourSet;
		alarmMinute = minSet;
		tv.setText(tvText);
	}
	
	/**
	 * Writes targetHour/targetMinute to the time button as "hh : mm AM/PM". Example: 0:05 gives
	 * "12 : 05 AM", 13:07 gives "01 : 07 PM".
	 */
	private static void setTimeBtn() {
		String str;
		String hrOut = Integer.toString(targetHour);
		String minuteOut = Integer.toString(targetMinute);
		if (targetHour>11) {
			str = " PM";
			int hourOutInt = targetHour - 12;
			hrOut = Integer.toString(hourOutInt);
			if (hourOutInt<10) {
				if (hourOutInt==0) {
					hrOut = "12";					
				} else {
					hrOut = "0"+hrOut;
				}
			}
		} else {
			str  = " AM";
			if (targetHour<10) {
				if (targetHour==0) {
					hrOut = "12";					
				} else {
					hrOut = "0"+hrOut;
				}
			}
		}
		if (targetMinute<10) {
			minuteOut = "0"+targetMinute;
		}
		timeBtn.setText(hrOut+" : "+ minuteOut +str);
	}
	
	/**
	 * Uses today's date only when no birthdate is saved, so the picker otherwise opens on the
	 * saved date.
	 */
	private void initDate() {
		Calendar c = Calendar.getInstance();
		if (!savedBday) {
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		}
	}
	/**
	 * With showDialog, onCreateDialog runs only the first time an id is shown; later calls reuse
	 * that dialog.
	 */
	private void createDate() {
		initDate();
		showDialog(DIALOG_DATE);
	}

	/**
	 * Builds the managed dialogs. Both ids first turn off window animation and pin the activity
	 * window's gravity to the top.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		this.getWindow().setWindowAnimations(R.style.DialogNoAnimation);
		this.getWindow().setGravity(Gravity.NO_GRAVITY|Gravity.TOP);
		switch (id) {
		// optAdapter and optAdapterListener must exist first; startAlarmOpt builds them just
		// before its showDialog call.
		case DIALOG_ALARM_OPT:
			builderTone = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				          .setTitle("Set Alarm Tone")
				          .setPositiveButton("DONE", new ToneDoneListener())
				          .setAdapter(optAdapter, optAdapterListener);
			dialog = builderTone.show();
			dialog.setCanceledOnTouchOutside(true);
			break;	
		case DIALOG_DATE:
			DatePickerDialog datePicker = new DatePickerDialog(this, myDateSetListener, year, month, day);
			// Back can't dismiss the picker, so a date has to be set.
			datePicker.setCancelable(false);
			datePicker.setTitle(
					"Key in your Birthdate"
			);
	        datePicker.setOnDismissListener(myDateDismissListener);
	        datePicker.setOnCancelListener(myDateCancelListener);
			dialog = datePicker;
			break;
		}
		return dialog;
	}
	/**
	 * Reads the armed flag from row 1 and returns it, 0 if unreadable. Also loads the imported
	 * tone from row 2, the target time from row 5 into hourMinArr, and row 3's first value into
	 * bdayArr[0]. Null values leave the target slot unchanged.
	 */
	protected static int initDb(Context context,int[] hourMinArr,int[] bdayArr,boolean create) {
		int recordExist =0;
		FbSnoMgr sNoDb = new FbSnoMgr(context);
		sNoDb.db.beginTransaction();
		try {
			ArrayList<Object> rowArray = sNoDb.getRowAsArray(1);
			ArrayList<Object> rowAImport = sNoDb.getRowAsArray(2);
			ArrayList<Object> rowAHourMin = sNoDb.getRowAsArray(5);
			ArrayList<Object> rowArray2 = sNoDb.getRowAsArray(3);
			// An empty row 1 means an empty store: the default layout is written and the result is
			// 0.
			if(rowArray.size()==0){
				dbCommon(sNoDb);
				recordExist = 0;
			}else{
				String outRecordExist = (String) rowArray.get(1);
				if (outRecordExist!=null) {
					recordExist = Integer.parseInt(outRecordExist);
				}
				String importFile = (String) rowAImport.get(1);
				if (importFile!=null) {
					ImportedAlarmFile = importFile;
				}
				String path = (String) rowAImport.get(2);
				if (path!=null) {
					ImportedAlarmPath = path;
				}
				String hour = (String) rowAHourMin.get(1);
				if (hour!=null) {
					hourMinArr[0] = Integer.parseInt(hour);
				}
				String min = (String) rowAHourMin.get(2);
				if (min!=null) {
					hourMinArr[1] = Integer.parseInt(min);
				}
				// bdayArr may be null; callers that pass null skip this read.
				if (bdayArr!=null) {
					String bday = (String) rowArray2.get(1);
					if (bday!=null) {
						bdayArr[0] = Integer.parseInt(bday);
					}
				}
			}
			sNoDb.db.setTransactionSuccessful();
			sNoDb.db.endTransaction();
			sNoDb.db.close();
		} catch (Exception e) {
		}
		return recordExist;
	}
	/**
	 * Default layout, 7 rows then 30 tone rows (37 in all): 1 unarmed, 2 no import, 3 the
	 * no-countdown marker, 4 tone 0, 5 target 6:00, 6 and 7 no birthdate.
	 */
	private static void dbCommon(FbSnoMgr sNoDb) {
		sNoDb.addRow("0", "0");
		sNoDb.addRow("0", "0");
		sNoDb.addRow(HOUR_INIT_VALUE_S, HOUR_INIT_VALUE_S);
		sNoDb.addRow("0", "0");
		sNoDb.addRow(INIT_HOUR_S, INIT_MINUTE_S);
		sNoDb.addRow("0", "0");
		sNoDb.addRow("0", "0");
		alarmToneDB(sNoDb);
	}

	/**
	 * Clears an armed alarm: type 0 also resets row 1's flag, and every type puts the no-countdown
	 * marker in row 3. An empty store is seeded unarmed. It always returns 0.
	 */
	protected static int writeDbDealarmed(Context context,int deAlarmedType) {
		FbSnoMgr sNoDb = new FbSnoMgr(context);
		sNoDb.db.beginTransaction();
		try {
			ArrayList<Object> rowArray1 = sNoDb.getRowAsArray(1);
			if(rowArray1.size()==0){
				dbCommon(sNoDb);
			}else{
				if (deAlarmedType==0) {
					sNoDb.updateRow(1, "0","0");
				}
				sNoDb.updateRow(3, HOUR_INIT_VALUE_S, HOUR_INIT_VALUE_S);
			}
			sNoDb.db.setTransactionSuccessful();
			sNoDb.db.endTransaction();
			sNoDb.db.close();
		} catch (Exception e) {
		}
		return 0;
	}
	
	class BdayClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			createDate();
		}
	}
	/**
	 * Returning false leaves the touch unconsumed, so the click listener still runs.
	 */
	class BdayTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			return false;
		}
	}

	/**
	 * Stores the picked date in the fields, the label, savedBdayArr and the database, and builds
	 * TESTER_KEY in the same "yyyy/mon/dd" form as MainHandler.
	 */
	class DateSetListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int yearValue, int monthValue,
				int dayValue) {
			year = yearValue;
			month = monthValue;
			day = dayValue;
			currentDate = day+" "+monthsArr[month]+" "+year;
			bDay.setText(currentDate);
			// savedBdayArr must be set before writeDbBday, which reads it.
			savedBdayArr[0] = year;
			savedBdayArr[1] = month;
			savedBdayArr[2] = day;
			String zeroDay = "";
			if (day<10) {
				zeroDay = "0";
			}
			AlarmAct.TESTER_KEY = year+"/"+monthsArr[month].toLowerCase().substring(0, 3).toLowerCase()+"/"+zeroDay+day;
			writeDbBday(MainMenu.this);
			savedBday = true;
		}
	}
	/**
	 * Reopens the picker so a birthdate must be chosen, and explains why.
	 */
	class DateCancelListener implements DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialog) {
			createDate();
			myToast(me, "Your birthdate is required which will be used in waking you up");
		}
	}
	/**
	 * Runs after every dismissal, including after a date is set. Without a saved date it reposts
	 * message 2, which again finds no birthdate and reopens the picker with the disclaimer.
	 */
	class DateDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (savedBday) {
				// Two identical short toasts are queued one after the other, so the text stays on
				// screen twice as long.
				myToast(me, "please double check your birthdate");
				myToast(me, "please double check your birthdate");
			} else {
				handler.sendEmptyMessageDelayed(2, 10);
				myToast(me, "Your birthdate is required which will be used to wake you up");
				myToast(me, "Your birthdate is required which will be used to wake you up");
			}
		}
	}
	
	/**
	 * DONE on help goes back to the options dialog.
	 */
	class HelpDoneListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			builderOpt.show();
		}
	}
	/**
	 * One tone-dialog row: file is HTML label text, icon the left drawable id and right the right
	 * drawable id.
	 */
	private class OptItem {
		public static final int CHECK = 1;
		public static final int UNCHECK = 0;
		public int icon;
		public int right;
		public int rightType = UNCHECK;
		public String file;
		public OptItem(String file, int icon, int right){
			this.file = file;
			this.icon = icon;
			this.right = right;
		}		
	}
	
	
	class OptAdapter extends ArrayAdapter<OptItem> {
		
		OptAdapter(Context context, int itemResource, int textViewIds, OptItem[] objects){
			super(context, itemResource, textViewIds, objects);
		}
				
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView tone = (TextView) view.findViewById(android.R.id.text1);
			String fileName = optList[position].file;
			tone.setText(Html.fromHtml(fileName));
			// Text size is one sixtieth of the screen height, 32 px on 1920.
			tone.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/60);
			Drawable left = null;
			Drawable right = null;
			if (position!=0) {
				Drawable iconImg = getResources().getDrawable(optList[position].icon);
				left = resize(iconImg);
				if (position!=1)  {
					Drawable rightImg = getResources().getDrawable(optList[position].right);
					right = resize1(rightImg);
				}
			}
			tone.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
			// 10 dp rounded to pixels, 30 px at density 3.
			tone.setCompoundDrawablePadding((int) (10 * getResources().getDisplayMetrics().density + 0.5f));
			
			optAdapterViews[position] = view;
			return view;
		}
	}
	/**
	 * Scales to a square height/40 on a side, 48x48 on 1920; the drawable must be a BitmapDrawable
	 * or the cast throws.
	 */
	private Drawable resize(Drawable image) {
		Bitmap in_image = ((BitmapDrawable) image).getBitmap();
		Bitmap d;
		int tmpHeight = height/40;
		int tmpWidth = tmpHeight;
		d  = Bitmap.createScaledBitmap(in_image,  tmpHeight, tmpWidth, false);
		return new BitmapDrawable(getResources(), d);
	}
	/**
	 * Scales to three times as wide as high, 144x48 on a 1920 px screen.
	 */
	private Drawable resize1(Drawable image) {
		Bitmap in_image = ((BitmapDrawable) image).getBitmap();
		Bitmap d;
		int tmpHeight = height/40;
		int tmpWidth = tmpHeight*3;
		d  = Bitmap.createScaledBitmap(in_image,  tmpWidth, tmpHeight, false);
		return new BitmapDrawable(getResources(), d);
	}
	
	/**
	 * Any row but the built-in tone (0) opens the premium dialog.
	 */
	class OptAdapterClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which!=0) {
				showPremDial();	
			}
		}
	}
	
	/**
	 * Rebuilds the eight tone-dialog rows from storage: the built-in tone, then Sunday to Saturday
	 * with their stored file names and same-as-Sunday icons.
	 */
	private void initList() {
		String[] audioAndPath = new String[2];
		// Integer division runs left to right: midX 540 gives 540/5 = 108, times 3 is 324, so endX
		// is 864.
		endX = midX+midX/5*3;
		optList = new OptItem[8];
		optAdapterViews = new View[8];
		optList[0] = new OptItem("Positive Morning (Default)", 0, 0);
		String[] sameAsSundayDb = new String[2];
		int tone = 0;
		// Row i describes weekday tone = i - 1, so row 1 is Sunday and row 7 Saturday.
		for (int i = 1; i<8;i++) {
			alarmToneReadDb(MainMenu.this, tone, audioAndPath);
			String color = "#666666";
			// A stored name other than UNKNOWN_AUDIO counts as an import: grey if its path still
			// exists, red with the "Does not Exist" prefix otherwise.
			if (audioAndPath[0].compareTo(UNKNOWN_AUDIO)!=0) {
				File f = new File(audioAndPath[1]);
				if (f.exists()) {
					color = "#666666";
					importFiles[tone] = audioAndPath[0];
				} else {
					color = "#FF0000";
					importFiles[tone] = UNKNOWN_AUDIO_FILE+":<br>"+audioAndPath[0];
				}
			}
			// Sunday (tone 0) is the reference day and keeps its default icon.
			if(tone>0){
				alarmToneDbRd_sameAsSunday(MainMenu.this, tone, sameAsSundayDb);
				if (sameAsSundayDb[0].compareTo("0")==0) {
					sameAsSunday[tone] = R.drawable.alarmsame0;
				} else {
					sameAsSunday[tone] = R.drawable.alarmsame1;
				}
			}
			// The label is HTML with a <br> and a font colour; OptAdapter renders it through
			// Html.fromHtml.
			optList[i] = new OptItem(daysArr[tone].toUpperCase()+" Alarm"+" "+"<br>"+
						 			 "<font color="+color+">"+importFiles[tone]+"</font>",
						 			 R.drawable.file_icon, sameAsSunday[tone]);
			tone= tone + 1;
		}
	}
		
	/**
	 * Must run before showDialog(DIALOG_ALARM_OPT), because onCreateDialog hands these to the
	 * builder.
	 */
	private void createAlarmListNListener() {
		initList();
		optAdapter = new OptAdapter(this, android.R.layout.select_dialog_item,
							           	   android.R.id.text1, optList);
		optAdapterListener = new OptAdapterClickListener();
	}
	/**
	 * Builds a weekday list whose rows show their text in the android.R.id.checkbox view.
	 */
	private void createRepetitionOpt() {
		String[] list = daysArr;
		repOptAdapter = new RepOptAdapter(this, android.R.layout.select_dialog_item,
 	       	   							  android.R.id.checkbox, list);
		repOptAdapterListener = new RepOptClickListener();
	}
	/**
	 * A picked file's Uri is kept only when the result is RESULT_OK. For EXT_AUDIO the stored
	 * import is read into a local array.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case PICKFILE_RESULT_CODE:
				if (resultCode==RESULT_OK) {
					importedAudioUrl = data.getData();
				}
				break;
			case EXT_AUDIO:
				String[] info = new String[2];
				readDbAlarmImport(this,info);
				break;
				
		}
	}

	/**
	 * Returns the index of the first weekday name found in the view's text, 0 (Sunday) if none.
	 * The text must be a SpannedString or the cast throws.
	 */
	private int getSameAsSundayPost(TextView tone) {
		int out = 0;
		String title = ((SpannedString) tone.getText()).toString();
		boolean itContains = false;
		for(int i = 0; i<7; i++) {
			itContains = title.toUpperCase().contains(daysArr[i].toUpperCase());
			if (itContains) {
				out = i;
				break;
			}
		}
		return out;
	}
	/**
	 * Saves the chosen tone index, then offers Done or Listen. which must be 0 or 1 to index
	 * stringArray.
	 */
	class AlarmToneOptListener implements DialogInterface.OnClickListener {
		class ListenClickListener implements DialogInterface.OnClickListener {
			private MediaPlayer mPlayer;
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (alarmToneItem==1) {
				}
				// Listen always plays the bundled tone, looped, with the music stream set to half
				// volume.
				mPlayer = MediaPlayer.create(me, R.raw.positive_morning);
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setLooping(true);
				mPlayer.setVolume(1, 1);
				setVolumeHalf();
				mPlayer.start();
		        new AlertDialog.Builder(me, AlertDialog.THEME_HOLO_LIGHT)
		        .setTitle("Playing Alarm Tone")
		        .setMessage(stringArray[alarmToneItem]+"\n")
		        .setCancelable(false)
		        .setPositiveButton("DONE", new PlayDoneListener())
		        .show();	
			}
			/**
			 * Stops the player created by the latest Listen press.
			 */
			class PlayDoneListener implements DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mPlayer.stop();
				}
			}
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			alarmToneItem = which;
			writeDbAlarmTone(me, which);
	        new AlertDialog.Builder(me, AlertDialog.THEME_HOLO_LIGHT)
	        .setTitle("Alarm Tone")
	        .setMessage("Set to "+stringArray[which]+"\n")
            .setPositiveButton("Done", null)
	        .setNegativeButton("Listen", new ListenClickListener())
	        .show();
		}
	}
	/**
	 * Same play-and-stop pattern as AlarmToneOptListener, for the tone dialog's listener.
	 */
	class AlarmToneDialogListener implements DialogInterface.OnClickListener {
		class ToneListenListener implements DialogInterface.OnClickListener {
			private MediaPlayer mPlayer;
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (alarmToneItem==1) {
				}
				mPlayer = MediaPlayer.create(me, R.raw.positive_morning);
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setLooping(true);
				mPlayer.setVolume(1, 1);
				setVolumeHalf();
				mPlayer.start();
		        new AlertDialog.Builder(me, AlertDialog.THEME_HOLO_LIGHT)
		        .setTitle("Playing Alarm Tone")
		        .setMessage(stringArray[alarmToneItem]+"\n")
		        .setCancelable(false)
		        .setPositiveButton("DONE", new ToneStopListener())
		        .show();	
			}
			class ToneStopListener implements DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mPlayer.stop();
				}
			}
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}
	/**
	 * Sizes each row's checkbox text to one fiftieth of the screen height.
	 */
	class RepOptAdapter extends ArrayAdapter<String> {
		
		RepOptAdapter(Context context, int itemResource, int textViewIds, String[] objects){
			super(context, itemResource, textViewIds, objects);
		}
				
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			CheckBox repOpt = (CheckBox) view.findViewById(android.R.id.checkbox);
			repOpt.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/50);
			return view;
		}

	}
	class RepOptClickListener implements DialogInterface.OnClickListener {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	/**
	 * DONE in the tone dialog returns to the options dialog.
	 */
	class ToneDoneListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			builderOpt.show();
		}
	}

	/**
	 * Same mapping as ResetDialogListener: positive clears the alarm via message 3, negative goes
	 * home.
	 */
	class ReminderClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				handler.sendEmptyMessageDelayed(3, 10);
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				goHome();
				break;
			}
		}
	}

	class GoHomeCancelListener implements DialogInterface.OnCancelListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			goHome();
		}
	}
	

	/**
	 * Brings up the home screen; this activity stays in the background.
	 */
	protected void goHome() {
		Intent goHome = new Intent();
		goHome.setAction("android.intent.action.MAIN");
		goHome.addCategory("android.intent.category.HOME");
		startActivity(goHome);
	}

	/**
	 * Custom view that draws the logo bitmap while loading is set. Touches alternate between
	 * clearing the armed alarm and, when nothing is scheduled, posting a delayed message to its
	 * handler.
	 */
	public class MainView extends View {

		private Handler UIThandler;
		private AudioManager audio;
		private int ch;
		private int cw;
		private int cx;
		private int cy;
		private MediaPlayer mPlayer;
		private int type1 = 0;
		private int state = 1;
		private Context c;

		public MainView(Context context) {
			super(context);
			c = context;
			init();
		}
		
		public MainView(Context context, int Ntype) {
			super(context);
			type1 = Ntype;
			c = context;
			init();
		}

		public MainView(Context context,AttributeSet attrs) {
			super(context, attrs);
			c = context;
			init();
		}
		public MainView(Context context,AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			c = context;
			init();
		}

		/**
		 * Sets the outer activity's loading flag, so the logo shows once the size is known.
		 */
		private void init() {
			loading = true;
			UIThandler = new AlarmDialogHandler();
		}
		/**
		 * Plays the bundled tone in a loop with the music stream at maximum.
		 */
		private void startSound() {
			mPlayer = MediaPlayer.create(MainMenu.this, R.raw.positive_morning);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setLooping(true);
			mPlayer.setVolume(1, 1);
			setVolumeMax();
			mPlayer.start();
		}

		private void setVolumeMax() {
			audio = (AudioManager) c.getSystemService(AUDIO_SERVICE);
			int current = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, current, AudioManager.FLAG_VIBRATE);
		}
		/**
		 * state starts at 1, so the first touch stops MyService and clears the alarm. The next
		 * touch, if startBgService hasn't set created, posts message 1 after 10 s.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (state==0) {
				state=1;
				if (!created) {
					stopNow = false;
					UIThandler.sendEmptyMessageDelayed(1, 10000);
				}
		    }else {
		    	state=0;
		    	stopNow = true;
				stopService(new Intent(MainMenu.this, MyService.class));
		    	writeDbDealarmed(MainMenu.this, 0);
		    }
			return super.onTouchEvent(event);
		}
		
		/**
		 * Example for 1080x1920: the logo is 702x172 px, drawn at x=189, y=19.
		 */
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			Resources r = c.getResources();
			ch = (int)(h*0.09);
			cw = (int)(w*0.65);
			cx = (w-cw)/2;
			cy = (h/100);
			// loading is cleared before the bitmap is rebuilt, and showLoading sets it again and
			// redraws with the new hiderBmp.
			loading = false;
			Drawable hider = r.getDrawable(R.drawable.wa_logo);
			hiderBmp = getBmp(hider, cw, ch);
			showLoading();
		}
		protected void hide() {
			loading = false;
			invalidate();
		}
		protected void showLoading() {
			loading = true;
			invalidate();
		}
		@Override
		public void onDraw(Canvas c){
			super.onDraw(c);
			if(loading) {
				c.drawBitmap(hiderBmp, cx, cy, mPaint);
			}
		}
		/**
		 * On message 2 shows an "ALARM" dialog whose buttons have no listeners, so either press
		 * only dismisses it.
		 */
		class ResumeDialogHandler extends Handler{
		    private AlertDialog.Builder builder;
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 2:
					builder = new AlertDialog.Builder(MainMenu.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle("ALARM")
					       .setMessage("Press BACK to resume.")
					       .setPositiveButton("EXIT", null)
					       .setNegativeButton("RESTART", null)
					       .setOnCancelListener(null);
					builder.show();
					break;
				}
			}
		}
		class AlarmDialogHandler extends Handler{
		    private AlertDialog.Builder builder;
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 2:
					builder = new AlertDialog.Builder(MainMenu.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle("ALARM")
					       .setMessage("Press BACK to resume.")
					       .setPositiveButton("EXIT", null)
					       .setNegativeButton("RESTART", null)
					       .setOnCancelListener(null);
					builder.show();
					break;
				}
			}
		}
	}

	/**
	 * Marks the alarm as armed: row 1 flag 1, row 3 the countdown, and row 5 the target time
	 * unless the hour is the keep-alarming marker, which keeps the original target. An empty store
	 * is seeded already armed.
	 */
	protected static int writeDbAlarmed(Context context,int hourAlarmed,int minAlarmed,long time) {
		FbSnoMgr sNoDb = new FbSnoMgr(context);
		sNoDb.db.beginTransaction();
		try {
			ArrayList<Object> rowArray1 = sNoDb.getRowAsArray(1);
			if(rowArray1.size()==0){
				sNoDb.addRow("1", "0");
				sNoDb.addRow("0", "0");
				sNoDb.addRow(Integer.toString(hourAlarmed), Integer.toString(minAlarmed));
				sNoDb.addRow(Long.toString(time), "0");
				sNoDb.addRow(Integer.toString(targetHour), Integer.toString(targetMinute));
				sNoDb.addRow("0", "0");
				sNoDb.addRow("0", "0");
				alarmToneDB(sNoDb);
			}else{
				sNoDb.updateRow(1, "1", "0");
				sNoDb.updateRow(3, Integer.toString(hourAlarmed), Integer.toString(minAlarmed));
				if (hourAlarmed!=HOUR_KEEP_ALARMING)sNoDb.updateRow(5, Integer.toString(targetHour), Integer.toString(targetMinute));
			}
			sNoDb.db.setTransactionSuccessful();
			sNoDb.db.endTransaction();
			sNoDb.db.close();
		} catch (Exception e) {
		}
		return 0;
	}
	/**
	 * Appends the 30 tone rows that follow the first seven: seven per-weekday slots marked
	 * UNKNOWN_AUDIO, then 23 zero pairs.
	 */
	private static void alarmToneDB(FbSnoMgr sNoDb) {
		for (int i = 0 ;i<30; i++) { 
			if (i<7) {
				sNoDb.addRow(UNKNOWN_AUDIO,UNKNOWN_AUDIO);
			} else {
				sNoDb.addRow("0", "0");	
			}
		}
	}

	/**
	 * Stores the tone index in row 4's first value, seeding a full layout first when row 4 is
	 * missing. It always returns 0.
	 */
	protected static int writeDbAlarmTone(Context context,int tone) {
		FbSnoMgr sNoDb = new FbSnoMgr(context);
		sNoDb.db.beginTransaction();
		try {
			ArrayList<Object> rowArray1 = sNoDb.getRowAsArray(4);
			if(rowArray1.size()==0){
				sNoDb.addRow("0", "0");
				sNoDb.addRow("0", "0");
				sNoDb.addRow(HOUR_INIT_VALUE_S, HOUR_INIT_VALUE_S);
				sNoDb.addRow(Integer.toString(tone), "0");
				sNoDb.addRow(INIT_HOUR_S, INIT_MINUTE_S);
				sNoDb.addRow("0", "0");
				sNoDb.addRow("0", "0");
				alarmToneDB(sNoDb);
			}else{
				sNoDb.updateRow(4, Integer.toString(tone), "0");
			}
			sNoDb.db.setTransactionSuccessful();
			sNoDb.db.endTransaction();
			sNoDb.db.close();
		} catch (Exception e) {
		}
		return 0;
	}
	/**
	 * Returns row 4's tone index; an empty row 4 seeds the defaults and yields 0.
	 */
	protected static int readDbAlarmTone(Context c) {
		FbSnoMgr sNoDb = new FbSnoMgr(c);
		sNoDb.db.beginTransaction();
		int tone = 0;
		try {
			ArrayList<Object> rowArray = null;
			rowArray = sNoDb.getRowAsArray(4);
			if(rowArray.size()==0){
				dbCommon(sNoDb);
				tone = 0;
			}else{
				tone = Integer.parseInt((String) rowArray.get(1));
			}
			sNoDb.db.setTransactionSuccessful();
			sNoDb.db.endTransaction();
			sNoDb.db.close();
		} catch (Exception e) {
		}
		return tone;
	}

	/**
	 * Returns row 1's armed flag and fills hourMinReadArr from row 3. An empty store only shows a
	 * long toast and is not seeded.
	 */
	protected static int readDbHourMin(Context context,int[] hourMinReadArr,long[] timeReadArr) {
		int recordExist = 0;
		FbSnoMgr sNoDb = new FbSnoMgr(context);
		sNoDb.db.beginTransaction();
		try {
			ArrayList<Object> rowArray = sNoDb.getRowAsArray(1);
			ArrayList<Object> rowArray1 = sNoDb.getRowAsArray(3);
			if(rowArray.size()==0){
				Toast.makeText(context, "Database Errror, report it please...", Toast.LENGTH_LONG).show();
				recordExist = 0;
			}else{
				String out1 = (String) rowArray.get(1);
				if (out1!=null) {
					recordExist = Integer.parseInt(out1);
				}
				String shr = (String) rowArray1.get(1);
				if (shr!=null) {
					hourMinReadArr[0] = Integer.parseInt(shr);
				}
				String smin = (String) rowArray1.get(2);
				if (smin!=null) {
					hourMinReadArr[1] = Integer.parseInt(smin);
				}
			}
			sNoDb.db.setTransactionSuccessful();
			sNoDb.db.endTransaction();
			sNoDb.db.close();
		} catch (Exception e) {
		}
		return recordExist;
	}

	/**
	 * RESET posts message 3 after 10 ms to clear the alarm; KEEP GOING sends the user home.
	 */
	private class ResetDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				handler.sendEmptyMessageDelayed(3, 10);
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				goHome();
				break;
			}
		}
	}
	
	/**
	 * Listener fields are created with the instance, so they exist before any dialog uses them.
	 */
	protected DialogInterface.OnClickListener dialogClickListener = new ResetDialogListener();
	class HomeDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			goHome();
		}
	}
	protected DialogInterface.OnDismissListener dialogDismissListener = new HomeDismissListener();
	class HomeCancelListener implements DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialog) {
			goHome();
		}
	}
	protected DialogInterface.OnCancelListener dialogCancelListener = new HomeCancelListener();
	/**
	 * Arms the alarm after OK in the confirmation, or shows the reminder when one is already
	 * armed.
	 */
	class AlarmConfirmListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
        	int[] a = new int[2];
			if (initDb(MainMenu.this,a,null,false)==1) {
				createDialog(a);
			} else{
				int notificationID = 99;
				Notification.Builder mBuilder =
				        new Notification.Builder(MainMenu.this);
				mBuilder.setSmallIcon(R.drawable.wa_logo);
				mBuilder.setAutoCancel(false);
			    NotificationManager mNotificationManager =
			        (NotificationManager) me.getSystemService(Context.NOTIFICATION_SERVICE);
				// Ongoing notification with id 99 that MainHandler message 3 cancels; tapping it
				// reopens MainMenu.
				Notification.Builder builder = new Notification.Builder(me);
				   builder.setSmallIcon(R.drawable.wa_logo)
				   		  .setAutoCancel(false)
				   		  .setContentTitle("WakeApp is running")
				          .setOngoing(true);
				   Notification notification = builder.build();
				   Intent intent = null;
				   PendingIntent pi = null;
		        		 intent = new Intent(me,MainMenu.class);
						// Request code 99 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
						// updates its extras.
						pi = PendingIntent.getActivity(me, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				   notification.setLatestEventInfo(me, "WakeApp Alarm", "power saving mode", pi);
				    mNotificationManager.notify(
				    		notificationID,
				            		notification);
				// The countdown is recomputed before saving and scheduling, so alarmHour,
				// alarmMinute and offsetSeconds reflect this moment.
				takeAlarm(hour1, minute1);
				writeDbAlarmed(MainMenu.this, alarmHour, alarmMinute, 0);
				startBgService();
				int[] c = new int[]{hour1,minute1};
				myToast(MainMenu.this,tvText);
				myToast(MainMenu.this,tvText);
				// A third toast and putAd apply only when the alarm is at least 10 minutes away.
				if (alarmHour!=0||alarmMinute>=10) {
					myToast(MainMenu.this,tvText);
					putAd = true;
	        	}
				MainMenu.this.onBackPressed();
			}
			tp.clearFocus();
		}
	}
	/**
	 * Rebuilds the rows each time so file-existence colours are current, then shows the tone
	 * dialog.
	 */
	private void startAlarmOpt() {
		createAlarmListNListener();
		showDialog(DIALOG_ALARM_OPT);			
	}

	/**
	 * Recomputes the countdown so the confirmation text matches hour1/minute1; OK hands over to
	 * AlarmConfirmListener.
	 */
	class AlarmSetListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			takeAlarm(hour1, minute1);
			new AlertDialog.Builder(me, AlertDialog.THEME_HOLO_LIGHT)
			.setTitle("Confirmation")
		    .setMessage(
		    		tvText+".\n\n"+
		    		"Please be reminded that WakeApp will disable"+
		    		" volume control, will keep alarming and "+
		    		" will only stop once you key in your birthdate in a gamified way."
		    		)
		    .setNegativeButton("Cancel", null)
		    .setPositiveButton("OK",new AlarmConfirmListener())
		    .show();
		}
	}
	private void createPremiumDial() {
		premDial = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		premDial.setTitle("Premium Features")
		        .setMessage(
		        		"Sorry, for premium only.\n\n"+
		        		"PREMIUM version is AD-free, and will allow you to repeat alarm and to "+
		        		"import any audio files as alarm tone/sound.\n\n"+
		        		"Try it now."
		        		)
		        .setCancelable(true)
		        .setOnCancelListener(new PremCancelListener())
		        .setOnDismissListener(new PremDismissListener())
		        .setPositiveButton("TRY PREMIUM", new PremTryListener());
	        
	}

	/**
	 * premDialShown blocks a second copy while one is open; cancel, dismiss and TRY PREMIUM reset
	 * it.
	 */
	private void showPremDial() {
		if (!premDialShown) {
			premDialShown = true;
			premDial.show();				
		}
	}

	class PremCancelListener implements DialogInterface.OnCancelListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			premDialShown = false;			
		}
	}
	class PremDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			premDialShown = false;			
		}
	}
	class PremTryListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			getPremium();
			premDialShown = false;			

		}
	}

	/**
	 * Opens DirBrowser with NO_HISTORY, so it leaves the back stack once it ends; its result comes
	 * back to onActivityResult as EXT_AUDIO.
	 */
	private void getAudio(int port) {
		Intent ext1 = new Intent(MainMenu.this, DirBrowser.class);
		ext1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivityForResult(ext1, EXT_AUDIO);
	}

	class AboutDoneListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			builderOpt.show();
		}
	}

	/**
	 * Cases follow the item order given to builderOpt.setItems in setCont.
	 */
	class OptionItemListener implements DialogInterface.OnClickListener {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case 0:	{
					startAlarmOpt();
					break;
				}
				case 1:
					builderHelp.show();
					break;
				case 2:
					builderAbout.show();
					break;
			}
		}
	}
	class OptionClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			builderOpt.show();
		}
	}
	
	class OptionTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			return false;
		}
	}

	/**
	 * Consumes every touch, so the checkbox never toggles itself; it is forced unchecked and the
	 * premium dialog is offered. Several events per gesture call showPremDial, and its guard keeps
	 * one dialog.
	 */
	class RepeatTouchListener implements View.OnTouchListener {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			showPremDial();
			repeatCB.setChecked(false);
			return true;
		}
	}
	/**
	 * Opens the store listing of the premium package in a new task, built from PLAY_STORE_URL.
	 */
	private void getPremium() {
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
	    		PLAY_STORE_URL+"com.daldefen.alarm_premium"+"&hl=en"
	    ));
	    intent.addFlags(
	    		Intent.FLAG_ACTIVITY_NEW_TASK | 
	    		Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
	    		);
	    startActivity(intent);
	}

    private DialogInterface.OnClickListener alarmOptListener = new AlarmToneOptListener();
    protected DialogInterface.OnClickListener dialogClickListener1 = new AlarmToneDialogListener();
	/**
	 * Tone names indexed by alarmToneItem or the dialog's which value, so only 0 and 1 are valid.
	 */
	protected String[] stringArray = {"Positive Morning", "TIME"};
	protected String selected = " (selected)";
}
