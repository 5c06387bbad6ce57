/*
 * Menu screen for the mental-math workout. It binds to the in-app billing service at creation, and
 * when that connection finds no owned purchases and the display is at least 800 pixels tall, it
 * loads a banner ad. It restores the background and sound setting from shared preferences and
 * reads the unlock flags for the medium and hard levels. It keeps difficultyMode in step with the
 * radio buttons and forces the choice back to easy when a locked level is tapped. Starting a game
 * increments a stored play counter and hands mode, difficulty, question count and sound flag to
 * the countdown screen.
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
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.seltatia.mathsworkout.model.MathsGame;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MMMMenu extends Activity {

	private int numberOfQuestions = 10;
	/**
	 * soundOn is loaded from preferences in onCreate; the two unlock flags are filled by
	 * checkIfModesUnlocked and read at click time by the medium and hard listeners.
	 */
	private boolean soundOn = false, difficultyMedUnlocked, difficultyHardUnlocked;
	private int difficultyMode = MathsGame.DIFFICULTY_EASY;
	private TextToSpeech mTts;
	private LinearLayout theLayout;
	IInAppBillingService mService;
	/**
	 * Becomes true only when the billing query returns at least one owned item.
	 */
	private boolean pro = false;
	private View buttonStartGame;
	/**
	 * The callback arrives after bindService in onCreate and stores the bound interface in
	 * mService, which onDestroy checks before unbinding.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		   @Override
		   public void onServiceConnected(ComponentName name, 
		      IBinder service) {
		      
		      mService = IInAppBillingService.Stub.asInterface(service);
		      
		      ArrayList<String> ownedSkus = null;
				try {
					// Asks billing API version 3 for this package's owned "inapp" items, with a
					// null continuation token for the first page.
					Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
					int response = ownedItems.getInt("RESPONSE_CODE");
					// Only response code 0 counts as success; any other code, or any thrown
					// exception, leaves ownedSkus null.
					if (response == 0) {
					   ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				// A null list and an empty list both mean no purchase; for example, one owned item
				// sets pro and skips the ad entirely.
				if ((ownedSkus != null) && ownedSkus.size() > 0) {
					pro = true;
				}else {
					// check the size of the screen
					Display display = getWindowManager().getDefaultDisplay(); 
					// Height is in pixels, so a 480x800 screen loads the ad while a 320x480 screen
					// shows none.
					if (display.getHeight() >= 800) {
						showAd();
					}
				}
		      
		   }
		   @Override
		   public void onServiceDisconnected(ComponentName name) {
		      // With the reference cleared, onDestroy skips unbindService after the service drops.
		      mService = null;
		   }
		};

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // mService is set only once the connection delivers an interface, so a bind that never
	    // connected is not unbound here.
	    if (mService != null) {
	        unbindService(mServiceConn);
	    }
	}
	
	protected void showAd() {
		// Needs the ad view from the layout set in onCreate; it is reached only from the
		// connection callback, which runs after onCreate has returned.
		AdView adView = (AdView) this.findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent serviceIntent =
		new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);  
		
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.mmmmenu);
		
		// Runs after setContentView because it looks up views from the inflated layout.
		checkAPIVersions();
		
		theLayout = (LinearLayout) findViewById(R.id.MainLayout);
		
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
		// The stored background key, or "10" when none is saved, is applied to the main layout.
		String bg = settings.getString("BGPREF", "10");
		Theme.setBg(bg, theLayout);
		
		soundOn = getSoundStatus();
		
		
		checkIfModesUnlocked();
		
		buttonStartGame = findViewById(R.id.buttonStartBrainCrunch);
		buttonStartGame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showGameScreen();
			}
		});
		
		
		final RadioButton easyButton = (RadioButton) findViewById(R.id.difficultyLowPressure);
		// Each radio listener writes difficultyMode only on becoming checked, so the field always
		// follows the checked button.
		easyButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					difficultyMode = MathsGame.DIFFICULTY_EASY;
				}
			}
		});
		// Checking easy after attaching its listener fires it, so difficultyMode is set to easy
		// through the same path as a user tap.
		easyButton.setChecked(true);
		
		final RadioButton medButton = (RadioButton) findViewById(R.id.difficultyMedPressure);
		medButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					difficultyMode = MathsGame.DIFFICULTY_MEDIUM;
				}
			}
		});
		// A radio button toggles before its click listener runs, so tapping a locked medium first
		// sets MEDIUM and then re-checking easy resets it to EASY.
		medButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (difficultyMedUnlocked == false) {
					easyButton.setChecked(true);
					String s = "LOCKED!" +
							   "\n\nYou need to complete the Easy level in 40 seconds to unlock the Medium level.";
					showUnlockMsg(s);
				}
			}
		});
		
		final RadioButton hardButton = (RadioButton) findViewById(R.id.difficultyHighPressure);
		hardButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					difficultyMode = MathsGame.DIFFICULTY_HARD;
				}
			}
		});
		// Hard has its own unlock flag, so hard can stay locked after medium is unlocked.
		hardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (difficultyHardUnlocked == false) {
					easyButton.setChecked(true);
					String s = "LOCKED!" +
							   "\n\nYou need to complete the Medium level in 55 seconds to unlock the Hard level.";
					showUnlockMsg(s);
				}
			}
		});
		
	}
	
	private void checkTTS() {
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		// Request code 987 is the value onActivityResult matches to recognize this check.
		startActivityForResult(checkIntent, 987);  
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for any other request code are ignored.
		if (requestCode == 987) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// TTS installed
				buttonStartGame.setEnabled(true);
			} else { //TTS needs to be installed so give them the option here to install it...
				// Start stays disabled until voice data is reported present; OK opens the general
				// settings screen and shows the navigation steps.
				buttonStartGame.setEnabled(false);
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Missing Component")
				.setMessage("This workout uses speech technology and requires additional files which are not installed on your device.\n\n" +
						"Select OK to open the Settings menu then go to 'Voice input & output' and choose 'Text to speech' settings and then choose 'Install voice data'.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent installIntent = new Intent();
						 installIntent.setAction("android.settings.SETTINGS");
						 startActivity(installIntent);
						 callToast();
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
			}
		}
	}
	
	private void callToast() {
		// Toasts are queued and shown one after another, so the same instruction stays on screen
		// for four long durations.
		Toast.makeText(this, "Choose Voice input & output > Text-to-speech settings > Install voice data", Toast.LENGTH_LONG).show();
		Toast.makeText(this, "Choose Voice input & output > Text-to-speech settings > Install voice data", Toast.LENGTH_LONG).show();
		Toast.makeText(this, "Choose Voice input & output > Text-to-speech settings > Install voice data", Toast.LENGTH_LONG).show();
		Toast.makeText(this, "Choose Voice input & output > Text-to-speech settings > Install voice data", Toast.LENGTH_LONG).show();
	}

	
	private void showGameScreen() {
		if(checkUpgrade()) {
			// show the game or the upgrade screen
			// increment number of times played
			SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
			// The counter starts from 0 when the key is missing, so a stored 4 becomes 5; commit
			// writes synchronously before the countdown starts.
			int playCount = settings.getInt("MENTALMASTERPLAYCOUNT", 0);
			playCount = playCount + 1;
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("MENTALMASTERPLAYCOUNT", playCount);
			editor.commit();
			Intent countdown = new Intent(this, MMMCountdownScreen.class);
			// numberOfQuestions is never changed in this screen, so every game is started with 10
			// questions.
			countdown.putExtra("GAMEMODE", MathsGame.MODE_TIMES_MENTALMATHMASTER);
			countdown.putExtra("DIFFICULTY", difficultyMode);
			countdown.putExtra("NUMQUESTIONS", numberOfQuestions);
			countdown.putExtra("SOUNDSTATUS", soundOn);
			startActivity(countdown);
		
		}else {
			//upgrade
			Intent countdown = new Intent(this, Upgrade.class);
			startActivity(countdown);
		}
	}
	
	private boolean checkUpgrade() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the value matched by case 0 in onOptionsItemSelected.
		menu.add(0, 0, 0, "How to play").setIcon(R.drawable.info);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	
		case 0:
			String s = "Mental Math Master" +
					   "\n\nThis exercise is the ultimate test of your mental math. Are you actually able to calculate a sum " +
						"without looking at it? Can you visualize the math in your head? Store it and then calculate it?" +
						"\n\n" +
						"Pilots, accountants, doctors, engineers, teachers, secretaries - all need to be strong at this kind of math " +
						"and with practice and dedication you can get good at this too." +
						"\n\n" +
						"The Mental Math Master exercises are designed to put everyday math to the test - when you go to the supermarket " +
						"or buy something from the local store, you do not always have the luxury to SEE the sum you are working out.  " +
						"This workout expands on this idea and gives you plenty of practice." +
						"\n\n" +
						"You should start off in the Easy mode. The key to doing well in this workout is to keep your nerve and " +
						"to practice getting the sum right as opposed to solving it quickly.  If you stay in control you WILL manage to " +
						"do those complicated calculations in your head with ease." +
						"\n\n" +
						"Do not get frustrated if you do not succeed at first.  This is NORMAL.  Work on the activity a little a day " +
						"and you will find that your ability to mentally calculate becomes a lot quicker and accurate." +
						"\n\n" +
						"There is no rule of thumb in terms of how long it will take you.  We all have different cognitive abilities.  " +
						"As with many things in life - practice makes perfect!  So take your time and do it at your own leisure and most " +
						"importantly enjoy it and challenge your friends and family!" +
						"\n\n";
			new AlertDialog.Builder(this)
			.setMessage(s)
			.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// nothing
				}
			})
			.show();
			break;
		}
		// Returns true for any item id, including ids with no case.
		return true;
	}

	private boolean getSoundStatus() {
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
		// Sound is treated as on when the preference has never been saved.
		return (settings.getBoolean("SOUNDENABLED", true));
	}
	
	private void checkIfModesUnlocked() {
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
		// Both levels count as locked until a preference sets them true.
		difficultyMedUnlocked = settings.getBoolean("MATHMASTERMEDIUMUNLOCKED", false);
		difficultyHardUnlocked = settings.getBoolean("MATHMASTERHARDUNLOCKED", false);
	}
	
	private void showUnlockMsg(String s) {
		// The dialog has a single button that only dismisses it.
		new AlertDialog.Builder(this)
				.setMessage(s)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// nothing
					}
				})
				.show();
	}

	
	@Override
	protected void onResume() {
		// Only the flags are refreshed; the checked radio button and difficultyMode keep their
		// current values.
		super.onResume();
		// re run method that checks for shared prefs to show / hide the unlocked modes of the game
		checkIfModesUnlocked();
	}
	
	private void checkAPIVersions() {
		try {
			// A class lookup serves as the platform test; if SlidingDrawer is absent, the title
			// and button texts get smaller fixed sizes in points.
			Class.forName("android.widget.SlidingDrawer");
		} catch (ClassNotFoundException e) {
			// class missing on this platform, so make the texts smaller
			((TextView) findViewById(R.id.LogoText)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 22);
			((TextView) findViewById(R.id.SubTitleText)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
			((TextView) findViewById(R.id.SubTitleText2)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			((Button) findViewById(R.id.buttonStartBrainCrunch)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 17);
		}
	}
	
}
