/*
 * Drives the World Challenge through the app's screens under Robolectric, from Main's button to
 * the menu, a countdown, fifty answered questions, the complete screen and the score screen, then
 * name entry and the ranking lists. Three tests call startScoreServer before building any
 * activity. The unavailable-server test does not, and expects the menu's status dialog instead.
 * The helpers text, openMenu and play are chained so that each step works on the activity started
 * by the step before it, with idle pauses between screens.
 */
package com.seltatia.mathsworkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seltatia.mathsworkout.model.WorldChallengeMathsGame;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The World Challenge from Main's button against the score-server stand-in. */
public class WorldChallengeTest extends Host {

    /**
     * Casts to TextView, so this also reads Buttons, since Button extends TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The menu is handed back only after the 1100 ms idle, so callers begin reading or polling it
     * after that pause.
     */
    private static WorldChallengeMenu openMenu(Main main) {
        tap(main, R.id.buttonWorldChallenge);
        WorldChallengeMenu menu = next(main, WorldChallengeMenu.class);
        idle(1100);
        return menu;
    }

    /** Plays a whole challenge from the menu without a wrong answer and returns its score screen. */
    private static ActivityController<WorldChallengeScore> play(WorldChallengeMenu menu) {
        tap(menu, R.id.buttonStartWC);
        WorldChallengeCountdown countdown = next(menu, WorldChallengeCountdown.class);
        assertEquals("50 Questions", text(countdown, R.id.countdownQuestionNumber));
        idle(4500);
        WorldChallengeGameScreen game = next(countdown, WorldChallengeGameScreen.class);
        // Counts the answers typed until the game screen finishes, each taken from the instruction
        // text, and the count must come to exactly 50.
        int asked = 0;
        while (!game.isFinishing()) {
            type(game, challengeAnswerOf(text(game, R.id.instructions)));
            asked++;
        }
        assertEquals(50, asked);
        WorldChallengeComplete complete = next(game, WorldChallengeComplete.class);
        idle(3100);
        // The score screen is started for a result, so its controller is returned and later used
        // with returnResult and for re-reading the screen.
        ActivityController<WorldChallengeScore> score = nextForResult(complete, WorldChallengeScore.class);
        idle(6000);
        return score;
    }

    @Test
    public void gameSubmittedByNameRanksAndShowsOnTheLists() throws Exception {
        startScoreServer();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        WorldChallengeMenu menu = openMenu(main);
        Button start = menu.findViewById(R.id.buttonStartWC);
        // Start is polled rather than read at once, because it only becomes enabled once the
        // server status has arrived.
        await("the server status", () -> start.isEnabled());
        assertEquals("Start Challenge", start.getText().toString());
        await("the top score and rank", () -> text(menu, R.id.wcYourRanking).startsWith("You've not played")
                && text(menu, R.id.wcCurrentTopScore).startsWith("Nobody yet"));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.wcMenuInstructions).getVisibility());

        ActivityController<WorldChallengeScore> score = play(menu);
        assertEquals("0", text(score.get(), R.id.wrongAttemptsNum));
        assertEquals("no last submitted time on a first game", View.INVISIBLE,
                score.get().findViewById(R.id.LastTimeTxt).getVisibility());
        assertEquals(View.VISIBLE, score.get().findViewById(R.id.buttonSubmitScore).getVisibility());

        tap(score.get(), R.id.buttonSubmitScore);
        ActivityController<WorldChallengeScoreNameEntryDialog> entry = nextForResult(score.get(), WorldChallengeScoreNameEntryDialog.class);
        // On a freshly started server the first submitted name must rank first of one player.
        assertTrue(submitName(entry.get(), "Ann Lee").startsWith("You currently rank #1 out of 1 players in the world today."));
        assertEquals("Close", text(entry.get(), R.id.scoreNameOKButton));

        tap(entry.get(), R.id.fbButton);
        assertTrue("the stand-in signs nobody in", entry.get().isFinishing());
        // Hands the name entry's result back to the score screen, after which the same submit
        // button reads Top 50 and opens today's list instead.
        returnResult(score, entry);
        Button lists = score.get().findViewById(R.id.buttonSubmitScore);
        assertEquals("Top 50", lists.getText().toString());
        tap(score.get(), R.id.buttonSubmitScore);
        WorldChallengeTop100Scores today = next(score.get(), WorldChallengeTop100Scores.class);
        idle(20);
        await("today's list", () -> text(today, R.id.Top50Name).equals("Ann Lee\n"));
        assertEquals("1.\n", text(today, R.id.Top50Rank));
        assertEquals("XX\n", text(today, R.id.Top50Country));

        WorldChallengeMenu again = openMenu(main);
        await("the new rank", () -> text(again, R.id.wcYourRanking).startsWith("1 out of 1\n("));
        await("the new top score", () -> text(again, R.id.wcCurrentTopScore).startsWith("Ann Lee from XX\n("));
        // Menu item index 2 is expected to open the past top scores, showing this month's list.
        shadowOf(again).clickMenuItem(2);
        WorldChallengePastTopScores month = next(again, WorldChallengePastTopScores.class);
        idle(20);
        await("this month's list", () -> text(month, R.id.Top50Name).equals("Ann Lee\n"));

        // Reads the stored WCSCORE time of the first game, defaulting to -1, and expects the
        // second game's score screen to show it formatted by convertLongTimeToString.
        long first = prefs(main).getLong("WCSCORE", -1);
        assertTrue(text(play(again).get(), R.id.LastTimeTxt).startsWith(
                "(Last submitted time: " + WorldChallengeMathsGame.convertLongTimeToString(first) + " "));
    }

    @Test
    public void serverDownShowsTheUnavailableMessage() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Clears the recorded dialogs so getLatestAlertDialog can only return one the menu raises
        // here, with no server started.
        ShadowAlertDialog.reset();
        WorldChallengeMenu menu = openMenu(main);
        await("the status dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("The World Challenge server is temporarily unavailable"));
        assertEquals("Connecting...", text(menu, R.id.buttonStartWC));
        // Pressing the dialog's neutral button, then idling, must finish the menu.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(10);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void aPhoneThatKeepsItsIdAndHasNoMacGetsItsRankAndSubmits() throws Exception {
        startScoreServer();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        tap(main, R.id.buttonWorldChallenge);
        WorldChallengeMenu menu = next(main, WorldChallengeMenu.class);
        // Device ids are withheld from the menu here and from the name entry below, and the rank
        // lookup and submission must still succeed.
        withoutDeviceIds(menu);
        idle(1100);
        await("the rank", () -> text(menu, R.id.wcYourRanking).startsWith("You've not played"));

        // Builds the name entry directly with a score of 90000 ms, no wrong attempts and sound
        // off, without playing a game.
        ActivityController<WorldChallengeScoreNameEntryDialog> entry = Robolectric.buildActivity(WorldChallengeScoreNameEntryDialog.class,
                new Intent().putExtra("SCORE", 90000L).putExtra("WRONGATTEMPTS", 0).putExtra("SOUNDSTATUS", false)).setup();
        withoutDeviceIds(entry.get());
        assertTrue(submitName(entry.get(), "Cy").startsWith("You currently rank #1 out of 1 players"));
    }

    @Test
    public void todaysTop100ListsANameWithAHashAndATimeWithoutACountry() throws Exception {
        startScoreServer();
        // Two scores are posted straight to the server: the first name contains a hash and has an
        // empty country, the second has a lowercase country code.
        postScore(1, "a", "Jo#Ann", "", 61000);
        postScore(1, "b", "Bo", "gb", 62000);
        WorldChallengeTop100Scores today = Robolectric.buildActivity(WorldChallengeTop100Scores.class).setup().get();
        idle(20);
        await("today's list", () -> text(today, R.id.Top50Name).equals("Jo#Ann\nBo\n"));
        // The empty country leaves a blank first line, and the lowercase code is shown
        // upper-cased.
        assertEquals("\nGB\n", text(today, R.id.Top50Country));
    }
}
