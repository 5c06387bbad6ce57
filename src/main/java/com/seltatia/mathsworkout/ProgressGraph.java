/*
 * Draws a line graph of one user's past finishing times for a single mode, difficulty and question
 * count, all taken from the launching intent's extras. Matching scores are turned into whole
 * seconds, and their fastest, slowest and average times give the five vertical labels. Runs are
 * numbered from 1 as the horizontal labels, and the resulting GraphView is added to the layout.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatia.mathsworkout.model.MathsGame;
import com.seltatia.mathsworkout.model.MathsScore;
import com.seltatia.mathsworkout.model.MathsUser;
import com.seltatia.mathsworkout.model.MathsUserManager;
import com.seltatia.mathsworkout.model.graph.GraphView;

import java.util.ArrayList;

public class ProgressGraph extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.progress);

		LinearLayout graphLayout = (LinearLayout) findViewById(R.id.GraphView);
		TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
		TextView titleTxt2 = (TextView) findViewById(R.id.titleTxt2);

		// Missing int extras read as 0 and missing strings as null.
		int difficulty = this.getIntent().getExtras().getInt("DIFFICULTY");
		int numQuestions = this.getIntent().getExtras().getInt("NUMQUESTIONS");
		String mode = this.getIntent().getExtras().getString("GAMEMODE");
		String username = this.getIntent().getExtras().getString("USERNAME");

		MathsUserManager man = new MathsUserManager();

		MathsUser user = man.getUser(username);

		ArrayList<MathsScore> scores = user.getScores();

		ArrayList<MathsScore> filteredScores = new ArrayList<MathsScore>();

		int size = scores.size();

		for (int i = 0; i < size; i++) {
			MathsScore score = scores.get(i);
			// Keeps only scores whose difficulty, mode and question count all match the request,
			// in their stored order.
			if ((score.getDifficulty() == difficulty) && (score.getGameMode().equals(mode)) && (score.getNumberOfQuestions() == numQuestions)) {
				filteredScores.add(score);
			}
		}

		float[] values = new float[filteredScores.size()];
		String[] horlabels = new String[filteredScores.size()];

		for (int i = 0; i < filteredScores.size(); i++) {
			horlabels[i] = Integer.toString(i + 1);
			// Times are in milliseconds; for example, 83456 ms becomes the point 83.0, because
			// integer division drops the 456 ms.
			long finalTime = filteredScores.get(i).getTime();

			String millsecs = Integer.toString((int) (finalTime % 1000L));
			String seconds = Integer.toString((int) (finalTime / 1000L % 60L));
			String minutes = Integer.toString((int) (finalTime / 1000L % 3600L / 60L));

			for (int j = 0; j < 2; j++) {
				if (millsecs.length() <= 2)
					millsecs = "0" + millsecs;
				if (seconds.length() < 2)
					seconds = "0" + seconds;
				if (minutes.length() < 2)
					minutes = "0" + minutes;
			}

			// whole seconds
			values[i] = (float) (finalTime / 1000L);
		}

		// Starting values any real time replaces; with no matching scores they stay as they are,
		// and the average below becomes 0/0, which is NaN.
		float largest = -Integer.MAX_VALUE;
		for (int i = 0; i < values.length; i++) {
			if (values[i] > largest) {
				largest = values[i];
			}
		}
		float smallest = Integer.MAX_VALUE;
		for (int i = 0; i < values.length; i++) {
			if (values[i] < smallest) {
				smallest = values[i];
			}
		}

		float total = 0.0F;
		for (int i = 0; i < values.length; i++) {
			total += values[i];
		}

		float average = total / values.length;

		// Midpoints between the average and each extreme: fastest 40, average 60, slowest 100 give
		// 50 and 80.
		float quarter = (smallest + average) / 2.0F;
		float threeqtr = (largest + average) / 2.0F;

		// Ordered from fastest at index 0 to slowest at index 4.
		String[] verlabels = new String[5];

		verlabels[0] = ("Fastest (" + round(smallest, 1) + "s)");
		verlabels[1] = (String.valueOf(round(quarter, 1)) + "s");
		verlabels[2] = ("Average (" + round(average, 1) + "s)");
		verlabels[3] = (String.valueOf(round(threeqtr, 1)) + "s");
		verlabels[4] = ("Slowest (" + round(largest, 1) + "s)");

		String title = "";

		// For the times table modes, difficulty holds the table number: 12 gives "Up to 12 times
		// table".
		if (mode.equals(MathsGame.MODE_TIMES_TABLEMASTER)) {
			titleTxt.setText(MathsGame.convertGameModeToString(mode));
			titleTxt2.setText("Up to " + difficulty + " times table");
		} else if (mode.equals(MathsGame.MODE_TIMES_TABLEMASTER_SINGULAR)) {
			titleTxt.setText(MathsGame.convertGameModeToString(mode));
			titleTxt2.setText(String.valueOf(difficulty) + " times table");
		} else {
			titleTxt.setText(MathsGame.convertGameModeToString(mode));
			titleTxt2.setText(String.valueOf(numQuestions) + " " + MathsGame.convertDifficultyToString(difficulty) + " Questions");
		}
		GraphView graphView = new GraphView(graphLayout.getContext(), values, title, horlabels, verlabels, GraphView.LINE);
		graphView.setBackgroundColor(Color.WHITE);

		graphLayout.addView(graphView);
	}

	/**
	 * Rounds to the given number of decimal places with halves rounded up. Example: 12.345 at 1
	 * place gives 123.45, then 123, then 12.3.
	 */
	public static float round(float value, int places) {
		float factor = (float) Math.pow(10.0D, places);
		// Math.round on a float returns an int. Negative halves round toward positive infinity, so
		// -1.25 at 1 place gives -12.5, then -12, then -1.2.
		float rounded = Math.round(value * factor);
		return rounded / factor;
	}
}
