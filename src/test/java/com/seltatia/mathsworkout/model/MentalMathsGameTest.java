/*
 * Checks Mental Math Master questions at each of the three difficulties. For each of 40 questions,
 * the written text is read twice before the spoken one is taken. The spoken words are then mapped
 * back to symbols to match the written form, the answer is checked, and the operands are held
 * against LIMITS.
 */
package com.seltatia.mathsworkout.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltatia.mathsworkout.Host;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The rules Mental Math Master rests on: each spoken question, its written form and answer. */
public class MentalMathsGameTest {

    /**
     * Indexed first by difficulty minus one, then by kind in the order plus, minus, multiplied,
     * divided. Each pair limits the first and last numbers, except for division, where it limits
     * the quotient and the divisor.
     */
    private static final int[][][] LIMITS = {
        // per difficulty: addition, subtraction, multiplication and division operand limits
        { { 50, 50 }, { 50, 50 }, { 12, 12 }, { 12, 12 } },
        { { 50, 100 }, { 75, 75 }, { 15, 10 }, { 15, 10 } },
        { { 75, 150 }, { 100, 100 }, { 20, 12 }, { 20, 12 } },
    };

    @Test
    public void eachQuestionIsSpokenWrittenAndAnsweredAlike() {
        for (int difficulty = 1; difficulty <= 3; difficulty++) {
            MentalMathsGame game = new MentalMathsGame(MathsGame.MODE_TIMES_MENTALMATHMASTER, 40);
            game.generateQuestions(difficulty);
            Set<String> kinds = new HashSet<String>();
            for (int i = 0; i < 40; i++) {
                String written = game.getNextQuestionText();
                // Reading the written form must not advance the game, while getNextQuestion does,
                // so the written text has to be read first.
                assertEquals("the written form is read before the question moves on", written, game.getNextQuestionText());
                String spoken = game.getNextQuestion();
                String[] words = spoken.split(" ");
                String kind = words[1];
                kinds.add(kind);
                assertEquals(spoken, written, spoken.replace(" plus ", " + ").replace(" minus ", " - ")
                        .replace(" multiplied by ", " × ").replace(" divided by ", " ÷ "));
                String answer = Host.answerOf(written);
                assertEquals(spoken, answer, game.getCurrentAnswer());
                assertTrue(game.checkCurrentAnswer(answer));
                assertFalse(game.checkCurrentAnswer(answer + "1"));

                int a = Integer.parseInt(words[0]);
                int b = Integer.parseInt(words[words.length - 1]);
                // The kind is the second spoken word, so "12 multiplied by 7" gives multiplied and
                // index 2.
                int[] limit = LIMITS[difficulty - 1][kind.equals("plus") ? 0 : kind.equals("minus") ? 1 : kind.equals("multiplied") ? 2 : 3];
                if (kind.equals("divided")) {
                    // For division, the divisor must be from 1 to its limit, and the answer must
                    // be within the first limit.
                    assertTrue(spoken, b >= 1 && b <= limit[1] && Integer.parseInt(answer) <= limit[0]);
                } else if (kind.equals("minus")) {
                    // Subtraction must never go below zero, so the first number must be at least
                    // the second.
                    assertTrue(spoken, a >= b && a <= limit[0]);
                } else {
                    assertTrue(spoken, a <= limit[0] && b <= limit[1]);
                }
            }
            assertEquals(Set.of("plus", "minus", "multiplied", "divided"), kinds);
            assertEquals("", game.getNextQuestion());
            assertEquals("", game.getNextQuestionText());
        }
    }
}
