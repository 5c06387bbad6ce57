/*
 * Shows a short animated 3-2-1 countdown before a quiz and then hands over to the question screen.
 * onCreate reads the mode, difficulty, question count and sound setting from the launching intent.
 * It builds the Intent for BrainCrunchQuestionScreen or GameScreen with the same extras and labels
 * the screen for that mode. A CountDownTimer drives changeTicker, which writes the shared count
 * field and replays one randomly chosen animation; when the timer finishes it starts the game and
 * closes this activity. Meanwhile a billing service binding checks owned in-app items and, when
 * there are none, loads a banner ad on tall displays.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatia.mathsworkout.model.BrainCruncherGame;
import com.seltatia.mathsworkout.model.MathsGame;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class CountdownScreen extends Activity {
    /**
     * Built in onCreate and launched by startGame once the countdown ends; it carries the extras
     * passed on to the quiz.
     */
    private Intent game = null;
	private TextView countdown = null;
	/**
	 * One of three animations, picked in onCreate and replayed on every tick.
	 */
	private Animation fadeinAnimation;
	IInAppBillingService mService;
	private LinearLayout theLayout;
    private boolean soundOn = true;
    private int difficulty = MathsGame.DIFFICULTY_EASY;
    /**
     * Set true by the billing callback when any in-app item is owned.
     */
    private boolean pro = false;
    
    /**
     * Handles the in-app billing binding; its callbacks arrive on the main thread, so they may
     * touch views.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       mService = IInAppBillingService.Stub.asInterface(service);
		   ArrayList<String> ownedSkus = null;
			    try {
					// Asks billing API version 3 for owned "inapp" items; the null continuation
					// token requests the first page.
					Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
					int response = ownedItems.getInt("RESPONSE_CODE");
					// Response code 0 means success; any other code leaves ownedSkus null, as does
					// a thrown exception.
					if (response == 0) {
					   ownedSkus = 
					      ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			    // Owning any item at all counts as pro, which suppresses the ad.
			    if( (ownedSkus != null) && (ownedSkus.size() > 0) )
			    {
			    	pro = true;
			    }
			    else
			    {
			    	Display display = getWindowManager().getDefaultDisplay();
			        // Ads are loaded only when the display height is at least 800 pixels, so
			        // shorter screens never get one.
			        if (display.getHeight() >= 800)
			        {
			            showAd();
			        }
			    }
	   }
   };
   @Override
   protected void onDestroy() {
       super.onDestroy();
       // mService is non-null only while connected, so unbinding is skipped when the connection
       // never came up or was lost.
       if (mService != null) {
          unbindService(mServiceConn);
       }
   }
	
	 /**
	  * Needs the countdown layout, with an AdView of id ad, to be set already.
	  */
	 protected void showAd() {
		AdView adView = (AdView) this.findViewById(R.id.ad);
	  	AdRequest adRequest = new AdRequest.Builder().build();
	  	adView.loadAd(adRequest);
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding starts before the layout exists; the connection callback is delivered on the
        // main thread after onCreate returns, so showAd can find the ad view.
        bindService(new 
	        Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
	        mServiceConn, Context.BIND_AUTO_CREATE);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.countdown);
        
        // Runs after setContentView so its findViewById calls find the text views.
        checkAPIVersions();
        
        // Rounding a value in 0..3 gives 0, 1, 2 or 3. Here 1 picks fadein, 2 picks scale, and
        // both 0 and 3 fall through to slide_left_in; for example, random 0.95 gives 2.85, which
        // rounds to 3.
        int rand = (int)Math.round(Math.random()*3);
        if(rand == 1)
        {
        	fadeinAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        }
        else if(rand == 2 )
        {
        	fadeinAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
        }
        else
        {
       		fadeinAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        }
    	
        theLayout = (LinearLayout) findViewById(R.id.MainLayout);
		SharedPreferences preferences = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
        // "10" is the fallback when no background preference has been saved.
        String bg = preferences.getString("BGPREF", "10");
		Theme.setBg(bg, this.theLayout);
       
  
        // getExtras() is dereferenced directly, so the launching intent must carry extras and a
        // non-null GAMEMODE.
        difficulty = getIntent().getExtras().getInt("DIFFICULTY");
        String gamemode = getIntent().getExtras().getString("GAMEMODE");
        int numQuestions = getIntent().getExtras().getInt("NUMQUESTIONS");
        soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS");
        if( gamemode.equals(MathsGame.MODE_NUMBER_CRUNCH) )
        	game = new Intent(CountdownScreen.this, BrainCrunchQuestionScreen.class);
        else
        	game = new Intent(CountdownScreen.this, GameScreen.class);
        
	 	// These four extras are forwarded unchanged so the quiz screen sees the same settings.
	 	game.putExtra( "GAMEMODE", gamemode);
       	game.putExtra( "NUMQUESTIONS", numQuestions);
       	game.putExtra( "SOUNDSTATUS", soundOn);
       	game.putExtra( "DIFFICULTY", difficulty);
 		
       	TextView difficultyTxt = (TextView) findViewById(R.id.difficulty);
       	if( gamemode.equals(MathsGame.MODE_NUMBER_CRUNCH) )
       		difficultyTxt.setText( BrainCruncherGame.convertDifficultyToString(difficulty) );
       	else if(gamemode.equals(MathsGame.MODE_TIMES_TABLEMASTER))
       	{
       		// In the times-table modes, difficulty is the table number, and RANDOMQUESTIONS is
       		// forwarded only in these two modes.
       		difficultyTxt.setText("Up to " + difficulty + " Times Table");
       		boolean randomQuestions = getIntent().getExtras().getBoolean("RANDOMQUESTIONS");	
       		game.putExtra( "RANDOMQUESTIONS", randomQuestions);
       	}
       	else if(gamemode.equals(MathsGame.MODE_TIMES_TABLEMASTER_SINGULAR))
       	{
       		difficultyTxt.setText(difficulty + " Times Table");
       		boolean randomQuestions = getIntent().getExtras().getBoolean("RANDOMQUESTIONS");	
       		game.putExtra( "RANDOMQUESTIONS", randomQuestions);
       	}
       	else
       		difficultyTxt.setText( MathsGame.convertDifficultyToString(difficulty) );
       	
       	TextView countdownQs = (TextView) findViewById(R.id.countdownQuestionNumber);
       	// In the up-to times-table mode the count is derived as twelve per table rather than taken
       	// from NUMQUESTIONS; for example, difficulty 5 shows "60 Questions".
       	if( gamemode.equals(MathsGame.MODE_NUMBER_CRUNCH) )
       		countdownQs.setText("Brain Cruncher");
       	else if(gamemode.equals(MathsGame.MODE_TIMES_TABLEMASTER))
       		countdownQs.setText(difficulty*12 + " Questions");
       	else 
       		countdownQs.setText( numQuestions + " Questions");
       	
     
		
 		countdown = (TextView) findViewById(R.id.countdownNumber);
 		TextView theMode = (TextView) findViewById(R.id.theMode);
       	if( gamemode.equals(MathsGame.MODE_NUMBER_CRUNCH) )
       		theMode .setText("Get Ready");
       	else if(gamemode.equals(MathsGame.MODE_TIMES_TABLEMASTER)|| gamemode.equals(MathsGame.MODE_TIMES_TABLEMASTER_SINGULAR))
       		theMode.setText("Times Table Master");
        else 
        	theMode.setText( MathsGame.convertGameModeToString(gamemode) );
       	 
        // Loaded whatever the sound setting, so onFinish can always release it.
        final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.count321);
       	
       	// The generic catch also absorbs a failed start, so a sound problem never stops the
       	// countdown.
       	try {
	       		 if(soundOn)
	       			 mp.start();
  				}catch(IllegalStateException e) {
   	   					e.printStackTrace();
   						}
  					catch(Exception e) {}
       	
	   	// Runs 4000 ms in total with a tick every 1200 ms; each tick shows the next number and
	   	// onFinish shows "Go".
	   	new CountDownTimer(4000,1200)
	   	{
	   		 public void onTick(long millisUntilFinished) {
	 			changeTicker();
	 		 }
	
	 		 public void onFinish() {
	 			 	countdown.setText( "Go" );
	 			 	// The game is started before finish, so this screen leaves the back stack and
	 			 	// Back from the quiz does not land on the countdown.
	 			 	startGame();
		       	 	try {
		      	 	    	mp.release();
		           		}
		              	catch(Exception e){}
	 			 finish(); //close this window
	 		 }
	   	}.start();
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
			// Consumes every key, Back included, so the countdown cannot be interrupted from the
			// keyboard.
			return true;
	} 
	
	private void startGame()
	{
		startActivity(game);
	}
	private void changeTicker()
	{  
		// The post-decrement shows the current value and then lowers it; for example, the first
		// tick shows 3 and leaves count at 2.
		countdown.setText(String.valueOf(count--));
		countdown.startAnimation(fadeinAnimation);
	}
	/**
	 * Shared with changeTicker; it starts at 3 for each new activity instance.
	 */
	private int count = 3;
	  
	private void checkAPIVersions()
	{
	   	//Overcome API discrepancies: textsize
	    try 
	    {
	        // The absence of SlidingDrawer is the test; only then are the text sizes set
	        // explicitly, in points.
	        Class.forName("android.widget.SlidingDrawer"); 	
	    } 
	    catch (ClassNotFoundException e) 
	    {   
	    	TextView textView = (TextView)findViewById(R.id.countdownQuestionNumber);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 20);
			textView = (TextView)findViewById(R.id.difficulty);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 15);
			textView = (TextView)findViewById(R.id.theMode);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 15);
			textView = (TextView)findViewById(R.id.countdownNumber);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 70);	
	    }   

	}
}
