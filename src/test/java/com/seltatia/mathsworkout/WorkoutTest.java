/*
 * Plays the arithmetic workouts end to end under Robolectric. Main or the times-table menu starts
 * a CountdownScreen, which leads through GameScreen and EndOfQScreen to Score, with fixed idle
 * periods so each timed screen can move on. Answers are read from the question text and typed on
 * the keypad, optionally with one wrong try first. Results are checked on the Score screen, the
 * high-score list, the progress graph, and the unlock flags in the preferences and the saved
 * player. playGame, playWorkout and text are package-private statics, so other tests in the
 * package can call them.
 */
package com.seltatia.mathsworkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltatia.mathsworkout.model.MathsGame;
import com.seltatia.mathsworkout.model.MathsUserManager;
import com.seltatia.mathsworkout.model.graph.GraphView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The arithmetic workouts and times tables, from Main's menu to the score and the graph. */
public class WorkoutTest extends Host {

    /** Answers every question of a game screen, the first one wrong once when asked. */
    static void playGame(Activity game, boolean oneWrong) {
        // The loop runs until the game screen finishes, answering whatever question
        // R.id.instructions shows on each pass.
        TextView question = game.findViewById(R.id.instructions);
        while (!game.isFinishing()) {
            String answer = answerOf(question.getText());
            if (oneWrong) {
                // The wrong answer replaces the last digit d with (d + 1) % 10, so 12 becomes 13
                // and 19 becomes 10, and it always differs from the right answer. The right answer
                // is typed next so the same question still gets answered.
                type(game, answer.substring(0, answer.length() - 1) + (char) ('0' + (answer.charAt(answer.length() - 1) - '0' + 1) % 10));
                oneWrong = false;
            }
            type(game, answer);
        }
    }

    /** Plays a workout that `menu` has just started through the countdown, up to the revealed score. */
    static Score playWorkout(Activity menu, boolean oneWrong) {
        // The idle periods are 4500 for the countdown, 3100 for the end-of-questions screen and
        // 6000 on Score, so each screen can move on or reveal its results before the next step.
        CountdownScreen countdown = next(menu, CountdownScreen.class);
        idle(4500);
        GameScreen game = next(countdown, GameScreen.class);
        playGame(game, oneWrong);
        EndOfQScreen end = next(game, EndOfQScreen.class);
        idle(3100);
        Score score = next(end, Score.class);
        idle(6000);
        return score;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void additionGamePlayedOnTheKeypadReachesTheScore() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        tap(main, R.id.buttonAddSubtract);
        Score score = playWorkout(main, true);

        // The one wrong try shows as 1 wrong attempt with a 5-second penalty. The final time,
        // formatted as two digits, a point and three digits such as 05.123s, is therefore at least
        // 5.
        assertEquals("1", text(score, R.id.wrongAttemptsNum));
        assertEquals("1 x 5 seconds", text(score, R.id.PenaltyTime));
        assertEquals(View.VISIBLE, score.findViewById(R.id.finaltime).getVisibility());
        assertTrue(text(score, R.id.finaltime).matches("\\d\\d\\.\\d\\d\\ds"));
        assertTrue(Double.parseDouble(text(score, R.id.finaltime).replace("s", "")) >= 5);
        assertEquals(View.VISIBLE, score.findViewById(R.id.buttonShowHighScores).getVisibility());
        // As the first recorded score, this one ranks #1 in the mode, and a dialog starting with
        // Well done! is shown.
        assertEquals("Your score ranks #1 in this mode.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Well done!"));
    }

    @Test
    public void highScoresListBothGamesAndOpenTheGraph() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        tap(main, R.id.buttonMultDivide);
        playWorkout(main, true);
        tap(main, R.id.buttonMultDivide);
        // The Default player plays two Multiplication & Division games, one with a wrong try and
        // one without, and both are listed. With every time string the same width, string order
        // matches numeric order, so the ascending check holds.
        Score second = playWorkout(main, false);

        tap(second, R.id.buttonShowHighScores);
        ScoresDialog scores = next(second, ScoresDialog.class);
        assertEquals("20 Easy Questions", text(scores, R.id.scoreTitleQuestionsDifficulty));
        assertEquals("Multiplication & Division", text(scores, R.id.scoreTitleGameMode));
        assertEquals("1. Default\n2. Default\n", text(scores, R.id.ScoreListName));
        String[] times = text(scores, R.id.ScoreListTime).split("\n");
        assertEquals(2, times.length);
        assertTrue(times[0].compareTo(times[1]) < 0);

        tap(scores, R.id.buttonGoToGraph);
        ProgressGraph graph = next(scores, ProgressGraph.class);
        assertEquals("Multiplication & Division", text(graph, R.id.titleTxt));
        assertEquals("20 Easy Questions", text(graph, R.id.titleTxt2));
        assertTrue(((LinearLayout) graph.findViewById(R.id.GraphView)).getChildAt(0) instanceof GraphView);
    }

    @Test
    public void timesTableGameFromTheMenuItem() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Menu item 1 starts TimesTableMasterMenu, which the test then builds from the intent Main
        // started.
        shadowOf(main).clickMenuItem(1);
        Intent request = started(main, TimesTableMasterMenu.class);
        TimesTableMasterMenu menu = Robolectric.buildActivity(TimesTableMasterMenu.class, request).setup().get();
        Spinner tables = menu.findViewById(R.id.levelSpinner);
        tables.setSelection(3); // "Only 3"
        tap(menu, R.id.buttonStart);

        CountdownScreen countdown = next(menu, CountdownScreen.class);
        // With only the 3 times table chosen, the first question is 1 × 3. Score receives the
        // singular times-table mode and 12 questions.
        assertEquals("3 Times Table", text(countdown, R.id.difficulty));
        idle(4500);
        GameScreen game = next(countdown, GameScreen.class);
        assertEquals("1 × 3", text(game, R.id.instructions));
        playGame(game, false);
        EndOfQScreen end = next(game, EndOfQScreen.class);
        idle(3100);
        Score score = next(end, Score.class);
        assertEquals(MathsGame.MODE_TIMES_TABLEMASTER_SINGULAR, score.getIntent().getStringExtra("GAMEMODE"));
        assertEquals(12, score.getIntent().getIntExtra("NUMQUESTIONS", 0));
    }

    @Test
    public void fastFeelingCleverGameUnlocksMedium() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        tap(main, R.id.buttonImFeelingClever);
        playWorkout(main, false);

        assertTrue(pref(main, "MEDIUMUNLOCKED"));
        assertTrue(new MathsUserManager().getUser("Default").isMediumUnlocked());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("WOW - THAT WAS FAST!"));
    }

    @Test
    public void unlockThresholdsCountWholeSeconds() {
        // The cutoffs traced here are as follows. Twenty Easy questions at 23999 unlock Medium,
        // while 24000 does not, and neither does a ten-question game at 5000. Twenty Medium
        // questions at 38999 unlock Hard, while 39000 does not.
        Score slow = revealedScore(MathsGame.MODE_IM_FEELING_CLEVER, MathsGame.DIFFICULTY_EASY, 20, 24000);
        assertFalse(pref(slow, "MEDIUMUNLOCKED"));
        Score tenQuestions = revealedScore(MathsGame.MODE_IM_FEELING_CLEVER, MathsGame.DIFFICULTY_EASY, 10, 5000);
        assertFalse(pref(tenQuestions, "MEDIUMUNLOCKED"));
        Score fast = revealedScore(MathsGame.MODE_IM_FEELING_CLEVER, MathsGame.DIFFICULTY_EASY, 20, 23999);
        assertTrue(pref(fast, "MEDIUMUNLOCKED"));
        assertFalse(pref(fast, "HARDUNLOCKED"));

        Score mediumSlow = revealedScore(MathsGame.MODE_IM_FEELING_CLEVER, MathsGame.DIFFICULTY_MEDIUM, 20, 39000);
        assertFalse(pref(mediumSlow, "HARDUNLOCKED"));
        Score mediumFast = revealedScore(MathsGame.MODE_IM_FEELING_CLEVER, MathsGame.DIFFICULTY_MEDIUM, 20, 38999);
        assertTrue(pref(mediumFast, "HARDUNLOCKED"));
        assertTrue(new MathsUserManager().getUser("Default").isHardUnlocked());
    }

    @Test
    public void anUnlockAlreadyWonIsNotAnnouncedAgain() {
        // The second qualifying game shows the WELL DONE! (AGAIN!) dialog instead of the
        // first-unlock message.
        revealedScore(MathsGame.MODE_IM_FEELING_CLEVER, MathsGame.DIFFICULTY_EASY, 20, 20000);
        revealedScore(MathsGame.MODE_IM_FEELING_CLEVER, MathsGame.DIFFICULTY_EASY, 20, 20000);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("WELL DONE! (AGAIN!)"));
    }
}
