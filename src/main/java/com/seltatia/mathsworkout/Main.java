/*
 * Main menu screen of the app: each game button stores a mode and calls showGameScreen, which
 * launches the matching activity with the mode, difficulty, question count and sound flag as
 * extras. onCreate binds to the in-app billing service; when it connects, the owned purchases are
 * queried, and an empty result loads an ad on tall screens, while any owned item sets pro, which
 * drops the Remove Ads menu item. Settings live in the private "MathsWorkout.prefs" preferences,
 * which nearly every method reads or writes. The options menu is kept in a field so the sound item
 * can be swapped in place.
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
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatia.mathsworkout.model.MathsGame;
import com.seltatia.mathsworkout.model.MathsUser;
import com.seltatia.mathsworkout.model.MathsUserManager;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class Main extends Activity {

	/**
	 * Current game mode; set by each button before showGameScreen reads it, and reset to
	 * addition/subtraction at the end of onCreate.
	 */
	private String mode = "";
	/**
	 * Question count sent to the question-based games; changed only by the settings screen result
	 * (request code 123).
	 */
	private int numberOfQuestions = 20;
	private boolean soundOn = false;
	/**
	 * Overwritten from the current user on every showGameScreen call, so this start value is only
	 * a placeholder until then.
	 */
	private int difficultyMode = MathsGame.DIFFICULTY_EASY;
	private LinearLayout theLayout;

	/**
	 * Kept from onCreateOptionsMenu so the sound toggle can remove and re-add item 2 later.
	 */
	private Menu menu = null;
	private ExecutorService checkForUpdatesThread;
	private Future transPending;
	private Handler guiThread;
	private Runnable checkforupdatestask;

	/**
	 * Set only in the billing callback; onCreateOptionsMenu reads it to decide whether Remove Ads
	 * is shown, so the menu reflects whatever state it holds when the menu is built.
	 */
	private boolean pro = false;
	IInAppBillingService mService;

	/**
	 * Billing connection callbacks; mService is non-null only between connect and disconnect, and
	 * onDestroy uses that to decide whether to unbind.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			String packageName = getPackageName();

			ArrayList<String> ownedSkus = null;

			try {
				// Asks billing API version 3 for owned "inapp" items; the null continuation token
				// requests the first page.
				Bundle ownedItems = mService.getPurchases(3, packageName, "inapp", null);

				int response = ownedItems.getInt("RESPONSE_CODE");
				// Response code 0 is the billing OK result; any other code leaves ownedSkus null,
				// the same as owning nothing.
				if (response == 0) {
					ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// No purchases (null list, or a failed or non-OK query) counts as free use, so an ad
			// is loaded, but only when the default display is at least 800 pixels tall.
			if ((ownedSkus == null) || (ownedSkus.size() <= 0)) {
				Display display = getWindowManager().getDefaultDisplay();
				if (display.getHeight() >= 800) {
					showAd();
				}
			} else {
				pro = true;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mService != null)
			unbindService(mServiceConn);
	}

	protected void showAd() {
		AdView adView = (AdView) this.findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The flag value 1 is Context.BIND_AUTO_CREATE; the intent is pinned to the store package
		// so only that billing service can answer.
		bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), this.mServiceConn, 1);

		// Must come before setContentView; the platform rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);

		// Runs after setContentView because it looks up and resizes views from the inflated
		// layout.
		checkAPIVersions();

		checkEULA();

		theLayout = (LinearLayout) findViewById(R.id.MainLayout);

		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Activity.MODE_PRIVATE);
		// Falls back to "10" when no background has been saved yet.
		String bg = settings.getString("BGPREF", "10");
		Theme.setBg(bg, theLayout);

		// Reads SOUNDENABLED, which defaults to true when never saved.
		soundOn = getSoundStatus();

		Button buttonAddSub = (Button) findViewById(R.id.buttonAddSubtract);
		buttonAddSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = MathsGame.MODE_ADDITION_SUBTRACTION;
				showGameScreen();
			}
		});

		Button buttonmultdivide = (Button) findViewById(R.id.buttonMultDivide);
		buttonmultdivide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = MathsGame.MODE_MULTIPLICATION_DIVISION;
				showGameScreen();
			}
		});

		Button buttonImFeelingClever = (Button) findViewById(R.id.buttonImFeelingClever);
		buttonImFeelingClever.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = MathsGame.MODE_IM_FEELING_CLEVER;
				showGameScreen();
			}
		});

		Button buttonNumberCrunch = (Button) findViewById(R.id.buttonCruncher);
		buttonNumberCrunch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = MathsGame.MODE_NUMBER_CRUNCH;
				showGameScreen();
			}
		});

		Button buttonWC = (Button) findViewById(R.id.buttonWorldChallenge);
		buttonWC.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mode = MathsGame.MODE_WORLD_CHALLENGE;
				showGameScreen();
			}

		});

		Button buttonSpaceBlaster = (Button) findViewById(R.id.buttonSpaceBlaster);
		buttonSpaceBlaster.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mode = MathsGame.MODE_SPACE_BLASTER;
				showGameScreen();
			}

		});

		// If the layout has no TestView, findViewById returns null and the resulting exception is
		// swallowed, so the screen still loads without that label.
		try {
			TextView menulabel = (TextView) findViewById(R.id.TestView);
			menulabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openOptions();
				}
			});
		} catch (Exception e1) {
		}

		try {
			Button buttonMenu = (Button) findViewById(R.id.buttonMenu);
			buttonMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openOptions();
				}
			});
		} catch (Exception e1) {
		}

		mode = MathsGame.MODE_ADDITION_SUBTRACTION;
	}

	private void openOptions() {
		openOptionsMenu();
	}

	/**
	 * Shows the licence dialog until EULASIGNED is true; Accept stores the flag so the dialog does
	 * not return, and Reject closes the activity.
	 */
	private void checkEULA() {
		final SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Activity.MODE_PRIVATE);
		boolean EULAAgreed = settings.getBoolean("EULASIGNED", false);

		if (!EULAAgreed) {
			new AlertDialog.Builder(Main.this).setMessage(readEula()).setTitle("End User License Agreement").setPositiveButton("Accept", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("EULASIGNED", true);
					editor.commit();
				}
			}).setNegativeButton("Reject", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Main.this.finish();
				}
			}).show();
		}
	}

	/**
	 * Reads EULA.txt from assets line by line, re-adding a '\n' after each line; an I/O error
	 * yields an empty message, and the reader is closed in every case.
	 */
	private CharSequence readEula() {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(this.getAssets().open("EULA.txt")));
			String line;
			StringBuilder buffer = new StringBuilder();
			while ((line = in.readLine()) != null) {
				buffer.append(line).append('\n');
			}
			return buffer;
		} catch (IOException e) {
			return "";
		} finally {
			closeStream(in);
		}
	}

	/**
	 * Accepts null so readEula can call it even when opening the asset failed; errors on close are
	 * ignored.
	 */
	private static void closeStream(Closeable stream) {
		if (stream != null)
			try {
				stream.close();
			} catch (IOException e) {
			}
	}

	/**
	 * Looks up the user named in the "username" preference ("Default" if unset) and falls back to
	 * DIFFICULTY_EASY when no such user is found.
	 */
	private int getDefaultDifficulty() {
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Activity.MODE_PRIVATE);
		String username = settings.getString("username", "Default");

		MathsUserManager man = new MathsUserManager();

		MathsUser user = man.getUser(username);
		int defaultDifficulty = MathsGame.DIFFICULTY_EASY;

		if (user != null) {
			defaultDifficulty = user.getDefaultDifficulty();
		}
		return defaultDifficulty;
	}

	/**
	 * Routes on mode: Space Blaster receives only the sound flag, World Challenge receives mode
	 * and sound, and Number Crunch plus every other mode (addition/subtraction,
	 * multiplication/division, feeling clever) receive mode, difficulty, question count and sound.
	 */
	private void showGameScreen() {
		difficultyMode = getDefaultDifficulty();

		if (mode.equals(MathsGame.MODE_SPACE_BLASTER)) {
			SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Activity.MODE_PRIVATE);
			// Play counter for Space Blaster: a first launch reads the default 0 and stores 1.
			int playCount = settings.getInt("SPACEBLASTERPLAYCOUNT", 0);
			playCount++;
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("SPACEBLASTERPLAYCOUNT", playCount);
			editor.commit();

			Intent blaster = new Intent(Main.this, SpaceBlaster.class);
			blaster.putExtra("SOUNDSTATUS", soundOn);
			startActivity(blaster);
		} else if (mode.equals(MathsGame.MODE_NUMBER_CRUNCH)) {
			Intent cruncher = new Intent(Main.this, BrainCruncherMenu.class);
			cruncher.putExtra("GAMEMODE", mode);
			cruncher.putExtra("DIFFICULTY", difficultyMode);
			cruncher.putExtra("NUMQUESTIONS", numberOfQuestions);
			cruncher.putExtra("SOUNDSTATUS", soundOn);
			startActivity(cruncher);
		} else if (mode.equals(MathsGame.MODE_WORLD_CHALLENGE)) {
			Intent wc = new Intent(this, WorldChallengeMenu.class);
			wc.putExtra("GAMEMODE", mode);
			wc.putExtra("SOUNDSTATUS", soundOn);
			startActivity(wc);
		} else {
			Intent countdown = new Intent(Main.this, CountdownScreen.class);
			countdown.putExtra("GAMEMODE", mode);
			countdown.putExtra("DIFFICULTY", difficultyMode);
			countdown.putExtra("NUMQUESTIONS", numberOfQuestions);
			countdown.putExtra("SOUNDSTATUS", soundOn);
			startActivity(countdown);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem settingsItem = menu.add(0, 0, 0, "Settings");
		MenuItem timesTableItem = menu.add(0, 1, 4, "Times Table Practice");

		// Label comes from the saved preference; the toggle in onOptionsItemSelected keeps the
		// preference and soundOn in step.
		if (getSoundStatus())
			menu.add(0, 2, 1, "Turn Sound Off").setIcon(R.drawable.sound);
		else {
			menu.add(0, 2, 1, "Turn Sound on").setIcon(R.drawable.soundoff);
		}

		settingsItem.setIcon(R.drawable.options);
		timesTableItem.setIcon(R.drawable.timestableicon);
		menu.add(0, 3, 2, "Change Player").setIcon(R.drawable.usersicon);

		// The text-to-speech game is offered only when the TextToSpeech class can be loaded on
		// this platform.
		if (checkTTSExists()) {
			menu.add(0, 4, 3, "Mental Math Master").setIcon(R.drawable.mentalmathicon);
		}

		if (!pro) {
			menu.add(0, 5, 5, "Remove Ads").setIcon(R.drawable.rate);
		}

		this.menu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Request codes 123 and 456 are the ones onActivityResult acts on; results for 789 and
		// 101112 are ignored there.
		switch (item.getItemId()) {
		case 0:
			Intent intent = new Intent(this, optionQuestions.class);
			startActivityForResult(intent, 123);
			break;
		case 1:
			Intent timesTable = new Intent(this, TimesTableMasterMenu.class);
			startActivityForResult(timesTable, 789);
			break;
		case 2:
			// Removing and re-adding id 2 with order 1 swaps the label and icon while keeping the
			// item's place; the new state is then saved so getSoundStatus returns it later.
			if (soundOn) {
				soundOn = false;
				menu.removeItem(2);
				menu.add(0, 2, 1, "Turn Sound On").setIcon(R.drawable.soundoff);
			} else {
				soundOn = true;
				menu.removeItem(2);
				menu.add(0, 2, 1, "Turn Sound Off").setIcon(R.drawable.sound);
			}
			saveSoundStatus(soundOn);
			break;
		case 3:
			Intent userMenuIntent = new Intent(this, UserMenu.class);
			startActivityForResult(userMenuIntent, 456);
			break;
		case 4:
			Intent mmm = new Intent(this, MMMMenu.class);
			startActivityForResult(mmm, 101112);
			break;
		case 5:
			Intent ug = new Intent(this, Upgrade.class);
			startActivity(ug);
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((data != null) && (requestCode == 123)) {
			Bundle extras = data.getExtras();
			numberOfQuestions = extras.getInt("questions");
		} else if ((data != null) && (requestCode == 456)) {
			Bundle extras = data.getExtras();
			String bg = extras.getString("bg");
			Theme.setBg(bg, theLayout);

			SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Activity.MODE_PRIVATE);

			SharedPreferences.Editor editor = settings.edit();
			editor.putString("BGPREF", bg);
			editor.commit();
		}
	}

	private void saveSoundStatus(boolean status) {
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("SOUNDENABLED", status);
		editor.commit();
	}

	private boolean getSoundStatus() {
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Activity.MODE_PRIVATE);
		return settings.getBoolean("SOUNDENABLED", true);
	}

	/**
	 * Probes by class name: a ClassNotFoundException leaves the result false.
	 */
	private boolean checkTTSExists() {
		boolean exists = false;
		try {
			Class.forName("android.speech.tts.TextToSpeech");
			exists = true;
		} catch (ClassNotFoundException e) {
		}

		return exists;
	}

	/**
	 * When SlidingDrawer is missing, the platform is treated as older and the menu is compacted.
	 * Text sizes are in points; widths, heights and padding are in pixels.
	 */
	private void checkAPIVersions() {
		try {
			Class.forName("android.widget.SlidingDrawer");
		} catch (ClassNotFoundException e) {
			((TextView) findViewById(R.id.LogoText)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 22.0F);
			((TextView) findViewById(R.id.SubTitleText)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0F);
			((Button) findViewById(R.id.buttonAddSubtract)).setWidth(160);
			((Button) findViewById(R.id.buttonImFeelingClever)).setWidth(160);
			((Button) findViewById(R.id.buttonWorldChallenge)).setWidth(320);
			((Button) findViewById(R.id.buttonAddSubtract)).setHeight(70);
			((Button) findViewById(R.id.buttonImFeelingClever)).setHeight(70);
			((Button) findViewById(R.id.buttonWorldChallenge)).setHeight(70);
			((Button) findViewById(R.id.buttonMultDivide)).setHeight(70);
			((Button) findViewById(R.id.buttonCruncher)).setHeight(70);
			((Button) findViewById(R.id.buttonAddSubtract)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 9.0F);
			((Button) findViewById(R.id.buttonMultDivide)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 9.0F);
			((Button) findViewById(R.id.buttonImFeelingClever)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 9.0F);
			((Button) findViewById(R.id.buttonWorldChallenge)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 9.0F);
			((Button) findViewById(R.id.buttonCruncher)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 9.0F);
			// Extra top padding on the two table rows for the compacted layout.
			findViewById(R.id.TableRow01).setPadding(0, 11, 0, 0);
			findViewById(R.id.TableRow02).setPadding(0, 5, 0, 0);
		}
	}

	/**
	 * Runs after onCreate and on every return to this screen: re-applies the current user's
	 * background over BGPREF, then copies the unlock flags, default difficulty and background into
	 * preferences. If no user is found, nothing changes.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Activity.MODE_PRIVATE);
		String username = settings.getString("username", "Default");

		MathsUserManager man = new MathsUserManager();
		MathsUser user = man.getUser(username);

		if (user != null) {
			String bg = user.getBackgroundPreference();
			Theme.setBg(bg, theLayout);

			boolean mediumUnlocked = user.isMediumUnlocked();
			boolean hardUnlocked = user.isHardUnlocked();
			int defaultDifficulty = user.getDefaultDifficulty();

			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("HARDUNLOCKED", hardUnlocked);
			editor.putBoolean("MEDIUMUNLOCKED", mediumUnlocked);
			editor.putInt("DIFFICULTY", defaultDifficulty);
			editor.putString("BGPREF", bg);
			editor.commit();
		}
	}

	/**
	 * Back closes the screen; the volume keys change the music stream and show the volume UI.
	 * Returning true consumes those keys, and any other key returns false so the platform handles
	 * it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			handled = true;

			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			handled = true;
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			handled = true;
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}

		return handled;
	}

	/**
	 * The key-up half of the same keys is consumed as well; ADJUST_SAME leaves the volume
	 * unchanged and only shows the volume UI.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean handled = false;

		AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handled = true;

			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			handled = true;
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);

			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			handled = true;
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);

			break;
		}
		return handled;

	}

}
