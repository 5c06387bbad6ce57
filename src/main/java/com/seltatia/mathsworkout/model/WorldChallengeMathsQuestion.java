/*
 * Generates one random arithmetic question at a time, keeps its operands, display text and
 * expected answer in shared fields, and grades a typed reply against them. Each generator
 * overwrites the fields it uses, so only the latest question can be checked. Difficulty is
 * compared with the MathsGame constants, and any value other than easy or medium falls to the
 * widest range. checkAnswer picks an integer or a decimal comparison from hasDecimal.
 */
package com.seltatia.mathsworkout.model;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class WorldChallengeMathsQuestion {
	/**
	 * Chooses how checkAnswer compares: when true, a parsed double against decianswer, otherwise
	 * an int against answer; no generator sets it back to false.
	 */
	private boolean hasDecimal = false;
	private String questionText = "";
	/**
	 * Fields start at -1 until a generator runs; after a division question operator1 holds the
	 * dividend, not the first factor.
	 */
	private int operator1 = -1;
	private int operator2 = -1;
	private double decioperator1 = -1;
	private double decioperator2 = -1;
	private String operand = "addition";
	private int answer = -1;
	private double decianswer = -1;

	public WorldChallengeMathsQuestion() {
	}

	public void generateSquareQuestion() {		
		// Math.round of Math.random()*5 yields 0 to 5 inclusive, with 0 and 5 half as likely as
		// the middle values because each covers only a half-width slice; (char) 178 is superscript
		// two, so 4 shows as "4²" with answer 16.
		int rand = (int) Math.round(Math.random() * (5));
		operator1 = rand;
		answer = operator1 * operator1;
		operand = "square";
		questionText = "  " + operator1 + "" + (char) 178 + "  ";
	}

	public void generateMixedSquareQuestion() {		
		// randop runs 0 to 100: above 66 gives the a² + b form, 33 or below the b² + √(a²) form,
		// and 34 to 66 the a² + b² form, roughly a third each.
		int randop = (int) Math.round(Math.random()*(100));

		if (randop > 66) {
			int rand1 = (int) Math.round(Math.random()*(9));
			int rand2 = (int) Math.round(Math.random()*(50));
			operator1 = rand1;
			operator2 = rand2;
			answer = rand1*rand1+rand2;
			operand = "square";
			questionText = operator1 + "" + (char) 178 + " + " + rand2;
		} else if (randop <= 33) {
			int rand2=0, rand1=0;
			while (rand1 == 0) {
				rand1 = (int) Math.round(Math.random()*(9));
			}
			rand2 = (int) Math.round(Math.random()*(12));
			operator1 = rand1;
			operator2 = rand2;
			// rand1 is redrawn until nonzero (1 to 9) and shown squared under the root sign, char
			// 8730; with rand1 3 and rand2 4 the text is "4² + √9" and the answer is 16 + 3 = 19.
			answer = rand2*rand2+rand1;
			operand = "square";
			questionText = operator2 + "" + (char) 178 + " + " + (char) 8730 + "" + rand1*rand1;
		} else {
			int rand1 = (int) Math.round(Math.random()*(12));
			int rand2 = (int) Math.round(Math.random()*(9));
			operator1 = rand1;
			operator2 = rand2;
			answer = rand1*rand1+rand2*rand2;
			operand = "square";
			questionText = operator1 + "" + (char) 178 + " + " + rand2 + "" + (char) 178;
		}		
	}

	public void generateSqRootQuestion() {
		int rand = 0;
		// Looping until nonzero limits the root to 1..12; answer ends equal to the final rand,
		// e.g. 7 shows "√49" with answer 7.
		while (rand == 0) {
			rand = (int) Math.round(Math.random() * (12));
			answer = rand;
		}
		operator1 = rand;
		operand = "squareroot";
		questionText = " " + (char) 8730 + "" + rand * rand + "  ";
	}

	public void generateAdditionQuestion(int difficulty) {

		int rand1;
		int rand2;
		if (difficulty == MathsGame.DIFFICULTY_EASY) {
			rand1 = (int) Math.round(Math.random() * (8));
			rand2 = (int) Math.round(Math.random() * (8));
		} else if (difficulty == MathsGame.DIFFICULTY_MEDIUM) {
			rand1= (int) Math.round(Math.random() * (30));
			rand2= (int) Math.round(Math.random() * (30));
		} else {
			rand1= (int) Math.round(Math.random() * (99));
			rand2= (int) Math.round(Math.random() * (99));
		}
		operator1 = rand1;
		operator2 = rand2;
		answer = operator1 + operator2;
		operand = "addition";
		questionText = operator1 + " + " + operator2;
	}
	
	public void generateAdditionDecimalQuestion(int difficulty) {
		hasDecimal = true;
		double rand1;
		double rand2;
		//Format codes 
		//# is a digit, . is a decimal place, 0 is a digit / zero pad, , is a comma
		DecimalFormat df = new DecimalFormat( "#,###,###,##0.0" );
		DecimalFormatSymbols sym = df.getDecimalFormatSymbols();
		// Forcing '.' as the decimal separator keeps the formatted string parseable by the Double
		// constructor whatever separator the device locale uses.
		sym.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(sym);		
		if (difficulty == MathsGame.DIFFICULTY_EASY) {
			rand1 = (Math.random() * (8));
			rand2 = (Math.random() * (8));
			// Easy operands are cut to one decimal place by formatting and parsing back, e.g.
			// 3.4567 becomes "3.5" and then 3.5.
			rand1 = Double.valueOf((new Double(df.format( rand1 ))));
			rand2 = Double.valueOf((new Double(df.format( rand2 ))));
		} else if (difficulty == MathsGame.DIFFICULTY_MEDIUM) {
			// Medium and hard operands are whole numbers stored as doubles, so the text reads like
			// "12.0 + 5.0".
			rand1= (Math.round(Math.random() * (30)));
			rand2= (Math.round(Math.random() * (30)));
		} else {
			rand1= (Math.round(Math.random() * (100)));
			rand2= (Math.round(Math.random() * (100)));
		}
		decioperator1 = rand1;
		decioperator2 = rand2;
		decianswer = decioperator1 + decioperator2;
		// Re-rounding the sum to one place removes binary error such as 2.3 + 4.1 giving
		// 6.3999999999999995, leaving 6.4 so the exact comparison in checkAnswer can match a typed
		// "6.4".
		decianswer = Double.valueOf((new Double(df.format( decianswer ))));
		operand = "addition";
		questionText = decioperator1 + " + " + decioperator2;
	}

	public void generateMultiplicationQuestion(int difficulty) {

		int rand1;
		int rand2;
		if (difficulty == MathsGame.DIFFICULTY_EASY) {
			rand1 = (int) Math.round(Math.random() * (6));
			rand2 = (int) Math.round(Math.random() * (6));
		} else if (difficulty == MathsGame.DIFFICULTY_MEDIUM) {
			rand1= (int) Math.round(Math.random() * (12));
			rand2= (int) Math.round(Math.random() * (12));
		} else {
			rand1= (int) Math.round(Math.random() * (15));
			rand2= (int) Math.round(Math.random() * (10));
		}
		operator1 = rand1;
		operator2 = rand2;
		answer = operator1 * operator2;
		operand = "multiplication";
		questionText = operator1 + " " + (char) 215 + " " + operator2;

	}

	public void generateDivisionQuestion(int difficulty) {

		int rand1;
		int rand2;
		if (difficulty == MathsGame.DIFFICULTY_EASY) {
			rand1 = (int) Math.round(Math.random() * (6));
			rand2 = (int) Math.round(Math.random() * (6));
		} else if (difficulty == MathsGame.DIFFICULTY_MEDIUM) {
			rand1= (int) Math.round(Math.random() * (12));
			rand2= (int) Math.round(Math.random() * (12));
		} else {
			rand1= (int) Math.round(Math.random() * (15));
			rand2= (int) Math.round(Math.random() * (10));
		}		
		operator1 = rand1;
		operator2 = rand2;
		// Zero operands become 1, so the divisor is never zero and the dividend is a whole
		// multiple of it.
		if (operator1 == 0) {
			operator1 = operator1 + 1;
		}
		if (operator2 == 0) {
			operator2 = operator2 + 1;
		}
		answer = operator1 * operator2;
		operand = "division";
		// The product is shown as the dividend and the first factor becomes the answer; for 4 and
		// 3 the text is "12 ÷ 3", the answer is 4 and operator1 is left holding 12.
		questionText = answer + " " + (char) 247 + " " + operator2;
		int temp = answer;
		answer = operator1;
		operator1 = temp;
	}

	public void generatePercentageQuestion(int difficulty) {
		int[] nums = {10,20,30,40,50,60,70,80,90,100,200,300,400,500,600,700,800,900};
		int[] easy = {10,50};
		int[] med = {30,20};
		int[] hard = {90,60};
		int perc;
		if (difficulty == MathsGame.DIFFICULTY_EASY) {
			// Rounding Math.random()*1 gives index 0 or 1 with about even odds, picking one of the
			// level's two percentages.
			int rand = (int) Math.round( Math.random()*(1) );
			perc = easy[rand];
		} else if (difficulty == MathsGame.DIFFICULTY_MEDIUM) {
			int rand = (int) Math.round( Math.random()*(1) );
			perc = med[rand];
		} else {
			int rand = (int) Math.round( Math.random()*(1) );
			perc = hard[rand];
		}
		int rand2 = (int) Math.round(Math.random()*(nums.length-1));
		operator1 = perc;
		operator2 = nums[rand2];
		operand = "percent";
		// The cast truncates the product; 20% of 300 gives 60.
		answer = (int) ((operator1 / 100.00) * operator2);
		questionText = operator1 + "% of " + operator2;
		
	}
	
	public void generateSubtractionQuestion(int difficulty) {
		int rand1;
		int rand2;
		if (difficulty == MathsGame.DIFFICULTY_EASY) {
			rand1 = (int) Math.round(Math.random() * (12));
			rand2 = (int) Math.round(Math.random() * (10));			
		} else if (difficulty == MathsGame.DIFFICULTY_MEDIUM) {
			rand1= (int) Math.round(Math.random() * (30));
			rand2= (int) Math.round(Math.random() * (30));
		} else {
			rand1= (int) Math.round(Math.random() * (100));
			rand2= (int) Math.round(Math.random() * (100));
		}
		operator1 = rand1;
		operator2 = rand2;
		operand = "subtract";
		// Swapping puts the larger value first so the answer is never negative; equal operands
		// take the else branch and give 0.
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
	 * Parsing throws NumberFormatException for non-numeric text such as an empty reply, and for a
	 * decimal like "7.0" when hasDecimal is false.
	 */
	public boolean checkAnswer(String answer) {
		boolean accept=true;
		if (hasDecimal) {
			//check double
			double ans = Double.parseDouble(answer);
			if (ans != decianswer) {
				accept = false;
			}
		} else {
			//check int
			int intAnswer = Integer.parseInt(answer);
			if (intAnswer != this.answer) {
				accept = false;
			} 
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
		// checkAnswer compares integer replies with this value while hasDecimal is false.
		this.answer = answer;
	}

	/**
	 * @return the hasDecimal
	 */
	public boolean isHasDecimal() {
		return hasDecimal;
	}

	/**
	 * @param hasDecimal the hasDecimal to set
	 */
	public void setHasDecimal(boolean hasDecimal) {
		this.hasDecimal = hasDecimal;
	}

	/**
	 * @return the decioperator1
	 */
	public double getDecioperator1() {
		return decioperator1;
	}

	/**
	 * @param decioperator1 the decioperator1 to set
	 */
	public void setDecioperator1(double decioperator1) {
		this.decioperator1 = decioperator1;
	}

	/**
	 * @return the decioperator2
	 */
	public double getDecioperator2() {
		return decioperator2;
	}

	/**
	 * @param decioperator2 the decioperator2 to set
	 */
	public void setDecioperator2(double decioperator2) {
		this.decioperator2 = decioperator2;
	}

	/**
	 * @return the decianswer
	 */
	public double getDecianswer() {
		return decianswer;
	}

	/**
	 * @param decianswer the decianswer to set
	 */
	public void setDecianswer(double decianswer) {
		// checkAnswer compares decimal replies with this value by exact equality.
		this.decianswer = decianswer;
	}
		
	
}
