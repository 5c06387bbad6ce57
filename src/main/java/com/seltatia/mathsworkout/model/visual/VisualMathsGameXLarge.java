/*
 * Runs one round of a falling-sum arcade maths game and paints it on an Android Canvas. The caller
 * alternates tick, which advances state, with draw, which paints it. tick scrolls the starfield,
 * runs a 3-second intro, then spawns questions through insertQuestion, moves them, matches the
 * typed answer and times the level-up and life-up banners. The questions list is shared by tick,
 * draw and insertQuestion under synchronized blocks, and currentAnswer is written from GUI-thread
 * Runnables. setGUIThread, setActivity and setTextEntryView must be called before tick or
 * buttonPressed, since their targets are dereferenced without null checks.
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

/**
 * Holds all state for one round: score, lives, level, the on-screen questions and the starfield.
 * The constructor's height and width size both the starfield and each spawned question.
 */
public class VisualMathsGameXLarge extends VisualMathsGame {     
	
	public static final String PREFS_FILE = "MathsWorkout.prefs";
	public static double APP_VERSION = 0.936;
	
	/**
	 * Difficulty codes passed to the VisualMathsQuestionXLarge generate methods in insertQuestion.
	 */
	public static int DIFFICULTY_EASY = 1;
	public static int DIFFICULTY_MEDIUM =  2;
	public static int DIFFICULTY_HARD =  3;
	
	public static int PASS_EASY_TIME = 23;
	public static int PASS_MEDIUM_TIME = 38;
	public static int PASS_HARD_TIME = 44;
	
	/**
	 * A fixed starfield of 250 stars, each placed at random when the Galaxy is built; draw paints
	 * it and updatebg moves it.
	 */
	class Galaxy {
		public Galaxy(int height, int width)
		{		
			for (int i = 0; i < stars.length; i++)
			{
				stars[i] = new Star(height, width);
			}
		}
		
		/**
		 * The array is created by the field initializer, which runs before the constructor body,
		 * so the constructor loop can fill every slot.
		 */
		Star[] stars	= new Star[250];
	}
	
	class Star {
		public Star(int height, int width) {
			x = (int) Math.round(Math.random() * width);
			y = (int) Math.round(Math.random() * height);
			// rand falls in [0,100), so the tiers below give sizes 3.3 for about 1% of stars, 2.3
			// for 4%, 1.7 for 5%, 1.4 for 15% and 1.2 for the other 75%; for example rand 92.5
			// passes only the ">90" test and gets 1.7.
			rand =  (float) (Math.random() * 100);
			
			if (rand > 99)
			{
				size = 3.3f;
			}
			else if (rand > 95)
			{
				size = 2.3f;
			}
			else if (rand > 90)
			{
				size = 1.7f;
			}
			else if (rand > 75)
			{
				size = 1.4f;
			}
			else
			{
				size = 1.2f;
			}
				
		}
		
		float rand;
		float size;
		int x;
		int y;
	}
	
	private String gamemode						= ""; 	 		
	private int numQuestions 			= -1; 
	private int questionPosition		= 0; 			
	/**
	 * Questions currently in play; tick, draw and insertQuestion all lock on this list itself.
	 * Flagged questions stay in it and are only skipped, until a level-up empties it.
	 */
	ArrayList<VisualMathsQuestionXLarge> questions			= null; 		 
	/**
	 * Questions that fell past the bottom of the screen, listed under "Review" on the game-over
	 * screen.
	 */
	ArrayList<VisualMathsQuestionXLarge> wrongquestions	= null; 		 
	private VisualMathsQuestionXLarge	 currentQuestion				= null;	  
	/**
	 * The number typed so far, parsed on the GUI thread; -1 marks it as cleared after a clear
	 * button or a correct hit.
	 */
	private int currentAnswer	;	  
	/**
	 * Spawn timer for insertQuestion; 0 means not started, and it is reset to 0 after every spawn.
	 */
	private long startTime 		= 0;
	private long stopTime 		= 0;
	private long currentTime 	= 0;
	private long duration 		= 0;
	/**
	 * Start time shared by the intro, level-up and life-up timers; 0 means no timer is running,
	 * and each finished timer resets it to 0.
	 */
	private long levelDisplayStartTime	= 0;
	private long levelCurrentTime 	= 0;
	private long levelDuration = 0;
	/**
	 * Doubles as the score; level-up and life-up each add one extra point so their exact-value
	 * checks stop matching.
	 */
	private int correctAnswer 	= 0;	
	private int wrongAnswers 	= 0;
	private boolean showLevelText	= false;
	private boolean showLifeUpText	= false;
	/**
	 * Ensures the end-of-game view change is posted only once.
	 */
	private boolean changedView	= false;
	private int level					= 1;	
	/**
	 * The game ends only when lives drops below 0, so with the starting value of 1 the player
	 * survives two misses and the third ends the game.
	 */
	private int lives					= 1;
	/**
	 * False during the intro, when draw shows the title and tick only counts down.
	 */
	boolean gamestarted	= false;
	private boolean paused				= false;
	private boolean soundOn				= true;
	private int width;
	private int height;
	private TextView textEntryView;	

	private Handler guiThread;
	private SpaceBlaster activity;
	private Paint paint;	
	private Galaxy galaxy; 
	private Vibrator vibrator;
	MediaPlayer mp;
	MediaPlayer mp2;	
	
	public VisualMathsGameXLarge( int height, int width)
	{
		questions = new ArrayList<VisualMathsQuestionXLarge>();	
		wrongquestions = new ArrayList<VisualMathsQuestionXLarge>();
		galaxy = new Galaxy(height, width); 
		paint = new Paint();
		this.height = height;
		this.width = width;
	}
	
	public int getCorrectAnswer() {	
		return correctAnswer;
	}

	/**
	 * Paints stars first, then exactly one screen in priority order: intro, paused, game over,
	 * level-up banner or life-up banner, each returning early; only during play does it go on to
	 * draw the questions and the score and lives bar.
	 */
	public void draw(Canvas canvas) {	
		
		try
		{
			canvas.drawColor(Color.BLACK); 	
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			
			for(Star s: galaxy.stars) 
			{	
				paint.setColor(Color.WHITE);
				// Each star is redrawn white or light gray at random every frame, about half each,
				// which makes the field twinkle.
				if (((int) Math.round(Math.random() * 100)) > 50)
				{
					canvas.drawCircle(s.x, s.y, s.size, paint);
				}
				else
				{
					paint.setColor(Color.LTGRAY);
					canvas.drawCircle(s.x, s.y, s.size, paint);
				}
			}
			
			String text = "";
		
			if (!gamestarted)
			{		
				paint.setColor(Color.WHITE);
				paint.setTextSize(65);		
				paint.setTypeface(Typeface.SERIF); 
				text = "Math Blaster";
				float titlewidth = paint.measureText(text);				
				
				// Centres text horizontally as (width - textwidth)/2; for example, width 800 and a
				// 300 px title start at x = 250.
				canvas.drawText(text, (width - titlewidth)/2, 200, paint);				
				paint.setTextSize(50);
				paint.setColor(Color.LTGRAY);
				text = "Get Ready!";
				titlewidth = paint.measureText(text);		
				canvas.drawText(text, (width - titlewidth)/2, 330, paint);
				return;
			}
			
			if (isPaused())
			{
				paint.setColor(Color.WHITE);
				paint.setTextSize(50);		
				paint.setTypeface(Typeface.SERIF); 
				text = "Tap to resume";
				float titlewidth = paint.measureText(text);
				canvas.drawText(text, (width - titlewidth)/2, 270, paint);
				return;
			}
	
			// Game over is tested before the banners, so it wins even while a banner flag is still
			// set.
			if (lives < 0)
			{
				paint.setColor(Color.WHITE);
				paint.setTextSize(65);
				paint.setTypeface(Typeface.SERIF); 
				text = "Game Over"; 
				float titlewidth = paint.measureText(text);
				
				canvas.drawText(text, (width - titlewidth)/2, 95, paint);
				paint.setTextSize(35);
				paint.setColor(Color.LTGRAY);
				text = "Final Score: " + correctAnswer + " points";
				titlewidth = paint.measureText(text);		
				canvas.drawText(text, (width - titlewidth)/2, 175, paint);
				paint.setColor(Color.WHITE);
				text = "Review";
				titlewidth = paint.measureText("Review");
				canvas.drawText(text, (width - titlewidth)/2, 255, paint);				
				paint.setColor(Color.LTGRAY);
				
				// Review lines start at y = 320 and move 45 px down per missed question, with no
				// cap on how many are drawn.
				int pos = 320;					
				
				for(VisualMathsQuestionXLarge q: wrongquestions) 
				{			
					text = q.getQuestionText() + " = " + q.getAnswer(); 
					float textwidth = paint.measureText(text.trim());					
					canvas.drawText(text, (width - textwidth)/2, pos, paint);
					pos+=45;
				}
				return;
			}
			else if (showLevelText)
			{			
				paint.setColor(Color.WHITE);
				paint.setTextSize(75);
				paint.setTypeface(Typeface.SERIF); 
				paint.setAntiAlias(true);
				text = "Level Up!"; 
				float titlewidth = paint.measureText(text);
					
				canvas.drawText(text, (width - titlewidth)/2, 230, paint);
				return;
			}
			else if (showLifeUpText)
			{			
				paint.setColor(Color.WHITE);
				paint.setTextSize(75);
				paint.setTypeface(Typeface.SERIF); 
				paint.setAntiAlias(true);
				text = "Life Up"; 
				float titlewidth = paint.measureText(text);
					
				canvas.drawText(text, (width - titlewidth)/2, 230, paint);
				return;
			}
			
			// Locks the same list tick iterates, so a question is not added or cleared while it is
			// being drawn.
			synchronized (questions) {
				for (VisualMathsQuestionXLarge q : questions) { 	
					VisualMathsQuestionXLarge.Coordinates coords = q.getCoordinates();
					paint.setColor(Color.BLACK);
					paint.setTextSize(35);
					paint.setTypeface(Typeface.SERIF); 
					paint.setAntiAlias(true);					
					float textwidth = paint.measureText(q.getQuestionText());										
					// FontMetrics ascent is negative, so this sum is usually negative and
					// textheight/2 lifts the bubble centre above the text baseline; for example
					// ascent -33 and descent 9 give -24, centring the circle 12 px above the
					// baseline.
					float textheight 		= paint.getFontMetricsInt().ascent + paint.getFontMetricsInt().descent; 					
					
					// A solved question keeps its green bubble. While laserDistance is under 10
					// and the question is not flagged, a red line runs from x = 270 at the bottom
					// edge to the bubble; tick adds 2 to laserDistance each frame, so the line
					// disappears after a few frames.
					if (q.isPopit())
					{	
						if (!q.isFlagForRemoval() && q.getLaserDistance() < 10)
						{							
							paint.setColor(Color.RED);
							paint.setStrokeWidth(3);							
							canvas.drawLine(270, height, coords.getX() + textwidth/2, coords.getY(), paint);
						}
						
						paint.setStrokeWidth(1);							
						paint.setColor(Color.GREEN);
						paint.setShadowLayer(3, 3, 3,Color.BLACK);
						canvas.drawCircle(coords.getX() + (textwidth/2), coords.getY() + textheight/2, (textwidth/2) + 5, paint);
						paint.setColor(Color.BLACK);
						paint.setShadowLayer(0, 1, 1,Color.LTGRAY);
						canvas.drawText(q.getQuestionText(), coords.getX(), coords.getY(), paint);
					}					
					else					
					{
						// An unsolved question that has been flagged has fallen off the screen and
						// is not drawn.
						if (!q.isFlagForRemoval())
						{														
							// The bubble colour follows the operation, with square and square root
							// sharing cyan; any other operand keeps the black set above.
							if 	(q.getOperand().equals(VisualMathsQuestion.OPERAND_ADD))
							{
								paint.setColor(Color.rgb(202, 225, 255));
							}
							else if 	(q.getOperand().equals(VisualMathsQuestion.OPERAND_SUB))
							{						
								paint.setColor(Color.YELLOW);
							}
							else if 	(q.getOperand().equals(VisualMathsQuestion.OPERAND_MULT))
							{
								paint.setColor(Color.rgb(255, 127, 0));
							}
							else if 	(q.getOperand().equals(VisualMathsQuestion.OPERAND_DIV))
							{								
								paint.setColor(Color.MAGENTA);		
							}
							else if 	(q.getOperand().equals(VisualMathsQuestion.OPERAND_SQ))
							{
								paint.setColor(Color.CYAN);
							}
							else if 	(q.getOperand().equals(VisualMathsQuestion.OPERAND_SQROOT))
							{
								paint.setColor(Color.CYAN);
							}	
							
							paint.setShadowLayer(3, 3, 3,Color.BLACK);
							paint.setAntiAlias(true);
							canvas.drawCircle(coords.getX() + (textwidth/2), coords.getY() + textheight/2, (textwidth/2) + 5, paint);
							paint.setShadowLayer(0, 1, 1,Color.LTGRAY);
							paint.setColor(Color.BLACK);
							
							if (q.tapped)
							{
								paint.setColor(Color.WHITE);
							}
							
							paint.setShader(null);
							canvas.drawText(q.getQuestionText(), coords.getX(), coords.getY(), paint);
						}
					}					
				}
			
			}		
			
			paint.setColor(Color.WHITE);
			paint.setTextSize(30);
			paint.setTypeface(Typeface.SANS_SERIF); 
			paint.setAntiAlias(true);			
			// The score and lives bar is drawn last so it sits above the questions.
			canvas.drawText("Score: " + correctAnswer, 10, 35, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(30);
			paint.setTypeface(Typeface.SANS_SERIF); 
			paint.setAntiAlias(true);
			if (lives >=0) canvas.drawText("Lives: " + lives, 600, 35, paint);
		}
		catch (Exception e)
		{}
	}
	
	/**
	 * updatebg and checkLifeUp run on every call, even while paused; everything else is skipped
	 * while paused. The screenheight and screenwidth arguments, not the stored fields, set the
	 * bounds for missed and cleared questions.
	 */
	public void tick(int screenheight, int screenwidth) 
	{ 	
		updatebg();	
		checkLifeUp();
		if (isPaused())
		{	
		
		}
		else
		{
			if (!gamestarted)
			{													
				// The first tick stamps the intro start; once more than 3000 ms have passed, play
				// begins and the shared timer is reset for later banners.
				if (levelDisplayStartTime == 0)
				{			
					levelDisplayStartTime = System.currentTimeMillis();
				}			
			
				levelCurrentTime 	= System.currentTimeMillis();
				levelDuration 	= levelCurrentTime - levelDisplayStartTime;
				
				if (levelDuration > 3000)
				{
					levelDisplayStartTime = 0;
					gamestarted = true;
				}
			}
			else
			{														
				// Once lives are exhausted, the view switch is posted once and every later tick
				// returns here, freezing the round.
				if (lives < 0)
				{	
					if (!changedView)
					{
						changeViews();
						changedView = true;					
					}	
					return;
				}								
				
				// checkLevel stays true on every tick while the score sits on a threshold, which
				// holds the banner up. After 3500 ms the extra point moves the score off the
				// threshold and the board is emptied; for example, score 15 raises the level to 2
				// and becomes 16 when the banner ends.
				if (checkLevel())
				{					
					showLevelText = true;
					
					if (levelDisplayStartTime == 0)
					{			
						levelDisplayStartTime = System.currentTimeMillis();
					}					
							
					levelCurrentTime 	= System.currentTimeMillis();
					levelDuration 	= levelCurrentTime - levelDisplayStartTime;
							
					if (levelDuration > 3500)
					{
						showLevelText 			= false;
						levelDisplayStartTime 	= 0;
						correctAnswer++;
											
						synchronized (questions){
							questions.removeAll(questions);	
						}
						
						return;
					}								
				}
				else if (showLifeUpText)
				{
					if (levelDisplayStartTime == 0)
					{			
						levelDisplayStartTime = System.currentTimeMillis();
					}					
							
					levelCurrentTime 	= System.currentTimeMillis();
					levelDuration 	= levelCurrentTime - levelDisplayStartTime;
							
					if (levelDuration > 1000)
					{
						showLifeUpText = false;
						levelDisplayStartTime 	= 0;
					}								
				}
				else
				{					
					// A new question may be spawned before the list is moved, so it also takes
					// part in this tick's answer check.
					insertQuestion();
					
					synchronized (questions) {
						for (VisualMathsQuestionXLarge q : questions) 
						{ 
							VisualMathsQuestionXLarge.Coordinates coords = q.getCoordinates();
							VisualMathsQuestionXLarge.Speed speed = q.getSpeed();					
							
							if (!q.isFlagForRemoval())
							{
								if (!q.isPopit())
								{
									// An answer only counts once the question has moved below y =
									// 10, which keeps newly spawned questions from being hit
									// before they come into view.
									if (q.getCoordinates().getY() > 10)
									{																	
										// The first unsolved question in list order whose answer
										// equals the typed number is solved. Resetting
										// currentAnswer to -1 stops the same entry from also
										// solving a later question with the same answer.
										if (q.getAnswer() == currentAnswer)
										{	
											clearAnswer();										
											q.setPopit(true);
											correctAnswer++;
											currentAnswer = -1;
											
											if (soundOn)
											{
												if (mp == null)							
												{											
													// Each sound player is created on first use and then
													// reused for later hits.
													mp=MediaPlayer.create(activity, R.raw.sbcorrect);									
												}	
												
												mp.start();
											}
										}										
									}									
								}			
							}						
								
							if (q.isPopit())
							{	
								// A solved question slides right by its x speed plus 10 per tick
								// and is flagged once it passes screenwidth + 25.
								if (coords.getX() > screenwidth+25)
								{
									q.setFlagForRemoval(true);
								}
								else
								{
									q.setLaserDistance(q.getLaserDistance()+2);
									coords.setY(coords.getY());
									coords.setX(coords.getX() + speed.getX() + 10);
								}		
							}					
							else
							{
								// An unsolved question that passes 40 px below the screen counts
								// as a miss: it is flagged, a life is lost and it is saved for the
								// review list.
								if (coords.getY() > screenheight+40 && !q.isFlagForRemoval())
								{
									if (vibrator == null)
									{	
										vibrator = (Vibrator)activity								
												.getSystemService(Context.VIBRATOR_SERVICE);
									}	
									
									q.setFlagForRemoval(true);																		
									wrongAnswers++;
									lives--;
									wrongquestions.add(q);
								}
								else
								{										
									coords.setY(coords.getY() + speed.getY());
								}
							}		
						}
					}									
				}			
			}			
		}
	}
	
	/**
	 * During the level-up banner the stars drift right 2 px per tick, wrapping to x = 0.
	 * Otherwise, unless paused, each falls 1 or 2 px and wraps to the top at a new random x. While
	 * paused and with no banner they stay still.
	 */
	private void updatebg()
	{
		int rand;
		
		for(Star s: galaxy.stars) 
		{				
			if (showLevelText)
			{
				s.x = s.x + 2;
				if (s.x > width)
				{
					s.x = 0;
				}
			}
			else if (!isPaused())
			{
				// Math.round(Math.random() * 100) yields 0 to 100 inclusive, so "> 80" picks the
				// slow 1 px step about a fifth of the time.
				rand = (int) Math.round(Math.random() * 100);
				
				if (rand> 80)
				{
					s.y++;
				}	
				else
				{
					s.y=s.y+2;
				}
				
				if (s.y > height)
				{
					s.y = 0;
					s.x = (int) Math.round(Math.random() * width);
				}			
			}
		}
	}

	/**
	 * Spawns at most one question per call, once the time since the timer started passes the
	 * current level's interval. Resetting startTime to 0 restarts the timer on the next call; at
	 * level 1, for example, a speed-3 addition question appears about every 2.5 s.
	 */
	private void insertQuestion() {
	
		if (startTime == 0)
		{		
			startTime = System.currentTimeMillis();			
		}
		
		currentTime = System.currentTimeMillis();
		duration = currentTime - startTime; 	    	      	 	
    	
    	// Levels above 13 all use the default case.
    	switch (level){
    	
    	case 1:
    		if (duration > 2500)
    		{    			
    			VisualMathsQuestionXLarge newQuestion = new VisualMathsQuestionXLarge(height, width);    			
    			newQuestion.generateAdditionQuestion(DIFFICULTY_EASY);    			
    			newQuestion.getSpeed().setY(3);   		
    			
    			synchronized (questions) { 
	    			questions.add(newQuestion);
	    		}

	    		startTime = 0;    			
    		}

    		break;

    	case 2:
    		if (duration > 2500)
    		{    			
    			VisualMathsQuestionXLarge newQuestion = new VisualMathsQuestionXLarge(height, width);    		
    			// roll runs from 0 to 100, so "> 50" (51 to 100) picks addition about half the
    			// time.
    			int roll = (int) Math.round(Math.random() * 100);
    			
    			if (roll > 50)
    			{
    				newQuestion.generateAdditionQuestion(DIFFICULTY_EASY);    			
        			newQuestion.getSpeed().setY(4);
    			}
    			else
    			{    				
    				newQuestion.generateSubtractionQuestion(DIFFICULTY_EASY);
        			newQuestion.getSpeed().setY(4);
    			} 			
    			
    			synchronized (questions) { 
	    			questions.add(newQuestion);
	    		}

	    		startTime = 0; 			
    		}

    		break;
    		
    	case 3:
    		if (duration > 2200 )
    		{    			
    			VisualMathsQuestionXLarge newQuestion = new VisualMathsQuestionXLarge(height, width);    			
    			int rand = (int) Math.round(Math.random() * 100);    			
    			
    			if (rand > 80)
    			{
    				newQuestion.generateAdditionQuestion(DIFFICULTY_MEDIUM);
    				newQuestion.getSpeed().setY(2);
    			}
    			else
    			{
    				newQuestion.generateSubtractionQuestion(DIFFICULTY_EASY);
    				newQuestion.getSpeed().setY(3);
    			} 			
    			
    			synchronized (questions) { 
	    			questions.add(newQuestion);
	    		}

	    		startTime = 0; 			
    		}

    		break;
    		
    	case 4:
    		if (duration > 2100)
    		{    			
    			VisualMathsQuestionXLarge newQuestion = new VisualMathsQuestionXLarge(height, width);    			
    			int roll = (int) Math.round(Math.random() * 100);    			
    			
    			if (roll > 90)
    			{
    				newQuestion.generateAdditionQuestion(DIFFICULTY_MEDIUM);
    				newQuestion.getSpeed().setY(2);
    			}
    			else
    			{
    				newQuestion.generateSubtractionQuestion(DIFFICULTY_EASY);
    				newQuestion.getSpeed().setY(4);
    			} 			
    			
    			synchronized (questions) { 
	    			questions.add(newQuestion);
	    		}

	    		startTime = 0; 			
    		}

    		break;
    		
    	case 5:
    		if (duration > 1800)
    		{    			
    			VisualMathsQuestionXLarge newQuestion = new VisualMathsQuestionXLarge(height, width);    		
    			int roll = (int) Math.round(Math.random() * 100);
    			
    			if (roll > 50)
    			{
    				newQuestion.generateDivisionQuestion(DIFFICULTY_MEDIUM);    			
    				 newQuestion.getSpeed().setY(3);
    			}
    			else
    			{    				
    				newQuestion.generateMultiplicationQuestion(DIFFICULTY_EASY);    
    				
        			newQuestion.getSpeed().setY(3);
    			}  			
    			
    			synchronized (questions) { 
	    			questions.add(newQuestion);
	    		}

	    		startTime = 0; 			
    		}

    		break;    	
    	
    	case 6:
    		if (duration > 1800)
    		{    			
    			VisualMathsQuestionXLarge newQuestion = new VisualMathsQuestionXLarge(height, width);				    			
    			int roll = (int) Math.round(Math.random() * 100);    			
    			
    			// At level 6, a roll of 67 to 100 gives division, 34 to 66 multiplication, 16 to
    			// 33 a square and 0 to 15 a square root.
    			if (roll > 66)
    			{
    				newQuestion.generateDivisionQuestion(DIFFICULTY_MEDIUM);    
    				
        			newQuestion.getSpeed().setY(4);    				
    			}
    			else if (roll > 33)
    			{
    				newQuestion.generateMultiplicationQuestion(DIFFICULTY_MEDIUM);    				
    				
        			 newQuestion.getSpeed().setY(3);
    			}
    			else if (roll > 15)
    			{
    				newQuestion.generateSquareQuestion();    				
    				
        			 newQuestion.getSpeed().setY(3);
    			}	 
    			else
    			{
    				newQuestion.generateSqRootQuestion();    		
    				
        			 newQuestion.getSpeed().setY(3);
    			}    			
    			
    			synchronized (questions) { 
	    			questions.add(newQuestion);
	    		}

	    		startTime = 0; 			
    		}

    		break;
    		
    	case 7:
    		if (duration > 2750)
    		{    			
    			VisualMathsQuestionXLarge newQuestion = new VisualMathsQuestionXLarge(height, width);				    			
    			int roll = (int) Math.round(Math.random() * 100);    			
    			
    			if (roll > 66)
    			{
    				// No speed is set on this branch, so the question keeps whatever speed its
    				// constructor gave it.
    				newQuestion.generateAdditionQuestion(DIFFICULTY_HARD);    				
    			}
    			else if (roll > 33)
    			{
    				newQuestion.generateSubtractionQuestion(DIFFICULTY_EASY);    				
    				
        			 newQuestion.getSpeed().setY(3);
    			}
    			else if (roll > 15)
    			{
    				newQuestion.generateSquareQuestion();    				
    				
        			 newQuestion.getSpeed().setY(3);
    			}	 
    			else
    			{
    				newQuestion.generateSqRootQuestion();    				
        			 newQuestion.getSpeed().setY(3);
    			}    			
    			
    			synchronized (questions) { 
	    			questions.add(newQuestion);
	    		}

	    		startTime = 0; 			
    		}

    		break;
    		
    	case 8:
    		if (duration > 2100)
    		{    			
    			VisualMathsQuestionXLarge newQuestion = new VisualMathsQuestionXLarge(height, width);				    			
    			int roll = (int) Math.round(Math.random() * 100);    			
    			
    			if (roll > 75)
    			{
    				// These two branches also keep the constructor's speed.
    				newQuestion.generateAdditionQuestion(DIFFICULTY_MEDIUM);    					
    			}
    			else if (roll > 50)
    			{
    				newQuestion.generateSubtractionQuestion(DIFFICULTY_MEDIUM);    					
    			}
    			else if (roll > 25)
    			{
    				newQuestion.generateDivisionQuestion(DIFFICULTY_MEDIUM);    				
        			 newQuestion.getSpeed().setY(3);
    			}	 
    			else
    			{
    				newQuestion.generateMultiplicationQuestion(DIFFICULTY_MEDIUM);    		
        			 newQuestion.getSpeed().setY(3);
    			}   
    			
    			synchronized (questions) { 
	    			questions.add(newQuestion);
	    		}

	    		startTime = 0; 			
    		}

    		break;
    		
    	case 9:
    		if (duration > 2000)
    		{    			
    			VisualMathsQuestionXLarge newQuestion = new VisualMathsQuestionXLarge(height, width);				    			
    			int roll = (int) Math.round(Math.random() * 100);    			
    			
    			if (roll > 85)
    			{
    				newQuestion.generateAdditionQuestion(DIFFICULTY_HARD);
    				 newQuestion.getSpeed().setY(2);
    			}
    			else if (roll > 60)
    			{
    				newQuestion.generateSubtractionQuestion(DIFFICULTY_MEDIUM);
    				 newQuestion.getSpeed().setY(2);
    			}
    			else if (roll > 45)
    			{
    				newQuestion.generateDivisionQuestion(DIFFICULTY_MEDIUM);    				
        			 newQuestion.getSpeed().setY(3);
    			}	 
    			else if (roll > 25)
    			{
    				newQuestion.generateMultiplicationQuestion(DIFFICULTY_MEDIUM); 
        			 newQuestion.getSpeed().setY(3);
    			}   
    			else
    			{
    				newQuestion.generateMixedSquareQuestion(); 
        			 newQuestion.getSpeed().setY(2);
    			}  
    			
    			synchronized (questions) { 
	    			questions.add(newQuestion);
	    		}

	    		startTime = 0; 			
    		}

    		break;
    		
    	case 10:
    		if (duration > 2000)
    		{    			
    			VisualMathsQuestionXLarge newQuestion = new VisualMathsQuestionXLarge(height, width);				    			
    			int roll = (int) Math.round(Math.random() * 100);    			
    			
    			if (roll > 75)
    			{
    				newQuestion.generateDivisionQuestion(DIFFICULTY_HARD);    				
        			 newQuestion.getSpeed().setY(5);
    			}
    			else if (roll > 50)
    			{
    				newQuestion.generateMultiplicationQuestion(DIFFICULTY_HARD); 
        			 newQuestion.getSpeed().setY(4);
    			}   
    			else
    			{
    				newQuestion.generateMixedSquareQuestion(); 
        			 newQuestion.getSpeed().setY(2);
    			}  
    			
    			synchronized (questions) { 
	    			questions.add(newQuestion);
	    		}

	    		startTime = 0; 			
    		}

    		break;
    		
    	case 11:
    		if (duration > 2000)
    		{    			
    			VisualMathsQuestionXLarge newQuestion = new VisualMathsQuestionXLarge(height, width);				    			
    			int roll = (int) Math.round(Math.random() * 100);    			
    			
    			if (roll > 50)
    			{
    				newQuestion.generateAdditionQuestion(DIFFICULTY_HARD);
    				 newQuestion.getSpeed().setY(3);
    			}
    			else
    			{
    				newQuestion.generateSubtractionQuestion(DIFFICULTY_HARD);
    				 newQuestion.getSpeed().setY(2);
    			}    			
    			
    			synchronized (questions) { 
	    			questions.add(newQuestion);
	    		}	    		

	    		startTime = 0; 			
    		}

    		break;
    		
    	case 12:
    		if (duration > 2500)
    		{    			
    			VisualMathsQuestionXLarge newQuestion = new VisualMathsQuestionXLarge(height, width);				    			
    			int roll = (int) Math.round(Math.random() * 100);    			
    			
    			if (roll > 50)
    			{
    				newQuestion.generateMultiplicationQuestion(DIFFICULTY_HARD);
    				
        			newQuestion.getSpeed().setY(5);
    			}
    			else
    			{
    				newQuestion.generateAdditionQuestion(DIFFICULTY_HARD);
    				newQuestion.getSpeed().setY(4);
    			}    		
    			
    			synchronized (questions) { 
	    			questions.add(newQuestion);
	    		}

	    		startTime = 0; 			
    		}

    		break;
    	
    	case 13:
    		if (duration > 2200)
    		{    			
    			VisualMathsQuestionXLarge newQuestion = new VisualMathsQuestionXLarge(height, width);				    			
    			int roll = (int) Math.round(Math.random() * 100);    			
    			
    			if (roll > 75)
    			{
    				newQuestion.generateAdditionQuestion(DIFFICULTY_HARD);    				
    				 newQuestion.getSpeed().setY(5);
    			}
    			else if (roll > 50)
    			{
    				newQuestion.generateSubtractionQuestion(DIFFICULTY_HARD);  
    				 newQuestion.getSpeed().setY(5);
    			}
    			else if (roll > 25)
    			{
    				newQuestion.generateDivisionQuestion(DIFFICULTY_HARD); 
    				 newQuestion.getSpeed().setY(6);
    			}
    			else
    			{
    				newQuestion.generateMultiplicationQuestion(DIFFICULTY_HARD);  
    				newQuestion.getSpeed().setY(6);
    			}
    			
    			synchronized (questions) { 
	    			questions.add(newQuestion);
	    		}

	    		startTime = 0; 			
    		}

    		break;
    		
    	default:
    		if (duration > 2000 )
    		{    			
    			VisualMathsQuestionXLarge newQuestion = new VisualMathsQuestionXLarge(height, width);				    			
    			int roll = (int) Math.round(Math.random() * 100);    			
    			
    			if (roll > 75)
    			{
    				newQuestion.generateAdditionQuestion(DIFFICULTY_HARD);    				
    				newQuestion.getSpeed().setY(6);
    			}
    			else if (roll > 50)
    			{
    				newQuestion.generateSubtractionQuestion(DIFFICULTY_HARD);
    				newQuestion.getSpeed().setY(6);
    			}
    			else if (roll > 25)
    			{
    				newQuestion.generateDivisionQuestion(DIFFICULTY_HARD);    				
                	newQuestion.getSpeed().setY(6);
    			}
    			else if (roll > 15)
    			{
    				newQuestion.generateMultiplicationQuestion(DIFFICULTY_HARD);  
    				newQuestion.getSpeed().setY(7);
    			}
    			else if (roll > 10)
    			{
    				newQuestion.generateSqRootQuestion(); 
    				newQuestion.getSpeed().setY(7);
    			}
    			else
    			{
    				newQuestion.generateMixedSquareQuestion(); 
    				newQuestion.getSpeed().setY(7);
    			}
    			synchronized (questions) { 
	    			questions.add(newQuestion);
	    		}

	    		startTime = 0; 			
    		}

    		break;
    	}    	   	
	}
	
	/**
	 * Reports a level-up whenever the score equals one of fourteen fixed thresholds; the match is
	 * exact, so each threshold triggers only while the score sits on it. None of them is a
	 * multiple of 75, so they never collide with life-up scores.
	 */
	private boolean checkLevel() 
	{
		boolean result = false;
		
		if (		correctAnswer == 15 	||
					correctAnswer == 30 	||
					correctAnswer == 40 	||
					correctAnswer == 60 	||
					correctAnswer == 80 	||
					correctAnswer == 100 	||
					correctAnswer == 120 	||
					correctAnswer == 140 	||
					correctAnswer == 160 	||
					correctAnswer == 180	||					
					correctAnswer == 200 	||
					correctAnswer == 220 	||
					correctAnswer == 240 	||
					correctAnswer == 260)
		{
			result = true;
			
			// tick sets showLevelText right after the first true result, so the level rises and
			// the sound plays only once per threshold, not on every tick of the banner.
			if (!showLevelText){
				level++;
				
				if (soundOn)
				{
					if (mp2 == null)
					{													
						mp2=MediaPlayer.create(activity, R.raw.sblevelup);								  																				
					}	
					
					mp2.start();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * At each non-zero multiple of 75 it shows the life-up banner, adds a life and adds one point;
	 * for example, score 75 gives one more life and becomes 76, so the modulus test stops
	 * matching.
	 */
	private boolean checkLifeUp() 
	{
		boolean result = true;
		
		if (
					correctAnswer != 0 &&
					correctAnswer%75 == 0 &&
					!showLifeUpText
		)
		{
			showLifeUpText = true;
			lives++;
			correctAnswer++;
		}
		else
		{
			result = false;
		}
		
		return result;
	}

	public void setTextEntryView(final TextView t) {
		this.textEntryView = t;		
	}
	
	/**
	 * Code 99 clears the entry. Any other value is appended as digits to the text on the GUI
	 * thread and parsed into currentAnswer there, so tick sees the new number only after the
	 * posted Runnable has run.
	 */
	public void buttonPressed(final int button)
	{
		if (button == 99 )
		{
			guiThread.post(new Runnable() {
				public void run() { 
					textEntryView.setText("");
				}
			});
			
			// The answer is reset at once on the caller's thread, while clearing the text waits
			// for the GUI thread.
			currentAnswer = -1;
		}
		else
		{
			guiThread.post(new Runnable() {
				public void run() { 
					String s = textEntryView.getText() + Integer.toString(button);
				
					// Caps entry at three characters; "12" plus 5 becomes "125" and 125, and a
					// fourth digit is dropped with the answer unchanged.
					if (s.length() <= 3)
					{
						textEntryView.setText(s);
						currentAnswer = Integer.parseInt(s); 				
					}
				}
			});
		}
	}
	
	/**
	 * Clears only the displayed text; tick resets currentAnswer itself when it uses this after a
	 * hit.
	 */
	public void clearAnswer(){
		guiThread.post(new Runnable() {
			public void run() { 
				textEntryView.setText("");
			}
		});
	}

	public void setGUIThread(Handler guiHandler) {
		this.guiThread = guiHandler;
	}

	public void setActivity(SpaceBlaster main) {
		this.activity = main;		
	}

	/**
	 * The score is read when the posted Runnable runs on the GUI thread, not when this method is
	 * called.
	 */
	public void changeViews() {
		guiThread.post(new Runnable() {
			public void run() {				
				activity.changeViews(correctAnswer);
			}
		});
	}

	/**
	 * While paused, tick freezes play and updatebg, and draw shows only the resume prompt over the
	 * stars.
	 */
	public void setPaused(boolean b) {
		this.paused = b;		
	}
	
	public boolean isPaused()
	{
		return this.paused;
	}
	
	public boolean isSoundOn()
	{
		return this.soundOn;
	}

	public void setSoundOn(boolean b) {
		this.soundOn = b;		
	} 
}
