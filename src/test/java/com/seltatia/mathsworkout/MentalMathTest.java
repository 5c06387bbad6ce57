/*
 * Runs Mental Math Master under Robolectric, with a shadow text-to-speech engine standing in for
 * the phone's voice. A test reaches the game from Main's options menu, passes the voice data check
 * and starts the engine. It then answers each spoken question on the keypad, including two wrong
 * attempts, until the score screen appears. A second test builds score screens with chosen times,
 * to check the time limits that unlock the next levels.
 */
package com.seltatia.mathsworkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seltatia.mathsworkout.model.MathsGame;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Mental Math Master from Main's menu, with the phone's text to speech answering as the host. */
public class MentalMathTest extends Host {

    /** The host's text to speech: the voice data check passes and the engine starts. */
    static TextToSpeech speechReady(Activity screen) {
        // Answers the voice data check that the screen requests, with a result that says the data
        // is present.
        shadowOf(screen).receiveResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA),
                TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Calling the init listener with SUCCESS is what lets the screen begin speaking.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /** The answer to a spoken question such as "24 divided by 4". */
    static String answerOfSpoken(String spoken) {
        // Turns spoken operators into the symbols answerOf parses, so "24 divided by 4" becomes
        // "24 ÷ 4".
        return answerOf(spoken.replace(" plus ", " + ").replace(" minus ", " - ")
                .replace(" multiplied by ", " × ").replace(" divided by ", " ÷ "));
    }

    @Test
    public void spokenQuestionsAnsweredOnTheKeypadReachTheScore() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        tap(main, R.id.buttonMenu);
        // The menu item has ID 4; its title is checked before it is clicked.
        assertEquals("Mental Math Master", shadowOf(main).getOptionsMenu().findItem(4).getTitle().toString());
        shadowOf(main).clickMenuItem(4);
        MMMMenu menu = next(main, MMMMenu.class);
        tap(menu, R.id.buttonStartBrainCrunch);
        MMMCountdownScreen countdown = next(menu, MMMCountdownScreen.class);
        assertEquals("Mental Math Master", ((TextView) countdown.findViewById(R.id.theMode)).getText().toString());
        idle(4500);
        MMMGameScreen game = next(countdown, MMMGameScreen.class);
        TextView shown = game.findViewById(R.id.instructions);
        // Before speech starts, the screen shows only "Listen", not the question.
        assertEquals("Listen", shown.getText().toString());

        TextToSpeech tts = speechReady(game);
        String first = shadowOf(tts).getLastSpokenText();
        String answer = answerOfSpoken(first);
        // Changes the last digit without changing the length for a non-negative answer, the same
        // way as in the Brain Cruncher test.
        String wrong = String.valueOf(Integer.parseInt(answer) + (answer.endsWith("9") ? -1 : 1));
        type(game, wrong);
        assertEquals("Listen", shown.getText().toString());
        // After the first wrong answer the question is spoken again rather than shown, so two
        // texts have been spoken.
        assertEquals(2, shadowOf(tts).getSpokenTextList().size());
        type(game, wrong);
        // After the second wrong answer the question appears as text, in the form "a op b".
        assertTrue(shown.getText().toString().matches("\\d+ [-+×÷] \\d+"));
        assertEquals(answer, answerOf(shown.getText()));

        int asked = 0;
        // The first question is still open, so it is answered here too; the loop counts all ten
        // questions.
        while (!game.isFinishing()) {
            type(game, answerOfSpoken(shadowOf(tts).getLastSpokenText()));
            asked++;
        }
        assertEquals(10, asked);
        EndOfQScreen end = next(game, EndOfQScreen.class);
        // Waits for the end screen to start the score screen.
        idle(3100);
        Score score = next(end, Score.class);
        // Lets the score screen finish its reveal.
        idle(6000);
        assertEquals(MathsGame.MODE_TIMES_MENTALMATHMASTER, score.getIntent().getStringExtra("GAMEMODE"));
        // Both wrong attempts on the first question are counted.
        assertEquals("2", ((TextView) score.findViewById(R.id.wrongAttemptsNum)).getText().toString());
    }

    private static Score scoreFor(int difficulty, long millis) {
        return revealedScore(MathsGame.MODE_TIMES_MENTALMATHMASTER, difficulty, 10, millis);
    }

    @Test
    public void levelsUnlockUnderFortyAndFiftyFiveSeconds() {
        ActivityController<MMMMenu> menu = Robolectric.buildActivity(MMMMenu.class).setup();
        RadioButton easy = menu.get().findViewById(R.id.difficultyLowPressure);
        RadioButton medium = menu.get().findViewById(R.id.difficultyMedPressure);
        medium.performClick();
        assertEquals("LOCKED!\n\nYou need to complete the Easy level in 40 seconds to unlock the Medium level.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(easy.isChecked());

        // The limits are strict: 40000 ms does not unlock Medium, but 39999 ms does; for Hard the
        // limit is 55000 ms.
        assertFalse(pref(scoreFor(MathsGame.DIFFICULTY_EASY, 40000), "MATHMASTERMEDIUMUNLOCKED"));
        assertTrue(pref(scoreFor(MathsGame.DIFFICULTY_EASY, 39999), "MATHMASTERMEDIUMUNLOCKED"));
        assertFalse(pref(scoreFor(MathsGame.DIFFICULTY_MEDIUM, 55000), "MATHMASTERHARDUNLOCKED"));
        assertTrue(pref(scoreFor(MathsGame.DIFFICULTY_MEDIUM, 54999), "MATHMASTERHARDUNLOCKED"));

        // Resuming makes the menu read the unlock flag again, so Medium can now be chosen with no
        // dialog.
        menu.pause().resume();
        ShadowAlertDialog.reset();
        medium.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(medium.isChecked());
    }
}
