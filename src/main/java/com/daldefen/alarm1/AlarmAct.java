package com.daldefen.alarm1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

import unnamed.LogCatBroadcaster;

/**
*Alarm screen: plays a looping sound until the user enters the saved birth date.
*/
public class AlarmAct extends Activity {
	
	/**
	 * Same object as this, kept for use where the enclosing instance is needed.
	 */
	final private Activity me = this;
	
	
	/**
	*Guards against opening the challenge more than once per touch.
	*/
	private int sendCnt = 0;
	
	
	/**
	*Extra "ARG1"; 99 means the activity is being recreated.
	*/
	private int arg1;
    
	
	/**
	*The {@link android.os.Handler my Handler} of this Activity.
	*/
	private Handler handler;
	
	
	/**
	*The drawn view of this Activity.
	*/
	private AlarmView mv;
	
	
	
	private AudioManager audio;

	
	/**
	 * Cancelling the challenge shows a reminder and asks again.
	 */
	class CancelListener implements DialogInterface.OnCancelListener{
		
		@Override
		public void onCancel(DialogInterface dialog) {
			MainMenu.myToast(AlarmAct.this, "You must answer to stop the alarm...");
			// Posting message 1 reopens the challenge, so cancelling never dismisses the alarm;
			// once the answer was right it ends the process instead.
			handler.sendEmptyMessageDelayed( 1,1 );
		}
	}
	

	protected static final String TESTER_KEY_C = "9999:99:99";
	
	/**
	*Answer that stops the alarm, in the form yyyy/mmm/dd.
	*/
	public static String TESTER_KEY = "9999/jan/99";

	
	
	/**
	*Set once the alarm has been dearmed.
	*/
	private boolean stopped;
	
	
	/**
	 * Whether a birth date was read from the database.
	 */
	private boolean savedBday;

	
	/**
	* [0]=year
	* [1]=month
	* [2]=day
	*/
	private int[] savedBdayArr = new int[3];

	
	/**
	*<br>Called when the activity is first created. 
	*/
	@Override
	public void onCreate(Bundle savedInstanceState) {

        LogCatBroadcaster.start( this );
		  
        // The log broadcaster starts before super.onCreate, so output from the rest of creation is
        // captured.
        super.onCreate( savedInstanceState );  
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
        	arg1 = extras.getInt( "ARG1" );
        	if (arg1 == 99)
        		Toast.makeText( this, "Recreating",Toast.LENGTH_LONG ).show();
        }
        
        // These flags turn the screen on and show the alarm over the lock screen, so it is visible
        // without unlocking.
        getWindow().addFlags( 
        		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON 
        		|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON 
        		|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        		|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
               );


        /*
         *Create and set the view of this activity.
         */
        mv = new AlarmView( this );
        // Creating the view starts the sound, so the alarm plays from onCreate on.
        setContentView( mv );

        
        stopped = false;
        // The handler is created here because onResume, which runs after onCreate, uses it at
        // once.
        handler = new MainHandler(  );

        /*
         * Build the answer from the saved birth date.
         */
        savedBdayArr[0] = 0;
        savedBdayArr[1] = 0;
        savedBdayArr[2] = 0;
        // Only a return of 1 replaces the answer. Otherwise TESTER_KEY keeps its previous value,
        // which is static and so survives across instances in the same process.
        int candoBday = MainMenu.readDbBday( this, savedBdayArr );
        if (candoBday == 1) {
        	savedBday = true;
			int year = savedBdayArr[0];
			int month = savedBdayArr[1];
			int day = savedBdayArr[2];
        	// Days below 10 get a leading zero, e.g. year 1970, name "December", day 5 gives
        	// "1970/dec/05". The month name needs at least three characters, or substring throws.
        	String zeroDay = (day<10)?"0":"";
			TESTER_KEY = year + "/"
				+ MainMenu.monthsArr[ month ].toLowerCase().substring( 0, 3 ).toLowerCase()//three-letter month
				+ "/" + zeroDay + day;
        }

    	PowerManager pm = (PowerManager)getSystemService( POWER_SERVICE );
        // Released in onDestroy; it keeps the screen at least dim while the alarm is up.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My FC Tag");
        mWakeLock.acquire();

        

	}


	protected PowerManager.WakeLock mWakeLock;
	
	
	/**
	*Shows the challenge dialog asking for the saved birth date.
	*/
    private void testerMsgNow() {
    	
    	
		String monthHint = "";
        if ( Locale.getDefault().getLanguage().equals( "ar" ) ) 
        	monthHint = "\n[jan, feb, mar, apr, may, jun, jul, aug, sep, oct, nov, dec]";

    	// The sample answer shows the format the typed text is compared against.
    	testerMsg(
    			
    			getString( R.string.test1 ),    	
    			"\n\n" + getString( R.string.test2 ) + "\n\n" + getString( R.string.test3 ) + monthHint
    			+ "\n\n" + getString( R.string.test4 ) + "\n\n" + "1970/dec/31" + "\n"
    	);

	}
	

    
    
	/**
	 * Ends the alarm unless the database marks it as active (999).
	 */
	@Override
	protected void onResume() {		
		// initDb fills these arrays; h[0] == 999 is the only value that keeps the alarm alive.
		int[] w = new int[2];
		int[] h = new int[2];
		// Any pending message 2 is dropped first, so at most one end-of-process message is queued
		// per resume.
		handler.removeMessages( 2 );
		if (MainMenu.initDb( this, w, h, false ) == 1 ) {
			stopped = false; 
			if ( h[0] != MainMenu.HOUR_KEEP_ALARMING ) {
			handler.sendEmptyMessageDelayed( 2,1 );
			}
		} else {
			// If the database can't be read, the alarm ends as well.
			handler.sendEmptyMessageDelayed( 2,1 );
		}
		super.onResume();
	}

	
	@Override
	protected void onDestroy() {
		try{
			// Release throws if the lock isn't held; that is ignored so the player still stops.
			mWakeLock.release();
		} catch ( Exception e ){
			
		}
		
		// mPlayer is null when the sound could not be created.
		if (mv.mPlayer != null && mv.mPlayer.isPlaying() )
			mv.mPlayer.stop();
		if (mv.mPlayer != null) mv.mPlayer.release();
			
		super.onDestroy();
	}

	  
	/**
	 * Back is ignored.
	 */
	@Override
	public void onBackPressed() {
		// super is never called, so Back never leaves this screen.
		if (stopped) {}
	}
	
	  
	/**
	 * Volume keys set the music stream back to maximum.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Volume keys are consumed (true) and reset the volume to maximum, so the alarm can't be
	    // turned down.
	    boolean ret = true;

		switch ( keyCode ) {
		case KeyEvent.KEYCODE_VOLUME_DOWN :
		case KeyEvent.KEYCODE_VOLUME_UP :
			setVolumeMax(); break;
	    default: ret = super.onKeyDown(keyCode, event); break;
		}
		
		return ret;
		
	}
	

	/**
	 * Sets the music stream to its maximum volume.
	 */
	private void setVolumeMax() {
		audio = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		int iVolume = audio.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
		audio.setStreamVolume( AudioManager.STREAM_MUSIC, iVolume, AudioManager.FLAG_VIBRATE );
	}
	
	
	/**
	 * Marks the alarm as dearmed, stops the service and cancels its notification.
	 * @param repeat2 <code>int</code> repeat setting of the alarm
	 */
	private void preStop( int repeat2 ) {
		// The dearmed state is written before the service stops and the notification with id 99 is
		// removed.
		MainMenu.writeDbDealarmed( this,  repeat2 );
		Intent i = new Intent(this, MyService.class);
		this.stopService( i );
		NotificationManager nm =  (NotificationManager)me.getSystemService( Context.NOTIFICATION_SERVICE );
		nm.cancel( 99 );
		stopped = true;
	}

	
	/**
	 * Ends the process.
	 */
	private void stopAlarm() {
		// Exits the whole process, not only this activity.
		System.exit( 0 );
	}

	
	/**
	 * Builder of the challenge dialog.
	 */
	private AlertDialog.Builder builder1;


	/**
	 * Makes a popup form with a text field that acts as a challenge.
	 * @param ttl <code>String</code> of the title.
	 * @param desc <code>String</code> of the message.
	 */
	private void testerMsg( String ttl, 
		  String desc ) {
		editTxt = new EditText( this );
		editTxt.setImeOptions( EditorInfo.IME_ACTION_DONE );
		editTxt.setSingleLine( true );

		builder1 = new AlertDialog.Builder( this, AlertDialog.THEME_HOLO_LIGHT );
		builder1.setTitle( ttl);
		builder1.setPositiveButton( "OK", new OkClickListener(   ) );
		builder1.setOnCancelListener( new CancelListener(  ) );

		builder1.setView( editTxt );
		builder1.setMessage( desc );
		builder1.show();
	}

	
	/**
	 * Checks the entered answer and stops the alarm when it matches.
	 */
	class OkClickListener implements DialogInterface.OnClickListener {
	
		private String savedKey;


		/**
		*When 10 characters are entered, a zero is inserted before the last one (1970/jan/1 becomes 1970/jan/01).
		@param dlg 
		@param whichButton <code>int</code> passed.
		*/
		public void onClick( DialogInterface dlg, int whichButton ) {
			String str = editTxt.getText().toString();
			String answer;

			
			if ( str.length() == 10 ) {
				answer = str.substring( 0, 9 ) + "0" + str.substring( 9, 10 );
			} else answer = str;

			// The match is exact and case-sensitive, so "1970/Jan/01" fails against "1970/jan/01".
			if (answer.equals( AlarmAct.TESTER_KEY ) ) {
        		// sendCnt stays 1, so later touches post no new challenge.
        		sendCnt = 1;
        		// Fallback: the process ends 2800 ms after a right answer even if message 3 hasn't
        		// run.
        		handler.sendEmptyMessageDelayed( 2,2800 );

				if ( mv.mPlayer.isPlaying() ) mv.mPlayer.stop();
				// From now on message 1, e.g. from a touch or cancel, ends the process instead of
				// reopening the challenge.
				doNotResume = true;
				
				int repeat2 = MainMenu.alarmRepeatReadDb( AlarmAct.this );  
				preStop( repeat2 );

				int delay = 20;
				// With repeat 1 the alarm is rescheduled and the home screen opened, and message 3
				// waits 2000 ms instead of 20 ms.
				if ( repeat2 == 1 ) {
					MyBootReceiver.reCreateAlarm( AlarmAct.this, 1 );
					delay = 2000;
					Intent intent = new Intent();
					intent.setAction( Intent.ACTION_MAIN );
					intent.addCategory( Intent.CATEGORY_HOME );
					startActivity( intent ); //Go home
				}
				handler.sendEmptyMessageDelayed( 3, delay ); 

			} else {
				// A wrong answer reopens the dialog after 1 ms.
				handler.sendEmptyMessageDelayed( 1,1 );
				MainMenu.myToast( AlarmAct.this, "WRONG, please try again." ); 
			}
			savedKey = answer;
		}
	}

	
	private EditText editTxt;
	
	
	/**
	 * 1 shows the challenge (or ends once answered), 2 ends the alarm, 3 goes home.
	 */
	class MainHandler extends Handler {

        
		/**
		* @param msg {@link android.os.Message}
		*/
		public void handleMessage( Message msg ) {
			switch ( msg.what ) {
			case 1:
				// After a right answer the fallback message 2 is removed because the process ends
				// here.
				if (doNotResume) {
					removeMessages( 2 );
					stopAlarm(  );
				} else {
	        		// Reset before the dialog opens, so the next touch can post message 1 again.
	        		sendCnt = 0;
	        		testerMsgNow();  
				} break;
			case 2:
        		stopAlarm();
        		break;
			case 3:
				goHome(  );
				break;
			}
		}
		
	}

	
	/**
	*Finishes the activity and ends the process.
	*/
	protected void goHome() {
		this.finish(  );
		System.exit( 0 );
	}


	/**
	 * Set once the right answer was given; the next touch ends the alarm.
 	 */
	protected boolean doNotResume = false;

	
	/**
	 * Shows the alarm image and the OK image and plays the alarm sound.
 	 */
	public class AlarmView extends View {		
    	
	
		
		private int state = 1; 
		
		
		/**
		*Player of the alarm sound.
		*/
		protected MediaPlayer mPlayer;

		
		private int type1 = 0;
		
		
	    /**
		 * Image of the alarm.
		 */
		private Bitmap hiderBmp;
	    
		
	    /**
		 * Image of the OK button.
		 */
		private Bitmap okBmp;

		
		private Handler UIThandler;


		private String[] outStr;

		
		/**
		 * Working Canvas Paint
		 */
		private Paint mPaint = new Paint();
		
		
	    /**
	     * Left of the alarm image.
		 */
		private int cx;
		

		/**
	     * Top of the alarm image.
		 */
		private int cy;

		
	    /**
	     * Width of the alarm image.
		 */
		private int cw;
		

	    /**
	     * Height of the alarm image.
		 */
		private int ch;

		
	    /**
	     * Left of the OK image.
		 */
		private int wuX;
		

		/**
	     * Top of the OK image.
		 */
		private int wuY;

		
	    /**
	     * Width of the OK image.
		 */
		private int wuW;
		

	    /**
	     * Height of the OK image.
		 */
		private int wuH;

		
		/**
		 * Whether the images are drawn.
		 */
		private boolean loading;		
	    

		private Context c;

		
		/**
		 * @param context
		 * @param attrs 
		 * @param defStyle
		 */
		public AlarmView( Context context,
					   AttributeSet attrs,
					   int defStyle) {
			super( context, attrs, defStyle );
			c = context;
			init(  );
		}
		
		
		/*
		 * @see View#View(Context, AttributeSet)
		 */
		public AlarmView( Context context, AttributeSet attrs ) {
			super( context, attrs );
			c = context;
			init(  );
		}
		
		
		/*
		 * @see android.view.View#View(android.content.Context)
		 */
		public AlarmView( Context context ) {
			super( context );
			c = context;
			init(  );
		}
		
		
		/**
		 * @param context
		 * @param t1
		 */
		public AlarmView(Context context, int t1) {
			super( context );
			this.type1 = t1;
			c =context;
			init();
		}
		
		
		/**
		 * Sets the background and starts the sound.
		 */
		private void init() {

        	setBackgroundColor( Color.rgb( 210, 210, 210 ));
		    UIThandler = new UiHandler();
		    
			// Runs from every constructor, so building the view always starts the sound.
			startSound( );
		}
	
		
		
		/**
		 * Starts the looping alarm sound at full volume.
		 */
		private void startSound() {

			// Skips a second start while playing; an existing stopped player is reused.
			if (mPlayer == null || !mPlayer.isPlaying()) {
					if (mPlayer == null) {
				mPlayer = MediaPlayer.create( AlarmAct.this, R.raw.positive_morning );

					}
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setLooping( true );
				mPlayer.setVolume( 1, 1 );
				setVolumeMax();
				mPlayer.start();
			}
		}

		
		/**
		 * Sets the music stream to its maximum volume.
		 */
		private void setVolumeMax() {
			audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			int iVolume = audio.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
			audio.setStreamVolume( AudioManager.STREAM_MUSIC, iVolume, AudioManager.FLAG_VIBRATE );
		}

		
		/**
		*A touch opens the challenge once.
		*/
		public boolean onTouchEvent( MotionEvent event ){
  			 synchronized( event ){
  				 try {
					event.wait( 20 );
				} catch (InterruptedException e) {
				}				 
				 event.getAction();
				 // The gate keeps several touches from queueing more than one message 1 before it
				 // is handled.
				 if ( 0 == sendCnt  ) {
						 sendCnt++;
						 handler.sendEmptyMessageDelayed( 1,1 );
				 }
			 } 
			 return true;
		}
		
		
		/**
		 * Lays out and renders the alarm image and the OK image.
		 * @param w <code>int</code>
		 * @param h <code>int</code>
		 * @param oldw <code>int</code>
		 * @param oldh <code>int</code>
		 */
		public void onSizeChanged(int w , int h, int oldw, int oldh) {
			Resources res = c.getResources();

			//alarm image, horizontally centered
		     cw = (int)( w * 0.75 );
		     ch = cw;
		     cx = ( w-cw ) / 2;
		     cy = h/12;
		    
		     wuW = cw;
		     wuH = wuW/3;
		     wuX = cx;
		     // One OK-image height of space is left between the two images.
		     wuY = cy+ch+wuH;
			    loading=false;
				// Bitmaps are rebuilt for each new size before loading is set, so onDraw never
				// draws stale sizes.
				this.hiderBmp =getBmp( res.getDrawable( R.drawable.wa_alarm ), cw, ch );
				this.okBmp =getBmp( res.getDrawable( R.drawable.wa_ok ), wuW, wuH );
				showLoading( );
			}	
		


		/**
		 * Hides the images.
		 */
		protected void hide() {
			loading=false;
			invalidate();
		}

		
		/**
		 * Shows the images.
		 */
		protected void showLoading( ) {
			loading=true;
			invalidate();
		}

		
		/**
		 * Draws the images while they are shown.
		 */
		@Override
		public void onDraw( Canvas canvas ) {
			super.onDraw( canvas );
		    if (loading) {
				canvas.drawBitmap( hiderBmp, cx, cy, mPaint );
				canvas.drawBitmap( okBmp, wuX, wuY, mPaint );
			}
		}

	
		/**
		 * Renders a drawable into a bitmap of the given size.
		 * @param dr 
		 * @param w <code>int</code>
		 * @param h <code>int</code>
		 * @return Bitmap
		 */
		private Bitmap getBmp( Drawable dr, int w, int h ) {
		    // w and h must both be positive; Bitmap.createBitmap throws otherwise.
		    Bitmap bmp = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
		    Canvas can = new Canvas( bmp );
		    dr.setBounds( 0, 0, w, h );
		    dr.draw( can );
			return bmp;
		}	

		
		 /*
		 * Handler of the view; it handles no messages.
		 */
	    class UiHandler extends Handler {
	
			
			/**
			 * @param msg <code>{@link android.os.Message}</code>
			 */
			public void handleMessage( Message msg ) {
				switch ( msg.what ) {
				default:
					return;
				}
			}
		}
    }
}
