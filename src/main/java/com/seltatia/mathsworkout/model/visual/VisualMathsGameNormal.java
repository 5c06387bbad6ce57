/*
 * Runs the normal mode of a falling-sums arcade game drawn on a canvas: tick advances the game
 * state and draw renders it, and both use the questions list only inside blocks synchronized on
 * that list. Each tick scrolls a starfield, spawns questions on a timer set by the current level,
 * moves them down, pops any whose answer equals the number typed on the keypad, and takes a life
 * for each one that falls off the bottom. Keypad input arrives through buttonPressed, which
 * updates the text view through the GUI Handler and sets the currentAnswer that tick reads. Score
 * thresholds raise the level or grant a life, each shown as a timed banner. When lives drop below
 * zero, the activity is told to switch views and is given the final score. The Handler, text view
 * and activity must be set before play begins, because tick and the input methods dereference them
 * without null checks.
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

public class VisualMathsGameNormal extends VisualMathsGame {

	public static final  String PREFS_FILE = "MathsWorkout.prefs"; 
	public static double APP_VERSION = 0.936;
	
	/**
	 * Difficulty codes passed to the question generators; insertQuestion picks among them per
	 * level.
	 */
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
	 * Questions on screen, shared by tick and draw; every read or change of it in this class
	 * happens inside a block synchronized on the list itself.
	 */
	ArrayList<VisualMathsQuestion> questions = null;
	/**
	 * Questions that fell off the bottom, in order of loss, listed with their answers on the
	 * game-over screen.
	 */
	ArrayList<VisualMathsQuestion> wrongquestions = null;
	private VisualMathsQuestion currentQuestion = null;
	
	/**
	 * Start of the current spawn wait; 0 means the next insertQuestion call starts a new wait from
	 * that moment.
	 */
	private long startTime = 0;
	private long stopTime = 0;
	private long duration;
	
	/**
	 * Number typed on the keypad, written by buttonPressed (partly from the GUI thread) and
	 * compared by tick against each falling question's answer; -1 means nothing is entered.
	 */
	private int currentAnswer;
	/**
	 * The score. It also drives progression: checkLevel and checkLifeUp test it against fixed
	 * values, and each banner adds one point so the same value does not trigger twice.
	 */
	private int correctAnswer = 0;
	
	private Handler guiThread;
	
	private TextView textEntryView;
	
	/**
	 * Current level, starting at 1; insertQuestion uses it to pick the spawn interval and question
	 * mix, and levels above 13 share the default case.
	 */
	private int level = 1;
	/**
	 * Play continues while this is 0 or more, so from the starting value of 1 the second missed
	 * question ends the game unless a life was gained first.
	 */
	private int lives = 1;
	private int wrongAnswers;
	
	private long currentTime;
	
	 private Galaxy galaxy ;
	  private Paint paint;
	  
	  /**
	   * False during the opening title, which tick shows for about 3 seconds before setting this.
	   */
	  boolean gamestarted = false;
	  
	  /**
	   * Banner flags. The level-up banner, the life-up banner and the opening title all time
	   * themselves with the shared levelDisplayStartTime, where 0 means the next tick starts a new
	   * timing.
	   */
	  private boolean showLevelText;
	  private boolean showLifeUpText;
	  private long levelCurrentTime;
	  private long levelDisplayStartTime;
	  private long levelDuration;
	  private boolean paused = false;
	  
	  private Vibrator vibrator;
	  
	  private boolean soundOn = true;
	  /**
	   * Players for the correct-answer and level-up sounds, each created on first use and reused
	   * after that.
	   */
	  MediaPlayer mp;
	  MediaPlayer mp2;
	  
	  private SpaceBlaster activity;
	  
	  /**
	   * Set once game over has been reported, so changeViews is posted a single time.
	   */
	  private boolean changedView;

	  
	/**
	 * Builds the empty question lists, a starfield of 50 random stars and the one Paint reused for
	 * all drawing.
	 */
	public VisualMathsGameNormal(){
		super();
		questions = new ArrayList<VisualMathsQuestion>();
		wrongquestions = new ArrayList<VisualMathsQuestion>();
		
	    galaxy = new Galaxy();
	    paint = new Paint();
	}
	
	public int getCorrectAnswer(){
		return correctAnswer;
	}
		
	@Override
	public void draw(Canvas canvas) {
		try{
		
		canvas.drawColor(Color.BLACK);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
	    for (Star s : galaxy.stars) 
	    {	
	    	paint.setColor(Color.WHITE);
	    	// Each star picks white or light gray again on every frame, about half the time each,
	    	// which makes the field twinkle.
	    	if (((int) Math.round((Math.random() * 100))) > 50)
	    	{
	    		canvas.drawCircle(s.x, s.y, s.size, paint);
	    	}
	    	else
	    	{	
	    		paint.setColor(Color.LTGRAY);
	    		canvas.drawCircle(s.x, s.y, s.size, paint);	    		
	    	}
	    }
	    
	    if (!gamestarted)
	    {	
	    	paint.setColor(Color.WHITE);
	    	paint.setTextSize(45);
	    	paint.setTypeface(Typeface.SERIF);
	    	canvas.drawText("Math Blaster", 23, 200, paint);
	    	
	    	paint.setTextSize(25);
	    	paint.setColor(Color.LTGRAY);
	    	canvas.drawText("Get Ready!", 95, 240, paint);
	    	return;
	    }
	    
	    if (isPaused())
	    {
	    	paint.setColor(Color.WHITE);
	    	paint.setTextSize(45);
	    	paint.setTypeface(Typeface.SERIF);
	    	canvas.drawText("Tap to resume", 17, 200, paint);
	    	return;
	    }
	    
	    if (lives < 0)
	    {
	    	paint.setColor(Color.WHITE);
	    	paint.setTextSize(45);
	    	paint.setTypeface(Typeface.SERIF);
	    	canvas.drawText("Game Over", 40, 75, paint);
	    	
	    	paint.setTextSize(25);
	    	paint.setColor(Color.LTGRAY);
	    	float textwidth = paint.measureText("Final Score: " + correctAnswer);
	    	canvas.drawText("Final Score: " + correctAnswer + " points", (120 - (textwidth/2)), 115, paint);
	    	
	    	paint.setColor(Color.WHITE);
	    	canvas.drawText("Review", 160 - (paint.measureText("Review") / 2), 175, paint);
	    	
	    	// The review list starts 40 px below the heading and steps 35 px per missed question,
	    	// each line centred on x = 160.
	    	int pos = 175;
	    	pos = pos + 40;
	    	paint.setColor(Color.LTGRAY);
	    	for (VisualMathsQuestion q : wrongquestions)
	    	{
	    		textwidth = paint.measureText(q.getQuestionText() + " = " + q.getAnswer());
	    		canvas.drawText(q.getQuestionText() + " = " + q.getAnswer(), 160 - (textwidth / 2), pos, paint);
	    		pos = pos + 35;
	    	}
	    	return;
	    }
	    
	    if (showLevelText)
	    {
	    	paint.setColor(Color.WHITE);
	    	paint.setTextSize(55);
	    	paint.setTypeface(Typeface.SERIF);
	    	paint.setAntiAlias(true);
	    	canvas.drawText("Level Up!", 40, 210, paint);
	    	
	    	return;
	    }
	    
	    if (showLifeUpText)
	    {
	    	paint.setColor(Color.WHITE);
	    	paint.setTextSize(55);
	    	paint.setTypeface(Typeface.SERIF);
	    	paint.setAntiAlias(true);
	    	canvas.drawText("Life up!", 65, 210, paint);
	    	
	    	return;
	    }
	    
	    synchronized(questions){
		    for (VisualMathsQuestion q : questions)
		    {
		    	VisualMathsQuestion.Coordinates coords = q.getCoordinates();
		    	
		    	paint.setColor(Color.BLACK);
		    	paint.setTextSize(35);
		    	paint.setTypeface(Typeface.SERIF);
		    	paint.setAntiAlias(true);
		    	
		    	float textwidth = paint.measureText(q.getQuestionText());
		    	// ascent is negative and larger in size than descent, so this sum is negative and
		    	// adding half of it to the baseline lifts the circle's centre into the text; the
		    	// radius is half the text width plus 5, so a 60 px wide sum gets a 35 px circle.
		    	float textheight = paint.getFontMetricsInt().ascent + paint.getFontMetricsInt().descent;
		    	
		    	// A popped question is drawn green, with a red laser from (170, 340) to its top
		    	// centre while its laser distance is under 10; tick grows that distance by 2 per
		    	// tick.
		    	if (q.isPopit())
		    	{	
		    		
		    		if (!q.isFlagForRemoval()){
			    		if (q.getLaserDistance() < 10)
			    		{
			    			paint.setColor(Color.RED);
			    			paint.setStrokeWidth(3);
			    			canvas.drawLine(170, 340, coords.getX() + (textwidth / 2), coords.getY(), paint);
			    		}
		    		}
		    	
		    		paint.setStrokeWidth(1);
		    		paint.setColor(Color.GREEN);
		    		paint.setShadowLayer(3, 3, 3, Color.BLACK);
		    		
		    		canvas.drawCircle(coords.getX() + (textwidth / 2), coords.getY() + (textheight / 2), (textwidth / 2) + 5, paint);
		    		
		    		paint.setColor(Color.BLACK);
		    		paint.setShadowLayer(0, 1, 1, Color.LTGRAY);
		    		canvas.drawText(q.getQuestionText(), coords.getX(), coords.getY(), paint); 	
		    		
		    		continue;
		    	}
		    			    	
		    	// Falling questions are coloured by operator, with square and square root sharing
		    	// cyan; questions flagged for removal are not drawn.
		    	if (!q.isFlagForRemoval()){
		    		
		    		if (q.getOperand().equals(VisualMathsQuestion.OPERAND_ADD))
			    	{
			    		paint.setColor(Color.rgb(202, 225, 255));
			    	}
			    	else if (q.getOperand().equals(VisualMathsQuestion.OPERAND_SUB))
			    	{
			    		paint.setColor(Color.YELLOW);
			    	}
			    	else if (q.getOperand().equals(VisualMathsQuestion.OPERAND_MULT))
			    	{
			    		paint.setColor(Color.rgb(255, 127, 0));
			    	}
			    	else if (q.getOperand().equals(VisualMathsQuestion.OPERAND_DIV))
			    	{
			    		paint.setColor(Color.MAGENTA);
			    	}
			    	else if (q.getOperand().equals(VisualMathsQuestion.OPERAND_SQ))
			    	{
			    		paint.setColor(Color.CYAN);
			    	}
			    	else if (q.getOperand().equals(VisualMathsQuestion.OPERAND_SQROOT))
			    	{
			    		paint.setColor(Color.CYAN);
			    	}
			    	
			    	paint.setShadowLayer(3, 3, 3, Color.BLACK);
			    	paint.setAntiAlias(true);
		    		
			    	canvas.drawCircle(coords.getX() + (textwidth / 2), coords.getY() + (textheight / 2), (textwidth / 2) + 5, paint);
			    	paint.setShadowLayer(0, 1, 1, Color.LTGRAY);
			    	
			    	paint.setColor(Color.BLACK);
			    	
			    	// Tapped questions show their text in white instead of black.
			    	if (q.tapped)
			    	{
			    		paint.setColor(Color.WHITE);
			    	}
			    	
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
    	if (lives >= 0){
    		canvas.drawText("Lives: " + lives, 240, 20, paint);
    	}
		
		}catch(Exception e){}
	}

	@Override
	public void tick(int screenheight, int screenwidth) {
	    
	    updatebg();
	    
	    // Runs before the pause test, so the extra life is granted on the first tick at which the
	    // score is a multiple of 75.
	    checkLifeUp();
	    
	    if (!isPaused()) {
	    
		    if (gamestarted){
		    	
		    	// After game over is reported, neither this branch nor the lives >= 0 branch runs
		    	// again, so the board stays frozen while the activity switches views.
		    	if (lives < 0 && !changedView){
		    		changeViews();
		    		changedView = true;
		    		return;
		    	}
		    	
		    	if (lives >= 0){
			    	// checkLevel stays true while the score sits on a threshold. The banner stays
			    	// up for 3.5 s, after which one point is added to move off the threshold and
			    	// the board is emptied. For example, at 15 points level 1 becomes 2 on the
			    	// first call, and after the banner the score is 16.
			    	if (checkLevel()){
			    		showLevelText = true;
			    		
			    		if (levelDisplayStartTime == 0){
			    			levelDisplayStartTime = System.currentTimeMillis();
			    		}

			    		levelCurrentTime = System.currentTimeMillis();
			    		levelDuration = levelCurrentTime - levelDisplayStartTime;

			    		if (levelDuration > 3500){
			    			showLevelText = false;
			    			levelDisplayStartTime = 0;
			    			
			    			correctAnswer++;
			    			
			    			//remove all questions from the screen
			    			synchronized(questions){
			    				questions.removeAll(questions);
			    			}
			    		}
			    		// Returning here skips insertQuestion, but its startTime is not reset, so
			    		// the spawn wait keeps running and a question may appear on the first tick
			    		// after a banner.
			    		return;
			    	}
			    	
			    	// Works like the level banner but is shown for 1 s; checkLifeUp has already
			    	// added the life and the extra point.
			    	if (showLifeUpText){
			    		
			    		//keep the life up text on screen for a second
			    		if (levelDisplayStartTime == 0){
			    			levelDisplayStartTime = System.currentTimeMillis();
			    		}

			    		levelCurrentTime = System.currentTimeMillis();
			    		levelDuration = levelCurrentTime - levelDisplayStartTime;

			    		if (levelDuration > 1000){
			    			showLifeUpText = false;
			    			levelDisplayStartTime = 0;
			    		}
			    		
			    		return;
			    	}
			    	
			    	//add new question to the screen
			    	insertQuestion();	    	
			    	
			    	synchronized(questions){ 
				    	for (VisualMathsQuestion q : questions)
				    	{
				    		VisualMathsQuestion.Coordinates coords = q.getCoordinates();
				    		VisualMathsQuestion.Speed speed = q.getSpeed();
			    			
				    			//check to see if the current question has been answered correct by the user
				    			
								if (!q.isFlagForRemoval()){
									
									if (!q.isPopit()){
										// Only questions more than 10 px down can be answered. A
										// match pops the question, scores a point and sets
										// currentAnswer to -1, so one typed number pops only the
										// first matching question in list order.
										if ((q.getCoordinates().getY() > 10) && (q.getAnswer() == currentAnswer)){
				
											clearAnswer();
											q.setPopit(true);
											correctAnswer++;
											currentAnswer = -1;
											
											if (soundOn){
												if (mp == null){
													mp = MediaPlayer.create(activity, R.raw.sbcorrect);
												}
												
												mp.start();
											}
										}
									}
									
									
								}
				    		
						    	//check to see if the question has been flagged
						    	if (q.isPopit())
						    	{
						    		if (coords.getX() > (screenwidth + 25))
						    		{
						    			q.setFlagForRemoval(true);
						    		} 
						    		else
						    		{
							    		q.setLaserDistance((q.getLaserDistance() + 2));
							    		coords.setY(coords.getY());
							    		coords.setX(coords.getX() + speed.getX() + 10);
						    		}
						    		continue;
						    	}
						    	
					    		//check to see if it's hit the bottom of the sceen
					    		if ((coords.getY() > (screenheight + 40)) && !q.isFlagForRemoval())
					    		{
				    				//vibrate the phone
						    		if (vibrator == null){
						    			// A question more than 40 px below the screen bottom
						    			// counts as missed. The phone vibrates for 500 ms, a life
						    			// is lost and the question is kept for the review list.
						    			// The removal flag stops it from being counted again on
						    			// later ticks.
						    			vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
						    		}
									
							    	vibrator.vibrate(500);
							    	
						    		q.setFlagForRemoval(true);
						    		wrongAnswers++;
						    		lives--;
						    		
						    		wrongquestions.add(q);
						    		continue;
					    		}
					    		
				    			// Questions that are neither popped nor missed fall by their y
				    			// speed, in pixels per tick.
				    			coords.setY(coords.getY() + speed.getY());
				    	}	
			    	}
			    	return;
		    	}
		    
		    } else{
		    
			    //if the game has just started show the start text for a while and then let the game continue
			    if (levelDisplayStartTime == 0){
			    	// Times the opening title. Play starts once more than 3000 ms have passed, and
			    	// the shared start time is cleared so the banners can reuse it.
			    	levelDisplayStartTime = System.currentTimeMillis();
			    }
			    
			    levelCurrentTime = System.currentTimeMillis();
			    
			    levelDuration = levelCurrentTime - levelDisplayStartTime;
			    
			    if (levelDuration > 3000){
			    	levelDisplayStartTime = 0;
			    	gamestarted = true;
			    }
			    
			    return;
		    }
	    }
	}
	
    /**
     * Moves the starfield. During the level-up banner, stars slide right 2 px per tick and wrap to
     * x = 0 past 350. Otherwise, unless paused, each star falls 2 px, or 1 px about a fifth of the
     * time, and once below 350 it wraps to the top at a new random x from 0 to 340.
     */
    private void updatebg() {
    	for (Star s : galaxy.stars) {
    		
    		if (showLevelText){
        	    s.x = s.x + 2;
        	    if (s.x > 350) {
        	    	s.x = 0;
        	    }
    		}else if (!isPaused()) {
	            
          	  if (((int) Math.round((Math.random() * 100))) > 80){
          		  s.y++;
          	  }
          	  else
          	  {
            	  s.y = s.y + 2;
          	  }
            	  
             if (s.y > 350) {
        	      s.y = 0;
                  s.x = (int) Math.round(Math.random() * 340);
             }
    		}
        }
    }
		
	/**
	 * Spawns at most one question per call. startTime marks when the current wait began. Once more
	 * than the level's interval has passed, one question is generated, given a fall speed, and
	 * added under the list lock, and startTime is reset to 0 so the next call starts a new wait.
	 * For example, on level 1 a call 2600 ms into the wait adds an easy addition that falls 2 px
	 * per tick.
	 */
	private void insertQuestion(){
		
		if (startTime == 0){
			startTime = System.currentTimeMillis();
		}
		
		currentTime = System.currentTimeMillis();
		
		duration = currentTime - startTime;
		
		
		switch(level){
		
		case 1:
			
			if (duration > 2500){
					
					VisualMathsQuestion question = new VisualMathsQuestion();
					
					question.generateAdditionQuestion(DIFFICULTY_EASY);
					question.getSpeed().setY(2);
					
					synchronized(questions){
						questions.add(question);
					}
					
					startTime = 0;
			}
			
			break;
			
		case 2:
			
			if (duration > 2500){
				
				VisualMathsQuestion question = new VisualMathsQuestion();
				
				// r is a rounded value from 0 to 100, so the thresholds below split the mix; here
				// addition takes 51 to 100 and subtraction takes 0 to 50.
				int r = ((int) Math.round(Math.random() * 100));
				
				if (r > 50){
					question.generateAdditionQuestion(DIFFICULTY_EASY);
					question.getSpeed().setY(3);
				}else {
					question.generateSubtractionQuestion(DIFFICULTY_EASY);
					question.getSpeed().setY(2);
				} 
				
				synchronized(questions){
					questions.add(question);
				}
				
				startTime = 0;
			}
			
			break;
			
		case 3:
			
			if (duration > 2200){
				
				VisualMathsQuestion question = new VisualMathsQuestion();
				
				int r = ((int) Math.round(Math.random() * 100));
				
				if (r > 80){
					question.generateAdditionQuestion(DIFFICULTY_MEDIUM);
					question.getSpeed().setY(1);
				}else {
		 			question.generateSubtractionQuestion(DIFFICULTY_EASY);
					question.getSpeed().setY(2);
				}
				
				synchronized(questions){
					questions.add(question);
				}
				
				startTime = 0;
			}
			
			break;
			
		case 4:
			
			if (duration > 2100){
					
					VisualMathsQuestion question = new VisualMathsQuestion();
					
					int r = ((int) Math.round(Math.random() * 100));
					
					if (r > 90){
						question.generateAdditionQuestion(DIFFICULTY_MEDIUM);
						question.getSpeed().setY(1);
					}else {
			 			question.generateSubtractionQuestion(DIFFICULTY_EASY);
						question.getSpeed().setY(3);
					}
					
					synchronized(questions){
						questions.add(question);
					}
					
					startTime = 0;
			}
			
			break;
			
		case 5:
			
			if (duration > 1800){
				
				VisualMathsQuestion question = new VisualMathsQuestion();
				
				int r = ((int) Math.round(Math.random() * 100));
				
				if (r > 50){
					question.generateDivisionQuestion(DIFFICULTY_MEDIUM);
					question.getSpeed().setY(2);
				}else {
					question.generateMultiplicationQuestion(DIFFICULTY_EASY);
					question.getSpeed().setY(2);
				}
				
				synchronized(questions){
					questions.add(question);
				}
				
				startTime = 0;
			}
			
			break;
			
		case 6:
			
			if (duration > 1800){
					
					VisualMathsQuestion question = new VisualMathsQuestion();
					
					int r = ((int) Math.round(Math.random() * 100));
					
					// Level 6 mix: 67 and up gives division, 34 to 66 multiplication, 16 to 33
					// square, and 0 to 15 square root.
					if (r > 66){
						question.generateDivisionQuestion(DIFFICULTY_MEDIUM);
						question.getSpeed().setY(3);
					}else if(r > 33){
						
						question.generateMultiplicationQuestion(DIFFICULTY_MEDIUM);
						question.getSpeed().setY(2);
						
					} else {
						
						if (r > 15){
							question.generateSquareQuestion();
							question.getSpeed().setY(2);
						}else{
							question.generateSqRootQuestion();
							question.getSpeed().setY(2);
						}
						
					}
					
					
					
					synchronized(questions){
						questions.add(question);
					}
					
					startTime = 0;
			}
			
			break;
			
		case 7:
			
			if (duration > 2750){
					
					VisualMathsQuestion question = new VisualMathsQuestion();
					
					int r = ((int) Math.round(Math.random() * 100));
					
		 			if (r > 66){
						// No y speed is set for hard addition here, so it keeps the speed the
						// question was created with.
						question.generateAdditionQuestion(DIFFICULTY_HARD);
					} else if (r > 33){
						question.generateSubtractionQuestion(DIFFICULTY_EASY);
						question.getSpeed().setY(2);
					}else {
						if (r > 15){
							question.generateSquareQuestion();
							question.getSpeed().setY(2);
						}else{
							question.generateSqRootQuestion();
							question.getSpeed().setY(2);
						}
					} 
					
					synchronized(questions){
						questions.add(question);
					}
					
					startTime = 0;
			}
			
			break;
			
		case 8:
			
			if (duration > 2100){
					
					VisualMathsQuestion question = new VisualMathsQuestion();
					
					int r = ((int) Math.round(Math.random() * 100));
					
		 			if (r > 75){
						question.generateAdditionQuestion(DIFFICULTY_MEDIUM);
					} else if (r > 50){
						question.generateSubtractionQuestion(DIFFICULTY_MEDIUM);
					}else if (r > 25){
						question.generateDivisionQuestion(DIFFICULTY_MEDIUM);
						question.getSpeed().setY(2);
					} else {
						question.generateMultiplicationQuestion(DIFFICULTY_MEDIUM);
						question.getSpeed().setY(3);
					} 
					
					synchronized(questions){
						questions.add(question);
					}
					
					startTime = 0;
			}
			
			break;
			
		case 9:
			
			if (duration > 2000){
					
					VisualMathsQuestion question = new VisualMathsQuestion();
					
					int r = ((int) Math.round(Math.random() * 100));
					
		 			if (r > 85){
						question.generateAdditionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(1);
					} else if (r > 60){
						question.generateSubtractionQuestion(DIFFICULTY_MEDIUM);
						question.getSpeed().setY(1);
					}else if (r > 45){
						question.generateDivisionQuestion(DIFFICULTY_MEDIUM);
						question.getSpeed().setY(2);
					} else if (r > 25){
						question.generateMultiplicationQuestion(DIFFICULTY_MEDIUM);
						question.getSpeed().setY(2);
					} else {
						question.generateMixedSquareQuestion();
						question.getSpeed().setY(1);
					}
					
					synchronized(questions){
						questions.add(question);
					}
					
					startTime = 0;
			}
			
			break;
			
			case 10:
			
			if (duration > 2000){
					
					VisualMathsQuestion question = new VisualMathsQuestion();
					
					int r = ((int) Math.round(Math.random() * 100));
					
		 			if (r > 75){
						question.generateDivisionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(4);
					} else if (r > 50){
						question.generateMultiplicationQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(3);
					} else {
						question.generateMixedSquareQuestion();
						question.getSpeed().setY(1);
					}
					
					synchronized(questions){
						questions.add(question);
					}
					
					startTime = 0;
			}
			
			break;
			
		case 11:
			
			if (duration > 2000){
					
					VisualMathsQuestion question = new VisualMathsQuestion();
					
					int r = ((int) Math.round(Math.random() * 100));
					
		 			if (r > 50){
						question.generateAdditionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(2);
					}else {
						question.generateSubtractionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(1);
					} 

					synchronized(questions){
						questions.add(question);
					}
					
					startTime = 0;
			}
			
			break;
		case 12:
			
			if (duration > 2500){
					
					VisualMathsQuestion question = new VisualMathsQuestion();
					
					int r = ((int) Math.round(Math.random() * 100));
					
		 			if (r > 50){
						question.generateMultiplicationQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(4);
					}else {
						question.generateAdditionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(3);
					} 
					
					synchronized(questions){
						questions.add(question);
					}
					

					startTime = 0;
			}
			
			break;
		
		
		case 13:
			
			if (duration > 2200){
					
					VisualMathsQuestion question = new VisualMathsQuestion();
					
					int r = ((int) Math.round(Math.random() * 100));
					
		 			if (r > 75){
						question.generateAdditionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(2);
					}else if (r > 50){
						question.generateSubtractionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(2);
					}
					else if (r > 25){
						question.generateDivisionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(3);
					}else{
						question.generateMultiplicationQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(3);
					}
					
					
					synchronized(questions){
						questions.add(question);
					}
					
					startTime = 0;
			}
			
			break;
	 
		 // Levels above 13: 76 to 100 gives addition, 51 to 75 subtraction, 26 to 50 division, 16
		 // to 25 multiplication, 11 to 15 square root, and 0 to 10 mixed square.
		 default:
			
			if (duration > 2000){
					
					VisualMathsQuestion question = new VisualMathsQuestion();
					
					int r = ((int) Math.round(Math.random() * 100));
					
		 			if (r > 75){
						question.generateAdditionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(2);
					}else if (r > 50){
						question.generateSubtractionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(2);
					}
					else if (r > 25){
						question.generateDivisionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(4);
					}
					else if (r > 15){
						question.generateMultiplicationQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(4);
					} else if (r > 10){
						question.generateSqRootQuestion();
						question.getSpeed().setY(4);
					} else {
						question.generateMixedSquareQuestion();
						question.getSpeed().setY(2);
					}
					
					
					
					synchronized(questions){
						questions.add(question);
					}
					
					startTime = 0;
			}
			
			break;
	
		} 

	}
	
	/**
	 * Reports whether the score sits on one of the fixed thresholds, which are 15 apart at first,
	 * then 10, then 20 apart up to 260. The level rises, and the level-up sound plays, only on the
	 * first call at a threshold, before the banner is showing.
	 */
	private boolean checkLevel(){
		
		if (correctAnswer == 15 || correctAnswer == 30 || correctAnswer == 40 || correctAnswer == 60
				|| correctAnswer == 80 || correctAnswer == 100 || correctAnswer == 120 
				|| correctAnswer == 140 || correctAnswer == 160 || correctAnswer == 180 || correctAnswer == 200
				|| correctAnswer == 220 || correctAnswer == 240  || correctAnswer == 260){
			
			if (!showLevelText){
				
				 level++;
				 
				 if (soundOn){
					 if (mp2 == null){
						 mp2 = MediaPlayer.create(activity, R.raw.sblevelup);
					 }
					
					 mp2.start();
				 }
			}

			 return true;
			 
		}else{
			return false;
		}
		
	}
	
	/**
	 * Grants a life at each nonzero multiple of 75 and adds one point so the next call no longer
	 * matches; for example, at 150 the lives go up by one and the score becomes 151. A score of 0
	 * is excluded because 0 % 75 is 0.
	 */
	private boolean checkLifeUp(){
		
		if (correctAnswer != 0){
			if (correctAnswer % 75 == 0){
				if (!showLifeUpText){
					showLifeUpText = true;
					lives++;
					
					correctAnswer++;						    			    		
					
					return true;
				} else{
					return false;
				}
			}else {
				return false;
			}
			
		}else{
			return false;	
		}
	}

	@Override
	public void setTextEntryView(TextView t) {
		textEntryView = t;
	}


	@Override
	public void buttonPressed(final int button) {
		if (button == 99){
			guiThread.post(new Runnable() {
				public void run() {
					textEntryView.setText("");
				}
			});
			
			// Set at once on the calling thread, while the text view is cleared later when the
			// Handler runs the posted task.
			currentAnswer = -1;
		} else{
			guiThread.post(new Runnable() {
				public void run() {
					CharSequence current = textEntryView.getText();
					
					current = current + Integer.toString(button);
					String s = current.toString();
					
					if (s.length() <= 3){
						textEntryView.setText(current.toString());
						currentAnswer = Integer.parseInt(current.toString());
					}
				}
			});
	
		} 
	}

	@Override
	public void clearAnswer() {
		guiThread.post(new Runnable() {
			public void run() {
				textEntryView.setText("");
			}
		});
	}

	@Override
	public void setGUIThread(Handler guithread) {
		this.guiThread = guithread;
	}

	/**
	 * A star starts at a random position from 0 to 340 on each axis; its size is 2.3 for about 5%
	 * of stars, 1.7 for another 5%, and 1.2 for the rest.
	 */
	class Star {
		    int x = (int) Math.round((Math.random() * 340));
		    int y = (int) Math.round((Math.random() * 340));
		    float size;
		    float rand = (float)(Math.random() * 100);
		    public Star() {
		    	if (rand > 95){
		    		size = 2.3f;
		    	}else if(rand > 90){
		    		size = 1.7f;
		    	} else{
		    		size = 1.2f;
		    	}
		    }
		  }

	/**
	 * Holds a fixed set of 50 stars, all created when the galaxy is built.
	 */
	class Galaxy {
		    Star[] stars = new Star[50];
		    
		    public Galaxy() {
		      for (int i = 0; i < stars.length; ++i) {
		        stars[i] = new Star();
		      }
		    }
	 }

	@Override
	public void setActivity(SpaceBlaster main) {
		this.activity = main;
	}

	@Override
	public void changeViews() {
		guiThread.post(new Runnable() {
			public void run() {
				activity.changeViews(correctAnswer);
			}
		});
	}

	@Override
	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	@Override
	public boolean isPaused() {
		return paused;
	}

	@Override
	public boolean isSoundOn() {
		return soundOn;
	}

	@Override
	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}
}
