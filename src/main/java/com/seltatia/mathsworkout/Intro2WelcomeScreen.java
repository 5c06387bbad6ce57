/*
 * Plays a multi-page welcome sequence. On the first page, a chain of timers fades in three texts
 * and a Next button. Each Next press swaps the whole content view to the next pre-inflated page,
 * and only then wires that page's own Next button. The last button ends the activity and records
 * in the MathsWorkout.prefs shared preferences that the intro has been seen. MainActivity reads
 * that same flag to decide whether to launch this sequence again.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatia.mathsworkout.model.MathsGame;

public class Intro2WelcomeScreen extends Activity
{
    private int numberOfQuestions = 10;
    private boolean soundOn = false;
    private int difficultyMode = MathsGame.DIFFICULTY_EASY;
    private boolean difficultyMedUnlocked;
    private boolean difficultyHardUnlocked;

    private View introLayout2;
    private View introLayout3;
    private View introLayout4;
    private View introLayout5;
    private View introLayout6;
    private View introLayout7;
    private View introLayout8;

    private LinearLayout theLayout;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.intro_welcome);

        // get the layouts for the intro screens
        introLayout2 = getLayoutInflater().inflate(R.layout.intro_welcome2, null);
        introLayout3 = getLayoutInflater().inflate(R.layout.intro_welcome3, null);
        introLayout4 = getLayoutInflater().inflate(R.layout.intro_welcome4, null);
        introLayout5 = getLayoutInflater().inflate(R.layout.intro_welcome5, null);
        introLayout6 = getLayoutInflater().inflate(R.layout.intro_welcome6, null);
        introLayout7 = getLayoutInflater().inflate(R.layout.intro_welcome7, null);

        // These views are captured as finals so the timer callbacks below can reveal them after
        // onCreate has returned.
        final TextView intro1 = (TextView) findViewById(R.id.introtext1);
        final TextView intro2 = (TextView) findViewById(R.id.introtext2);
        final TextView intro3 = (TextView) findViewById(R.id.introtext3);
        final Button next1 = (Button) findViewById(R.id.intronextbutton);
        // Each listener is attached inside the previous one because findViewById searches only the
        // current content view. A page's Next button is found only after that page has been set,
        // so looking it up earlier would return null and the setOnClickListener call would fail.
        next1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setContentView(introLayout2);

                Button next2 = (Button) findViewById(R.id.intronextbutton2);
                next2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        setContentView(introLayout3);
                        // This has to follow setContentView, so that the lookup inside finds
                        // introtext3 on page three rather than the first page's view with the same
                        // id.
                        setupHyperlink();

                        Button next3 = (Button) findViewById(R.id.intronextbutton3);
                        next3.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                setContentView(introLayout4);

                                Button next4 = (Button) findViewById(R.id.intronextbutton4);
                                next4.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {

                                        setContentView(introLayout5);

                                        Button next5 = (Button) findViewById(R.id.intronextbutton5);
                                        next5.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {

                                                setContentView(introLayout6);

                                                Button next6 = (Button) findViewById(R.id.intronextbutton6);
                                                next6.setOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View v) {

                                                        // Page seven is the last page inflated in onCreate,
                                                        // so its button ends the sequence instead of moving
                                                        // on.
                                                        setContentView(introLayout7);

                                                        Button next7 = (Button) findViewById(R.id.intronextbutton7);
                                                        next7.setOnClickListener(new View.OnClickListener() {
                                                            public void onClick(View v) {

                                                                // This is the only path that clears the intro flag;
                                                                // leaving the sequence any other way leaves the flag
                                                                // unchanged.
                                                                closethis();
                                                            }

                                                        });
                                                    }

                                                });
                                            }

                                        });
                                    }

                                });
                            }

                        });
                    }

                });
            }
        });


        // One animation instance is shared by every view that fades in below.
        final Animation fadeinAnimation = AnimationUtils.loadAnimation(Intro2WelcomeScreen.this, R.anim.fadein);

        // The 900 ms tick interval is longer than each timer's duration and onTick is empty, so
        // only onFinish does any work. Each timer starts the next from its onFinish, so the texts
        // appear about 500 ms, 2500 ms and 4500 ms after creation, and the Next button appears
        // together with the third text.
        new CountDownTimer(500, 900) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // The view is made visible before its fade starts so that the animation runs on a
                // view that is actually drawn.
                intro1.setVisibility(View.VISIBLE);
                intro1.startAnimation(fadeinAnimation);

                new CountDownTimer(2000, 900) {
                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        intro2.setVisibility(View.VISIBLE);
                        intro2.startAnimation(fadeinAnimation);

                        new CountDownTimer(2000, 900) {
                            public void onTick(long millisUntilFinished) {

                            }

                            public void onFinish() {
                                intro3.setVisibility(View.VISIBLE);
                                intro3.startAnimation(fadeinAnimation);

                                // The button is revealed last, so the first page cannot be skipped
                                // until all three texts have appeared.
                                next1.setVisibility(View.VISIBLE);
                                next1.startAnimation(fadeinAnimation);
                            }
                        }.start();

                    }
                }.start();
            }
        }.start();


    }

    /**
     * Called each time page three is shown. LinkMovementMethod makes the links embedded in the
     * text respond to taps, and they are coloured blue so they stand out.
     */
    private void setupHyperlink() {
        TextView linkTextView = (TextView) findViewById(R.id.introtext3);
        linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
        linkTextView.setLinkTextColor(Color.BLUE);
    }

    /**
     * Ends the intro and marks it as played, in that order.
     */
    private void closethis()
    {
        // close this activity
        finish();

        // update the shared prefs that this has been played
        SharedPreferences thePrefs = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
        // finish() only schedules the activity to close, so the preference write below still runs.
        // commit writes synchronously, so the false value is stored before this method returns.
        SharedPreferences.Editor thePrefsEditor = thePrefs.edit();
        thePrefsEditor.putBoolean("gameintronotplayed", false);
        thePrefsEditor.commit();

    }
}
