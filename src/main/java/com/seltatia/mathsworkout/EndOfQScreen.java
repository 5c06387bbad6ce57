/*
 * Shows an end-of-questions screen with an animation and optional sound, then opens the Score
 * screen with the round's results. The quiz results arrive as extras on the launching intent, and
 * scoreBoard copies them onto the Score intent. Either a touch or a three-second timer triggers
 * scoreBoard, and the showingScore flag lets only the first trigger launch Score. The timer then
 * closes this activity.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EndOfQScreen extends Activity {
	private LinearLayout theLayout;
	/**
	 * Guards scoreBoard so that a touch followed by the timer opens Score only once.
	 */
	boolean showingScore = false;
	private boolean soundOn = true;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.endofquestions);
        
        Animation fadeinAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
 		TextView t = (TextView) findViewById(R.id.countdownNumber);
 		t.startAnimation(fadeinAnimation);
 		
 		theLayout = (LinearLayout) findViewById(R.id.MainLayout);
 		SharedPreferences preferences = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
        String bg = preferences.getString("BGPREF", "10");
 		Theme.setBg(bg, this.theLayout);
  		// getExtras() is dereferenced directly, so the launching intent must carry extras.
  		soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS");
  		    	    
        final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.done);
    	if( soundOn )
	       	try {
	       			mp.start();
	       	}
	       	catch(Exception e){ Log.i("mp.start()", e.toString()); }
 		
	   	// After three seconds the score opens and this screen closes; the ticks do nothing.
	   	new CountDownTimer(3000,1000) //full seconds
	   	{
	   		 public void onTick(long millisUntilFinished) {
	   		 }
	
	 		 public void onFinish() {
	 			 scoreBoard();
	 			 try {
		  	 	    	mp.release();
		       		}
		          	catch(Exception e){ Log.i("mp.start()", e.toString()); }
	 			 // Only the timer path finishes; a touch opens Score but leaves this activity in
	 			 // place until the timer runs out.
	 			 finish(); //close this window
	 		 }
	   	}.start();
	   	
    }
    private void scoreBoard()
    {
        if( !showingScore )
	    {
	   	 	showingScore = true;
	   	 	// Each result is read from the incoming intent and forwarded under the same key, so
	   	 	// Score receives exactly what the quiz screen sent.
	   	 	long time = getIntent().getExtras().getLong( "TIME" );
	   	 	int wrongAttempts = getIntent().getExtras().getInt( "WRONGATTEMPTS" );
	   	 	int difficulty = getIntent().getExtras().getInt( "DIFFICULTY" );
	   	 	int numQuestions = getIntent().getExtras().getInt( "NUMQUESTIONS" );
	   	 	String mode = getIntent().getExtras().getString( "GAMEMODE" );
	   	 	Intent score = new Intent(this, Score.class);
	   	 	score.putExtra( "TIME", time);
	       	score.putExtra( "WRONGATTEMPTS", wrongAttempts);
	       	score.putExtra( "SOUNDSTATUS", soundOn);
	       	score.putExtra( "DIFFICULTY", difficulty);
	       	score.putExtra( "NUMQUESTIONS", numQuestions);
	       	score.putExtra( "GAMEMODE", mode);
	       	startActivity(score);
	    	
	    }
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Consumes every key, so Back cannot skip the score.
		return true;
	}
	/**
	 * A touch shows the score before the timer does.
	 */
	public boolean onTouchEvent(MotionEvent event) 
	{
		
		scoreBoard();
		return true;
	}
    
}
