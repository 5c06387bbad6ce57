/*
 * Sets up a Brain Cruncher game before it starts. It applies the saved background, reads the sound
 * setting and lets the user pick one of three difficulties with radio buttons. Medium and hard are
 * gated by unlock flags loaded from shared preferences in onCreate and again in onResume; tapping
 * a locked one switches back to easy and shows a dialog. The start button counts the play in
 * preferences and launches CountdownScreen with number-crunch mode, the chosen difficulty, ten
 * questions and the sound flag. It also binds the billing service to decide whether to load a
 * banner ad, and unbinds in onDestroy.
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

import com.seltatia.mathsworkout.model.MathsGame;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class BrainCruncherMenu extends Activity {

 private LinearLayout theLayout;
 /**
  * Never changed here, so every launch asks for 10 questions.
  */
 private int numberOfQuestions = 10;
 private boolean soundOn = false;
 private int difficultyMode = MathsGame.DIFFICULTY_EASY;
 /**
  * Filled from BCMEDIUMUNLOCKED and BCHARDUNLOCKED; both are false when their keys are missing.
  */
 private boolean difficultyMedUnlocked;
 private boolean difficultyHardUnlocked;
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
    // Any owned in-app item sets pro. A failed call or a non-zero RESPONSE_CODE leaves ownedSkus
    // null, so an ad may load on tall displays instead.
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
  // Unbinds only when the connection has delivered a service.
  if (mService != null) {
   unbindService(mServiceConn);
  }
 }

 protected void showAd() {
  AdView adView = (AdView) this.findViewById(R.id.ad);
  AdRequest adRequest = new AdRequest.Builder()
          .build();
  adView.loadAd(adRequest);
 }

 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);

  Intent serviceIntent =
          new Intent("com.android.vending.billing.InAppBillingService.BIND");
  serviceIntent.setPackage("com.android.vending");
  bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

  requestWindowFeature(Window.FEATURE_NO_TITLE);
  setContentView(R.layout.braincrunchermenu);
  // Must follow setContentView, because it resizes views from that layout.
  checkAPIVersions();


  theLayout = (LinearLayout) findViewById(R.id.MainLayout);
  SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
  String bg = settings.getString("BGPREF", "10");
  Theme.setBg(bg, theLayout);


  // The SOUNDSTATUS extra read below replaces this stored value, so the intent decides in the end.
  soundOn = getSoundStatus();
  // The launching intent must carry extras, or getExtras() is null and this throws.
  difficultyMode = getIntent().getExtras().getInt("DIFFICULTY");

  soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS");

  checkIfModesUnlocked();


  Button buttonStartGame = (Button) findViewById(R.id.buttonStartBrainCrunch);


  buttonStartGame.setOnClickListener(new View.OnClickListener() {
   public void onClick(View v) {
    showGameScreen();
   }
  });

  TextView menulabel = (TextView) findViewById(R.id.wcMenuInstructions);

  menulabel.setOnClickListener(new View.OnClickListener() {
   public void onClick(View v) {
    openOptions();
   }
  });


  final RadioButton easyButton = (RadioButton) findViewById(R.id.difficultyLowPressure);
  easyButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
     difficultyMode = MathsGame.DIFFICULTY_EASY;

    }
   }

  });
  // Checking easy fires its listener, so difficultyMode ends as EASY whatever DIFFICULTY the
  // intent carried.
  easyButton.setChecked(true);


  final RadioButton medButton = (RadioButton) findViewById(R.id.difficultyMedPressure);
  medButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
     difficultyMode = MathsGame.DIFFICULTY_MEDIUM;

    }
   }

  });
  // CompoundButton toggles before calling the click listener. A locked tap therefore first sets
  // MEDIUM, and then re-checking easy sets it back to EASY.
  medButton.setOnClickListener(new View.OnClickListener() {
   public void onClick(View v) {
    if (!difficultyMedUnlocked) {

     easyButton.setChecked(true);
     String s = "LOCKED!\n\nYou need to complete 3 Low Pressure Workouts to unlock Medium Pressure difficulty.";
     showUnlockMsg(s);


    }
   }
  });


  RadioButton hardButton = (RadioButton) findViewById(R.id.difficultyHighPressure);
  hardButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
     difficultyMode = MathsGame.DIFFICULTY_HARD;

    }
   }

  });

  // Same gate as medium, using the hard unlock flag and message.
  hardButton.setOnClickListener(new View.OnClickListener() {
   public void onClick(View v) {
    if (!difficultyHardUnlocked) {

     easyButton.setChecked(true);
     String s = "LOCKED!\n\nYou need to complete 5 Medium Pressure Workouts to unlock Hard Pressure difficulty.";
     showUnlockMsg(s);


    }
   }
  });


 }


 private void showGameScreen() {
  // checkUpgrade returns true on every call, so this branch always runs.
  if (checkUpgrade()) {
   SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
   int playCount = settings.getInt("BRAINCRUNCHPLAYCOUNT", 0);
   playCount++;
   SharedPreferences.Editor editor = settings.edit();
   editor.putInt("BRAINCRUNCHPLAYCOUNT", playCount);
   // commit writes synchronously, so the new count is stored before the countdown screen starts.
   editor.commit();
   Intent countdown = new Intent(this, CountdownScreen.class);
   // The mode is always number crunch, and difficultyMode holds whichever radio button was last
   // checked.
   countdown.putExtra("GAMEMODE", MathsGame.MODE_NUMBER_CRUNCH);
   countdown.putExtra("DIFFICULTY", difficultyMode);
   countdown.putExtra("NUMQUESTIONS", numberOfQuestions);
   countdown.putExtra("SOUNDSTATUS", soundOn);
   startActivity(countdown);
  } else {
   Intent countdown = new Intent(this, Upgrade.class);
   startActivity(countdown);
  }
 }


 private void openOptions() {
  // Lets a tap on the instructions label open the same menu as the menu key.
  openOptionsMenu();
 }

 private boolean checkUpgrade() {
  return true;
 }

 @Override
 public boolean onCreateOptionsMenu(Menu menu) {
  // Item id 0 is the one matched in onOptionsItemSelected.
  menu.add(Menu.NONE, 0, Menu.NONE, "How to play").setIcon(R.drawable.info);
  return true;
 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  switch (item.getItemId()) {
   case 0:
    String s = "The Brain Cruncher\n\nHow well do you perform under pressure?  It is commonplace to get yourself in a muddle when trying to work something out under pressure.  \n\nThe Brain Cruncher is designed to exercise your ability to perform relatively complex calculations under the constraint of time.\n\nYou should start off in the Low Pressure mode. The key to doing well in this exercise is to keep your nerve and to ignore the time element.  If you stay in control you WILL manage to do those complicated calculations with ease.\n\nDo not get frustrated if you do not succeed at first.  This is NORMAL.  Work on this activity a little a day and you will find that your ability to mentally calculate becomes a lot quicker.\n\nThere is no rule of thumb in terms of how long it will take you.  We all have different cognitive abilities.  Just take your time and do it at your own leisure and most importantly enjoy it!\n\n";
    // The OK button only closes the dialog.
    new AlertDialog.Builder(this)
            .setMessage(s)
            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
             }
            })
            .show();
    break;
  }
  return true;
 }


 private boolean getSoundStatus() {
  SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
  // Defaults to true when SOUNDENABLED has never been written.
  return settings.getBoolean("SOUNDENABLED", true);
 }

 /**
  * Both flags default to false, keeping medium and hard locked until preferences say otherwise.
  */
 private void checkIfModesUnlocked() {
  SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
  difficultyMedUnlocked = settings.getBoolean("BCMEDIUMUNLOCKED", false);
  difficultyHardUnlocked = settings.getBoolean("BCHARDUNLOCKED", false);
 }

 private void showUnlockMsg(String s) {
  // Shared by both locked buttons; OK only closes the dialog.
  new AlertDialog.Builder(this)
          .setMessage(s)
          .setNeutralButton("OK", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton) {
           }
          })
          .show();
 }

 @Override
 protected void onResume() {
  super.onResume();

  // Rereads the unlocks so flags saved while this screen was paused take effect without recreating
  // the menu.
  checkIfModesUnlocked();

 }

 // Older platforms without SlidingDrawer get smaller text sizes.
 private void checkAPIVersions() {
  try {
   // Loading the class by name is the probe; only a ClassNotFoundException triggers the resizing
   // below.
   Class.forName("android.widget.SlidingDrawer");
  } catch (ClassNotFoundException e) {
   TextView tview = (TextView) findViewById(R.id.LogoText);
   // These sizes are in points, not sp.
   tview.setTextSize(TypedValue.COMPLEX_UNIT_PT, 22);

   tview = (TextView) findViewById(R.id.SubTitleText);
   tview.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);

   tview = (TextView) findViewById(R.id.SubTitleText2);
   tview.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);


   Button button = (Button) findViewById(R.id.buttonStartBrainCrunch);
   button.setTextSize(TypedValue.COMPLEX_UNIT_PT, 17);
  }
 }


}
