/*
 * A falling-sum arithmetic game drawn onto a Canvas, where the player types answers to pop the
 * questions. tick advances one frame: it scrolls the stars, checks the life-up and level
 * thresholds, spawns questions on a per-level timer, pops the question matching the typed answer,
 * and costs a life when one falls off the bottom. draw renders the same fields: the intro, the
 * pause screen, the game-over review, the level or life banners, or the questions with score and
 * lives. Both lock the questions list while using it. setGUIThread, setActivity and
 * setTextEntryView must run first, because key presses, sounds, vibration and the view change go
 * through them.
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
 * Game state shared by the frame loop (tick, draw) and the key handler (buttonPressed).
 */
public class VisualMathsGameLarge extends VisualMathsGame {
	
	public final static String PREFS_FILE = "MathsWorkout.prefs";
	public static double APP_VERSION = 0.936;
	
	/**
	 * Difficulty codes passed to the question generators in insertQuestion.
	 */
	public static int DIFFICULTY_EASY = 1;
	public static int DIFFICULTY_MEDIUM = 2;
	public static int DIFFICULTY_HARD = 3;
	
	public static int PASS_EASY_TIME = 23;
	public static int PASS_MEDIUM_TIME = 38;
	public static int PASS_HARD_TIME = 44;
	
	private SpaceBlaster activity;
	
	MediaPlayer mp;
	MediaPlayer mp2;
	
	/**
	 * Number typed so far; -1 means nothing is entered. It is written by the posted runnable in
	 * buttonPressed and compared with each question's answer in tick.
	 */
	private int currentAnswer;
	private TextView textEntryView;
	
	private String gamemode = "";
	
	private int numQuestions = -1;
	private int questionPosition = 0;
	
	private int height;
	private int width;
	
	private Handler guiThread;
	private Vibrator vibrator;
	
	/**
	 * Live questions, read by draw and changed by tick and insertQuestion; each of them
	 * synchronizes on this list.
	 */
	ArrayList<VisualMathsQuestionLarge> questions = null;
	/**
	 * Questions that fell past the bottom unanswered, listed with their answers on the game-over
	 * screen.
	 */
	ArrayList<VisualMathsQuestionLarge> wrongquestions = null;
	private VisualMathsQuestionLarge currentQuestion = null;
	
	/**
	 * Spawn timer start; 0 means not started. insertQuestion sets it on first call and resets it
	 * to 0 after each spawn.
	 */
	private long startTime = 0;
	private long currentTime;
	private long duration;
	private long stopTime = 0;
	
	/**
	 * The score. The level-up and life-up handlers also add one to it, to move it off the
	 * threshold that triggered them.
	 */
	private int correctAnswer = 0;
	private int wrongAnswers;
	
	/**
	 * One timer shared by the intro, the level-up banner and the life-up banner; 0 means no timer
	 * is running.
	 */
	private long levelDisplayStartTime;
	private long levelCurrentTime;
	private long levelDuration;
	
	private int level = 1;
	/**
	 * The game ends once this drops below zero, so starting at 1 the second missed question ends
	 * it.
	 */
	private int lives = 1;
	
	/**
	 * False during the three-second intro shown before play.
	 */
	boolean gamestarted = false;
	
	private boolean showLevelText;
	private boolean showLifeUpText;
	/**
	 * Set after the game-over view change is posted, so it is posted only once.
	 */
	private boolean changedView;
	
	private boolean paused = false;
	private boolean soundOn = true;
	
	private Galaxy galaxy;
	private Paint paint;
	
	/**
	 * Background star with a random position in a fixed 480 by 850 field, independent of the
	 * display size.
	 */
	class Star {
		int x;
		int y;
		float size;
		float rand;
		
		public Star() {
      		this.x = (int) Math.round(Math.random() * 480);
      		this.y = (int) Math.round(Math.random() * 850);
      		// rand is in [0, 100): above 95 (about 5%) gives a large star, above 90 a medium one,
      		// and otherwise a small one.
      		rand = (float) (Math.random() * 100);
      		if (rand > 95) {
      			this.size = 2.3f;
      		} else if (rand > 90) {
      			this.size = 1.7f;
      		} else {
          		this.size = 1.2f;
      		}
		}
	}

	/**
	 * Holds the fixed set of 50 stars that draw and updatebg share.
	 */
	class Galaxy {
		Star[] stars = new Star[50];
		
		public Galaxy() {
			for (int i = 0; i < stars.length; i++) {
	      		stars[i] = new Star();
	    	}
		}
	}
	
	public int getCorrectAnswer() {
		return this.correctAnswer;
	}

	public VisualMathsGameLarge(int displayheight, int displaywidth) {
		super();
		this.questions = new ArrayList<VisualMathsQuestionLarge>();
		this.wrongquestions = new ArrayList<VisualMathsQuestionLarge>();
		this.galaxy = new Galaxy();
		this.paint = new Paint();
		this.height = displayheight;
		this.width = displaywidth;
	}

	public void draw(Canvas canvas) {
		// Any exception thrown while drawing is caught and ignored, leaving that frame as far as
		// it got.
		try {
			canvas.drawColor(Color.BLACK);
			//Draw stars
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			String gameover = "Game Over";
			// Each star gets white or light grey at random every frame, which makes them twinkle.
			for (Star star : galaxy.stars) {
				paint.setColor(Color.WHITE);
				int twinkle = (int) Math.round(Math.random() * 100);
				if (twinkle > 50) {
					canvas.drawCircle(star.x, star.y, star.size, paint);
				} else {
					paint.setColor(Color.LTGRAY);
					canvas.drawCircle(star.x, star.y, star.size, paint);
				}
			}
			// Screens are chosen in order: intro, pause, game over (lives below zero), then play.
			if (!gamestarted) {
		  		//Intro
		  		paint.setColor(Color.WHITE);
		  		paint.setTextSize(65);
		  		paint.setTypeface(Typeface.SERIF);
		  		gameover = "Math Blaster";
		  		float titlewidth = paint.measureText(gameover);
		  		// Text is centred horizontally: x = (width - textwidth) / 2. With width 480 and
		  		// text 300 wide, that is 90.
		  		canvas.drawText(gameover, (width - titlewidth)/2,200,paint);
		  		paint.setTextSize(50);
		  		paint.setColor(Color.LTGRAY);
		  		gameover = "Get Ready!";
		  		titlewidth = paint.measureText(gameover);
		  		canvas.drawText(gameover, (width - titlewidth)/2,330,paint);
	  		} else if (isPaused()) {
	  			paint.setColor(Color.WHITE);
				paint.setTextSize(50);
				paint.setTypeface(Typeface.SERIF);
				gameover = "Tap to resume";
				float titlewidth = paint.measureText(gameover);
				canvas.drawText(gameover, (width - titlewidth)/2,270,paint);
	  		} else if (this.lives < 0) {
		  		//Game over
		  		paint.setColor(Color.WHITE);
		  		paint.setTextSize(65);
		  		paint.setTypeface(Typeface.SERIF);
		  		gameover = "Game Over";
		  		float gowidth = paint.measureText(gameover);
				canvas.drawText(gameover, (width - gowidth)/2,95,paint);
		  		paint.setTextSize(35);
		  		paint.setColor(Color.LTGRAY);
				String finalscore = "Final Score: " + this.correctAnswer + " points";
		  		float finalscorewidth = paint.measureText(finalscore);
				canvas.drawText(finalscore, (width - finalscorewidth)/2,175,paint);
				// Review questions
				paint.setColor(Color.WHITE);
				String review = "Review";
				float reviewwidth = paint.measureText(review);
				canvas.drawText(review, (width - reviewwidth)/2,255,paint);
				paint.setColor(Color.LTGRAY);
				// Review lines start at y = 320, and each one is drawn 45 pixels below the
				// previous.
				int pos = 320;
				String q;
				for (VisualMathsQuestionLarge wrongquestion : wrongquestions) {
					q = wrongquestion.getQuestionText() + " = " + wrongquestion.getAnswer();
					float qwidth = paint.measureText(q.trim());
					canvas.drawText(q,(width - qwidth)/2, pos,paint);
					pos = pos + 45;
				}
				
	  		} else {
	  			// While a banner is up it replaces the questions, score and lives.
	  			if (showLevelText) {
	  		  		paint.setColor(Color.WHITE);
			  		paint.setTextSize(75);
			  		paint.setTypeface(Typeface.SERIF);
			  		paint.setAntiAlias(true);
			  		float looptext = paint.measureText("Level Up!");
					canvas.drawText("Level Up!", (width - looptext)/2,230,paint);
	  			} else if (showLifeUpText) {
	  		  		paint.setColor(Color.WHITE);
			  		paint.setTextSize(75);
			  		paint.setTypeface(Typeface.SERIF);
			  		paint.setAntiAlias(true);
			  		float lifetext = paint.measureText("Life Up");
					canvas.drawText("Life Up", (width - lifetext)/2,230,paint);
	  			} else {
		  			// Lock the list that tick and insertQuestion modify from the game loop.
		  			synchronized(questions) {
			  			for (VisualMathsQuestionLarge q : questions) {
				  			VisualMathsQuestionLarge.Coordinates coord = q.getCoordinates();
		
							paint.setColor(Color.BLACK);
							paint.setTextSize(35);
							paint.setTypeface(Typeface.SERIF);
							paint.setAntiAlias(true);
							float textwidth = paint.measureText(q.getQuestionText());
							// In Android font metrics ascent is negative and descent positive, so
							// this sum is usually negative. Adding half of it to the baseline y
							// lifts the bubble centre toward the middle of the glyphs.
							float textheight = paint.getFontMetricsInt().ascent + paint.getFontMetricsInt().descent; 
			
				  			// A popped question shows a red laser from the fixed point (270, 740)
				  			// while its laser distance is under 10. tick adds 2 per frame, so from
				  			// 0 the laser lasts five frames.
				  			if (q.isPopit()) {
				  				if (!q.isFlagForRemoval() && q.getLaserDistance() < 10) {
				  					paint.setColor(Color.RED);
				  					paint.setStrokeWidth(3f);
							  		canvas.drawLine(270, 740, coord.getX()+ (textwidth/2), coord.getY() , paint);
				  				}
				  				paint.setStrokeWidth(1);
				  				paint.setColor(Color.GREEN);
				  				paint.setShadowLayer(3f, 3f,3f, Color.BLACK);
					  			
					  			// Bubble centred on the text, with radius half the text width plus
					  			// 5.
					  			canvas.drawCircle(coord.getX()+ (textwidth/2), coord.getY()+(textheight/2), (textwidth/2)+5, paint);
					  			paint.setColor(Color.BLACK);
								paint.setShadowLayer(0f, 1f, 1f, Color.LTGRAY);
							  	canvas.drawText(q.getQuestionText(), coord.getX() , coord.getY(), paint);
				  			} else {
				  				if (!q.isFlagForRemoval()) {
						  			// Bubble colour by operator. Square and square root share
						  			// cyan, and any other operator keeps the black set above.
						  			if (q.getOperand().equals(VisualMathsQuestion.OPERAND_ADD)) {
						  				paint.setColor(Color.rgb(202, 225, 255));
						  			} else if (q.getOperand().equals(VisualMathsQuestion.OPERAND_SUB)) {
						  				paint.setColor(Color.YELLOW);
						  				
						  			} else if (q.getOperand().equals(VisualMathsQuestion.OPERAND_MULT)) {
						  				paint.setColor(Color.rgb(255, 127, 0));
						  			} else if (q.getOperand().equals(VisualMathsQuestion.OPERAND_DIV)) {
						  				paint.setColor(Color.MAGENTA);
						  			} else if (q.getOperand().equals(VisualMathsQuestion.OPERAND_SQ)) {
						  				paint.setColor(Color.CYAN);
						  			} else if (q.getOperand().equals(VisualMathsQuestion.OPERAND_SQROOT)) {
						  				paint.setColor(Color.CYAN);
						  			}
						  			paint.setShadowLayer(3f, 3f,3f, Color.BLACK);
						  			paint.setAntiAlias(true);
						  			canvas.drawCircle(coord.getX()+ (textwidth/2), coord.getY()+(textheight/2), (textwidth/2)+5, paint);
						  			paint.setShadowLayer(0f, 1f, 1f, Color.LTGRAY);
						  			paint.setColor(Color.BLACK);
						  			// A tapped question gets white text instead of black.
						  			if (q.tapped) {
						  				paint.setColor(Color.WHITE);
						  			}
						  			paint.setShader(null);
									canvas.drawText(q.getQuestionText(), coord.getX() , coord.getY(), paint);
				  				}
				  			}
			  			}
		  			}
		  			
		  			//Draw score
					paint.setColor(Color.WHITE);
			  		// Score and lives are drawn only on the play screen, over the questions.
			  		paint.setTextSize(30);
			  		paint.setTypeface(Typeface.SANS_SERIF);
			  		paint.setAntiAlias(true);
					canvas.drawText("Score: " + correctAnswer,10,35,paint);
					
					//Draw lives
					paint.setColor(Color.WHITE);
			  		paint.setTextSize(30);
			  		paint.setTypeface(Typeface.SANS_SERIF);
			  		paint.setAntiAlias(true);
					if (this.lives >= 0) {
						canvas.drawText("Lives: " + this.lives,370,35,paint);
					}
	  			}
	  		}
  		} catch (Exception e) {}
	}

	/**
	 * The size arguments, not the width and height fields, set the off-screen limits. updatebg and
	 * checkLifeUp run on every call, even while paused.
	 */
	public void tick(int displayheight, int displaywidth) {
		updatebg();
		checkLifeUp();
		
		if (!isPaused()) {
			if (gamestarted) {
				// On game over the view change is posted once; after that tick only scrolls the
				// stars.
				if (lives < 0 && !changedView) {
					changeViews();
					changedView = true;
				} else if (lives >= 0) {
					// checkLevel stays true while the score sits on a threshold. The banner shows
					// for 3.5 s, then the score gains one so the check stops matching, and every
					// question is removed. Example: score 15 gives level 2, and after the banner
					// the score is 16 and the screen is empty.
					if (checkLevel()) {
						showLevelText = true;
						if (this.levelDisplayStartTime == 0) {
				  			this.levelDisplayStartTime = System.currentTimeMillis();
				  		}
						levelCurrentTime = System.currentTimeMillis();
				  		levelDuration = levelCurrentTime - levelDisplayStartTime;
				  		if(levelDuration > 3500) {
				  			showLevelText = false;
				  			this.levelDisplayStartTime = 0;
				  			correctAnswer = correctAnswer + 1;
				  			synchronized(questions) {
					  			// Removing the list from itself empties it.
					  			questions.removeAll(questions);
				  			}
				  		}
					} else {
						// While the life-up banner shows, nothing spawns or moves; the else branch
						// only times the banner.
						if (!showLifeUpText) {
							insertQuestion();
							synchronized(questions) {
					  			for (VisualMathsQuestionLarge q : questions) {	
						  			VisualMathsQuestionLarge.Coordinates coord = q.getCoordinates();
						  			VisualMathsQuestionLarge.Speed speed = q.getSpeed();
						  			
						  			// A question pops only if it is still live, not already
						  			// popped, below y = 10, and its answer equals the typed
						  			// number. Resetting currentAnswer to -1 keeps later questions
						  			// with the same answer from popping on this one entry, unless
						  			// their answer is -1.
						  			if (!q.isFlagForRemoval() && !q.isPopit() && (q.getCoordinates().getY() > 10) && (q.getAnswer() == currentAnswer)) {
						  				clearAnswer();
						  				q.setPopit(true);
						  				correctAnswer = correctAnswer + 1;
						  				currentAnswer = -1;
						  				
						  				if (soundOn) {
							  				// The player is created on first use and then reused;
							  				// it needs the activity from setActivity.
							  				if (mp == null) {
							  					mp = MediaPlayer.create(activity, R.raw.sbcorrect);
							  				  }
							  				mp.start();
						  				}
						  			}
						  			// A popped question slides right by its x speed plus 10 each
						  			// frame, and is flagged once it is more than 25 pixels past
						  			// the right edge.
						  			if (q.isPopit()) {
						  				if (coord.getX() > displaywidth + 25) {
						  					q.setFlagForRemoval(true);
						  				} else {
						  					q.setLaserDistance(q.getLaserDistance() + 2);
						  					coord.setY(coord.getY());
						  					coord.setX(coord.getX() + speed.getX() + 10);
						  				}
						  			} else {
							  			// A live question more than 40 pixels below the bottom
							  			// vibrates the device for 500 ms, is flagged, costs a
							  			// life, and is kept for the review list.
							  			if ((coord.getY() > (displayheight + 40)) && (!q.isFlagForRemoval())) {
							  				if (vibrator == null) {
							  					vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
							  				  }
							  				vibrator.vibrate(500);
							  				q.setFlagForRemoval(true);
							  				wrongAnswers = wrongAnswers + 1;
							  				lives = lives - 1;
							  				wrongquestions.add(q);
							  			} else {
							  				coord.setY(coord.getY() + speed.getY());
							  			}
						  			}
					  			}
				  			}
						} else {
							// The life-up banner lasts one second.
							if (this.levelDisplayStartTime == 0) {
					  			this.levelDisplayStartTime = System.currentTimeMillis();
					  		}
							levelCurrentTime = System.currentTimeMillis();
					  		levelDuration = levelCurrentTime - levelDisplayStartTime;
					  		if(levelDuration > 1000) {
					  			showLifeUpText = false;
					  			this.levelDisplayStartTime = 0;
					  		}
						}
					}
				}
			} else {
				// Show the intro before starting the game
				if (this.levelDisplayStartTime == 0) {
		  			this.levelDisplayStartTime = System.currentTimeMillis();
		  		}
				levelCurrentTime = System.currentTimeMillis();
		  		levelDuration = levelCurrentTime - levelDisplayStartTime;
		  		if(levelDuration > 3000) {
		  			this.levelDisplayStartTime = 0;
		  			gamestarted = true;
		  		}
			}
		}
	}
	
	/**
	 * During the level-up banner the stars slide right 2 pixels a frame and wrap at x = 480.
	 * Otherwise, unless paused, they fall 1 pixel (about one frame in five) or 2 pixels, giving a
	 * parallax effect. Past y = 850 a star returns to the top at a new random x.
	 */
	private void updatebg() {
		for (Star star : galaxy.stars) {
			if (showLevelText) {
				star.x += 2;
				if (star.x > 480) {
					star.x = 0;
				}	
			} else {
				if(!isPaused()) {
					int parallax = (int) Math.round(Math.random() * 100);
					if (parallax > 80) {
						star.y ++;
					} else {
						star.y += 2;
					}
					if (star.y > 850) {
						star.y = 0;
						star.x = (int) Math.round(Math.random() * 480);
					}
				}
			}
		}
	}
	
	private void insertQuestion() {
		// Questions that appear per level
  		VisualMathsQuestionLarge question = null;
  		int r;
  		
		// The spawn interval counts wall-clock time from the first call after the previous spawn.
		if (startTime == 0) {
	  		startTime = System.currentTimeMillis();
		}
		currentTime = System.currentTimeMillis();
		duration = currentTime - startTime;
		
  		// Each level sets the spawn interval in ms, the mix of question kinds and their fall speed
  		// in pixels per frame. r = round(random * 100) runs from 0 to 100, so "r > 50" is close to
  		// an even split. Levels past 13 use the default case.
  		switch (level) {
  			case 1:
				if (duration > 2500) {
					question = new VisualMathsQuestionLarge();
					question.generateAdditionQuestion(DIFFICULTY_EASY);
					question.getSpeed().setY(3);
					synchronized(questions) {
						questions.add(question);
					}
					startTime = 0;
				}
				break;
			case 2:
				if (duration > 2500) {
					question = new VisualMathsQuestionLarge();
					r = (int) Math.round(Math.random() * 100);
					if (r > 50) {
						question.generateAdditionQuestion(DIFFICULTY_EASY);
						question.getSpeed().setY(4);
					} else {
						question.generateSubtractionQuestion(DIFFICULTY_EASY);
						question.getSpeed().setY(4);
					}
					synchronized(questions) {
						questions.add(question);
					}
					startTime = 0;
				}
				break;
			case 3:
				if (duration > 2200) {
					question = new VisualMathsQuestionLarge();
					r = (int) Math.round(Math.random() * 100);
					if (r > 80) {
						question.generateAdditionQuestion(DIFFICULTY_MEDIUM);
						question.getSpeed().setY(2);								
					} else {
						question.generateSubtractionQuestion(DIFFICULTY_EASY);
						question.getSpeed().setY(3);
					}
					synchronized(questions) {
						questions.add(question);
					}
					startTime = 0;
				}
				break;
			case 4:
				if (duration > 2100) {
					question = new VisualMathsQuestionLarge();
					r = (int) Math.round(Math.random() * 100);
					if (r > 90) {
						question.generateAdditionQuestion(DIFFICULTY_MEDIUM);
						question.getSpeed().setY(2);
					} else {
						question.generateSubtractionQuestion(DIFFICULTY_EASY);
						question.getSpeed().setY(4);
					}
					synchronized(questions) {
						questions.add(question);
					}
					startTime = 0;
				}
				break;
			case 5:
				if (duration > 1800) {
					question = new VisualMathsQuestionLarge();
					r = (int) Math.round(Math.random() * 100);
					if (r > 50) {
						question.generateDivisionQuestion(DIFFICULTY_MEDIUM);
						question.getSpeed().setY(3);
					} else {
						question.generateMultiplicationQuestion(DIFFICULTY_EASY);
						question.getSpeed().setY(3);
					}
					synchronized(questions) {
						questions.add(question);
					}
					startTime = 0;
				}
				break;
			case 6:
				if (duration > 1800) {
					question = new VisualMathsQuestionLarge();
					r = (int) Math.round(Math.random() * 100);
					// Split: r 67 to 100 gives division, 34 to 66 multiplication, 16 to 33
					// squares, and 0 to 15 square roots.
					if (r > 66) {
						question.generateDivisionQuestion(DIFFICULTY_MEDIUM);
						question.getSpeed().setY(4);
					} else if (r > 33) {
						question.generateMultiplicationQuestion(DIFFICULTY_MEDIUM);
						question.getSpeed().setY(3);
					} else if (r > 15) {
						question.generateSquareQuestion();
						question.getSpeed().setY(3);
					} else {
						question.generateSqRootQuestion();
						question.getSpeed().setY(3);
					}
					synchronized(questions) {
						questions.add(question);
					}
					startTime = 0;
				}
				break;
			case 7:
				if (duration > 2750) {
					question = new VisualMathsQuestionLarge();
					r = (int) Math.round(Math.random() * 100);
					if (r > 66) {
						// No speed is set here, so the question keeps the speed it was created
						// with; the same holds for the first two branches of level 8.
						question.generateAdditionQuestion(DIFFICULTY_HARD);
					} else if (r > 33) {
						question.generateSubtractionQuestion(DIFFICULTY_EASY);
						question.getSpeed().setY(3);
					} else if (r > 15) {
						question.generateSquareQuestion();
						question.getSpeed().setY(3);
					} else {
						question.generateSqRootQuestion();
						question.getSpeed().setY(3);
					}
					synchronized(questions) {
						questions.add(question);
					}
					startTime = 0;
				}
				break;
			case 8:
				if (duration > 2100) {
					question = new VisualMathsQuestionLarge();
					r = (int) Math.round(Math.random() * 100);
					if (r > 75) {
						question.generateAdditionQuestion(DIFFICULTY_MEDIUM);
					} else if (r > 50) {
						question.generateSubtractionQuestion(DIFFICULTY_MEDIUM);
					} else if (r > 25) {
						question.generateDivisionQuestion(DIFFICULTY_MEDIUM);
						question.getSpeed().setY(3);
					} else {
						question.generateMultiplicationQuestion(DIFFICULTY_MEDIUM);
						question.getSpeed().setY(3);
					}
					synchronized(questions) {
						questions.add(question);
					}
					startTime = 0;
				}
				break;
			case 9:
				if (duration > 2000) {
					question = new VisualMathsQuestionLarge();
					r = (int) Math.round(Math.random() * 100);
					if (r > 85) {
						question.generateAdditionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(2);
					} else if (r > 60) {
						question.generateSubtractionQuestion(DIFFICULTY_MEDIUM);
						question.getSpeed().setY(2);
					} else if (r > 45) {
						question.generateDivisionQuestion(DIFFICULTY_MEDIUM);
						question.getSpeed().setY(3);
					} else if (r > 25) {
						question.generateMultiplicationQuestion(DIFFICULTY_MEDIUM);
						question.getSpeed().setY(3);
					} else {
						question.generateMixedSquareQuestion();
						question.getSpeed().setY(2);
					}
					synchronized(questions) {
						questions.add(question);
					}
					startTime = 0;
				}
				break;
			case 10:
				if (duration > 2000) {
					question = new VisualMathsQuestionLarge();
					r = (int) Math.round(Math.random() * 100);
					if (r > 75) {
						question.generateDivisionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(5);
					} else if (r > 50) {
						question.generateMultiplicationQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(4);
					} else {
						question.generateMixedSquareQuestion();
						question.getSpeed().setY(2);
					}
					synchronized(questions) {
						questions.add(question);
					}
					startTime = 0;
				}
				break;
			case 11:
				if (duration > 2000) {
					question = new VisualMathsQuestionLarge();
					r = (int) Math.round(Math.random() * 100);
					if (r > 50) {
						question.generateAdditionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(3);
					} else {
						question.generateSubtractionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(2);
					}
					synchronized(questions) {
						questions.add(question);
					}
					startTime = 0;
				}
				break;
			case 12:
				if (duration > 2500) {
					question = new VisualMathsQuestionLarge();
					r = (int) Math.round(Math.random() * 100);
					if (r > 50) {
						question.generateMultiplicationQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(5);
					} else {
						question.generateAdditionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(4);
					}
					synchronized(questions) {
						questions.add(question);
					}
					startTime = 0;
				}
				break;
			case 13:
				if (duration > 2200) {
					question = new VisualMathsQuestionLarge();
					r = (int) Math.round(Math.random() * 100);
					if (r > 75) {
						question.generateAdditionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(3);
					} else if (r > 50) {
						question.generateSubtractionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(3);
					} else if (r > 25) {
						question.generateDivisionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(3);
					} else {
						question.generateMultiplicationQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(4);
					}
					synchronized(questions) {
						questions.add(question);
					}
					startTime = 0;
				}
				break;
			default:
				if (duration > 2000) {
					question = new VisualMathsQuestionLarge();
					r = (int) Math.round(Math.random() * 100);
					if (r > 75) {
						question.generateAdditionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(3);
					} else if (r > 50) {
						question.generateSubtractionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(3);
					} else if (r > 25) {
						question.generateDivisionQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(5);
					} else if (r > 15) {
						question.generateMultiplicationQuestion(DIFFICULTY_HARD);
						question.getSpeed().setY(5);
					} else if (r > 10) {
						question.generateSqRootQuestion();
						question.getSpeed().setY(5);
					} else {
						question.generateMixedSquareQuestion();
						question.getSpeed().setY(3);
					} 
					
					synchronized(questions) {
						questions.add(question);
					}
					startTime = 0;
				}
  		}
	}
	
	/**
	 * True while the score equals a level threshold: 15, 30, 40, then every 20 from 60 to 260. The
	 * level rises only on the first such call, while showLevelText is still false; tick sets it
	 * true right after. The score matches no threshold after 260, so the level stops rising there.
	 */
	private boolean checkLevel() {
		boolean levelUp = false;
		
		if (correctAnswer == 15 || correctAnswer == 30 || correctAnswer == 40 
				|| correctAnswer == 60 || correctAnswer == 80 || correctAnswer == 100
				|| correctAnswer == 120 || correctAnswer == 140 || correctAnswer == 160
				|| correctAnswer == 180 || correctAnswer == 200 || correctAnswer == 220
				|| correctAnswer == 240 || correctAnswer == 260) {
			levelUp = true;
			if (!showLevelText) {
  				level = level + 1;
  				// The level-up sound player is created once on first use and then reused.
  				if (soundOn) {
  					if (mp2 == null) {
  						mp2 = MediaPlayer.create(activity, R.raw.sblevelup);
	  				  }
  					mp2.start();
  				}
  			}
		}
  		return levelUp;
	}
	
	private boolean checkLifeUp() {
		boolean lifeup = false;
		// Each nonzero multiple of 75 adds a life and starts the one-second banner. The extra
		// point moves the score off the multiple, so the next call does not fire again. Example:
		// 75 becomes 76 and lives rise by one.
		if ((correctAnswer != 0) && (correctAnswer % 75 == 0)) {//Every 75 answers get a new life
			if (!showLifeUpText) {
				lifeup = true;
				showLifeUpText = true;
				lives = lives+1;
				correctAnswer = correctAnswer + 1;
			}
		}
		return lifeup;
	}
	
	public void setTextEntryView(final TextView t) {
		textEntryView = t; 
		
	}
	
	/**
	 * Button 99 clears the entry. Any other value is appended as a digit on the GUI thread, and
	 * currentAnswer is set there. Entries longer than three characters are dropped: "4" then "2"
	 * gives 42, and a fourth digit is ignored.
	 */
	public void buttonPressed(final int button) {
		if (button == 99) { 
			guiThread.post( new Runnable() { public void run() { textEntryView.setText(""); }} );
			currentAnswer = -1;
		} else {
			guiThread.post( new Runnable() { public void run() { 
				String existing = textEntryView.getText() + Integer.toString(button);
				if (existing.length() <= 3) {
					textEntryView.setText(existing);
					currentAnswer = Integer.parseInt(existing);
				}
			}} );
		}
	}
	
	/**
	 * Only the displayed text is cleared; callers reset currentAnswer themselves, as tick does
	 * with -1.
	 */
	public void clearAnswer() {
		guiThread.post( new Runnable() { public void run() { textEntryView.setText(""); }} );
	}
	
	public void setGUIThread(Handler guiThread) {
		this.guiThread = guiThread;
	}
	
	public void setActivity(SpaceBlaster main) {
		this.activity = main;
	}
	
	/**
	 * Posted to the GUI thread, passing the final score to the activity.
	 */
	public void changeViews() {
		this.guiThread.post(new Runnable() { public void run() { activity.changeViews(correctAnswer);}});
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
