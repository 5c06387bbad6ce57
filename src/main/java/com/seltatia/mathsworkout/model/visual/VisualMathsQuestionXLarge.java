/*
 * Holds one randomly generated arithmetic question along with its on-screen position and movement
 * state. Each generate method draws operands with Math.round(Math.random() * n). That gives 0..n,
 * with the two end values half as likely as the others. The method then sets operand, answer and
 * questionText together, so a later generate call replaces the earlier question. checkAnswer
 * compares a typed string against answer. The inner Coordinates and Speed objects are created once
 * in the constructor. Coordinates reads the outer question text to size its bounding rect, and
 * Speed holds separate magnitudes and direction signs.
 */
package com.seltatia.mathsworkout.model.visual;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 *
 * Model representing a visual maths question.
 */
public class VisualMathsQuestionXLarge {
	
	/**
	 * Each generate method sets operand to one of these tags; both square generators share
	 * OPERAND_SQ.
	 */
	public static String OPERAND_ADD = "addition";
	public static String OPERAND_MULT = "multiplication";
	public static String OPERAND_DIV = "division";
	public static String OPERAND_SUB = "subtract";
	public static String OPERAND_SQ = "square";
	public static String OPERAND_SQROOT = "squareroot";
		
	/**
	 * Stays empty until a generate method runs, which matters because Coordinates measures this
	 * text when it builds its rect.
	 */
	private String questionText =  "";

    /**
     * Both stay -1 until a generate method sets them; square-root questions set neither, and plain
     * square questions leave operator2 as it was.
     */
    private int operator1 = -1;
    private int operator2 = -1;
    private String operand = OPERAND_ADD;
    private int answer = -1;
    private int laserDistance = 0;
    
    private Coordinates coordinates;
    private Speed speed;
    
    private Bitmap _bitmap;
 
    private boolean popit; 
    private boolean flagForRemoval;
    
    boolean tapped = false;
    
    /**
     * Coordinates is built before any question exists, so its first rect is measured against the
     * empty question text.
     */
    public VisualMathsQuestionXLarge(int screenHeight, int screenWidth) {
        coordinates = new Coordinates(screenHeight, screenWidth);
        speed = new Speed(screenHeight, screenWidth);
    }
    
    /**
     * Generates a question asking for the square of a number from 0 to 5.
     */
    public void generateSquareQuestion() {
    	
    	// Gives 0..5; for example, a draw of 0.93 gives round(4.65) = 5, and 0 appears only for
    	// draws below 0.1.
    	int op1 = (int) Math.round(Math.random() * 5);
    	
    	operator1 = op1;

    	answer = operator1 * operator1;

    	operand = OPERAND_SQ;
    	// Pads with spaces and uses a superscript two, so operator1 3 displays as "  3²  " with
    	// answer 9.
    	questionText = "  " + operator1 + "\u00B2  ";
    	
    }
    
    /**
     * Asks for a square plus an offset, with operator1 in 0..12 and operator2 in 0..50; for
     * example, 7² + 20 gives answer 69, and answers range from 0 to 194.
     */
    public void generateMixedSquareQuestion() {
      
    	int op1 = (int) Math.round(Math.random() * 12);
    	int op2 = (int) Math.round(Math.random() * 50);
    	
    	operator1 = op1;
    	operator2 = op2;

    	answer = operator1 * operator1 + op2;

    	operand = OPERAND_SQ;
    	questionText = operator1 + "\u00B2 + " + op2;
    	
    }
    
    public void generateSqRootQuestion() {
    	
    	// This local shadows the field; the loop redraws until it is nonzero, so the root is 1..12
    	// and a root of zero is never asked.
    	int answer = 0;
    	
    	while (answer == 0) { 	
        	answer = (int) Math.round(Math.random() * 12);
        	this.answer = answer;
    	}
    	
    	operand = OPERAND_SQROOT;
    	// Shows the square under a root sign, so answer 7 displays √49; operator1 and operator2
    	// keep whatever values they held before.
    	questionText = " " + "\u221A" + answer * answer + "  ";
    	
    }
    
    public void generateAdditionQuestion(int difficulty) {
    	
    	int op1 = 0;
    	int op2 = 0;
    	
    	// Any difficulty other than easy or medium falls through to the widest range, 0..100 per
    	// operand.
    	if (difficulty == VisualMathsGame.DIFFICULTY_EASY) {
    		op1 = (int) Math.round(Math.random() * 8);
        	op2 = (int) Math.round(Math.random() * 8);
    	}
    	else if (difficulty == VisualMathsGame.DIFFICULTY_MEDIUM) {
    		op1 = (int) Math.round(Math.random() * 30);
        	op2 = (int) Math.round(Math.random() * 30);
    	}
    	else {
    		op1 = (int) Math.round(Math.random() * 100);
        	op2 = (int) Math.round(Math.random() * 100);
    	}
    	
    	operator1 = op1;
    	operator2 = op2;

    	answer = operator1 + operator2;

    	operand = OPERAND_ADD;
    	questionText = operator1 + " + " + operator2;
    	
    }
    
    /**
     * Easy draws 0..6 for each operand and medium 0..12; any other difficulty draws 0..15 times
     * 0..10, so a zero operand and an answer of 0 are possible.
     */
    public void generateMultiplicationQuestion(int difficulty) { 
    	
    	int op1 = 0;
    	int op2 = 0;
    	
    	if (difficulty == VisualMathsGame.DIFFICULTY_EASY) {
    		op1 = (int) Math.round(Math.random() * 6);
        	op2 = (int) Math.round(Math.random() * 6);
    	}
    	else if (difficulty == VisualMathsGame.DIFFICULTY_MEDIUM) {
    		op1 = (int) Math.round(Math.random() * 12);
        	op2 = (int) Math.round(Math.random() * 12);
    	}
    	else {
    		op1 = (int) Math.round(Math.random() * 15);
        	op2 = (int) Math.round(Math.random() * 10);
    	}
    	
    	operator1 = op1;
    	operator2 = op2;

    	answer = operator1 * operator2;

    	operand = OPERAND_MULT;
    	questionText = operator1 + " \u00D7 " + operator2;
    	
    }
    
    /**
     * Builds a division with a whole-number result by picking the quotient and divisor first and
     * multiplying them to get the dividend.
     */
    public void generateDivisionQuestion(int difficulty) { 

    	int op1 = 0;
    	int op2 = 0;
    	
    	if (difficulty == VisualMathsGame.DIFFICULTY_EASY) {
    		op1 = (int) Math.round(Math.random() * 6);
        	op2 = (int) Math.round(Math.random() * 6);
    	}
    	else if (difficulty == VisualMathsGame.DIFFICULTY_MEDIUM) {
    		op1 = (int) Math.round(Math.random() * 12);
        	op2 = (int) Math.round(Math.random() * 12);
    	}
    	else {
    		op1 = (int) Math.round(Math.random() * 15);
        	op2 = (int) Math.round(Math.random() * 10);
    	}
    	
    	operator1 = op1;
    	operator2 = op2;
 
    	// Zero draws are bumped to 1, so neither the divisor nor the dividend is ever zero.
    	if (operator1 == 0) {
    		operator1++;
    	}
    	if (operator2 == 0) {
    		operator2++;
    	}

    	answer = operator1 * operator2;
    	
    	operand = OPERAND_DIV;
    	// The text shows the product as the dividend, so quotient 4 and divisor 3 give "12 ÷ 3".
    	questionText = answer + " \u00F7 " + operator2;
    	
    	// Swaps so that answer holds the quotient and operator1 the dividend; in the example,
    	// answer becomes 4 and operator1 becomes 12, while operator2 stays the divisor 3.
    	int temp = answer;
    	answer = operator1;
    	operator1 = temp;
    	
    }

    public void generateSubtractionQuestion(int difficulty) {
    	
    	int op1 = 0;
    	int op2 = 0;
    	
    	if (difficulty == VisualMathsGame.DIFFICULTY_EASY) {
    		op1 = (int) Math.round(Math.random() * 12);
        	op2 = (int) Math.round(Math.random() * 10);
    	}
    	else if (difficulty == VisualMathsGame.DIFFICULTY_MEDIUM) {
    		op1 = (int) Math.round(Math.random() * 30);
        	op2 = (int) Math.round(Math.random() * 30);
    	}
    	else {
    		op1 = (int) Math.round(Math.random() * 100);
        	op2 = (int) Math.round(Math.random() * 100);
    	}
    	
    	operator1 = op1;
    	operator2 = op2;
    	
        operand = OPERAND_SUB;
    	
    	// Orders the operands so the result is never negative, so 5 and 9 become 9 - 5 = 4; with
    	// equal operands the else branch swaps identical values and the answer is 0.
    	if (operator1 > operator2) {
    		answer = operator1 - operator2;
    		questionText = operator1 + " - " + operator2;
    	}
    	else {
    		int temp = operator1;
    		operator1 = operator2;
    		operator2 = temp;
    		answer = operator1 - operator2;
    		questionText = operator1 + " - " + operator2;
    	}
    	
    }
       
    /**
     * Integer.parseInt throws NumberFormatException for empty, non-numeric or out-of-range input,
     * and nothing here catches it, so such input reaches the caller as an exception.
     */
    public boolean checkAnswer(String userAnswer) {
    	
    	// convert the user submitted string to an int
    	int parsedAnswer = Integer.parseInt(userAnswer);
    	
    	if (parsedAnswer == answer) {
    		return true;
    	}
    	else {
    		return false;
    	}
   
    }

	public String getQuestionText() {
		return questionText;
	}

	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}

	public int getOperator1() {
		return operator1;
	}

	public void setOperator1(int operator1) {
		this.operator1 = operator1;
	}

	public int getOperator2() {
		return operator2;
	}

	public void setOperator2(int operator2) {
		this.operator2 = operator2;
	}

	public String getOperand() {
		return operand;
	}

	public void setOperand(String operand) {
		this.operand = operand;
	}

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}
	
	public Bitmap getBitmap() {
		return this._bitmap;
	}
	
	public Coordinates getCoordinates() {
        return coordinates;
    }
	
	public Speed getSpeed() {
		return speed;
	}

	public void setPopit(boolean popit) {
		this.popit = popit;
	}

	public boolean isPopit() {
		return popit;
	}

	public void setFlagForRemoval(boolean flagForRemoval) {
		this.flagForRemoval = flagForRemoval;
	}

	public boolean isFlagForRemoval() {
		return flagForRemoval;
	}

	public void setLaserDistance(int laserDistance) {
		this.laserDistance = laserDistance;
	}

	public int getLaserDistance() {
		return laserDistance;
	}
	
	
	/**
	 * Inner class representing the x/y coordinates of a question
	 */
	public class Coordinates {

	    private int _x = 100;
	    private int _y = 0;
	    
	    /**
	     * The text's bounding box at the current position; updateRect rebuilds it on each setX or
	     * setY, but not when the question text changes.
	     */
	    Rect rect;
	 
	    public Coordinates(int screenHeight, int screenWidth) {
	        // Picks x from 130 to screenWidth - 130 inclusive, so a 480-pixel width gives
	        // 130..350; screenHeight is not used here.
	        _x = 130 + (int)(Math.random() * ((screenWidth - 130 - 130) + 1));
	        updateRect(); // set rect for first time
	    }
	 
	    public int getX() {
	        return _x;
	    }
	    public void setX(int value) {
	        _x = value;
	        updateRect();
	    }
	 
	    public int getY() {
	        return _y;
	    }
	    public void setY(int value) {
	        _y = value;
	        updateRect();
	    }
	    
	    @Override
	    public String toString() {
	        return "Coordinates: (" + _x + "/" + _y + ")";
	    }
	    
	    /**
	     * Measures the question text in a 35-pixel serif font and anchors the rect at (_x, _y).
	     * Font ascent is negative and descent positive, so their sum is negative when the ascent
	     * is larger, and subtracting it puts the bottom edge below _y.
	     */
	    private void updateRect() {	 
	    	Paint paint = new Paint();
        	paint.setTextSize(35);
        	paint.setTypeface(Typeface.SERIF);
	    	float textwidth = paint.measureText(getQuestionText());
	    	float textheight = paint.getFontMetricsInt().ascent + paint.getFontMetricsInt().descent;
	    	rect = new Rect(_x, _y, _x + (int)textwidth, _y - (int)textheight);
	    }
	}
	
	/**
	 * Inner class representing questions' speed. 
	 */
	public class Speed {
	    /**
	     * Magnitudes start at 1 and are kept apart from the signs held in the direction fields.
	     */
	    private int _x = 1;
	    private int _y = 1;
	    private int _xDirection = 1; 
	    private int _yDirection = 1;
	 
	    /**
	     * Directions are signs; in screen coordinates y grows downward, so up is -1.
	     */
	    public static final int X_DIRECTION_RIGHT = 1;
	    public static final int X_DIRECTION_LEFT = -1;
	    public static final int Y_DIRECTION_UP = -1;
	    public static final int Y_DIRECTION_DOWN = 1;
	    
	    /**
	     * The screen size arguments are ignored, so every new Speed starts at 1, 1, moving right
	     * and down.
	     */
	    public Speed(int screenHeight, int screenWidth) {
	    	
	    }
	    
	    public int getXDirection() {
	        return _xDirection;
	    }
	    public void setXDirection(int direction) {
	        _xDirection = direction;
	    }
	    /**
	     * Any value other than RIGHT becomes RIGHT, including an arbitrary value stored through
	     * setXDirection.
	     */
	    public void toggleXDirection() {
	    	if (_xDirection == X_DIRECTION_RIGHT) {
	    		_xDirection = X_DIRECTION_LEFT;
	    	} else {
	    		_xDirection = X_DIRECTION_RIGHT;
	    	}
	    }
	    
	    public int getYDirection() {
	        return _yDirection;
	    }
	    public void setYDirection(int direction) {
	        _yDirection = direction;
	    }
	    public void toggleYDirection() {
	    	if (_yDirection == Y_DIRECTION_DOWN) {
	    		_yDirection = Y_DIRECTION_UP;
	    	} else {
	    		_yDirection = Y_DIRECTION_DOWN;
	    	}
	    }	 
	 
	    public int getX() {
	        return _x;
	    }
	    public void setX(int speed) {
	        _x = speed;
	    }
	 
	    public int getY() {
	        return _y;
	    }
	    public void setY(int speed) {
	        _y = speed;
	    }	 	 
	    
	    @Override
	    public String toString() {
	        String xDir = "";
	        if (_xDirection == X_DIRECTION_RIGHT) {
	        	xDir = "right";
	        } else {
	        	xDir = "left";
	        }
	        
	        // Reports the x direction only; the y direction is not included.
	        return "Speed: x: " + _x + " | y: " + _y + " | xDirection: " + xDir;
	    }
	}
	
}
