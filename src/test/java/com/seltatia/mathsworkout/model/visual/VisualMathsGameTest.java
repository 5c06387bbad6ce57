/*
 * Checks Space Blaster under Robolectric. The first test generates each kind of question many
 * times and compares its answer with the one its text shows. The others build a
 * VisualMathsGameNormal on a SpaceBlaster activity, add questions to its list, step it with tick,
 * and read back the text draw paints on a shadow canvas to follow score, lives, levels and game
 * over. Private fields and insertQuestion are reached through reflection.
 */
package com.seltatia.mathsworkout.model.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatia.mathsworkout.Host;
import com.seltatia.mathsworkout.R;
import com.seltatia.mathsworkout.SpaceBlaster;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;

/** The rules Space Blaster rests on: answers per kind of question, levels, lives and game over. */
public class VisualMathsGameTest extends Host {

    @Test
    public void eachKindOfQuestionHasTheAnswerItsTextShows() {
        // 200 rounds cycle the difficulty through 1, 2 and 3 using i % 3.
        for (int i = 0; i < 200; i++) {
            VisualMathsQuestion[] questions = new VisualMathsQuestion[9];
            for (int k = 0; k < questions.length; k++) {
                questions[k] = new VisualMathsQuestion();
            }
            int difficulty = 1 + i % 3;
            questions[0].generateAdditionQuestion(difficulty);
            questions[1].generateSubtractionQuestion(difficulty);
            questions[2].generateMultiplicationQuestion(difficulty);
            questions[3].generateDivisionQuestion(difficulty);
            questions[4].generateSquareQuestion();
            questions[5].generateMixedSquareQuestion();
            questions[6].generateSqRootQuestion();
            questions[7].generateAdditionQuestion(VisualMathsGame.DIFFICULTY_HARD);
            questions[8].generateSubtractionQuestion(VisualMathsGame.DIFFICULTY_HARD);
            for (VisualMathsQuestion q : questions) {
                String answer = challengeAnswerOf(q.getQuestionText());
                assertEquals(q.getQuestionText(), answer, String.valueOf(q.getAnswer()));
                // Every answer must fall within 0..200.
                assertTrue(q.getQuestionText(), q.getAnswer() >= 0 && q.getAnswer() <= 200);
                assertTrue(q.checkAnswer(answer));
            }
        }
    }

    private static List<String> texts(VisualMathsGame game) {
        List<String> texts = new ArrayList<String>();
        for (ShadowCanvas.TextHistoryEvent e : drawnTexts(game::draw)) {
            texts.add(e.text);
        }
        return texts;
    }

    /**
     * Sets the handler, activity, entry view and sound, and marks the game as started, so that
     * tick runs play straight away.
     */
    private static VisualMathsGameNormal startedGame(SpaceBlaster activity) {
        VisualMathsGameNormal game = new VisualMathsGameNormal();
        game.setGUIThread(new Handler(Looper.getMainLooper()));
        game.setActivity(activity);
        game.setTextEntryView(new TextView(activity));
        game.setSoundOn(false);
        game.gamestarted = true;
        return game;
    }

    /** A question falling into the game, as insertQuestion adds them. */
    private static VisualMathsQuestion fall(VisualMathsGameNormal game) {
        VisualMathsQuestion q = new VisualMathsQuestion();
        q.generateAdditionQuestion(VisualMathsGame.DIFFICULTY_EASY);
        // Gives the question a downward speed so that ticks move it down the screen.
        q.getSpeed().setY(4);
        synchronized (game.questions) {
            game.questions.add(q);
        }
        return q;
    }

    private static void tickUntil(VisualMathsGameNormal game, java.util.function.BooleanSupplier done) {
        // Ticks at 400 by 320 and idles after each tick, failing after 500 ticks if the condition
        // never holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            game.tick(400, 320);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aShotQuestionScoresAndTwoMissesEndTheGame() {
        SpaceBlaster activity = Robolectric.buildActivity(SpaceBlaster.class).create().get();
        VisualMathsGameNormal game = startedGame(activity);
        VisualMathsQuestion shot = fall(game);
        // Waits until the question has passed y 10 before typing its answer.
        tickUntil(game, () -> shot.getCoordinates().getY() > 10);
        // Types the answer one digit at a time, with c - '0' turning each character into its
        // digit.
        for (char c : String.valueOf(shot.getAnswer()).toCharArray()) {
            game.buttonPressed(c - '0');
        }
        idle(0);
        tickUntil(game, shot::isPopit);
        assertEquals(1, game.getCorrectAnswer());
        assertTrue(texts(game).contains("Lives: 1"));

        VisualMathsQuestion missed = fall(game);
        // A question left to fall unanswered is flagged for removal, costs the remaining life and
        // is recorded in wrongquestions.
        tickUntil(game, missed::isFlagForRemoval);
        assertTrue(texts(game).contains("Lives: 0"));
        assertEquals(List.of(missed), game.wrongquestions);

        LinearLayout keypad = activity.findViewById(R.id.LinearLayout02);
        fall(game);
        // Game over is detected through the keypad, whose first child turns into a Button reading
        // Submit Score.
        tickUntil(game, () -> keypad.getChildAt(0) instanceof Button);
        assertEquals(2, game.wrongquestions.size());
        assertTrue(texts(game).contains("Game Over"));
        assertTrue(texts(game).contains("Final Score: 1 points"));
        assertEquals("Submit Score", ((Button) keypad.getChildAt(0)).getText().toString());
    }

    /**
     * Writes the private correctAnswer field directly, so a single tick sees any score without
     * playing up to it.
     */
    private static void setScore(VisualMathsGameNormal game, int score) throws Exception {
        Field correctAnswer = VisualMathsGameNormal.class.getDeclaredField("correctAnswer");
        correctAnswer.setAccessible(true);
        correctAnswer.setInt(game, score);
    }

    @Test
    public void levelsRiseAtTheirScoresAndEverySeventyFivePointsGiveALife() throws Exception {
        SpaceBlaster activity = Robolectric.buildActivity(SpaceBlaster.class).create().get();
        // The scores at which Level Up! must be drawn; each score from 1 to 270 is checked against
        // this list.
        List<Integer> thresholds = List.of(15, 30, 40, 60, 80, 100, 120, 140, 160, 180, 200, 220, 240, 260);
        for (int score = 1; score <= 270; score++) {
            VisualMathsGameNormal game = startedGame(activity);
            setScore(game, score);
            game.tick(400, 320);
            assertEquals("level up at " + score, thresholds.contains(score), texts(game).contains("Level Up!"));
            // Every multiple of 75 draws Life up! and adds one to the score, so 75 becomes 76.
            boolean lifeUp = score % 75 == 0;
            assertEquals("life up at " + score, lifeUp, texts(game).contains("Life up!"));
            assertEquals(lifeUp ? score + 1 : score, game.getCorrectAnswer());
            if (lifeUp) {
                // Sleeps just over a second before the next tick, which must then show two lives.
                Thread.sleep(1100);
                game.tick(400, 320);
                assertTrue(texts(game).contains("Lives: 2"));
            }
        }
    }

    private static void set(VisualMathsGame game, String name, Object value) throws Exception {
        // getDeclaredField looks only at the object's own class, so each game class here must
        // itself declare level, startTime and questions.
        Field field = game.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(game, value);
    }

    @Test
    public void fromLevelFourteenEverySpawnedQuestionIsGeneratedInEachScreenSize() throws Exception {
        VisualMathsGame[] games = { new VisualMathsGame(), new VisualMathsGameSmall(), new VisualMathsGameNormal(),
                new VisualMathsGameLarge(800, 480), new VisualMathsGameXLarge(1280, 720) };
        for (VisualMathsGame game : games) {
            set(game, "level", 14);
            Method insert = game.getClass().getDeclaredMethod("insertQuestion");
            insert.setAccessible(true);
            for (int i = 0; i < 300; i++) {
                set(game, "startTime", 1L);
                insert.invoke(game);
            }
            Field field = game.getClass().getDeclaredField("questions");
            List<?> questions = (List<?>) field.get(game);
            // 300 inserts must yield 300 questions, and each must have non-empty text.
            assertEquals(300, questions.size());
            for (Object q : questions) {
                assertFalse(game.getClass().getSimpleName(), q.getClass().getMethod("getQuestionText").invoke(q).toString().isEmpty());
            }
        }
    }
}
