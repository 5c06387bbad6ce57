/*
 * Runs one timed Brain Cruncher round. onCreate reads the game settings from the launching intent,
 * generates the BrainCruncherGame, picks a time per question from the difficulty and starts a
 * chain of countdown timers. An intro timer shows the starting number, then a total timer shows a
 * new question on each tick and starts a per-question timer that fills the seek bar. When the
 * total timer ends, the answer to the last question shown and the game are handed to
 * BrainCrunchEntryScreen and this screen closes. Alongside this it binds the in-app billing
 * service, which decides whether a banner ad is loaded.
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
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seltatia.mathsworkout.model.BrainCruncherGame;
import com.seltatia.mathsworkout.model.BrainCruncherQuestion;
import com.seltatia.mathsworkout.model.MathsGame;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class BrainCrunchQuestionScreen extends Activity {

 private CountDownTimer totalTimer;
 private CountDownTimer questionTimer;
 private CountDownTimer introTimer;
 /**
  * Last question shown; its answer goes to the entry screen, so it must be set before totalTimer
  * finishes.
  */
 private BrainCruncherQuestion question;
 private TextView theInstruction = null;
 private BrainCruncherGame game = null;
 private boolean soundOn = false;
 private int difficulty = MathsGame.DIFFICULTY_EASY;
 /**
  * Both are in milliseconds and stay -1 until onCreate sets them from the difficulty.
  */
 private int timePerQuestion = -1;
 private int totalTime = -1;
 private String bgColour = "bg0";
 private SeekBar seekBar;
 private LinearLayout theLayout;
 MediaPlayer mp = null;
 private TextView theAnswer = null;
 private int qnum = 0;
 IInAppBillingService mService;
 private boolean pro = false;

 ServiceConnection mServiceConn = new ServiceConnection() {
  @Override
  public void onServiceDisconnected(ComponentName name) {
   mService = null;
  }

  @Override
  public void onServiceConnected(ComponentName name,
                                 IBinder service) {
   mService = IInAppBillingService.Stub.asInterface(service);
   ArrayList<String> ownedSkus = null;

   try {
    // Asks billing API version 3 for owned in-app items. A RESPONSE_CODE of 0 means success; any
    // other code or an exception leaves ownedSkus null, which leads to the ad branch below.
    Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
    int response = ownedItems.getInt("RESPONSE_CODE");
    if (response == 0) {
     ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

    }
   } catch (Exception e) {
    e.printStackTrace();
   }
   // Any owned item at all marks the user pro. Otherwise an ad loads only when the display is at
   // least 800 pixels tall, since getHeight reports pixels.
   if (ownedSkus != null && ownedSkus.size() > 0) {
    pro = true;
    } else {
    final Display display = getWindowManager().getDefaultDisplay();
    if (display.getHeight() >= 800) {
     showAd();
    }
   }
  }
 };

 @Override
 protected void onDestroy() {
  super.onDestroy();
  // Timers left running after the screen closes, as on a rotation, would open a second entry
  // screen.
  if (questionTimer != null)
   questionTimer.cancel();
  if (totalTimer != null)
   totalTimer.cancel();
  if (introTimer != null)
   introTimer.cancel();
  mp.release();
  if (mService != null) {
   unbindService(mServiceConn);
  }
 }

 /**
  * Expects the braincrunchquestionscreen layout to contain an AdView with id ad.
  */
 protected void showAd() {
  AdView adView = (AdView) this.findViewById(R.id.ad);
  AdRequest adRequest = new AdRequest.Builder()
          .build();
  adView.loadAd(adRequest);
 }

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  Intent serviceIntent =
          new Intent("com.android.vending.billing.InAppBillingService.BIND");
  serviceIntent.setPackage("com.android.vending");
  // Binding is asynchronous, and the connection callback arrives later on the main thread, after
  // the layout below is set, so showAd can find its view.
  bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

  // Window features must be requested before setContentView, or the platform throws.
  requestWindowFeature(Window.FEATURE_NO_TITLE);
  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);

  setContentView(R.layout.braincrunchquestionscreen);

  theLayout = (LinearLayout) findViewById(R.id.MainLayout);

  SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
  String bg = settings.getString("BGPREF", "10");

  Theme.setBg(bg, theLayout);

  mp = MediaPlayer.create(this, R.raw.correct);
  try {
   mp.prepareAsync();
  } catch (Exception e) {

  }

  theInstruction = (TextView) findViewById(R.id.lblInstruction);
  theAnswer = (TextView) findViewById(R.id.TextView01);
  theAnswer.setText("test");

  seekBar = (SeekBar) findViewById(R.id.SeekBar01);

  // The launching intent must carry extras under these four keys; if getExtras() returns null this
  // line throws.
  String gamemode = getIntent().getExtras().getString("GAMEMODE");
  int numQuestions = getIntent().getExtras().getInt("NUMQUESTIONS");
  soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS");
  difficulty = getIntent().getExtras().getInt("DIFFICULTY");

  game = new BrainCruncherGame(gamemode, numQuestions);

  game.generateQuestions(difficulty);

  // Easy gives 5000 ms per question and medium 4000. Hard, or any other value, gives 3000.
  if (difficulty == MathsGame.DIFFICULTY_EASY) {
   timePerQuestion = 5000;
  } else if (difficulty == MathsGame.DIFFICULTY_MEDIUM) {
   timePerQuestion = 4000;
  } else {
   timePerQuestion = 3000;
  }

  // Adds one spare interval beyond the questions. For example, easy with 10 questions gives 5000 ×
  // 11 = 55000 ms.
  totalTime = timePerQuestion * (numQuestions + 1);

  // The seek bar counts milliseconds of the current question's time.
  seekBar.setMax(timePerQuestion);

  // Timers start before game.start(), and the first question only appears after the three-second
  // intro.
  startTimer();

  game.start();

 }

 @Override
 public boolean onCreateOptionsMenu(Menu menu) {
  return true;
 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  switch (item.getItemId()) {

   case 0:

    Toast.makeText(this, "Quit Coming Soon!", Toast.LENGTH_LONG).show();

    break;

  }
  return true;

 }

 private void showNextQuestion() {

  BrainCruncherQuestion next = game.getNextQuestion();
  // Once the questions run out, the last question stays on screen and stays the one whose answer
  // is passed on, and qnum stops counting.
  if (next != null) {
   question = next;
   theInstruction.setText(question.getQuestionText());
   qnum++;
  }
 }

 // Shows the starting number first, then a new question every timePerQuestion ms,
 // with the seek bar tracking the time left for the current question.
 private void startTimer() {
  // The intro runs 3000 ms and rewrites the same starting number every 500 ms; no question shows
  // during it.
  introTimer = new CountDownTimer(3000, 500) {
   public void onTick(long millisUntilFinished) {
    theInstruction.setText("Start with\n" + game.getInitialSeed());
   }

   public void onFinish() {
    seekBar.setVisibility(View.VISIBLE);
    // Created only when the intro finishes, so until then totalTimer is null, which is why each
    // cancel checks for null.
    totalTimer = new CountDownTimer(totalTime, timePerQuestion) {
     public void onTick(long millisUntilFinished) {
      showNextQuestion();
      // A new question timer starts on each total tick, and the field keeps only the newest one.
      questionTimer = new CountDownTimer(timePerQuestion,
              (timePerQuestion / 100)) {
       // With easy timing the step is 50 ms: progress goes 50, 100, 150 and on toward the 5000
       // max, one step per tick, so the bar fills over the question's time.
       int increment = (timePerQuestion / 100);
       int progress = ((timePerQuestion / 100));

       public void onTick(long millisUntilFinished) {
        seekBar.setProgress(progress);
        progress = progress + increment;
       }

       public void onFinish() {
       }
      }.start();
     }

     public void onFinish() {
      // Fires after totalTime ms unless back or onDestroy has cancelled the timer.
      showEntryScreen();
     }
    }.start();
   }
  }.start();
 }

 private void showEntryScreen() {
  Intent completeScreen = new Intent(this, BrainCrunchEntryScreen.class);

  completeScreen.putExtra("SOUNDSTATUS", soundOn);

  completeScreen.putExtra("DIFFICULTY", difficulty);
  completeScreen.putExtra("NUMQUESTIONS", game.getNumberOfQuestions());
  completeScreen.putExtra("GAMEMODE", game.getGamemode());
  // question is the last one set by showNextQuestion, so at least one question must have been
  // shown by now.
  completeScreen.putExtra("ANSWER", question.getAnswer());
  // Passing the game object as an extra requires BrainCruncherGame to be Serializable or
  // Parcelable.
  completeScreen.putExtra("GAME", game);

  startActivity(completeScreen);
  // finish() removes this screen, so back from the entry screen does not return to a spent round.
  finish();
 }


 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
  // Cancelling before finish() keeps a timer from firing in the gap before onDestroy runs.
  if ((keyCode == KeyEvent.KEYCODE_BACK)) {
   if (questionTimer != null)
    questionTimer.cancel();
   if (totalTimer != null)
    totalTimer.cancel();
   if (introTimer != null)
    introTimer.cancel();
   finish();
  }
  // Back is consumed; other keys, such as volume, go on to the platform.
  return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
 }


}
