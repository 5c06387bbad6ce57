/*
 * Shows the world challenge completion screen, plays a sound when SOUNDSTATUS is set, and after
 * three seconds opens WorldChallengeScore with the run's TIME and WRONGATTEMPTS, then closes.
 * Touching the screen opens the score sooner, and the showingScore flag keeps the timer and
 * touches from opening it more than once.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

public class WorldChallengeComplete extends Activity {
	boolean showingScore = false;
	private boolean soundOn = true;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.worldchallengecomplete);
		soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS");	
		
		final MediaPlayer mp = MediaPlayer.create(this,R.raw.done);
		try {
			if (soundOn == true) {
				mp.start();	
			}
		} catch (Exception e1) {
			Log.i("mp.start()", e1.toString());
		}			
		
		// Only onFinish acts: after 3000 ms it shows the score if it is not already shown,
		// releases the player and finishes. A touch does not cancel this timer.
		CountDownTimer countdown = new CountDownTimer(3000, 1000) {
			public void onTick(long millisUntilFinished) {	}

			public void onFinish() {   
				scoreBoard();
				
				try {
					mp.release();
				} catch (Exception e) {
					Log.i("mp.start()", e.toString());
				}
				finish();
			}
		};
		countdown.start();
	}
	
	private void scoreBoard() {
		// The first caller wins, whether it is a touch or the timer. Every later call is a no-op
		// for this activity's lifetime.
		if (showingScore==false) {
			showingScore=true;
			long time = getIntent().getExtras().getLong("TIME");
			int wrongAttempts = getIntent().getExtras().getInt("WRONGATTEMPTS");
			Intent score = new Intent(this, WorldChallengeScore.class);
			score.putExtra("TIME", time);
			score.putExtra("WRONGATTEMPTS", wrongAttempts);
			score.putExtra("SOUNDSTATUS", soundOn);
			
			startActivity(score);
		}
	}
	
	// disable hardware keys, including back
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    // Every key, including back, is consumed, so this screen can only be left through the
	    // score transition.
	    return true;
	}

	public boolean onTouchEvent(MotionEvent event) {
		scoreBoard();
		return true;
	}	
}
