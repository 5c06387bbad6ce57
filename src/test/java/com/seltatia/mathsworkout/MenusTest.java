/*
 * Checks that each of two launcher screens, Main and MainActivity, starts with six visible buttons
 * with the expected labels. Both tests build their activity through Robolectric's full setup and
 * pass matching arrays of view ids and label texts to one shared assertion helper. The first four
 * buttons are the same on both screens, and the last two differ.
 */
package com.seltatia.mathsworkout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenusTest extends Host {

    /**
     * The loop walks ids and texts in step, so texts must be at least as long as ids. If an id has
     * no view, findViewById returns null and the test fails with a NullPointerException instead of
     * an assertion message.
     */
    private static void assertButtons(Activity activity, int[] ids, String[] texts) {
        for (int i = 0; i < ids.length; i++) {
            Button button = activity.findViewById(ids[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(texts[i], button.getText().toString());
        }
    }

    @Test
    public void mainStartsWithItsSixGameButtons() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertButtons(main,
                new int[] { R.id.buttonAddSubtract, R.id.buttonMultDivide, R.id.buttonImFeelingClever,
                        R.id.buttonCruncher, R.id.buttonWorldChallenge, R.id.buttonSpaceBlaster },
                new String[] { "Addition & Subtraction", "Multiplication & Division", "I'm Feeling Clever",
                        "Brain Cruncher", "World Challenge", "Space Blaster" });
    }

    @Test
    public void mainActivityStartsWithItsSixButtons() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertButtons(menu,
                new int[] { R.id.buttonAddSubtract, R.id.buttonMultDivide, R.id.buttonImFeelingClever,
                        R.id.buttonCruncher, R.id.buttonTimesTableMaster, R.id.buttonMentalMathMaster },
                new String[] { "Addition & Subtraction", "Multiplication & Division", "I'm Feeling Clever",
                        "Brain Cruncher", "Times Table Master", "Mental Math Master" });
    }
}
