package com.seltatia.mathsworkout.model.visual;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Same as VisualMathsQuestionSmall but this is the
 * larger question blocks
 * 
 * VisualMathsQuestion represents a question that will be
 * asked when using the visual strategy mode of the game
 * The user of the game has to identify the correct answer
 * from a list of available answers which travel across
 * the screen.
 *
 */
public class VisualMathsQuestionLarge {
	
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
	 * answer, operator1 and operator2 stay at -1 until a generate method runs, so checkAnswer
	 * matches nothing useful before then.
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
	public VisualMathsQuestionLarge(){
		// Coordinates is an inner class that reads this question's text to size its Rect. It is
		// created while questionText is still its initial value, and the Rect is rebuilt only on
		// setX or setY, not when the text changes.
		coordinates = new Coordinates();
		speed = new Speed();
	}

	/**
	 * Generates values for a square question
	 */
	public void generateSquareQuestion() {		
		// Math.round over random()*5 gives 0 to 5 inclusive. 0 and 5 each get half the chance of
		// the others (0 when random() < 0.1, 5 when >= 0.9), so the answer ranges 0 to 25.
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
		// op is 0 to 12 and op2 is 0 to 50, so the answer spans 0 to 194, e.g. 3² + 4 = 13.
		final int op = (int) Math.round( Math.random() * 12);
		final int op2 = (int) Math.round( Math.random() * 50);
		
		operator1 = op;
		operator2 = op2;
		setAnswer(operator1 * operator1 + op2);	
		
		// Uses the same operand as generateSquareQuestion, so the operand alone does not tell the
		// two apart.
		setOperand(OPERAND_SQ);
		setQuestionText(operator1 + "² + " + op2);
	}
	
	/**
	 * Generates values for a squareroot question
	 */
	public void generateSqRootQuestion() {		
		int op = 0;
				
		// Retries until op is non-zero, giving 1 to 12. The number shown is op*op, e.g. op 7 shows
		// √49 with answer 7. operator1 and operator2 keep whatever they held before.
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
		
		// Any difficulty other than EASY or MEDIUM falls through to the widest range. Sums reach
		// at most 16, 60 or 200.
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
		
		// Zero operands are allowed here, so a product of 0 can occur. The last range is 0 to 15
		// by 0 to 10, at most 150.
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
			// Both 0 and 1 end up as 1, so 1 comes up more often than any other value.
			operator1 ++;
		}
		if (operator2 == 0){
			operator2 ++;
		}
		
		setAnswer(operator1 * operator2);
		
		setOperand(OPERAND_DIV);
		// Must run after setAnswer and before the swap below, because this.answer still holds the
		// product here. Example: 4 and 3 show "12 ÷ 3"; after the swap answer is 4 and operator1
		// is 12.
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
			// Equal values also land here and give 0. The swap keeps the answer from going
			// negative, e.g. 7 and 9 become "9 - 7" with answer 2.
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
		// parseInt throws NumberFormatException for null, empty, space-padded or non-numeric text,
		// so callers must pass a bare integer.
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
			// Overwrites the field default of 100. x is truncated from random()*350, so it lies in
			// 0 to 349, and y starts at 0.
			_x = (int) (Math.random() * 350);
			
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
			// Each position change allocates a new Paint and remeasures the text.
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
			
			// Leading and trailing spaces in the text, as in the square questions, count towards
			// the measured width.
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
		 * Speeds are kept as magnitudes; the sign of movement comes from the direction fields,
		 * which hold +1 or -1.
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
	        // Any value other than X_DIRECTION_RIGHT turns into RIGHT, so a direction set outside
	        // +1/-1 becomes RIGHT on the next toggle.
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
			// Every x direction other than RIGHT is reported as left, and the y direction is not
			// included.
			String xDirection = _xDirection == X_DIRECTION_RIGHT
	            ? "right"  : "left";

			return "Speed: x: " + _x + " | y: " + _y + " | xDirection: " + xDirection;	
		}
	}	
}
