/*
 * Checks the arithmetic workouts and the kept high scores without an activity. questionsOf plays a
 * game through getNextQuestion until it returns an empty string, checking each answer against
 * Host.answerOf. The tests then examine the operators, ranges, counts and order of the returned
 * texts. The score tests feed MathsScore values through a MathsScoreManager over one MathsUser and
 * check rank, the high-score flag and what the user keeps. MAX_SCORES_TO_KEEP is a static that the
 * last test lowers, so restoreCap puts it back after every test.
 */
package com.seltatia.mathsworkout.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.seltatia.mathsworkout.Host;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/** The rules the arithmetic workouts rest on: questions, answers and the kept high scores. */
public class MathsGameTest {

    /** Plays a whole game, checking each question against its answer, and returns the texts. */
    private static List<String> questionsOf(MathsGame game) {
        List<String> texts = new ArrayList<String>();
        String previousAnswer = null;
        // An empty question text marks the end of the game.
        for (String q = game.getNextQuestion(); q.length() > 0; q = game.getNextQuestion()) {
            String answer = Host.answerOf(q);
            assertEquals(q, answer, game.getCurrentAnswer());
            assertTrue(q, Integer.parseInt(answer) >= 0);
            assertTrue(game.checkCurrentAnswer(answer));
            // The answer plus one must be refused, so the check cannot accept near misses.
            assertFalse(game.checkCurrentAnswer(String.valueOf(Integer.parseInt(answer) + 1)));
            // From the third question on, each answer must differ from the one before it; the
            // first two questions are not compared.
            if (texts.size() >= 2) {
                assertNotEquals("same answer twice running at " + q, previousAnswer, answer);
            }
            texts.add(q);
            previousAnswer = answer;
        }
        return texts;
    }

    private static Set<String> operators(List<String> questions) {
        Set<String> ops = new HashSet<String>();
        for (String q : questions) {
            // The operator is the second space-separated word, so "7 + 5" gives "+".
            ops.add(q.split(" ")[1]);
        }
        return ops;
    }

    @Test
    public void eachModeAsksItsOwnOperationsWithMatchingAnswers() {
        for (int difficulty = 1; difficulty <= 3; difficulty++) {
            MathsGame addSub = new MathsGame(MathsGame.MODE_ADDITION_SUBTRACTION, 50);
            addSub.generateQuestions(difficulty);
            assertEquals(Set.of("+", "-"), operators(questionsOf(addSub)));

            MathsGame multDiv = new MathsGame(MathsGame.MODE_MULTIPLICATION_DIVISION, 50);
            multDiv.generateQuestions(difficulty);
            assertEquals(Set.of("×", "÷"), operators(questionsOf(multDiv)));

            MathsGame clever = new MathsGame(MathsGame.MODE_IM_FEELING_CLEVER, 50);
            clever.generateQuestions(difficulty);
            assertEquals(Set.of("+", "-", "×", "÷"), operators(questionsOf(clever)));
        }
    }

    @Test
    public void aGameHasItsCountOfDistinctQuestionsThenEnds() {
        MathsGame game = new MathsGame(MathsGame.MODE_IM_FEELING_CLEVER, 20);
        game.generateQuestions(MathsGame.DIFFICULTY_EASY);
        List<String> questions = questionsOf(game);
        assertEquals(20, questions.size());
        // Collecting the texts into a set checks that none of the 20 questions repeats.
        assertEquals(20, new HashSet<String>(questions).size());
        assertEquals(20, game.getNumberOfQuestions());
        assertEquals("", game.getNextQuestion());
    }

    @Test
    public void easyQuestionsStayWithinTheEasyRanges() {
        MathsGame game = new MathsGame(MathsGame.MODE_ADDITION_SUBTRACTION, 50);
        game.generateQuestions(MathsGame.DIFFICULTY_EASY);
        for (String q : questionsOf(game)) {
            String[] parts = q.split(" ");
            // Easy addition operands must be at most 8, and subtraction operands at most 12.
            int limit = parts[1].equals("+") ? 8 : 12;
            assertTrue(q, Integer.parseInt(parts[0]) <= limit && Integer.parseInt(parts[2]) <= limit);
        }
    }

    @Test
    public void singleTimesTableAsksItsTwelveQuestionsInOrder() {
        // The false argument keeps the order; the number given to generateQuestions is the table,
        // asked from 1 × 7 up to 12 × 7.
        TimesTableGame game = new TimesTableGame(MathsGame.MODE_TIMES_TABLEMASTER_SINGULAR, 12, false);
        game.generateQuestions(7);
        for (int i = 1; i <= 12; i++) {
            assertEquals(i + " × 7", game.getNextQuestion());
            assertEquals(String.valueOf(i * 7), game.getCurrentAnswer());
            assertTrue(game.checkCurrentAnswer(String.valueOf(i * 7)));
        }
        assertEquals("", game.getNextQuestion());
        assertEquals(12, game.getNumberOfQuestions());
    }

    @Test
    public void upToTimesTableAsksEveryPairAndRandomOrderOnlyShuffles() {
        TimesTableGame ordered = new TimesTableGame(MathsGame.MODE_TIMES_TABLEMASTER, 12, false);
        ordered.generateQuestions(4);
        List<String> inOrder = questionsOf(ordered);
        // Up to the 4 table at 12 questions each gives 4 × 12 = 48 pairs, starting with 1 × 1 and
        // ending with 4 × 12.
        assertEquals(48, inOrder.size());
        assertEquals("1 × 1", inOrder.get(0));
        assertEquals("4 × 12", inOrder.get(47));

        TimesTableGame random = new TimesTableGame(MathsGame.MODE_TIMES_TABLEMASTER, 12, true);
        random.generateQuestions(4);
        List<String> shuffled = new ArrayList<String>();
        for (String q = random.getNextQuestion(); q.length() > 0; q = random.getNextQuestion()) {
            assertEquals(Host.answerOf(q), random.getCurrentAnswer());
            shuffled.add(q);
        }
        // The shuffled game must ask the same 48 pairs as the ordered one, but in a different
        // order.
        assertEquals(new HashSet<String>(inOrder), new HashSet<String>(shuffled));
        assertNotEquals(inOrder, shuffled);
    }

    /**
     * Holds the cap as read when the test instance is created, so restoreCap can undo one test's
     * change to the shared static.
     */
    private final int keptBefore = MathsScoreManager.MAX_SCORES_TO_KEEP;

    @After
    public void restoreCap() {
        MathsScoreManager.MAX_SCORES_TO_KEEP = keptBefore;
    }

    /**
     * Scores built here share difficulty, question count and mode, so they rank against each other
     * and only the time differs.
     */
    private static MathsScore score(long millis) {
        return new MathsScore(millis, 0, MathsGame.DIFFICULTY_EASY, 20, MathsGame.MODE_ADDITION_SUBTRACTION);
    }

    @Test
    public void newScoresRankAmongTheSameWorkoutOnly() {
        MathsUser user = new MathsUser("Ann");
        MathsScoreManager manager = new MathsScoreManager(user);
        assertEquals(1, manager.processNewScore(score(40000)).getNewRank());
        // These three differ in question count, difficulty or mode, so they do not rank with the
        // 20-question easy addition scores, though the user still keeps them.
        manager.processNewScore(new MathsScore(1000, 0, MathsGame.DIFFICULTY_EASY, 10, MathsGame.MODE_ADDITION_SUBTRACTION));
        manager.processNewScore(new MathsScore(1000, 0, MathsGame.DIFFICULTY_MEDIUM, 20, MathsGame.MODE_ADDITION_SUBTRACTION));
        manager.processNewScore(new MathsScore(1000, 0, MathsGame.DIFFICULTY_EASY, 20, MathsGame.MODE_IM_FEELING_CLEVER));

        MathsScoreResult faster = manager.processNewScore(score(30000));
        assertTrue(faster.isNewHighScore());
        assertEquals(1, faster.getNewRank());
        // With 30000 and 40000 ahead of it, 50000 ranks third; 35000 then slots in second.
        assertEquals(3, manager.processNewScore(score(50000)).getNewRank());
        assertEquals(2, manager.processNewScore(score(35000)).getNewRank());

        List<MathsScore> matching = manager.getAllMatchingHighScores(score(0));
        assertEquals(4, matching.size());
        assertEquals(30000, matching.get(0).getTime());
        assertEquals(50000, matching.get(3).getTime());
        // Seven scores are kept in all: the four matching ones and the three from other workouts.
        assertEquals(7, user.getScores().size());
    }

    @Test
    public void aFullListDropsItsSlowestScoreOrRefusesASlowerOne() {
        // A cap of 3 lets three scores fill the list.
        MathsScoreManager.MAX_SCORES_TO_KEEP = 3;
        MathsUser user = new MathsUser("Ann");
        MathsScoreManager manager = new MathsScoreManager(user);
        MathsScore slowest = score(50000);
        manager.processNewScore(score(30000));
        manager.processNewScore(slowest);
        manager.processNewScore(score(40000));

        // 60000 is slower than every kept time, so it is refused with rank -1 and the list stays
        // at three.
        MathsScoreResult refused = manager.processNewScore(score(60000));
        assertFalse(refused.isNewHighScore());
        assertEquals(-1, refused.getNewRank());
        assertEquals(3, user.getScores().size());

        // 20000 beats every kept time, so it takes rank 1 and the slowest, 50000, is dropped.
        MathsScoreResult kept = manager.processNewScore(score(20000));
        assertEquals(1, kept.getNewRank());
        assertEquals(3, user.getScores().size());
        assertFalse(user.getScores().contains(slowest));
        assertSame(kept.getScore(), manager.getAllMatchingHighScores(score(0)).get(0));
    }
}
