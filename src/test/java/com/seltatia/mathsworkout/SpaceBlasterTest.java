/*
 * Plays Space Blaster from Main's button by reading the texts that the game's Panel draws on a
 * Robolectric shadow canvas. Answers are typed on the keypad, and the test follows the end-of-game
 * buttons into score entry and today's top 50 list. Tests that submit or list scores start a local
 * score server first. The blaster controller is kept in a field so that stopGame can pause, stop
 * and destroy it after each test. One test reads private fields by reflection to check when the
 * interstitial object is created.
 */
package com.seltatia.mathsworkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatia.mathsworkout.model.visual.Panel;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

/** Space Blaster from Main's button: the game in its Panel, its menu and the score lists. */
public class SpaceBlasterTest extends Host {
    /**
     * Set by start or directly by a test; it stays null when a test never opens the blaster, which
     * stopGame checks.
     */
    private ActivityController<SpaceBlaster> blaster;

    @After
    public void stopGame() {
        // Tearing the activity down after each test keeps a running game from outliving it.
        if (blaster != null) {
            blaster.pause().stop().destroy();
        }
    }

    /**
     * Each call redraws the panel and returns the texts it drew with their positions, so the
     * result reflects the game at that moment.
     */
    private static List<ShadowCanvas.TextHistoryEvent> drawn(View panel) {
        return drawnTexts(panel::draw);
    }

    private static boolean shows(View panel, String text) {
        for (ShadowCanvas.TextHistoryEvent e : drawn(panel)) {
            if (e.text.equals(text)) {
                return true;
            }
        }
        return false;
    }

    /** A question on screen that has fallen far enough to be shot, or null. */
    private static String shootable(View panel) {
        for (ShadowCanvas.TextHistoryEvent e : drawn(panel)) {
            // A question is any drawn text that contains a digit and is not the Score or Lives
            // line. Requiring y above 10 skips texts drawn at the very top.
            if (e.y > 10 && e.text.matches(".*\\d.*") && !e.text.startsWith("Score") && !e.text.startsWith("Lives")) {
                return e.text;
            }
        }
        return null;
    }

    private Panel start(Main main) {
        tap(main, R.id.buttonSpaceBlaster);
        blaster = nextForResult(main, SpaceBlaster.class);
        // The Panel is the first child of LinearLayout01. It shows Get Ready! first, and
        // idle(3100) followed by polling waits until the score line reads Score: 0.
        View panel = ((LinearLayout) blaster.get().findViewById(R.id.LinearLayout01)).getChildAt(0);
        assertTrue(panel instanceof Panel);
        assertTrue(shows(panel, "Get Ready!"));
        idle(3100);
        await("the game to start", () -> shows(panel, "Score: 0"));
        return (Panel) panel;
    }

    @Test
    public void shootingScoresMissesEndTheGameAndTheScoreIsListed() throws Exception {
        startScoreServer();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Panel panel = start(main);
        assertTrue(shows(panel, "Lives: 1"));

        // After idling, the test waits until a question has fallen far enough, then types its
        // answer, which shoots it and raises the score to 1.
        idle(2600);
        await("a falling question", () -> shootable(panel) != null);
        type(blaster.get(), challengeAnswerOf(shootable(panel)));
        await("the question to be shot", () -> shows(panel, "Score: 1"));

        // Later questions are left to fall, and each poll idles 200 more so that they can pass.
        // The game ends with Game Over and a final score of 1.
        await("two missed questions", () -> {
            idle(200);
            return shows(panel, "Game Over");
        });
        assertTrue(shows(panel, "Final Score: 1 points"));
        // When the game ends, LinearLayout02 holds exactly two buttons, Submit Score and Home, so
        // the test waits until its first child is a Button.
        LinearLayout keypad = blaster.get().findViewById(R.id.LinearLayout02);
        await("the end buttons", () -> keypad.getChildAt(0) instanceof Button);
        assertEquals(2, keypad.getChildCount());
        assertEquals("Submit Score", ((Button) keypad.getChildAt(0)).getText().toString());
        assertEquals("Home", ((Button) keypad.getChildAt(1)).getText().toString());

        // Submit Score opens name entry with SCORE 1, which ranks #1 on the freshly started
        // server. Once the result comes back, the first button reads Top 50, and that list shows
        // Bo with 1 point.
        keypad.getChildAt(0).performClick();
        ActivityController<SpaceBlasterScoreNameEntryDialog> entry = nextForResult(blaster.get(), SpaceBlasterScoreNameEntryDialog.class);
        assertEquals(1, entry.getIntent().getIntExtra("SCORE", 0));
        assertTrue(submitName(entry.get(), "Bo").startsWith("You currently rank #1 in the world"));
        tap(entry.get(), R.id.scoreNameOKButton);
        returnResult(blaster, entry);

        assertEquals("Top 50", ((Button) keypad.getChildAt(0)).getText().toString());
        keypad.getChildAt(0).performClick();
        SpaceBlasterTop50Scores top = next(blaster.get(), SpaceBlasterTop50Scores.class);
        idle(20);
        await("today's top 50", () -> ((TextView) top.findViewById(R.id.Top50Name)).getText().toString().equals("Bo\n"));
        assertEquals("1 pts \n", ((TextView) top.findViewById(R.id.Top50Score)).getText().toString());
    }

    @Test
    public void menuPausesTogglesSoundAndATapResumes() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Panel panel = start(main);
        // Menu items are clicked by id: 2 pauses until a touch, 3 turns sound off in
        // MathsWorkout.prefs, 0 shows a dialog starting with Math Blaster, and 1 opens the top 50
        // list.
        blaster.get().openOptionsMenu();
        idle(10);
        shadowOf(blaster.get()).clickMenuItem(2);
        await("the pause screen", () -> shows(panel, "Tap to resume"));
        long now = SystemClock.uptimeMillis();
        // A touch-down event at (100, 100) dispatched to the panel is the tap that resumes the
        // game.
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        idle(10);
        await("the game to resume", () -> !shows(panel, "Tap to resume"));

        shadowOf(blaster.get()).clickMenuItem(3);
        assertFalse(blaster.get().getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE).getBoolean("SOUNDENABLED", true));

        shadowOf(blaster.get()).clickMenuItem(0);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Math Blaster\n\n"));
        shadowOf(blaster.get()).clickMenuItem(1);
        started(blaster.get(), SpaceBlasterTop50Scores.class);
    }

    /**
     * getDeclaredField only finds fields declared by that exact class, including private ones, so
     * type must be the declaring class rather than a subclass.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void anInterstitialIsRequestedOnceAtTwentyPointsNotOnEveryKey() throws Exception {
        blaster = Robolectric.buildActivity(SpaceBlaster.class).setup();
        // SpaceBlaster is built directly, and its game's correctAnswer is set to 20. The first key
        // press must create the interstitial, and the second must leave the same object in place,
        // compared by identity.
        Object game = field(blaster.get(), SpaceBlaster.class, "game");
        Field score = game.getClass().getDeclaredField("correctAnswer");
        score.setAccessible(true);
        score.setInt(game, 20);
        tap(blaster.get(), R.id.Button01);
        Object first = field(blaster.get(), SpaceBlaster.class, "interstitial");
        tap(blaster.get(), R.id.Button02);
        assertTrue(first != null && first == field(blaster.get(), SpaceBlaster.class, "interstitial"));
    }

    @Test
    public void aPhoneThatKeepsItsIdAndHasNoMacStillSubmitsItsScore() throws Exception {
        startScoreServer();
        ActivityController<SpaceBlasterScoreNameEntryDialog> entry = Robolectric.buildActivity(
                SpaceBlasterScoreNameEntryDialog.class, new Intent().putExtra("SCORE", 3)).setup();
        // After withoutDeviceIds is applied to the entry screen, submitting Cy with score 3 must
        // still report rank #1.
        withoutDeviceIds(entry.get());
        assertTrue(submitName(entry.get(), "Cy").startsWith("You currently rank #1 in the world"));
    }

    @Test
    public void todaysTop50ListsANameWithAHashAndAScoreWithoutACountry() throws Exception {
        startScoreServer();
        // Two scores are posted straight to the server, one with a # in its name and an empty
        // country. The list keeps the name whole, shows 40 before 30, and leaves an empty country
        // line above GB.
        postScore(11, "a", "Jo#Ann", "", 40);
        postScore(11, "b", "Bo", "gb", 30);
        SpaceBlasterTop50Scores top = Robolectric.buildActivity(SpaceBlasterTop50Scores.class).setup().get();
        idle(20);
        await("today's top 50", () -> ((TextView) top.findViewById(R.id.Top50Name)).getText().toString().equals("Jo#Ann\nBo\n"));
        assertEquals("40 pts \n30 pts \n", ((TextView) top.findViewById(R.id.Top50Score)).getText().toString());
        assertEquals("\nGB\n", ((TextView) top.findViewById(R.id.Top50Country)).getText().toString());
    }
}
