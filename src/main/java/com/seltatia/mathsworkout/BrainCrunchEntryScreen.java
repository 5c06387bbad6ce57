/*
 * Takes the player's final answer for a brain-cruncher game through an on-screen digit pad. The
 * expected value comes from the "ANSWER" extra. Each digit press appends to the entry field and,
 * 50 ms later, validates it. Nothing is judged until the entry has as many characters as the
 * answer; a match opens the results screen as a win. A mismatch clears the field, and the third
 * mismatch opens the results screen as a loss. Like the results screen, it binds to Play billing
 * and loads a banner for non-pro users on tall displays.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltatia.mathsworkout.model.BrainCruncherGame;
import com.seltatia.mathsworkout.model.MathsGame;
import com.seltatia.mathsworkout.model.MathsUser;
import com.seltatia.mathsworkout.model.MathsUserManager;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.Serializable;
import java.util.ArrayList;

public class BrainCrunchEntryScreen extends Activity  {
	private EditText theGuess = null;
	private TextView theQuestion = null;
	private TextView theQuestion2 = null;

	private int wrongAttempts = 0;
	
	private ImageView divImage = null;
	private boolean soundOn = false;
	
	private int difficulty = MathsGame.DIFFICULTY_EASY;
	/**
	 * Counts full-length wrong entries; reaching 3 ends the round as a loss.
	 */
	private int errorCount = 0;
	
	private BrainCruncherGame theGame;
	private Serializable savedGame;
	private TextView theInstruction;
	/**
	 * The target value is compared as its decimal string against the typed text.
	 */
	private int answer;
	
	private InterstitialAd interstitial;
	private LinearLayout theLayout;
	
	/**
	 * Created in onCreate and released in onDestroy; it plays only on a correct answer with sound
	 * on.
	 */
	MediaPlayer mp = null;
	
	IInAppBillingService mService;
	private boolean pro = false;

	/**
	 * Same purchase check as the results screen. No owned items and a display at least 800 pixels
	 * tall load the banner; no interstitial is requested here.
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
		        Display display = getWindowManager().getDefaultDisplay(); 
		        int height = display.getHeight();
		        
		        if (height >= 800 ) showAd();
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
	   mp.release();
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
		
		  interstitial = new InterstitialAd(this);
		  interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		
		  // Create ad request.
		  AdRequest iadRequest = new AdRequest.Builder().build();
		
		  // Begin loading your interstitial.
		  interstitial.loadAd(iadRequest);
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
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		   bindService(new 
				      Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), 
				      mServiceConn, Context.BIND_AUTO_CREATE);
        
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// A pad type of 1 selects the standard layout and any other value the calculator-style
		// one. Both layouts must define the same button ids that initDigits and checkAPIVersions
		// look up.
		if (this.getDefaultPadType() == 1) {
			setContentView(R.layout.braincrunchentryscreen);
		} else {
			setContentView(R.layout.braincrunchentryscreen_calc);
		}
	  
	    // Runs after setContentView because it resizes buttons found in the inflated layout.
	    checkAPIVersions();
				
		theLayout = (LinearLayout) findViewById(R.id.MainLayout);
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		String bg= settings.getString("BGPREF", "0");
		
		Theme.setBg(bg, theLayout);

		// MediaPlayer.create returns a player that is ready to start, and any exception from
		// prepareAsync is ignored.
		mp= MediaPlayer.create(this, R.raw.correct);
	    try {
			mp.prepareAsync();
	    } catch (Exception e) {
			
		}
			
       	
        theGuess = (EditText) findViewById(R.id.theGuess);
        // Every hardware key aimed at the field is consumed, with Back finishing the activity.
        // Together with setFocusable(false) below, digits can only arrive through the pad buttons.
        theGuess.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode,
                    KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK) { 
                    	finish();
                    }
                    return true;
            }
        });		       
        
        theGuess.setFocusable(false);
       
        theInstruction = (TextView) findViewById(R.id.instructions);
                
        initDigits();
       
    	// These extras must be present; DIFFICULTY and SOUNDSTATUS are forwarded unchanged to the
    	// results screen.
    	soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS");
    	
    	this.difficulty = getIntent().getExtras().getInt("DIFFICULTY");
    	this.answer = getIntent().getExtras().getInt("ANSWER");
    	this.savedGame = getIntent().getExtras().getSerializable("GAME");
    	this.theGame = (BrainCruncherGame) this.savedGame;
    	this.theGame.getCurrentAnswer();
    	
    }
    
    /**
     * Looks up the keypad choice of the last user stored under "username". A missing user or any
     * exception falls back to type 1, the standard layout.
     */
    private int getDefaultPadType() {
		int padType = 1;
		try {
			SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
			String lastUser = settings.getString("username", "Default");
			MathsUserManager man = new MathsUserManager();
			MathsUser user = man.getUser(lastUser);
			if (user != null)
				padType = user.getKeypad();
		} catch(Exception e) {
			
		}
		return padType;
    }
    
    /**
     * Returns true without adding items, so the menu shows nothing.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
 	   return true;
 	}
     
     /**
      * Item id 0 only shows a toast; every selection is reported as handled.
      */
     public boolean onOptionsItemSelected(MenuItem item) {
 	   switch (item.getItemId()) {
 	   	case (0):
 	   		Toast.makeText(this, "Quit Coming Soon!", Toast.LENGTH_LONG).show();
 	   		break;
 	   	default:
 	      }
 	
 	   return true;
 	}   
    
    
    /**
     * Each press starts its own 50 ms timer (30 ms ticks, which do nothing). validateAnswer
     * therefore runs once per press on the main thread, shortly after the digit appears.
     * Validation does nothing unless the entry length matches the answer length.
     */
    private void appendToDigits(String number) {
    	
    	theGuess.append(number);
         
    	// enter the question if user has typed in what is expected
    	
        CountDownTimer timer = new CountDownTimer((50), 30)
        {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
            	validateAnswer();
               
            }
        };

        // start the timer     
        timer.start();
        
    	
    }
    
    private void validateAnswer() {

		// For an answer of 42 the target is "42". A single "4" is left alone, "42" wins, and "43"
		// counts as an error and clears the field.
		String theAns = Integer.toString(this.answer);

		if (theGuess.getText().length() == theAns.length()) {

			
			String theAnswer = theGuess.getText().toString();
	    	if (theAnswer.equals(theAns)) {

	    		if (soundOn) {
					try {
						mp.start();
					} catch (Exception e) {
						Log.i("mp.start()",e.toString());
					}
	    		}
	
	
	    		// finish() after starting the results screen keeps Back from returning to a
	    		// finished entry screen.
	    		Intent completeScreen = new Intent(this, BrainCrunchComplete.class);
	    		completeScreen.putExtra("CORRECT", true);

	    		completeScreen.putExtra("SOUNDSTATUS", soundOn);

	    		completeScreen.putExtra("DIFFICULTY",this.difficulty);
	    		completeScreen.putExtra("NUMQUESTIONS", this.theGame.getNumberOfQuestions());
	    		
				completeScreen.putExtra("GAME", this.theGame);

	        	startActivity(completeScreen);
	        	finish();		    	
	    	} else {
	    		if (soundOn) {
	    			// Vibration is tied to the sound setting, so muted players get no buzz either.
	    			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	    			vibrator.vibrate(500);
	    		}

	    		// The instructions stay red for the rest of the round; nothing resets the colour.
	    		theInstruction.setTextColor(Color.RED);
	    		theGuess.setText("");
	    		this.errorCount++;
			
				// The loss path forwards the same extras as a win, with CORRECT set to false.
				if (this.errorCount >= 3) {
		    		Intent completeScreen = new Intent(this, BrainCrunchComplete.class);
		    		completeScreen.putExtra("CORRECT", false);
		    		completeScreen.putExtra("SOUNDSTATUS", this.soundOn);
	
		    		completeScreen.putExtra("DIFFICULTY",this.difficulty);
		    		completeScreen.putExtra("NUMQUESTIONS", this.theGame.getNumberOfQuestions());		    		
		    		
					completeScreen.putExtra("GAME", this.theGame);

		    		startActivity(completeScreen);
		    		finish();
				}			
				
	    	}	    	
		}
    	
    };

   
    /**
     * Binds ids Button0 through Button09 to digits 0 to 9. Button10 clears the whole entry rather
     * than deleting one digit.
     */
    private void initDigits() {
    	Button button0 = (Button)findViewById(R.id.Button0);
        button0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	appendToDigits("0");
            }
          });      
        
        Button button01 = (Button)findViewById(R.id.Button01);
        button01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	appendToDigits("1");
            }
          });  
        
        Button button02 = (Button)findViewById(R.id.Button02);
        button02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	appendToDigits("2");
            }
          });  
  
        Button button03 = (Button)findViewById(R.id.Button03);
        button03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	appendToDigits("3");
            }
          }); 
        
        Button button04 = (Button)findViewById(R.id.Button04);
        button04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	appendToDigits("4");
            }
          });   
        
        Button button05 = (Button)findViewById(R.id.Button05);
        button05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	appendToDigits("5");
            }
          });              

        Button button06 = (Button)findViewById(R.id.Button06);
        button06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	appendToDigits("6");
            }
          });
        
        Button button07 = (Button)findViewById(R.id.Button07);
        button07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	appendToDigits("7");
            }
          });

        Button button08 = (Button)findViewById(R.id.Button08);
        button08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	appendToDigits("8");
            }
          });
        
        Button button09 = (Button)findViewById(R.id.Button09);
        button09.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	appendToDigits("9");
            }
          });

        Button delButton = (Button)findViewById(R.id.Button10);
        delButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (theGuess.length() > 0) {
            		theGuess.setText("");
            	}
            }
          });        
     
    }
    
	/**
	 * Back finishes and is reported as handled. Other keys return false without calling the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;
		}
		
		return handled;
	}    
	    
    
    /**
     * If android.widget.SlidingDrawer cannot be loaded, the pad buttons get fixed heights: 68
     * pixels for the digits and 65 for the clear button.
     */
    private void checkAPIVersions() {
    	
    	try {
    	    Class.forName("android.widget.SlidingDrawer");
    	} catch(ClassNotFoundException e) {
    	     
    		((Button)findViewById(R.id.Button0)).setHeight(68);
    		((Button)findViewById(R.id.Button01)).setHeight(68);
    		((Button)findViewById(R.id.Button02)).setHeight(68);
    		((Button)findViewById(R.id.Button03)).setHeight(68);
    		((Button)findViewById(R.id.Button04)).setHeight(68);
    		((Button)findViewById(R.id.Button05)).setHeight(68);
    		((Button)findViewById(R.id.Button06)).setHeight(68);
    		((Button)findViewById(R.id.Button07)).setHeight(68);
    		((Button)findViewById(R.id.Button08)).setHeight(68);
    		((Button)findViewById(R.id.Button09)).setHeight(68);
    		((Button)findViewById(R.id.Button10)).setHeight(65);
    	     
    	    
    	    
    	}
    	
    }
    
    
}
