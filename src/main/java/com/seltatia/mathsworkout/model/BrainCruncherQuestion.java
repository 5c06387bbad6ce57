/*
 * Holds one step of a chain. Each generator takes the previous running total and draws an operand
 * whose range depends on difficulty. It stores the new total as answer, together with the
 * operation name, the display text and the drawn operand in theCrunch. BrainCruncherGame decides
 * which generator to call for each question and feeds each answer into the next one. checkAnswer
 * compares a submitted string with the stored answer.
 */
package com.seltatia.mathsworkout.model;

import java.io.Serializable;

/**
 * This represents a brain cruncher question's data object - each question
 * works on the answer of the previous one
 */
public class BrainCruncherQuestion implements Serializable
{
	private String questionText = "";
	private String operand = "addition";
	/**
	 * Operand of the last generated step; -1 until a generator runs.
	 */
	private int theCrunch = -1;
	private int answer = -1;
	private boolean lastQuestion = false;

	public void generateAdditionQuestion(int prevAnswer, int difficulty)
	{
		int op2 = 0;
		// 0 is redrawn so addition always changes the total: 1–15 on easy, 1–25 on medium, 1–50
		// otherwise.
		if (difficulty == MathsGame.DIFFICULTY_EASY)
		{
			while (op2 == 0)
			{
				op2 = (int) Math.round(Math.random() * 15);
			}
		}
		else if (difficulty == MathsGame.DIFFICULTY_MEDIUM)
		{
			while (op2 == 0)
			{
				op2 = (int) Math.round(Math.random() * 25);
			}
		}
		else
		{
			while (op2 == 0)
			{
				op2 = (int) Math.round(Math.random() * 50);
			}
		}
		answer = prevAnswer + op2;
		operand = "Add";
		questionText = "Add " + op2;
		this.setTheCrunch(op2);
	}

	public void generateMultiplicationQuestion(int prevAnswer, int difficulty)
	{
		int op2 = 0;
		// 0 and 1 are redrawn, giving 2–3 on easy, 2–4 on medium and 2–5 otherwise.
		if (difficulty == MathsGame.DIFFICULTY_EASY)
		{
			while (op2 == 0 || op2 == 1)
			{
				op2 = (int) Math.round(Math.random() * 3);
			}
		}
		else if (difficulty == MathsGame.DIFFICULTY_MEDIUM)
		{
			while (op2 == 0 || op2 == 1)
			{
				op2 = (int) Math.round(Math.random() * 4);
			}
		}
		else
		{
			while (op2 == 0 || op2 == 1)
			{
				op2 = (int) Math.round(Math.random() * 5);
			}
		}
		answer = prevAnswer * op2;
		operand = "Multiply";
		questionText = "Multiply by " + op2;
		this.setTheCrunch(op2);
	}

	public void generateDivisionQuestion(int prevAnswer, int difficulty)
	{
		int op2 = 0;
		// The starting divisor is 2–15 at every difficulty.
		if (difficulty == MathsGame.DIFFICULTY_EASY)
		{
			while (op2 == 0 || op2 == 1)
			{
				op2 = (int) Math.round(Math.random() * 15);
			}
		}
		else if (difficulty == MathsGame.DIFFICULTY_MEDIUM)
		{
			while (op2 == 0 || op2 == 1)
			{
				op2 = (int) Math.round(Math.random() * 15);
			}
		}
		else
		{
			while (op2 == 0 || op2 == 1)
			{
				op2 = (int) Math.round(Math.random() * 15);
			}
		}

		// lower the divisor until it divides evenly
		while ((prevAnswer % op2) != 0)
		{
			op2--;
		}

		// The lowering stops at 1 at the latest; for a total of 14 and a draw of 9, op2 drops to 7
		// and the answer is 2.
		answer = prevAnswer / op2;
		operand = "Divide";
		questionText = "Divide by " + op2;
		this.setTheCrunch(op2);
	}

	public void generateSubtractionQuestion(int op1, int difficulty)
	{
		int op2 = 0;
		// Easy has no redraw loop, so op2 may be 0 and leave the total unchanged.
		if (difficulty == MathsGame.DIFFICULTY_EASY)
		{
			op2 = (int) Math.round(Math.random() * 20);
		}
		else if (difficulty == MathsGame.DIFFICULTY_MEDIUM)
		{
			while (op2 == 0)
			{
				op2 = (int) Math.round(Math.random() * 30);
			}
		}
		else
		{
			while (op2 == 0)
			{
				op2 = (int) Math.round(Math.random() * 100);
			}
		}

		operand = "Subtract";
		// Equal values take the else branch, where the loop does not run and the answer is 0.
		if (op1 > op2)
		{
			answer = op1 - op2;
			questionText = "Subtract " + op2;
		}
		else
		{
			// halve until the result can't go negative
			while (op2 > op1)
			{
				// For a non-negative total, integer halving keeps the answer non-negative: a total
				// of 7 and a draw of 20 gives 10, then 5, and an answer of 2.
				op2 = op2 / 2;
			}
			answer = op1 - op2;
			questionText = "Subtract " + op2;
		}
		this.setTheCrunch(op2);
	}

	public boolean checkAnswer(String submittedAnswer)
	{
		// Throws NumberFormatException when the text is not an integer.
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

	public boolean isLastQuestion()
	{
		return lastQuestion;
	}

	public void setLastQuestion(boolean lastQuestion)
	{
		this.lastQuestion = lastQuestion;
	}

	public int getTheCrunch()
	{
		return theCrunch;
	}

	public void setTheCrunch(int theCrunch)
	{
		this.theCrunch = theCrunch;
	}

}
