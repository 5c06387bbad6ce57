/*
 * Builds and serves a list of times-table questions, then times the run. Call generateQuestions
 * first: it fills the list and sets numQuestions, and may shuffle. getNextQuestion then walks the
 * list, holding the current question. The operator, answer and check methods all read that current
 * question. start and stop measure the elapsed milliseconds between their two calls.
 */
package com.seltatia.mathsworkout.model;

import java.util.ArrayList;
import java.util.Collections;

public class TimesTableGame extends MathsGame {

	private ArrayList<TimesTableQuestion> questions = null;
	private TimesTableQuestion currentQuestion = null;
	private boolean randomQ = false;
	
	public TimesTableGame(String mode, int numQs, boolean random) {
		super(mode, numQs);
		this.randomQ = random;
	}

	/**
	 * In singular mode, difficulty is the table to drill. In other modes, it is the count of
	 * tables to include, starting from 1.
	 */
	public void generateQuestions(int difficulty) {
		
		// if MODE_TIMES_TABLEMASTER_SINGULAR is chosen, then difficulty corresponds to which times table to use
		if(gamemode.equals(MathsGame.MODE_TIMES_TABLEMASTER_SINGULAR)) {
			
			numQuestions = 12;
		} else {
			
			// difficulty corresponds to how many times tables
			numQuestions = difficulty * 12;
		}
		
		questions = new ArrayList<TimesTableQuestion>(numQuestions);
		
		if(gamemode.equals(MathsGame.MODE_TIMES_TABLEMASTER_SINGULAR)) {
			
			// just one times table is used
			for(int x=1; x<=12; x++) {
				TimesTableQuestion question = new TimesTableQuestion();
				// The loop counter goes in as operator1 and the chosen table as operator2. With
				// difficulty 7, this gives 1 × 7 up to 12 × 7.
				question.generateMultiplicationQuestion(x, difficulty);
				questions.add(question);
			}
		} else {
			
			for(int x=1; x<=difficulty; x++) {
				
				//the y value should always run from 1 to 12
				for(int y=1; y<13; y++) {
					
					TimesTableQuestion question = new TimesTableQuestion();
					question.generateMultiplicationQuestion(x,y);
					questions.add(question);
				}
			}
		}
		
		
		// shuffle the question if the user specified they should be randomized, otherwise, leave alone
		if(randomQ==true) {
			// Shuffling happens only after every question is built, so the question count stays
			// the same in both orders.
			Collections.shuffle(questions);
		}
	}
	
	public String getNextQuestion() {
		String questionText = "";
		
		// Once questionPosition reaches numQuestions, the method returns an empty string. Callers
		// treat that as the end of the game.
		if (questionPosition < numQuestions) {
			currentQuestion = questions.get(questionPosition++);
			questionText = currentQuestion.getQuestionText();
		}
		
		// if the question text is empty, the game is over!!
		return questionText;
	}
	
	/**
	 * These accessors need getNextQuestion to have set currentQuestion at least once.
	 */
	public int getNextQuestionOperator1() {
		return currentQuestion.getOperator1();
	}
	
	public int getNextQuestionOperator2() {
		return currentQuestion.getOperator2();
	}
	
	public String getNextQuestionOperand() {
		return currentQuestion.getOperand();
	}
	
	public boolean checkCurrentAnswer(String answer) {
		boolean correct = false;
		
		// Before the first question is served there is no current question, so the answer counts
		// as wrong. A non-numeric answer makes Integer.parseInt throw.
		if (currentQuestion != null) {
			correct = currentQuestion.checkAnswer(answer);
		}
		
		return correct;
	}
	
	public String getCurrentAnswer() {
		String answer = "";
		
		if (currentQuestion != null) {
			answer = String.valueOf(currentQuestion.getAnswer());
		}
		
		return answer;
	}

	public String getGamemode() {
		return gamemode;
	}

	public void setGamemode(String gamemode) {
		this.gamemode = gamemode;
	}

	public int getNumberOfQuestions() {
		return questions.size();
	}
	
	public int getCurrentQuestionNumber() {
		return questionPosition+1;
	}
	
	public void start() {
		startTime = System.currentTimeMillis();
	}
	
	public long stop() {
		stopTime = System.currentTimeMillis();
		long timeElapsed = stopTime-startTime;
		return timeElapsed;
	}
	
	/**
	 * Any value outside the three difficulty constants gives an empty string.
	 */
	public static String convertDifficultyToString(int difficulty) {
		String difficultyText = "";
		if(difficulty==DIFFICULTY_EASY) {
			difficultyText = "Easy";
		} else if(difficulty==DIFFICULTY_MEDIUM) {
			difficultyText = "Medium";
		} else if(difficulty==DIFFICULTY_HARD) {
			difficultyText = "Hard";
		}
		return difficultyText;
	}
	
	public static String convertGameModeToString(String mode) {
		String modeText = "";
		if(mode.equals("AdditionSubtraction")) {
			modeText = "Addition & Subtraction";
		} else if(mode.equals("MultDivision")) {
			modeText = "Multiplication & Division";
		} else if(mode.equals("ImFeelingClever")) {
			modeText = "I'm Feeling Clever";
		} else if(mode.equals("WorldChallenge")) {
			modeText = "World Challenge";
		}
		return modeText;
	}
	
}
