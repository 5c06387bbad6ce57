/*
 * Runs a round of spoken questions: text-to-speech reads each question aloud, and the player keys
 * the answer on an on-screen digit pad. onCreate builds a MentalMathsGame from the intent extras,
 * starts it and loads the first question. The speech engine is created only after the TTS data
 * check returns; its onInit speaks that first question and sets firstQuestionSpoken, so later
 * questions are spoken from showNextQuestion. Each digit press triggers validateAnswer after a
 * short delay: right answers advance, and wrong ones repeat the question and then reveal its text.
 * When no question remains, the time and wrong-attempt count go to EndOfQScreen.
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
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.seltatia.mathsworkout.model.MentalMathsGame;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MMMGameScreen extends Activity implements TextToSpeech.OnInitListener {

	private EditText theGuess = null;
	private TextView theQuestion = null ;
	/**
	 * Wrong answers over the whole round, sent to the end screen.
	 */
	private int wrongAttempts  = 0;
	private MentalMathsGame game = null ;
	private boolean soundOn = false ; 	
	private int difficulty = MathsGame.DIFFICULTY_EASY ;
	private Animation fadeinAnimation, slideRightIn ;
	private LinearLayout theLayout ;
	/**
	 * Wrong answers on the current question; showNextQuestion resets it, and it decides when the
	 * written question appears.
	 */
	private int questionIncorrect = 0 ;
	/**
	 * Player for the correct-answer sound; replaced after each wrong answer and released at round
	 * end when sound is on, and again in onDestroy.
	 */
	MediaPlayer mp = null ;
	/**
	 * Stays false until onInit has spoken the first question, so showNextQuestion does not speak
	 * before the engine is ready.
	 */
	private boolean firstQuestionSpoken = false ;
	private TextToSpeech mTts;
	/**
	 * Spoken form of the current question; an empty value ends the round in showNextQuestion.
	 */
	private String nextQ ;
	/**
	 * Written form of the current question, shown from the second wrong answer on.
	 */
	private String textualQ ;
	private boolean pro = false ;
	IInAppBillingService mService;
	   /**
	    * Same purchase check as the countdown screen: owning any in-app item sets pro, otherwise
	    * an ad loads on displays at least 800 pixels tall, and a failed query counts as owning
	    * nothing.
	    */
	   ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       mService = IInAppBillingService.Stub.asInterface(service);
	        
	    ArrayList<String> ownedSkus = null ;
	    try {
	    	Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
	    	
	int response = ownedItems.getInt("RESPONSE_CODE");
	if (response == 0) {
	   ownedSkus =
	   ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	   
	   }
	    } catch (Exception e) { e.printStackTrace() ; } 
	   if(ownedSkus != null && ownedSkus.size() > 0 ){
		   pro = true ;
	   } else {
		   Display display = getWindowManager().getDefaultDisplay();
		   if (display.getHeight() >= 800) {
				showAd() ;
		   }

	   }
	}


	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }
	   };
	
	protected void showAd() {
		  AdView adView = (AdView) findViewById(R.id.ad);
		 	    
		  AdRequest adRequest = new AdRequest.Builder().build() ;
		    	      
		  adView.loadAd(adRequest);


		 } 

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent serviceIntent =
		new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// The connection callback runs later on the main thread, after the content view below
		// exists.
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		fadeinAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein) ;
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in) ;

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

      	setContentView(R.layout.gamescreen);
      	
        //Check if TextToSpeech is installed by starting the CHECK_TTS_DATA intent
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // Request code 786 ties this check to onActivityResult, where the speech engine is
        // created.
        startActivityForResult(checkIntent, 786);
        
        //Simulate Compatibility mode on older devices.
        checkAPIVersions() ;
                        
       	theLayout = (LinearLayout) findViewById(R.id.MainLayout) ;
	   	SharedPreferences prefs = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
	   	String bg = prefs.getString("BGPREF", "10") ;
		Theme.setBg(bg,theLayout);

		mp = MediaPlayer.create(this, R.raw.correct);
        try{
    		mp.prepareAsync() ;      	
        } catch(Exception e){
        	//didn't start.. Not a critical error localised to correct sound
        }
        
        theGuess = (EditText) findViewById(R.id.theGuess) ;
        // Back finishes the activity, and every key is consumed. Together with
        // setFocusable(false), this leaves the digit buttons as the only way to change the guess.
        theGuess.setOnKeyListener(new OnKeyListener(){
        	@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					finish() ;
				}
				return true ;
			}
        });
        theGuess.setFocusable(false) ;
        
        theQuestion = (TextView) findViewById(R.id.instructions);
        
        initDigits();
        
    	String gamemode = getIntent().getExtras().getString("GAMEMODE") ;
	    int numQuestions = getIntent().getExtras().getInt("NUMQUESTIONS") ;
	    soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS") ;
	    difficulty = getIntent().getExtras().getInt("DIFFICULTY") ;
	    
	    // Questions are generated and the game started before showNextQuestion reads the first
	    // one; game.stop later returns the time sent to the end screen.
	    game = new MentalMathsGame(gamemode, numQuestions) ;    	
	    game.generateQuestions(difficulty) ;
   		game.start() ;
   		
   		// Sets nextQ before the speech engine exists; onInit speaks it once the engine is ready.
   		showNextQuestion() ;
   		
   		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only the TTS data check is handled. On success, the engine is built with this activity
	    // as its init listener. Otherwise the user is told and sent to install voice data, and the
	    // round goes on without speech because mTts stays null.
	    if (requestCode == 786) { 
	        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
	            // Data exists, so we instantiate the TTS engine
	        	mTts = new TextToSpeech(this, this);  
	            // Slightly slower than the normal rate of 1.0.
	            mTts.setSpeechRate(0.95f) ;
	        } else {
	            // Data is missing, so send the user to install it
	        	Toast.makeText(this, "You need to install or enable a Text-To-Speech add-on to hear voice on your device.", Toast.LENGTH_LONG).show() ;
				Intent installIntent = new Intent();
		        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		        startActivity(installIntent);
	        }
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added, so the menu is empty.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// Item id 0 only shows a toast.
		case 0:
				  Toast.makeText(this, "Quit Coming Soon!", Toast.LENGTH_LONG).show();

				break;
		}
		return true ;
	}


	/**
	 * Appends the digit, then validates when a 50 ms timer finishes; the tick callback does
	 * nothing.
	 */
	private void appendToDigits(String number){
		theGuess.append(number) ;
		// Validate shortly after the digit is appended
		new CountDownTimer(50,30){
			@Override
			public void onTick(long millisUntilFinished) {
			}
			@Override
			public void onFinish() {
				validateAnswer()	;			
			}	   			
		}.start() ;
		
	}
	
	/**
	 * Checks only once the guess has as many characters as the current answer. On a right answer,
	 * the question animates, the sound plays if enabled and the next question loads. On a wrong
	 * answer, the phone vibrates if sound is on, the guess clears, the spoken question repeats and
	 * both counters rise.
	 */
	private void validateAnswer(){
		if(theGuess.getText().length() == game.getCurrentAnswer().length()){
			String theAnswer = theGuess.getText().toString() ;
			
			if(game.checkCurrentAnswer(theAnswer)){
				theQuestion.startAnimation(fadeinAnimation) ;
				if(soundOn){
					try{
						mp.start() ;
					} catch (Exception e){
						Log.i("mp.start()", e.toString()) ;
					}
				}
				showNextQuestion() ;
		    	    
			} else {
				if(soundOn){
					Vibrator vibrator = (Vibrator) getSystemService (Context.VIBRATOR_SERVICE);
					vibrator.vibrate(500);
				}
				
				// A fresh player replaces the released one, so the next correct answer has a sound
				// to play.
				mp.release() ;
				mp = MediaPlayer.create(this, R.raw.correct);
			    try{
			    	mp.prepareAsync() ;      	
			    } catch(Exception e){
			    	//didn't start..
			    }

				//wrong!!!
				theQuestion.setTextColor(Color.RED);
				theGuess.setText("");
				
				HashMap<String, String> speechParams = new HashMap();
				speechParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
	                       String.valueOf(AudioManager.STREAM_MUSIC));
			    // Repeats the question on the music stream, without an utterance id.
			    if(mTts !=null)
			    	mTts.speak(nextQ,TextToSpeech.QUEUE_FLUSH, speechParams); 

				wrongAttempts++ ;
				questionIncorrect++ ;
				
				// First miss: the text stays as Listen, in red. Second miss: the written question
				// appears in black. Third and later misses: it turns red again.
				if(questionIncorrect > 1 ){
					theQuestion.setTextColor(Color.BLACK);
					theQuestion.setText(textualQ) ;
				}
				if(questionIncorrect > 2 ){
					theQuestion.setTextColor(Color.RED);
				}

			}
		}
		// If the guess is longer than the answer and its last two digits match, the extra digit is
		// dropped and the check runs again. For example, with answer 7, the guess 77 becomes 7 and
		// is checked, while 78 is left as it is.
		if(theGuess.getText().length() > game.getCurrentAnswer().length()){
			String guess = theGuess.getText().toString() ;
			// Drop a repeated last digit and check again
			char last = guess.charAt(guess.length()-1) ;
			char secondLast = guess.charAt(guess.length()-2) ;
			if(last == secondLast){
				theGuess.setText(guess.substring(0, guess.length()-1)) ;
				validateAnswer() ;
			}
		}
	}
	
	/**
	 * Resets the per-question miss count and fetches both forms of the next question. A non-empty
	 * spoken form shows Listen, is spoken only once the first question has been spoken, and clears
	 * the guess; an empty one ends the round.
	 */
	private void showNextQuestion(){
		questionIncorrect = 0 ;
		textualQ = game.getNextQuestionText() ;
		nextQ = game.getNextQuestion() ;
	    
		if(nextQ.length() > 0 ){
			theQuestion.setText("Listen") ;
						
			if(firstQuestionSpoken) {
				HashMap<String, String> speechParams = new HashMap();
				speechParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
	                       String.valueOf(AudioManager.STREAM_MUSIC));
				speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,"Question");
			    if(mTts !=null)
			    	mTts.speak(nextQ,TextToSpeech.QUEUE_FLUSH, speechParams);
			}
			theGuess.setText("");
			theQuestion.setTextColor(Color.BLACK);

		} else {
			if(soundOn){
				try{
					// The sound player is released here only when sound is on.
					mp.release() ;
				} catch (Exception e){
					Log.i("mp.start()", e.toString()) ;
				}
			} 
			// game.stop returns the time; it goes to EndOfQScreen with wrongAttempts and the round
			// settings, and this screen finishes so back does not return to it.
			long time = game.stop() ;
			
			Intent completeScreen = new Intent(this, EndOfQScreen.class) ;
    	    completeScreen.putExtra("TIME", time); 
    	    completeScreen.putExtra("WRONGATTEMPTS", wrongAttempts); 
    	    completeScreen.putExtra("SOUNDSTATUS", soundOn);    	    
    	    completeScreen.putExtra("DIFFICULTY", difficulty);
    	    completeScreen.putExtra("NUMQUESTIONS", game.getNumberOfQuestions());
    	    completeScreen.putExtra("GAMEMODE", game.getGamemode());
    	    
    	    startActivity(completeScreen);
			
			finish() ;
		}
	}
	
	/**
	 * Wires each digit button to appendToDigits with its digit: Button0 gives 0, and Button01 to
	 * Button09 give 1 to 9.
	 */
	private void initDigits(){
		Button button = (Button) findViewById(R.id.Button0);
	    button.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	appendToDigits("0") ;
	        }

	    });

		Button button1 = (Button) findViewById(R.id.Button01);
	    button1.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	appendToDigits("1") ;
	        }

	    });

		Button button2 = (Button) findViewById(R.id.Button02);
	    button2.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	appendToDigits("2") ;
	        }

	    });

		Button button3 = (Button) findViewById(R.id.Button03);
	    button3.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	appendToDigits("3") ;
	        }

	    });

		Button button4 = (Button) findViewById(R.id.Button04);
	    button4.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	appendToDigits("4") ;
	        }

	    });

		Button button5 = (Button) findViewById(R.id.Button05);
	    button5.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	appendToDigits("5") ;
	        }

	    });

		Button button6 = (Button) findViewById(R.id.Button06);
	    button6.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	appendToDigits("6") ;
	        }

	    });

		Button button7 = (Button) findViewById(R.id.Button07);
	    button7.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	appendToDigits("7") ;
	        }

	    });

		Button button8 = (Button) findViewById(R.id.Button08);
	    button8.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	appendToDigits("8") ;
	        }

	    });

		Button button9 = (Button) findViewById(R.id.Button09);
	    button9.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	appendToDigits("9") ;
	        }

	    });
	    
	    // Button10 clears the whole guess, not just the last digit.
	    Button delButton = (Button) findViewById(R.id.Button10) ;
	    delButton.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	if(theGuess.getText().length() > 0){
	        		theGuess.setText("");
	        	}
	        }

	    });
		
	}
	
	/**
	 * Volume keys change the music stream, which the speech requests use, and show the volume
	 * panel; back finishes. Other keys return false without going to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	            handled = true;
	            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	            break;

	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	            handled = true;
	            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);            
	            break;
	    	case KeyEvent.KEYCODE_BACK:
				handled = true;	  
				finish() ;
	    		break ;

	    }
	    return handled;
	}
	
	/**
	 * ADJUST_SAME leaves the volume unchanged while keeping the panel shown; back is marked
	 * handled so its release goes no further.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    boolean handled = false;
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	            handled = true;
	            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
	            break;

	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	            handled = true;
	            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);            
	            break;
	    	case KeyEvent.KEYCODE_BACK:
				handled = true;
	    		break ;
	    }
	    return handled;
	}
	
	/**
	 * Probes for SlidingDrawer; if it cannot be loaded, the digit buttons get a fixed height of 68
	 * pixels and the clear button 65. Returns whether the class loaded.
	 */
	private boolean checkAPIVersions() {
		boolean compatibility = true ;
		try {
			Class.forName("android.widget.SlidingDrawer") ;
		} catch (ClassNotFoundException e) {
			//Do some default behaviour if the class is not found
			compatibility = false ;
		}
		
		if(!compatibility){
			Button button = (Button) findViewById(R.id.Button0) ;
			button.setHeight(68) ;
			button = (Button) findViewById(R.id.Button01) ;
			button.setHeight(68) ;
			button = (Button) findViewById(R.id.Button02) ;
			button.setHeight(68) ;
			button = (Button) findViewById(R.id.Button03) ;
			button.setHeight(68) ;
			button = (Button) findViewById(R.id.Button04) ;
			button.setHeight(68) ;
			button = (Button) findViewById(R.id.Button05) ;
			button.setHeight(68) ;
			button = (Button) findViewById(R.id.Button06) ;
			button.setHeight(68) ;
			button = (Button) findViewById(R.id.Button07) ;
			button.setHeight(68) ;
			button = (Button) findViewById(R.id.Button08) ;
			button.setHeight(68) ;
			button = (Button) findViewById(R.id.Button09) ;
			button.setHeight(68) ;
			button = (Button) findViewById(R.id.Button10) ;
			button.setHeight(65) ;

		}
		return compatibility ;
	}
	
	/**
	 * Same probe and button resizing as checkAPIVersions, returning the same result.
	 */
	private boolean checkTTSCompatibility() {
		boolean compatibility = true ;
		try {
			Class.forName("android.widget.SlidingDrawer") ;
		} catch (ClassNotFoundException e) {
			//Do some default behaviour if the class is not found
			compatibility = false ;
		}
		
		if(!compatibility){
			Button button = (Button) findViewById(R.id.Button0) ;
			button.setHeight(68) ;
			button = (Button) findViewById(R.id.Button01) ;
			button.setHeight(68) ;
			button = (Button) findViewById(R.id.Button02) ;
			button.setHeight(68) ;
			button = (Button) findViewById(R.id.Button03) ;
			button.setHeight(68) ;
			button = (Button) findViewById(R.id.Button04) ;
			button.setHeight(68) ;
			button = (Button) findViewById(R.id.Button05) ;
			button.setHeight(68) ;
			button = (Button) findViewById(R.id.Button06) ;
			button.setHeight(68) ;
			button = (Button) findViewById(R.id.Button07) ;
			button.setHeight(68) ;
			button = (Button) findViewById(R.id.Button08) ;
			button.setHeight(68) ;
			button = (Button) findViewById(R.id.Button09) ;
			button.setHeight(68) ;
			button = (Button) findViewById(R.id.Button10) ;
			button.setHeight(65) ;

		}
		return compatibility ;
	}

	@Override
	public void onInit(int status) {
        // On success, speaks the question loaded in onCreate and lets showNextQuestion speak the
        // ones after it. On failure, the user is told and the screen closes.
        if (status == TextToSpeech.SUCCESS) {
        	// The language is set once the engine is ready; before that the call fails.
		    if(mTts !=null)
		    	mTts.setLanguage(Locale.US) ;
        	HashMap<String, String> speechParams = new HashMap();
        	speechParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
            String.valueOf(AudioManager.STREAM_MUSIC));
        	speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Question");
		    if(mTts !=null)
		    	mTts.speak(nextQ,TextToSpeech.QUEUE_FLUSH, speechParams);
            //Speak the first question. 
            firstQuestionSpoken = true ;
        } else {
        	Toast.makeText(this, "Unable to initialize Text-to-speech engine.", Toast.LENGTH_SHORT).show();
        	finish() ;
        }
	}
	
	/**
	 * Replaces the prompt with Repeat; the utterance id is not checked.
	 */
	public void onUtteranceCompleted(String utteranceId){
		theQuestion.setText("Repeat") ;
	}
	
	@Override
	protected void onDestroy() {
		// The engine exists only if the data check passed. mp is released in every case, and the
		// billing service is unbound only while connected.
		if(mTts != null)
			mTts.shutdown() ;
		mp.release() ;
		if(mService != null) {
			unbindService(mServiceConn);
		}
		super.onDestroy();
	}


}
