/*
 * Results screen for a brain-cruncher round. onCreate reads the outcome, difficulty, sound flag
 * and game from the launching intent. It shows a random tip and records wins in shared preferences
 * to unlock harder difficulties. At the same time it binds to the Play billing service; when the
 * connection reports no owned in-app items, the user is treated as non-pro and ads are loaded.
 * Review opens the answer listing with the same game. Home may first open the upgrade screen for
 * non-pro users, then finishes.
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
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatia.mathsworkout.model.BrainCruncherGame;
import com.seltatia.mathsworkout.model.MathsGame;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class BrainCrunchComplete extends Activity   {
	private TextView buttonHome;
	private TextView buttonReview;
	private TextView difficultyTxt;	
	private TextView completeStatus;
	private TextView commentText;
	private LinearLayout theLayout;
	private InterstitialAd interstitial;
	private BrainCruncherGame theGame;

	boolean showingScore = false;
	
	private boolean soundOn = true;
	
	/**
	 * Stays false until the billing callback finds an owned item, so Home pressed before the
	 * connection arrives is handled as non-pro.
	 */
	private boolean pro = false;
	
	IInAppBillingService mService;

	/**
	 * Asks billing API version 3 for owned "inapp" items with a null continuation token. Only
	 * RESPONSE_CODE 0 yields a list, and any non-empty list sets pro. An exception, a non-zero
	 * code or an empty list all lead to the ad path instead.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       mService = IInAppBillingService.Stub.asInterface(service);
	       
			ArrayList<String> ownedSkus = null;
			try {
		        Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
		        int response = ownedItems.getInt("RESPONSE_CODE");
		        
		        if (response == 0) {
		            ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		        }
		    } catch (Exception e) {
		            e.printStackTrace();
		    }
			
		    if (ownedSkus != null && ownedSkus.size() > 0) {
		    	pro = true;
		    } else {
		        // The banner is loaded only when the display is at least 800 pixels tall, while
		        // the interstitial roll happens on every screen size.
		        Display display = getWindowManager().getDefaultDisplay(); 
		        int height = display.getHeight();
		        
		        if (height >= 800 ) showAd();
		        
		        showInterstitial();
		    }
	   }

	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }
	};	
	
	@Override
	protected void onDestroy() {
	   super.onDestroy();
	   // Unbinds only while a service is held; after onServiceDisconnected the field is null and
	   // no unbind is made.
	   if (mService != null) {
	       unbindService(mServiceConn);
	   }

	}

	protected void showAd() {
			AdView adView = (AdView) this.findViewById(R.id.ad);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
	}

	
	
	protected void showInterstitial() {
		
		
		// Math.random()*10 lies in [0,10), and rounding gives 1 only for [0.5,1.5), so an
		// interstitial is requested about one time in ten.
		int show = (int) Math.round(Math.random()*10);
		
		if (show ==1 ) {
			  // Create the interstitial.
			  interstitial = new InterstitialAd(this);
			  interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			
			  // Create ad request.
			  AdRequest iadRequest = new AdRequest.Builder().build();
			
			  // Begin loading your interstitial.
			  interstitial.loadAd(iadRequest);
			  // The listener shows the ad as soon as it finishes loading, so it can appear over
			  // this screen at any moment after the request.
			  interstitial.setAdListener(new AdListener() {
			    @Override
			    public void onAdLoaded() {
			    	if (interstitial.isLoaded() ) {
			    		interstitial.show();
			    		Log.i("int found",  interstitial.getAdUnitId());
			    	}
			    }
				public void onAdFailedToLoad(int errorCode) {
					Log.i("failed to load int",  errorCode+"");
					}
						
			  });
		}
	  
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		   // Binding starts before the layout is set, but connection callbacks run on the main
		   // thread after onCreate returns, so showAd can still find the ad view.
		   bindService(new 
			      Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), 
			      mServiceConn, Context.BIND_AUTO_CREATE);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		setContentView(R.layout.braincrunchcomplete);
		
		theLayout = (LinearLayout) findViewById(R.id.MainLayout);
		// This is the same preferences file the entry screen reads, and here it also holds the
		// unlock flags and play counters.
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		String bg= settings.getString("BGPREF", "0");
		
		Theme.setBg(bg, theLayout);

		// The launching intent must carry extras, or getExtras() is null and onCreate fails.
		soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS");

		MediaPlayer mp= MediaPlayer.create(this, R.raw.done);
		if (soundOn){
			try {
				mp.start();
			} catch (Exception e) {
				Log.i("mp.start()",e.toString());
			}
		}		
		
		int difficulty = getIntent().getExtras().getInt("DIFFICULTY");
		boolean won = getIntent().getExtras().getBoolean("CORRECT");
		
		this.theGame = (BrainCruncherGame) getIntent().getExtras().getSerializable("GAME");
		
		
		completeStatus = (TextView) findViewById(R.id.completeStatus);
		commentText = (TextView) findViewById(R.id.commentText);
		difficultyTxt = (TextView) findViewById(R.id.difficultyMode);
			
		difficultyTxt.setText(BrainCruncherGame.convertDifficultyToLocalizedString(difficulty));
		
		buttonReview = (TextView) findViewById(R.id.buttonReview);
		buttonReview.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	openReviewScreen();
		    }
		  });			
		
		
		buttonHome = (TextView) findViewById(R.id.buttonHome);
		buttonHome.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	closeScreen();
		    }
		  });			
		
		
		// The random tip is written first so that an unlock message below can replace it in the
		// same text view.
		showRandomComment();
		
		if (won) {
			completeStatus.setText(R.string.braincrunchcomplete_stringcorrect);


			// Easy wins are counted until the third. The counter goes 0 to 1, then 2; on the third
			// win 2+1=3 sets BCMEDIUMUNLOCKED without storing the count. Because the stored value
			// stays 2, every later easy win unlocks again and repeats the message.
			if (difficulty == MathsGame.DIFFICULTY_EASY) {
				int easyPlayCount = settings.getInt("EASYBRAINCRUNCHPLAYCOUNT", 0) + 1;
				SharedPreferences.Editor editor = settings.edit();
				if (easyPlayCount >= 3) {
					editor.putBoolean("BCMEDIUMUNLOCKED",true);
					editor.commit();
					outputComment("Medium Pressure difficulty unlocked!  Well done - remember, keep calm when working out the calculations. You are getting better.");
				} else {
					editor.putInt("EASYBRAINCRUNCHPLAYCOUNT", easyPlayCount);
					editor.commit();
				}
				
			} else if (difficulty == MathsGame.DIFFICULTY_MEDIUM) {
				// Medium works the same way with a threshold of five wins and the BCHARDUNLOCKED
				// flag; other difficulties keep no counter.
				int medPlayCount = settings.getInt("MEDBRAINCRUNCHPLAYCOUNT", 0)+ 1;
				SharedPreferences.Editor editor = settings.edit();
				if (medPlayCount>=5) {
					editor.putBoolean("BCHARDUNLOCKED",true);
					editor.commit();
					outputComment("Excellent!  High Pressure difficulty unlocked.  Well done - things will heat up in High Pressure difficulty.  But the same rules apply.  Keep your cool.");
				} else {
					editor.putInt("MEDBRAINCRUNCHPLAYCOUNT", medPlayCount);
					editor.commit();
				}
				
			}
			
		} else {
			// A loss changes no counters or unlock flags.
			completeStatus.setText(R.string.braincrunchcomplete_stringincorrect);

		}
			
	}
	
	
	private void showRandomComment() {
		// Math.random()*11 rounds to 0 through 11. Values 1 to 10 each come up about 1 in 11,
		// while 0 (the feedback line) and 11 each come up about 1 in 22.
		int rand = (int) Math.round(Math.random()*11);
		
		if (rand == 1) {
			outputComment("Remember - use Maths Workout only for a few mins each day.");
		} else if (rand == 2) {
			outputComment("Try to exercise your mental arithmeric each day.");
		} else if (rand == 3) {
			outputComment("The more you practice, the faster your mental arithmetic will get.");
		} else if (rand == 4) {
			outputComment("Practice regularly to speed up your mental arithmetic.");
		} else if (rand == 5) {
			outputComment("Good try, you have the potential to be quicker.");
		} else if (rand == 6) {
			outputComment("Do not get frustrated if you make a mistake.  Everyone does!  Keep at it, you will continue to improve!");
		} else if (rand == 7) {
			outputComment("The older you get, the more active you should keep your mind.");
		} else if (rand == 8) {
			outputComment("Math is like any other activity.  The more you do it, the better you will get.");
		} else if (rand == 9) {
			outputComment("The Brain Cruncher forces you to interpret sentences, activating a different part of your brain.");
		} else if (rand == 10) {
			outputComment("Keep your brain healthy and stimulated.  Play Maths Workout for a few mins each day.");
		} else if (rand == 11) {
			outputComment("When making the calculations in your head - keep calm and do not panic.");
		} else {
			outputComment("Send your feedback to feedback@app.example");

		}
		
	}
	
	private void outputComment(String comment) {

		commentText.setText(comment);
		
	}
	
	protected void closeScreen()
	{
		// The nag runs before finish(), so the upgrade screen opens on top while this activity
		// closes.
		if (pro == false) {
			upgradeNag();			
		}		
		finish();
	}
	
    protected void upgradeNag() {
        Display display = getWindowManager().getDefaultDisplay(); 
        int height = display.getHeight();

        if (height >= 800) {
			// Math.random()*1 rounds to 0 for [0,0.5), so tall screens see the upgrade screen
			// about half the time; shorter screens see it every time.
			int rand = (int)Math.round(Math.random()*1);
			if (rand == 0) {
				Intent ug = new Intent(this, Upgrade.class);
				startActivity(ug);
			}
        } else {
			Intent ug = new Intent(this, Upgrade.class);
			startActivity(ug);            
        }	
    }	
	    
	
	/**
	 * This screen is not finished here, so leaving the review returns to it.
	 */
	protected void openReviewScreen()
	{
			Intent score = new Intent(this, BrainCrunchAnswerReview.class);
			score.putExtra("GAME", theGame);
			startActivity(score);

	}
	

	/**
	 * Back is consumed, so the Home and Review buttons are the only ways out. Other keys, such as
	 * volume, go on to the platform.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	
}
