/*
 * Shows a short countdown before a game, then launches the matching game screen and closes itself.
 * onCreate binds the in-app billing service, reads the mode, difficulty, question count and sound
 * flag from the launching intent, builds the game intent with those extras and fills the header
 * labels. A CountDownTimer calls changeTicker on each tick and starts the game when it finishes.
 * The billing callback runs on its own and only decides whether an ad is loaded.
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

public class MMMCountdownScreen extends Activity {	
	/**
	 * Billing service stub, set when the connection comes up and cleared on disconnect; onDestroy
	 * unbinds only while it is non-null.
	 */
	IInAppBillingService mService;
	private LinearLayout theLayout ;
	private Animation fadeinAnimation ;  
	
	@Override
	protected void onDestroy() {
		super.onDestroy() ;
		// Unbinding is skipped if the service never connected or the connection was lost.
		if(mService != null) {
			unbindService(mServiceConn);
		}
	}
	
	/**
	 * Queries owned in-app items when the billing service connects. Any owned item sets pro;
	 * otherwise an ad is loaded, but only on displays at least 800 pixels tall. A failed query is
	 * logged and treated as owning nothing.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
	   
		@Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       mService = IInAppBillingService.Stub.asInterface(service);
		        
		    ArrayList<String> ownedSkus = null ;
		    try {
		    	// Billing API version 3, item type inapp, and no continuation token.
		    	Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
	    	
		int response = ownedItems.getInt("RESPONSE_CODE");
		// A response code of 0 is the billing API's success result; any other code leaves
		// ownedSkus null.
		if (response == 0) {
		   ownedSkus =
		   ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		   
		   }
		    } catch (Exception e) { 
		    	e.printStackTrace() ;
		    }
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
	
	/**
	 * Loads an ad into the layout's ad view. It is called from the billing callback, which arrives
	 * on the main thread after onCreate has set the content view.
	 */
	protected void showAd() {
		  AdView adView = (AdView) findViewById(R.id.ad);
		 	    
		  AdRequest adRequest = new AdRequest.Builder().build() ;
		    	      
		  adView.loadAd(adRequest);


		 } 
	
	private Intent game = null ;
	private TextView countdown = null ;
	private boolean soundOn = true ;
	private int difficulty = MathsGame.DIFFICULTY_EASY ;
	/**
	 * Set when the user owns any in-app item.
	 */
	private boolean pro = false  ;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		
		Intent serviceIntent =
		new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Bound before the layout is set; the connection callback comes later, so the ad view
		// exists by the time showAd needs it.
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.countdown) ;
		
		// Runs after setContentView because it looks up views to resize.
		checkAPIVersions() ;
		
		// Math.round of a value in [0,3) yields 0 to 3: 1 picks fadein, 2 picks scale, and 0 or 3
		// fall through to slide_left_in.
		int rand = (int) Math.round(Math.random()*3) ;
		if(rand == 1 ){
			fadeinAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein) ;
		} else if(rand == 2 ){
			fadeinAnimation = AnimationUtils.loadAnimation(this, R.anim.scale) ;
		} else {
			fadeinAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in) ;
		}
		
    	theLayout = (LinearLayout) findViewById(R.id.MainLayout) ;
 	   	SharedPreferences prefs = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
 	   	String bg = prefs.getString("BGPREF", "10") ;
		Theme.setBg(bg,theLayout);
		
	    // The launching intent must carry these extras; a missing bundle or GAMEMODE throws here.
	    difficulty = getIntent().getExtras().getInt("DIFFICULTY") ;
    	String gamemode = getIntent().getExtras().getString("GAMEMODE") ;
	    int numQuestions = getIntent().getExtras().getInt("NUMQUESTIONS") ;
	    soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS") ;		
		
	    // Number crunch goes to BrainCrunchQuestionScreen, mental math master to MMMGameScreen,
	    // and every other mode to GameScreen.
	    if(gamemode.equals(MathsGame.MODE_NUMBER_CRUNCH)){ 
		  game = new Intent(this, BrainCrunchQuestionScreen.class);
	    } else if(gamemode.equals(MathsGame.MODE_TIMES_MENTALMATHMASTER)){
	    	game = new Intent(this, MMMGameScreen.class);
	    } else {
    	    game = new Intent(this, GameScreen.class);
	    }
    	
	    game.putExtra("GAMEMODE", gamemode) ;
	    game.putExtra("NUMQUESTIONS", numQuestions) ;
	    game.putExtra("SOUNDSTATUS", soundOn) ;
	    game.putExtra("DIFFICULTY", difficulty) ;
	    
	    TextView difficultyTxt = (TextView) findViewById(R.id.difficulty) ;
	    if(gamemode.equals(MathsGame.MODE_NUMBER_CRUNCH)) {
	    	difficultyTxt.setText(BrainCruncherGame.convertDifficultyToString(difficulty));
	    } else if(gamemode.equals(MathsGame.MODE_TIMES_TABLEMASTER))  {
	    	difficultyTxt.setText("Up to " + difficulty + " Times Table") ;
		    // Only times table master forwards RANDOMQUESTIONS.
		    boolean randomQuestions = getIntent().getExtras().getBoolean("RANDOMQUESTIONS") ;
		    game.putExtra("RANDOMQUESTIONS", randomQuestions) ;
	    } else {
	    	difficultyTxt.setText(MathsGame.convertDifficultyToString(difficulty));	    	
	    }
	    
	    TextView countdownQs = (TextView) findViewById(R.id.countdownQuestionNumber) ;
	    if(gamemode.equals(MathsGame.MODE_NUMBER_CRUNCH)) {
		    countdownQs.setText("Brain Cruncher") ;	    	
	    } else if(gamemode.equals(MathsGame.MODE_TIMES_TABLEMASTER)) {
		    // Counts twelve questions per table up to the difficulty, so difficulty 7 shows 84
		    // Questions.
		    countdownQs.setText((difficulty * 12) + " Questions") ;	    	
	    } else {
		    countdownQs.setText(numQuestions + " Questions") ;	    	
	    }
	    
	    countdown = (TextView) findViewById(R.id.countdownNumber) ;
	    TextView theMode = (TextView) findViewById(R.id.theMode) ;
	    
	    if(gamemode.equals(MathsGame.MODE_NUMBER_CRUNCH)) {
		    theMode.setText("Get Ready") ;	    	
	    } else if(gamemode.equals(MathsGame.MODE_TIMES_TABLEMASTER)) {
		    theMode.setText("Times Table Master") ;	    	
	    } else if(gamemode.equals(MathsGame.MODE_TIMES_MENTALMATHMASTER)) {
		    theMode.setText("Mental Math Master") ;	    	
	    }else {
		    theMode.setText(MathsGame.convertGameModeToString(gamemode)) ;	    	
	    }

	    
	    // Final so onFinish can release it; playback starts only when sound is on.
	    final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.count321);
	    try {
	    	if(soundOn){
		    	mp.start() ;
	    	}
	    }
	    catch(IllegalStateException e) {
	         e.printStackTrace();
	    }
	    catch(Exception e) {
	    }
	    
	    // Runs for 4 seconds and calls changeTicker every 1.2 seconds. On finish it shows Go,
	    // launches the game, frees the sound and finishes, so the countdown is not left on the
	    // back stack.
	    new CountDownTimer(4000,1200){
	    	@Override
			public void onTick(long millisUntilFinished) {
				changeTicker() ;
			}

			@Override
			public void onFinish() {
				countdown.setText("Go") ;
				startGame() ;
				try{
					mp.release() ;    		
				} catch(Exception e) {
					//wasnt created so do nothing
				}
				MMMCountdownScreen.this.finish() ;
			}
	    	
	    }.start() ;

		
	}
	
	/**
	 * Back is consumed, so the countdown cannot be left or interrupted from the keys. Other keys,
	 * such as volume, go on to the platform.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true ;
		}
		return super.onKeyDown(keyCode, e) ;
	}
	
	private void startGame(){
		startActivity(game);
	}
	
	/**
	 * Next number shown by changeTicker; it starts at 3 and drops by one after each display.
	 */
	private int count = 3 ;
	private void changeTicker(){
		countdown.setText(String.valueOf(count--)) ;
		countdown.startAnimation(fadeinAnimation) ;
		
	}
	
	/**
	 * Probes for the SlidingDrawer class; if it cannot be loaded, the four labels get fixed point
	 * sizes in place of the layout's sizes.
	 */
	private void checkAPIVersions() {
		boolean compatibility = true ;
		try {
			Class.forName("android.widget.SlidingDrawer") ;
		} catch (ClassNotFoundException e) {
			//Do some default behaviour if the class is not found
			compatibility = false ;
		}
		
		if(!compatibility){
			TextView questionNumberText = (TextView) findViewById(R.id.countdownQuestionNumber) ;
			questionNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 20);
			TextView difficultyText = (TextView) findViewById(R.id.difficulty) ;
			difficultyText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 15);
			TextView modeText = (TextView) findViewById(R.id.theMode) ;
			modeText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 15);
			TextView countdownText = (TextView) findViewById(R.id.countdownNumber) ;
			countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 70);
		}
	}


}
