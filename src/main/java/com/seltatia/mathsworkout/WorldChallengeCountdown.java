/*
 * Runs a 3-2-1 countdown before the world challenge: it shows the mode and question count and
 * plays a countdown sound when SOUNDSTATUS is set. Each timer tick redraws the decreasing count
 * with one randomly chosen animation, and the finish starts WorldChallengeGameScreen and closes
 * this screen. Like UserMenu, it binds the billing service so that users with no owned items get a
 * banner on displays 800 pixels or taller. Keys are swallowed during the countdown.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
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
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class WorldChallengeCountdown extends Activity {
	private Intent game = null;
	private TextView countdown = null;
	private Animation fadeinAnimation;	
	private boolean soundOn = true;
	IInAppBillingService mService;
	private boolean pro = false;

	@Override
	protected void onDestroy() {
	  super.onDestroy();
	  if (mService != null) {
	      unbindService(mServiceConn);
	  }
	}
	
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
	       String continuationToken = null;
	       
		try {
			Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", continuationToken);

			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	       
	       
		if (ownedSkus!=null && ownedSkus.size()>0) {
			pro=true;
		} else {
		       // show ad 
			Display display = getWindowManager().getDefaultDisplay(); 
		     	int height = display.getHeight();    
		    	if (height>=800) {		
		           showAd();
			}    	    
		}

	   }

	};
	
	protected void showAd() {
		AdView mAdView = (AdView) findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		mAdView.loadAd(adRequest);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);  
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.worldchallengecountdown);
		checkAPIVersions();
		
		// Rounding gives 0 to 3: 1 and 2 each have a 1/3 chance, while 0 and 3 each have 1/6 and
		// both fall to slide_left_in, which therefore has 1/3 as well.
		int animationChoice = (int) Math.round(Math.random()*3);
		if (animationChoice==1) {
			fadeinAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
		} else if (animationChoice==2) {
			fadeinAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
		} else {
			fadeinAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		}			

		soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS");
		game = new Intent(this, WorldChallengeGameScreen.class);
		// The sound setting is passed on so the game screen follows the same choice.
		game.putExtra("SOUNDSTATUS", soundOn);	
		
		TextView questions =(TextView) findViewById(R.id.countdownQuestionNumber);
		questions.setText("50 Questions");
		
		
		countdown = (TextView) findViewById(R.id.countdownNumber);
      
		TextView mode =(TextView) findViewById(R.id.theMode);
		mode.setText("World Challenge");
		

        final MediaPlayer mp = MediaPlayer.create(this, R.raw.count321);  
		 try {	
			if (soundOn) {
				mp.start();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {}
		

		// Ticks come about every 1200 ms over 4000 ms. Each tick shows count and then decrements
		// it, so the display counts down from 3 before onFinish shows "Go".
		CountDownTimer ticker = new CountDownTimer(4000, 1200) {
			public void onTick(long millisUntilFinished) {
				changeTicker();	
			}

			public void onFinish() {
				countdown.setText("Go");
				startGame();   

	    		try {
	    			mp.release();
	    		} catch (Exception e) {
	    	
	    	    }				
				
				// Finishing after starting the game keeps this screen out of the back stack.
				finish();
			}
		};
		ticker.start();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    return true;
	}

	/**
	 * Used only by changeTicker; it is read after display, so the first tick shows 3.
	 */
	private int count = 3;
	private void startGame() {
		startActivity(game);
	}
	
	private void changeTicker() {
		countdown.setText(String.valueOf(count--));
		// The same Animation object is restarted on every tick.
		countdown.startAnimation(fadeinAnimation);	
	}
	
	
    /**
     * Detects whether android.widget.SlidingDrawer can be loaded by reflection. When it cannot,
     * the text sizes are set in points, with 80 pt for the countdown number.
     */
    private void checkAPIVersions() {
        boolean isSlidingDrawerSupported = true;
        
        try {
                Class.forName("android.widget.SlidingDrawer");
        }
        catch (ClassNotFoundException ex) {
        
                isSlidingDrawerSupported = false;
        }

        if(isSlidingDrawerSupported == false) {
                 
		 	TextView questions =(TextView) findViewById(R.id.countdownQuestionNumber);
		 	questions.setTextSize (TypedValue.COMPLEX_UNIT_PT,20);
			  
		 	TextView difficulty =(TextView) findViewById(R.id.difficulty);
		 	difficulty.setTextSize (TypedValue.COMPLEX_UNIT_PT,15);
		 	
			TextView mode =(TextView) findViewById(R.id.theMode);
			mode.setTextSize (TypedValue.COMPLEX_UNIT_PT,15);
			  
	     	TextView count =(TextView) findViewById(R.id.countdownNumber);
	     	count.setTextSize(TypedValue.COMPLEX_UNIT_PT,80);
        }
    }	
	
	
	
}
