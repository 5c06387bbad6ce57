/*
 * Generates one standalone two-number question for MathsGame. Each generator draws two operands in
 * a range that depends on difficulty, then fills operator1, operator2, operand, answer and the
 * display text. Division and subtraction rearrange the drawn numbers so the result is always a
 * whole, non-negative number. MathsGame reads operator1, operator2 and operand to reject duplicate
 * questions, and reads answer to reject the same answer twice in a row.
 */
package com.seltatia.mathsworkout.model;

/**
 * This represents a mathematical question's data object - It is currently part
 * of the MathsGame implementation
 */
public class MathsQuestion
{
	private String questionText = "";
	private int operator1 = -1;
	private int operator2 = -1;
	/**
	 * Default value; each generator overwrites it with addition, multiplication, division or
	 * subtract.
	 */
	private String operand = "addition";
	private int answer = -1;

	public void generateAdditionQuestion(int difficulty)
	{
		int op1, op2;
		// Easy draws each operand from 0–8, medium from 0–30, otherwise from 0–99, and zero is
		// allowed.
		if (difficulty == MathsGame.DIFFICULTY_EASY)
		{
			op1 = (int) Math.round(Math.random() * 8);
			op2 = (int) Math.round(Math.random() * 8);
		}
		else if (difficulty == MathsGame.DIFFICULTY_MEDIUM)
		{
			op1 = (int) Math.round(Math.random() * 30);
			op2 = (int) Math.round(Math.random() * 30);
		}
		else
		{
			op1 = (int) Math.round(Math.random() * 99);
			op2 = (int) Math.round(Math.random() * 99);
		}

		operator1 = op1;
		operator2 = op2;
		answer = op1 + op2;
		operand = "addition";
		questionText = op1 + " + " + op2;
	}

	public void generateMultiplicationQuestion(int difficulty)
	{
		int op1, op2;
		if (difficulty == MathsGame.DIFFICULTY_EASY)
		{
			op1 = (int) Math.round(Math.random() * 6);
			op2 = (int) Math.round(Math.random() * 6);
		}
		else if (difficulty == MathsGame.DIFFICULTY_MEDIUM)
		{
			op1 = (int) Math.round(Math.random() * 12);
			op2 = (int) Math.round(Math.random() * 12);
		}
		else
		{
			// Hard uses different ranges for the two factors, 0–15 and 0–10.
			op1 = (int) Math.round(Math.random() * 15);
			op2 = (int) Math.round(Math.random() * 10);
		}
		operator1 = op1;
		operator2 = op2;
		answer = op1 * op2;
		operand = "multiplication";
		questionText = op1 + " \u00D7 " + op2;
	}

	public void generateDivisionQuestion(int difficulty)
	{
		int op1, op2;
		if (difficulty == MathsGame.DIFFICULTY_EASY)
		{
			op1 = (int) Math.round(Math.random() * 6);
			op2 = (int) Math.round(Math.random() * 6);
		}
		else if (difficulty == MathsGame.DIFFICULTY_MEDIUM)
		{
			op1 = (int) Math.round(Math.random() * 12);
			op2 = (int) Math.round(Math.random() * 12);
		}
		else
		{
			op1 = (int) Math.round(Math.random() * 15);
			op2 = (int) Math.round(Math.random() * 10);
		}
		operator1 = op1;
		operator2 = op2;
		// Zeros are raised to 1 so the divisor is never 0 and the dividend stays a multiple of it.
		if (operator1 == 0)
		{
			operator1++;
		}
		if (operator2 == 0)
		{
			operator2++;
		}
		// The question is built backwards from a product: draws of 3 and 4 give the text 12 ÷ 4,
		// and after the swap below operator1 is 12 and answer is 3.
		answer = operator1 * operator2;
		operand = "division";
		questionText = answer + " \u00F7 " + operator2;
		// the product becomes the dividend and the first factor the answer
		int temp = answer;
		answer = operator1;
		operator1 = temp;
	}

	public void generateSubtractionQuestion(int difficulty)
	{
		int op1, op2;
		if (difficulty == MathsGame.DIFFICULTY_EASY)
		{
			op1 = (int) Math.round(Math.random() * 12);
			op2 = (int) Math.round(Math.random() * 10);
		}
		else if (difficulty == MathsGame.DIFFICULTY_MEDIUM)
		{
			op1 = (int) Math.round(Math.random() * 30);
			op2 = (int) Math.round(Math.random() * 30);
		}
		else
		{
			op1 = (int) Math.round(Math.random() * 100);
			op2 = (int) Math.round(Math.random() * 100);
		}

		operator1 = op1;
		operator2 = op2;
		operand = "subtract";
		// Equal draws go to the else branch, where the swap changes nothing and the answer is 0.
		if (operator1 > operator2)
		{
			answer = operator1 - operator2;
			questionText = operator1 + " - " + operator2;

		}
		else
		{
			// Swapping puts the larger number first, so draws of 5 and 9 become 9 - 5 with an
			// answer of 4.
			int temp = operator1;
			operator1 = operator2;
			operator2 = temp;
			answer = operator1 - operator2;
			questionText = operator1 + " - " + operator2;
		}
	}

	public boolean checkAnswer(String submittedAnswer)
	{
		// Throws NumberFormatException for text that is not an integer.
		int ans = Integer.parseInt(submittedAnswer);
		return (ans == answer);
	}

	public String getQuestionText()
	{
		return questionText;
	}

	public void setQuestionText(String questionText)
	{
		this.questionText = questionText;
	}

	public int getOperator1()
	{
		return operator1;
	}

	public void setOperator1(int operator1)
	{
		this.operator1 = operator1;
	}

	public int getOperator2()
	{
		return operator2;
	}

	public void setOperator2(int operator2)
	{
		this.operator2 = operator2;
	}

	public String getOperand()
	{
		return operand;
	}

	public void setOperand(String operand)
	{
		this.operand = operand;
	}

	public int getAnswer()
	{
		return answer;
	}

	public void setAnswer(int answer)
	{
		this.answer = answer;
	}

}
