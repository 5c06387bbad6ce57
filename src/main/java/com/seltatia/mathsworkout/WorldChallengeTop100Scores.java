/*
 * Fetches today's top 100 world challenge scores and shows them in four parallel text columns:
 * rank, name, score and country. onCreate schedules a short-delayed runnable on the UI Handler.
 * That runnable submits a WorldChallengeTodaysTop100 task, built with this activity, to a
 * single-thread executor. setTodaysTop100 takes a score list from any thread and posts the column
 * rebuild back to the UI thread. onDestroy shuts the executor down, so later submissions are
 * rejected.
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

import com.seltatia.mathsworkout.model.WorldChallengeMathsGame;
import com.seltatia.mathsworkout.tasks.WorldChallengeScoreCollector;
import com.seltatia.mathsworkout.tasks.WorldChallengeTodaysTop100;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class WorldChallengeTop100Scores extends Activity
{
	private ExecutorService highScoreThread;
	private Runnable highscoretask;
	private Handler guiThread;
	private TextView rankText;
	private TextView nameText;
	private TextView scoreText;
	private TextView countryText;
	private TextView titleQD;
	private TextView titleGameMode;
	private Future transPending;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worldlchallengetop100scoresbeta);
		checkAPIVersions();
		initThreading();
		// initThreading must run first so guiThread exists; the view fields below are still
		// assigned in time, because posted runnables run only after onCreate returns on the same
		// looper.
		runHighScoreQueue(10l);
		titleQD=(TextView)findViewById(R.id.scoreTitleQuestionsDifficulty);
		titleGameMode=(TextView)findViewById(R.id.scoreTitleGameMode);
		scoreText=(TextView)findViewById(R.id.Top50Score);
		rankText=(TextView)findViewById(R.id.Top50Rank);
		countryText=(TextView)findViewById(R.id.Top50Country);
		nameText=(TextView)findViewById(R.id.Top50Name);
		LinearLayout scoreLayout=(LinearLayout)findViewById(R.id.ScoreLinearLayout);
		// Returning false means touches are not consumed and still reach the views beneath.
		scoreLayout.setOnTouchListener(new View.OnTouchListener(){public boolean onTouch(View v, MotionEvent event){return false;}});
	}
	
	/**
	 * Each entry adds one line to every column, so the rows stay aligned; index 0 gives rank "1.".
	 * A name that fails UTF-8 URL decoding becomes "?????" rather than dropping its line.
	 */
	public void setTodaysTop100(final ArrayList<WorldChallengeScoreCollector> highScores){
		guiThread.post(new Runnable()
		{
			public void run()
			{				
				// With an empty list, the rank, score and country columns keep their old text and
				// only the name column shows the message.
				if(highScores.size()>0){
					String rank="";
					String name="";
					String scores="";
					String country="";
					for(int i=0;i<highScores.size();i++){
						final WorldChallengeScoreCollector score=highScores.get(i);
						rank+=(i+1)+".\n";
						try{
							name+=URLDecoder.decode(score.getName(), "UTF-8")+"\n";
						}catch(Exception e){
							name+="?????\n";
							Log.e("erroreous name", score.getName());
							e.printStackTrace();
						}
						scores+=WorldChallengeMathsGame.convertLongTimeToString(score.getScore())+"\n";
						country+=score.getCountry().toUpperCase()+"\n";
					}
					rankText.setText(rank);
					nameText.setText(name);
					scoreText.setText(scores);
					countryText.setText(country);
				}else{
					nameText.setText("No top scores yet!");
				}	
			}
		});		 		
	}
	private void initThreading(){
		guiThread=new Handler();
		highScoreThread=Executors.newSingleThreadExecutor(); 
		this.highscoretask=new Runnable()
		{
			public void run()
			{
				// Cancels a still-pending fetch before queuing a new one, interrupting it if it is
				// already running.
				if(transPending!=null){
					transPending.cancel(true);			
				}
				try{
					WorldChallengeTodaysTop100 theTask=new WorldChallengeTodaysTop100(WorldChallengeTop100Scores.this);
					transPending=highScoreThread.submit(theTask);
				}catch(RejectedExecutionException e){}
			}
		};		
	}
	private void runHighScoreQueue(long delayMillis){
		// Removing first makes repeated calls collapse into a single scheduled fetch.
		guiThread.removeCallbacks(highscoretask);
		guiThread.postDelayed(highscoretask, delayMillis);
	}
	
	/**
	 * Must run after setContentView, since it looks up the inflated score views.
	 */
	private void checkAPIVersions()
	{
		try{
			Class.forName("android.widget.SlidingDrawer");
		}catch(ClassNotFoundException e){
			// SlidingDrawer missing: older platform, use smaller text
			TextView tv=(TextView)findViewById(R.id.Top50Rank);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PT,7);
			tv=(TextView)findViewById(R.id.Top50Name);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PT,7);
			tv=(TextView)findViewById(R.id.Top50Score);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PT,7);
			tv=(TextView)findViewById(R.id.Top50Country);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PT,7);
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets a running fetch finish but refuses new submissions.
		highScoreThread.shutdown();
	}
}
