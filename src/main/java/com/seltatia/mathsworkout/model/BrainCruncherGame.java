/*
 * Builds and runs a chained mental-arithmetic round where each BrainCruncherQuestion works on the
 * previous question's answer, starting from a random seed. generateQuestions must run first. It
 * fills the question list, picking each operation from the size of the running total and a random
 * draw, and flags the final question. getNextQuestion then walks the list in order and sets
 * currentQuestion, which the answer and operand accessors read. start and stop bracket the round
 * to measure elapsed milliseconds, and two static helpers map MathsGame difficulty constants to
 * display text or to an Android string resource ID.
 */
package com.seltatia.mathsworkout.model;

import com.seltatia.mathsworkout.R;

import java.io.Serializable;
import java.util.ArrayList;

public class BrainCruncherGame implements Serializable
{
	private String gamemode = "";
	private int numQuestions = -1;
	/**
	 * Seed for the first question; it is set inside generateQuestions or through setInitialSeed.
	 */
	private int initialSeed;
	/**
	 * Index of the next question to hand out; getNextQuestion advances it after reading.
	 */
	private int questionPosition = 0;
	private ArrayList<BrainCruncherQuestion> questions = null;
	private BrainCruncherQuestion currentQuestion = null;
	private long startTime = 0;
	private long stopTime = 0;

	public BrainCruncherGame(String _gamemode, int _numQuestions)
	{
		gamemode = _gamemode;
		numQuestions = _numQuestions;
	}

	public void generateQuestions(int difficulty)
	{
		questions = new ArrayList<BrainCruncherQuestion>();
		// -1 means there is no previous answer yet, so the first pass draws a seed instead of
		// reading questions.get(i - 1).
		int prevAnswer = -1;
		for (int i = 0; i != numQuestions; i++)
		{
			if (prevAnswer == -1)
			{
				int rand = 0;
				// Rounding can yield 0, which is redrawn, so the seed is 1–10 on easy, 1–30 on
				// medium and 1–50 otherwise.
				while (rand == 0)
				{
					if (difficulty == MathsGame.DIFFICULTY_EASY)
					{
						rand = (int) Math.round(Math.random() * 10);
					}
					else if (difficulty == MathsGame.DIFFICULTY_MEDIUM)
					{
						rand = (int) Math.round(Math.random() * 30);
					}
					else
					{
						rand = (int) Math.round(Math.random() * 50);
					}
				}
				prevAnswer = rand;
				this.setInitialSeed(rand);
			}
			else
			{
				BrainCruncherQuestion prev = questions.get(i - 1);
				prevAnswer = prev.getAnswer();
			}
			BrainCruncherQuestion q = new BrainCruncherQuestion();

			// A running total of 0 always gets an addition question.
			if (prevAnswer == 0)
			{
				q.generateAdditionQuestion(prevAnswer, difficulty);
			}
			else if (prevAnswer < 12)
			{
				// Rounding over 0–200 gives four bands of roughly a quarter each; here two bands
				// add and two multiply, so a small total grows.
				int randomNum = (int) Math.round(Math.random() * 200);
				if (randomNum >= 150)
				{
					q.generateAdditionQuestion(prevAnswer, difficulty);
				}
				else if (randomNum >= 100 && randomNum < 150)
				{
					q.generateAdditionQuestion(prevAnswer, difficulty);
				}
				else if (randomNum >= 50 && randomNum < 100)
				{
					q.generateMultiplicationQuestion(prevAnswer, difficulty);
				}
				else
				{
					q.generateMultiplicationQuestion(prevAnswer, difficulty);
				}
			}
			else if (prevAnswer > 12 && prevAnswer < 25)
			{
				// Totals of 13–24 mix addition, multiplication and division; totals of exactly 12
				// or 25 match no range and reach the final else branch.
				int randomNum = (int) Math.round(Math.random() * 200);
				if (randomNum >= 150)
				{
					q.generateAdditionQuestion(prevAnswer, difficulty);
				}
				else if (randomNum >= 100 && randomNum < 150)
				{
					q.generateAdditionQuestion(prevAnswer, difficulty);
				}
				else if (randomNum >= 50 && randomNum < 100)
				{
					q.generateMultiplicationQuestion(prevAnswer, difficulty);
				}
				else
				{
					q.generateDivisionQuestion(prevAnswer, difficulty);
				}
			}
			else if (prevAnswer > 25 && prevAnswer <= 50)
			{
				// From 26 up, one band subtracts and one divides, which can bring the total back
				// down.
				int randomNum = (int) Math.round(Math.random() * 200);
				if (randomNum >= 150)
				{
					q.generateDivisionQuestion(prevAnswer, difficulty);
				}
				else if (randomNum >= 100 && randomNum < 150)
				{
					q.generateAdditionQuestion(prevAnswer, difficulty);
				}
				else if (randomNum >= 50 && randomNum < 100)
				{
					q.generateAdditionQuestion(prevAnswer, difficulty);
				}
				else
				{
					q.generateSubtractionQuestion(prevAnswer, difficulty);
				}
			}
			else if (prevAnswer > 50 && prevAnswer <= 75)
			{
				int randomNum = (int) Math.round(Math.random() * 200);
				if (randomNum >= 150)
				{
					q.generateDivisionQuestion(prevAnswer, difficulty);
				}
				else if (randomNum >= 100 && randomNum < 150)
				{
					q.generateAdditionQuestion(prevAnswer, difficulty);
				}
				else if (randomNum >= 50 && randomNum < 100)
				{
					q.generateAdditionQuestion(prevAnswer, difficulty);
				}
				else
				{
					q.generateSubtractionQuestion(prevAnswer, difficulty);
				}
			}
			else
			{
				int randomNum = (int) Math.round(Math.random() * 200);
				if (randomNum >= 150)
				{
					q.generateAdditionQuestion(prevAnswer, difficulty);
				}
				else if (randomNum >= 100 && randomNum < 150)
				{
					q.generateDivisionQuestion(prevAnswer, difficulty);
				}
				else if (randomNum >= 50 && randomNum < 100)
				{
					q.generateDivisionQuestion(prevAnswer, difficulty);
				}
				else
				{
					q.generateSubtractionQuestion(prevAnswer, difficulty);
				}
			}

			questions.add(q);
		}
		// Needs numQuestions of at least 1; the flag lets the caller tell where the chain ends.
		questions.get(numQuestions - 1).setLastQuestion(true);
	}

	/**
	 * Returns questions in generation order, and null once numQuestions have been handed out,
	 * leaving currentQuestion on the last one.
	 */
	public BrainCruncherQuestion getNextQuestion()
	{
		if (questionPosition < numQuestions)
		{
			currentQuestion = questions.get(questionPosition++);
			return currentQuestion;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Requires a prior getNextQuestion, since currentQuestion is null until then.
	 */
	public String getNextQuestionOperand()
	{
		return currentQuestion.getOperand();
	}

	/**
	 * Returns false before the first question; a non-numeric answer makes Integer.parseInt inside
	 * checkAnswer throw NumberFormatException.
	 */
	public boolean checkCurrentAnswer(String answer)
	{
		return (currentQuestion != null) ? currentQuestion.checkAnswer(answer) : false;
	}

	public String getCurrentAnswer()
	{
		return (currentQuestion != null) ? String.valueOf(currentQuestion.getAnswer()) : "";
	}

	public String getGamemode()
	{
		return gamemode;
	}

	public void setGamemode(String gamemode)
	{
		this.gamemode = gamemode;
	}

	/**
	 * Counts the list, so generateQuestions or setQuestions must have run first.
	 */
	public int getNumberOfQuestions()
	{
		return questions.size();
	}

	public int getInitialSeed()
	{
		return initialSeed;
	}

	public void setInitialSeed(int initialSeed)
	{
		this.initialSeed = initialSeed;
	}

	/**
	 * Returns 1 before any question is taken, and each getNextQuestion call adds one.
	 */
	public int getCurrentQuestionNumber()
	{
		return (questionPosition + 1);
	}

	public ArrayList<BrainCruncherQuestion> getQuestions()
	{
		return questions;
	}

	public void setQuestions(ArrayList<BrainCruncherQuestion> questions)
	{
		this.questions = questions;
	}

	public void start()
	{
		startTime = System.currentTimeMillis();
	}

	/**
	 * Without a prior start, startTime is 0 and the result is the current epoch time in
	 * milliseconds.
	 */
	public long stop()
	{
		stopTime = System.currentTimeMillis();
		long timeTook = (stopTime - startTime);
		return timeTook;
	}

	/**
	 * Returns an empty string for any value other than the three MathsGame difficulty constants.
	 */
	public static String convertDifficultyToString(int difficulty)
	{
		String difficultStr = "";
		if (difficulty == MathsGame.DIFFICULTY_EASY)
		{
			difficultStr = "Low Pressure";
		}
		else if (difficulty == MathsGame.DIFFICULTY_MEDIUM)
		{
			difficultStr = "Medium Pressure";
		}
		else if (difficulty == MathsGame.DIFFICULTY_HARD)
		{
			difficultStr = "High Pressure";
		}

		return difficultStr;
	}

	/**
	 * Returns an Android string resource ID, or -1 when the difficulty matches none of the three
	 * constants.
	 */
	public static int convertDifficultyToLocalizedString(int difficulty)
	{
		int difficultStr = -1;
		if (difficulty == MathsGame.DIFFICULTY_EASY)
		{
			difficultStr = R.string.braincrunchergame_difficulty_easy;
		}
		else if (difficulty == MathsGame.DIFFICULTY_MEDIUM)
		{
			difficultStr = R.string.braincrunchergame_difficulty_med;
		}
		else if (difficulty == MathsGame.DIFFICULTY_HARD)
		{
			difficultStr = R.string.braincrunchergame_difficulty_hard;
		}

		return difficultStr;
	}

}
