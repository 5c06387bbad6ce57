package com.seltatia.mathsworkout.model;

/**
 * Holds one randomly generated mental-maths question. Each generate method overwrites every field,
 * so one instance can be reused for a new question.
 */
public class MentalMathsQuestion {

	private String questionText = "";
	private int operator1 = -1;
	private int operator2 = -1;
	private String operand = "addition";
	private int answer = -1;
	private String textualQuestion;
	
	/**
	 * Math.round on random()*N gives 0..N inclusive, with 0 and N half as likely as the other
	 * values. Any difficulty that is not easy or medium gets the hard ranges.
	 */
	public void generateAdditionQuestion(int difficulty) {
		int op1 = -1;
		int op2 = -1;
		
		if(difficulty==MathsGame.DIFFICULTY_EASY) {
			// generate numbers between 0 and 50
			op1 = (int) Math.round((Math.random() * 50));
			op2 = (int) Math.round((Math.random() * 50));
		} else if(difficulty==MathsGame.DIFFICULTY_MEDIUM) {
			// generate a question where operator1 is between 0 and 50, and operator2 is between 0 and 100
			op1 = (int) Math.round((Math.random() * 50));
			op2 = (int) Math.round((Math.random() * 100));
		} else {
			// generate a question where operator1 is between 0 and 75, and operator2 is between 0 and 150
			op1 = (int) Math.round((Math.random() * 75));
			op2 = (int) Math.round((Math.random() * 150));
		}
		
		operator1 = op1;
		operator2 = op2;
		answer = operator1 + operator2;
		operand = "addition";
		questionText = operator1 + " plus " + operator2;
		setTextualQuestion(operator1 + " + " + operator2);
	}
	
	/**
	 * Same ranges as division, so the largest possible product is 20 × 12 = 240 on hard.
	 */
	public void generateMultiplicationQuestion(int difficulty) {
		int op1 = -1;
		int op2 = -1;
		
		if(difficulty==MathsGame.DIFFICULTY_EASY) {
			// generate numbers between 0 and 12
			op1 = (int) Math.round((Math.random() * 12));
			op2 = (int) Math.round((Math.random() * 12));
		} else if(difficulty==MathsGame.DIFFICULTY_MEDIUM) {
			// generate a question where operator1 is between 0 and 15, and operator2 is between 0 and 10
			op1 = (int) Math.round((Math.random() * 15));
			op2 = (int) Math.round((Math.random() * 10));
		} else {
			// generate a question where operator1 is between 0 and 20, and operator2 is between 0 and 12
			op1 = (int) Math.round((Math.random() * 20));
			op2 = (int) Math.round((Math.random() * 12));
		}
		
		operator1 = op1;
		operator2 = op2;
		answer = operator1 * operator2;
		operand = "multiplication";
		questionText = operator1 + " multiplied by " + operator2;
		setTextualQuestion(operator1 + " × " + operator2);
	}

	public void generateDivisionQuestion(int difficulty) {
		int op1 = -1;
		int op2 = -1;
		
		if(difficulty==MathsGame.DIFFICULTY_EASY) {
			// generate numbers between 0 and 12
			op1 = (int) Math.round((Math.random() * 12));
			op2 = (int) Math.round((Math.random() * 12));
		} else if(difficulty==MathsGame.DIFFICULTY_MEDIUM) {
			// generate a question where operator1 is between 0 and 15, and operator2 is between 0 and 10
			op1 = (int) Math.round((Math.random() * 15));
			op2 = (int) Math.round((Math.random() * 10));
		} else {
			// generate a question where operator1 is between 0 and 20, and operator2 is between 0 and 12
			op1 = (int) Math.round((Math.random() * 20));
			op2 = (int) Math.round((Math.random() * 12));
		}
	
		// Zero is bumped to 1 so the divisor is never 0 and the shown dividend is never 0. This
		// makes 1 more likely than any other value.
		if(op1==0) { op1+=1; }
		if(op2==0) { op2+=1; }
		operator1 = op1;
		operator2 = op2;
		answer = operator1*operator2;
		operand = "division";
		// The text must be built before the swap below, while answer still holds the product.
		questionText = (answer) + " divided by " + (operator2);
		// we want the final question to display Z÷A=B, where Z=answer, A=operator2, B=operator1
		setTextualQuestion(answer + " ÷ " + operator2);
		// The swap leaves answer holding the quotient and operator1 the dividend. For example, op1
		// = 6 and op2 = 4 shows "24 ÷ 4", with answer 6 and operator1 24.
		int temp = answer;
		answer = operator1;
		operator1 = temp;
	}
	
	public void generateSubtractionQuestion(int difficulty) {
		int op1 = -1;
		int op2 = -1;
		
		if(difficulty==MathsGame.DIFFICULTY_EASY) {
			// generate numbers between 0 and 50
			op1 = (int) Math.round((Math.random() * 50));
			op2 = (int) Math.round((Math.random() * 50));		
		} else if(difficulty==MathsGame.DIFFICULTY_MEDIUM) {
			// generate numbers between 0 and 75 for operator 1, and between 0 and 50 for operator 2
			op1 = (int) Math.round((Math.random() * 75));
			op2 = (int) Math.round((Math.random() * 50));
		} else {
			// generate op1 & op2 between 0 and 100
			op1 = (int) Math.round((Math.random() * 100));
			op2 = (int) Math.round((Math.random() * 100));
		}
		// The operand is "subtract" here, not "subtraction".
		operand = "subtract";
		
		// operator1 should always be the largest number
		if(op1 > op2) {
			operator1 = op1;
			operator2 = op2;
			answer = operator1 - operator2;
			questionText = operator1 + " minus " + operator2;
			setTextualQuestion(operator1+" - "+operator2);
		} else {
			operator1 = op2;
			operator2 = op1;
			answer = operator1 - operator2;
			questionText = operator1 + " minus " + operator2;
			setTextualQuestion(operator1+" - "+operator2);
		}
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException on empty, non-numeric or decimal text, so
	 * callers must handle it.
	 */
	public boolean checkAnswer(String answer) {
		boolean correct = false;
		int intAnswer = Integer.parseInt(answer);
		if(intAnswer == this.answer) {
			correct = true;
		}
		return correct;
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

	public void setTextualQuestion(String textualQuestion) {
		this.textualQuestion = textualQuestion;
	}

	public String getTextualQuestion() {
		return textualQuestion;
	}
}
