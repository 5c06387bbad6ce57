/*
 * Shows the top five stored high scores that match the workout just played, using the settings
 * passed in the intent extras, and offers a button that opens a progress chart. The player comes
 * from the "username" preference, and a MathsScoreManager for that user supplies the scores. A
 * MathsScore built from the extras feeds the title lines and is the key for finding matching
 * scores. Touching the layout, or returning from the chart, closes the screen.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatia.mathsworkout.model.MathsGame;
import com.seltatia.mathsworkout.model.MathsScore;
import com.seltatia.mathsworkout.model.MathsScoreManager;
import com.seltatia.mathsworkout.model.MathsUser;
import com.seltatia.mathsworkout.model.MathsUserManager;

import java.util.ArrayList;

public class ScoresDialog extends Activity {
	private MathsScoreManager scoreManager = null;
	private long time;
	private int difficulty;
	private int numQuestions;
	private int wrongAttempts;
	private String gamemode;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scoresdialog);
		
		difficulty = getIntent().getExtras().getInt("DIFFICULTY");
		gamemode = getIntent().getExtras().getString("GAMEMODE");
		numQuestions = getIntent().getExtras().getInt("NUMQUESTIONS");
		time = getIntent().getExtras().getLong("TIME");
		wrongAttempts = getIntent().getExtras().getInt("WRONGATTEMPTS");
 		
		SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", MODE_PRIVATE);
		
		String username = settings.getString("username", "Default");
		
		MathsUserManager man = new MathsUserManager();
		MathsUser user = man.getUser(username);
		// When no user matches, the user created and saved here is always named "Default", even if
		// the preference held another name. The title and the chart extra still use the preference
		// value.
		if (user == null) {
			user = new MathsUser("Default");
			man.addNewUser(user);
			man.saveUsers();
		}
		
		scoreManager = new MathsScoreManager(user);
		
		MathsScore newScore = new MathsScore(time,wrongAttempts,difficulty,numQuestions,gamemode);
		TextView titleQD = (TextView) findViewById(R.id.scoreTitleQuestionsDifficulty);
		TextView titleGameMode = (TextView) findViewById(R.id.scoreTitleGameMode);

		
		// Times-table modes show the table number instead of a question count, so difficulty 12 in
		// the first mode reads "Up to 12 Times Table".
		if ( gamemode.equals(MathsGame.MODE_TIMES_TABLEMASTER) ) {
			titleQD.setText("Up to " + newScore.getDifficulty() + " Times Table");
		} else if ( gamemode.equals(MathsGame.MODE_TIMES_TABLEMASTER_SINGULAR) ) {
			titleQD.setText(newScore.getDifficulty() + " Times Table");
		} else {
			titleQD.setText(newScore.getNumberOfQuestions() + " " + MathsGame.convertDifficultyToString(newScore.getDifficulty()) + " Questions");
		}
		
		if ( gamemode.equals(MathsGame.MODE_TIMES_TABLEMASTER) )
			titleGameMode.setText(newScore.getNumberOfQuestions() + " Questions" );
		else if ( gamemode.equals(MathsGame.MODE_TIMES_MENTALMATHMASTER) )
			titleGameMode.setText("Mental Math Master");
		else 
			titleGameMode.setText(MathsGame.convertGameModeToString(gamemode));
		
		TextView scoreNameText = (TextView) findViewById(R.id.ScoreListName);
		TextView scoreTimeText = (TextView) findViewById(R.id.ScoreListTime);
		
		// Declared final so the chart button's listener can check how many matching scores exist.
		final ArrayList<MathsScore> highScores = scoreManager.getAllMatchingHighScores(newScore);
		if ( highScores.size() > 0 ) {
			String scoreName = "";
			String scoreTime = "";
			// Only the first five matches are listed. Names and times go into two parallel text
			// views, one line per score, and both views are refreshed on every pass.
			for ( int i = 0; i < highScores.size() && i < 5; i++ ) {
				MathsScore score = highScores.get(i);
				scoreName += (i+1) + ". " + score.getUserName() + "\n";
				scoreTime += getLegibleTime(score.getTime()) + "\n";
				
				scoreNameText.setText(scoreName);
				scoreTimeText.setText(scoreTime);
			}
		} else {
			scoreNameText.setText("No High Scores");
		}
		
		
		LinearLayout scoreLayout = (LinearLayout) findViewById(R.id.ScoreLinearLayout);
		scoreLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				ScoresDialog.this.finish();
				// Returning false leaves the touch unconsumed after finish has been requested.
				return false;
			}
		});
		
		setTitle(username + "'s Top 5 High Scores");
		
		Button gotoGraphButton = (Button) findViewById(R.id.buttonGoToGraph);
		gotoGraphButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Fewer than two matching scores shows a message instead of opening the chart.
				if ( highScores.size() < 2 ) {
					showDialogMessage("You need to do this workout at least 2 times to see a chart showing your progress.");
				} else {
					Intent intent = new Intent(ScoresDialog.this,ProgressGraph.class);
					intent.putExtra("GAMEMODE", gamemode);
					intent.putExtra("NUMQUESTIONS", numQuestions);
					intent.putExtra("DIFFICULTY", difficulty);
					intent.putExtra("USERNAME", username);
					// Request code 87654 is matched in onActivityResult, so this screen closes
					// when the chart returns.
					startActivityForResult(intent,87654);
				}
			}
		});
		
	}
	
	// Formats as mm:ss.mmm, padding milliseconds to three digits
	private String 	getLegibleTime(long scoreTime) {
		String millsecs = Integer.toString((int)(scoreTime % 1000L));
		// This is whole seconds, and the minutes below are taken modulo an hour, so any hours are
		// dropped. For example, 83045 ms gives millis "045", seconds "23" and minutes "01", and
		// returns "01:23.045".
		long time = scoreTime / 1000L;
		String seconds = Integer.toString((int)(time % 60L));
		String minutes = Integer.toString((int)((time % 3600L) / 60L));
		// Two passes are enough, because milliseconds need at most two leading zeros and seconds
		// and minutes need at most one.
		for (int i=0; i < 2;i++) {
			if (millsecs.length() <=2 ) {
				millsecs = "0" + millsecs;
			}
			if (seconds.length() < 2) {
				seconds = "0" + seconds;
			}
			if (minutes.length() < 2) {
				minutes = "0" + minutes;
			}
		}
		return (minutes + ":" + seconds + "." + millsecs);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ( requestCode == 87654 ) {
			finish();
		}
	}
	
	private void	showDialogMessage(String message){
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					// No action is needed because the dialog closes by itself when the button is
					// pressed.
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				})
				.show();
	}

}
