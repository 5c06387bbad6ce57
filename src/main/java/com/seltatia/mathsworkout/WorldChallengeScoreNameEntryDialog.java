/*
 * Activity that takes a player's alias after a World Challenge game, sends the score off for
 * ranking and then shows the result. onCreate reads the sound setting, score and wrong-attempt
 * count from the intent extras, builds the Handler and single-thread executor, then wires the
 * views. A submit by Enter key or button checks the alias and posts a delayed task on the UI
 * Handler. That task works out a device identifier and country code and hands a
 * WorldChallengeSubmitScore to the executor. Results come back through displayRank or showWarning,
 * which swap the form for a rank message or a warning dialog, and after ranking a Facebook button
 * can post the rank to the player's wall.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seltatia.mathsworkout.tasks.WorldChallengeSubmitScore;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class WorldChallengeScoreNameEntryDialog extends Activity {
	private boolean soundOn = true;
	private TextView enterNameView, disclaimerView, wcNameEntryRankView;
	EditText nameText = null;
	/**
	 * Set by displayRank; once true the submit button closes the activity instead of submitting
	 * again.
	 */
	protected boolean readyToExit = false;
	/**
	 * Both stay -1 until displayRank stores the rank and player total, which the Facebook message
	 * then quotes.
	 */
	private int finalrank = -1, finaltotal = -1;
	private MediaPlayer mp;
	private Button buttonSubmit;
	
	private Handler guiThread;
	private ExecutorService submitThread;
	/**
	 * Future of the latest submission handed to submitThread; it is cancelled before the next one
	 * is queued.
	 */
	private Future transPending;
	private Runnable submitScoreTask;
	private long score;
	private int wrongAttempts;
	private Button buttonFb;
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String[] PERMISSIONS = 
	      new String[] {"publish_stream"};
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-credentials";
	/**
	 * Built on each Facebook button click and kept so LoginDialogListener can post it once login
	 * completes.
	 */
	private String messageToPost;
	private Facebook facebook;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worldchallengenameentry);
		// getExtras() is used without a null check, so the launching intent must carry extras;
		// absent keys give false, 0 and 0.
		soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS");
		score = getIntent().getExtras().getLong("SCORE");
		wrongAttempts = getIntent().getExtras().getInt("WRONGATTEMPTS");
		mp=MediaPlayer.create(this, R.raw.levelpassed);
		// Threading objects exist before initViews attaches the listeners that call
		// runSubmitScore.
		initThreading();
		initViews();
	}
	
	private void initViews(){
		enterNameView=(TextView)findViewById(R.id.wcNameEntryTitle);
		disclaimerView=(TextView)findViewById(R.id.wcNameEntryDisclaimer);
		wcNameEntryRankView=(TextView)findViewById(R.id.wcNameEntryRankView);

		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		String theUserName = settings.getString("username", "");
		nameText = (EditText) findViewById(R.id.wcNameEntryScoreNameEditText);
		// A stored name is prefilled and fully selected so typing replaces it; with none stored
		// the field starts blank.
		if(theUserName.length()>0){
			nameText.setText(theUserName);
			nameText.setSelection(0, theUserName.length());
		}
		// Enter key listener
		nameText.setOnKeyListener(new EditText.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
			if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (checkWcEnabled()) {
						if(validateName(nameText.getText().toString())){
						// Lengths of 9 or more are rejected, so at most 8 characters pass, the
						// same limit the button applies.
						if (nameText.length() >= (8 + 1)) {
							Toast.makeText(WorldChallengeScoreNameEntryDialog.this,
									"Enter 8 characters or less",
									Toast.LENGTH_SHORT).show();
						} else {
							// The one-second delay lets repeated Enter presses merge into one
							// submission, because runSubmitScore removes a still-pending task
							// before posting again.
							runSubmitScore(1000);
						}
						}
						else{
							Toast.makeText(WorldChallengeScoreNameEntryDialog.this,
									"Do not include a # in your name.",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						showUpgradeNag();
					}
				}

				// Returning false leaves the key event to the EditText's own handling as well.
				return false;
			}
		});
		
        buttonFb = (Button) findViewById(R.id.fbButton);
        buttonFb.setBackgroundColor(Color.rgb(59,89,152)); //Facebook blue
    	buttonFb.setTextColor(Color.WHITE);
        buttonFb.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                	// A new Facebook object is made on each click; the rank figures come from
                	// displayRank, which is also what makes this button visible.
                	facebook = new Facebook(APP_ID);

            		//Post message
            		messageToPost = "I just ranked #" + finalrank + " out of " + finaltotal +" worldwide players on the Math Workout World Challenge.  Try and beat me on your Android or iPhone at http://game.example/app";

            		// Without a valid session, login runs first and LoginDialogListener posts
            		// messageToPost when it completes.
            		if (!facebook.isSessionValid()) {
            			loginAndPostToWall();
            		} else {
            			 postToWall(messageToPost);
            		}
            		
                }
            });
        
		buttonSubmit = (Button) findViewById(R.id.scoreNameOKButton);
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// After displayRank this button reads Close and only ends the activity.
				if(readyToExit){
					finish();
				}
				else if (checkWcEnabled()) {
					// Unlike the Enter path, one combined message covers both a # in the name and
					// a name over 8 characters.
					if(validateName(nameText.getText().toString()) && nameText.length()<=8){
						runSubmitScore(1000);
					}
					else{
						Toast.makeText(WorldChallengeScoreNameEntryDialog.this,
								"Alias length must be 8 characters or less and do not include a # in your name.",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					showUpgradeNag();
				}
			}
		});
	}
	
	protected void showUpgradeNag() {
		Toast.makeText(WorldChallengeScoreNameEntryDialog.this,
				"One submission is allowed per day in this version.",
				Toast.LENGTH_LONG).show();

		// launch the next intent
		Intent countdown = new Intent(WorldChallengeScoreNameEntryDialog.this,
				Upgrade.class);
		startActivity(countdown);
	}
	
	/**
	 * Only # is rejected; an empty name passes and is submitted as is.
	 */
	private boolean validateName(String s) {
		 boolean result = true ;
          if(s.contains("#"))
          {
              result = false ;
          }

          return result ;
	}
	
	private void initThreading(){
		guiThread = new Handler();
		submitThread = Executors.newSingleThreadExecutor();
		// Posted to guiThread, this runs on the UI thread and does only the quick setup before
		// handing the network work to submitThread.
		submitScoreTask = new Runnable() {
			private TelephonyManager mTelephonyMgr;
			private WifiManager wifiMan;
			@Override
			public void run() {
				// Cancels an earlier submission still queued or running so only the latest one
				// stays live.
				if (transPending != null)
					transPending.cancel(true);

				try {	
					//Device ID
					mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String deviceUuid;
					// Platforms that keep the device ID from ordinary apps refuse it; the Wi-Fi
					// MAC below stands in then, and no MAC leaves the ID empty.
					try {
						deviceUuid = mTelephonyMgr.getDeviceId();
					} catch (SecurityException e) {
						deviceUuid = null;
					}
					// When the MAC stands in, the filter below keeps letters, digits and
					// underscores, so 00:1A:2B becomes 001A2B; with no MAC the loop is skipped and
					// the ID ends up empty.
					if( (deviceUuid == null)||(deviceUuid.equals("")))
					{
						wifiMan = (WifiManager) getSystemService(
								Context.WIFI_SERVICE);
						WifiInfo wifiInf = wifiMan.getConnectionInfo();
						deviceUuid = wifiInf.getMacAddress();
						
						//Keep only letters, digits and underscores
						StringBuilder result = new StringBuilder();
						for (int i = 0; deviceUuid != null && i <deviceUuid .length(); i++) 
						{
						    char tmpChar = deviceUuid .charAt(i);
						    if (Character.isLetterOrDigit(tmpChar) || (tmpChar == '_'))
						        result.append(tmpChar);
						}
						deviceUuid = result.toString();

					}
					
					//Get username
					String username = getLoggedInUserName();
					// A saved username other than the Default fallback is appended, so one device
					// sends a different ID for each name it plays under.
					if(!username.equals("Default"))
						deviceUuid = deviceUuid + username;
					
					//Get Country code
					String countryCode = mTelephonyMgr.getNetworkCountryIso();
					if(countryCode == null || countryCode.equals(""))
						countryCode = "XX";
					
					// The alias is URL-encoded before the task gets it, so a space becomes a plus
					// sign.
					String theName= URLEncoder.encode(nameText.getText().toString(), "UTF-8");
					WorldChallengeSubmitScore theTask = new WorldChallengeSubmitScore(
							WorldChallengeScoreNameEntryDialog.this, deviceUuid,
							 theName, score, wrongAttempts, countryCode);
					// After onDestroy shuts the executor down, this submit throws
					// RejectedExecutionException, which is caught below and ignored.
					transPending = submitThread.submit(theTask);
				}
				catch (RejectedExecutionException e) {
					// Nothing to do
				}
				catch (UnsupportedEncodingException e) {
					// Restores the button runSubmitScore disabled so the player can try again.
					Toast.makeText(WorldChallengeScoreNameEntryDialog.this,
							"Unable to submit. Keep your name simple!",
							Toast.LENGTH_LONG).show();
					buttonSubmit.setText("Submit");
					buttonSubmit.setEnabled(true);
				}
	}
			};
	}
	
	private String getLoggedInUserName() {
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs",
				MODE_PRIVATE);
		return settings.getString(
				"username", "Default");
	}
	
	/**
	 * Disabling the button blocks double submits until displayRank re-enables it as Close;
	 * removing callbacks first keeps at most one task pending.
	 */
	private void runSubmitScore(long delayMillis) {
		buttonSubmit.setText("Please wait...");
		buttonSubmit.setEnabled(false);
		guiThread.removeCallbacks(submitScoreTask);
		guiThread.postDelayed(submitScoreTask, delayMillis);
	}
	
	/**
	 * Posts to guiThread, a Handler made in onCreate on the UI thread, so the view changes run
	 * there whichever thread calls this.
	 */
	public void displayRank(final int rank, final String upgradeMessage, final int total){
		guiThread.post(new Runnable() {
			public void run() {
				finalrank = rank;
				finaltotal = total;
				buttonFb.setVisibility(View.VISIBLE);
				enterNameView.setVisibility(View.GONE);
				disclaimerView.setVisibility(View.GONE);
				nameText.setVisibility(View.GONE);
				
				// Bands are rank 1, 2 to 10, 11 to 25, 26 to 50, 51 to 100 and above; each band up
				// to 100 plays the sound when it is on. Example: rank 7 of 40 players takes the
				// Top 10 band and, as 40 is not above 50, the early-in-the-day text.
				if(rank==1){
					if(soundOn){
						mp.start();
					}
					if(total>50){
						wcNameEntryRankView.setText("You currently rank #" + rank +" out of "+total+" players in the world today and you ROCK!  Well done!\n\nKeep in tabs with your score throughout the day and you might make it on the Top Scores for this month.");
					}
					else{
						wcNameEntryRankView.setText("You currently rank #" + rank +" out of "+total+" players in the world today.\n\nBut don't hold your breath! It is too early to say you will remain in this position - so keep checking back and playing!");
					}
					}	
				else if(rank<=10){
					if(soundOn){
						mp.start();
						}
					if(total>50){
						wcNameEntryRankView.setText("Wow, you've made the Top 10! You currently rank #" + rank +" out of "+total+" players in the world today.\n\nGreat workout! Now theres only one option for you and that is being Number 1.  Will you do it this month?  You certainly have proved you have the potential!" );
					}
					else{
						wcNameEntryRankView.setText("Wow, you've made the Top 10! You currently rank #" + rank +" out of "+total+" players in the world today.\n\nNot bad but its still early in todays game!  Keep an eye on your rank throughout the day to maintain your position." );
					}
					}
				else if(rank<=25){
					if(soundOn){
						mp.start();
						}
					if(total>50){
						wcNameEntryRankView.setText("You've made the Top 25! You currently rank #" + rank +" out of "+total+" players in the world today.\n\nBrilliant performance! The benchmark is set and you no doubt have the potential to get to the Top 10.  Keep playing each day!" );
					}
					else{
						wcNameEntryRankView.setText("You've made the Top 25! You currently rank #" + rank +" out of "+total+" players in the world today.\n\nNot bad but its still early in todays game!  Keep tabs on your rank throughout the day to maintain your position.");
					}
				}
				else if(rank<=50){
					if(soundOn){
						mp.start();
					}
					// This band tests total >= 50, so exactly 50 players gets the first text here,
					// while the bands above need more than 50.
					if(total>=50){
						wcNameEntryRankView.setText("You've made the Top 50! You currently rank #" + rank +" out of "+total+" players in the world today.\n\nNice one! The only option for you is getting to the Top 25 - the only way is up!" );
					}
					else{
						wcNameEntryRankView.setText("You've made the Top 50! You currently rank #" + rank +" out of "+total+" players in the world today.\n\nNot bad but its still early in todays game!  Keep tabs on your rank throughout the day to maintain your position.");
					}
				}
				else if(rank<=100){
					if(soundOn){
						mp.start();
					}
					wcNameEntryRankView.setText("You've made the Top 100! You currently rank #" + rank +" out of "+total+" players in the world.\n\nYou have great mental arithmetic and are no doubt competitive.  Get in the Top 50 if you can!" );
				}
				else{
					// Past rank 100 no sound plays and a line from getRandomComment is appended.
					wcNameEntryRankView.setText("You currently rank #" + rank +" out of "+total+" players in the world today.\n\n" + getRandomComment());
				}
				
				// The 8pt size is applied only where oldVersion finds SlidingDrawer present.
				if (!oldVersion()) {
					wcNameEntryRankView.setTextSize(TypedValue.COMPLEX_UNIT_PT,
							8);
				}
				wcNameEntryRankView.setVisibility(View.VISIBLE);
				
				buttonSubmit.setEnabled(true);
				buttonSubmit.setText("Close");
				// From here on the submit button closes the activity.
				readyToExit = true;

				//Save the status of the world challenge - don't want the player able to submit more than once.	
				SharedPreferences prefs = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("WCSCORE", score);
				// WCENABLED false alongside WCSCORE records that today's submission has been made.
				editor.putBoolean("WCENABLED", false);
				editor.commit();
				// A message longer than five characters that starts with MM is shown in a dialog
				// without those two letters; for example MMNew levels shows New levels.
				if(upgradeMessage.length()>5){
					if(upgradeMessage.startsWith("MM")){
						String theMessage = upgradeMessage.substring(2);
						new AlertDialog.Builder(WorldChallengeScoreNameEntryDialog.this)
						.setMessage(theMessage)
						.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
					}
				}

				// RESULT_OK tells the launching activity that a rank was received.
				setResult(RESULT_OK);
			}
		});
	}
	
	/**
	 * Posts like displayRank does; the dialog's OK button ends the activity.
	 */
	public void showWarning(final String message){
		guiThread.post(new Runnable() {
			public void run() {
				showDialog(message);
			}
		});
	}
	
	private void showDialog(String message){
		new AlertDialog.Builder(WorldChallengeScoreNameEntryDialog.this)
		.setMessage(message)
		.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				 finish();
			}
		}).show();
	}
	
	private String getRandomComment() {
		String randomComment;
		// Math.round over [0, 11) yields 0 to 11, with 0 and 11 each half as likely as the rest
		// because they cover half-width ranges; for example 0.04 times 11 is 0.44, which rounds to
		// 0 and takes the final else.
		int rand = (int) Math.round(Math.random() * 11);

		if (rand == 1)
			randomComment = "Remember - use Maths Workout only for a few mins each day.";
		else if (rand == 2)
			randomComment = "Don't give up - you will get even quicker!";
		else if (rand == 3)
			randomComment = "The more you practice, the faster your mental arithmetic will get.";
		else if (rand == 4)
			randomComment = "Practice regularly to speed up your mental arithmetic.";
		else if (rand == 5)
			randomComment = "Good try, you have the potential to be quicker.";
		else if (rand == 6)
			randomComment = "Not a bad attempt. Keep trying.  See if you can get in to the Top 100";
		else if (rand == 7)
			randomComment = "The highest form of pure thought is in mathematics - Plato";
		else if (rand == 8)
			randomComment = "Pure mathematics is, in its way, the poetry of logical ideas. - Einstein";
		else if (rand == 9)
			randomComment = "Do not worry about your problems with mathematics, I assure you mine are far greater. - Einstein";
		else if (rand == 10)
			randomComment = "Mathematics possesses not only truth, but also supreme beauty - Bertrand Russell";
		else if (rand == 11)
			randomComment = "A statistician is someone who is good with numbers, but lacks the personality to be an accountant";
		else
			randomComment = "Send your feedback to comments@feedback.example";

		return randomComment;
	}
	
	private boolean checkWcEnabled() {
		return true;
	}
	
	/**
	 * Returns false when android.widget.SlidingDrawer can be loaded and true when the lookup
	 * throws ClassNotFoundException.
	 */
	private boolean oldVersion() {
		boolean retVal = true;

		try {
			Class.forName("android.widget.SlidingDrawer");
			retVal = false;
		} catch (ClassNotFoundException ignored) {
		}
		return retVal;
	}
	
	public void loginAndPostToWall() {
	    		// The login outcome arrives in LoginDialogListener, which posts messageToPost on
	    		// success.
	    		facebook.authorize(this, PERMISSIONS, -1, new LoginDialogListener());

  	} 
	
	public void postToWall(final String pMessage){
		Bundle parameters = new Bundle();
	    parameters.putString("message", pMessage);
	    parameters.putString("description", "topic share");

	    try {
			// Both requests are synchronous network calls on the calling thread; any exception
			// shows an error toast and closes the activity.
			facebook.request("me");
			String response = facebook.request("me/feed", parameters, 
			         "POST");
			  Log.d("Tests", "got response: " + response);
	  		// A null, empty or false body is treated as a failed post.
	  		if (response == null || response.equals("") || 
	  			    response.equals("false")) {
	  			showToast("Blank response.");
	  		}
	  		else {
	  			showToast("Your score was posted to your Facebook wall");
	  		} 
	  		// The session is logged out after each post and the activity closes whatever the
	  		// response was.
	  		facebook.logout(this);
			finish();
		} catch (Exception e) {
			showToast("There was a problem posting to Facebook.");
			e.printStackTrace();
			finish();
		} 
	}
	
	/**
	 * Builds a custom toast view, white text on blue, centred at 25dp, used for the Facebook
	 * outcomes.
	 */
	private void showToast(String msg) {
    	TextView resultTextView = new TextView(WorldChallengeScoreNameEntryDialog.this);
    	resultTextView.setBackgroundColor(Color.rgb(59,89,152)); //Facebook blue
    	resultTextView.setTextColor(Color.WHITE);
    	resultTextView.setPadding(10, 10, 10, 10);
    	resultTextView.setText(msg);
    	resultTextView.setGravity(Gravity.CENTER);
    	resultTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
    	
    	Toast toastView = new Toast(WorldChallengeScoreNameEntryDialog.this);
    	toastView.setView(resultTextView);
    	toastView.setDuration(Toast.LENGTH_LONG);
    	toastView.setGravity(Gravity.CENTER,0,0);
    	toastView.show();		
	}
	
	@SuppressWarnings("deprecation")
	class LoginDialogListener implements Facebook.DialogListener {
		/**
		 * Posts only when the button click has already prepared a message.
		 */
		public void onComplete(Bundle values) {
			if(messageToPost != null) {
				postToWall(messageToPost);
			}
		}
		
		public void onFacebookError(FacebookError error) {
			showToast("There was a problem posting to Facebook.");
			finish();
		}
		
		public void onError(DialogError e) {
			showToast("There was a problem posting to Facebook.");
			finish();
		}
		/**
		 * Cancelling closes the activity without a toast.
		 */
		public void onCancel() {
			finish();
		}
	}
	
	public boolean saveCredentials(Facebook facebook) {
	    return false;
	}
	
	public boolean restoreCredentials(Facebook facebook) {
		  return false;
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the worker from taking new tasks; a submission already running is not interrupted
		// by shutdown.
		submitThread.shutdown();
	}
}
