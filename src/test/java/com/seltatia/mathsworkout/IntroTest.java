/*
 * Checks the main menu of MainActivity under Robolectric. The first test follows the intro through
 * its seven pages and checks that it runs only once, because a preference records that it has
 * played. The second test sets 50 questions on the options screen and returns that result to the
 * menu. It then checks the mode, the question count and the difficulty that each button passes to
 * the screen it opens.
 */
package com.seltatia.mathsworkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.seltatia.mathsworkout.model.MathsGame;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** MainActivity, the main menu of another version: its intro on the first start and its buttons. */
public class IntroTest extends Host {

    @Test
    public void introRunsOnTheFirstStartOnlyAndEndsOnItsLastPage() {
        // With fresh preferences the menu opens the intro at once.
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intro2WelcomeScreen intro = next(menu, Intro2WelcomeScreen.class);
        View next = intro.findViewById(R.id.intronextbutton);
        // The next button stays hidden until the last intro text has appeared, about 4.6 seconds
        // later.
        assertEquals(View.INVISIBLE, next.getVisibility());
        idle(4600);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.introtext3).getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        // There is one next button for each page, tapped in order.
        int[] buttons = { R.id.intronextbutton, R.id.intronextbutton2, R.id.intronextbutton3, R.id.intronextbutton4,
                R.id.intronextbutton5, R.id.intronextbutton6, R.id.intronextbutton7 };
        for (int page = 0; page < buttons.length; page++) {
            assertNotNull("page " + (page + 1), intro.findViewById(buttons[page]));
            // The third page's text contains a link, so it needs a LinkMovementMethod to be
            // clickable.
            if (page == 2) {
                TextView link = intro.findViewById(R.id.introtext3);
                assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
            }
            assertFalse(intro.isFinishing());
            tap(intro, buttons[page]);
        }
        assertTrue(intro.isFinishing());
        // The default is true, so reading false proves the intro wrote the flag.
        assertFalse(intro.getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE).getBoolean("gameintronotplayed", true));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second start finds the flag cleared and opens nothing.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void buttonsOpenTheirWorkoutsWithThePlayersSettings() {
        // The controller is kept so that returnResult can pause and resume the menu.
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        // Takes the intro intent off the queue so that the next started() sees the workout screen.
        started(menu.get(), Intro2WelcomeScreen.class);
        tap(menu.get(), R.id.floatingActionButton);
        ActivityController<optionQuestions> options = nextForResult(menu.get(), optionQuestions.class);
        tap(options.get(), R.id.button50Questions);
        returnResult(menu, options);

        tap(menu.get(), R.id.buttonAddSubtract);
        Intent workout = started(menu.get(), CountdownScreen.class);
        assertEquals(MathsGame.MODE_ADDITION_SUBTRACTION, workout.getStringExtra("GAMEMODE"));
        assertEquals(50, workout.getIntExtra("NUMQUESTIONS", 0));
        // With no difficulty chosen, the menu passes the easy level.
        assertEquals(MathsGame.DIFFICULTY_EASY, workout.getIntExtra("DIFFICULTY", 0));

        tap(menu.get(), R.id.buttonMultDivide);
        assertEquals(MathsGame.MODE_MULTIPLICATION_DIVISION, started(menu.get(), CountdownScreen.class).getStringExtra("GAMEMODE"));
        tap(menu.get(), R.id.buttonImFeelingClever);
        assertEquals(MathsGame.MODE_IM_FEELING_CLEVER, started(menu.get(), CountdownScreen.class).getStringExtra("GAMEMODE"));
        tap(menu.get(), R.id.buttonCruncher);
        assertEquals(50, started(menu.get(), BrainCruncherMenu.class).getIntExtra("NUMQUESTIONS", 0));
        tap(menu.get(), R.id.buttonTimesTableMaster);
        started(menu.get(), TimesTableMasterMenu.class);
        tap(menu.get(), R.id.buttonMentalMathMaster);
        started(menu.get(), MMMMenu.class);
    }
}
