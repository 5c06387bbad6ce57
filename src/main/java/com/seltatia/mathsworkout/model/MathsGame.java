package com.seltatia.mathsworkout.model;

import java.util.ArrayList;

/**
 * This represents a mathematical quiz made up of MathsQuestions
 */
public class MathsGame
{
	public static final String PREFS_FILE = "MathsWorkout.prefs";
	public static double APP_VERSION = 1.8;
	public static int DIFFICULTY_EASY = 1;
	public static int DIFFICULTY_MEDIUM = 2;
	public static int DIFFICULTY_HARD = 3;

	public static String MODE_ADDITION_SUBTRACTION = "AdditionSubtraction";
	public static String MODE_MULTIPLICATION_DIVISION = "MultDivision";
	public static String MODE_IM_FEELING_CLEVER = "ImFeelingClever";
	public static String MODE_WORLD_CHALLENGE = "WorldChallenge";
	public static String MODE_NUMBER_CRUNCH = "NumberCrunch";
	public static String MODE_MULTIPLAYER = "MultiPlayer";
	public static String MODE_SPACE_BLASTER = "SpaceBlaster";
	public static String MODE_TIMES_TABLEMASTER = "TTMaster";
	public static String MODE_TIMES_TABLEMASTER_SINGULAR = "TTMasterSingle";
	public static String MODE_TIMES_MENTALMATHMASTER = "MMMaster";
	public static String MODE_MATHS_WORKSHEETS = "MathsWorksheets";
	public static String MODE_MATHS_COUNTING = "MathsCounting";

	public static int PASS_EASY_TIME = 23;
	public static int PASS_MEDIUM_TIME = 38;
	public static int PASS_HARD_TIME = 44;
	protected String gamemode = "";
	protected int numQuestions = -1;
	protected int questionPosition = 0;
	private ArrayList<MathsQuestion> questions = null;
	private MathsQuestion currentQuestion = null;
	protected long startTime = 0;
	protected long stopTime = 0;

	public MathsGame(String _gamemode, int _numQuestions)
	{
		gamemode = _gamemode;
		numQuestions = _numQuestions;
	}

	// Generates the questions for the game
	public void generateQuestions(int difficulty)
	{
		// Draws until numQuestions questions pass both checks, and i only advances when one is
		// accepted. The loop cannot finish if numQuestions exceeds the distinct questions
		// available. For example, easy addition alone has only 9 × 9 = 81 operand pairs.
		questions = new ArrayList<MathsQuestion>();
		int i = 0;
		while (i != numQuestions)
		{
			MathsQuestion q = new MathsQuestion();
			// Matches the values of MODE_ADDITION_SUBTRACTION and MODE_MULTIPLICATION_DIVISION.
			// Every other mode mixes all four operations.
			if (gamemode.equals("AdditionSubtraction"))
			{
				// rand runs 0–100 and only values above 50 add, so addition is slightly less
				// likely than subtraction.
				int rand = (int) Math.round(Math.random() * 100);
				if (rand > 50)
				{
					q.generateAdditionQuestion(difficulty);
				}
				else
				{
					q.generateSubtractionQuestion(difficulty);
				}
			}
			else if (gamemode.equals("MultDivision"))
			{
				int rand = (int) Math.round(Math.random() * 100);
				if (rand > 50)
				{
					q.generateMultiplicationQuestion(difficulty);
				}
				else
				{
					q.generateDivisionQuestion(difficulty);
				}
			}
			else
			{
				// Four roughly equal bands over 0–200, one per operation.
				int randomNum = (int) Math.round(Math.random() * 200);
				if (randomNum >= 150)
				{
					q.generateAdditionQuestion(difficulty);
				}
				else if (randomNum >= 100 && randomNum < 150)
				{
					q.generateDivisionQuestion(difficulty);
				}
				else if (randomNum >= 50 && randomNum < 100)
				{
					q.generateMultiplicationQuestion(difficulty);
				}
				else
				{
					q.generateSubtractionQuestion(difficulty);
				}
			}
			// A rejected question is discarded and redrawn for the same position.
			if (!duplicateQuestion(q) && !successiveAnswer(q, i))
			{
				questions.add(q);
				i++;
			}
		}
	}

	/**
	 * Determines if a question is the same as any question already generated -
	 * eg, if question number 5 is a duplicate to number 3 it will return true
	 * 
	 * @param newQuestion
	 *            - the question being checked
	 * @return true if the question is a duplicate to the others
	 */
	private boolean duplicateQuestion(MathsQuestion newQuestion)
	{
		boolean duplicate = false;
		if (!questions.isEmpty())
		{
			int size = questions.size();
			for (int i = 0; i < size; i++)
			{
				MathsQuestion existingQuestion = questions.get(i);
				// operand is compared by reference. MathsQuestion sets it only from string
				// literals, which Java interns, so equal operands are the same object. Division
				// questions compare the dividend and the divisor.
				if (newQuestion.getOperator1() == existingQuestion.getOperator1() && newQuestion.getOperator2() == existingQuestion.getOperator2()
						&& newQuestion.getOperand() == existingQuestion.getOperand())
				{
					return true;
				}
			}
			return duplicate;
		}
		else
		{
			return duplicate;
		}
	}

	/**
	 * Determines if a question has the same answer as the previous question.
	 * 
	 * @param newQuestion
	 *            - the new question being added
	 * @param position
	 *            - since the method is called as the questions are generated,
	 *            the current position is used to determine if the previous
	 *            answer == newQuestion's answer
	 */
	private boolean successiveAnswer(MathsQuestion newQuestion, int position)
	{
		boolean successive = false;
		// position equals the list size here, so position - 1 is the last accepted question.
		if (questions.isEmpty() == false)
		{
			MathsQuestion previousQuestion = questions.get(position - 1);
			if (previousQuestion.getAnswer() == newQuestion.getAnswer())
			{
				successive = true;
			}
		}
		return successive;
	}

	/**
	 * 
	 * @return - the full question string
	 */
	public String getNextQuestion()
	{
		// Returns an empty string once all questions have been handed out.
		if (questionPosition < numQuestions)
		{
			currentQuestion = questions.get(questionPosition++);
			return currentQuestion.getQuestionText();
		}
		else
		{
			return "";
		}
	}

	/**
	 * 
	 * @return - the first operator of the question string
	 */
	public int getNextQuestionOperator1()
	{
		// This and the other current-question getters need a prior getNextQuestion. Before that,
		// currentQuestion is null.
		return currentQuestion.getOperator1();
	}

	/**
	 * 
	 * @return - the second operator of the question string
	 */
	public int getNextQuestionOperator2()
	{
		return currentQuestion.getOperator2();
	}

	/**
	 * 
	 * @return - the question's specific operand
	 */
	public String getNextQuestionOperand()
	{
		return currentQuestion.getOperand();
	}

	/**
	 * 
	 * @param answer
	 *            - the player's answer
	 * @return true if answer is the same as the current question's answer, else
	 *         returns false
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

	public int getNumberOfQuestions()
	{
		return questions.size();
	}

	public int getCurrentQuestionNumber()
	{
		// questionPosition already points past the question handed out, so this is one ahead of
		// it.
		return (questionPosition + 1);
	}

	public void start()
	{
		startTime = System.currentTimeMillis();
	}

	public long stop()
	{
		// Returns milliseconds since start(), or since the epoch if start() was never called.
		stopTime = System.currentTimeMillis();
		long timeTook = (stopTime - startTime);
		return timeTook;
	}

	/**
	 * Converts the provided difficulty int - DIFFICULTY_* value into a string
	 * format
	 * 
	 * @param difficulty
	 *            - DIFFICULTY_* value
	 * @return difficulty value in plain text
	 */
	public static String convertDifficultyToString(int difficulty)
	{
		String difficultStr = "";
		if (difficulty == DIFFICULTY_EASY)
		{
			difficultStr = "Easy";
		}
		else if (difficulty == DIFFICULTY_MEDIUM)
		{
			difficultStr = "Medium";
		}
		else if (difficulty == DIFFICULTY_HARD)
		{
			difficultStr = "Hard";
		}

		return difficultStr;
	}

	/**
	 * Modes not listed, such as NumberCrunch, return an empty string.
	 */
	public static String convertGameModeToString(String gameMode)
	{
		String gameModeStr = "";
		if (gameMode.equals("AdditionSubtraction"))
		{
			gameModeStr = "Addition & Subtraction";
		}
		else if (gameMode.equals("MultDivision"))
		{
			gameModeStr = "Multiplication & Division";
		}
		else if (gameMode.equals("ImFeelingClever"))
		{
			gameModeStr = "I'm Feeling Clever";
		}
		else if (gameMode.equals("WorldChallenge"))
		{
			gameModeStr = "World Challenge";
		}
		else if (gameMode.equals("TTMaster") || gameMode.equals("TTMasterSingle"))
		{
			gameModeStr = "Times Table Master";
		}
		else if (gameMode.equals("MMMaster"))
		{
			gameModeStr = "Mental Math Master";
		}

		return gameModeStr;
	}

}
