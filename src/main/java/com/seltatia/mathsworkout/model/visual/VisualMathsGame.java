/*
 * Runs one round of a falling-arithmetic arcade game and paints it on a Canvas. An outer loop is
 * expected to call tick to advance the state and draw to render it. The two share the question
 * list, locked on that list, plus flags that pick which screen is shown: start delay, pause, game
 * over, level-up banner, life-up banner or play. tick spawns questions through insertQuestion,
 * pops the first one whose answer equals the number typed through buttonPressed, and costs a life
 * for each that falls off the bottom. setGUIThread, setActivity and setTextEntryView must be
 * called before play, because text updates, sounds, vibration and the final view change go through
 * them.
 */
package com.seltatia.mathsworkout.model.visual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.TextView;

import com.seltatia.mathsworkout.R;
import com.seltatia.mathsworkout.SpaceBlaster;

import java.util.ArrayList;

public class VisualMathsGame {

	 
	public static final String PREFS_FILE = "MathsWorkout.prefs";
	public static double APP_VERSION = 0.936;


	public static int DIFFICULTY_EASY = 1;
	public static int DIFFICULTY_MEDIUM = 2;
	public static int DIFFICULTY_HARD = 3;
	public static int PASS_EASY_TIME = 23;
    public static int PASS_MEDIUM_TIME = 38;
    public static int PASS_HARD_TIME = 44;
    
    private String gamemode = "";
    private int numQuestions = -1;
	private int questionPosition = 0;
    /**
     * Live falling questions; it is also the lock object that tick, insertQuestion and draw
     * synchronize on. Popped or missed entries stay in the list until a level-up empties it.
     */
    ArrayList<VisualMathsQuestion> questions = null;
    /**
     * Every question that fell off the bottom, in the order it fell; the game-over screen lists
     * them as the review.
     */
    ArrayList<VisualMathsQuestion> wrongquestions = null;
    
    
    private VisualMathsQuestion currentQuestion = null;
    private long startTime = 0;
    private long stopTime = 0;
    /**
     * Serves as the score. It also drives level and life-up checks, which add one point each to
     * step past their thresholds.
     */
    private int correctAnswer = 0;
    private int wrongAnswers;
    private int level = 1;
    /**
     * Starts at 1, and the game ends only when it drops below zero, so two misses with no bonus
     * life end the game.
     */
    private int lives = 1;
    boolean gamestarted = false;
    private boolean paused = false;
    private boolean soundOn=true;
    /**
     * Guards changeViews so the activity is told only once after lives go negative.
     */
    private boolean changedView;

    private long duration;
	private Handler guiThread;
	private SpaceBlaster activity;
	private Galaxy galaxy;
	private Paint paint;
	private Vibrator vibrator;
	private long currentTime;
	MediaPlayer mp;
	MediaPlayer mp2;
	private TextView textEntryView;
	/**
	 * Number typed so far, parsed on the GUI thread; it is reset to -1 after a pop or a clear.
	 */
	private int currentAnswer;
	private boolean showLevelText;
	private boolean showLifeUpText;
	private long levelDuration;
	/**
	 * One timestamp is shared by the start delay, the level-up banner and the life-up banner. Each
	 * resets it to 0 when done, so the next display starts its own timer.
	 */
	private long levelDisplayStartTime;
	private long levelCurrentTime;

	public int getCorrectAnswer() {
		return correctAnswer;
	}

	
	public VisualMathsGame (){
		questions = new ArrayList<VisualMathsQuestion>();
		wrongquestions=new ArrayList<VisualMathsQuestion>();
		galaxy = new Galaxy();
		paint = new Paint();		
	}
	
	

	/**
	 * Paints the star field, then exactly one screen chosen in priority order: not started,
	 * paused, game over, level-up, life-up, then play. The score and lives text appear only on the
	 * play screen.
	 */
	public void draw(Canvas canvas){

		try{
		canvas.drawColor(Color.BLACK);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);

		for (Star s : galaxy.stars){

			paint.setColor(Color.WHITE);
			// Each star is white or light grey on about half the frames, at random, which gives a
			// twinkle.
			int rnd=(int) Math.round(Math.random() * 100);  
			if (rnd > 50){
				canvas.drawCircle(s.x, s.y, s.size, paint);
			}else {
				paint.setColor(Color.LTGRAY);
				canvas.drawCircle(s.x, s.y, s.size, paint);
			}
			
		}
		if (!gamestarted){
			paint.setColor(Color.WHITE);
			paint.setTextSize(45);
			paint.setTypeface(Typeface.SERIF);
			canvas.drawText("Math Blaster", 18, 200, paint);	
			paint.setTextSize(25);
			paint.setColor(Color.LTGRAY);
			canvas.drawText("Get Ready!", 95, 240, paint);
			
		}else if (isPaused()){
			paint.setColor(Color.WHITE);
			paint.setTextSize(45);
			paint.setTypeface(Typeface.SERIF);
			canvas.drawText("Tap to resume", 17, 200, paint);			
		}
		else if (lives < 0){
				paint.setColor(Color.WHITE);
				paint.setTextSize(45);
				paint.setTypeface(Typeface.SERIF);
				canvas.drawText("Game Over",  40, 75, paint);
				paint.setTextSize(25);
				paint.setColor(Color.LTGRAY);
				float textwidth = paint.measureText("Final Score: " + correctAnswer);
				canvas.drawText("Final Score: " + correctAnswer + " points", 120 - textwidth/2, 115, paint);
				paint.setColor(Color.WHITE);
				canvas.drawText("Review", 160 -  paint.measureText("Review")/2, 175, paint);			
				paint.setColor(Color.LTGRAY);
				int pos = 215;
				// Missed questions are centred one per row, 35 pixels apart, starting at y 215
				// with their correct answers.
				for (VisualMathsQuestion q : wrongquestions){	
					textwidth = paint.measureText(q.getQuestionText() + " = " + q.getAnswer());
					canvas.drawText(q.getQuestionText() + " = " + q.getAnswer(), 160 - textwidth/2, pos, paint);
					pos = pos + 35;	
				}
				
			}
		else if (showLevelText){
			paint.setColor(Color.WHITE);
			paint.setTextSize(55);
			paint.setTypeface(Typeface.SERIF);
			paint.setAntiAlias(true);
		canvas.drawText("Level Up!",  40, 210, paint);
		}
		else if (showLifeUpText){
		paint.setColor(Color.WHITE);
		paint.setTextSize(55);
		paint.setTypeface(Typeface.SERIF);
		paint.setAntiAlias(true);
		canvas.drawText("Life up!",  65, 210, paint);
		}
		else {
		// Locked so that tick cannot add, pop or clear questions while this loop iterates.
		synchronized (questions ) {
		for (VisualMathsQuestion q : questions){
			
			VisualMathsQuestion.Coordinates coords = q.getCoordinates();
			paint.setColor(Color.BLACK);
			paint.setTextSize(35);
			paint.setTypeface(Typeface.SERIF);
			paint.setAntiAlias(true);
			float textwidth = paint.measureText(q.getQuestionText());
			// Ascent is negative, so this sum is usually negative. For example, ascent -33 and
			// descent 9 give -24, and adding half of it lifts the circle centre 12 pixels above
			// the text baseline.
			float textheight = paint.getFontMetricsInt().ascent + paint.getFontMetricsInt().descent;

			
			 if (q.isPopit()){
				 
				 // The red laser runs from a fixed point near the bottom to the popped bubble.
				 // tick adds 2 to the laser distance each tick, so from 0 it shows for five ticks.
				 if (!q.isFlagForRemoval() && q.getLaserDistance() < 10){
					 paint.setColor(Color.RED);	
					 paint.setStrokeWidth(3);
					 canvas.drawLine(170, 340, coords.getX() + textwidth/2, coords.getY(), paint);
				 }
				 
				 paint.setStrokeWidth(1);
				 paint.setColor(Color.GREEN);
				 paint.setShadowLayer(3, 3, 3, Color.BLACK);
				 canvas.drawCircle(coords.getX() + textwidth/2, coords.getY() + textheight/2, textwidth/2 + 5, paint);
				 paint.setColor(Color.BLACK);
				 paint.setShadowLayer(0, 1, 1, Color.LTGRAY);
				 canvas.drawText(q.getQuestionText(), coords.getX(), coords.getY(), paint);
			 }
			
			else if (!q.isFlagForRemoval()){
				// Bubble colour depends on the operand, and square and square root share cyan. An
				// operand matching none of these leaves the black set above.
				if (q.getOperand().equals(VisualMathsQuestion.OPERAND_ADD)){
					paint.setColor(Color.rgb(202, 225, 255));
				}else if (q.getOperand().equals(VisualMathsQuestion.OPERAND_SUB)){
					paint.setColor(Color.YELLOW);
				}else if (q.getOperand().equals(VisualMathsQuestion.OPERAND_MULT)){
					paint.setColor(Color.rgb(255, 127, 0));
				}else if (q.getOperand().equals(VisualMathsQuestion.OPERAND_DIV)){
					paint.setColor(Color.MAGENTA);
				}else if (q.getOperand().equals(VisualMathsQuestion.OPERAND_SQ)){
					paint.setColor(Color.CYAN);
				}else if (q.getOperand().equals(VisualMathsQuestion.OPERAND_SQROOT)){
					paint.setColor(Color.CYAN);
				}
				
			
				paint.setShadowLayer(3, 3, 3, Color.BLACK);
				paint.setAntiAlias(true);
				canvas.drawCircle(coords.getX() + textwidth/2, coords.getY() + textheight/2, textwidth/2 + 5, paint);
				paint.setShadowLayer(0, 1, 1, Color.LTGRAY);
				paint.setColor(Color.BLACK);
				// A tapped question shows its text in white instead of black.
				if (q.tapped){paint.setColor(Color.WHITE);}
				
				paint.setShader(null);
				canvas.drawText(q.getQuestionText(), coords.getX(), coords.getY(), paint);				
				
				}
		}
		}
		

		

		
		paint.setColor(Color.WHITE);
		paint.setTextSize(20);
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setAntiAlias(true);
		canvas.drawText("Score: " + correctAnswer, 5, 20, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(20);
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setAntiAlias(true);
		// On the final miss lives is -1, and the game-over branch takes over from then on.
		if (lives >= 0){
		canvas.drawText("Lives: " + lives, 240, 20, paint);
		}
	}
		}catch(Exception e){}
	}

	/**
	 * Advances one frame. The background and the life-up check run even while paused, and
	 * everything else waits on the pause flag. Before the game starts it waits 3 seconds. After
	 * that it either ends the game, holds a level-up banner, holds a life-up banner, or spawns and
	 * moves questions.
	 */
	public void tick(int screenheight, int screenwidth){
		updatebg();
		checkLifeUp();

		if (!isPaused()){
			
			if (!gamestarted){
				if (levelDisplayStartTime == 0 ){levelDisplayStartTime = System.currentTimeMillis();}
					levelCurrentTime = System.currentTimeMillis();
				levelDuration = levelCurrentTime - levelDisplayStartTime;
				if (levelDuration >  3000){	
					levelDisplayStartTime = 0;
					gamestarted = true;
				}
				
			}else {
			
			// changeViews posts to the GUI thread, and changedView stops it being posted again on
			// later ticks.
			if (lives < 0 && !changedView){
				changeViews();
				changedView = true;				
			}else if (lives >= 0){
						// checkLevel stays true for as long as the score sits on a threshold. The
						// banner is held for 3.5 seconds, then one point is added to leave the
						// threshold (for example 15 becomes 16) and the board is wiped for the new
						// level.
						if (checkLevel()){
							showLevelText = true;
							
							if (levelDisplayStartTime == 0 ){levelDisplayStartTime = System.currentTimeMillis();}
							levelCurrentTime = System.currentTimeMillis();
							levelDuration = levelCurrentTime - levelDisplayStartTime;
							if (levelDuration >  3500){	
								showLevelText = false;	
								levelDisplayStartTime = 0;
								correctAnswer ++;
								synchronized (questions ) {
									questions.removeAll(questions);
								}
							}
							
						}else {
							// While the life-up banner shows, no questions spawn or move. The
							// question loop runs only outside that one-second window.
							if (!showLifeUpText){
								// Inserted before the move loop, so a new question already moves
								// on the tick it appears.
								this.insertQuestion();
							synchronized (questions ) {
								for (VisualMathsQuestion q : questions){

									VisualMathsQuestion.Coordinates coords = q.getCoordinates();  
									VisualMathsQuestion.Speed speed = q.getSpeed();
									// A question counts only when it is not yet popped or flagged
									// and is below y 10. Because currentAnswer is set to -1 right
									// after a match, one typed answer pops at most the first
									// matching question in list order.
									if (!q.isFlagForRemoval() && !q.isPopit() && q.getCoordinates().getY() > 10 && q.getAnswer()== currentAnswer ){
										clearAnswer();
										q.setPopit(true);
										correctAnswer ++;
										currentAnswer = -1;
										if (soundOn){
											if (mp == null ){
												// The player is created once on first use and
												// reused, so each correct answer restarts the same
												// clip.
												mp=MediaPlayer.create(activity, R.raw.sbcorrect);
										}    
										mp.start();
										}
										}
								
									 if (q.isPopit()){
										 
										 // Popped questions slide right by their x speed plus 10
										 // each tick. Once 25 pixels past the right edge they are
										 // flagged and skipped from then on.
										 if (coords.getX() > (screenwidth + 25)){
											 q.setFlagForRemoval(true);
											 continue;
										 }
										 q.setLaserDistance(q.getLaserDistance() + 2);
										 coords.setY(coords.getY());
										 coords.setX(coords.getX() + speed.getX() + 10);
									 }else if (coords.getY() > (screenheight + 40) && !q.isFlagForRemoval()){									 
									 if (vibrator == null ){vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);}
									 vibrator.vibrate(500);
									 q.setFlagForRemoval(true);										
									 wrongAnswers ++;
									 lives--;	
									 wrongquestions.add(q); 
									}else{coords.setY(coords.getY() + speed.getY());}
								}
							}
							}else{
								
								// Holds the life-up banner for one second using the shared timer.
								if (levelDisplayStartTime == 0 ){levelDisplayStartTime = System.currentTimeMillis();}
								levelCurrentTime = System.currentTimeMillis();
								levelDuration = levelCurrentTime - levelDisplayStartTime;
								if (levelDuration >  1000){	
									showLifeUpText = false;
									levelDisplayStartTime = 0;
								}	
								
							}
					} 
		}
				}
	
	
	}

	}

	/**
	 * During the level-up banner the stars drift right 2 pixels per tick, wrapping at 350.
	 * Otherwise, unless paused, each star falls 1 or 2 pixels, and when it passes 350 it respawns
	 * at the top with a random x between 0 and 340.
	 */
	private void updatebg(){
		for (Star s : galaxy.stars){
			if (showLevelText){
				s.x = s.x +2;
				if (s.x > 350){
					s.x = 0;
				}
			}else if (!isPaused()){
				int rnd=(int) Math.round(Math.random() * 100);  
				// rnd ranges from 0 to 100, so the slow 1-pixel step is taken about one time in
				// five.
				if (rnd > 80){
					s.y ++;
				}else {
					s.y = s.y + 2;
				}
				
				if (s.y > 350){
					s.y = 0;
					s.x = (int) Math.round(Math.random() * 340);
				}	
			}

		}
	}
	
	/**
	 * Spawns at most one question per call once enough time has passed since the last spawn. The
	 * level decides the gap (1800 to 2750 ms), the question kinds, their difficulty and their fall
	 * speed, and any level above 13 uses the default case. startTime is reset to 0 after each
	 * spawn, so the next gap is timed from the following call.
	 */
	private void insertQuestion(){

		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		currentTime = System.currentTimeMillis();
		duration = currentTime - startTime;
		int r = 0;
		VisualMathsQuestion question = null;
		switch (level){
		case 1 : if (duration > 2500 ){
					question = new VisualMathsQuestion();
					question.generateAdditionQuestion(DIFFICULTY_EASY);
					question.getSpeed().setY(2);
					synchronized (questions ) {
					questions.add(question);
					}
					// Resetting to 0 makes the next call stamp a fresh start time.
					startTime = 0;
			}
		break;
		case 2 : if (duration > 2500 ){

					question = new VisualMathsQuestion();
					r=(int) Math.round(Math.random() * 100);  
					if (r > 50){
						question.generateAdditionQuestion(DIFFICULTY_EASY);
						question.getSpeed().setY(3);
					}else{
						question.generateSubtractionQuestion(DIFFICULTY_EASY);
						question.getSpeed().setY(2);
					}
					synchronized (questions ) {
					questions.add(question);
					}
					startTime = 0;
			}
		break;
		case 3 : if (duration > 2200 ){
			question = new VisualMathsQuestion();
			r=(int) Math.round(Math.random() * 100);  
			if (r > 80){
				question.generateAdditionQuestion(DIFFICULTY_MEDIUM);
				question.getSpeed().setY(1);
			}else{
				question.generateSubtractionQuestion(DIFFICULTY_EASY);
				question.getSpeed().setY(2);
			}
			synchronized (questions ) {
			questions.add(question);
			}
			startTime = 0;
		}
		break;
		case 4 : if (duration > 2100 ){
			question = new VisualMathsQuestion();
		    r=(int) Math.round(Math.random() * 100);  
			if (r > 90){
				question.generateAdditionQuestion(DIFFICULTY_MEDIUM);
				question.getSpeed().setY(1);
			}else{
				question.generateSubtractionQuestion(DIFFICULTY_EASY);
				question.getSpeed().setY(3);
			}
			synchronized (questions ) {
			questions.add(question);
			}
			startTime = 0;
		}
		break;
		case 5 : if (duration > 1800 ){
			question = new VisualMathsQuestion();
			r=(int) Math.round(Math.random() * 100);  
			if (r > 50){
				question.generateDivisionQuestion(DIFFICULTY_MEDIUM);
				question.getSpeed().setY(2);
			}else{
				question.generateMultiplicationQuestion(DIFFICULTY_EASY);
				question.getSpeed().setY(2);
			}
			synchronized (questions ) {
			questions.add(question);
			}
			startTime = 0;
		}
		break;
		case 6 : if (duration > 1800 ){
			question = new VisualMathsQuestion();
			 r=(int) Math.round(Math.random() * 100);  
			// r is rounded from 0 to 100. Here 67 to 100 gives division, 34 to 66 multiplication,
			// 16 to 33 square and 0 to 15 square root.
			if (r > 66){
				question.generateDivisionQuestion(DIFFICULTY_MEDIUM);
				question.getSpeed().setY(3);
			}else if (r > 33){
				question.generateMultiplicationQuestion(DIFFICULTY_MEDIUM);
				question.getSpeed().setY(2);
				
			}else if (r > 15){
				question.generateSquareQuestion();
				question.getSpeed().setY(2);				
			}else{
				question.generateSqRootQuestion();
				question.getSpeed().setY(2);
			}
			synchronized (questions ) {
			questions.add(question);
			}
			startTime = 0;
		}
		break;
		case 7 : if (duration > 2750 ){
			question = new VisualMathsQuestion();
			r=(int) Math.round(Math.random() * 100);  
			if (r > 66){
				// This branch sets no speed, so the question keeps whatever speed
				// VisualMathsQuestion gives it by default. The same holds for the first two
				// branches of level 8.
				question.generateAdditionQuestion(DIFFICULTY_HARD);
			}else if (r > 33){
				question.generateSubtractionQuestion(DIFFICULTY_EASY);
				question.getSpeed().setY(2);
				
			}else if (r > 15){
				question.generateSquareQuestion();
				question.getSpeed().setY(2);				
			}else{
				question.generateSqRootQuestion();
				question.getSpeed().setY(2);
			}
			synchronized (questions ) {
			questions.add(question);
			}
			startTime = 0;
		}
		break;
		case 8 : if (duration > 2100 ){
			question = new VisualMathsQuestion();
			 r=(int) Math.round(Math.random() * 100);  
			if (r > 75){
				question.generateAdditionQuestion(DIFFICULTY_MEDIUM);
			}else if (r > 50){
				question.generateSubtractionQuestion(DIFFICULTY_MEDIUM);
				
			}else if (r > 25){
				question.generateDivisionQuestion(DIFFICULTY_MEDIUM);
				question.getSpeed().setY(2);				
			}else{
				question.generateMultiplicationQuestion(DIFFICULTY_MEDIUM);
				question.getSpeed().setY(3);
			}
			synchronized (questions ) {
			questions.add(question);
			}
			startTime = 0;
		}
		break;
		case 9 : if (duration > 2000 ){
			question = new VisualMathsQuestion();
			 r=(int) Math.round(Math.random() * 100);  
			if (r > 85){
				question.generateAdditionQuestion(DIFFICULTY_HARD);
				question.getSpeed().setY(1);
			}else if (r > 60){
				question.generateSubtractionQuestion(DIFFICULTY_MEDIUM);
				question.getSpeed().setY(1);
				
			}else if (r > 45){
				question.generateDivisionQuestion(DIFFICULTY_MEDIUM);
				question.getSpeed().setY(2);				
			}else if (r > 25){
				question.generateMultiplicationQuestion(DIFFICULTY_MEDIUM);
				question.getSpeed().setY(2);
			}else {
				question.generateMixedSquareQuestion();		
				question.getSpeed().setY(1);
			}
			synchronized (questions ) {
			questions.add(question);
			}
			startTime = 0;
		}
		break;
		case 10 : if (duration > 2000 ){
			question = new VisualMathsQuestion();
			 r=(int) Math.round(Math.random() * 100);  
			if (r > 75){
				question.generateDivisionQuestion(DIFFICULTY_HARD);
				question.getSpeed().setY(4);
			}else if (r > 50){
				question.generateMultiplicationQuestion(DIFFICULTY_HARD);
				question.getSpeed().setY(3);
				
			}else {
				question.generateMixedSquareQuestion();
				question.getSpeed().setY(1);
			}
			synchronized (questions ) {
			questions.add(question);
			}
			startTime = 0;
		}
		break;
		case 11 : if (duration > 2000 ){
			question = new VisualMathsQuestion();
			r=(int) Math.round(Math.random() * 100);  
			if (r > 50){
				question.generateAdditionQuestion(DIFFICULTY_HARD);
				question.getSpeed().setY(2);
			}else {
				question.generateSubtractionQuestion(DIFFICULTY_HARD);
				question.getSpeed().setY(1);
			}
			synchronized (questions ) {
			questions.add(question);
			}
			startTime = 0;
		}
		break;
		case 12 : if (duration > 2500 ){
			question = new VisualMathsQuestion();
			r=(int) Math.round(Math.random() * 100);  
			if (r > 50){
				question.generateMultiplicationQuestion(DIFFICULTY_HARD);
				question.getSpeed().setY(4);
			}else {
				question.generateAdditionQuestion(DIFFICULTY_HARD);
				question.getSpeed().setY(3);
			}
			synchronized (questions ) {
			questions.add(question);
			}
			startTime = 0;
		}
		break;
		case 13 : if (duration > 2200 ){
			question = new VisualMathsQuestion();
			r=(int) Math.round(Math.random() * 100);  
			if (r > 75){
				question.generateAdditionQuestion(DIFFICULTY_HARD);
				question.getSpeed().setY(2);
			}else if (r > 50){
				question.generateSubtractionQuestion(DIFFICULTY_HARD);
				question.getSpeed().setY(2);
			}else if (r > 25){
				question.generateDivisionQuestion(DIFFICULTY_HARD);
				question.getSpeed().setY(3);
			}else {
				question.generateMultiplicationQuestion(DIFFICULTY_HARD);
				question.getSpeed().setY(3);
			}
			synchronized (questions ) {
			questions.add(question);
			}
			startTime = 0;
		}
		break;
		default : if (duration > 2000 ){
			question = new VisualMathsQuestion();
			r=(int) Math.round(Math.random() * 100);  
			if (r > 75){
				question.generateAdditionQuestion(DIFFICULTY_HARD);
				question.getSpeed().setY(2);
			}else if (r > 50){
				question.generateSubtractionQuestion(DIFFICULTY_HARD);
				question.getSpeed().setY(2);
			}else if (r > 25){
				question.generateDivisionQuestion(DIFFICULTY_HARD);
				question.getSpeed().setY(4);
			}else if (r > 15){
				question.generateMultiplicationQuestion(DIFFICULTY_HARD);
				question.getSpeed().setY(4);
			}else if (r > 10){
				question.generateSqRootQuestion();
				question.getSpeed().setY(4);
			}else {
				question.generateMixedSquareQuestion();
				question.getSpeed().setY(2);
			}
			synchronized (questions ) {
			questions.add(question);
			}
			startTime = 0;
		}
		break;
		}
	}
	
	/**
	 * Returns true whenever the score equals a threshold: 15, 30, 40, then every 20 up to 260. The
	 * level is raised and the sound played only when the banner is not yet showing. tick raises
	 * the banner right after, so each threshold adds exactly one level.
	 */
	private boolean checkLevel(){
		boolean result = false;
		if (correctAnswer == 15 || correctAnswer == 30 || correctAnswer == 40 || correctAnswer == 60 || correctAnswer == 80 || correctAnswer == 100 || correctAnswer == 120 || correctAnswer == 140 || correctAnswer == 160 || correctAnswer == 180 || correctAnswer == 200 || correctAnswer == 220 || correctAnswer == 240 || correctAnswer == 260){
			if (!showLevelText){
			level ++;
			if (soundOn){
			if (mp2 == null ){
				mp2=MediaPlayer.create(activity, R.raw.sblevelup);
			}    
			mp2.start();
			}
			}
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Fires when the score is a nonzero multiple of 75. It grants a life and adds a point, for
	 * example 75 becomes 76, so the same score cannot fire it twice. It also raises the one-second
	 * life-up banner that tick clears.
	 */
	private boolean checkLifeUp(){
		boolean result = false;
		if (correctAnswer != 0 && correctAnswer % 75 == 0 && !showLifeUpText){
			showLifeUpText = true;
			lives ++;
			correctAnswer ++;
			result = true;
		}else {
			result = false;
		}
		
		return result;
	}
	
	public void setTextEntryView(TextView t){
	    this.textEntryView = t;
	}
	
	/**
	 * Button 99 clears the entry. Any other value is appended as digits on the GUI thread, so
	 * currentAnswer changes only when that posted runnable runs. Requires setGUIThread and
	 * setTextEntryView to have been called.
	 */
	public void buttonPressed(int button){
	
		if (button == 99){
			guiThread.post (new Runnable() {		
				public void run() {
		            textEntryView.setText("");
				
				}
			});
			currentAnswer = -1;
		}else {
		guiThread.post (new Runnable() {		
			public void run() {
			String s = textEntryView.getText() + Integer.toString(button);
			// Input longer than three characters is ignored, so the displayed text and
			// currentAnswer keep their previous values.
			if (s.length() <= 3){
			textEntryView.setText(s);
			currentAnswer = Integer.parseInt(s);
			}
			}
		});
		}
	}	
	
	/**
	 * Only the displayed text is cleared here; tick resets currentAnswer itself after a pop.
	 */
	public void clearAnswer(){

		guiThread.post (new Runnable() {		
			public void run() {
	            textEntryView.setText("");
			
			}
		});

	}
	
	/**
	 * Gets a random position from 0 to 340 on each axis. About 5% of stars are large (2.3), about
	 * 5% medium (1.7) and the rest small (1.2).
	 */
	class Star {		
		int x = (int) Math.round(Math.random() * 340);
		int y =(int) Math.round(Math.random() * 340);
		float size;
		float rand = (float) (Math.random() * 100);
		
		public Star(){
			if (rand > 95){
				size = 2.3f;
			}else if (rand > 90){
				size = 1.7f;
			}else {
				size = 1.2f;
			}

		}
	}

	/**
	 * Handler for the UI thread, used by every text update and by the final view change.
	 */
	public void setGUIThread(Handler guiThread) {
		this.guiThread = guiThread;
	}
	
	/**
	 * Used as the Context for sounds and the vibrator, and as the target of changeViews.
	 */
	public void setActivity(SpaceBlaster main) {
		activity = main;
	}
	
	/**
	 * Fixed set of 50 stars, created once with the game and moved in place by updatebg.
	 */
	class Galaxy {		
		Star[] stars;
				
		public Galaxy (){
			stars = new Star[50];
			for (int i = 0; i < stars.length; i++) {
				stars[i] = new Star();
			}
		}
	}
	
	/**
	 * Hands the final score to the activity on the GUI thread.
	 */
	public void changeViews(){
			guiThread.post (new Runnable() {		
				public void run() {
					activity.changeViews(correctAnswer);
				}
			});
	}

	public void setPaused(boolean paused) {
		this.paused= paused;
	}
	
	public boolean isPaused(){
		return paused;
	}
	
	public boolean isSoundOn(){
		return soundOn;
	}
	
	public void setSoundOn(boolean soundOn){
		this.soundOn = soundOn;
	}
	
	
	
	
}
