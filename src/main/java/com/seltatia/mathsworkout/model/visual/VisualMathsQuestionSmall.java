package com.seltatia.mathsworkout.model.visual;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * VisualMathsQuestion represents a question that will be
 * asked when using the visual strategy mode of the game
 * The user of the game has to identify the correct answer
 * from a list of available answers which travel across
 * the screen.
 *
 */
public class VisualMathsQuestionSmall {
	
	///CONSTANTS
	public static String OPERAND_ADD = "addition";
	public static String OPERAND_MULT = "multiplication";
	public static String OPERAND_DIV = "division";
	public static String OPERAND_SUB = "subtract";
	public static String OPERAND_SQ = "square";
	public static String OPERAND_SQROOT = "squareroot";
	
	/**
	 * The question text
	 */
	private String questionText = "";
	
	/**
	 * The mathematical operations
	 */
	private int operator1 = -1;
	private int operator2 = -1;
	private String operand = OPERAND_ADD;
	/**
	 * All three values are -1 until one of the generate methods has run.
	 */
	private int answer = -1;
	
	private Bitmap _bitmap;

	private Coordinates coordinates;
	private Speed speed;
	
	private boolean popit;
	private boolean flagForRemoval;
	
	private int laserDistance = 0;
	
	boolean tapped = false;
	
	/**
	 * Default constructor
	 */
	public VisualMathsQuestionSmall(){
		// Coordinates is an inner class that reads getQuestionText to size its Rect. At this point
		// the text is still its initial value, and later text changes are picked up only on the
		// next setX or setY.
		coordinates = new Coordinates();
		speed = new Speed();
	}

	
	/**
	 * Generates values for a square question
	 */
	public void generateSquareQuestion() {		
		// Rounding random()*5 yields 0 to 5. The end values each have half the chance of the
		// middle ones: 0 below 0.1 and 5 from 0.9. Answers range 0 to 25.
		final int op = (int) Math.round( Math.random() * 5);;
		
		operator1 = op;
		setAnswer(operator1 * operator1);	
		
		setOperand(OPERAND_SQ);
		setQuestionText("  " + op + "²  ");
	}
	
	/**
	 * Generates values for a mixed square question e.g 3² + 4
	 */
	public void generateMixedSquareQuestion() {		
		// op is 0 to 12 and op2 is 0 to 50, so the answer can be up to 144 + 50 = 194.
		final int op = (int) Math.round( Math.random() * 12);
		final int op2 = (int) Math.round( Math.random() * 50);
		
		operator1 = op;
		operator2 = op2;
		setAnswer(operator1 * operator1 + op2);	
		
		// Shares its operand value with plain square questions.
		setOperand(OPERAND_SQ);
		setQuestionText(operator1 + "² + " + op2);
	}
	
	
	/**
	 * Generates values for a squareroot question
	 */
	public void generateSqRootQuestion() {		
		int op = 0;
				
		// Loops until op is non-zero, so answers run 1 to 12. The text shows the square, e.g. op 9
		// gives √81 and answer 9. operator1 and operator2 are left as they were.
		while(op == 0){
			op = (int) Math.round( Math.random() * 12);	
			setAnswer(op);
		}
		
		setOperand(OPERAND_SQROOT);
		setQuestionText(" √" + (op*op) + "  ");		
	}	
	
	/**
	 * Generates values for an addition question
	 * based on difficulty level
	 */
	public void generateAdditionQuestion(int difficulty){	
		int op = 0;
		int op2 = 0;
		
		// Any difficulty other than EASY or MEDIUM takes the last branch. Maximum sums are 16, 60
		// and 200.
		if (difficulty == VisualMathsGame.DIFFICULTY_EASY){
			op = (int) Math.round( Math.random() * 8);
			op2 = (int) Math.round( Math.random() * 8);
		}
		else if (difficulty == VisualMathsGame.DIFFICULTY_MEDIUM){
			op = (int) Math.round( Math.random() * 30);
			op2 = (int) Math.round( Math.random() * 30);		
		}
		else{
			op = (int) Math.round( Math.random() * 100);
			op2 = (int) Math.round( Math.random() * 100);
		}
		
		operator1 = op;
		operator2 = op2;
		
		setAnswer(operator1 + operator2);		
		setOperand(OPERAND_ADD);
		setQuestionText(operator1 + " + " + operator2);		
	}
	
	/**
	 * Generates values for a multiplication question
	 * based on difficulty level
	 */
	public void generateMultiplicationQuestion(int difficulty){	
		int op = 0;
		int op2 = 0;
		
		// Operands may be zero here. The last branch draws 0 to 15 and 0 to 10, so products reach
		// 150.
		if (difficulty == VisualMathsGame.DIFFICULTY_EASY){
			op = (int) Math.round( Math.random() * 6);
			op2 = (int) Math.round( Math.random() * 6);
		}
		else if (difficulty == VisualMathsGame.DIFFICULTY_MEDIUM){
			op = (int) Math.round( Math.random() * 12);
			op2 = (int) Math.round( Math.random() * 12);
		}
		else{
			op = (int) Math.round( Math.random() * 15);
			op2 = (int) Math.round( Math.random() * 10);
		}
		
		operator1 = op;
		operator2 = op2;
		setAnswer(operator1 * operator2);
		
		setOperand(OPERAND_MULT);
		setQuestionText(operator1 + " × " + operator2);		
	}
	
	/**
	 * Generates values for a division question
	 * based on difficulty level
	 */
	public void generateDivisionQuestion(int difficulty){	
		int op = 0;
		int op2 = 0;
		
		if (difficulty == VisualMathsGame.DIFFICULTY_EASY){
			op = (int) Math.round( Math.random() * 6);
			op2 = (int) Math.round( Math.random() * 6);
		}
		else if (difficulty == VisualMathsGame.DIFFICULTY_MEDIUM){
			op = (int) Math.round( Math.random() * 12);
			op2 = (int) Math.round( Math.random() * 12);
		}
		else{
			op = (int) Math.round( Math.random() * 15);
			op2 = (int) Math.round( Math.random() * 10);
		}
		
		operator1 = op;
		operator2 = op2;
		
		//Avoid zero operands so the division is valid
		if (operator1 == 0){
			// 0 is bumped to 1, which makes 1 twice as likely as other inner values.
			operator1 ++;
		}
		if (operator2 == 0){
			operator2 ++;
		}
		
		setAnswer(operator1 * operator2);
		
		setOperand(OPERAND_DIV);
		// Relies on this.answer still being the product, so it must stay between setAnswer and the
		// swap. Example: 5 and 2 show "10 ÷ 2"; afterwards answer is 5 and operator1 is 10.
		setQuestionText(this.answer + " ÷ " + operator2);
		
		//The question shows the product, so the answer is the original operator1
		final int temp = this.answer;
		this.answer = operator1;
		operator1 = temp;
	}
	
	/**
	 * Generates values for a subtraction question
	 * based on difficulty level
	 */
	public void generateSubtractionQuestion(int difficulty){	
		int op = 0;
		int op2 = 0;
		
		if (difficulty == VisualMathsGame.DIFFICULTY_EASY){
			op = (int) Math.round( Math.random() * 12);
			op2 = (int) Math.round( Math.random() * 10);
		}
		else if (difficulty == VisualMathsGame.DIFFICULTY_MEDIUM){
			op = (int) Math.round( Math.random() * 30);
			op2 = (int) Math.round( Math.random() * 30);
		}
		else{
			op = (int) Math.round( Math.random() * 100);
			op2 = (int) Math.round( Math.random() * 100);
		}
		
		operator1 = op;
		operator2 = op2;
		setOperand(OPERAND_SUB);
		
		//Subtract the smaller number from the larger one
		if(operator1 > operator2){
			setAnswer(operator1 - operator2);	
			setQuestionText(operator1 + " - " + operator2);
		}else{
			// Reached when operator1 <= operator2, so equal values give 0. Swapping keeps the
			// answer at zero or above, e.g. 3 and 8 show "8 - 3" with answer 5.
			final int temp = operator1;
			operator1 = operator2;
			operator2 = temp;	
			
			setAnswer(operator1 - operator2);	
			setQuestionText(operator1 + " - " + operator2);			
		}				
	}	
	
	/**
	 * Check answer and return whether or not the user
	 * has provided the correct answer
	 * @param answer
	 * @return boolean
	 */
	public boolean checkAnswer(String answer) {
		// Integer.parseInt throws NumberFormatException on null, empty, space-padded or
		// non-numeric input; it does not trim.
		final int intAnswer = Integer.parseInt(answer);
		
		return (intAnswer == this.answer);
	}
	
	/**
	 * @return the questionText
	 */
	public String getQuestionText() {
		return questionText;
	}


	/**
	 * @param questionText the questionText to set
	 */
	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}


	/**
	 * @return the operator1
	 */
	public int getOperator1() {
		return operator1;
	}


	/**
	 * @param operator1 the operator1 to set
	 */
	public void setOperator1(int operator1) {
		this.operator1 = operator1;
	}


	/**
	 * @return the operator2
	 */
	public int getOperator2() {
		return operator2;
	}


	/**
	 * @param operator2 the operator2 to set
	 */
	public void setOperator2(int operator2) {
		this.operator2 = operator2;
	}


	/**
	 * @return the operand
	 */
	public String getOperand() {
		return operand;
	}


	/**
	 * @param operand the operand to set
	 */
	public void setOperand(String operand) {
		this.operand = operand;
	}


	/**
	 * @return the answer
	 */
	public int getAnswer() {
		return answer;
	}


	/**
	 * @param answer the answer to set
	 */
	public void setAnswer(int answer) {
		this.answer = answer;
	}
	
	/**
	 * @return the _bitmap
	 */
	public Bitmap getBitmap() {
		return _bitmap;
	}

	/**
	 * @return the coordinates
	 */
	public Coordinates getCoordinates() {
		return coordinates;
	}


	/**
	 * @return the speed
	 */
	public Speed getSpeed() {
		return speed;
	}	

	/**
	 * @param popit the popit to set
	 */
	public void setPopit(boolean popit) {
		this.popit = popit;
	}

	/**
	 * @return the popit
	 */
	public boolean isPopit() {
		return popit;
	}
	
	/**
	 * @param flagForRemoval the flagForRemoval to set
	 */
	public void setFlagForRemoval(boolean flagForRemoval) {
		this.flagForRemoval = flagForRemoval;
	}

	/**
	 * @return the flagForRemoval
	 */
	public boolean isFlagForRemoval() {
		return flagForRemoval;
	}
	
	/**
	 * @param laserDistance
	 */
	public void setLaserDistance(int laserDistance) {
		this.laserDistance = laserDistance;
	}

	/**
	 * @return laserDistance
	 */
	public int getLaserDistance() {
		return laserDistance;
	}	

	/**
	 * Represents coordinates on screen of the question	
	 */
	public class Coordinates {		
		private int _x = 100;
		private int _y = 0;
		
		Rect rect;
		
		/**
		 * Default constructor
		 */
		public Coordinates(){
			// Replaces the default of 100 with a truncated random()*180, so x lies in 0 to 179.
			// This is narrower than the large question's range. y starts at 0.
			_x = (int) (Math.random() * 180);
			
			//calculate the Rect around the question
			updateRect();
		}
		
		/**
		 * Returns the x coordinate
		 * @return int
		 */
		public int getX(){
			return _x;
		}

		/**
		 * @param value
		 */
		public void setX(int value) {
			// A new Paint is created and the text remeasured on every position change.
			_x = value;
			
			//calculate the Rect around the question
			updateRect();
		}

		/**
		 * Returns the y coordinate
		 * @return int
		 */
		public int getY(){
			return _y;
		}

		/**
		 * @param value
		 */
		public void setY(int value) {
			_y = value;
			//calculate the Rect around the question
			updateRect();
		}
		
		/**
		 * Returns string representation of object
		 */
		public String toString(){
			return "Coordinates: (" + _x + "/" + _y + ")";		
		}
		
		/**
		 * A Rect around the question to collision test
		 */
		private void updateRect(){
			Paint paint = new Paint();
			paint.setTextSize(35);
			paint.setTypeface(Typeface.SERIF);
			
			// Padding spaces in the question text are measured as part of the width.
			final float textwidth = paint.measureText(getQuestionText());
			final float textheight = paint.getFontMetricsInt().ascent + paint.getFontMetricsInt().descent;
							
			this.rect = new Rect(_x, _y, _x + (int) textwidth, _y - (int) textheight);
		}
	}
	
	/**
	 * Represents speed on screen of the question
	 */
	public class Speed {
		//x direction is positive to the right, y direction is positive downwards
        public static final int X_DIRECTION_RIGHT = 1;
        public static final int X_DIRECTION_LEFT = -1;
        public static final int Y_DIRECTION_UP = -1;
        public static final int Y_DIRECTION_DOWN = 1;
        
		/**
		 * Speeds are magnitudes; the direction fields supply the sign as +1 or -1.
		 */
		private int _x = 1;
		private int _y = 1;
		private int _xDirection = X_DIRECTION_RIGHT;
		private int _yDirection = Y_DIRECTION_DOWN;
		
		/**
		 * Returns the x direction
		 * @return int
		 */
		public int getXDirection() {
		    return _xDirection;
		}
		
		/**
		 * @param direction
		 */
		public void setXDirection(int direction) {
			_xDirection = direction;
		}
		
		/**
		 * Invert the x-direction
		 */
		public void toggleXDirection() {
	        // Any value other than X_DIRECTION_RIGHT flips to RIGHT, so an out-of-range direction
	        // becomes RIGHT after one toggle.
	        _xDirection =  _xDirection == X_DIRECTION_RIGHT
	            ? X_DIRECTION_LEFT : X_DIRECTION_RIGHT;
	    }
		
		/**
		 * Returns the y direction
		 * @return int
		 */
		public int getYDirection() {
		    return _yDirection;
		}
		
		/**
		 * @param direction
		 */
		public void setYDirection(int direction) {
			_yDirection = direction;
		}
		
		/**
		 * Invert the y-direction
		 */
		public void toggleYDirection() {
	        _yDirection =  _yDirection == Y_DIRECTION_DOWN
	            ? Y_DIRECTION_UP : Y_DIRECTION_DOWN;
	    }

		/**
		 * Returns the x speed as an int
		 * @return int
		 */
		public int getX(){
			return _x;
		}
		
		/**
		 * @param speed
		 */
		public void setX(int speed){
			_x = speed;
		}

		/**
		 * Returns the y speed as an int
		 * @return int
		 */
		public int getY(){
			return _y;
		}
		
		/**
		 * @param speed
		 */
		public void setY(int speed){
			_y = speed;
		}
		
		/**
		 * Returns string representation of object
		 */
		public String toString(){
			// Reports any x direction other than RIGHT as left and omits the y direction.
			String xDirection = _xDirection == X_DIRECTION_RIGHT
	            ? "right"  : "left";

			return "Speed: x: " + _x + " | y: " + _y + " | xDirection: " + xDirection;	
		}
	}
}
