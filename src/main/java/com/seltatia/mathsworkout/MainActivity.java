/*
 * Shows the main menu. Each game button stores a mode string and then calls one launcher method.
 * That method loads the current user's difficulty and question count and starts the matching menu
 * or countdown screen. When the activity is created, a shared-preferences flag is checked; if the
 * intro has not been seen, background music starts and the welcome sequence is launched. Results
 * from child screens come back through onActivityResult and are told apart by request code: one
 * code updates the question count, another saves a background choice to preferences.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.seltatia.mathsworkout.model.MathsGame;
import com.seltatia.mathsworkout.model.MathsUser;
import com.seltatia.mathsworkout.model.MathsUserManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MainActivity extends Activity {

    /**
     * The chosen game mode. It is set to addition/subtraction at the end of onCreate and read by
     * showGameScreen to pick the next screen.
     */
    private String mode = "";

    private int numberOfQuestions = 20;
    private boolean soundOn = false;
    private int difficultyMode = MathsGame.DIFFICULTY_EASY;
    private Runnable checkforupdatestask;

    private LinearLayout theLayout;
    /**
     * Created only for the first-run intro and released in onDestroy.
     */
    MediaPlayer intromusic;
    BillingClient billingClient;
    SkuDetails proProduct;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.mainactivity);

        // All six buttons follow the same pattern: set mode first, then call showGameScreen, which
        // depends on mode already holding the new value.
        Button buttonAddSubtract = findViewById(R.id.buttonAddSubtract);
        buttonAddSubtract.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mode = MathsGame.MODE_ADDITION_SUBTRACTION;
                showGameScreen();
            }
        });

        Button buttonMultDivide = findViewById(R.id.buttonMultDivide);
        buttonMultDivide.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mode = MathsGame.MODE_MULTIPLICATION_DIVISION;
                showGameScreen();
            }
        });

        Button buttonImFeelingClever = findViewById(R.id.buttonImFeelingClever);
        buttonImFeelingClever.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mode = MathsGame.MODE_IM_FEELING_CLEVER;
                showGameScreen();
            }
        });

        Button buttonCruncher = findViewById(R.id.buttonCruncher);
        buttonCruncher.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mode = MathsGame.MODE_NUMBER_CRUNCH;
                showGameScreen();
            }
        });

        Button buttonTimesTableMaster = findViewById(R.id.buttonTimesTableMaster);
        buttonTimesTableMaster.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mode = MathsGame.MODE_TIMES_TABLEMASTER;
                showGameScreen();
            }
        });

        Button buttonMentalMathMaster = findViewById(R.id.buttonMentalMathMaster);
        buttonMentalMathMaster.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mode = MathsGame.MODE_TIMES_MENTALMATHMASTER;
                showGameScreen();
            }
        });

        mode = MathsGame.MODE_ADDITION_SUBTRACTION;

        final Context context = this.getApplicationContext();
        FloatingActionButton fab = findViewById(R.id.floatingActionButton);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the question-count options screen. Request code 123 sends its result to
                // the first branch of onActivityResult.
                Intent theIntent = new Intent(context, optionQuestions.class);
                startActivityForResult(theIntent, 123);
            }
        });

        // The flag defaults to true, so the intro is shown until Intro2WelcomeScreen stores false
        // when its last page is closed.
        if (getGameIntroNotPlayed() && intromusic == null) {
            intromusic = MediaPlayer.create(this, R.raw.intromusic);
            // log(75)/log(100) is about 0.94, and the same value is applied to both the left and
            // right channels.
            final float volume = (float) (Math.log(100 - 25) / Math.log(100));
            intromusic.setVolume(volume, volume);
            intromusic.start();

            Intent theIntent = new Intent(context, Intro2WelcomeScreen.class);
            // Request code 999 has no branch in onActivityResult, so returning from the intro does
            // not stop the music. It plays on until it ends or onDestroy releases it.
            startActivityForResult(theIntent, 999);
        }
    }

    /**
     * Looks up the user named by the username preference, which defaults to "Default". If the
     * manager has no such user, a Default user is created and saved so that later lookups find it.
     * That user's question count is then returned.
     */
    private int getNumberOfQuestions(Context c) {
        // get the shared preferences
        SharedPreferences sharedPreferences = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
        String username = sharedPreferences.getString("username", "Default");

        MathsUserManager theManager = new MathsUserManager();
        MathsUser theUser = theManager.getUser(username);

        if (theUser == null) {
            // user cant be found! just create a default user
            theUser = new MathsUser("Default");
            theManager.addNewUser(theUser);
            theManager.saveUsers();
        }

        if (theUser != null) {
            return theUser.getNumberOfQuestions();
        } else {
            return MathsGame.DIFFICULTY_EASY;
        }
    }

    private boolean getGameIntroNotPlayed() {
        // get the shared preferences to determine game intro played
        SharedPreferences thePrefs = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);

        return thePrefs.getBoolean("gameintronotplayed", true);
    }

    /**
     * Uses the same user lookup as getNumberOfQuestions but does not create a missing user. When
     * no user is found, it falls back to DIFFICULTY_EASY.
     */
    private int getDefaultDifficulty() {
        // get the shared preferences
        SharedPreferences sharedPreferences = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
        String username = sharedPreferences.getString("username", "Default");

        MathsUserManager theManager = new MathsUserManager();
        MathsUser theUser = theManager.getUser(username);

        if (theUser != null) {
            return theUser.getDefaultDifficulty();
        } else {
            return MathsGame.DIFFICULTY_EASY;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player exists only when the intro branch of onCreate ran, hence the null check
        // before releasing it.
        if (intromusic != null) {
            intromusic.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are matched by request code, and a null data intent is ignored for every code.
        if (data != null && requestCode == 123) {
            // set number of questions preference from user feedback
            numberOfQuestions = data.getExtras().getInt("questions");

        } else if (data != null && requestCode == 456) {
            // The chosen background string is saved under BGPREF in the same MathsWorkout.prefs
            // file that holds the intro flag and username.
            String bg = data.getExtras().getString("bg");
            SharedPreferences prefs = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("BGPREF", bg);
            editor.commit();
        }
    }

    private Menu menu = null;
    private boolean pro = false;

    /**
     * Reloads difficulty and question count from the stored user on every launch, then dispatches
     * on mode. The times-table and mental-maths menus are started for a result. The number-crunch
     * menu and the countdown screen receive mode, difficulty, question count and sound flag as
     * extras. Space-blaster and world-challenge modes start nothing here.
     */
    private void showGameScreen() {
        // open the main game screen
        difficultyMode = getDefaultDifficulty();
        numberOfQuestions = getNumberOfQuestions(getApplicationContext());

        if (!mode.equals(MathsGame.MODE_SPACE_BLASTER)) {
            if (mode.equals(MathsGame.MODE_TIMES_TABLEMASTER)) {
                Intent theIntent = new Intent(this, TimesTableMasterMenu.class);
                startActivityForResult(theIntent, 789);
            } else if (mode.equals(MathsGame.MODE_TIMES_MENTALMATHMASTER)) {
                Intent theIntent = new Intent(this, MMMMenu.class);
                startActivityForResult(theIntent, 101112);
            } else if (mode.equals(MathsGame.MODE_NUMBER_CRUNCH)) {
                Intent theIntent = new Intent(this, BrainCruncherMenu.class);
                theIntent.putExtra("GAMEMODE", mode);
                theIntent.putExtra("DIFFICULTY", difficultyMode);
                theIntent.putExtra("NUMQUESTIONS", numberOfQuestions);
                theIntent.putExtra("SOUNDSTATUS", soundOn);
                startActivity(theIntent);
            } else if (!mode.equals(MathsGame.MODE_WORLD_CHALLENGE)) {
                Intent theIntent = new Intent(this, CountdownScreen.class);
                theIntent.putExtra("GAMEMODE", mode);
                theIntent.putExtra("DIFFICULTY", difficultyMode);
                theIntent.putExtra("NUMQUESTIONS", numberOfQuestions);
                theIntent.putExtra("SOUNDSTATUS", soundOn);
                startActivity(theIntent);
            }
        }
    }
}
