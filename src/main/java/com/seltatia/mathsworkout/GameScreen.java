/*
 * Runs one quiz round: it shows questions, takes digit input from on-screen buttons, checks
 * answers and hands the results to EndOfQScreen. onCreate picks a keypad layout from the current
 * user's settings and reads mode, question count, difficulty and sound from the launching intent.
 * It then builds a TimesTableGame or MathsGame, generates the questions and shows the first one.
 * Each digit tap appends to the answer field and schedules validateAnswer 50 ms later, which
 * checks the guess, counts wrong attempts and moves on through showNextQuestion. When no question
 * is left, the game is stopped and its time is sent on; a billing service binding decides whether
 * a banner ad is loaded.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltatia.mathsworkout.model.MathsGame;
import com.seltatia.mathsworkout.model.MathsUser;
import com.seltatia.mathsworkout.model.MathsUserManager;
import com.seltatia.mathsworkout.model.TimesTableGame;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class GameScreen extends Activity {
 
    /**
     * The answer field, filled only by the digit buttons and cleared after each checked answer.
     */
    private EditText ETguess = null;
    private TextView TVquestion = null;
    private Animation fadeinAnimation;
    private Animation slide_right_in;
    /**
     * Counts wrong full-length guesses; the total is passed to EndOfQScreen.
     */
    private int wrongAttempts = 0;
    /**
     * Holds the questions and answers and measures the time from start to stop.
     */
    private MathsGame game = null;
    private boolean soundOn = false;//check to see if the user has vibration on or off
    private int difficulty = MathsGame.DIFFICULTY_EASY;
    private AdView adView;
	
	IInAppBillingService mService;
	private LinearLayout theLayout;
    
	/**
	 * Set true by the billing callback when any in-app item is owned.
	 */
	private boolean pro = false;
    /**
     * The correct-answer sound, created once in onCreate and replayed for each correct answer.
     */
    MediaPlayer mp = null;
    /**
     * Checks owned in-app items once connected; its callbacks arrive on the main thread.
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
  				// Queries billing API version 3 for "inapp" items, with a null continuation token
  				// for the first page.
  				Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
  				int response = ownedItems.getInt("RESPONSE_CODE");
  				// Response code 0 means success; otherwise, or on an exception, ownedSkus stays
  				// null.
  				if (response == 0) {
  				   ownedSkus = 
  				      ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
  				}
  			} catch (Exception e) {
  				e.printStackTrace();
  			}
  		    if( (ownedSkus != null) && (ownedSkus.size() > 0) )
  		    {
  		    	pro = true;
  		    }
  		    else
  		    {
  		    	Display display = getWindowManager().getDefaultDisplay();
  		        // When no item is owned, the ad loads only on displays at least 800 pixels high.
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
         mp.release();
         // mService is non-null only while connected, so unbinding is skipped when no connection
         // was made.
         if (mService != null) {
            unbindService(mServiceConn);
         }
     }
	 	
	protected void showAd() {
		AdView adView = (AdView) this.findViewById(R.id.ad);
	  	AdRequest adRequest = new AdRequest.Builder().build();
	  	adView.loadAd(adRequest);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding starts before the layout is set; the connection callback runs on the main thread
        // after onCreate returns, so showAd can find the ad view.
        bindService(new 
  	        Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
  	        mServiceConn, Context.BIND_AUTO_CREATE);
      	
        // The fadein animation plays on the question text after each correct answer.
        fadeinAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        slide_right_in = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
      
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
      	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
      	        WindowManager.LayoutParams.FLAG_FULLSCREEN);
      	
      	// Pad type 1 uses the gamescreen layout and any other value uses gamescreen_calc, so both
      	// layouts must define the view ids looked up below.
      	if( getDefaultPadType() == 1)
      		setContentView(R.layout.gamescreen);
      	else 
      		setContentView(R.layout.gamescreen_calc);
      	
        // Runs after setContentView so the buttons it resizes exist.
        checkAPIVersions();
		theLayout = (LinearLayout) findViewById(R.id.MainLayout);
		SharedPreferences preferences = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
        String bg = preferences.getString("BGPREF", "10");
		Theme.setBg(bg, this.theLayout);
        mp = MediaPlayer.create(this, R.raw.correct);
        
        ETguess = (EditText) findViewById(R.id.theGuess);
        // Back pressed while the field is handling keys closes the screen, the same as in
        // onKeyDown.
        ETguess.setOnKeyListener(new OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true for every key means the field takes no hardware key input, so
				// digits arrive only through appendToDigits.
				if( keyCode == KeyEvent.KEYCODE_BACK )
				{
					finish();
				}
				return true;
			}
        });
        // Not focusable, so the field cannot be typed into directly.
        ETguess.setFocusable(false);
        TVquestion = (TextView) findViewById(R.id.instructions);
       
       
        initDigits();
        String gamemode = getIntent().getExtras().getString("GAMEMODE");
        int numQuestions = getIntent().getExtras().getInt("NUMQUESTIONS");
        soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS");
        difficulty = getIntent().getExtras().getInt("DIFFICULTY");
        // Both times-table modes build a TimesTableGame with the RANDOMQUESTIONS flag; every other
        // mode gets a plain MathsGame.
        if(gamemode.equals(MathsGame.MODE_TIMES_TABLEMASTER))
        {
          boolean randomQuestions = getIntent().getExtras().getBoolean("RANDOMQUESTIONS");	
          game = new TimesTableGame(gamemode, numQuestions, randomQuestions);
        }
        else if(gamemode.equals(MathsGame.MODE_TIMES_TABLEMASTER_SINGULAR))
        {
          boolean randomQuestions = getIntent().getExtras().getBoolean("RANDOMQUESTIONS");	
          game = new TimesTableGame(gamemode, numQuestions, randomQuestions);
        }
        else
        	game = new MathsGame(gamemode, numQuestions);
                
        // Questions must exist before the first getNextQuestion. start is called after the first
        // question is on screen, so timing begins from there.
        game.generateQuestions( difficulty );
        showNextQuestion();
        game.start();       
    }
    private int getDefaultPadType()
    {
    	// Falls back to 1 when there is no saved user or the lookup throws.
    	int padType = 1;
    	try
    	{
    		SharedPreferences preferences = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
    		// "Default" is the fallback username when none has been saved.
    		String username = preferences.getString("username", "Default");
    		
    		MathsUserManager man = new MathsUserManager();
    		MathsUser user = man.getUser(username);
    		if(user != null)
    			padType = user.getKeypad();
    	}
    	catch(Exception e) {}	
    	
            return padType;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Item id 0 only shows a toast; other ids do nothing.
        switch (item.getItemId()) {
            case 0:
                Toast.makeText(this, "Quit Coming Soon!",Toast.LENGTH_LONG).show();
                break;
            
             
        }

        return true;
    }
   
    /**
     * Each tap appends at once, but validation runs on a 50 ms timer, so quick taps can add
     * several digits before the first check.
     */
    private void appendToDigits( String number )
    {
        ETguess.append(number);
   	 	new CountDownTimer(50,30)
	   	{
	   		 public void onTick(long millisUntilFinished) {
	 		 }
	
	 		 public void onFinish() {
	 			 validateAnswer();
	 		 }
	   	}.start();
    }
    private void validateAnswer()
    {
    	// Only a guess exactly as long as the answer is checked; a shorter one waits for more
    	// digits.
    	if( ETguess.getText().length() == game.getCurrentAnswer().length() )
        {
        	String theAnswer = ETguess.getText().toString();
        	// On a correct answer the question animation replays, the sound plays if enabled, and
        	// showNextQuestion clears the field.
        	if( game.checkCurrentAnswer( theAnswer ) )
        	{
          		  TVquestion.startAnimation(fadeinAnimation);
          		  if(soundOn)
          		  {

	        		   try {
	        			   mp.start();
	        		   }
	        		   catch(Exception e){
	        			   Log.i("mp.start()", e.toString());
	        		   }
          		  }
          		  showNextQuestion();
        	}
        	else
        	{
        	    // The sound flag also governs vibration: a wrong guess vibrates for 500 ms only
        	    // when sound is on.
        	    if( soundOn )
        	    {
        	    	Vibrator vibrator = (Vibrator)this.getSystemService(VIBRATOR_SERVICE);
            	    vibrator.vibrate(500);
        	    }
            	    // A wrong guess turns the question red, clears the field and counts one wrong
            	    // attempt; showNextQuestion sets the colour back to black.
            	    TVquestion.setTextColor(Color.RED);
            	    ETguess.setText("");
            	    wrongAttempts++;
          	}
        }
        // Handles a guess longer than the answer, which deferred validation allows. If the last
        // two digits match, the last one is dropped and the check repeats; for example, answer "7"
        // and guess "77" becomes "7" and is accepted. If they differ, as in "78", the field is
        // left as it is.
        if( ETguess.getText().length() > game.getCurrentAnswer().length())
        {
        	String guess = ETguess.getText().toString();
        	if(guess.charAt(guess.length()-1) == guess.charAt(guess.length()-2)) 	
        	{
	        	ETguess.setText( guess.substring(0, guess.length()-1) );
	        	validateAnswer();
        	}
        }
    }
    private void showNextQuestion()
    {
    	// An empty string from the game marks the end of the round.
    	String nextQ = game.getNextQuestion();
    	if( nextQ.length() > 0 )
    	{
      	    TVquestion.setText( nextQ );
      	    ETguess.setText("");
      	    TVquestion.setTextColor(Color.BLACK);
    	}
    	else
    	{
    		if(soundOn)
    		{
         	    try {
             	     mp.release();
         		 }
         	     catch(Exception e){
         		     Log.i("mp.start()", e.toString());
         	     } 
    		}
     	    // stop ends timing and returns the elapsed time, which goes to EndOfQScreen with the
     	    // other results.
     	    long time = game.stop();//set to finished and retrieve the time
        	Intent completeScreen = new Intent(this, EndOfQScreen.class);
        	completeScreen.putExtra( "TIME", time);
        	completeScreen.putExtra( "WRONGATTEMPTS", wrongAttempts);
        	completeScreen.putExtra( "SOUNDSTATUS", soundOn);
        	completeScreen.putExtra( "DIFFICULTY", difficulty);
        	// The question count and mode come from the game object rather than from the incoming
        	// intent.
        	completeScreen.putExtra( "NUMQUESTIONS", game.getNumberOfQuestions());
        	completeScreen.putExtra( "GAMEMODE", game.getGamemode());
        	startActivity(completeScreen);
        	// Closing this screen after starting the next one means Back cannot return to a
        	// finished round.
        	finish();
    	}
    }
    private void initDigits()
    {
        // Button0 to Button09 append their digit; Button10 clears the field.
        Button b = (Button) findViewById(R.id.Button0);
        b.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v)
            {
            	 appendToDigits("0");
            	
            }
        });
        
        b = (Button) findViewById(R.id.Button01);
        b.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v)
            {
            	 appendToDigits("1");
            	
            }
        });
        b = (Button) findViewById(R.id.Button02);
        b.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v)
            {
            	 appendToDigits("2");
            	
            }
        });
        b = (Button) findViewById(R.id.Button03);
        b.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v)
            {
            	 appendToDigits("3");
            	
            }
        });
        b = (Button) findViewById(R.id.Button04);
        b.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v)
            {
            	 appendToDigits("4");
            	
            }
        });
        b = (Button) findViewById(R.id.Button05);
        b.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v)
            {
            	 appendToDigits("5");
            	
            }
        });
        b = (Button) findViewById(R.id.Button06);
        b.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v)
            {
            	appendToDigits("6");
            }
        });
        b = (Button) findViewById(R.id.Button07);
        b.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v)
            {
            	appendToDigits("7");
            }
        });
        b = (Button) findViewById(R.id.Button08);
        b.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v)
            {
            	appendToDigits("8");
            }
        });
        b = (Button) findViewById(R.id.Button09);
        b.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v)
            {
            	appendToDigits("9");
            }
        });
        b = (Button) findViewById(R.id.Button10);
        b.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v)
            {
          	    // Clearing the field does not count as a wrong attempt.
          	    if(ETguess.length() > 0)
	        	    ETguess.setText("");
            }
        });
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // Volume keys adjust the music stream and show the volume panel, and Back closes the
	    // round. Every other key returns false so it gets the default handling.
	    switch(keyCode) 
		{  
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				final AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				return true;
			case KeyEvent.KEYCODE_VOLUME_UP:
				final AudioManager mAudioManager1 = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				mAudioManager1.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				return true;
		    case KeyEvent.KEYCODE_BACK:
				finish(); //close this window
		  	 	return true;
			
		}  
		return false;
	}
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
	    // On release, the volume keys use ADJUST_SAME so the panel shows without a second change.
	    // Back is consumed here because onKeyDown has already handled it.
	    switch(keyCode) 
		{  
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				final AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				return true;
			case KeyEvent.KEYCODE_VOLUME_UP:
				final AudioManager mAudioManager1 = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				mAudioManager1.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				return true;
		    case KeyEvent.KEYCODE_BACK:
				return true;
		}  
		return false;
	}    
    //Overcome API discrepancies: button height, detected via SlidingDrawer
    private boolean checkAPIVersions()
    {
    	try
    	{
    		// Returns true when SlidingDrawer exists. Otherwise it sets fixed heights through
    		// setHeight, which takes pixels, giving 68 to the digit buttons and 65 to the clear
    		// button, and returns false.
    		Class.forName("android.widget.SlidingDrawer");
    		return true;
    	}
    	catch (ClassNotFoundException e)
    	{
    		Button b = (Button) findViewById(R.id.Button0);
    		b.setHeight(68);
    		b = (Button) findViewById(R.id.Button01);
    		b.setHeight(68);
    		b = (Button) findViewById(R.id.Button02);
    		b.setHeight(68);
    		b = (Button) findViewById(R.id.Button03);
    		b.setHeight(68);
    		b = (Button) findViewById(R.id.Button04);
    		b.setHeight(68);
    		b = (Button) findViewById(R.id.Button05);
    		b.setHeight(68);
    		b = (Button) findViewById(R.id.Button06);
    		b.setHeight(68);
    		b = (Button) findViewById(R.id.Button07);
    		b.setHeight(68);
    		b = (Button) findViewById(R.id.Button08);
    		b.setHeight(68);
    		b = (Button) findViewById(R.id.Button09);
    		b.setHeight(68);
    		b = (Button) findViewById(R.id.Button10);
    		b.setHeight(65);
    		return false;
    	}
    }
}
