/*
 * Plays Brain Cruncher under Robolectric as a user would, and checks how its pressure levels
 * unlock. watchRound follows a low-pressure round from Main: it reads the starting number, applies
 * each shown instruction at its time, and waits for the entry screen. The tests then type right or
 * wrong answers, close screens during a round, and build BrainCrunchComplete screens directly with
 * won results. Preferences persist across the activities of a single test, so wins add up there.
 */
package com.seltatia.mathsworkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seltatia.mathsworkout.model.BrainCruncherGame;
import com.seltatia.mathsworkout.model.MathsGame;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A Brain Cruncher round from Main's button, and the unlocking of its pressure levels. */
public class BrainCruncherTest extends Host {

    /** Applies one instruction of the chain, such as "Multiply by 3", to a number. */
    static int apply(int value, String instruction) {
        // The operand is the last space-separated word, so "Multiply by 3" gives 3.
        int n = Integer.parseInt(instruction.substring(instruction.lastIndexOf(' ') + 1));
        if (instruction.startsWith("Add ")) return value + n;
        if (instruction.startsWith("Subtract ")) return value - n;
        if (instruction.startsWith("Multiply by ")) return value * n;
        if (instruction.startsWith("Divide by ")) {
            // Fails the test unless the division is exact, since an inexact step would make the
            // integer answer wrong.
            assertEquals(instruction + " divides " + value + " evenly", 0, value % n);
            return value / n;
        }
        throw new AssertionError("unknown instruction " + instruction);
    }

    /** Watches a low-pressure round from Main's button and returns its entry screen and answer. */
    private static BrainCrunchEntryScreen watchRound(Main main, int[] answer) {
        // The answer goes back through the one-element array, because the method already returns
        // the entry screen.
        tap(main, R.id.buttonCruncher);
        BrainCruncherMenu menu = next(main, BrainCruncherMenu.class);
        tap(menu, R.id.buttonStartBrainCrunch);
        CountdownScreen countdown = next(menu, CountdownScreen.class);
        assertEquals("Low Pressure", ((TextView) countdown.findViewById(R.id.difficulty)).getText().toString());
        // Lets the countdown run out before the question screen is started.
        idle(4500);
        BrainCrunchQuestionScreen questions = next(countdown, BrainCrunchQuestionScreen.class);
        TextView instruction = questions.findViewById(R.id.lblInstruction);
        // A short idle lets the question screen show its starting number.
        idle(100);
        String start = instruction.getText().toString();
        assertTrue(start, start.startsWith("Start with\n"));
        int value = Integer.parseInt(start.substring("Start with\n".length()));
        // Waits until the first instruction replaces the starting number.
        idle(3000);
        // Ten instructions, each read as soon as it appears and then given five seconds until the
        // next one.
        for (int step = 0; step < 10; step++) {
            value = apply(value, instruction.getText().toString());
            idle(5000);
        }
        // After the last instruction, a further wait is needed before the entry screen is started.
        idle(5000);
        answer[0] = value;
        return next(questions, BrainCrunchEntryScreen.class);
    }

    @Test
    public void rightAnswerWinsTheRoundAndTheReviewShowsTheChain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        int[] answer = new int[1];
        BrainCrunchEntryScreen entry = watchRound(main, answer);
        type(entry, String.valueOf(answer[0]));

        BrainCrunchComplete complete = next(entry, BrainCrunchComplete.class);
        assertEquals("Correct! Well done.", ((TextView) complete.findViewById(R.id.completeStatus)).getText().toString());
        assertEquals("Low Pressure", ((TextView) complete.findViewById(R.id.difficultyMode)).getText().toString());
        tap(complete, R.id.buttonReview);
        BrainCrunchAnswerReview review = next(complete, BrainCrunchAnswerReview.class);
        String solution = ((TextView) review.findViewById(R.id.commentText)).getText().toString();
        assertTrue(solution.contains("Starting Number: "));
        // Ten " = " signs in the review means all ten steps of the chain are listed.
        assertEquals(10, solution.split(" = ").length - 1);
        assertTrue(solution.endsWith("Final Answer: " + answer[0] + "\n"));
    }

    @Test
    public void threeWrongAnswersLoseTheRound() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        int[] answer = new int[1];
        BrainCrunchEntryScreen entry = watchRound(main, answer);
        // Adds one, or subtracts one when the last digit is 9, so for a non-negative answer the
        // wrong number has as many digits as the right one but a different last digit.
        String wrong = String.valueOf(answer[0] + (answer[0] % 10 == 9 ? -1 : 1));
        type(entry, wrong);
        type(entry, wrong);
        // Two wrong answers still leave the entry screen open; only the third one ends the round.
        assertFalse(entry.isFinishing());
        type(entry, wrong);

        BrainCrunchComplete complete = next(entry, BrainCrunchComplete.class);
        assertEquals("Incorrect. Better luck next time.", ((TextView) complete.findViewById(R.id.completeStatus)).getText().toString());
    }

    @Test
    public void aQuestionScreenClosedMidRoundOpensNoEntryScreen() {
        // Builds the question screen directly from the extras that the countdown passes on.
        ActivityController<BrainCrunchQuestionScreen> questions = Robolectric.buildActivity(BrainCrunchQuestionScreen.class,
                new Intent().putExtra("GAMEMODE", "Brain Cruncher").putExtra("NUMQUESTIONS", 10)
                        .putExtra("SOUNDSTATUS", false).putExtra("DIFFICULTY", MathsGame.DIFFICULTY_EASY)).setup();
        idle(4000);
        questions.pause().stop().destroy();
        // Sixty seconds is longer than the round would take, so any timer still running would have
        // started the entry screen by then.
        idle(60000);
        assertNull(shadowOf(questions.get()).getNextStartedActivity());
    }

    @Test
    public void theEntryScreenReleasesItsPlayerWhenClosed() {
        BrainCruncherGame game = new BrainCruncherGame("Brain Cruncher", 10);
        game.generateQuestions(MathsGame.DIFFICULTY_EASY);
        ActivityController<BrainCrunchEntryScreen> entry = Robolectric.buildActivity(BrainCrunchEntryScreen.class,
                new Intent().putExtra("GAME", game)).setup();
        entry.pause().stop().destroy();
        // END is the state a MediaPlayer reaches once it has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(entry.get().mp).getState());
    }

    @Test
    public void localizedDifficultiesMatchThePressureNames() {
        Context context = Robolectric.buildActivity(Main.class).get();
        for (int difficulty = 1; difficulty <= 3; difficulty++) {
            assertEquals(BrainCruncherGame.convertDifficultyToString(difficulty),
                    context.getString(BrainCruncherGame.convertDifficultyToLocalizedString(difficulty)));
        }
    }

    private static BrainCrunchComplete win(int difficulty) {
        Intent won = new Intent().putExtra("CORRECT", true).putExtra("DIFFICULTY", difficulty).putExtra("SOUNDSTATUS", false);
        // A BrainCrunchComplete built with CORRECT true records one won round at the given
        // difficulty.
        return Robolectric.buildActivity(BrainCrunchComplete.class, won).setup().get();
    }

    @Test
    public void threeLowAndFiveMediumWinsUnlockTheNextLevels() {
        ActivityController<BrainCruncherMenu> menu = Robolectric.buildActivity(BrainCruncherMenu.class,
                new Intent().putExtra("DIFFICULTY", 1).putExtra("SOUNDSTATUS", false)).setup();
        RadioButton low = menu.get().findViewById(R.id.difficultyLowPressure);
        RadioButton medium = menu.get().findViewById(R.id.difficultyMedPressure);
        // Medium is locked on a fresh install: the tap shows a dialog, and Low stays selected.
        medium.performClick();
        assertEquals("LOCKED!\n\nYou need to complete 3 Low Pressure Workouts to unlock Medium Pressure difficulty.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(low.isChecked());

        win(MathsGame.DIFFICULTY_EASY);
        // A hard win does not count towards Medium, so after this only two low wins are counted.
        win(MathsGame.DIFFICULTY_HARD);
        BrainCrunchComplete second = win(MathsGame.DIFFICULTY_EASY);
        assertFalse(pref(second, "BCMEDIUMUNLOCKED"));
        BrainCrunchComplete third = win(MathsGame.DIFFICULTY_EASY);
        assertTrue(pref(third, "BCMEDIUMUNLOCKED"));
        assertTrue(((TextView) third.findViewById(R.id.commentText)).getText().toString().startsWith("Medium Pressure difficulty unlocked!"));

        // Pausing and resuming makes the menu read the unlock flags again.
        menu.pause().resume();
        // Clears the recorded dialog so that the null check below proves this tap opened none.
        ShadowAlertDialog.reset();
        medium.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(medium.isChecked());

        // Four medium wins are not enough; the fifth unlocks Hard.
        for (int i = 1; i <= 4; i++) {
            assertFalse(pref(win(MathsGame.DIFFICULTY_MEDIUM), "BCHARDUNLOCKED"));
        }
        assertTrue(pref(win(MathsGame.DIFFICULTY_MEDIUM), "BCHARDUNLOCKED"));
    }
}
