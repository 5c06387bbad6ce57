/*
 * Checks Brain Cruncher games and single steps without Android. The first test rebuilds the
 * running value from the initial seed, using each question's text and crunch, and compares it with
 * each step's answer and with the game's final answer. The second test feeds edge values to the
 * step generators.
 */
package com.seltatia.mathsworkout.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules a Brain Cruncher round rests on: each step's result and the final answer. */
public class BrainCruncherGameTest {

    @Test
    public void eachStepWorksOnThePreviousAnswer() {
        for (int difficulty = 1; difficulty <= 3; difficulty++) {
            for (int round = 0; round < 20; round++) {
                BrainCruncherGame game = new BrainCruncherGame(MathsGame.MODE_NUMBER_CRUNCH, 10);
                game.generateQuestions(difficulty);
                // Seeds are expected in 1..10, 1..30 or 1..50 for difficulty 1, 2 and 3.
                int seedLimit = difficulty == 1 ? 10 : difficulty == 2 ? 30 : 50;
                assertTrue(game.getInitialSeed() >= 1 && game.getInitialSeed() <= seedLimit);
                int value = game.getInitialSeed();
                for (int i = 0; i < 10; i++) {
                    BrainCruncherQuestion q = game.getNextQuestion();
                    String text = q.getQuestionText();
                    int n = q.getTheCrunch();
                    assertTrue(text, text.endsWith(" " + n));
                    // Replays each step on the running value; for example, a seed of 6 followed by
                    // "Multiply by 3" gives 18, and then "Divide by 9" gives 2.
                    if (text.startsWith("Add ")) value += n;
                    else if (text.startsWith("Subtract ")) value -= n;
                    else if (text.startsWith("Multiply by ")) value *= n;
                    else {
                        assertTrue(text, text.startsWith("Divide by "));
                        // A division must leave no remainder, so the chain stays whole.
                        assertEquals(text + " of " + value, 0, value % n);
                        value /= n;
                    }
                    assertEquals(text, value, q.getAnswer());
                    assertTrue(value >= 0);
                    // Only the tenth of the ten questions is marked last.
                    assertEquals(i == 9, q.isLastQuestion());
                }
                assertEquals(String.valueOf(value), game.getCurrentAnswer());
                assertNull(game.getNextQuestion());
            }
        }
    }

    @Test
    public void stepsKeepTheChainWholeAndAboveZero() {
        BrainCruncherQuestion divide = new BrainCruncherQuestion();
        // 29 is prime, so on easy the only whole divisor expected is 1, and the answer stays 29.
        divide.generateDivisionQuestion(29, MathsGame.DIFFICULTY_EASY);
        assertEquals("Divide by 1", divide.getQuestionText());
        assertEquals(29, divide.getAnswer());

        for (int i = 0; i < 50; i++) {
            BrainCruncherQuestion subtract = new BrainCruncherQuestion();
            // Subtracting from 3 on hard must take at most 3, so the result never goes below zero.
            subtract.generateSubtractionQuestion(3, MathsGame.DIFFICULTY_HARD);
            assertTrue(subtract.getTheCrunch() <= 3 && subtract.getAnswer() == 3 - subtract.getTheCrunch());

            BrainCruncherQuestion multiply = new BrainCruncherQuestion();
            multiply.generateMultiplicationQuestion(4, MathsGame.DIFFICULTY_EASY);
            // On easy, 4 may only be multiplied by 2 or 3.
            assertTrue(multiply.getTheCrunch() == 2 || multiply.getTheCrunch() == 3);

            BrainCruncherQuestion add = new BrainCruncherQuestion();
            // Adding to 0 on medium must give a result from 1 to 25.
            add.generateAdditionQuestion(0, MathsGame.DIFFICULTY_MEDIUM);
            assertTrue(add.getAnswer() >= 1 && add.getAnswer() <= 25);
        }
        BrainCruncherQuestion q = new BrainCruncherQuestion();
        q.generateAdditionQuestion(5, MathsGame.DIFFICULTY_EASY);
        assertTrue(q.checkAnswer(String.valueOf(q.getAnswer())));
        assertFalse(q.checkAnswer(String.valueOf(q.getAnswer() + 1)));
    }

    @Test
    public void difficultiesAreNamedAsPressure() {
        assertEquals("Low Pressure", BrainCruncherGame.convertDifficultyToString(MathsGame.DIFFICULTY_EASY));
        assertEquals("Medium Pressure", BrainCruncherGame.convertDifficultyToString(MathsGame.DIFFICULTY_MEDIUM));
        assertEquals("High Pressure", BrainCruncherGame.convertDifficultyToString(MathsGame.DIFFICULTY_HARD));
        // An unknown difficulty of 0 gives an empty name and -1 in place of a localized resource.
        assertEquals("", BrainCruncherGame.convertDifficultyToString(0));
        assertEquals(-1, BrainCruncherGame.convertDifficultyToLocalizedString(0));
    }
}
