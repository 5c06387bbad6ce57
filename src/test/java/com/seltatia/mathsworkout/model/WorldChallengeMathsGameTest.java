/*
 * Checks the World Challenge game. Every run of fifty questions must place percent, decimal,
 * square and square-root questions at fixed positions, and each answer must match what
 * Host.challengeAnswerOf reads from the text. Decimal answers are compared as numbers, and times
 * in milliseconds are formatted as text.
 */
package com.seltatia.mathsworkout.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltatia.mathsworkout.Host;

import org.junit.Test;

/** The rules the World Challenge rests on: its fifty questions, their answers and the times. */
public class WorldChallengeMathsGameTest {

    @Test
    public void fiftyQuestionsWithTheirKindsInPlaceAndMatchingAnswers() {
        for (int round = 0; round < 20; round++) {
            WorldChallengeMathsGame game = new WorldChallengeMathsGame();
            assertEquals(50, game.getNumberOfQuestions());
            for (int i = 0; i < 50; i++) {
                String text = game.getNextQuestion();
                String answer = Host.challengeAnswerOf(text);
                assertEquals(text, answer, game.getCurrentAnswer());
                assertTrue(text, game.checkCurrentAnswer(answer));
                assertFalse(text, game.checkCurrentAnswer(answer + "1"));
                WorldChallengeMathsQuestion q = game.getCurrentQuestion();
                // Positions count from 0, so i == 9 is the tenth question.
                if (i == 9 || i == 19 || i == 29 || i == 39 || i == 45) {
                    assertEquals(text, "percent", q.getOperand());
                } else if (i == 7 || i == 18 || i == 28 || i == 41) {
                    assertTrue(text, q.isHasDecimal());
                } else if (i == 13 || i == 15 || i == 48) {
                    assertEquals(text, "square", q.getOperand());
                } else if (i == 32 || i == 37) {
                    assertEquals(text, "squareroot", q.getOperand());
                } else if (i < 10) {
                    // The remaining first ten questions must be whole-number addition or
                    // subtraction, with answers of at most 16.
                    assertTrue(text, text.matches("\\d+ [-+] \\d+") && Integer.parseInt(answer) <= 16);
                } else if (i < 20) {
                    assertTrue(text, text.matches("\\d+ [×÷] \\d+"));
                } else {
                    assertTrue(text, Integer.parseInt(answer) >= 0);
                }
            }
            assertEquals("", game.getNextQuestion());
        }
    }

    @Test
    public void decimalAnswersAreCheckedAsNumbers() {
        WorldChallengeMathsQuestion q = new WorldChallengeMathsQuestion();
        q.generateAdditionDecimalQuestion(MathsGame.DIFFICULTY_EASY);
        assertTrue(q.checkAnswer(String.valueOf(q.getDecianswer())));
        // A trailing zero is still accepted, since the answer is compared as a number.
        assertTrue(q.checkAnswer(q.getDecianswer() + "0"));
        assertFalse(q.checkAnswer(String.valueOf(q.getDecianswer() + 0.1)));
        // The decimal answer may have at most one decimal place.
        assertEquals(Math.round(q.getDecianswer() * 10) / 10.0, q.getDecianswer(), 0);
    }

    @Test
    public void timesReadAsSecondsAndMinutes() {
        // Under a minute the time is shown as seconds padded to two digits plus three digits of
        // milliseconds; from one minute on, the minutes come before a colon.
        assertEquals("57.350s", WorldChallengeMathsGame.convertLongTimeToString(57350));
        assertEquals("05.007s", WorldChallengeMathsGame.convertLongTimeToString(5007));
        assertEquals("01:05.007s", WorldChallengeMathsGame.convertLongTimeToString(65007));
        // 3661000 ms is one hour, one minute and one second, yet it is shown as 01:01.000s, so
        // hours are not displayed.
        assertEquals("01:01.000s", WorldChallengeMathsGame.convertLongTimeToString(3661000));
    }
}
