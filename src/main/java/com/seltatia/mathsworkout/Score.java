/*
 * Shows the result screen after a workout: it reads wrong attempts, raw time, sound, difficulty,
 * question count and mode from the launching intent, adds 5 seconds per wrong attempt, formats the
 * total and records it through the score manager for the current user. The figures start hidden
 * and are revealed either by three chained timers or all at once by a touch. Whichever happens
 * first sets scoreShown, which runs the rank toast, the unlock check and the closing clip exactly
 * once, and enables the home button and back key. The unlock check compares the whole-second final
 * time with per-mode thresholds and stores progress flags in the MathsWorkout.prefs file.
 * Separately, the screen binds to the Play billing service; when no in-app item is owned it shows
 * ads, and leaving may open the Upgrade screen.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltatia.mathsworkout.model.MathsGame;
import com.seltatia.mathsworkout.model.MathsScore;
import com.seltatia.mathsworkout.model.MathsScoreManager;
import com.seltatia.mathsworkout.model.MathsScoreResult;
import com.seltatia.mathsworkout.model.MathsUser;
import com.seltatia.mathsworkout.model.MathsUserManager;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class Score extends Activity {

  private LinearLayout theLayout;    // The linear layout.
                                     // Used to set the background.

  private int wrongAttemptsNo;
  /**
   * Read from the SOUNDSTATUS extra; every clip start checks it, and it is forwarded to both
   * dialogs this screen opens.
   */
  private boolean soundOn=true;
  /**
   * Hold -1 until onCreate reads them from the intent extras; the unlock rules compare them with
   * MathsGame constants and with the question counts 10, 20 and 50.
   */
  private int difficulty=-1;
  private int numQuestions = -1;
  /**
   * Compared with equals in checkDifficultyUnlocked, and sent to the score table under both
   * GAMEMODE and MODESTRING.
   */
  private String mode="";

  /**
   * Raw workout time in milliseconds from the TIME extra, before any penalty is added.
   */
  private long totalTime;
  private long finalTime;   // Total time plus a time penalty
                            // of 5 seconds for each wrong attempt.

  private int penaltyTime;

  /**
   * Set by whichever comes first, the touch listener or the last timer tick; it keeps the rank
   * toast, unlock check and clips from running twice, and holds back the home button and back key
   * until the figures are shown.
   */
  private boolean scoreShown=false;


  /**
   * Penalties clip, started in onCreate when sound is on and stopped by the touch that reveals the
   * score.
   */
  MediaPlayer mp = null;
  /**
   * Score clip, played when checkDifficultyUnlocked returns false.
   */
  MediaPlayer mp2 = null;
  /**
   * Level-passed clip, played on an unlock; all three players are released only by the home button
   * and back key, and only after scoreShown is set.
   */
  MediaPlayer mp3 = null;
  /**
   * Built in onCreate from the current user; processNewScore on it produces result.
   */
  private MathsScoreManager scoreManager = null;
  /**
   * Outcome of processNewScore: its score later gets the user name, and its new rank is shown in a
   * toast and tested for -1.
   */
  private MathsScoreResult result = null;

  private String username;
  private MathsUser user;
  /**
   * Loads user records; saveUsers is called after each change to user or to the score held in
   * result.
   */
  private MathsUserManager man;

  /**
   * Chooses what the high-score button does: true opens the name-entry dialog, false opens the
   * table; onActivityResult sets it back to false.
   */
  private boolean requestName=false;
  private Button showHSButton = null;

  @Override
  protected void onDestroy() {
      // Unbinds only while mService is set, that is after onServiceConnected has run and before
      // onServiceDisconnected clears it.
      super.onDestroy();
      if (mService != null) {
          unbindService(mServiceConn);
      }
  }

  /**
   * Stays false until the billing service reports at least one owned in-app item; while false, ads
   * are shown and leaving may open Upgrade.
   */
  private boolean pro=false;
  IInAppBillingService mService;

  ServiceConnection mServiceConn = new ServiceConnection() {
     @Override
     public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IInAppBillingService.Stub.asInterface(service);
        ArrayList<String> ownedSkus = null;

        try {
           // Asks billing API version 3 for owned in-app items; a RESPONSE_CODE of 0 means
           // success, and only then is the item list read.
           Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
           int response = ownedItems.getInt("RESPONSE_CODE");

           if (response == 0) {
              ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
           }
        }
        catch (Exception e) {
           e.printStackTrace();
        }

        if (ownedSkus != null && ownedSkus.size() > 0) {
           pro=true;

        } else {
           // The banner is loaded only on displays at least 800 pixels high; the interstitial is
           // tried on every display size.
           Display display = getWindowManager().getDefaultDisplay();
           if (display.getHeight() >= 800) {
              showAd();
           }
           showInterstitial();
        }


     }

        @Override
     public void onServiceDisconnected(ComponentName name) {
        // With mService null, onDestroy skips unbindService.
        mService = null;
     }
  };

  /**
   * Looks up the banner view in the score layout, so it relies on setContentView having run in
   * onCreate.
   */
  protected void showAd() {
     AdView adView = (AdView) findViewById(R.id.ad);
     AdRequest adRequest  = new AdRequest.Builder().build();
     adView.loadAd(adRequest);
  }


  private InterstitialAd interstitial;

  protected void showInterstitial() {
    // Math.round(Math.random()*10) equals 1 only for raw values from 0.5 up to 1.5, so an
    // interstitial is requested about one time in ten; otherwise nothing is loaded.
    if ((int)Math.round(Math.random()*10)==1) {
         interstitial = new InterstitialAd(this);
         // Insert the Ad Unit ID
         interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

         AdRequest iadRequest  = new AdRequest.Builder().build();
         interstitial.loadAd(iadRequest);

         // Prepare an Interstitial Ad Listener
         interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
               // The interstitial is shown as soon as it finishes loading, whatever point the
               // score reveal has reached.
               if (interstitial.isLoaded()) {
                  interstitial.show();
                  Log.i("int found", interstitial.getAdUnitId());
               }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
               // Code to be executed when an ad request fails.
               Log.i("failed to load int",errorCode+"");
            }
         });
   }
}


   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Order matters here: requestWindowFeature must come before setContentView, and the views
      // looked up below exist only after setContentView.
      super.onCreate(savedInstanceState);

      Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
      serviceIntent.setPackage("com.android.vending");
      // Flag 1 is Context.BIND_AUTO_CREATE; the outcome arrives later in mServiceConn and does not
      // affect the score flow below.
      bindService(serviceIntent, mServiceConn, 1);

      if (!scoreShown) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.score);

        // Runs after setContentView because it looks up this layout's views to change their text
        // sizes.
        checkAPIVersions();

        theLayout = (LinearLayout)findViewById(R.id.ScoreLayout);


        SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
        String bg = settings.getString("BGPREF", "10");

        Theme.setBg(bg,theLayout);


        // Get the references to the wrong attempts,
        // penalty time and final score text views.
        final TextView wrongAttempts = (TextView) findViewById(R.id.wrongAttemptsNum);
        final TextView penaltyTimeTxt = (TextView) findViewById(R.id.PenaltyTime);
        final TextView finalTimeTxt = (TextView) findViewById(R.id.finaltime);
        showHSButton = (Button) findViewById(R.id.buttonShowHighScores);

        showHSButton.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
                // On the name-entry path the reply comes back through onActivityResult, which then
                // opens the table; otherwise the table opens straight away.
                if (requestName) {
                   Intent scoredialog = new Intent(Score.this, ScoreNameEntryDialog.class);
                   scoredialog.putExtra("SOUNDSTATUS",soundOn);

                   startActivityForResult(scoredialog, 12345);
                } else {
                  showHighScoreTable();
                }
             }
        });

        final Button gotoHomeButton = (Button) findViewById(R.id.buttonGoToHome);
        gotoHomeButton.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
                // Does nothing until scoreShown is set, so the players are never released while a
                // reveal path may still start them.
                if (scoreShown) {
                  mp.release();
                  mp2.release();
                  mp3.release();

             // Non-pro users go through upgradeNag, which may start Upgrade before this screen
             // finishes.
             if (!pro) {
               upgradeNag();
             }

                 finish();
                }
             }
        });


        // The three figures start hidden; the timers or a touch make them visible.
        wrongAttempts.setVisibility(View.INVISIBLE);
        penaltyTimeTxt.setVisibility(View.INVISIBLE);
        finalTimeTxt.setVisibility(View.INVISIBLE);

        // getExtras() is used without a null check, so this screen must be started with these
        // extras.
        wrongAttemptsNo = getIntent().getExtras().getInt("WRONGATTEMPTS");
        totalTime = getIntent().getExtras().getLong("TIME");
        soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS");

        // Also we need the difficulty, the number of questions
        // and the mode to decide what gets unlocked.
        difficulty = getIntent().getExtras().getInt("DIFFICULTY");
        numQuestions = getIntent().getExtras().getInt("NUMQUESTIONS");
        mode = getIntent().getExtras().getString("GAMEMODE");

        // Work out the penalty time.
        penaltyTime = wrongAttemptsNo * 5000;

        // Add the penalties to the total time to calc the final time.
        finalTime = penaltyTime + totalTime;

        // Now we need to convert the final score
        // into a more readable format.  E.g. mm:ss.mmm
        long msecs=finalTime % 1000;
        // Example: totalTime 72,345 ms with 2 wrong attempts gives penaltyTime 10,000 and
        // finalTime 82,345, so msecs is 345, time is 82 s, secsBit is 22 and minutesBit is 1.
        // Minutes wrap at 60, so hours are dropped from the display.
        String millsecs = Integer.toString((int)msecs);

        // Final time in whole seconds with the fraction dropped; the listeners below pass it to
        // checkDifficultyUnlocked, so penalties count toward every unlock threshold.
        final long time=finalTime / 1000;

        long secsBit=time % 60;
        String seconds = Integer.toString((int)secsBit);

        long timeDiv60=time / 60;
        long minutesBit=timeDiv60 % 60;
        String minutes = Integer.toString((int)minutesBit);

        // Two passes are needed because milliseconds can need two leading zeros: 5 becomes 05,
        // then 005. Seconds and minutes need at most one, and the length checks stop any further
        // padding.
        for (int i=0;i<2;i++) {
              if (millsecs.length()<3) {
                 millsecs="0" + millsecs;
              }
              if (seconds.length()<2) {
                seconds="0" + seconds;
              }

              if (minutes.length()<2) {
                 minutes="0" + minutes;
              }
        }

        // Format the wrong attempts no, penalty time and
        // the total time as per the convention above.
        wrongAttempts.setText(String.valueOf(wrongAttemptsNo));
        if (wrongAttemptsNo>0) {
           penaltyTimeTxt.setText(wrongAttemptsNo + " x 5 seconds");
        } else {
           penaltyTimeTxt.setText("None");
        }
        // Under one minute the minutes are left out: 82,345 ms shows 01:22.345s, while 9,050 ms
        // shows 09.050s.
        if (minutes.equals("00")) {
           finalTimeTxt.setText(seconds + "." + millsecs + "s");
        } else {
           finalTimeTxt.setText(minutes + ":" + seconds + "." + millsecs + "s");
        }




        // All three clips are prepared now; only the penalties clip starts here.
        mp = MediaPlayer.create(this, R.raw.penalties);
        mp2 = MediaPlayer.create(this, R.raw.yourscore);
        mp3 = MediaPlayer.create(this, R.raw.levelpassed);

        if (soundOn) {
           mp.start();
        }

        username = settings.getString("username", "Default");

        man = new MathsUserManager();
        user = man.getUser(username);

        // When the saved user name has no record, a Default user is created and saved, so user is
        // never null when the score manager is built.
        if (user == null) {
           user = new MathsUser("Default");
           user.setBackgroundPreference("10");
           man.addNewUser(user);
           man.saveUsers();
        }

        scoreManager = new MathsScoreManager(user);

        // The score that is stored and ranked uses finalTime, penalties included.
        MathsScore newScore = new MathsScore(finalTime,wrongAttemptsNo,difficulty,numQuestions,mode);
        // The score is processed here, before anything is revealed; processHighScore later only
        // names it and saves.
        result = scoreManager.processNewScore(newScore);



        LinearLayout scoreLayout = (LinearLayout) findViewById(R.id.ScoreLayout);
        scoreLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The first touch reveals everything at once and cuts the timed reveal short;
                // returning false leaves the event unconsumed.
                if (scoreShown == false)  {
                     mp.stop();
                     wrongAttempts.setVisibility(View.VISIBLE);
                     penaltyTimeTxt.setVisibility(View.VISIBLE);
                     finalTimeTxt.setVisibility(View.VISIBLE);
                     scoreShown=true;

                     processHighScore();
                     showHSButton.setVisibility(View.VISIBLE);
                     gotoHomeButton.setVisibility(View.VISIBLE);


                     // Runs once because of scoreShown. Here the rank toast comes before the
                     // unlock check, while the timed path does the check first.
                     if (!checkDifficultyUnlocked(time)) {
                        if (soundOn) {
                           mp2.start();
                        }
                     } else {
                        if (soundOn) {
                           mp3.start();
                        }
                     }
                }


                return false;
            }
        });

        // Three chained timers reveal the figures: each timer's tick shows one view and its
        // onFinish starts the next, so the chain lasts about six seconds (2.5 + 2.5 + 1 s). Every
        // tick checks scoreShown, so once a touch has revealed the score the rest of the chain
        // does nothing.
        timer1 = new CountDownTimer(2500, 2400) {

            @Override
            public void onTick(long millisUntilFinished) {
             if (scoreShown==false)  {
                wrongAttempts.setVisibility(View.VISIBLE);
             }
             }

             @Override
             public void onFinish() {
               timer2 = new CountDownTimer(2500, 2400) {

                @Override
                public void onTick(long millisUntilFinished) {
                  if (scoreShown==false)  {
                        penaltyTimeTxt.setVisibility(View.VISIBLE);
                  }
                }

                @Override
                public void onFinish() {
                  // The last timer repeats the touch listener's work: it plays the matching clip,
                  // sets scoreShown, shows the rank and reveals the buttons.
                  timer3 = new CountDownTimer(1000, 900) {

                     @Override
                     public void onTick(long millisUntilFinished) {
                        if (scoreShown==false)  {
                           finalTimeTxt.setVisibility(View.VISIBLE);

                           if (!checkDifficultyUnlocked(time)) {
                              if (soundOn) {
                                 mp2.start();
                              }
                           } else {
                              if (soundOn) {
                                 mp3.start();
                              }
                           }
                           scoreShown=true;

                           processHighScore();
                           showHSButton.setVisibility(View.VISIBLE);
                           gotoHomeButton.setVisibility(View.VISIBLE);
                        }
                     }

                    @Override
                    public void onFinish() {

                    }
                  }.start();
                }
              }.start();
             }
                        }.start();
                    }
            }

    // Chained CountDownTimers that reveal the score step by step.
    private CountDownTimer timer1;
    /**
     * timer2 and timer3 are assigned only inside the previous timer's onFinish, so each stays null
     * until the chain reaches it.
     */
    protected CountDownTimer timer2;
    protected CountDownTimer timer3;

    protected void upgradeNag() {
       Display display = getWindowManager().getDefaultDisplay();
       // On displays at least 800 pixels high, Math.round(Math.random()*20) equals 5 only for raw
       // values from 4.5 up to 5.5, about one chance in twenty; on shorter displays Upgrade opens
       // every time.
       if (display.getHeight() >= 800) {
          if ((int)Math.round(Math.random()*20)==5) {
             Intent ug = new Intent(this, Upgrade.class);
             startActivity(ug);
          }
       } else {
          Intent ug = new Intent(this, Upgrade.class);
          startActivity(ug);
       }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Before scoreShown is set, back is swallowed without leaving; after that it does what the
        // home button does: release the players, maybe nag, then finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (scoreShown)) {
            mp.release();
            mp2.release();
            mp3.release();
            if (!pro) {
               upgradeNag();
            }

            finish();
        }
        // Back is consumed; other keys, such as volume, go on to the platform.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    /**
     * Returns true when an unlock or progress message was shown, which makes callers play the
     * level-passed clip. The repeat-pass messages, the welcome and the random comment all return
     * false, so the score clip plays. Only the first matching branch runs.
     */
    private boolean checkDifficultyUnlocked(long time) {
         // seconds ends up as time modulo 3600: for 82 s it is 22 + 1*60 = 82, while 3,700 s is
         // checked as 100.
         int seconds = (int)time % 60;
         int minutes = (int)(time % 3600)/60 ;
         seconds += (minutes * 60);


         // The Mental Math Master thresholds are strict: 39 s unlocks Medium from Easy, 40 s does
         // not. An unlock here plays the level-passed clip and returns true, so the caller does not
         // start the score clip over it.
         if (mode.equals(MathsGame.MODE_TIMES_MENTALMATHMASTER)) {
            if (difficulty==MathsGame.DIFFICULTY_EASY && seconds < 40) {
               if (soundOn) {
                   mp3.start();
               }
                showDialogMessage("MEDIUM LEVEL\n\nWow! Great mental arithmetic!\n\nYou have unlocked the medium level in Mental Math Master.  Up for another challenge?  Give it a try, but remember, only play for a few mins each day.");
                SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("MATHMASTERMEDIUMUNLOCKED",true);
                editor.commit();
                return true;
           } else if (difficulty==MathsGame.DIFFICULTY_MEDIUM && seconds < 55) {
              if (soundOn) {
                 mp3.start();
              }
              showDialogMessage("HARD LEVEL\n\nYour mental arithmetic is strong!\n\nYou have unlocked the hard level in Mental Math Master.  What will be your fastest time?  Challenge your friends!  Remember to do this workout for a few mins each day.");
              SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
              SharedPreferences.Editor editor = settings.edit();
              editor.putBoolean("MATHMASTERHARDUNLOCKED",true);
              editor.commit();
              return true;
           }
         } else {

           if (difficulty==MathsGame.DIFFICULTY_EASY && seconds <= MathsGame.PASS_EASY_TIME && numQuestions==20
                                            && mode.equals(MathsGame.MODE_IM_FEELING_CLEVER) && isMediumUnlocked()) {
                 // If the user has already unlocked medium, give a different message.
                 showDialogMessage("WELL DONE! (AGAIN!)\n\nDid you know you have already unlocked the Medium mode?  For a more difficult challenge, on the Main Menu, press the MENU button on your handset and select OPTIONS and choose Medium difficulty.");

           } else if (difficulty==MathsGame.DIFFICULTY_EASY && seconds <= MathsGame.PASS_EASY_TIME && numQuestions==20
                                            && mode.equals(MathsGame.MODE_IM_FEELING_CLEVER)) {

                 // Writes MEDIUMUNLOCKED and updates the user record before the message appears.
                 saveMediumDifficulty();

                 showDialogMessage("WOW - THAT WAS FAST!\n\nThe Medium difficulty has now been unlocked." +
                         "  Do 20 Medium questions in the I'm Feeling Clever mode within " +
                     MathsGame.PASS_MEDIUM_TIME + " seconds to unlock Hard." +
                     "\n\nWe recommend you practice in Medium difficulty using the other modes before you attempt the challenge.\n\n");


                 return true;
           } else if (difficulty==MathsGame.DIFFICULTY_MEDIUM && seconds <= MathsGame.PASS_MEDIUM_TIME && numQuestions == 20
                                          && mode.equals(MathsGame.MODE_IM_FEELING_CLEVER) && isHardUnlocked()) {

           // If the user has already unlocked hard, give a different message.
           showDialogMessage("YOU ARE TOO GOOD (AGAIN!)\n\nDid you know you have already unlocked Hard mode?  For a serious challenge, on the Main Menu, press the MENU button on your handset and select OPTIONS and choose Hard difficulty.");


           } else if (difficulty==MathsGame.DIFFICULTY_MEDIUM && seconds <= MathsGame.PASS_MEDIUM_TIME && numQuestions == 20
                                 && mode.equals(MathsGame.MODE_IM_FEELING_CLEVER)) {

                 saveHardDifficulty();
                 showDialogMessage("YOU DID IT! WELL DONE\n\nThe Hard difficulty has now been unlocked.  Do 20 Hard questions in the I'm Feeling Clever mode within " + MathsGame.PASS_HARD_TIME + " seconds and see how quick you can get!");
                 return true;
         } else if (difficulty==MathsGame.DIFFICULTY_HARD && seconds <= MathsGame.PASS_HARD_TIME && numQuestions == 20
                                 && mode.equals(MathsGame.MODE_IM_FEELING_CLEVER)) {

                 // The Hard pass stores only the MEGACUP flag; no further level is unlocked.
                 saveMegaCup();
                 showDialogMessage("WOWZERS!\n\nYou have proven your mental arithmetic skills - but can you compete with the world?  Try and get to No 1 in the World Challenge!\nThanks for playing.");
                 return true;

           } else if (difficulty==MathsGame.DIFFICULTY_EASY && seconds <= 24 && numQuestions==20
                                            && mode.equals(MathsGame.MODE_ADDITION_SUBTRACTION)
                || difficulty==MathsGame.DIFFICULTY_EASY && seconds <= 15 && numQuestions==10
                                  && mode.equals(MathsGame.MODE_ADDITION_SUBTRACTION)
                || difficulty==MathsGame.DIFFICULTY_EASY && seconds <= 65 && numQuestions==50
                                                     && mode.equals(MathsGame.MODE_ADDITION_SUBTRACTION)
                                    && checkWelcomeMessage())
          {


               // Easy Addition/Subtraction qualifies with 10, 20 or 50 questions within 15, 24 or
               // 65 seconds; because && binds tighter than ||, checkWelcomeMessage() applies only
               // to the 50-question case. Example: 20.9 s plus one penalty is 25 s and misses the
               // 24 s mark. If the Multiplication/Division flag is already set, the user is
               // pointed at the Medium unlock; otherwise this mode's own flag is saved.
               String s = "";
               if (isEasyMultDivComplete()) {
                  s = "Well done!\n\nYou are clearly good at mental arithmetic in Easy difficulty.  You should try unlocking the Medium difficulty level.\n\nTo unlock Medium, do a 20 Easy question workout in the I'm Feeling Clever mode.  Complete this within " + MathsGame.PASS_EASY_TIME + " seconds to unlock Medium difficulty.\n\n";
               } else {
                  s =  "Well done!\n\nYou are getting good at Addition and Subtraction in Easy difficulty.  Try to make similar progress in Multiplication and Division.  Once you have, Math Workout will recommend you move on to unlock Medium difficulty.";
                  SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
                  SharedPreferences.Editor editor = settings.edit();
                  editor.putBoolean("EASYADDSUBTRACTCOMPLETE", true);
                  editor.commit();
               }
               showDialogMessage(s);

               return true;
          } else if (difficulty==MathsGame.DIFFICULTY_EASY && seconds <= 24 && numQuestions==20
                                            && mode.equals(MathsGame.MODE_MULTIPLICATION_DIVISION)
                  || difficulty==MathsGame.DIFFICULTY_EASY && seconds <= 15 && numQuestions==10
                                  && mode.equals(MathsGame.MODE_MULTIPLICATION_DIVISION)
                  || difficulty==MathsGame.DIFFICULTY_EASY && seconds <= 65 && numQuestions==50
                                                     && mode.equals(MathsGame.MODE_MULTIPLICATION_DIVISION)
                                      && checkWelcomeMessage())
          {

          // Same as the branch above with the two modes swapped: the Addition/Subtraction flag
          // picks the message, and EASYMULTDIVCOMPLETE is saved when that flag is not set.
          String s= "";
          if (isEasyAddSubtractComplete()) {
             s = "Well done!\n\nYou are clearly good at mental arithmetic in Easy difficulty.  You should try unlocking the Medium difficulty level.\n\nTo unlock Medium, do a 20 Easy question workout in the I'm Feeling Clever mode.  Complete this within " + MathsGame.PASS_EASY_TIME + " seconds to unlock Medium difficulty.\n\n";
          } else {
             s = "Well done!\n\nYou are getting good at Multiplication and Division in Easy difficulty.  Try to make similar progress in Addition and Subtraction.  Once you have, Math Workout will recommend you move on to unlock Medium difficulty.";
             SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
             SharedPreferences.Editor editor = settings.edit();
             editor.putBoolean("EASYMULTDIVCOMPLETE", true);
             editor.commit();
          }
          showDialogMessage(s);
             return true;


        } else if (difficulty==MathsGame.DIFFICULTY_MEDIUM && seconds <= 40 && numQuestions==20
                && mode.equals(MathsGame.MODE_ADDITION_SUBTRACTION)
        || difficulty==MathsGame.DIFFICULTY_MEDIUM && seconds <= 22 && numQuestions==10
                          && mode.equals(MathsGame.MODE_ADDITION_SUBTRACTION)
        || difficulty==MathsGame.DIFFICULTY_MEDIUM && seconds <= 102 && numQuestions==50
                                             && mode.equals(MathsGame.MODE_ADDITION_SUBTRACTION))


        {


         // Medium thresholds are 22, 40 and 102 seconds for 10, 20 and 50 questions, with no
         // welcome check; the Medium flags pair up the same way the Easy ones do.
         String s = "";
         if (isMediumMultDivComplete()) {
            s = "Well done!\n\nYou are clearly good at mental arithmetic in Medium difficulty.  You should try unlocking the Hard difficulty level.\n\nTo unlock hard, do a 20 Medium question workout in the I'm Feeling Clever mode.  Complete this within " + MathsGame.PASS_MEDIUM_TIME + " seconds to unlock Hard difficulty.\n\n";
         } else {
            s = "Well done!\n\nYou are getting good at Addition and Subtraction in Medium difficulty.  Try to make similar progress in Multiplication and Division.  Once you have, Math Workout will recommend you move on to unlock Hard difficulty.";
            SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("MEDIUMADDSUBTRACTCOMPLETE", true);
            editor.commit();
         }
         showDialogMessage(s);
         return true;

    } else if (difficulty==MathsGame.DIFFICULTY_MEDIUM && seconds <= 40 && numQuestions==20
            && mode.equals(MathsGame.MODE_MULTIPLICATION_DIVISION)
    || difficulty==MathsGame.DIFFICULTY_MEDIUM && seconds <= 22 && numQuestions==10
                      && mode.equals(MathsGame.MODE_MULTIPLICATION_DIVISION)
    || difficulty==MathsGame.DIFFICULTY_MEDIUM && seconds <= 102 && numQuestions==50
                                         && mode.equals(MathsGame.MODE_MULTIPLICATION_DIVISION)) {


          String s= "";
          if (isMediumAddSubtractComplete()) {
             s = "Well done!\n\nYou are clearly good at mental arithmetic in Medium difficulty.  You should try unlocking the Hard difficulty level.\n\nTo unlock hard, do a 20 Medium question workout in the I'm Feeling Clever mode.  Complete this within " + MathsGame.PASS_MEDIUM_TIME + " seconds to unlock Hard difficulty.\n\n";
          } else {
             s = "Well done!\n\nYou are getting good at Mutiplication and Division in Medium difficulty.  Try to make similar progress in Addition and Subtraction.  Once you have, you'll be set to unlock Hard difficulty.";
             SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
             SharedPreferences.Editor editor = settings.edit();
             editor.putBoolean("MEDIUMMULTDIVCOMPLETE", true);
             editor.commit();
          }
          showDialogMessage(s);
          return true;


          } else if (difficulty==MathsGame.DIFFICULTY_EASY && !checkWelcomeMessage()) {
                 // Reached on Easy only when no earlier branch matched and WELCOMEGIVEN is still
                 // false; saving the flag makes the welcome appear once, and the method then
                 // returns false.
                 showDialogMessage("WELCOME!\n\nThanks for playing Math Workout.\n\nTry going through the Addition and Subtraction mode first - when you get quick Math Workout will tell you.\n\nThen move on to Multiplication and Division. Again, when you get good, you will be advised!\n\nThen try to unlock Medium difficulty mode.\n\nThis game is best played for a few minutes each day.  Challenge your friends and family! Keep it up and most importantly have fun!\n\n");
                 SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
                 SharedPreferences.Editor editor = settings.edit();
                 editor.putBoolean("WELCOMEGIVEN",true);
                 editor.commit();
           }


            else {
             // In every other case a random comment appears only when the result's new rank is -1;
             // a null result shows nothing.
             if (result!=null && result.getNewRank() == -1) {
               showRandomComment();
             }
           }
       }

      return false;
    }



/**
 * Returns whether the welcome message has already been shown.
 */
private boolean checkWelcomeMessage() {
   // The progress flags live in MathsWorkout.prefs and read as false when missing; these getters
   // only read them, and the writes happen in checkDifficultyUnlocked and the save methods.
   SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
   return settings.getBoolean("WELCOMEGIVEN",false);
}

private boolean isMediumUnlocked() {
   // MEDIUMUNLOCKED and HARDUNLOCKED are written by saveMediumDifficulty and saveHardDifficulty;
   // the Mental Math Master unlocks use separate keys and leave these alone.
   SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
   return settings.getBoolean("MEDIUMUNLOCKED",false);
}

private boolean isHardUnlocked() {
   SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
   return settings.getBoolean("HARDUNLOCKED",false);
}

private boolean isMediumAddSubtractComplete() {
   // The four completion flags pair the two modes within a difficulty: each mode's branch reads
   // the other mode's flag.
   SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
   return settings.getBoolean("MEDIUMADDSUBTRACTCOMPLETE",false);
}

private boolean isMediumMultDivComplete() {
   SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
   return settings.getBoolean("MEDIUMMULTDIVCOMPLETE",false);
}

private boolean isEasyAddSubtractComplete() {
   SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
   return settings.getBoolean("EASYADDSUBTRACTCOMPLETE",false);
}

private boolean isEasyMultDivComplete() {
   SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
   return settings.getBoolean("EASYMULTDIVCOMPLETE",false);
}



 /**
 * Shows a random comment to the user.
 */
 private void showRandomComment() {
       // This will use a random number from 0 to 11.
       int rand=(int)Math.round(Math.random()*11);

       // 0 and 11 come up half as often as 1 to 10: 0 only for raw values under 0.5 and 11 only
       // from 10.5, about 1 in 22 each against 1 in 11 for the rest. A 0 falls through to the
       // final else.
       if (rand == 1) {
          outputComment("Remember - use Math Workout only for a few mins each day.");
       } else if (rand == 2) {
          outputComment("Don't give up - you will get even quicker!");
       } else if (rand == 3) {
          outputComment("The more you practice, the faster your mental arithmetic will get.");
       } else if (rand == 4) {
          outputComment("Practice regularly to speed up your mental arithmetic.");
       } else if (rand == 5) {
          outputComment("Good try, you have the potential to be quicker.");
       } else if (rand == 6) {
          outputComment("Not a bad attempt. Keep trying.");
       } else if (rand == 7) {
          outputComment("The highest form of pure thought is in mathematics - Plato");
       } else if (rand == 8) {
          outputComment("Pure mathematics is, in its way, the poetry of logical ideas. - Einstein");
       } else if (rand == 9) {
          outputComment("Do not worry about your problems with mathematics, I assure you mine are far greater. - Einstein");
       } else if (rand == 10) {
          outputComment("Mathematics possesses not only truth, but also supreme beauty - Bertrand Russell");
       } else if (rand == 11) {
          outputComment("A statistician is someone who is good with numbers, but lacks the personality to be an accountant");
       } else {
          outputComment("Send your feedback to feedback@app.example");
       }
 }


/**
 * Outputs a comment using a toast message.
 */
private void outputComment(String comment) {
   // theComment is final so the anonymous timer can use it; only onFinish acts, and onTick is left
   // empty.
   final String theComment = comment;
   // The one-second delay puts the rank toast from processHighScore first, including on the timed
   // path, where that toast is shown after this method is called.
   new CountDownTimer(1000, 1000) {

         @Override
         public void onTick(long millisUntilFinished) {

         }

         @Override
         public void onFinish() {
              Toast.makeText(Score.this, theComment, Toast.LENGTH_LONG).show();
         }
      }.start();
}

/**
 * Performs the display of a non-returning dialog message.
 */
private void showDialogMessage(String message) {
  // Shows a dialog with a single OK button; clicking it dismisses the dialog and the empty handler
  // adds nothing, so nothing here waits on the dialog.
  new AlertDialog.Builder(this)
  .setMessage(message)
  .setNeutralButton("OK",  new DialogInterface.OnClickListener() {

       @Override
       public void onClick(DialogInterface dialog, int whichButton) {
            // There are no buttons in the AlertDialog that cause a return.
       }
   }).show();
}

/**
 * Saves new more difficult level unlocked to the saved preferences.
 */
private void saveMediumDifficulty() {
   // Writes to two places: the preferences key read by isMediumUnlocked and the user record, which
   // man.saveUsers then saves.
   SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
   SharedPreferences.Editor editor = settings.edit();
   editor.putBoolean("MEDIUMUNLOCKED",true);
   editor.commit();

   // Also update the user object so we don't have to restart the game
   // to update the user prefs.
   user.setMediumUnlocked(true);
   man.saveUsers();
}

/**
 * Saves new more difficult level unlocked to the saved preferences.
 */
private void saveHardDifficulty() {
   // Same two-place update as saveMediumDifficulty, for the Hard level.
   SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
   SharedPreferences.Editor editor = settings.edit();
   editor.putBoolean("HARDUNLOCKED",true);
   editor.commit();
   user.setHardUnlocked(true);
   man.saveUsers();

}


/**
 * Saves the mega cup achievement to the saved preferences.
 */
private void saveMegaCup() {
   // MEGACUP is written only to the preferences file; the user record is left unchanged.
   SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
   SharedPreferences.Editor editor = settings.edit();
   editor.putBoolean("MEGACUP",true);
   editor.commit();
}


   /**
    * Stores the high score with the current user's name and shows its rank.
    */
   private void processHighScore() {

        // Needs the result made in onCreate; the current user name goes on the processed score,
        // and saveUsers follows as it does after every change here.
        result.getScore().setUserName(username);

        man.saveUsers();

        // The rank comes from the processNewScore call in onCreate; the toast sits at the top of
        // the screen.
        String theComment="Your score ranks #" + result.getNewRank() + " in this mode.";

        Toast toast = Toast.makeText(getApplicationContext(), theComment, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();



   }

   /**
    * Only the platform's own state is saved and restored; none of this screen's fields are added,
    * so onCreate rebuilds them from the intent extras.
    */
   @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
     super.onRestoreInstanceState(savedInstanceState);
   }

   @Override
     protected void onSaveInstanceState(Bundle outState) {
     super.onSaveInstanceState(outState);
   }



   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Any returned intent with data is taken as the name-entry reply, whatever the request or
       // result code; the name replaces the one on the processed score, the button text resets and
       // the table opens.
       if (data!=null) {
           String name = data.getExtras().getString("SCORENAME");
           if (result!=null) {
               result.getScore().setUserName(name);
               man.saveUsers();
               showHSButton.setText("High Scores");
               requestName=false;
               showHighScoreTable();
           }
        }
   }


   /**
    * Passes mode, difficulty, question count, sound, final time and wrong attempts so the table
    * can show this workout; the mode goes under both GAMEMODE and MODESTRING.
    */
   private void showHighScoreTable() {
      Intent scoredialog = new Intent(Score.this, ScoresDialog.class);

      scoredialog.putExtra("GAMEMODE", mode);
      scoredialog.putExtra("DIFFICULTY",difficulty);
      scoredialog.putExtra("MODESTRING",mode);
      scoredialog.putExtra("NUMQUESTIONS",numQuestions);
      scoredialog.putExtra("SOUNDSTATUS",soundOn);
      scoredialog.putExtra("TIME",finalTime);
      scoredialog.putExtra("WRONGATTEMPTS",wrongAttemptsNo);
      startActivity(scoredialog);
   }


  /**
   * On old API levels, make layout changes for text sizes etc.
   */
   private void checkAPIVersions() {
          /* SlidingDrawer is not available on old API levels, so its
          * absence is used to detect an old OS version. If it is
          * missing, we have lots of text changes to do.
          */

         try {
               // Loading the class by name throws only when the class is missing; in that case
               // fixed point sizes replace the layout's text sizes and the first table row gets
               // top padding.
               Class.forName("android.widget.SlidingDrawer");
          } catch (ClassNotFoundException e) {

               ((TextView) findViewById(R.id.wrongAttemptsTxt)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 16);
               ((TextView) findViewById(R.id.wrongAttemptsNum)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 16);

               ((TextView) findViewById(R.id.PenaltyTxt)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 16);
               ((TextView) findViewById(R.id.PenaltyTime)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 16);

               ((TextView) findViewById(R.id.YourTimeTxt)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 16);
               ((TextView) findViewById(R.id.finaltime)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 28);

               ((Button) findViewById(R.id.buttonShowHighScores)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 15);
               ((Button) findViewById(R.id.buttonGoToHome)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 15);

               findViewById(R.id.TableRow01).setPadding(0,8,0,0);


         }
   }



}
