/*
 * Pairs a randomly generated arithmetic question with its on-screen state: a Coordinates position
 * carrying a text bounding rectangle, a Speed with per-axis magnitude and direction, and flags for
 * popping, removal and laser distance. The generators fill operator1, operator2, operand, answer
 * and questionText, taking difficulty from the VisualMathsGame constants, and checkAnswer grades
 * integer replies only. Coordinates is an inner class that measures the outer questionText. Its
 * rectangle is rebuilt only when setX or setY runs, so after a question is generated a position
 * update is needed before the rectangle fits the new text.
 */
package com.seltatia.mathsworkout.model.visual;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * A question with a position and speed on screen.
 */
public class VisualMathsQuestion {

	/**
	 * These hold the same text the generators write into operand, so callers can test getOperand()
	 * against them with equals.
	 */
	public static String OPERAND_ADD = "addition";
	public static String OPERAND_MULT = "multiplication";
	public static String OPERAND_DIV = "division";
	public static String OPERAND_SUB = "subtract";
	public static String OPERAND_SQ = "square";
	public static String OPERAND_SQROOT = "squareroot";

	private String questionText = "";
	private int operator1 = -1;
	private int operator2 = -1;
	private String operand = "addition";
	private int answer = -1;

	private Bitmap _bitmap;

	private int laserDistance = 0;

	boolean tapped = false;

	public class Coordinates {

		private int _x = 100;
		private int _y = 0;

		public Coordinates() {
			//initialise x randomly
			this._x = (int) (Math.random() * 220);
			// This runs during the outer object's field initialisation; questionText is declared
			// earlier and is already "", so the first rectangle has zero width.
			updateRect();
		}
		
		public int getX() {
			return _x;
		}

		public void setX(int value) {
			_x = value;
			// Each position change rebuilds rect so it follows the question as it moves.
			updateRect();
		}

		public int getY() {
			return _y;
		}

		public void setY(int value) {
			_y = value;
			updateRect();
		}
		
		/**
		 * Set by updateRect on construction and on each setX or setY; it reflects the text as
		 * measured at that moment.
		 */
		Rect rect;

		@Override
		public String toString() {
			return "Coordinates: (" + _x + "/" + _y + ")";
		}

		private void updateRect() {
			// This local Paint with size 35 serif is used here only to measure the text's width
			// and height.
			Paint paint = new Paint();
			paint.setTextSize(35);
			paint.setTypeface(Typeface.SERIF);
			float textwidth = paint.measureText(getQuestionText());
			// ascent is negative and descent positive; with ascent -33 and descent 9 the sum is
			// -24, so the rectangle's bottom becomes _y + 24.
			int y = paint.getFontMetricsInt().ascent + paint
					.getFontMetricsInt().descent;

			// Rect takes left, top, right and bottom: the text's width and height from its corner.
			this.rect = new Rect(_x, _y, _x + (int) textwidth, _y - y);
		}
	}

	public class Speed {
		/**
		 * Directions are ±1 signs: -1 for up or left, 1 for down or right.
		 */
		public static final int Y_DIRECTION_UP = -1;
		public static final int Y_DIRECTION_DOWN = 1;
		public static final int X_DIRECTION_LEFT = -1;
		public static final int X_DIRECTION_RIGHT = 1;

		/**
		 * Magnitude starts at 1 on each axis and direction at right and down.
		 */
		private int _x = 1;
		private int _y = 1;
		private int _xDirection = 1;
		private int _yDirection = 1;

		public int getXDirection() {
			return _xDirection;
		}

		public void setXDirection(int direction) {
			this._xDirection = direction;
		}

		public void toggleXDirection() {
			// Any value other than RIGHT, including 0, toggles to RIGHT.
			if (this._xDirection == Speed.X_DIRECTION_RIGHT) {
				this._xDirection = Speed.X_DIRECTION_LEFT;
			} else {
				this._xDirection = Speed.X_DIRECTION_RIGHT;
			}
		}

		public int getYDirection() {
			return _yDirection;
		}

		public void setYDirection(int direction) {
			this._yDirection = direction;
		}

		public void toggleYDirection() {
			// Any value other than DOWN toggles to DOWN.
			if (this._yDirection == Speed.Y_DIRECTION_DOWN) {
				this._yDirection = Speed.Y_DIRECTION_UP;
			} else {
				this._yDirection = Speed.Y_DIRECTION_DOWN;
			}
		}

		public int getX() {
			return _x;
		}

		public void setX(int speed) {
			this._x = speed;
		}

		public int getY() {
			return _y;
		}

		public void setY(int speed) {
			this._y = speed;
		}

		@Override
		// Returns the Speed as a string
		public String toString() {
			String xDirection;
			// Only the x direction is named in the text; the y direction is left out.
			if (_xDirection == Speed.X_DIRECTION_RIGHT) {
				xDirection = "right";
			} else {
				xDirection = "left";
			}
			return "Speed: x: " + _x + " | y: " + _y + " | xDirection: "
					+ xDirection;
		}

	}

	/**
	 * Created with each question, so every question starts at a random x, y 0, and speed 1 right
	 * and down.
	 */
	private Coordinates coordinates = new Coordinates();
	private Speed speed = new Speed();

	/**
	 * Generates a square question
	 */
	public void generateSquareQuestion() {
		int rand = (int) Math.round(Math.random() * (5));
		operator1 = rand;
		answer = operator1 * operator1;
		operand = "square";
		questionText = "  " + operator1 + "" + (char) 178 + "  ";
	}

	/**
	 * Generates a mixed square question
	 */
	public void generateMixedSquareQuestion() {
		// This always gives the a² + b form, with a from 0 to 12 and b from 0 to 50; 5 and 20 show
		// "5² + 20" with answer 45.
		int rand = (int) Math.round(Math.random() * (12));
		int rand2 = (int) Math.round(Math.random() * (50));

		operator1 = rand;
		operator2 = rand2;

		answer = rand * rand + rand2;
		operand = "square";
		questionText = operator1 + "" + (char) 178 + " + " + rand2;
	}

	/**
	 * Generates a square root question
	 */
	public void generateSqRootQuestion() {
		int rand = 0;
		// Redrawing until nonzero keeps the root in 1..12; operator1 and operator2 are not written
		// here.
		while (rand == 0) {
			rand = (int) Math.round(Math.random() * (12));
			answer = rand;
		}
		operand = "squareroot";
		questionText = " " + (char) 8730 + "" + rand * rand + "  ";
	}

	/**
	 * Generates an addition question
	 */
	public void generateAdditionQuestion(int difficulty) {
		int rand1;
		int rand2;
		// Any difficulty that is neither easy nor medium gives operands from 0 to 100.
		if (difficulty == VisualMathsGame.DIFFICULTY_EASY) {
			rand1 = (int) Math.round(Math.random() * (8));
			rand2 = (int) Math.round(Math.random() * (8));
		} else if (difficulty == VisualMathsGame.DIFFICULTY_MEDIUM) {
			rand1 = (int) Math.round(Math.random() * (30));
			rand2 = (int) Math.round(Math.random() * (30));
		} else {
			rand1 = (int) Math.round(Math.random() * (100));
			rand2 = (int) Math.round(Math.random() * (100));
		}
		operator1 = rand1;
		operator2 = rand2;
		answer = operator1 + operator2;
		operand = "addition";
		questionText = operator1 + " + " + operator2;
	}

	/**
	 * Generates a multiplication question
	 */
	public void generateMultiplicationQuestion(int difficulty) {
		int rand1;
		int rand2;
		if (difficulty == VisualMathsGame.DIFFICULTY_EASY) {
			rand1 = (int) Math.round(Math.random() * (6));
			rand2 = (int) Math.round(Math.random() * (6));
		} else if (difficulty == VisualMathsGame.DIFFICULTY_MEDIUM) {
			rand1 = (int) Math.round(Math.random() * (12));
			rand2 = (int) Math.round(Math.random() * (12));
		} else {
			rand1 = (int) Math.round(Math.random() * (15));
			rand2 = (int) Math.round(Math.random() * (10));
		}
		operator1 = rand1;
		operator2 = rand2;
		answer = operator1 * operator2;
		operand = "multiplication";
		questionText = operator1 + " " + (char) 215 + " " + operator2;
	}

	/**
	 * Generates a division question
	 */
	public void generateDivisionQuestion(int difficulty) {
		int rand1;
		int rand2;
		if (difficulty == VisualMathsGame.DIFFICULTY_EASY) {
			rand1 = (int) Math.round(Math.random() * (6));
			rand2 = (int) Math.round(Math.random() * (6));
		} else if (difficulty == VisualMathsGame.DIFFICULTY_MEDIUM) {
			rand1 = (int) Math.round(Math.random() * (12));
			rand2 = (int) Math.round(Math.random() * (12));
		} else {
			rand1 = (int) Math.round(Math.random() * (15));
			rand2 = (int) Math.round(Math.random() * (10));
		}
		operator1 = rand1;
		operator2 = rand2;
		// Zero factors become 1 so the divisor is never zero; 5 and 2 show "10 ÷ 2" with answer 5,
		// and operator1 ends holding 10.
		if (operator1 == 0) {
			operator1 = operator1 + 1;
		}
		if (operator2 == 0) {
			operator2 = operator2 + 1;
		}
		answer = operator1 * operator2;
		operand = "division";
		questionText = answer + " " + (char) 247 + " " + operator2;
		int temp = answer;
		answer = operator1;
		operator1 = temp;
	}

	/**
	 * Generates a subtraction question
	 */
	public void generateSubtractionQuestion(int difficulty) {
		int rand1;
		int rand2;
		if (difficulty == VisualMathsGame.DIFFICULTY_EASY) {
			rand1 = (int) Math.round(Math.random() * (12));
			rand2 = (int) Math.round(Math.random() * (10));
		} else if (difficulty == VisualMathsGame.DIFFICULTY_MEDIUM) {
			rand1 = (int) Math.round(Math.random() * (30));
			rand2 = (int) Math.round(Math.random() * (30));
		} else {
			rand1 = (int) Math.round(Math.random() * (100));
			rand2 = (int) Math.round(Math.random() * (100));
		}
		operator1 = rand1;
		operator2 = rand2;
		operand = "subtract";
		// Putting the larger value first keeps the answer non-negative; ties give 0.
		if (operator1 > operator2) {
			answer = operator1 - operator2;
			questionText = operator1 + " - " + operator2;
		} else {
			int temp = operator1;
			operator1 = operator2;
			operator2 = temp;
			answer = operator1 - operator2;
			questionText = operator1 + " - " + operator2;
		}

	}

	/**
	 * Takes a string answer and returns true if the answer is correct
	 */
	public boolean checkAnswer(String answer) {
		boolean accept = true;

		// Integer.parseInt throws NumberFormatException for empty or non-integer text such as
		// "4.0", and that exception reaches the caller.
		int intAnswer = Integer.parseInt(answer);
		if (intAnswer != this.answer) {
			accept = false;
		}
		return accept;
	}

	/**
	 * @return the questionText
	 */
	public String getQuestionText() {
		return questionText;
	}

	/**
	 * @param questionText
	 *            the questionText to set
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
	 * @param operator1
	 *            the operator1 to set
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
	 * @param operator2
	 *            the operator2 to set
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
	 * @param operand
	 *            the operand to set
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
	 * @param answer
	 *            the answer to set
	 */
	public void setAnswer(int answer) {
		this.answer = answer;
	}

	/**
	 * This is the pic associated with the question
	 */
	public Bitmap getBitmap() {
		return _bitmap;
	}

	/**
	 * Returns the Coordinates of the question
	 */
	public Coordinates getCoordinates() {
		return coordinates;
	}

	/**
	 * Returns the Speed of the question
	 */
	public Speed getSpeed() {
		return speed;
	}

	public void setPopit(boolean popit) {
		this.popit = popit;
	}

	public boolean isPopit() {
		return popit;
	}

	/** Flag a question for removal */
	public void setFlagForRemoval(boolean flagForRemoval) {
		this.flagForRemoval = flagForRemoval;
	}

	public boolean isFlagForRemoval() {
		return flagForRemoval;
	}

	/**
	 * Both flags start false and change only through their setters.
	 */
	private boolean flagForRemoval;
	private boolean popit;

	/**
	 * The value is stored as given, with no range applied.
	 */
	public void setLaserDistance(int laserDistance) {
		this.laserDistance = laserDistance;
	}

	public int getLaserDistance() {
		return laserDistance;
	}
}
