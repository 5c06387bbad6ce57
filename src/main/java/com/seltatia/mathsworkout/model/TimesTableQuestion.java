/*
 * Holds a single multiplication fact with its expected answer. generateMultiplicationQuestion
 * fills every field, and checkAnswer compares typed text against the stored product.
 */
package com.seltatia.mathsworkout.model;

public class TimesTableQuestion {

	private String questionText = "";
	private int operator1 = -1;
	private int operator2 = -1;
	/**
	 * The operand and the other defaults stay in place until generateMultiplicationQuestion runs.
	 */
	private String operand = "addition";
	private int answer = -1;
	
	
	public void generateMultiplicationQuestion(int op1, int op2) {
		operator1 = op1;
		operator2 = op2;
		answer = operator1 * operator2;
		operand = "multiplication";
		// Only the symbolic form "a × b" is built; for example, 4 and 6 give "4 × 6" with an
		// answer of 24.
		questionText = operator1 + " × " + operator2;
	}

	public boolean checkAnswer(String answer) {
		boolean correct = false;
		// Text that is not an integer makes parseInt throw a NumberFormatException rather than
		// return false.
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
}
