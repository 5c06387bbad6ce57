/*
 * Shows the worked solution of a finished brain-cruncher game passed in the "GAME" extra. It lists
 * each question with its answer, then the last question's answer as the final result, after the
 * starting number. The text is built once in onCreate and shown in a single text view; Back closes
 * the screen.
 */
package com.seltatia.mathsworkout;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatia.mathsworkout.model.BrainCruncherGame;
import com.seltatia.mathsworkout.model.BrainCruncherQuestion;

import java.util.ArrayList;

public class BrainCrunchAnswerReview extends Activity  {
	private BrainCruncherGame theGame;
	private TextView buttonHome;
	private TextView commentText;	
	private LinearLayout theLayout;
	private TextView startnumTxt;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.braincrunchanswerreview);
		this.theGame = (BrainCruncherGame) getIntent().getExtras().getSerializable("GAME");
		commentText = (TextView) findViewById(R.id.commentText);
		
		
		String solution = "";

		ArrayList<BrainCruncherQuestion> questions = theGame.getQuestions();
		// The loop is bounded by getNumberOfQuestions() rather than the list size, so the list
		// must hold at least that many entries.
		for (int i=0; i < theGame.getNumberOfQuestions(); i++) {
	        BrainCruncherQuestion question = questions.get(i);
	        solution = solution + question.getQuestionText() + " = " + question.getAnswer() + "\n\n";
		}
		
		// The final answer is the last question's answer, which assumes at least one question;
		// with zero questions get(-1) throws.
		int finalAns = questions.get(theGame.getNumberOfQuestions() -1 ).getAnswer();
		solution = solution + "Final Answer: " + finalAns + "\n";

		commentText.setText("\n\n\n" +
				"\n\n\n\nStarting Number: " + theGame.getInitialSeed() +"\n\n" +
				solution);
	}
	
	
	protected void closeScreen()
	{
		finish();
	}
	

	/**
	 * Every key is consumed because this returns true for all of them, so only Back does anything
	 * here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}
	
	
	
}
