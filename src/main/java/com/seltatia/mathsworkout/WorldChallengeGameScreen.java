/*
 * Runs a timed series of arithmetic questions from a WorldChallengeMathsGame, with answers typed
 * only through on-screen buttons. Each button press appends to the guess field and schedules
 * validateAnswer, which judges the guess once its length matches the current answer. A correct
 * answer plays a sound and calls showNextQuestion; a wrong one turns the question red, clears the
 * guess and counts a wrong attempt. When the game has no question left, the screen passes the
 * time, wrong-attempt count and sound setting to WorldChallengeComplete. A billing-service
 * connection, bound in onCreate, sets the pro flag that decides whether banner and interstitial
 * ads load.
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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seltatia.mathsworkout.model.MathsUser;
import com.seltatia.mathsworkout.model.MathsUserManager;
import com.seltatia.mathsworkout.model.WorldChallengeMathsGame;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class WorldChallengeGameScreen extends Activity {
	private EditText theGuess = null;
	private TextView theQuestion = null;
	private Button buttondecimal;
	private Animation fadeinanimation;
	private InterstitialAd interstitial;
	IInAppBillingService mService;
	/**
	 * Receives the billing connection started in onCreate. The callback arrives asynchronously, so
	 * pro can still be false while the first questions are shown.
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
			
			ArrayList<String> skuList = null;
			Bundle ownedItems;
			try {
				// Queries API version 3 for owned "inapp" items with no continuation token. Only
				// response code 0 reads the list; any other code or an exception leaves skuList
				// null, which counts as nothing owned.
				ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response == 0) {
				   skuList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Owning any item at all sets pro. Otherwise the banner loads only when the display is
			// at least 800 pixels tall.
			if (skuList != null && skuList.size() > 0) {
				pro=true;
			} else {
				Display display = getWindowManager().getDefaultDisplay();
				int screenHeight = display.getHeight();
				
				if (screenHeight >= 800) { //only show ad on big screens
					showAd();
				}
			}
		}		
	};

	protected void onDestroy() {
		super.onDestroy();
		mp.release();
		// mService is null until onServiceConnected runs, and again after a disconnect, so
		// unbinding is skipped in those cases.
		if (mService != null) {
	        unbindService(mServiceConn);
	    }
	};
	
	protected void showAd() {
		final AdView adView = (AdView) findViewById(R.id.ad);
		final AdRequest adRequest = new AdRequest.Builder().build();		
		adView.loadAd(adRequest);
	}
	
	/**
	 * Counts full-length guesses that were rejected; it is sent to the complete screen as
	 * WRONGATTEMPTS.
	 */
	private int wrongAttempts = 0;
	private WorldChallengeMathsGame game = null;
	private boolean soundOn = false;
	MediaPlayer mp=null;
	/**
	 * Set when an interstitial starts loading five questions before the end; read when the game
	 * finishes.
	 */
	private boolean showInterstitial = false;
	private boolean pro = false;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		Intent serviceIntent =  new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes this an explicit intent aimed at the vending package's billing
		// service.
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
		
		fadeinanimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
			
		// The window feature has to be requested before setContentView, which is why it comes
		// before the layout is chosen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Keypad type 1, which is also the default, selects the first layout; any other value
		// selects the calc layout.
		if (getDefaultPadType() == 1) {
			setContentView(R.layout.worldchallengegamescreen);
		} else {
			setContentView(R.layout.worldchallengegamescreen_calc);
		}
		
		// checkAPIVersions resizes buttons found in the layout, so it has to run after
		// setContentView.
		checkAPIVersions();
		
		mp = MediaPlayer.create(this, R.raw.correct);
		try {
			mp.prepareAsync();
		} catch (Exception ex) {}
		theGuess = (EditText) findViewById(R.id.theGuess);
		
		//catch the back button and close this screen
		theGuess.setOnKeyListener(new OnKeyListener() {
	            @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	            	// Returning true for every key swallows hardware typing into the field, so
	            	// input arrives only through the buttons; back closes the screen.
	            	if (keyCode == KeyEvent.KEYCODE_BACK) { finish(); }
	            	return true;
	            }
	        });	

		theGuess.setFocusable(false); //stop the soft keypad from popping up
		theQuestion = (TextView) this.findViewById(R.id.instructions);
		// initDigits assigns buttondecimal, which showNextQuestion uses, so this call has to come
		// before the first question is shown.
		initDigits();
		// The starting intent must carry extras; getBoolean returns false when SOUNDSTATUS is
		// absent.
		soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS");
		
		game = new WorldChallengeMathsGame();
		showNextQuestion();
		game.start();
	}
	
	private int getDefaultPadType() {
		// Falls back to 1 when no user is found for the stored username (default "Default") or
		// when the lookup throws.
		int result = 1;
		try {
			SharedPreferences prefs = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
			String username = prefs.getString("username", "Default");
			MathsUserManager man = new MathsUserManager();
			MathsUser user = man.getUser(username);
		
			if (user != null) {
				result = user.getKeypad();
			}
		} catch (Exception ex) {}
		
		return result;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
     	return true;
    }
    
	/**
	 * Only item id 0 is handled, with a toast; every selection returns true.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {  
         switch (item.getItemId()) {
           case 0:
          	Toast.makeText(WorldChallengeGameScreen.this, "Quit Coming Soon!", Toast.LENGTH_LONG).show();
          	break;
         }
         return true;
    }

	private void appendToDigits(String number) {
		theGuess.append(number);
		// Defers validateAnswer by about 50 ms instead of running it inside the click; with a 30
		// ms interval, onTick may fire once but does nothing.
		new CountDownTimer(50, 30) {
			public void onTick(long millisUntilFinished) {}
			public void onFinish() {
				validateAnswer();
			}
		}.start();
	}
	
	private void validateAnswer() {
		// Only guesses exactly as long as the answer are judged. For answer "12", typing "1" does
		// nothing; "12" is accepted, while "13" turns the question red, clears the field and adds
		// one to wrongAttempts.
		if (theGuess.getText().length() == game.getCurrentAnswer().length()) {
			String theAnswer = theGuess.getText().toString();
			if (game.checkCurrentAnswer(theAnswer)) {
				theQuestion.startAnimation(fadeinanimation);
				
				if (soundOn == true) {
					try {
						mp.start();
					} catch (Exception ex) {
						Log.i("mp.start()", ex.toString());
					}
				}
				showNextQuestion();
			} else {
				//vibrate + change colour
				if (soundOn == true) {
					Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE );
					v.vibrate(500);
				}				
				
				// The player is released and recreated with the correct-answer sound, so the next
				// successful answer starts a fresh instance.
				mp.release();
				mp = MediaPlayer.create(this, R.raw.correct);
				
				try {
					mp.prepareAsync();
				} catch (Exception ex) {}

				theQuestion.setTextColor(Color.RED);
				theGuess.setText("");
				wrongAttempts++;
			}
		}
		
		// A guess longer than the answer, which quick presses can produce before the timers fire,
		// is trimmed only when its last two characters match. For answer "7", "77" becomes "7" and
		// is checked again; "78" is left as it is.
		if (theGuess.getText().length() > game.getCurrentAnswer().length()) {
			String guess = theGuess.getText().toString();
			if (guess.charAt(guess.length()-1) == guess.charAt(guess.length()-2)) {
				theGuess.setText(guess.substring(0, guess.length()-1));
				validateAnswer();
			}
		}
	}
	
	private void showNextQuestion() { 
		// An empty string from getNextQuestion marks the end of the game and leads to the else
		// branch below.
		String nextQ = game.getNextQuestion();
		boolean decimalExists = false;
		
		// The decimal key is visible only for questions that have a decimal.
		if (game.getCurrentQuestion().isHasDecimal() == true) {
			buttondecimal.setVisibility(View.VISIBLE);
			decimalExists = true;
		} else {
			buttondecimal.setVisibility(View.INVISIBLE);
		}

		if (nextQ.length() > 0) {
			
			// Percent questions keep whatever padding was set last; other questions reset it to
			// zero, or to 4 pixels on top when a decimal is present.
			if (game.getNextQuestionOperand().equals("percent")) {
				theQuestion.setText(game.getNextQuestionText());
			} else {
				theQuestion.setPadding(0, 0, 0, 0);
				
				if (decimalExists == true) {
					theQuestion.setPadding(0, 4, 0, 0);
				}
				
				theQuestion.setText(game.getNextQuestionText());
			}

			theQuestion.setText(game.getNextQuestionText());
			theGuess.setText("");
			theQuestion.setTextColor(Color.BLACK);
			
			// Loads an interstitial only for non-pro users and only when exactly five questions
			// remain. For example, with 20 questions it loads when the current question number is
			// 15.
			if (pro == false && (game.getNumberOfQuestions() - game.getCurrentQuestionNumber() == 5)) {
				interstitial = new InterstitialAd(this);
			    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	
			    final AdRequest iadRequest = new AdRequest.Builder().build();
			    interstitial.loadAd(iadRequest);
			    showInterstitial = true;
			}
		} else {
			// The interstitial is shown only if it was requested and has finished loading by the
			// time the last question is answered.
			if (showInterstitial == true && interstitial.isLoaded()) {
		    	interstitial.show();
		    }
			
			if (soundOn == true) {
				try {
					mp.release();
				} catch (Exception ex) {
					Log.i("mp.start()", ex.toString());
				}
			}

			// The long returned by game.stop() goes to the complete screen as TIME. This activity
			// then finishes, so back from that screen does not return here.
			long time = game.stop();
			Intent completeScreen = new Intent(this, WorldChallengeComplete.class);
			completeScreen.putExtra("TIME", time);
			completeScreen.putExtra("WRONGATTEMPTS", wrongAttempts);
			completeScreen.putExtra("SOUNDSTATUS", soundOn);
			startActivity(completeScreen);
			finish();
		}
		
		
	}
	
	private void initDigits() {
		// Button0 through Button09 each append their own digit through appendToDigits, so every
		// press triggers a validation.
		Button button0 = (Button) this.findViewById(R.id.Button0);
		button0.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				appendToDigits("0");
			}
		});
		
		Button button01 = (Button) this.findViewById(R.id.Button01);
		button01.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				appendToDigits("1");
			}
		});
		
		Button button02 = (Button) this.findViewById(R.id.Button02);
		button02.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				appendToDigits("2");
			}
		});
		Button button03 = (Button) this.findViewById(R.id.Button03);
		button03.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				appendToDigits("3");
			}
		});
		Button button04 = (Button) this.findViewById(R.id.Button04);
		button04.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				appendToDigits("4");
			}
		});
		Button button05 = (Button) this.findViewById(R.id.Button05);
		button05.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				appendToDigits("5");
			}
		});
		Button button06 = (Button) this.findViewById(R.id.Button06);
		button06.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				appendToDigits("6");
			}
		});
		Button button07 = (Button) this.findViewById(R.id.Button07);
		button07.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				appendToDigits("7");
			}
		});
		Button button08 = (Button) this.findViewById(R.id.Button08);
		button08.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				appendToDigits("8");
			}
		});
		Button button09 = (Button) this.findViewById(R.id.Button09);
		button09.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				appendToDigits("9");
			}
		});
		
		// The delete key clears the whole guess rather than only the last character.
		Button delButton = (Button) this.findViewById(R.id.Button10);
		delButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				theGuess.getText().toString();
				if (theGuess.getText().length() > 0) {
					theGuess.setText("");
				}
			}
		});
		
		buttondecimal = (Button) this.findViewById(R.id.ButtonDecimal);
		buttondecimal.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// A point is appended only to a non-empty guess without one, and an empty guess
				// gets "0." instead, so decimal answers always begin with a digit. A second point
				// is ignored.
				if ((theGuess.getText().toString().contains(".")==false) && theGuess.getText().toString().length() > 0) {
					appendToDigits(".");
				} else if (theGuess.getText().toString().length() == 0) {
					appendToDigits("0.");
				}
			}
		});
	}
	
	/**
	 * The volume keys change the music stream and show the volume UI, and back finishes the
	 * screen. Other keys return false so the platform's default handling still runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventConsumed = true;
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			default: eventConsumed = false;
				break;
		}
		
		return eventConsumed;
  }

	/**
	 * Consumes the key-up of volume and back. ADJUST_SAME leaves the volume unchanged and only
	 * shows the volume UI.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean eventConsumed = true;
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	  
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_BACK: break;
			default: eventConsumed = false;
				break;
		}
	
		return eventConsumed;	
	}
	
	private void checkAPIVersions() {
		try {
			// Probes for the SlidingDrawer class. When it is absent, the digit buttons get a fixed
			// height of 68 and the delete, decimal and ButtonX buttons a height of 65, in pixels.
			Class.forName("android.widget.SlidingDrawer");
		} catch(ClassNotFoundException ex) { //platforms without SlidingDrawer get smaller buttons
			((Button) findViewById(R.id.Button0)).setHeight(68);
			((Button) findViewById(R.id.Button01)).setHeight(68);
			((Button) findViewById(R.id.Button02)).setHeight(68);
			((Button) findViewById(R.id.Button03)).setHeight(68);
			((Button) findViewById(R.id.Button04)).setHeight(68);
			((Button) findViewById(R.id.Button05)).setHeight(68);
			((Button) findViewById(R.id.Button06)).setHeight(68);
			((Button) findViewById(R.id.Button07)).setHeight(68);
			((Button) findViewById(R.id.Button08)).setHeight(68);
			((Button) findViewById(R.id.Button09)).setHeight(68);
			((Button) findViewById(R.id.Button10)).setHeight(65);
			((Button) findViewById(R.id.ButtonDecimal)).setHeight(65);
			((Button) findViewById(R.id.ButtonX)).setHeight(65);

		}
	}	
}
