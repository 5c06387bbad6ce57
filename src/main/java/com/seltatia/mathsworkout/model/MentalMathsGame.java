/*
 * Turns a game mode and question count into a ready list of questions, then hands them out one at
 * a time and times the round. generateQuestions must run before any question is read, because the
 * list is null until then. getNextQuestionText peeks at the upcoming question and getNextQuestion
 * consumes it; both set the current question that the operator, answer and check methods read.
 * start and stop bracket the round, and stop returns the elapsed milliseconds.
 */
package com.seltatia.mathsworkout.model;

import android.speech.tts.TextToSpeech;

import java.util.ArrayList;

/*
 * Model of the mental maths game. It holds the game logic and generates questions for a given
 * difficulty, using Math.random() to randomly pick question types, building a list of questions
 * that is then iterated through during the game.
 */

public class MentalMathsGame implements TextToSpeech.OnInitListener {
	public static final String PREFS_FILE = "MathsWorkout.prefs";
	public static double APP_VERSION = 1.3;
	public static int DIFFICULTY_EASY = 1;
	public static int DIFFICULTY_MEDIUM = 2;
	public static int DIFFICULTY_HARD = 3;
	public static int PASS_EASY_TIME = 23;
	public static int PASS_MEDIUM_TIME = 38;
	public static int PASS_HARD_TIME = 44;
	protected String gamemode = "";
	/**
	 * generateQuestions needs this to be zero or more: its counter starts at 0 and only rises, so
	 * a negative count never ends the loop.
	 */
	protected int numQuestions = -1;
	protected int questionPosition = 0;
	private ArrayList<MentalMathsQuestion> questions = null;
	private MentalMathsQuestion currentQuestion = null;
	protected long startTime = 0;
	protected long stopTime = 0;
	
	// #####################################################################
	// These methods generate and process all questions and answers
	// #####################################################################
	
    public MentalMathsGame(String mode, int numQs) {
    	this.gamemode = mode;
    	this.numQuestions = numQs;
    }
	
    /**
     * Rejected questions are simply regenerated, so the list ends with exactly numQuestions
     * entries, none repeating an accepted question and none sharing its answer with the one just
     * before it.
     */
    public void generateQuestions(int difficulty) {
    	this.questions = new ArrayList<MentalMathsQuestion>();

    	// i only advances when a generated question is accepted
    	for (int i=0; i!=this.numQuestions; ) {
    		MentalMathsQuestion question = new MentalMathsQuestion();
    		if (this.gamemode.equals("AdditionSubtraction")) {
    			// Math.round over 0 to 100 gives whole values 0 to 100 and above 50 means
    			// addition: a random 0.73 gives 73 and an addition question, 0.31 gives 31 and
    			// subtraction.
    			int rand = (int) Math.round(Math.random()*100);
    			if (rand>50)
    				question.generateAdditionQuestion(difficulty);
    			else
    				question.generateSubtractionQuestion(difficulty);
    		}
    		else if (this.gamemode.equals("MultDivision")) {
    			int rand = (int) Math.round(Math.random()*100);
    			if (rand>50)
    				question.generateMultiplicationQuestion(difficulty);
    			else
    				question.generateDivisionQuestion(difficulty);
    		}
    		else {
    			// randomly selects a question type out of all four
    			int randomNum = (int) Math.round(Math.random()*200);
    			
    			// randomNum runs 0 to 200: 150 and above is addition, 100 to 149 division, 50 to
    			// 99 multiplication and below 50 subtraction, so 0.6 gives 120 and a division
    			// question. Modes other than the two above, such as ImFeelingClever or
    			// WorldChallenge, land here.
    			if (randomNum >= 150) {
    				question.generateAdditionQuestion(difficulty);
    			} else if (randomNum >= 100 && randomNum < 150) {
    				question.generateDivisionQuestion(difficulty);
    			} else if (randomNum >= 50 && randomNum < 100) {
    				question.generateMultiplicationQuestion(difficulty);
    			} else {
    				question.generateSubtractionQuestion(difficulty);
    			}
    		}

    		// Because i equals the number of questions accepted so far, the position-1 read in
    		// successiveAnswer is always the last accepted question.
    		if (!duplicateQuestion(question) && !successiveAnswer(question, i)) {
    			this.questions.add(question);
    			i++;
    		}
    	}
    }
    
    /**
     * A question counts as a duplicate when its operator1, operator2 and operand all match one
     * already accepted; an empty list has no duplicates.
     */
    private boolean duplicateQuestion(MentalMathsQuestion newQuestion) {
    	if (!this.questions.isEmpty()) {
    		int size = this.questions.size();
    		for (int i=0; i<size; i++) {
    			MentalMathsQuestion existingQuestion = this.questions.get(i);
    			if (newQuestion.getOperator1()==existingQuestion.getOperator1() && newQuestion.getOperator2()==existingQuestion.getOperator2() && newQuestion.getOperand()==existingQuestion.getOperand()) {
    				return true;
    			}
    		}
    		return false;
    	}
    	else {
    		return false;
    	}
    }
    
    /**
     * Only the immediately previous question is checked, so the same answer may still recur
     * further apart.
     */
    private boolean successiveAnswer(MentalMathsQuestion newQuestion, int position) {
    	if (questions.isEmpty()) {
    		return false;
    	}
    	else {
    		MentalMathsQuestion previousQuestion = this.questions.get(position-1);
    		if (previousQuestion.getAnswer()==newQuestion.getAnswer())
    			return true;
    		else
    			return false;
    	}
    }

    // #####################################################################
    // These methods step through the generated questions and check answers
    // #####################################################################
    
    public String getNextQuestion() {
    	// Returns the next question's text and moves the position on, so each call consumes one
    	// question; past the last it returns an empty string.
    	if (this.questionPosition<this.numQuestions) {
    		this.currentQuestion = this.questions.get(this.questionPosition++);
    		return this.currentQuestion.getQuestionText();
    	}
    	else
    		return "";
    }
    
    public String getNextQuestionText() {
    	// Sets the current question but leaves the position where it is, so a following
    	// getNextQuestion returns this same question.
    	if (this.questionPosition<this.numQuestions) {
    		this.currentQuestion = this.questions.get(this.questionPosition);
    		return this.currentQuestion.getTextualQuestion();
    	}
    	else
		    return "";
    }
    
    /**
     * Reads the question set by the last getNextQuestion or getNextQuestionText call; before
     * either, currentQuestion is null.
     */
    public int getNextQuestionOperator1() {
    	return this.currentQuestion.getOperator1();
    }
    
    public int getNextQuestionOperator2() {
    	return this.currentQuestion.getOperator2();
    }
    
    public String getNextQuestionOperand() {
    	return this.currentQuestion.getOperand();
    }
    
    public boolean checkCurrentAnswer(String answer) {
    	if (this.currentQuestion==null)
    		return false;
    	else
    		return this.currentQuestion.checkAnswer(answer);
    }
    
    /**
     * Returns an empty string before any question has been fetched.
     */
    public String getCurrentAnswer() {
    	if (this.currentQuestion!=null)
    		return String.valueOf(this.currentQuestion.getAnswer());
    	else
    		return "";
    }
    
    // #####################################################################
    // Getters and setters
    // #####################################################################
    
    public String getGamemode() {
    	return this.gamemode;
    }
    
    public void setGamemode(String gamemode) {
    	this.gamemode = gamemode;
    }
    
    public int getNumberOfQuestions() {
    	return this.questions.size();
    }
    
    public int getCurrentQuestionNumber() {
    	// Counts from the position, not the current question: 1 before any fetch, 2 after the
    	// first getNextQuestion.
    	return this.questionPosition+1;
    }
    
    // #####################################################################
    // These methods handle the timing of the game for scoring purpose
    // #####################################################################

    public void start() {
    	this.startTime = System.currentTimeMillis();
    }

    public long stop() {
    	// start must run first; with startTime still 0 the result is the whole current epoch time
    	// in milliseconds.
    	this.stopTime = System.currentTimeMillis();
    	return this.stopTime-this.startTime;
    }
    
    // #####################################################################
    // TextToSpeech.OnInitListener callback; nothing to do on init
    // #####################################################################
    
    @Override
    public void onInit(int status) { }
    
    // #####################################################################
    // These methods convert game constants into user-readable text
    // #####################################################################
    
    public static String convertDifficultyToString(int difficulty) {
    	// Any value other than the three difficulty constants maps to an empty string.
    	if (difficulty == DIFFICULTY_EASY)
    		return "Easy";
    	else if (difficulty == DIFFICULTY_MEDIUM)
    		return "Medium";
    	else if (difficulty == DIFFICULTY_HARD)
    		return "Hard";
    	else
    		return "";
    }

    public static String convertGameModeToString(String mode) {
    	if (mode.equals("AdditionSubtraction"))
    		return "Addition & Subtraction";
    	else if (mode.equals("MultDivision"))
    		return "Multiplication & Division";
    	else if (mode.equals("ImFeelingClever"))
    		return "I'm Feeling Clever";
    	else if (mode.equals("WorldChallenge"))
    		return "World Challenge";
    	else
    		return "";
    }
}
