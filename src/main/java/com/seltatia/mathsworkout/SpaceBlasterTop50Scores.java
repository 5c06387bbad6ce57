/*
 * Shows the day's top scores, fetched in the background. onCreate posts a runnable to a
 * main-thread Handler, and that runnable queues a SpaceBlasterTodaysTop50Task on a single-thread
 * executor. The task hands its results back through setTodaysTop50, which reposts onto the Handler
 * to fill four text columns. Older platforms, detected by the absence of SlidingDrawer, get
 * smaller column text.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatia.mathsworkout.tasks.SpaceBlasterTodaysTop50Task;
import com.seltatia.mathsworkout.tasks.WorldChallengeScoreCollector;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class SpaceBlasterTop50Scores extends Activity {
    private TextView nameText;
    private TextView countryText;
    private TextView rankText;
    private TextView scoreText;
        
    private Future transPending;
    private Handler guiThread;
    private Runnable highscoretask;
    private ExecutorService highScoreThread;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spaceblastertop50scoresbeta);
        checkAPIVersions();
        initThreading();
        // The 10 ms post cannot run before onCreate returns because the Handler uses this same
        // thread, so the views looked up below are set before any results arrive.
        runHighScoreQueue(10L); 
        scoreText = (TextView) findViewById(R.id.Top50Score);
        rankText = (TextView) findViewById(R.id.Top50Rank);
        countryText = (TextView) findViewById(R.id.Top50Country);
        nameText = (TextView) findViewById(R.id.Top50Name);
        LinearLayout l = (LinearLayout)findViewById(R.id.ScoreLinearLayout);
        // Returning false leaves touches unconsumed, so they reach the layout's normal handling.
        l.setOnTouchListener(new View.OnTouchListener() {
          
          public boolean onTouch(View arg0, MotionEvent arg1) {
            return false;
          }
        });
        
    }    
        
    /**
     * Builds four newline-joined columns whose rows line up by index; for example, two entries
     * give the ranks "1." and "2." on separate lines, beside their names, scores as "N pts" and
     * countries.
     */
    public void setTodaysTop50(final ArrayList<WorldChallengeScoreCollector> highScores)
    {
    	guiThread.post( new Runnable(){
            public void run(){   
            	if (highScores.size() > 0)
                {
           
	            	String rank = "";
	            	String name = "";
	            	String scores = "";
	            	String country = "";
	            	for (int i = 0; i < highScores.size(); i++)
	            	{
	            		WorldChallengeScoreCollector score = highScores.get(i);
	            		rank += ((i+1) + ".\n");
	            		try
	            		{
					
							// Names arrive URL-encoded from the score name dialog; a name that
							// fails to decode shows as ????? so the rows stay aligned.
							name += (URLDecoder.decode(score.getName(), "UTF-8") + "\n");
						
	            		} catch (Exception e) {
	            			name+="?????" + "\n";
	            			Log.e("errorneous name", score.getName());
							e.printStackTrace();
						}
						
	            		scores += (score.getScore() + " pts \n");
                    	// Each entry needs a non-null country; its uppercase code fills the fourth
                    	// column.
                    	country += (score.getCountry().toUpperCase() + "\n");
	            	}
	            	rankText.setText(rank);		
	            	nameText.setText(name);				
	            	scoreText.setText(scores);
	            	countryText.setText(country);	            	
	            }
            	else
            	{
            		// With no scores only the name column gets text, and the other columns keep
            		// their layout text.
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
			public void run()
			{				
				// Interrupts a still-pending fetch before queueing a new one.
				if (transPending != null)
					transPending.cancel(true);						
				try
				{		
					
					SpaceBlasterTodaysTop50Task theTask = new SpaceBlasterTodaysTop50Task(SpaceBlasterTop50Scores.this);
					transPending = highScoreThread.submit(theTask);

				} catch (RejectedExecutionException e) {
				}
			}
		};
    }

    private void runHighScoreQueue(long delayMillis)
    {
        guiThread.removeCallbacks(highscoretask);    	
        guiThread.postDelayed(highscoretask, delayMillis);
    }
    
    
    /**
     * Needs setContentView to have run first because it looks up the column views; on platforms
     * without SlidingDrawer all four columns drop to 7 pt.
     */
    private void checkAPIVersions()
    {
		try{
	 		Class.forName("android.widget.SlidingDrawer");
		 }
    	catch(ClassNotFoundException e){        
    		// Older platforms get smaller text
	 		((TextView)findViewById(R.id.Top50Rank)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
			((TextView)findViewById(R.id.Top50Name)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
			((TextView)findViewById(R.id.Top50Score)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
			((TextView)findViewById(R.id.Top50Country)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
    	}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After shutdown, further fetch attempts are rejected, and highscoretask ignores the
        // rejection.
        highScoreThread.shutdown();
    }
}
