/*
 * Runs one session of a keypad maths game: onCreate picks a VisualMathsGame variant and a layout
 * from the screen's pixel size, puts a Panel that draws the game above a digit keypad, and sends
 * each key press to the game. It also binds to the in-app billing service; when the service
 * connects, owning any purchase sets pro, which stops the banner, interstitial and upgrade
 * screens. Otherwise a banner loads on tall screens, and interstitials are requested at set
 * correct-answer counts and from the Home button. After changeViews replaces the keypad with
 * Submit Score and Home buttons, a successful name entry turns Submit into a Top 50 link. The
 * options menu handles About, Top 50, pause and sound, and the sound setting is kept in shared
 * preferences.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatia.mathsworkout.model.visual.Panel;
import com.seltatia.mathsworkout.model.visual.VisualMathsGame;
import com.seltatia.mathsworkout.model.visual.VisualMathsGameLarge;
import com.seltatia.mathsworkout.model.visual.VisualMathsGameNormal;
import com.seltatia.mathsworkout.model.visual.VisualMathsGameSmall;
import com.seltatia.mathsworkout.model.visual.VisualMathsGameXLarge;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class SpaceBlaster extends Activity {
    /**
     * Set once in onCreate and shared with the Panel, so the key handlers and the drawing see the
     * same game state. Key handlers pass 0 to 9 for digits and 99 for clear.
     */
    private VisualMathsGame game;
    /**
     * Created in onCreate, so it is bound to the main thread's looper before being handed to the
     * game.
     */
    private Handler guiThread;
    /**
     * Written only by the sound menu item; the starting sound state is read from preferences, not
     * from this field.
     */
    private boolean soundOn;
    /**
     * Kept from onCreateOptionsMenu so the sound item can be removed and re-added with a new
     * label.
     */
    private Menu menu;
    /**
     * Set true only when name entry returns RESULT_OK; until then Home asks for confirmation
     * first.
     */
    private boolean scoreSubmitted = false;
    /**
     * Exists only after changeViews; onActivityResult relabels it once the score has been
     * submitted.
     */
    private Button submitScoreButton;
    /**
     * Replaced on every request; each listener reads this field when its load finishes, not the
     * object it started with.
     */
    private InterstitialAd interstitial;
    // The correct-answer count at which decideInterstitial last requested an interstitial.
    private int interstitialCount = -1;

    /**
     * Null until the billing service connects and again after it disconnects; onDestroy uses it to
     * decide whether to unbind.
     */
    IInAppBillingService mService;
    TextView textEntry = null;
    /**
     * Becomes true only when the billing query returns at least one owned item, and nothing sets
     * it back. It is decided asynchronously, so ad checks made before the service answers see
     * false.
     */
    private boolean pro=false;
    
    @Override
    protected void onDestroy() {
        // Unbinds only while mService is non-null, so after a disconnect no unbind is made here.
        super.onDestroy();
        if (mService != null)
            unbindService(mServiceConn);
    }

    /**
     * Android runs these callbacks on the main thread, so setting pro and loading the banner need
     * no hand-off.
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
   				 // Billing API version 3, in-app item type, null continuation token, which
   				 // requests the first page of owned items.
   				 Bundle ownedItems = mService.getPurchases(3, SpaceBlaster.this.getPackageName(), "inapp", null);
   				
   			     int response = ownedItems.getInt("RESPONSE_CODE");
   			     // A response code of 0 is billing success; any other code leaves ownedSkus null.
   			     if (response == 0) {
   			        ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
   			        
   			     }
			} catch (Exception e) {
				// Any failure, such as a remote exception or a missing bundle, also leaves
				// ownedSkus null, so the user is treated as non-pro.
				e.printStackTrace();
			}
   			// Ownership of any item counts, whatever its SKU; returning here skips the banner.
   			if(ownedSkus!=null){
   				if (ownedSkus.size() > 0) {
   					pro=true;
   					return;
   		       }
   			}
   			// The banner loads only when the height is 800 pixels or more; for example, a
   			// 480-pixel-high screen gets none.
   			Display display = getWindowManager().getDefaultDisplay(); 
		    int height = display.getHeight();
   			if (height>=800){
   				showAd();	
   			}
         
        }
    };
    
    /**
     * Looks up R.id.ad in the content view set by onCreate, which has finished before any service
     * callback can run.
     */
    protected void showAd() {
    	AdView adView = (AdView)findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
	}
    
	/**
	 * Makes a new interstitial on each call; the ad appears later from the listener, only if its
	 * load succeeds.
	 */
	protected void showInterstitial() {
	    if (!pro){
	    	
	    	interstitial = new InterstitialAd(SpaceBlaster.this);
	   
	   // Insert the Ad Unit ID
	    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

	   // Request the interstitial ad
	    AdRequest iadRequest = new AdRequest.Builder().build();
	    interstitial.loadAd(iadRequest);
	   
	   // Set the ad listener to display the interstitial when received.
	    interstitial.setAdListener(new AdListener(){ 
	    	
	@Override
	      public void onAdLoaded() {
	         // Shows the ad only if it still reports itself loaded when the callback arrives.
	         if (interstitial.isLoaded()) {
	            interstitial.show();
	            Log.i("int found", interstitial.getAdUnitId());
	         }
	      }
	      public void onAdFailedToLoad(int errorCode){
	    	  Log.i("failed to load int", Integer.toString(errorCode));
	      }
	 });
	
	    }
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binding starts first so the purchase check runs while the UI is being built.
        // requestWindowFeature must come before setContentView, which Android requires.
        super.onCreate(savedInstanceState);
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent,
                mServiceConn, Context.BIND_AUTO_CREATE);
        
        // Needed for changing title and hiding status bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Get the screen resolution
        Display display = getWindowManager().getDefaultDisplay();         
        // Sizes are in pixels and the first matching branch wins. For example, 320x480 gives
        // Normal, 480x854 gives Large, 720x1280 matches the 720/1000–1280 test, 1080x1920 matches
        // the 720/1000–2000 test, 600x1024 matches the 540/960 test, and 480x640 falls through to
        // Normal.
        int width = display.getWidth(); 
        int height = display.getHeight(); 
        if ((width == 320) && (height == 480)) {
            game = new VisualMathsGameNormal();
        } else if ((width == 240) && (height == 320)) {
            game = new VisualMathsGameSmall();
        } else if ((width == 480) && (height >= 800)){
        	game = new VisualMathsGameLarge(height,width);
        } else if ((width >= 800) && (height >= 1200) && (height <= 1280)) {
            game = new VisualMathsGameXLarge(height,width);
        } else if ((width >= 720) && (height >= 1000) && (height <=1280 )) {
            game = new VisualMathsGameXLarge(height,width);
        } else if ((width >=720) && (height>=1000) && (height <= 2000)){
        	game = new VisualMathsGameXLarge(height,width);
        } else if ((width >=720) && (height>=1000) && (height <= 3000)){
        	game = new VisualMathsGameXLarge(height,width);
        } else if ((width >= 540) && (height >= 960)) {
            game = new VisualMathsGameXLarge(height,width);
        } else {
        	game = new VisualMathsGameNormal();
        }
        guiThread = new Handler();
        game.setGUIThread(guiThread);
        game.setActivity(this);
        // The saved sound setting, true by default, is applied before the game view exists.
        game.setSoundOn(getSoundStatus());
        // The layout is chosen apart from the game variant. For example, 1080x1920 uses
        // spaceblaster2, exactly 540x960 uses spaceblaster3, and 320x480 uses spaceblaster.
        if ((width >= 720) && (height >= 1000) && (height <= 3000)) {
            setContentView(R.layout.spaceblaster2);
        } else if ((width == 540) && (height == 960)) {
            setContentView(R.layout.spaceblaster3);
        } else {
            setContentView(R.layout.spaceblaster);
        }
        
        // This must follow setContentView, because findViewById searches the content view just
        // set.
        LinearLayout gameLayout = (LinearLayout) findViewById(R.id.LinearLayout01);
        Panel panel = new Panel(this, game);
        gameLayout.addView(panel);
        
        // The game writes typed digits to this view, and unPauseGame empties it.
        textEntry = (TextView) findViewById(R.id.TextView01);
        game.setTextEntryView(textEntry);
        
        //Clear target
        Button buttonClear = (Button) findViewById(R.id.ButtonCL);        
        // Every keypad button makes the same three calls. Because the code reaches the game before
        // unPauseGame runs, a press while paused goes to the game, after which it is cleared with
        // 99 and the text emptied.
        buttonClear.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            		game.buttonPressed(99);
            		unPauseGame();
            		decideInterstitial();
            }
        });    
        // Each digit button passes its own digit, 0 to 9, to buttonPressed.
        Button b0 = (Button) findViewById(R.id.Button0);		        
        b0.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		game.buttonPressed(0);
                unPauseGame();
                decideInterstitial();
        	}
        }); 
        Button b1 = (Button) findViewById(R.id.Button01);
        b1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                game.buttonPressed(1);
                unPauseGame();
                decideInterstitial();
            }
        });
        Button b2 = (Button) findViewById(R.id.Button02);
        b2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {                
                game.buttonPressed(2);
                unPauseGame();
                decideInterstitial();
            }
        });
        Button b3 = (Button) findViewById(R.id.Button03);
        b3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                game.buttonPressed(3);
                unPauseGame();
                decideInterstitial();
            }
        });
        Button b4 = (Button) findViewById(R.id.Button04);
        b4.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                game.buttonPressed(4);
                unPauseGame();
                decideInterstitial();
            }
        });
        Button b5 = (Button) findViewById(R.id.Button05);
        b5.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                game.buttonPressed(5);
                unPauseGame();
                decideInterstitial();
            }
        });
        Button b6 = (Button) findViewById(R.id.Button06);
        b6.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                game.buttonPressed(6);
                unPauseGame();
                decideInterstitial();
            }
        });
        Button b7 = (Button) findViewById(R.id.Button07);
        b7.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                game.buttonPressed(7);
                unPauseGame();
                decideInterstitial();
            }
        });
        Button b8 = (Button) findViewById(R.id.Button08);
        b8.setOnClickListener(new OnClickListener() {
       public void onClick(View v) {
          game.buttonPressed(8);
          unPauseGame();
          decideInterstitial();
         }
          });
        Button b9 = (Button) findViewById(R.id.Button09);
        b9.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                game.buttonPressed(9);
                unPauseGame();
                decideInterstitial();
            }
        });
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // Nothing in this class unpauses on return. The game stays paused until a keypad press or
        // the Pause or Top 50 menu item.
        game.setPaused(true);
    }
    
    /**
     * Does nothing unless the game is paused. Otherwise it sends clear (99) to drop any partly
     * typed answer, empties the entry view, then resumes.
     */
    public void unPauseGame(){
    	if (game.isPaused()){
         game.buttonPressed(99);
         textEntry.setText("");
         game.setPaused(false);
        }
    }
    
    /**
     * Replaces the keypad contents with Submit Score and Home buttons; score is captured by the
     * Submit listener and passed to the name-entry screen.
     */
    public void changeViews (final int score) {
        LinearLayout keypad = (LinearLayout) findViewById(R.id.LinearLayout02);
        keypad.removeAllViews();
        
        submitScoreButton = new Button(getApplicationContext());
        submitScoreButton.setText("Submit Score");
        submitScoreButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        submitScoreButton.setFocusable(true);
        submitScoreButton.setClickable(true);
        submitScoreButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SpaceBlaster.this, SpaceBlasterScoreNameEntryDialog.class);
                intent.putExtra("SCORE", score);
                // Request code 12345 is the value onActivityResult checks for.
                startActivityForResult(intent, 12345);
            }
        });
        submitScoreButton.setGravity(Gravity.CENTER_HORIZONTAL);
        // Index 0 puts Submit above Home, which is appended after it.
        keypad.addView(submitScoreButton, 0);
        
        Button homeButton = new Button(this);
        homeButton.setText("Home");
        homeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the score is unsubmitted, an interstitial is requested at once and the
                // confirm dialog is shown. Choosing No leaves the game screen open.
                if (!scoreSubmitted) {
                	showInterstitial();
                    new AlertDialog.Builder(SpaceBlaster.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Confirm")
                        .setMessage("You have not submitted your score. Continue to home screen?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	// Non-pro users may be sent to the upgrade screen; finish() then
                            	// closes this activity either way.
                            	if (!pro){
                            		upgradeNag();
                            	}
                                finish();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                } else {
                	if (!pro){
                		upgradeNag();
                	}
                    finish();
                }
            }
        });
        homeButton.setGravity(Gravity.CENTER_HORIZONTAL);
        keypad.addView(homeButton);
        
        // The casts below require the keypad's parent to be a LinearLayout.
        keypad.setBackgroundColor(Color.BLACK);
        ((LinearLayout)keypad.getParent()).setGravity(Gravity.CENTER);
        ((LinearLayout)keypad.getParent()).setBackgroundColor(Color.BLACK);
    }
    /**
     * Screens under 800 pixels high always open Upgrade. Otherwise Math.random()*10 is rounded to
     * 0–10 and only 5 opens it, which happens for raw values in [4.5, 5.5), about 1 time in 10.
     */
    protected void upgradeNag() {
    	Display display = getWindowManager().getDefaultDisplay(); 
	    int height = display.getHeight();
	    if (height <800){
	         Intent ug = new Intent(this,Upgrade.class);
	         startActivity(ug);
		} else{
		        int rand = (int) Math.round( Math.random() * 10 );
		        if (rand==5){
		         Intent ug = new Intent(this,Upgrade.class);
		         startActivity(ug);
		        }
		 }
		
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed name entry leaves Submit Score in place so it can be tried again.
        if (requestCode == 12345 && resultCode == RESULT_OK) {
            scoreSubmitted = true;
            // submitScoreButton is set here, because only its listener starts request 12345.
            submitScoreButton.setText("Top 50");
            submitScoreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent scores = new Intent(SpaceBlaster.this, SpaceBlasterTop50Scores.class);
                    startActivity(scores);
                }
            });
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu=menu;
        // Item ids 0–3 are the switch cases in onOptionsItemSelected. The order values put sound
        // (1) after About (0) and before Top 50 (2) and Pause (3).
        MenuItem aboutItem = menu.add(0, 0, 0, "About Math Blaster");
        aboutItem.setIcon(R.drawable.info);
        MenuItem top50Item = menu.add(0, 1, 2, "Todays Top 50");
        top50Item.setIcon(R.drawable.info);
        MenuItem pauseItem = menu.add(0, 2, 3, "Pause");
        pauseItem.setIcon(R.drawable.info);
        // The label shows the action a tap would take, based on the saved setting.
        if (getSoundStatus()) {
            MenuItem soundItem = menu.add(0, 3, 1, "Turn Sound Off");
            soundItem.setIcon(R.drawable.sound);
        } else {
            MenuItem soundItem = menu.add(0, 3, 1, "Turn Sound on");
            soundItem.setIcon(R.drawable.soundoff);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0: {
                String s =
                "Math Blaster" +
                "\n\nMath Blaster is a fun way to keep healthy. You are given questions to answer as fast as possible.  " +
                		"You then have the opportunity to submit your score to find out how you rank in the world.  " +
    					"You should play daily to keep your wits and brain cells flowing!" +
                "\n\nGame Rules" +
                "\n\nThe rules are simple, be as quick and accurate as you can. The difficulty of the questions " +
                		"will increase as you progress through the game." +
                "\n\nWhat's in it for me?" +
                "\n\nYou'll get the fame and glory of your name appearing on all Android devices world wide and most importantly you'll keep your mind healthy in the process." +
                "\n\nHow comes my score is reset, its not even the end of the day?" +
                "\n\nA day in Maths Blaster is calculated by GMT (Greenwich Mean Time) and scores are reset each midnight GMT. That means if you live in New York, the " +
                		"end of the Math Blaster Challenge day will be GMT -5, or 7:00pm.  If you are in France, it will be GMT +1, or 1:00AM." +
                "\n\nDo you collect any data about me?" +
                "\n\nNo way, NEVER! We will " +
                		"never collect personal data about you from your device. The only data we use is when you submit your score.  Your device ID is sent to " +
                		"our secure server in the UK to identify your score record.  We do not use this ID except to work out your rank and update your score each time you play the game." +
                "\n";
                new AlertDialog.Builder(this).setMessage(s).setNeutralButton("OK",
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Click OK, do nothing - dialog disappears automatically           
                            }
                        }).show();
                break;
            }
            // The pause state is toggled, but starting Top 50 then triggers onPause, which pauses
            // again. The game is paused on return either way.
            case 1: {            	
            	if (game.isPaused()){
                    game.setPaused(false);
            	}else{
            		game.setPaused(true);
            	}
                Intent scores = new Intent(this, SpaceBlasterTop50Scores.class);
                startActivity(scores);
                break;
            }
            case 2: {
                if (game.isPaused()){
                    game.setPaused(false);
            	}else{
            		game.setPaused(true);
            	}
                break;
            }
            case 3: {
                // Reads the saved setting rather than soundOn. The item is removed and re-added
                // with the same id and order so it keeps its place, and the new value is then
                // saved.
                if (getSoundStatus()){
                    soundOn = false;
                    game.setSoundOn(soundOn);
                    menu.removeItem(3);
                    menu.add(0, 3, 1, "Turn Sound On").setIcon(R.drawable.soundoff);
                }
                else {
                    soundOn = true;
                    game.setSoundOn(soundOn);
                    menu.removeItem(3);
                    MenuItem soundItem = menu.add(0, 3, 1, "Turn Sound Off");
                    soundItem.setIcon(R.drawable.sound);
                }
                saveSoundStatus(soundOn);
                break;
            }
        }
        return true;
    }
    
    /**
     * Defaults to true, so sound is on until the user turns it off.
     */
    private boolean getSoundStatus() {
        SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
        return settings.getBoolean("SOUNDENABLED", true);
    }

    private void saveSoundStatus(boolean soundstatus) {
        SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
        SharedPreferences.Editor e = settings.edit();
        e.putBoolean("SOUNDENABLED", soundstatus);
        // commit writes synchronously, so the value is stored before the menu handler returns.
        e.commit();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 

        boolean eventConsumed = false; 
        // Volume keys always adjust the music stream and show the volume panel. Back finishes at
        // once, without the Home button's confirm, ad or upgrade steps.
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
        switch (keyCode) { 
            case KeyEvent.KEYCODE_VOLUME_UP: 
     mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI); 
                eventConsumed = true; 
                break; 
            case KeyEvent.KEYCODE_VOLUME_DOWN: 
         mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);                

                eventConsumed = true; 
                break;
            case KeyEvent.KEYCODE_BACK: 
            	finish();
                eventConsumed = true; 
                break;
      }
        // Returning true stops the system's default handling for these keys; other keys return
        // false and get default handling.
        return eventConsumed; 
    }
    @Override 
    public boolean onKeyUp(int keyCode, KeyEvent event) { 

        boolean eventConsumed = false; 
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
        switch (keyCode) { 
            case KeyEvent.KEYCODE_VOLUME_UP: 
               // ADJUST_SAME changes nothing but shows the volume panel again. Returning true keeps
               // the release from reaching default handling.
               mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                eventConsumed = true; 
                break; 
            case KeyEvent.KEYCODE_VOLUME_DOWN: 
              mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                eventConsumed = true; 
                break;
            // Releasing Back is also consumed, matching the finish already done on key down.
            case KeyEvent.KEYCODE_BACK:
                eventConsumed = true; 
                break;
            default:
                break;
            	}
        
        return eventConsumed; 
         
    }

private void decideInterstitial() {
	// A false pro, including before the billing check answers, lets an ad be requested.
	if (!pro){
        	// Runs after every key press. It shows an ad only for non-pro users, and only when the
        	// correct-answer count is exactly one of these values at the moment of the press, once
        	// for each count.
        	if (game.getCorrectAnswer() != interstitialCount && ((game.getCorrectAnswer()==20) 
        			|| (game.getCorrectAnswer()==50) 
        			|| (game.getCorrectAnswer()== 80)
        			|| (game.getCorrectAnswer()== 110)
        			|| (game.getCorrectAnswer()== 150)
        			|| (game.getCorrectAnswer()== 190)
        			|| (game.getCorrectAnswer()== 230)
        			|| (game.getCorrectAnswer()== 260)
        			|| (game.getCorrectAnswer()== 280)
        			|| (game.getCorrectAnswer()== 320))){
	            	
        		// With 20 correct, the first press stores 20 here, so further presses while the
        		// count stays 20 fail the first test. The next request comes when the count is 50.
        		interstitialCount = game.getCorrectAnswer();
        		interstitial = new InterstitialAd(this);
        		   
        		   // Insert the Ad Unit ID
        		    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        		   // Request the interstitial ad
        		    AdRequest iadRequest = new AdRequest.Builder().build();
        		    interstitial.loadAd(iadRequest);
        		   
        		   // Set the ad listener to display the interstitial when received.
        		    interstitial.setAdListener(new AdListener(){ 
        		    	
        		@Override
        		      public void onAdLoaded() {
        		         // Shows the ad only if it still reports itself loaded when the callback
        		         // arrives, as in showInterstitial.
        		         if (interstitial.isLoaded()) {
        		            interstitial.show();
        		            Log.i("int found", interstitial.getAdUnitId());
        		         }
        		      }
        		      public void onAdFailedToLoad(int errorCode){
        		    	  Log.i("failed to load int", Integer.toString(errorCode));
        		      }
        			 });
        		}
    }
	
}

}
