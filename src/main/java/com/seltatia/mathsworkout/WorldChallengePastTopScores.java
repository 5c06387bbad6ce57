/*
 * Activity that, on creation, queues one background fetch of top scores and titles itself with the
 * current month and year, then shows the returned entries as four parallel text columns.
 * initThreading must run before runHighScoreQueue, which posts the Runnable it creates to the UI
 * Handler. That Runnable cancels any earlier Future and submits the fetch task to a single-thread
 * executor. Results come back through setPastTopScores, which posts the rendering onto the same
 * Handler.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatia.mathsworkout.model.WorldChallengeMathsGame;
import com.seltatia.mathsworkout.tasks.WorldChallengePastTopScoresTask;
import com.seltatia.mathsworkout.tasks.WorldChallengeScoreCollector;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * Shows this month's top scores, fetched by WorldChallengePastTopScoresTask and delivered through
 * setPastTopScores.
 */
public class WorldChallengePastTopScores
    extends Activity
{
    /**
     * Handler bound to the UI thread; it runs both the delayed fetch trigger and the rendering
     * posted by setPastTopScores.
     */
    private Handler guiThread;
    private ExecutorService highScoreThread;
    private Future transPending;
    private Runnable highscoretask;
    private TextView countryText;
    private TextView nameText;
    private TextView rankText;
    private TextView scoreText;
    private TextView titleGameMode;
    private TextView titleQD;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worldlchallengepasttopscoresbeta);
        checkAPIVersions();
        initThreading();
        // The posted trigger can only run after onCreate returns on this same thread, so the
        // column views looked up below are already set when results are rendered.
        runHighScoreQueue(10);

        String[] MONTHS = { "January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December" };

        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so it indexes MONTHS directly: 0 gives "January" and 11
        // gives "December".
        String month = MONTHS[cal.get(Calendar.MONTH)];
        setTitle("Top Scores in " + month + " " + cal.get(Calendar.YEAR));

        titleQD = (TextView) findViewById(R.id.scoreTitleQuestionsDifficulty);
        titleGameMode = (TextView) findViewById(R.id.scoreTitleGameMode);

        scoreText = (TextView) findViewById(R.id.Top50Score);
        rankText = (TextView) findViewById(R.id.Top50Rank);
        countryText = (TextView) findViewById(R.id.Top50Country);
        nameText = (TextView) findViewById(R.id.Top50Name);
        LinearLayout scoreLayout = (LinearLayout) findViewById(R.id.ScoreLinearLayout);

        scoreLayout.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning false leaves each touch unconsumed, so normal handling continues.
                return false;
            }
        });

    }

    public void setPastTopScores(final ArrayList<WorldChallengeScoreCollector> highScores)
    {

        guiThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Each entry adds one line to every column, which keeps the four columns aligned.
                // Ranks come from list position, not from the entries, so two entries give
                // "1.\n2.\n" in the order received.
                if (highScores.size() > 0)
                {
                    String names = "";
                    String scores = "";
                    String ranks = "";
                    String countries = "";

                    for (int t = 0; t < highScores.size(); t++)
                    {
                        WorldChallengeScoreCollector data = highScores.get(t);
                        ranks = ranks + (t + 1) + ".\n";
                        // Names are URL-decoded and countries upper-cased, so "gb" is shown as
                        // "GB".
                        names = names + URLDecoder.decode(data.getName()) + "\n";
                        scores = scores + WorldChallengeMathsGame.convertLongTimeToString(data.getScore()) + "\n";
                        countries = countries + data.getCountry().toUpperCase() + "\n";
                    }


                    rankText.setText(ranks);

                    nameText.setText(names);

                    scoreText.setText(scores);

                    countryText.setText(countries);
                }
                else
                {
                    // An empty list writes only the name column; the other columns keep their
                    // layout text.
                    nameText.setText("No top scores yet!");
                }
            }
        });
    }

    private void initThreading()
    {
        guiThread = new Handler();
        highScoreThread = Executors.newSingleThreadExecutor();

        highscoretask = new Runnable()
        {
            @Override
            public void run()
            {
                // Cancels any earlier fetch, with interruption, before submitting a new one; a
                // rejection after shutdown means the fetch is skipped.
                if (transPending != null)
                {
                    transPending.cancel(true);
                }
                try
                {
                    WorldChallengePastTopScoresTask theTask = new WorldChallengePastTopScoresTask(
                        WorldChallengePastTopScores.this);
                    transPending = highScoreThread.submit(theTask);
                }
                catch (RejectedExecutionException e)
                {

                }
            }
        };
    }

    private void runHighScoreQueue(long delayMillis)
    {
        guiThread.removeCallbacks(highscoretask);
        guiThread.postDelayed(highscoretask, delayMillis);
    }

    // Platforms without SlidingDrawer get smaller text sizes.
    private void checkAPIVersions()
    {
        try
        {
            Class.forName("android.widget.SlidingDrawer");
        } catch (ClassNotFoundException e)
        {
            TextView titleRankText = (TextView) findViewById(R.id.Top50Rank);
            titleRankText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
            TextView titleNameText = (TextView) findViewById(R.id.Top50Name);
            titleNameText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
            TextView titleScoreText = (TextView) findViewById(R.id.Top50Score);
            titleScoreText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
            TextView titleCountryText = (TextView) findViewById(R.id.Top50Country);
            titleCountryText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the executor from accepting new fetches; shutdown does not interrupt a fetch that
        // is already running.
        highScoreThread.shutdown();
    }
}
