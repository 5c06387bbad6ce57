/*
 * Menu screen for the World Challenge mode. It binds to the Play Store billing service to choose
 * between ad-supported and paid behaviour, checks for a connection, then fetches the top score,
 * the user's rank and the mode's server status in the background. Each fetch is a Runnable posted
 * with a delay to a Handler on the UI thread; it cancels any earlier Future of its kind and
 * submits a fetch task to that kind's own single-thread executor. The fetch tasks receive this
 * activity, and the public setTopScore, setUserRank and setWCStatus methods post their results
 * back through the same Handler to update the views. The Start button stays disabled until
 * setWCStatus reports the mode as enabled.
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
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltatia.mathsworkout.model.WorldChallengeMathsGame;
import com.seltatia.mathsworkout.tasks.WorldChallengeGetHighScore;
import com.seltatia.mathsworkout.tasks.WorldChallengeGetServerStatus;
import com.seltatia.mathsworkout.tasks.WorldChallengeGetUserRank;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class WorldChallengeMenu
    extends Activity
{

    /**
     * Built only by showInterstitial, and only when the user is not pro.
     */
    private InterstitialAd interstitial;
    private TextView TopScoreText;
    private TextView UserRankText;
    private WifiManager wifiMan;
    private Button StartWCButton;
    private TextView MenuInstructions;
    /**
     * Becomes true once the billing service reports at least one owned in-app item; this
     * suppresses both the banner request and the interstitial.
     */
    private boolean pro = false;

    private ProgressBar userRankProgress;
    private ProgressBar topScoreProgress;

    private TelephonyManager mTelephonyMgr;

    /**
     * Created on the UI thread in initThreading, so every delayed fetch trigger and every view
     * update from the public setters runs on that thread.
     */
    private Handler guiThread;
    /**
     * One single-thread executor per fetch kind, so each kind runs one task at a time and a slow
     * request of one kind does not hold up the others.
     */
    private ExecutorService highScoreThread;
    private ExecutorService userRankThread;
    private ExecutorService modeStatusThread;

    /**
     * The last submitted Future of each kind, kept so that a re-run can cancel the previous fetch
     * before submitting a new one.
     */
    private Future highScorePending;
    private Future userRankPending;
    private Future serverStatusPending;

    private Runnable highscoretask;
    private Runnable userranktask;
    private Runnable modeenabledtask;

    /**
     * Remote billing interface, set when the bind from onCreate connects and cleared on
     * disconnect; onDestroy unbinds only while it is non-null.
     */
    IInAppBillingService mService;

    ServiceConnection mServiceConn = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Delivered on the main thread after bindService connects, so it runs once onCreate
            // has finished building the views.
            mService = IInAppBillingService.Stub.asInterface(service);

            ArrayList<String> ownedSkus = null;
            try
            {
                // Asks billing API version 3 for purchases of managed ("inapp") items with no
                // continuation token; the owned SKU list is read only when RESPONSE_CODE is 0,
                // which means success.
                Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0)
                {
                    ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                }
            } catch (Exception e)
            {
                // Any remote or parsing failure leaves ownedSkus null, which is treated the same
                // as owning nothing.
                e.printStackTrace();
            }

            if ((ownedSkus == null) || (ownedSkus.size() <= 0))
            {
                Display display = getWindowManager().getDefaultDisplay();
                // The banner is requested only on displays at least 800 pixels tall: a 480x800
                // screen gets it and a 320x480 screen does not.
                if (display.getHeight() >= 800)
                {
                    showAd();
                }
            }
            else
            {

                pro = true;
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mService = null;
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mService != null)
        {
            // Pairs with the bindService call in onCreate; it is skipped when the service never
            // connected or has already disconnected.
            unbindService(mServiceConn);
        }
    }

    private void showInterstitial()
    {
        // Math.random()*10 rounded gives 0 to 10, and 1 comes only from raw values in [0.05,
        // 0.15), so about one call in ten loads an interstitial for non-pro users.
        int rand = (int) Math.round(Math.random() * 10);
        if ((pro == false) && (rand == 1))
        {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            AdRequest iadRequest = new AdRequest.Builder().build();
            // Begin loading your interstitial.
            interstitial.loadAd(iadRequest);
            // Loading is asynchronous, so the ad is shown from onAdLoaded rather than right after
            // loadAd; a failed load is only logged and nothing is shown.
            interstitial.setAdListener(new AdListener()
            {

                @Override
                public void onAdLoaded()
                {
                    if (interstitial.isLoaded())
                    {
                        interstitial.show();
                        Log.i("int found", interstitial.getAdUnitId());
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    Log.i("failed to load int", errorCode + "");
                }

            });
        }
    }

    protected void showAd()
    {
        // Needs the inflated layout; this holds because its caller, the billing callback, runs
        // after onCreate has called setContentView.
        AdView adView = (AdView) this.findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The bind targets the Play Store package explicitly; its result arrives later in
        // mServiceConn, so the rest of onCreate goes on without waiting.
        Intent serviceIntent = new Intent(
            "com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        // Must come before setContentView, and setContentView must come before checkAPIVersions
        // and initViews look up views.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.worldchallengemenu);
        checkAPIVersions();

        // Without a connection, no views are wired and no fetches are queued, and the dialog's OK
        // finishes the activity. With a connection, threading is set up first because the
        // run...Queue methods post the Runnables that initThreading creates.
        if (checkConnection())
        {
            initThreading();
            initViews();
            runHighScoreQueue(1000);
            runUserRankQueue(1000);
            runServerStatusQueue(1000);
        }
        else
        {
            showNoConnectionPopup(
                "You need an Internet connection to attempt to play the World Challenge.");
        }
    }

    private boolean checkConnection()
    {
        // Returns true when the mobile data state is anything other than suspended or disconnected
        // (connecting counts), or when Wi-Fi is switched on. Both managers are kept in fields, and
        // userranktask later reads mTelephonyMgr.
        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        int dataState = mTelephonyMgr.getDataState();
        boolean wifiEnabled = wifiMan.isWifiEnabled();

        boolean hasNetwork;

        if (dataState == TelephonyManager.DATA_SUSPENDED || dataState == TelephonyManager.DATA_DISCONNECTED)
        {
            hasNetwork = false;
        }
        else
        {
            hasNetwork = true;
        }

        if (hasNetwork || wifiEnabled)
            return true;
        else
            return false;
    }

    private void initViews()
    {
        TopScoreText = (TextView) findViewById(R.id.wcCurrentTopScore);
        UserRankText = (TextView) findViewById(R.id.wcYourRanking);
        StartWCButton = (Button) findViewById(R.id.buttonStartWC);
        MenuInstructions = (TextView) findViewById(R.id.wcMenuInstructions);
        userRankProgress = (ProgressBar) findViewById(R.id.ProgressBar01);
        topScoreProgress = (ProgressBar) findViewById(R.id.ProgressBar02);

        // Opens the countdown screen; this is only reachable once setWCStatus has enabled the
        // button.
        StartWCButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showGameScreen();
            }
        });

        TextView menulabel = (TextView) findViewById(R.id.wcMenuInstructions);
        // Tapping the instructions text opens the same options menu as the menu key.
        menulabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openOptions();
            }
        });

        // Both progress bars start hidden and the button starts disabled with a placeholder label;
        // the run...Queue methods and setWCStatus change them later.
        userRankProgress.setVisibility(View.INVISIBLE);
        topScoreProgress.setVisibility(View.INVISIBLE);
        StartWCButton.setText("Connecting...");
        StartWCButton.setEnabled(false);
    }

    private void openOptions()
    {
        openOptionsMenu();
    }

    private void showGameScreen()
    {
        Intent countdown = new Intent(WorldChallengeMenu.this, WorldChallengeCountdown.class);
        // The sound flag is read at click time, so a change made elsewhere in the app applies to
        // the next start.
        countdown.putExtra("SOUNDSTATUS", getSoundStatus());
        startActivity(countdown);
    }

    private boolean getSoundStatus()
    {
        // This file and its keys are shared with the rest of the app.
        SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
        // Sound counts as on when the key has never been written.
        return settings.getBoolean("SOUNDENABLED", true);
    }

    private void initThreading()
    {
        // Runs on the UI thread, so the Handler posts there. The fresh executors replace any
        // earlier ones, which matters after onStop has shut those down.
        guiThread = new Handler();
        highScoreThread = Executors.newSingleThreadExecutor();
        userRankThread = Executors.newSingleThreadExecutor();
        modeStatusThread = Executors.newSingleThreadExecutor();

        highscoretask = new Runnable()
        {
            @Override
            public void run()
            {
                // Interrupts the previous high-score fetch if it is still queued or running, so
                // the newer request replaces it.
                if (highScorePending != null)
                {
                    highScorePending.cancel(true);
                }
                try
                {
                    WorldChallengeGetHighScore theTask = new WorldChallengeGetHighScore(
                        WorldChallengeMenu.this);
                    // Submitting to an executor already shut down in onStop throws
                    // RejectedExecutionException; the catch turns that into a skipped fetch.
                    highScorePending = highScoreThread.submit(theTask);
                }
                catch (RejectedExecutionException e)
                {

                }
            }
        };

        userranktask = new Runnable()
        {
            @Override
            public void run()
            {
                if (userRankPending != null)
                {
                    userRankPending.cancel(true);
                }
                try
                {
                    // The rank lookup is skipped while mTelephonyMgr is null; checkConnection sets
                    // it before any queue is started.
                    if (mTelephonyMgr != null)
                    {
                        String subscriberId;
                        // Platforms that keep the device ID from ordinary apps refuse it; the
                        // Wi-Fi MAC below stands in then, and no MAC leaves the ID empty.
                        try {
                            subscriberId = mTelephonyMgr.getDeviceId();
                        } catch (SecurityException e) {
                            subscriberId = null;
                        }
                        // Without a device ID, fall back to the Wi-Fi MAC address stripped to letters, digits and '_'
                        if (subscriberId == null || subscriberId.isEmpty())
                        {
                            wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                            subscriberId = wifiMan.getConnectionInfo().getMacAddress();
                            StringBuilder result = new StringBuilder();
                            // Example: a MAC of "aa:bb:cc:11:22:33" becomes "aabbcc112233"; a null
                            // MAC ends the loop at once and leaves an empty ID.
                            for(int i = 0;subscriberId != null && i<subscriberId.length();i++)
                            {
                                char tmpChar = subscriberId.charAt(i);
                                if(Character.isLetterOrDigit(tmpChar) || tmpChar == '_')
                                {
                                    result.append(tmpChar);
                                }
                            }
                            subscriberId = result.toString();
                        }
                        String loggedInUser = getLoggedInUserName();

                        // A stored user name other than the default is appended, so "aabbcc112233"
                        // with the name "player1" becomes "aabbcc112233player1" and the ID differs
                        // for each name on one device.
                        if (!loggedInUser.equals("Default")) {
                            subscriberId += loggedInUser;
                        }

                        WorldChallengeGetUserRank theTask = new WorldChallengeGetUserRank(
                            WorldChallengeMenu.this, subscriberId);
                        userRankPending = userRankThread.submit(theTask);
                    }

                }
                catch (RejectedExecutionException e)
                {

                }
            }
        };

        modeenabledtask = new Runnable()
        {
            @Override
            public void run()
            {
                // Same cancel-then-submit pattern as highscoretask, using the server-status
                // executor.
                if (serverStatusPending != null)
                {
                    serverStatusPending.cancel(true);
                }
                try
                {
                    WorldChallengeGetServerStatus theTask = new WorldChallengeGetServerStatus(
                        WorldChallengeMenu.this);
                    serverStatusPending = modeStatusThread.submit(theTask);
                }
                catch (RejectedExecutionException e)
                {

                }
            }
        };
    }

    private String getLoggedInUserName()
    {
        SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
        // "Default" is returned when no name is stored, and userranktask appends nothing in that
        // case.
        return settings.getString("username", "Default");
    }

    private void runHighScoreQueue(long delayMillis)
    {
        // Shows the spinner in place of the text until setTopScore swaps them back. Removing any
        // pending post first means repeated calls within the delay run the task only once.
        TopScoreText.setVisibility(View.GONE);
        topScoreProgress.setVisibility(View.VISIBLE);
        guiThread.removeCallbacks(highscoretask);
        guiThread.postDelayed(highscoretask, delayMillis);
    }

    private void runUserRankQueue(long delayMillis)
    {
        // Same pattern as runHighScoreQueue, for the rank text and its spinner.
        UserRankText.setVisibility(View.GONE);
        userRankProgress.setVisibility(View.VISIBLE);
        guiThread.removeCallbacks(userranktask);
        guiThread.postDelayed(userranktask, delayMillis);
    }

    private void runServerStatusQueue(long delayMillis)
    {
        // No spinner here: the status result only enables the Start button or shows a dialog.
        guiThread.removeCallbacks(modeenabledtask);
        guiThread.postDelayed(modeenabledtask, delayMillis);
    }

    public void setTopScore(final String text)
    {
        // Run on GUI Thread and update relevant UI items.
        guiThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The text is URL-decoded before display, so "+" and "%20" both become spaces.
                TopScoreText.setVisibility(View.VISIBLE);
                topScoreProgress.setVisibility(View.GONE);
                TopScoreText.setText(URLDecoder.decode(text));
                Animation fadeinAnimation = AnimationUtils.loadAnimation(WorldChallengeMenu.this,
                    R.anim.fadein);
                TopScoreText.startAnimation(fadeinAnimation);
            }
        });
    }

    public void setUserRank(final int rank, final long score, final int total)
    {

        guiThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                UserRankText.setVisibility(View.VISIBLE);
                userRankProgress.setVisibility(View.GONE);
                // The score is saved under WCSCORE on every result, including the not-played case.
                SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("WCSCORE", score);
                editor.commit();

                // A rank of -1 means the user has no entry, and it also sets WCENABLED. Otherwise,
                // for example, rank 3 of 120 shows "3 out of 120" above the score formatted as a
                // time string.
                if (rank == -1)
                {
                    UserRankText.setText("You've not played\n(Updated midnight GMT)");
                    editor.putBoolean("WCENABLED", true);
                    editor.commit();
                }
                else
                    UserRankText.setText(rank + " out of " + total + "\n("
                        + WorldChallengeMathsGame.convertLongTimeToString(score) + ")");

                Animation fadeinAnimation = AnimationUtils.loadAnimation(WorldChallengeMenu.this,
                    R.anim.fadein);
                UserRankText.startAnimation(fadeinAnimation);
            }
        });
    }

    public void setWCStatus(final boolean modeEnabled, final String statusMsg)
    {
        guiThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A disabled mode shows a dialog whose OK finishes the activity. An enabled mode
                // replaces the "Connecting..." label and enables Start.
                if (modeEnabled == false)
                {
                    showWCModeDisabled(statusMsg);
                }
                else
                {
                    StartWCButton.setText("Start Challenge");
                    StartWCButton.setEnabled(true);
                    StartWCButton.setVisibility(View.VISIBLE);
                    MenuInstructions.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void showWarning(String string)
    {
    }

    private void showNoConnectionPopup(String title)
    {
        // OK finishes the activity rather than leaving the menu showing with no data.
        new AlertDialog.Builder(this).setMessage(title).setNeutralButton("OK",
            new DialogInterface.OnClickListener()
            {
                public void onClick(final DialogInterface dialog, final int whichButton)
                {
                    stopThisActivity();
                }
            }).show();
    }

    private void stopThisActivity()
    {
        this.finish();
    }

    private void showWCModeDisabled(String pMsg)
    {
        String mMsg = "World Challenge mode is unavailable.  Please try again later.";
        // A status message of three or more characters replaces the default text; shorter ones
        // such as "" or "ok" keep it.
        if(pMsg.length() > 2) {
            mMsg = pMsg;
        }
        new AlertDialog.Builder(this).setMessage(mMsg).setNeutralButton("OK",
            new DialogInterface.OnClickListener()
            {
                public void onClick(final DialogInterface dialog, final int whichButton)
                {
                    finish();
                }
            }).show();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Shutdown lets running fetches finish but rejects new submissions; onResume creates new
        // executors before queuing again.
        if (highScoreThread != null || userRankThread != null || modeStatusThread != null)
        {
            highScoreThread.shutdown();
            userRankThread.shutdown();
            modeStatusThread.shutdown();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs after onCreate on first launch as well as on each return; only the high score and
        // rank are refreshed here, not the server status.
        if (checkConnection())
        {
            initThreading();
            TopScoreText.setText("Refreshing...\n");
            UserRankText.setText("Refreshing...\n");
            runHighScoreQueue(1000);
            runUserRankQueue(1000);
        }
        else
        {
            showNoConnectionPopup(
                "You need an Internet connection to attempt to play the World Challenge.");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        Log.i("onWindowFocusChanged", hasFocus + "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Item ids 0, 1 and 2 are the cases handled in onOptionsItemSelected.
        MenuItem menuItem = menu.add(Menu.NONE, 0, 0,
                "About World Challenge");
        menuItem.setIcon(R.drawable.info);

        menuItem = menu.add(Menu.NONE, 1, 1, "Todays Top 50");
        menuItem.setIcon(R.drawable.info);

        menuItem = menu.add(Menu.NONE, 2, 2, "Past Top Scores");
        menuItem.setIcon(R.drawable.info);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        String message;
        switch (item.getItemId())
        {
            // Shows the static help text in a dialog whose OK only dismisses it.
            case 0:
                message = "World Challenge\n"
                    + "\n"
                    + "In World Challenge mode you are given 50 questions to answer as fast as possible.  You have the opportunity to submit your score to find out how you rank in the world.\n"
                    + "\n"
                    + "Game Rules\n"
                    + "\n"
                    + "The rules are simple, be as quick and accurate as you can. The difficulty of the questions will increase as you progress through the World Challenge.\n"
                    + "\n"
                    + "What's in it for me?\n"
                    + "\n"
                    + "You'll get the fame and glory of your name appearing on all Android devices world wide and most importantly you'll keep your mind healthy in the process.\n"
                    + "\n"
                    + "How comes my score is reset, its not even the end of the day?\n"
                    + "\n"
                    + "A day in the World Challenge is calculated by GMT (Greenwich Mean Time) and scores are reset each midnight GMT. That means if you live in New York, the end of the World Challenge day will be GMT -5, or 7:00pm.  If you are in France, it will be GMT +1, or 1:00AM.\n"
                    + "\n"
                    + "Do you collect any data about me?\n"
                    + "\n"
                    + "No way, NEVER! We will never collect personal data about you from your device. The only data we use is when you submit your score.  Your device ID is sent to our secure server in the UK to identify your score record.  We do not use this ID except to work out your rank and update your score each time you play the game.\n";

                new AlertDialog.Builder(this).setMessage(message).setNeutralButton("OK",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(final DialogInterface dialog, final int whichButton)
                        {
                        }
                    }).show();

                break;

            // Opens the WorldChallengeTop100Scores screen.
            case 1:
                Intent scores = new Intent(WorldChallengeMenu.this,
                    WorldChallengeTop100Scores.class);

                startActivity(scores);
                break;

            // Opens the WorldChallengePastTopScores screen.
            case 2:
                Intent past = new Intent(WorldChallengeMenu.this,
                    WorldChallengePastTopScores.class);

                startActivity(past);
                break;
        }
        // Returns true for every id, including unlisted ones, which marks the selection as
        // handled.
        return true;
    }

    // Platforms without SlidingDrawer get smaller text sizes and paddings.
    private void checkAPIVersions()
    {
        try
        {
            Class.forName("android.widget.SlidingDrawer");
        } catch (ClassNotFoundException e)
        {
            // Text sizes are in points (COMPLEX_UNIT_PT), while setPadding takes pixels; the views
            // must already be inflated, which is why onCreate calls this after setContentView.
            TextView titleText = (TextView) findViewById(R.id.LogoText);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 22);
            TextView wccurrentlySubmittingText = (TextView) findViewById(R.id.SubTitleText);
            wccurrentlySubmittingText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
            TextView wccurrentlyStatusText = (TextView) findViewById(R.id.SubTitleText2);
            wccurrentlyStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
            wccurrentlyStatusText = (TextView) findViewById(R.id.wcStatusText);
            wccurrentlyStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
            wccurrentlyStatusText = (TextView) findViewById(R.id.wcYourRanking);
            wccurrentlyStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
            TextView wcMenuInstructionsText = (TextView) findViewById(R.id.wcStatusText2);
            wcMenuInstructionsText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
            wcMenuInstructionsText = (TextView) findViewById(R.id.wcCurrentTopScore);
            wcMenuInstructionsText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
            wcMenuInstructionsText = (TextView) findViewById(R.id.wcMenuInstructions);
            wcMenuInstructionsText.setPadding(0, 10, 0, 0);
            wccurrentlyStatusText = (TextView) findViewById(R.id.wcStatusText);
            wccurrentlyStatusText.setPadding(0, 7, 0, 0);
            wccurrentlyStatusText = (TextView) findViewById(R.id.wcStatusText2);
            wccurrentlyStatusText.setPadding(0, 7, 0, 0);
            Button startButton = (Button) findViewById(R.id.buttonStartWC);
            startButton.setTextSize(TypedValue.COMPLEX_UNIT_PT, 17);
        }
    }
}
