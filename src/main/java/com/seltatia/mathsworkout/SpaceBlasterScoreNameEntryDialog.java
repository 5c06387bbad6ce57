/*
 * Collects a player's name after a Space Blaster game, submits the score in the background and
 * shows the world rank that comes back, with an optional Facebook post of that rank. A submission
 * comes from the Enter key or the OK button and is debounced through a Handler on the main thread.
 * The posted runnable builds a device identifier and country code and hands a
 * SpaceBlasterSubmitScoreTask to a single-thread executor. That task reports back through
 * displayRank or showWarning, and both repost their work onto the Handler so views are only
 * touched on the main thread. Once a rank is shown, the OK button turns into Close and the
 * Facebook button posts the rank, logging in first when there is no valid session.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seltatia.mathsworkout.tasks.SpaceBlasterSubmitScoreTask;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.google.android.gms.ads.InterstitialAd;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class SpaceBlasterScoreNameEntryDialog extends Activity {
    /**
     * Plays the level-passed sound for ranks of 100 or better; it is created once in onCreate.
     */
    private MediaPlayer mp;
    private boolean soundOn = true;

    private ExecutorService submitThread;
    
    /**
     * Future of the latest queued score task; each new submission cancels it first, so an older
     * request is interrupted when a new one is queued.
     */
    private Future transPending;
    private long score;
    private TextView wcNameEntryRankView;
    private TextView enterNameView;
    private TextView disclaimerView;
    private InterstitialAd interstitial;
	private Button buttonFb;
	private Button buttonSubmit;

	private Handler guiThread;
    private Runnable submitScoreTask;    
    private int wrongAttempts;
    
    EditText nameText = null;

    /**
     * Set by displayRank once a rank is shown; from then on the OK button closes the activity
     * instead of submitting again.
     */
    protected boolean readyToExit = false;
    /**
     * Rank from the server, used in the Facebook message; it stays -1 until displayRank runs, so a
     * post made before that reads #-1.
     */
    private int finalrank = -1;
	
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private Facebook facebook;

	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-credentials";
	private static final String[] PERMISSIONS =
	  new String[] {"publish_stream"};
	/**
	 * Built on each Facebook button click and reused by share and by LoginDialogListener after
	 * login completes.
	 */
	private String messageToPost;

	
	/**
	 * Writes the Facebook access token and expiry to the private facebook-credentials preferences
	 * and returns whether the commit succeeded.
	 */
	public boolean saveCredentials(Facebook facebook) {
		
	  SharedPreferences.Editor editor =
	        getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
	  editor.putString(TOKEN, facebook.getAccessToken());
	  editor.putLong(EXPIRES, facebook.getAccessExpires());
	  return editor.commit();
	}
	/**
	 * Loads the stored token and expiry into the given session, using a null token and 0 expiry
	 * when nothing was saved, and reports whether that session is now valid.
	 */
	public boolean restoreCredentials(Facebook facebook) {
	  SharedPreferences sharedPreferences =
	      getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
	  facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
	  facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
	  return facebook.isSessionValid();
	}
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.spaceblasternameentry);
        // The score arrives as an int extra but is held as a long; getExtras() is null when the
        // starting intent carried no extras, and this line then throws.
        score = this.getIntent().getExtras().getInt("SCORE");
        mp = MediaPlayer.create(this, R.raw.levelpassed);
        // Threading is set up before the views because the listeners wired in initViews call
        // runSubmitScore, which needs guiThread and submitScoreTask.
        initThreading();
        
        initViews();
        
        
    }
    private void initViews()
    {
    	enterNameView = (TextView) this.findViewById(R.id.wcNameEntryTitle);
    	disclaimerView = (TextView) this.findViewById(R.id.wcNameEntryDisclaimer);
    	wcNameEntryRankView = (TextView)findViewById(R.id.wcNameEntryRankView);
    	
    	//Name Entry text view
        SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
        String defaultName = settings.getString("username", "");
    	nameText=(EditText)findViewById(R.id.wcNameEntryScoreNameEditText); 
    	// A saved user name pre-fills the field fully selected, so typing replaces it; with no
    	// saved name the field stays empty.
    	if (defaultName.length()> 0)
    	{
    		nameText.setText(defaultName);
    		nameText.setSelection(0, defaultName.length());
    	}
    	// onKey runs for both key-down and key-up, so Enter can call runSubmitScore twice;
    	// runSubmitScore removes any still-pending post first, leaving a single submission.
    	nameText.setOnKeyListener(new View.OnKeyListener() {
    	     public boolean onKey(View v, int keyCode, KeyEvent event) {
    	      
	    	   //check input length
	    	         if (nameText.length() >=9) 
	    	         {
	    	        	 String s = nameText.getText().toString();
	    	             nameText.setText(s.substring(0, 8));
	    	             nameText.setSelection(8);
	    	             Toast.makeText(SpaceBlasterScoreNameEntryDialog.this, "Enter 8 characters or less", Toast.LENGTH_SHORT).show();
	    	             return true;
	    	         }
    	         else {
			        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			        	if (validateName(nameText.getText().toString()))
			        	{
					           runSubmitScore(1000L);
					            }
			        	else {
			        		Toast.makeText(SpaceBlasterScoreNameEntryDialog.this, "Do not include a # in your name.", Toast.LENGTH_SHORT).show();
			        		
			        		}
			            }
    	         	}
			            // Returning false lets the EditText handle the key normally, even after
			            // Enter has queued a submission.
			            return false;
			        }
    	    
    	  });

    	
        
        buttonFb = (Button) findViewById(R.id.fbButton);
        buttonFb.setBackgroundColor(Color.rgb(59, 89, 152));
        buttonFb.setTextColor(Color.WHITE);
		// A new Facebook object is created on each click; when it has no valid session, login runs
		// first and the post follows from LoginDialogListener.onComplete.
		buttonFb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				facebook = new Facebook(APP_ID);
				messageToPost = "I just ranked #" + finalrank + " on the Math Blaster Challenge.  Try and beat me on your Android or iPhone at http://quizhub.example/app";
				if (!facebook.isSessionValid()) {
					loginAndPostToWall();
				} else {
					postToWall(messageToPost);
				}
			}
		});
        
		buttonSubmit = (Button) findViewById(R.id.scoreNameOKButton);
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// After a rank has been shown, the same button reads Close and only finishes the
				// activity.
				if (readyToExit) 
					finish();
				else {
					if (validateName(nameText.getText().toString())) {
						runSubmitScore(1000L);
					} else {
						Toast.makeText(SpaceBlasterScoreNameEntryDialog.this, "Do not include a # in your name.", Toast.LENGTH_SHORT).show();

					}
				}
			}
		});
    }
    
    /**
     * Only '#' is rejected; an empty name passes and is submitted as an empty string.
     */
    private boolean validateName(String text)
    {
    	if (text.contains("#"))
    			return false;
    		else
    			return true;    	
    }

    
   
    
   
    
    /**
     * The Handler is bound to the thread running onCreate, so everything posted to it can update
     * views, while network work goes to the single-thread executor.
     */
    private void initThreading()
    {    	
    	guiThread = new Handler();
   	
    	submitThread = Executors.newSingleThreadExecutor();
		
		// Runs on the main thread when posted by runSubmitScore; it only gathers identifiers and
		// queues the request, which itself runs on submitThread.
		submitScoreTask = new Runnable()
		{
			private TelephonyManager mTelephonyMgr;
			private WifiManager wifiMan;

			public void run()
			{				
				// Interrupts any earlier submission that is still pending before a new one is
				// queued.
				if (transPending != null)
					transPending.cancel(true);					
				try
				{		
					String uid = "";
					try {
						mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
					     // Platforms that keep the device ID from ordinary apps refuse it; the
					     // Wi-Fi MAC below stands in then, and no MAC leaves the ID empty.
					     try {
					    	 uid = mTelephonyMgr.getDeviceId(); 
					     } catch (SecurityException e) {
					    	 uid = null;
					     }
					     if (uid == null || uid.equals(""))
					     {
						    	  wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					              WifiInfo wifiInf = wifiMan.getConnectionInfo();
					              String macAdd = wifiInf.getMacAddress();
					              StringBuilder builder = new StringBuilder();
					              // Keeps only letters, digits and underscores, so a MAC such as
					              // 00:1a:2b:3c:4d:5e becomes 001a2b3c4d5e; a null MAC leaves uid
					              // as the empty string.
					              for (int i=0; macAdd != null && i<macAdd.length(); i++)
					              {
					            	  char c = macAdd.charAt(i);
					            	  if (Character.isLetterOrDigit(c) || c == '_')
					            		  builder.append(c);
					              }
					              uid = builder.toString();					     
					     }
					     
				     // getLoggedInUserName returns Default when no username is stored, so only a
				     // saved name is appended; for example, uid 001a2b with name abc becomes
				     // 001a2babc.
				     String username = getLoggedInUserName();
				     //if logged in, append the user name to the uid
				     if (!username.equals("Default"))
				    	   uid += username;

				     // Reuses the TelephonyManager fetched above; a null or empty ISO code is sent
				     // as XX.
				     String countryCode = mTelephonyMgr.getNetworkCountryIso();
				     if (countryCode == null || countryCode.equals(""))
				    	 countryCode = "XX";
					     
				     // The name is URL-encoded for the request, so a space becomes +;
				     // SpaceBlasterTop50Scores decodes names with URLDecoder when it displays
				     // them.
				     String scoreName = URLEncoder.encode(nameText.getText().toString(), "UTF-8");
				     SpaceBlasterSubmitScoreTask theTask = new SpaceBlasterSubmitScoreTask(SpaceBlasterScoreNameEntryDialog.this, uid, scoreName,score,1,countryCode);
				     // A RejectedExecutionException here arises once onDestroy has shut the
				     // executor down, and the submission is then dropped without notice.
				     transPending = submitThread.submit(theTask);
					} catch (RejectedExecutionException e)
					{
					}
				} catch (UnsupportedEncodingException e) {
						// Only this encoding failure restores the Submit button; otherwise the
						// button stays disabled until displayRank re-enables it.
						Toast.makeText(SpaceBlasterScoreNameEntryDialog.this, "Unable to submit. Keep your name simple!", Toast.LENGTH_LONG).show();
						buttonSubmit.setText("Submit");
		                buttonSubmit.setEnabled(true);
		                
					}
			}
		};
    }
    
    private String getLoggedInUserName()
    {
        SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
        return settings.getString("username", "Default");
    }
    
    /**
     * Debounces submission: it disables and relabels the button, removes any earlier pending post,
     * and runs submitScoreTask on the main thread after delayMillis (1000 ms from both callers).
     */
    private void runSubmitScore(long delayMillis)
    {
        buttonSubmit.setText("Please wait...");
        buttonSubmit.setEnabled(false);
        guiThread.removeCallbacks(submitScoreTask);    	
        guiThread.postDelayed(submitScoreTask, delayMillis);
    }
    
    /**
     * Can be called from any thread because the work is posted to guiThread. It hides the
     * name-entry views, shows the Facebook button and picks a message by rank: 1, then at most 10,
     * 25, 50 and 100 each play the sound with their own text, so rank 37 gets the Top 50 text, and
     * anything above 100 gets a random comment.
     */
    public void displayRank(final int rank,final String upgradeMessage)
    {
    	guiThread.post(new Runnable(){
                public void run()
                {    	
	    			
	    	  finalrank = rank;
	    	
	      	  buttonFb.setVisibility(View.VISIBLE);
	      	  enterNameView.setVisibility(View.GONE);
	          disclaimerView.setVisibility(View.GONE);
	      	  nameText.setVisibility(View.GONE);
	    		  
	              if ( rank == 1 )
	              {   
	                  if (soundOn) mp.start();
	                  wcNameEntryRankView.setText("You currently rank #" + rank + " in the world and you ROCK!  Well done!\n\nKeep in tabs with your score throughout " +
	                  		"the day and you might make it on the Top Scores for this month.");    	           
	              }
	              else if (rank<=10)
	              {
	            	  if (soundOn) mp.start();
	                  wcNameEntryRankView.setText("Wow, you've made the Top 10! You currently rank #" + rank + " in the world.\n\nGreat workout! Now theres only one option for you " +
	                  		"and that is being Number 1.  Will you do it this month?  You certainly have proved you have the potential!");	            
	              }
	              else if (rank<=25)
	              {
	            	  if (soundOn) mp.start();
	                  wcNameEntryRankView.setText("You've made the Top 25! You currently rank #" + rank + " in the world.\n\nBrilliant performance! The benchmark is set and you no " +
	                  		"doubt have the potential to get to the Top 10.  Keep playing each day!");	            
	              }
	              else if (rank<=50)
	              {
	            	  if (soundOn) mp.start();
	                  wcNameEntryRankView.setText("You've made the Top 50! You currently rank #" + rank + " in the world.\n\nNice one! The only option for you is getting to the Top 25 - the only way is up!");	            
	              } 
	              else if (rank<=100)
	              {
	            	  if (soundOn) mp.start();
	                  wcNameEntryRankView.setText("You've made the Top 100! You currently rank #" + rank + " in the world.\n\nYou have great mental arithmetic and are no " +
	                  		"doubt competitive.  Get in the Top 50 if you can!");	            
	              }
	              else
	              {
	            	  wcNameEntryRankView.setText("You currently rank #" + rank + " in the world.\n\n" + getRandomComment());
	              }
	                          
	              // The text drops to 8 pt only where SlidingDrawer exists; elsewhere the layout's
	              // size stays.
	              if (!oldVersion())
	              {
	            	  wcNameEntryRankView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
	              }
	              
	              wcNameEntryRankView.setVisibility(View.VISIBLE);
	              
	              Animation fadeinAnimation = AnimationUtils.loadAnimation(SpaceBlasterScoreNameEntryDialog.this, R.anim.scale);
	              wcNameEntryRankView.startAnimation(fadeinAnimation);
	              buttonSubmit.setEnabled(true); 
	              buttonSubmit.setText("Close");
	              readyToExit = true;
	              SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
	              SharedPreferences.Editor editor = settings.edit();
	              // Stores the score as SBSCORE and returns RESULT_OK to the caller; both happen
	              // only after a rank arrives, not on the showWarning path.
	              editor.putLong("SBSCORE", score);
	              editor.commit();
	              SpaceBlasterScoreNameEntryDialog.this.setResult(RESULT_OK);
                            
                }
            });
    }

    /**
     * Posts an alert to the main thread; pressing its OK button closes the activity, so a warning
     * ends the name-entry screen.
     */
    public void showWarning(final String s)
    {
        guiThread.post(new Runnable(){
                public void run(){                
                        showDialog(s);
                }
        });
    } 
    
    private void showDialog(String s)
    {
        new AlertDialog.Builder(this)
            .setMessage(s)
            .setNeutralButton("OK",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                         }
             })
			 .show();        
    }
    
    private String getRandomComment()
    {
    	// Math.round over 0 to 11 gives 0 through 11, with 0 and 11 each half as likely as the
    	// others because each covers only half a unit. For example, random 0.03 gives 0.33, which
    	// rounds to 0 and returns the feedback line.
    	int rand = (int) Math.round(Math.random() * 11);
    	if (rand == 1)
    		return "Remember - use Maths Workout only for a few mins each day.";
    	else if (rand == 2)
    		return "Don't give up - you will get even quicker!";
    	else if (rand == 3)
    		return "The more you practice, the faster your mental arithmetic will get.";
    	else if (rand == 4)
    		return "Practice regularly to speed up your mental arithmetic.";
    	else if (rand ==5)
    		return "Good try, you have the potential to be quicker.";
    	else if (rand ==6)
    		return "Not a bad attempt. Keep trying.  See if you can get in to the Top 100";
    	else if (rand == 7)
    		return "The highest form of pure thought is in mathematics - Plato";
    	else if (rand == 8)
    		return "Pure mathematics is, in its way, the poetry of logical ideas. - Einstein";
    	else if (rand == 9)
    		return "Do not worry about your problems with mathematics, I assure you mine are far greater. - Einstein";
    	else if (rand == 10)
    		return "Mathematics possesses not only truth, but also supreme beauty - Bertrand Russell";
    	else if (rand == 11)
    		return "A statistician is someone who is good with numbers, but lacks the personality to be an accountant";
    	else 
    		return "Send your feedback to support@quizhub.example";    		
    }
    
    /**
     * Treats the platform as old when android.widget.SlidingDrawer cannot be loaded; Class.forName
     * never returns null, so any successful load means not old.
     */
    private boolean oldVersion()
    {
    	boolean isOld = true;
        //check api feature
    	try{
    		if(Class.forName("android.widget.SlidingDrawer")!=null)
    	         return isOld= false;
    	     }
         	catch(ClassNotFoundException e){        
         	}
    	return isOld;
    }

    public void doNotShare(View v) {
		finish();
	}

	public void share(View v) {
		// Relies on the facebook object and message created by the Facebook button click.
		if (!facebook.isSessionValid()) {
			loginAndPostToWall();
		} else {
			postToWall(messageToPost);		
		}
	}

	public void loginAndPostToWall() {
		// The login outcome arrives in LoginDialogListener, which posts messageToPost on success.
		facebook.authorize(this, PERMISSIONS, -1, new LoginDialogListener());
	}

	/**
	 * Fetches me, then posts the message to me/feed, with the calling thread doing the network
	 * work; a null, empty or "false" reply is reported as blank. Either way it logs out and
	 * finishes the activity, and any exception also finishes it after a toast.
	 */
	public void postToWall(String message) {
		Bundle parameters = new Bundle();
		parameters.putString("message", message);
		parameters.putString("description", "topic share");
		try {
			facebook.request("me");
			String response = facebook.request("me/feed", parameters, "POST");
			Log.d("Tests", "got response: " + response);
			if (response == null || response.equals("") ||
					response.equals("false")) {
				showToast("Blank response.");
			} else {
				showToast("Your score was posted to your Facebook wall");
			}
			facebook.logout(this);
			finish();
		} catch (Exception e) {
			showToast("There was a problem posting to Facebook.");
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Builds a toast whose custom TextView uses the Facebook button's blue and is centred on
	 * screen.
	 */
	private void showToast(String message) {
		TextView text = new TextView(this);
		text.setBackgroundColor(Color.rgb(59, 89, 152));
		text.setTextColor(Color.WHITE);
		text.setPadding(10, 10, 10, 10);
		text.setText(message);
		text.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		Toast toast = new Toast(this);
		toast.setView(text);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.CENTER_HORIZONTAL, 0,
				0);
		toast.show();
	}

	/**
	 * Receives the outcome of authorize: success posts the pending message, errors show a toast
	 * and close, and cancel only closes.
	 */
	class LoginDialogListener implements DialogListener {
		public void onComplete(Bundle values) {
			if (messageToPost != null) {
				postToWall(messageToPost);
			}
		}

		public void onFacebookError(FacebookError error) {
			showToast("There was a problem posting to Facebook.");
			finish();
		}

		public void onError(DialogError error) {
			showToast("There was a problem posting to Facebook.");
			finish();
		}

		public void onCancel() {
			SpaceBlasterScoreNameEntryDialog.this.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets an already queued score task finish, but later submissions throw
		// RejectedExecutionException, which submitScoreTask catches.
		submitThread.shutdown();
	}
}
