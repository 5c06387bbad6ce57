package com.seltatia.mathsworkout.model;

import java.util.ArrayList;

/**
 * A fixed 50-question challenge, built in the constructor in five blocks of 10 with mixed
 * difficulty and some positions reserved for special types.
 */
public class WorldChallengeMathsGame {

	public static final String PREFS_FILE = "MathsWorkout.prefs";
	// holds the number of questions to use
	private int numQuestions = 50;
	// holds the position of the question in the array list
	private int questionPosition = 0;
	
	private ArrayList<WorldChallengeMathsQuestion> questions = null;
	private WorldChallengeMathsQuestion currentQuestion = null;
	
	private long startTime = 0;
	private long stopTime = 0;
	
	public WorldChallengeMathsGame() {
				
		// Questions exist as soon as the object is built. generateQuestions replaces the list but
		// leaves questionPosition unchanged.
		generateQuestions();
	}
	
	public void generateQuestions() {
		// generate questions for world challenge mode, in blocks of 10 questions
		questions = new ArrayList<WorldChallengeMathsQuestion>();

		// loop through until the required number of questions are generated
		int i=0;
		// i counts accepted questions only, so at the top of the loop it always equals
		// questions.size(). A rejected question is regenerated for the same position.
		while(i<numQuestions) {
			// create a new question each iteration
			WorldChallengeMathsQuestion question = new WorldChallengeMathsQuestion();
			// check that the current question is in the 1st block of 10
			if(i>=0 && i<10) {
				// some positions get a fixed question type
				if(i==9) {
					// Positions 7 and 9 are fixed types. The rest of this block is split between
					// easy addition and subtraction.
					question.generatePercentageQuestion(MathsGame.DIFFICULTY_EASY);
				} else if(i==7) {
					question.generateAdditionDecimalQuestion(MathsGame.DIFFICULTY_EASY);
				} else {
					// generate a random number from 0 to 100
					int rand = (int) Math.round(Math.random() * 100);
					
					// rand is 0..100, so 51..100 picks addition and 0..50 picks subtraction, close
					// to an even split.
					if(rand>50) {
						// generate standard easy addition question
						question.generateAdditionQuestion(MathsGame.DIFFICULTY_EASY);
					} else {
						// generate standard easy subtraction question
						question.generateSubtractionQuestion(MathsGame.DIFFICULTY_EASY);
					}
				}
			}
			// check that the current question is in the 2nd block of 10
			if(i>=10 && i<20) {
				// here we generate the tricky multiplication and division
				if(i==19) {
					question.generatePercentageQuestion(MathsGame.DIFFICULTY_EASY);
				} else if(i==18) {
					question.generateAdditionDecimalQuestion(MathsGame.DIFFICULTY_EASY);
				} else if(i==13 || i==15) {
					// Positions 13 and 15 are squares, 18 is decimal addition and 19 is a
					// percentage. The rest are hard multiplication or division.
					question.generateSquareQuestion();
				} else {
					// generate a random number from 0 to 100
					int rand = (int) Math.round(Math.random() * 100);
				
					if(rand>50) {
						// generate hard multiplication question
						question.generateMultiplicationQuestion(MathsGame.DIFFICULTY_HARD);
					} else {
						// generate hard division question
						question.generateDivisionQuestion(MathsGame.DIFFICULTY_HARD);
					}
				}
			}
			// check that the current question is in the 3rd block of 10
			if(i>=20 && i<30) {
				// here we repeat addition and subtraction at hard difficulty
				if(i==29) {
					question.generatePercentageQuestion(MathsGame.DIFFICULTY_MEDIUM);
				} else if(i==28) {
					question.generateAdditionDecimalQuestion(MathsGame.DIFFICULTY_EASY);
				} else {
					// generate a random number from 0 to 100
					int rand = (int) Math.round(Math.random() * 100);
					
					if(rand>50) {
						// generate hard addition question
						question.generateAdditionQuestion(MathsGame.DIFFICULTY_HARD);
					} else {
						// generate hard subtraction question
						question.generateSubtractionQuestion(MathsGame.DIFFICULTY_HARD);
					}
				}
			}
			// check that the current question is in the 4th block of 10
			if(i>=30 && i<40) {
				// here we generate multiplication and division, with square roots
				if(i==39) {
					question.generatePercentageQuestion(MathsGame.DIFFICULTY_MEDIUM);
				} else if(i==32 || i==37) {
					// Positions 32 and 37 are square roots and 39 is a percentage. The rest are
					// medium multiplication or division.
					question.generateSqRootQuestion();
				} else {
					// generate a random number from 0 to 100
					int rand = (int) Math.round(Math.random() * 100);
				
					if(rand>50) {
						// generate medium multiplication question
						question.generateMultiplicationQuestion(MathsGame.DIFFICULTY_MEDIUM);
					} else {
						// generate medium division question
						question.generateDivisionQuestion(MathsGame.DIFFICULTY_MEDIUM);
					}
				}
			}
			// check that the current question is in the 5th block of 10
			if(i>=40 && i<50) {
				// here all four operations are mixed at hard difficulty
				if(i==45) {
					question.generatePercentageQuestion(MathsGame.DIFFICULTY_HARD);
				} else if(i==41) {
					question.generateAdditionDecimalQuestion(MathsGame.DIFFICULTY_EASY);
				} else if(i==48) {
					question.generateMixedSquareQuestion();
				} else {
					// generate a random number from 0 to 200
					int randomNum = (int) Math.round(Math.random() * 200);
					
					// if random number is between 150 - 200, then generate a standard addition question
					if(randomNum>=150) {
						question.generateAdditionQuestion(MathsGame.DIFFICULTY_HARD);
					} else if(randomNum>=100 && randomNum<150) {
						// if between 100 and 150, generate standard division, if between 50 and 100 then multiplication, and under 50 then subtraction
						question.generateDivisionQuestion(MathsGame.DIFFICULTY_HARD);
					} else if(randomNum>=50 && randomNum<100) {
						question.generateMultiplicationQuestion(MathsGame.DIFFICULTY_HARD);
					} else {
						question.generateSubtractionQuestion(MathsGame.DIFFICULTY_HARD);
					}
				}
			}
			// check if the generated question is a duplicate, or is of the same answer as the previous question
			if(!(duplicateQuestion(question)) && !(successiveAnswer(question, i))){
				questions.add(question);
				i++;
			} // otherwise, if a duplicate is found, we should repeat the iteration
			
			
		}		
	}
	
	/**
	 * Decimal operators are compared only when both questions are decimal. Otherwise the integer
	 * operators and operand are compared.
	 */
	private boolean duplicateQuestion(WorldChallengeMathsQuestion newQuestion) {
		// this method checks if the new question is a duplicate of an existing one in the ArrayList
		
		boolean duplicate = false;
		
		// only continue if the array list already has questions, otherwise it must be the first and so is unique!
		if(!(questions.isEmpty())) {
			
			// loop over all the existing questions
			int size = questions.size();
			for(int i=0; i<size; i++) {
				WorldChallengeMathsQuestion existingQuestion = questions.get(i);
				
				// check if both questions have decimals, and if so, then check if the entire question matches
				if(existingQuestion.isHasDecimal() && newQuestion.isHasDecimal()) {
					if(newQuestion.getDecioperator1()==existingQuestion.getDecioperator1() && newQuestion.getDecioperator2()==existingQuestion.getDecioperator2() && newQuestion.getOperand()==existingQuestion.getOperand()) {
						duplicate = true;
						return duplicate;
					}
				} else if(!(existingQuestion.isHasDecimal()) || !(newQuestion.isHasDecimal())) {
					// check if the entire question matches
					if(newQuestion.getOperator1()==existingQuestion.getOperator1() && newQuestion.getOperator2()==existingQuestion.getOperator2() && newQuestion.getOperand()==existingQuestion.getOperand()) {
						duplicate = true;
						return duplicate;
					}
				}
			}
		}
		return duplicate;
	}

	private boolean successiveAnswer(WorldChallengeMathsQuestion newQuestion, int position) {
		// this function checks to see if the previous question gave the same answer as the new question
		
		boolean successive = false;
		
		// skip the check while no question exists
		// position - 1 is the last stored question, because position equals questions.size() here.
		if(!questions.isEmpty()) {
			WorldChallengeMathsQuestion previousQuestion = questions.get(position-1);
			
			// check if the two questions have decimals
			if(previousQuestion.isHasDecimal() && newQuestion.isHasDecimal()) {
				// compare the decimal answers
				if(previousQuestion.getDecianswer()==newQuestion.getDecianswer()) {
					successive = true;
				}
			} else if(!(previousQuestion.isHasDecimal()) || !(newQuestion.isHasDecimal())){
				// compare the integer answers
				if(previousQuestion.getAnswer()==newQuestion.getAnswer()) {
					successive = true;
				}
			}
		}
		
		return successive;
	}
	
	public String getNextQuestion() {
		String questionText = "";
		
		// numQuestions is 50 and the generation loop always fills the list to 50, so this bound
		// matches the list.
		if (questionPosition < numQuestions) {
			currentQuestion = questions.get(questionPosition++);
			questionText = currentQuestion.getQuestionText();
		}
		
		// if the question text is empty, the game is over!!
		return questionText;
	}
	
	public WorldChallengeMathsQuestion getCurrentQuestion() {
		return currentQuestion;
	}

	public void setCurrentQuestion(WorldChallengeMathsQuestion currentQuestion) {
		this.currentQuestion = currentQuestion;
	}

	/**
	 * Only valid after getNextQuestion has set currentQuestion; before that it is null.
	 */
	public int getNextQuestionOperator1() {
		return currentQuestion.getOperator1();
	}
	
	public int getNextQuestionOperator2() {
		return currentQuestion.getOperator2();
	}
	
	public double getNextQuestionDeciOperator1() {
		return currentQuestion.getDecioperator1();
	}
	
	public double getNextQuestionDeciOperator2() {
		return currentQuestion.getDecioperator2();
	}
	
	public String getNextQuestionOperand() {
		return currentQuestion.getOperand();
	}
	
	public String getNextQuestionText() {
		return currentQuestion.getQuestionText();
	}
	
	public boolean checkCurrentAnswer(String answer) {
		boolean correct = false;
		
		if (currentQuestion != null) {
			correct = currentQuestion.checkAnswer(answer);
		}
		
		return correct;
	}
	
	public String getCurrentAnswer() {
		String answer = "";
		
		if (currentQuestion != null) {
			// Decimal questions report the double answer, for example "2.5". All others report the
			// int.
			if(currentQuestion.isHasDecimal()) {
				answer = String.valueOf(currentQuestion.getDecianswer());
			} else {
				answer = String.valueOf(currentQuestion.getAnswer());
			}
		}
		
		return answer;
	}

	public int getNumberOfQuestions() {
		return questions.size();
	}
	
	public int getCurrentQuestionNumber() {
		return questionPosition+1;
	}
	
	public void start() {
		startTime = System.currentTimeMillis();
	}
	
	public long stop() {
		stopTime = System.currentTimeMillis();
		long timeElapsed = stopTime-startTime;
		return timeElapsed;
	}
	
	public static String convertGameModeToString(String mode) {
		String modeText = "";
		if(mode.equals("AdditionSubtraction")) {
			modeText = "Addition & Subtraction";
		} else if(mode.equals("MultDivision")) {
			modeText = "Multiplication & Division";
		} else if(mode.equals("ImFeelingClever")) {
			modeText = "I'm Feeling Clever";
		} else if(mode.equals("WorldChallenge")) {
			modeText = "World Challenge";
		}
		return modeText;
	}
	
	public static String convertLongTimeToString(long longtime) {
		String timeString = "";		
	
		int timeMillsecs = (int) (longtime % 1000);
		String timeStringMillsecs = Integer.toString(timeMillsecs);
		
		long time = longtime / 1000;
		int timeSecs = (int) (time % 60);
		// Hours are dropped by the modulo, so 3,661,000 ms displays as 01:01.000s.
		int timeMins = (int) ((time % 3600) / 60);
		
		String timeStringMins = Integer.toString(timeMins);
		String timeStringSecs = Integer.toString(timeSecs);
		
		// Ensure all values are in the correct format for displaying 
		// e.g. if timeStringMins is 1, then change to 01. If timeSecsString is 2, then change to 02
		// milliseconds are padded to three digits
		for(int i=0;i<2;i++) {
			if(timeStringMillsecs.length() <= 2) {
				timeStringMillsecs = "0"+timeStringMillsecs;
			}
			if(timeStringSecs.length() < 2) {
				timeStringSecs = "0"+timeStringSecs;
			}
			if(timeStringMins.length() < 2) {
				timeStringMins = "0"+timeStringMins;
			}
		}
		
		// only display minutes if they're above 0
		if(timeStringMins.equals("00")) {
			timeString = timeStringSecs+"."+timeStringMillsecs+"s";
		} else {
			timeString = timeStringMins + ":" + timeStringSecs+"."+timeStringMillsecs+"s";
		}
		
		return timeString;
	}
	
}
