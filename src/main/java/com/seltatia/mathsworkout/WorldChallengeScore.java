/*
 * Shows the result screen after a world challenge round. It reads the wrong-attempt count, the
 * elapsed time and the sound setting from the launching intent, adds five seconds for each wrong
 * attempt, and reveals the figures one after another with chained countdown timers and sound
 * clips. onCreate binds a billing service; when that connection finds no owned in-app items and
 * the display is at least 800 pixels tall, a banner ad is loaded. The home button and the back key
 * act only after the last reveal tick sets scoreShown, and that is also when they release the
 * media players. Submitting opens a name entry screen for a result, and a successful return turns
 * the submit button into a link to the top scores list.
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
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatia.mathsworkout.model.WorldChallengeMathsGame;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class WorldChallengeScore extends Activity {

	private int wrongAttemptsNo;
	private long totalTime;
	private int penaltyTime;
	private long finalTime;
	private Button gotoSubmitScore;
	private InterstitialAd interstitial;
	/**
	 * Set when the billing connection arrives and cleared when it drops; onDestroy checks it
	 * before unbinding.
	 */
	IInAppBillingService mService;

	private boolean soundOn = true;
	/**
	 * Stays false until the last reveal tick, so the home button and the back key do nothing while
	 * the figures are still appearing.
	 */
	private boolean scoreShown = false;
	MediaPlayer mp = null;
	MediaPlayer mp2 = null;
	MediaPlayer mp3 = null;
	/**
	 * Set by a successful return from the name entry screen; it decides whether going home first
	 * asks for confirmation.
	 */
	private boolean scoreSubmitted = false;
	private boolean pro = false;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If the connection never arrived or has been lost, unbindService is not called.
		if (mService != null) {
			unbindService(mServiceConn);
		}
	}
	
	protected void showAd() {

		AdView adView = (AdView) findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			ArrayList<String> ownedSkus = null;
			try {
				// Asks for purchases with billing API version 3, item type "inapp" and no
				// continuation token; a response code of 0 means the bundle holds the owned
				// product list.
				Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
				int response = ownedItems.getInt("RESPONSE_CODE");
				if(response == 0) {
					 ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				}
				
			}
			catch (Exception e) {
		        // Any failure here leaves ownedSkus null, so control falls through to the ad
		        // branch below.
		        e.printStackTrace();
			}
			if (ownedSkus != null && ownedSkus.size() > 0) {
				// pro version
				pro = true;
				
			}
			else {
				Display display = getWindowManager().getDefaultDisplay(); 
				// if its a large screen device
				if (display.getHeight() >= 800) {
					showAd();
				}
			}

		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		billingIntent.setPackage("com.android.vending");
		bindService(billingIntent,
	            mServiceConn, Context.BIND_AUTO_CREATE);
		
		// A new instance always starts with scoreShown false, so this block runs on every
		// creation.
		if (scoreShown == false) {
			// Must be called before setContentView, or the platform rejects the window feature.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		
			setContentView(R.layout.worldchallengescore);
			checkAPIVersions();
			final TextView wrongAttempts = (TextView) findViewById(R.id.wrongAttemptsNum);
			final TextView penaltyTimeTxt = (TextView) findViewById(R.id.PenaltyTime);
			final TextView finalTimeTxt = (TextView) findViewById(R.id.finaltime);
			final Button gotoHomeButton = (Button)findViewById(R.id.buttonGoToHome);
			
			gotoHomeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				if (scoreShown) {
					mp.release();
					mp2.release();
					mp3.release();
					if (!scoreSubmitted) {
						// ask user not submitted score yet. Continue to home screen
						new AlertDialog.Builder(WorldChallengeScore.this).setIcon(
								android.R.drawable.ic_dialog_alert)
								.setTitle("Confirm")
								.setMessage("You have not submitted your score. Continue to home screen?")
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).setNegativeButton("No", null).show();
					}
					else {
						finish();
					}
				}			
				}
			});
			
			// All three figures start hidden; the timers below reveal them one at a time.
			wrongAttempts.setVisibility(TextView.INVISIBLE);
			penaltyTimeTxt.setVisibility(TextView.INVISIBLE);
			finalTimeTxt.setVisibility(TextView.INVISIBLE);
			wrongAttemptsNo  = getIntent().getExtras().getInt("WRONGATTEMPTS");
			totalTime = getIntent().getExtras().getLong("TIME");
			soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS");
			
			// For example, 3 wrong attempts give 15000 ms; with a total of 42300 ms, finalTime is
			// 57300 ms.
			penaltyTime = wrongAttemptsNo * 5000;
			finalTime = penaltyTime + totalTime;
			
			gotoSubmitScore = (Button)findViewById(R.id.buttonSubmitScore);
			gotoSubmitScore.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent i = new Intent(WorldChallengeScore.this,
							WorldChallengeScoreNameEntryDialog.class);
					i.putExtra("SOUNDSTATUS", soundOn);
					i.putExtra("SCORE", finalTime);
					i.putExtra("WRONGATTEMPTS", wrongAttemptsNo);
					// The request code 12345 is matched in onActivityResult to recognise this
					// screen's return.
					startActivityForResult(i,12345);
				}
			});
			
			// For 57300 ms this gives millis "300", seconds "57" and minutes "0". Minutes wrap
			// every hour because of the % 3600.
			String millsecs = Integer.toString((int)(finalTime % 1000));
			String seconds = Integer.toString((int)((finalTime / 1000) % 60));
			String minutes = Integer.toString((int)(((finalTime / 1000) % 3600) / 60));
			
			// Two passes are needed because millis can need two leading zeros (5 becomes "005");
			// the seconds and minutes checks do nothing on the second pass. For 75050 ms the
			// result is "050", "15" and "01".
			for (int i = 0; i < 2; i++) {
				if (millsecs.length() <= 2) millsecs = "0" + millsecs;
				if (seconds.length() < 2) seconds = "0" + seconds;
				if (minutes.length() < 2) minutes = "0" + minutes;
			}
			
			wrongAttempts.setText(String.valueOf(wrongAttemptsNo));
			if (wrongAttemptsNo > 0) {
				penaltyTimeTxt.setText(String.valueOf(wrongAttemptsNo) + " x 5 seconds");
			}
			else {
				penaltyTimeTxt.setText("None");
			}
			// With zero minutes, 57300 ms shows as "57.300s"; otherwise 75050 ms shows as
			// "01:15.050s".
			if (minutes.equals("00")) {
				finalTimeTxt.setText(seconds + "." + millsecs + "s");
			}
			else {
				finalTimeTxt.setText(minutes + ":" + seconds + "." + millsecs + "s");
			}
			mp = MediaPlayer.create(this, R.raw.penalties);
			mp2 = MediaPlayer.create(this, R.raw.yourscore);
			mp3 = MediaPlayer.create(this,R.raw.levelpassed);
			if (soundOn) mp.start();
			
			// Because 2500 is at least the 2400 interval, onTick fires once right at start and
			// onFinish follows about 2.5 s later. That gives one reveal per timer, and each
			// onFinish starts the next timer.
			new CountDownTimer(2500, 2400) {

				@Override
				public void onTick(long arg0) {
					wrongAttempts.setVisibility(TextView.VISIBLE);
				}

				@Override
				public void onFinish() {
					new CountDownTimer(2500, 2400) {

						@Override
						public void onTick(long arg0) {
							penaltyTimeTxt.setVisibility(TextView.VISIBLE);
						}

						@Override
						public void onFinish() {
							// Stops the penalties clip started before the first timer, once the
							// first two figures are visible.
							if (soundOn) mp.stop();
							new CountDownTimer(1000, 900) {

								@Override
								public void onTick(long arg0) {
									finalTimeTxt.setVisibility(TextView.VISIBLE);
									// scoreShown is set in this tick, and the home and submit
									// buttons appear in it too, so from here on the home button
									// and the back key release the players.
									setLastSubmittedTime(); // check shared preferences to see if user has previous score
									if (soundOn) mp2.start();
									scoreShown = true;
									gotoHomeButton.setVisibility(Button.VISIBLE);
									gotoSubmitScore.setVisibility(Button.VISIBLE);
									
								}

								@Override
								public void onFinish() {
									

								}
							}.start();
						}
					}.start();

				}
			}.start();
			LinearLayout scoreLayout = (LinearLayout)findViewById(R.id.ScoreLayout);
			scoreLayout.setOnTouchListener(new View.OnTouchListener() {
					
					public boolean onTouch(View arg0, MotionEvent arg1) {
						// Returning false leaves touches unconsumed, so child views still receive
						// them.
						return false;
					}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Before the score is shown, Back does nothing.
			if (scoreShown) {
				mp.release();
				mp2.release();
				mp3.release();
				finish();
			}	
		}
		// Back is consumed, so it is ignored until the score has been shown. Other keys, such as
		// volume, go on to the platform.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The OK button only closes the dialog; no other action is taken.
	 */
	private void showDialogMessage(String dialogMessage) {
		new AlertDialog.Builder(this).setMessage(dialogMessage)
			.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				    // Dismiss the dialog when the user clicks the OK button.
				}
			}).show();
	}
	
	// gets called when returning from the score name entry screen
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	          Intent data) {
		// Cancelled returns and other request codes leave the submit button as it was.
		if (requestCode == 12345 && resultCode == RESULT_OK) {
			scoreSubmitted = true;
			gotoSubmitScore.setText("Top 50");
			// Replaces the submit listener, so later clicks open the top scores list instead of
			// the name entry screen again.
			gotoSubmitScore.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(WorldChallengeScore.this,
							WorldChallengeTop100Scores.class);
					startActivity(i);
				}
			});
		}
	}
	
	private void setLastSubmittedTime() {
		SharedPreferences prefs = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		// -1 marks that no score has been stored, and in that case the last-time text stays
		// hidden.
		long lastSubmittedTime = prefs.getLong("WCSCORE", -1);
		if (lastSubmittedTime != -1) {
			// For example, a last time of 60000 with a final time of 57300 gives diff 2700, shown
			// as "+2s". A last time of 55000 gives -2300, shown as "-2s". Integer division turns
			// -500 into " 0s" with no sign.
			long diff = lastSubmittedTime - finalTime; // positive or negative
			String s = "(Last submitted time: " + WorldChallengeMathsGame.convertLongTimeToString(lastSubmittedTime);
			if (diff > 0) {
				s += " +" + (diff / 1000) + "s)";
			} else {
				s += " " + (diff / 1000) + "s)";
			}
			TextView lastTimeTxt = (TextView) findViewById(R.id.LastTimeTxt);
			lastTimeTxt.setText(s);
			lastTimeTxt.setVisibility(TextView.VISIBLE);
		}
	}
	
	private void checkAPIVersions() {
		try
		{
			// The lookup only tests whether the class exists. When it is missing, the catch
			// enlarges the score texts in points and pads the table row.
			Class.forName("android.widget.SlidingDrawer");
		}
		catch (ClassNotFoundException e)
		{	
			((TextView)findViewById(R.id.wrongAttemptsTxt)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 16);
			((TextView)findViewById(R.id.wrongAttemptsNum)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 16);
			((TextView)findViewById(R.id.PenaltyTxt)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 16);
			((TextView)findViewById(R.id.PenaltyTime)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 16);
			((TextView)findViewById(R.id.YourTimeTxt)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 16);
			((TextView)findViewById(R.id.finaltime)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 28);
			((Button)findViewById(R.id.buttonSubmitScore)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 14);
			((Button)findViewById(R.id.buttonGoToHome)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 14);
			findViewById(R.id.TableRow01).setPadding(0, 8, 0, 0);
		}
	}
}
