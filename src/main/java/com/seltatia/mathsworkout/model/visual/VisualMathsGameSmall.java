/*
 * Runs an arcade maths round on a starfield: arithmetic bubbles fall down a small canvas and the
 * player types a number to shoot the matching one. tick advances the state and draw renders it,
 * while key presses arrive through buttonPressed and changes to the answer field go through the
 * Handler given to setGUIThread. tick moves the stars, spawns questions for the current level in
 * insertQuestion, matches the typed number against falling questions, counts misses against lives
 * and runs the timed Level Up and Life up screens. The questions list is shared by tick and draw
 * and is locked on itself whenever it is iterated or changed. setGUIThread and setActivity must be
 * called before play, because sounds, vibration, the answer field and the end-of-game switch all
 * depend on them.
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
 * Holds all round state in fields: tick changes them, draw only reads them apart from the shared
 * Paint, and runnables posted to the GUI handler write the typed answer.
 */
public class VisualMathsGameSmall extends VisualMathsGame {

	public static final String PREFS_FILE = "MathsWorkout.prefs";

	public static double APP_VERSION = 0.936;
	/**
	 * Difficulty codes passed to the question generators in insertQuestion; higher levels mix in
	 * MEDIUM and HARD questions.
	 */
	public static int DIFFICULTY_EASY = 1;
	public static int DIFFICULTY_MEDIUM = 2;
	public static int DIFFICULTY_HARD = 3;

	public static int PASS_EASY_TIME = 23;
	public static int PASS_MEDIUM_TIME = 38;
	public static int PASS_HARD_TIME = 44;

	// Game
	private SpaceBlaster activity;
	/**
	 * Set once the end-of-game view switch has been posted, so tick requests it only once even
	 * though lives stays below zero on every later tick.
	 */
	private boolean changedView;
	private String gamemode = "";
    private int numQuestions = -1;
    private int questionPosition = 0;
    /**
     * Questions currently in play. Both tick and draw iterate it under a lock on the list itself,
     * and entries flagged for removal stay in it until the level-up pause empties it.
     */
    ArrayList<VisualMathsQuestionSmall> questions = null;
    /**
     * Questions that fell off the bottom of the screen; the Game Over screen lists them with their
     * answers.
     */
    ArrayList<VisualMathsQuestionSmall> wrongquestions = null;
    private VisualMathsQuestionSmall currentQuestion = null;
    private long startTime = 0;
    private long stopTime = 0;
    /**
     * The score. Besides one point per hit it gains a bonus point at each level change and at each
     * extra life, and checkLevel and checkLifeUp both react to its exact value.
     */
    private int correctAnswer = 0;
    private int wrongAnswers;
    private int level = 1;
    /**
     * Starts at 1 and the game ends only when it drops below zero, so a player with no extra lives
     * gets two misses; at 0 play continues and the HUD shows Lives: 0.
     */
    private int lives = 1;
    /**
     * False during the three-second Get Ready screen at the start of a round.
     */
    boolean gamestarted = false;
    /**
     * The number typed so far, written by runnables on the GUI handler and read by tick; tick and
     * the clear button store -1 so that no question matches.
     */
    private int currentAnswer;

    private boolean paused = false;
    private boolean soundOn = true;
    private TextView textEntryView;
    private Handler guiThread;

    private long currentTime;
    private long duration;
    private long levelDuration;
	private long levelCurrentTime;
    /**
     * Start time of whichever timed screen is showing (Get Ready, Level Up or Life up). 0 means no
     * timer is running, and each screen resets it to 0 when it ends so the next one starts fresh.
     */
    private long levelDisplayStartTime;

    private Vibrator vibrator;

    MediaPlayer mp;
    MediaPlayer mp2;

    /**
     * While true, draw shows only the Level Up text, tick neither spawns nor moves questions, and
     * updatebg scrolls the stars sideways.
     */
    private boolean showLevelText;
    /**
     * While true, draw shows only the Life up text and tick pauses spawning and movement for about
     * one second.
     */
    private boolean showLifeUpText;

	private Galaxy galaxy;
	private Paint paint;

    /**
     * Creates the empty question lists and a galaxy of randomly placed stars; the activity, GUI
     * handler and answer field are supplied later through their setters.
     */
    public VisualMathsGameSmall() {
        questions = new ArrayList<VisualMathsQuestionSmall>();
        wrongquestions = new ArrayList<VisualMathsQuestionSmall>();
        galaxy = new Galaxy();
        paint = new Paint();
	}

    @Override
    public int getCorrectAnswer() {
    	return correctAnswer;
    }

	/**
	 * Renders one frame in a fixed priority: the starfield always, then exactly one of Get Ready,
	 * Tap to resume, Game Over, Level Up or Life up, each returning early, and otherwise the live
	 * questions plus the score and lives HUD. A single Paint is reused, so each section sets its
	 * own colour, size and typeface before drawing. Any exception thrown while drawing is caught
	 * and ignored, which ends that frame early.
	 */
	@Override
	public void draw(Canvas canvas) {
        try {
            canvas.drawColor(Color.BLACK);
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            for (Star s : galaxy.stars) {

                paint.setColor(Color.WHITE);
                // Picks white or light grey for each star on every frame, which makes the stars
                // twinkle; Math.round over 0..100 means values 51 to 100 give white, roughly half
                // the time.
                int rand = (int) Math.round(Math.random() * 100);
                if (rand > 50)
                    canvas.drawCircle(s.x, s.y, s.size, paint);
                else {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawCircle(s.x, s.y, s.size, paint);
                }

            }
            // Until tick sets gamestarted, only the title and Get Ready text are drawn over the
            // stars.
            if (!gamestarted) {
                paint.setColor(Color.WHITE);//color = white
                paint.setTextSize(30);
                paint.setTypeface(Typeface.SERIF);
                canvas.drawText("Math Blaster", 25, 100, paint);

                paint.setTextSize(25);
                paint.setColor(Color.LTGRAY);
                canvas.drawText("Get Ready!", 55, 160, paint);

                return;
            }
            if (isPaused()) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(30);
                paint.setTypeface(Typeface.SERIF);
                canvas.drawText("Tap to resume", 25, 140, paint);
                return;
            }
            // Game Over screen, shown once lives drops below zero; it lists every missed question
            // with its answer, one line every 28 pixels starting at y 165.
            if (lives < 0) {
                //wrongquestions
                paint.setColor(Color.WHITE);//color = white
                paint.setTextSize(40);
                paint.setTypeface(Typeface.SERIF);
                canvas.drawText("Game Over", 16, 60, paint);


                paint.setTextSize(18);
                paint.setColor(Color.LTGRAY);
                float textwidth = paint.measureText("Final Score: " + correctAnswer);

                canvas.drawText("Final Score: " + correctAnswer + " points", 90 - (textwidth / 2), 100, paint);
                paint.setColor(Color.WHITE);
                canvas.drawText("Review", 120 - (paint.measureText("Review") / 2), 135, paint);
                paint.setColor(Color.LTGRAY);
                int pos = 165;
                for (VisualMathsQuestionSmall q : wrongquestions) {
                    // Each review line is centred on x 120 by subtracting half of its measured
                    // width.
                    textwidth = paint.measureText(q.getQuestionText() + " = " + q.getAnswer());

                    canvas.drawText(q.getQuestionText() + " = " + q.getAnswer(), 120 - (textwidth / 2), pos, paint);
                    pos += 28;
                }

                return;

            }
            if (showLevelText) {

                paint.setColor(Color.WHITE);//color = white
                paint.setTextSize(40);
                paint.setTypeface(Typeface.SERIF);
                paint.setAntiAlias(true);
                canvas.drawText("Level Up!", 30, 140, paint);
                return;
            } else if (showLifeUpText) {
                paint.setColor(Color.WHITE);//color = white
                paint.setTextSize(40);
                paint.setTypeface(Typeface.SERIF);
                paint.setAntiAlias(true);

                canvas.drawText("Life up!", 47, 145, paint);
                return;
            }
            // Locked on the list so tick cannot add, move or clear questions while this loop
            // iterates.
            synchronized (questions) {
                for (VisualMathsQuestionSmall q : questions) {

                    VisualMathsQuestionSmall.Coordinates coords = q.getCoordinates();

                    paint.setColor(Color.BLACK);
                    paint.setTextSize(25);
                    paint.setTypeface(Typeface.SERIF);
                    paint.setAntiAlias(true);

                    float textwidth = paint.measureText(q.getQuestionText());
                    // Android font ascent is negative and descent positive, so this sum is
                    // normally negative, and adding half of it to the baseline y lifts the circle
                    // centre toward the middle of the glyphs. Example: ascent -23 and descent 6
                    // give -17, so the centre sits 8.5 pixels above the baseline.
                    float textheight = paint.getFontMetricsInt().ascent + paint.getFontMetricsInt().descent;


                    // A popped question keeps being drawn in green as it flies right. The red
                    // laser from the fixed point 130,220 to its centre shows only while its laser
                    // distance, which tick raises by 2 per tick, is below 10.
                    if (q.isPopit()) {

                        if (!q.isFlagForRemoval() && q.getLaserDistance() < 10) {
                            paint.setColor(Color.RED);
                            paint.setStrokeWidth(3);
                            canvas.drawLine(130, 220, coords.getX() + (textwidth / 2), coords.getY(), paint);
                        }
                        paint.setStrokeWidth(1);
                        paint.setColor(Color.GREEN);
                        paint.setShadowLayer(3, 3, 3, Color.BLACK);
                        // The radius is half the text width plus 5, so the bubble just encloses
                        // the question text.
                        canvas.drawCircle(coords.getX() + (textwidth / 2), coords.getY() + (textheight / 2), (textwidth / 2) + 5, paint);

                        paint.setColor(Color.BLACK);
                        paint.setShadowLayer(0, 1, 1, Color.LTGRAY);

                        canvas.drawText(q.getQuestionText(), coords.getX(), coords.getY(), paint);
                    } else {
                        // An unpopped question flagged for removal has fallen past the bottom of
                        // the screen and is not drawn any more.
                        if (!q.isFlagForRemoval()) {
                            // The bubble colour shows the operation; an operand matching none of
                            // these keeps the black colour set above.
                            if (q.getOperand().equals(VisualMathsQuestion.OPERAND_ADD)) {
                                paint.setColor(Color.rgb(202, 225, 255));  //light blue
                            } else if (q.getOperand().equals(VisualMathsQuestion.OPERAND_SUB)) {
                                paint.setColor(Color.YELLOW);
                            } else if (q.getOperand().equals(VisualMathsQuestion.OPERAND_MULT)) {
                                paint.setColor(Color.rgb(255, 127, 0)); //orange
                            } else if (q.getOperand().equals(VisualMathsQuestion.OPERAND_DIV)) {
                                paint.setColor(Color.MAGENTA);
                            } else if (q.getOperand().equals(VisualMathsQuestion.OPERAND_SQ)) {
                                paint.setColor(Color.CYAN);
                            } else if (q.getOperand().equals(VisualMathsQuestion.OPERAND_SQROOT)) {
                                paint.setColor(Color.CYAN);
                            }
                            paint.setShadowLayer(3, 3, 3, Color.BLACK);
                            paint.setAntiAlias(true);

                            canvas.drawCircle(coords.getX() + (textwidth / 2), coords.getY() + (textheight / 2), (textwidth / 2) + 5, paint);
                            paint.setShadowLayer(0, 1, 1, Color.LTGRAY);// SetShadowLayer(radius, x, y, color)
                            paint.setColor(Color.BLACK);
                            // White text is used when the question's tapped field is set;
                            // otherwise the text is black.
                            if (q.tapped)
                                paint.setColor(Color.WHITE);
                            paint.setShader(null);

                            canvas.drawText(q.getQuestionText(), coords.getX(), coords.getY(), paint);
                        }
                    }
                }
            }
            // The score and lives HUD appears only on the normal play screen, because every other
            // screen returns earlier.
            paint.setColor(Color.WHITE);//color = white
            paint.setTextSize(15);
            paint.setTypeface(Typeface.SANS_SERIF);
            paint.setAntiAlias(true);
            canvas.drawText("Score: " + correctAnswer, 5, 20, paint);

            paint.setColor(Color.WHITE);//color = white
            paint.setTextSize(15);
            paint.setTypeface(Typeface.SANS_SERIF);
            paint.setAntiAlias(true);
            if (lives >= 0)
                canvas.drawText("Lives: " + lives, 190, 20, paint);




        } catch (Exception ex) {

        }
    }

	/**
	 * Advances the game by one step, using the screen size for the off-screen limits. updatebg and
	 * checkLifeUp run first on every call, even while paused. The rest is a state machine: the Get
	 * Ready timer, then the end-of-game handling, then the Level Up pause, the Life up pause, or
	 * normal play, where a question may spawn and each question is matched, moved or counted as
	 * missed. The three timed screens share levelDisplayStartTime, so only one of them is timed at
	 * once.
	 */
	@Override
	public void tick(int screenheight, int screenwidth) {
        updatebg();
        checkLifeUp();

        if (!isPaused()) {
            if (!gamestarted) {

                // Get Ready lasts just over 3000 ms from the first unpaused tick; resetting the
                // timer to 0 lets a later Level Up or Life up timer start from scratch.
                if (levelDisplayStartTime == 0) {
                    levelDisplayStartTime = System.currentTimeMillis();
                }
                levelCurrentTime = System.currentTimeMillis();
                levelDuration = (levelCurrentTime - levelDisplayStartTime);
                if (levelDuration > 3000) {
                    levelDisplayStartTime = 0;
                    gamestarted = true;
                }
            }
            else {
                // changedView stops the switch to the end screen from being posted again on every
                // later tick.
                if (lives < 0 && !changedView) {
                    changeViews();
                    changedView = true;
                } else if (lives >= 0) {
                    // checkLevel keeps returning true while the score sits on a threshold, so this
                    // branch holds the Level Up screen. After 3500 ms the bonus point moves the
                    // score off the threshold and the board is emptied for the new level. Example:
                    // a score of 15 shows Level Up, then becomes 16 with no questions left in
                    // play.
                    if (checkLevel()) {

                        showLevelText = true;

                        if (levelDisplayStartTime == 0) {
                            levelDisplayStartTime = System.currentTimeMillis();
                        }
                        levelCurrentTime = System.currentTimeMillis();
                        levelDuration = (levelCurrentTime - levelDisplayStartTime);

                        if (levelDuration > 3500) {
                            showLevelText = false;
                            levelDisplayStartTime = 0;
                            correctAnswer++; //add one for level

                            synchronized (questions) {
                                questions.removeAll(questions);
                            }
                        }

                    } else if (showLifeUpText) {
                        if (levelDisplayStartTime == 0) {
                            levelDisplayStartTime = System.currentTimeMillis();
                        }
                        levelCurrentTime = System.currentTimeMillis();
                        levelDuration = (levelCurrentTime - levelDisplayStartTime);

                        if (levelDuration > 1000) {
                            showLifeUpText = false;
                            levelDisplayStartTime = 0;
                        }
                    } else {
                        // Normal play: possibly spawn one question, then visit every question
                        // once.
                        insertQuestion();
                        synchronized (questions) {
                            for (VisualMathsQuestionSmall q : questions) {

                                VisualMathsQuestionSmall.Coordinates coords = q.getCoordinates();
                                VisualMathsQuestionSmall.Speed speed = q.getSpeed();

                                // Only a question that is not flagged, not popped and has moved
                                // below y 10 can be hit by the typed answer.
                                if (!q.isFlagForRemoval() && q.isPopit() == false && q.getCoordinates().getY() > 10) {

                                    if (q.getAnswer() == currentAnswer) {

                                        clearAnswer();

                                        q.setPopit(true);

                                        correctAnswer++;
                                        // Storing -1 means later questions in this same pass no
                                        // longer match, so one typed answer pops only the first
                                        // matching question in list order.
                                        currentAnswer = -1; //reset current answer

                                        if (soundOn) {
                                            // The player is created from the activity on the first
                                            // hit and then reused, so setActivity must be called
                                            // before play.
                                            if (mp == null)
                                                mp = MediaPlayer.create(activity, R.raw.sbcorrect);
                                            mp.start();
                                        }

                                    }
                                }

                                // Popped questions slide right by their X speed plus 10 each tick
                                // while the laser distance grows, and are flagged once they pass
                                // screenwidth + 25.
                                if (q.isPopit()) {
                                    //animate to right
                                    if (coords.getX() > screenwidth + 25) {
                                        q.setFlagForRemoval(true);
                                    } else {
                                        q.setLaserDistance(q.getLaserDistance() + 2);

                                        coords.setY(coords.getY());
                                        coords.setX(coords.getX() + speed.getX() + 10);
                                    }
                                } else if (coords.getY() > screenheight + 40 && !q.isFlagForRemoval()) {
                                    if (vibrator == null)
                                        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(500);
                                    q.setFlagForRemoval(true);
                                    wrongAnswers++;
                                    lives--;
                                    wrongquestions.add(q);
                                } else {
                                    // Falling questions move down by their Y speed, which
                                    // insertQuestion sets for each level.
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
	 * Moves the 50 background stars. During Level Up they scroll right 2 pixels per tick and wrap
	 * from past 350 back to 0. Otherwise, unless paused, each star drifts down 1 pixel (when rand
	 * is 81 to 100) or 2 pixels, and a star past 350 restarts at the top at a new random x from 0
	 * to 340. Because the Level Up check comes first, that scroll continues even while paused.
	 */
	private void updatebg() {
		for(Star s : galaxy.stars) {
            if(showLevelText){
                s.x += 2;
                if (s.x > 350)
                    s.x = 0;
            }else if(!isPaused()){
                int rand = (int)Math.round( Math.random() * 100);

                if(rand > 80)
                    s.y++;
                else
                    s.y+=2;

                if (s.y > 350){
                    s.y = 0;
                    s.x = (int)Math.round( Math.random() * 340);
                }
            }
		}
	}

    /**
     * Spawns at most one question per call, once the time since the last spawn passes the current
     * level's interval, which ranges from 1800 to 2750 ms. startTime 0 means the interval is not
     * running yet: the first call sets it, and each spawn resets it to 0, so the next interval
     * counts from the following call. Each level picks the question type from r =
     * Math.round(random * 100), which runs from 0 to 100, and sets the new question's vertical
     * speed; levels above 13 use the default mix.
     */
    private void insertQuestion() {
        if (startTime == 0)
            startTime = System.currentTimeMillis();
        currentTime = System.currentTimeMillis();

        duration = (currentTime - startTime);

        //insert new questions based on level
        switch (level) {

            case 1:
                if ((duration > 2500) ) {
                    VisualMathsQuestionSmall question1;
                    question1 = new VisualMathsQuestionSmall();
                    question1.generateAdditionQuestion(DIFFICULTY_EASY);
                    VisualMathsQuestionSmall.Speed speed;
                    speed = question1.getSpeed();
                    speed.setY(1);
                    synchronized (questions) {
                        questions.add(question1);
                    }
                    startTime = 0;
                }
                break;
            case 2:
                if ((duration > 2500) ) {
                    VisualMathsQuestionSmall question1;
                    question1 = new VisualMathsQuestionSmall();

                    // Level 2: r from 51 to 100 gives a faster easy addition at speed 2, anything
                    // lower a slower easy subtraction.
                    int r = (int)Math.round( Math.random() * 100);

                    if (r > 50){
                        question1.generateAdditionQuestion(DIFFICULTY_EASY);
                        VisualMathsQuestionSmall.Speed speed;
                        speed = question1.getSpeed();
                        speed.setY(2);
                    }
                    else{
                        question1.generateSubtractionQuestion(DIFFICULTY_EASY);
                        VisualMathsQuestionSmall.Speed speed;
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }


                    synchronized (questions) {
                        questions.add(question1);
                    }
                    startTime = 0;
                }
                break;
            case 3:
                if ((duration > 2200) ) {
                    VisualMathsQuestionSmall question1;
                    question1 = new VisualMathsQuestionSmall();

                    int r = (int)Math.round( Math.random() * 100);
                    VisualMathsQuestionSmall.Speed speed;

                    if (r > 80){
                        question1.generateAdditionQuestion(DIFFICULTY_MEDIUM);
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }
                    else{
                        question1.generateSubtractionQuestion(DIFFICULTY_EASY);
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }

                    synchronized (questions) {
                        questions.add(question1);
                    }
                    startTime = 0;
                }
                break;
            case 4:
                if ((duration > 2100) ) {
                    VisualMathsQuestionSmall question1;
                    question1 = new VisualMathsQuestionSmall();

                    int r = (int)Math.round( Math.random() * 100);
                    VisualMathsQuestionSmall.Speed speed;

                    if (r > 90){
                        question1.generateAdditionQuestion(DIFFICULTY_MEDIUM);
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }
                    else{
                        question1.generateSubtractionQuestion(DIFFICULTY_EASY);
                        speed = question1.getSpeed();
                        speed.setY(2);
                    }

                    synchronized (questions) {
                        questions.add(question1);
                    }
                    startTime = 0;
                }
                break;
            case 5:
                if ((duration > 1800) ) {
                    VisualMathsQuestionSmall question1;
                    question1 = new VisualMathsQuestionSmall();

                    int r = (int)Math.round( Math.random() * 100);
                    VisualMathsQuestionSmall.Speed speed;

                    if (r > 50){
                        question1.generateDivisionQuestion(DIFFICULTY_MEDIUM);
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }
                    else{
                        question1.generateMultiplicationQuestion(DIFFICULTY_EASY);
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }


                    synchronized (questions) {
                        questions.add(question1);
                    }
                    startTime = 0;
                }
                break;
            case 6:
                if ((duration > 1800) ) {
                    VisualMathsQuestionSmall question1;
                    question1 = new VisualMathsQuestionSmall();

                    int r = (int)Math.round( Math.random() * 100);
                    VisualMathsQuestionSmall.Speed speed;

                    // Level 6 buckets: 67 to 100 gives division at speed 2, 34 to 66
                    // multiplication, 16 to 33 a square and 0 to 15 a square root.
                    if (r > 66){
                        question1.generateDivisionQuestion(DIFFICULTY_MEDIUM);
                        speed = question1.getSpeed();
                        speed.setY(2);
                    }
                    else if (r > 33){
                        question1.generateMultiplicationQuestion(DIFFICULTY_MEDIUM);
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }
                    else if (r > 15){
                        question1.generateSquareQuestion();
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }
                    else{
                        question1.generateSqRootQuestion();
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }

                    synchronized (questions) {
                        questions.add(question1);
                    }
                    startTime = 0;
                }
                break;
            case 7:
                if ((duration > 2750) ) {
                    VisualMathsQuestionSmall question1;
                    question1 = new VisualMathsQuestionSmall();

                    int r = (int)Math.round( Math.random() * 100);
                    VisualMathsQuestionSmall.Speed speed;

                    // This addition sets no speed, so it keeps whatever vertical speed a new
                    // question already has.
                    if (r > 66){
                        question1.generateAdditionQuestion(DIFFICULTY_HARD);
                    }
                    else if (r > 33){
                        question1.generateSubtractionQuestion(DIFFICULTY_EASY);
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }
                    else if (r > 15){
                        question1.generateSquareQuestion();
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }
                    else{
                        question1.generateSqRootQuestion();
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }

                    synchronized (questions) {
                        questions.add(question1);
                    }
                    startTime = 0;
                }
                break;
            case 8:
                if ((duration > 2100) ) {
                    VisualMathsQuestionSmall question1;
                    question1 = new VisualMathsQuestionSmall();

                    int r = (int)Math.round( Math.random() * 100);
                    VisualMathsQuestionSmall.Speed speed;

                    // Addition and subtraction in this level also keep the new question's own
                    // vertical speed.
                    if (r > 75){
                        question1.generateAdditionQuestion(DIFFICULTY_MEDIUM);
                    }
                    else if (r > 50){
                        question1.generateSubtractionQuestion(DIFFICULTY_MEDIUM);
                    }
                    else if (r > 25){
                        question1.generateDivisionQuestion(DIFFICULTY_MEDIUM);
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }
                    else{
                        question1.generateMultiplicationQuestion(DIFFICULTY_MEDIUM);
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }

                    synchronized (questions) {
                        questions.add(question1);
                    }
                    startTime = 0;
                }
                break;
            case 9:
                if ((duration > 2000) ) {
                    VisualMathsQuestionSmall question1;
                    question1 = new VisualMathsQuestionSmall();

                    int r = (int)Math.round( Math.random() * 100);
                    VisualMathsQuestionSmall.Speed speed;

                    if (r > 85){
                        question1.generateAdditionQuestion(DIFFICULTY_HARD);
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }
                    else if (r > 60){
                        question1.generateSubtractionQuestion(DIFFICULTY_MEDIUM);
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }
                    else if (r > 45){
                        question1.generateDivisionQuestion(DIFFICULTY_MEDIUM);
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }
                    else if (r > 25){
                        question1.generateMultiplicationQuestion(DIFFICULTY_MEDIUM);
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }
                    else {
                        question1.generateMixedSquareQuestion();
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }

                    synchronized (questions) {
                        questions.add(question1);
                    }
                    startTime = 0;
                }
                break;
            case 10:
                if ((duration > 2000) ) {
                    VisualMathsQuestionSmall question1;
                    question1 = new VisualMathsQuestionSmall();

                    int r = (int)Math.round( Math.random() * 100);
                    VisualMathsQuestionSmall.Speed speed;

                    if (r > 75){
                        question1.generateDivisionQuestion(DIFFICULTY_HARD);
                        speed = question1.getSpeed();
                        speed.setY(3);
                    }
                    else if (r > 50){
                        question1.generateMultiplicationQuestion(DIFFICULTY_HARD);
                        speed = question1.getSpeed();
                        speed.setY(2);
                    }
                    else {
                        question1.generateMixedSquareQuestion();
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }

                    synchronized (questions) {
                        questions.add(question1);
                    }
                    startTime = 0;
                }
                break;
            case 11:
                if ((duration > 2000) ) {
                    VisualMathsQuestionSmall question1;
                    question1 = new VisualMathsQuestionSmall();

                    int r = (int)Math.round( Math.random() * 100);
                    VisualMathsQuestionSmall.Speed speed;

                    if (r > 50){
                        question1.generateAdditionQuestion(DIFFICULTY_HARD);
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }
                    else{
                        question1.generateSubtractionQuestion(DIFFICULTY_HARD);
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }

                    synchronized (questions) {
                        questions.add(question1);
                    }
                    startTime = 0;
                }
                break;
            case 12:
                if ((duration > 2500) ) {
                    VisualMathsQuestionSmall question1;
                    question1 = new VisualMathsQuestionSmall();

                    int r = (int)Math.round( Math.random() * 100);
                    VisualMathsQuestionSmall.Speed speed;

                    if (r > 50){
                        question1.generateMultiplicationQuestion(DIFFICULTY_HARD);
                        speed = question1.getSpeed();
                        speed.setY(3);

                    }
                    else{
                        question1.generateAdditionQuestion(DIFFICULTY_HARD);
                        speed = question1.getSpeed();
                        speed.setY(2);
                    }

                    synchronized (questions) {
                        questions.add(question1);
                    }
                    startTime = 0;
                }
                break;
            case 13:
                if ((duration > 2200) ) {
                    VisualMathsQuestionSmall question1;
                    question1 = new VisualMathsQuestionSmall();

                    int r = (int)Math.round( Math.random() * 100);
                    VisualMathsQuestionSmall.Speed speed;

                    if (r > 75){
                        question1.generateAdditionQuestion(DIFFICULTY_HARD);
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }
                    else if (r > 50) {
                        question1.generateSubtractionQuestion(DIFFICULTY_HARD);
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }
                    else if (r > 25) {
                        question1.generateDivisionQuestion(DIFFICULTY_HARD);
                        speed = question1.getSpeed();
                        speed.setY(2);
                    }
                    else {
                        question1.generateMultiplicationQuestion(DIFFICULTY_HARD);
                        speed = question1.getSpeed();
                        speed.setY(2);
                    }

                    synchronized (questions) {
                        questions.add(question1);
                    }
                    startTime = 0;
                }
                break;
            // Any level past 13 uses this mix, in which division, multiplication and square roots
            // fall at speed 3.
            default:
                if ((duration > 2000) ) {
                    VisualMathsQuestionSmall question1;
                    question1 = new VisualMathsQuestionSmall();

                    int r = (int)Math.round( Math.random() * 100);
                    VisualMathsQuestionSmall.Speed speed;

                    if (r > 75){
                        question1.generateAdditionQuestion(DIFFICULTY_HARD);
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }
                    else if (r > 50) {
                        question1.generateSubtractionQuestion(DIFFICULTY_HARD);
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }
                    else if (r > 25) {
                        question1.generateDivisionQuestion(DIFFICULTY_HARD);
                        speed = question1.getSpeed();
                        speed.setY(3);
                    }
                    else if (r > 15) {
                        question1.generateMultiplicationQuestion(DIFFICULTY_HARD);
                        speed = question1.getSpeed();
                        speed.setY(3);
                    }
                    else if (r > 10) {
                        question1.generateSqRootQuestion();
                        speed = question1.getSpeed();
                        speed.setY(3);
                    }else {
                        question1.generateMixedSquareQuestion();
                        speed = question1.getSpeed();
                        speed.setY(1);
                    }

                    synchronized (questions) {
                        questions.add(question1);
                    }
                    startTime = 0;
                }
                break;
        }

    }

	/**
	 * Reports whether the score equals a level threshold: 15, 30, 40 and then every 20 up to 260.
	 * level rises and the level-up sound plays only while showLevelText is still false, that is on
	 * the first tick at a threshold, because tick sets showLevelText right after. Example: at a
	 * score of 30, level goes from 2 to 3 once, even though this returns true on every tick of the
	 * 3500 ms pause.
	 */
	private boolean checkLevel() {
        boolean newLevel = false;
        if (correctAnswer == 15 || correctAnswer == 30 || correctAnswer == 40 || correctAnswer == 60 ||
                correctAnswer == 80 || correctAnswer == 100 || correctAnswer == 120 ||
                correctAnswer == 140 || correctAnswer == 160 || correctAnswer == 180 ||
                correctAnswer == 200 || correctAnswer == 220 || correctAnswer == 240 || correctAnswer == 260) {
            if (!showLevelText) {
                level++;

                if (soundOn) {
                    if (mp2 == null)
                        mp2 = MediaPlayer.create(activity, R.raw.sblevelup);
                    mp2.start();
                }
            }
            newLevel = true;
        }

        return newLevel;

	}

    /**
     * Grants an extra life at every nonzero multiple of 75 in the score and adds a point, so the
     * score leaves that multiple and the grant happens once. Example: a score of 75 gives one more
     * life and a score of 76, and showLifeUpText starts the one-second banner. Since every score
     * change is a step of one, each multiple of 75 is reached.
     */
    private boolean checkLifeUp() {

        boolean newLife = false;

        if (correctAnswer != 0 && correctAnswer % 75 == 0 && !showLifeUpText) {
            showLifeUpText = true;
            lives++;
            correctAnswer++; //add a point
            newLife = true;
        }

        return newLife;

    }



    /**
     * The answer field that buttonPressed and clearAnswer update; it is only touched inside
     * runnables posted to the GUI handler.
     */
    @Override
    public void setTextEntryView(TextView t){
        this.textEntryView = t;
    }

    /**
     * Button 99 clears the field and the pending answer; any other value has its decimal text
     * appended to the field on the GUI thread. Text longer than three characters is rejected, so
     * the answer stays at most 999. Example: pressing 4 then 2 makes currentAnswer 42, which tick
     * checks on its next pass.
     */
    @Override
    public void buttonPressed(final int button) {


        if (button == 99)
        {
            guiThread.post(new Runnable() {
                @Override public void run() {
                    textEntryView.setText("");
                }
            });
            // currentAnswer is reset here at once, while the field itself is cleared later, when
            // the handler runs the post.
            currentAnswer = -1;
        }
        else {
            guiThread.post(new Runnable() {
                 @Override public void run() {
                     String currentText = textEntryView.getText() + Integer.toString(button);

                     if (currentText.length() <= 3){
                         textEntryView.setText(currentText);
                         // The parse and store happen on the GUI thread, so the game thread sees
                         // the new answer only after the post has run.
                         currentAnswer = Integer.parseInt(currentText);
                     }

                 }
            });

        }
    }

    /**
     * Empties only the visible field; tick sets currentAnswer to -1 itself after a hit.
     */
    @Override
    public void clearAnswer()
    {
        guiThread.post(new Runnable() {
            @Override public void run() {
                textEntryView.setText("");            }
        });
    }


    @Override
    public void setGUIThread(Handler h) {
        this.guiThread = h;
    }


    /**
     * A fixed set of 50 stars that updatebg moves and draw paints.
     */
    class Galaxy {

        Star[] stars = new Star[50];

        public Galaxy() {
            for (int i = 0; i < stars.length; i++) {
                stars[i] = new Star();
            }

        }
    }

    /**
     * Starts at a random point from 0 to 340 on both axes. Its size comes from a 0..100 roll:
     * above 95 gives 2.3, above 90 gives 1.7 and the rest 1.2, so about nine in ten stars are the
     * smallest size.
     */
    class Star {


        int x = (int) Math.round(Math.random() * 340);
        int y = (int) Math.round(Math.random() * 340);

        float rand = (float) (Math.random() * 100);
        float size;

        public Star() {
            if (rand > 95)
                size = 2.3f;
            else if (rand > 90)
                size = 1.7f;
            else
                size = 1.2f;
        }
    }

    /**
     * The activity is needed for the sounds, the vibrator and the end-of-game switch.
     */
    @Override
    public void setActivity(SpaceBlaster main) {
        this.activity = main;
    }

    /**
     * Posts the switch so the activity receives the final score on the GUI thread; correctAnswer
     * is read when the runnable runs, not when it is posted.
     */
    @Override
    public void changeViews()
    {
        guiThread.post(new Runnable() {

            @Override public void run() {

              activity.changeViews(correctAnswer);

            }
        });
    }

    /**
     * While paused, tick skips spawning, movement and the timed-screen checks and draw shows Tap
     * to resume, but the wall clock used by those timers keeps running.
     */
    @Override
    public void setPaused(boolean b) {
        paused = b;

    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isSoundOn() {
        return this.soundOn;
    }

    /**
     * Checked before each hit sound and level-up sound; the players are only created while sound
     * is on.
     */
    @Override
    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }


}
