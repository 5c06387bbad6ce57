/*
 * Drives Main and the activities it opens under Robolectric to check the licence prompt, the
 * question settings, the sound toggle, player profiles and their save file, wallpapers and the
 * upgrade screen. Tests move between activities with the inherited tap, next, nextForResult and
 * returnResult helpers. They read outcomes back from shared preferences and from a freshly built
 * MathsUserManager, and they inspect dialogs and toasts through Robolectric's shadows. Within a
 * test, later steps rely on state written by earlier ones, such as the EULASIGNED flag or saved
 * players, so the order of steps inside each test matters.
 */
package com.seltatia.mathsworkout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;

import com.seltatia.mathsworkout.model.MathsGame;
import com.seltatia.mathsworkout.model.MathsUser;
import com.seltatia.mathsworkout.model.MathsUserManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Main's licence dialog and menu: settings, sound, players, wallpapers and the upgrade screen. */
public class SettingsTest extends Host {

    /**
     * Returns whatever AlertDialog was shown last, even one from an earlier step. Tests that need
     * to prove no new dialog appeared call ShadowAlertDialog.reset() first.
     */
    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks one of the dialog's buttons, here DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
     * It then calls idle(10) so that work posted by the click can run before the test checks its
     * effects.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(10);
    }

    /**
     * The message is read through the shadow because AlertDialog has no public getter for it.
     */
    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void licenceShowsUntilAcceptedAndRejectCloses() {
        // On a fresh install the first Main shows the licence dialog, and rejecting it with the
        // negative button finishes the activity.
        Main first = Robolectric.buildActivity(Main.class).setup().get();
        AlertDialog eula = latestDialog();
        assertTrue(eula.isShowing());
        assertEquals("End User License Agreement", shadowOf(eula).getTitle().toString());
        assertTrue(message(eula).startsWith("Maths Workout - End User License Agreement\n"));
        press(eula, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing());

        // Pressing the positive button on the newest dialog stores EULASIGNED as true in Main's
        // preferences.
        Main second = Robolectric.buildActivity(Main.class).setup().get();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs(second).getBoolean("EULASIGNED", false));

        // Resetting the shadow first means that a null latest dialog proves a third Main showed no
        // licence once it had been accepted.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(Main.class).setup();
        assertNull(latestDialog());
    }

    /** Opens Main's menu with its Menu button and picks an item. */
    private static void pickMenuItem(Main main, int item) {
        // The assertion confirms that tapping the Menu button produced an options menu before an
        // item is clicked by its id. The tests below use id 0 for settings, 2 for sound, 3 for
        // players and 5 for Remove Ads.
        tap(main, R.id.buttonMenu);
        assertNotNull(shadowOf(main).getOptionsMenu());
        shadowOf(main).clickMenuItem(item);
    }

    @Test
    public void settingsChooseQuestionsAndKeypad() {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        pickMenuItem(main.get(), 0);
        // optionQuestions is opened for a result, and returnResult hands that result back to the
        // Main controller once the screen finishes.
        ActivityController<optionQuestions> options = nextForResult(main.get(), optionQuestions.class);
        RadioButton calculator = options.get().findViewById(R.id.payTypeCalculator);
        // Choosing the calculator keypad and then the ten-question button saves both choices and
        // closes the screen. The player Default then has 10 questions and keypad 2.
        calculator.performClick();
        tap(options.get(), R.id.button10Questions);
        assertTrue(options.get().isFinishing());
        returnResult(main, options);

        // A new MathsUserManager reads the player back, so the values checked are the ones the
        // settings screen stored.
        MathsUser player = new MathsUserManager().getUser("Default");
        assertEquals(10, player.getNumberOfQuestions());
        assertEquals(2, player.getKeypad());

        // The setting carries through to play: the countdown receives NUMQUESTIONS as 10, and
        // after idling past it the game screen uses the calculator layout.
        tap(main.get(), R.id.buttonAddSubtract);
        CountdownScreen countdown = next(main.get(), CountdownScreen.class);
        assertEquals(10, countdown.getIntent().getIntExtra("NUMQUESTIONS", 0));
        idle(4500);
        GameScreen game = next(countdown, GameScreen.class);
        // The calculator keypad has 7, 8 and 9 on its top row.
        TableLayout keypad = (TableLayout) game.findViewById(R.id.Button07).getParent().getParent();
        // Button07's parent is a table row, and that row's parent is the keypad table. Index 0
        // therefore shows that the row holding 7 is the top one.
        assertEquals(0, keypad.indexOfChild((View) game.findViewById(R.id.Button07).getParent()));
    }

    @Test
    public void lockedLevelsShowTheirMessageAndFallBackToEasy() {
        optionQuestions options = Robolectric.buildActivity(optionQuestions.class).setup().get();
        RadioButton easy = options.findViewById(R.id.difficultyEasyRadio);
        RadioButton medium = options.findViewById(R.id.difficultyMediumRadio);
        RadioButton hard = options.findViewById(R.id.difficultyHardRadio);

        // For a new player, Medium and Hard are locked. Each click shows a LOCKED dialog that
        // names the level to finish first, and Easy ends up checked again and stored as the
        // player's default difficulty.
        medium.performClick();
        assertTrue(message(latestDialog()).startsWith("LOCKED!\n\nYou need to complete 20 Easy questions"));
        assertTrue(easy.isChecked());
        hard.performClick();
        assertTrue(message(latestDialog()).startsWith("LOCKED!\n\nYou need to complete 20 Medium questions"));
        assertTrue(easy.isChecked());
        assertEquals(MathsGame.DIFFICULTY_EASY, new MathsUserManager().getUser("Default").getDefaultDifficulty());

        // commit writes synchronously, so the next screen reads MEDIUMUNLOCKED as true. The reset
        // clears the earlier LOCKED dialog, so a null latest dialog shows that Medium was picked
        // without one.
        prefs(options).edit().putBoolean("MEDIUMUNLOCKED", true).commit();
        optionQuestions unlocked = Robolectric.buildActivity(optionQuestions.class).setup().get();
        ShadowAlertDialog.reset();
        ((RadioButton) unlocked.findViewById(R.id.difficultyMediumRadio)).performClick();
        assertNull(latestDialog());
        assertEquals(MathsGame.DIFFICULTY_MEDIUM, new MathsUserManager().getUser("Default").getDefaultDifficulty());
    }

    @Test
    public void soundItemFlipsAndTheGamesFollowIt() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Menu item 2 turns SOUNDENABLED off and retitles the item to offer the opposite action,
        // Turn Sound On.
        pickMenuItem(main, 2);
        assertFalse(prefs(main).getBoolean("SOUNDENABLED", true));
        assertEquals("Turn Sound On", shadowOf(main).getOptionsMenu().findItem(2).getTitle().toString());

        // A game started afterwards receives the setting as the SOUNDSTATUS extra. The menu
        // already exists, so clicking item 2 again needs no Menu tap and turns sound and the title
        // back on.
        tap(main, R.id.buttonAddSubtract);
        assertFalse(started(main, CountdownScreen.class).getBooleanExtra("SOUNDSTATUS", true));
        shadowOf(main).clickMenuItem(2);
        assertTrue(prefs(main).getBoolean("SOUNDENABLED", false));
        assertEquals("Turn Sound Off", shadowOf(main).getOptionsMenu().findItem(2).getTitle().toString());
    }

    /** Adds a player through an empty slot of the player menu. */
    private static void addPlayer(ActivityController<UserMenu> menu, int slot, String name) {
        // The slot must be empty so that tapping it opens the new-player form. The form's result
        // goes back through returnResult so that UserMenu relabels the slot with the name.
        tap(menu.get(), slot);
        ActivityController<UserMenuNewUser> form = nextForResult(menu.get(), UserMenuNewUser.class);
        ((EditText) form.get().findViewById(R.id.userNameText)).setText(name);
        tap(form.get(), R.id.buttonDoneAddingNewUser);
        returnResult(menu, form);
    }

    private static String label(Activity activity, int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playerAddedWithAWallpaperBecomesTheCurrentPlayer() {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        pickMenuItem(main.get(), 3);
        ActivityController<UserMenu> menu = nextForResult(main.get(), UserMenu.class);
        // A fresh player menu labels every unused slot Available Slot.
        assertEquals("Available Slot", label(menu.get(), R.id.buttonUser1));

        tap(menu.get(), R.id.buttonUser1);
        ActivityController<UserMenuNewUser> form = nextForResult(menu.get(), UserMenuNewUser.class);
        ((EditText) form.get().findViewById(R.id.userNameText)).setText("Ann");
        tap(form.get(), R.id.buttonChooseWallpaper);
        ActivityController<ThemeSelector> themes = nextForResult(form.get(), ThemeSelector.class);
        // Starting from the form's default wallpaper, two taps on Button01 and then one on
        // Button02 produce wallpaper 8. That choice comes back as the form's button label and
        // later as the bg8 background.
        tap(themes.get(), R.id.Button01);
        tap(themes.get(), R.id.Button01);
        tap(themes.get(), R.id.Button02);
        returnResult(form, themes);
        assertEquals("Wallpaper 8 Selected", label(form.get(), R.id.buttonChooseWallpaper));
        tap(form.get(), R.id.buttonDoneAddingNewUser);
        returnResult(menu, form);
        assertEquals("Ann", label(menu.get(), R.id.buttonUser1));
        assertEquals("Available Slot", label(menu.get(), R.id.buttonUser2));

        // Tapping a filled slot selects that player: it shows a welcome toast and closes the menu.
        // Main is then paused and resumed before its stored username and background are checked.
        tap(menu.get(), R.id.buttonUser1);
        assertEquals("Welcome Ann", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.get().isFinishing());
        main.pause().resume();
        assertEquals("Ann", prefs(main.get()).getString("username", ""));
        LinearLayout layout = main.get().findViewById(R.id.MainLayout);
        // Here wallpaper 8 shows drawable bg8, but eachWallpaperChoiceShowsItsBackground shows
        // that the number and the drawable do not always match.
        assertEquals(R.drawable.bg8, shadowOf(layout.getBackground()).getCreatedFromResId());
    }

    @Test
    public void playerNamesNeedOneToSevenCharacters() {
        // The three attempts trace the length rule. An empty name and the eight-character Eighters
        // are both refused with the toast, and the form stays open. The seven-character Seven77 is
        // accepted and returned as the newusername extra.
        UserMenuNewUser form = Robolectric.buildActivity(UserMenuNewUser.class,
                new android.content.Intent().putExtra("presetnumber", 1)).setup().get();
        EditText name = form.findViewById(R.id.userNameText);
        tap(form, R.id.buttonDoneAddingNewUser);
        assertEquals("Player name is required and needs to be under 8 characters", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        name.setText("Eighters");
        tap(form, R.id.buttonDoneAddingNewUser);
        assertFalse(form.isFinishing());
        name.setText("Seven77");
        tap(form, R.id.buttonDoneAddingNewUser);
        assertTrue(form.isFinishing());
        assertEquals("Seven77", shadowOf(form).getResultIntent().getStringExtra("newusername"));
    }

    @Test
    public void deletingAPlayerFreesASlotAndMovesTheOthersUp() {
        // A first menu adds Ann and Bob and selects Ann, so Ann is the current player when a
        // second menu is built.
        ActivityController<UserMenu> first = Robolectric.buildActivity(UserMenu.class).setup();
        addPlayer(first, R.id.buttonUser1, "Ann");
        addPlayer(first, R.id.buttonUser2, "Bob");
        tap(first.get(), R.id.buttonUser1);
        assertEquals("Ann", prefs(first.get()).getString("username", ""));

        ActivityController<UserMenu> menu = Robolectric.buildActivity(UserMenu.class).setup();

        // A long click on a filled slot opens UserMenuNewUser prefilled with that player's name
        // and with Delete enabled. Confirming the delete dialog and returning the result updates
        // the menu.
        menu.get().findViewById(R.id.buttonUser1).performLongClick();
        ActivityController<UserMenuNewUser> form = nextForResult(menu.get(), UserMenuNewUser.class);
        assertEquals("Ann", ((EditText) form.get().findViewById(R.id.userNameText)).getText().toString());
        Button delete = form.get().findViewById(R.id.buttonDeleteUser);
        assertTrue(delete.isEnabled());
        delete.performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        returnResult(menu, form);

        // After the delete, Bob moves up into slot 1 and slot 2 is free again. Ann is gone from
        // the saved players, and the current username, which was Ann, becomes Default.
        assertEquals("Player Ann deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("Bob", label(menu.get(), R.id.buttonUser1));
        assertEquals("Available Slot", label(menu.get(), R.id.buttonUser2));
        assertNull(new MathsUserManager().getUser("Ann"));
        assertEquals("Default", prefs(menu.get()).getString("username", ""));
    }

    private static File playerFile(String name) {
        return new File(new File(Environment.getExternalStorageDirectory(), "MathsWorkout"), name);
    }

    @Test
    public void anUnreadablePlayerFileIsKeptAsideWhenPlayersAreSaved() throws Exception {
        playerFile("").mkdirs();
        // user.data is filled with bytes that are not a valid player file. Adding a player must
        // still succeed, and those exact bytes must be kept in user.data.bad.
        byte[] old = "half of a player file".getBytes(StandardCharsets.UTF_8);
        Files.write(playerFile("user.data").toPath(), old);
        addPlayer(Robolectric.buildActivity(UserMenu.class).setup(), R.id.buttonUser1, "Ann");
        assertNotNull(new MathsUserManager().getUser("Ann"));
        assertArrayEquals(old, Files.readAllBytes(playerFile("user.data.bad").toPath()));
    }

    @Test
    public void savedPlayersLeaveTheirLoginTokenOut() throws Exception {
        MathsUserManager players = new MathsUserManager();
        MathsUser ann = new MathsUser("Ann");
        ann.setFbtoken("token-4711");
        players.addNewUser(ann);
        players.saveUsers();
        // The file is decoded as ISO-8859-1 because that charset maps every byte to one character,
        // so the search sees the raw bytes. The token must be absent, yet Ann must still load
        // back.
        assertFalse(new String(Files.readAllBytes(playerFile("user.data").toPath()), StandardCharsets.ISO_8859_1).contains("token-4711"));
        assertNotNull(new MathsUserManager().getUser("Ann"));
    }

    @Test
    public void unpaidPlayersCannotFillSlotsThreeToSix() {
        UserMenu menu = Robolectric.buildActivity(UserMenu.class).setup().get();
        // idle(10) lets the menu finish work posted during setup before slot 3 is tapped. For this
        // unpaid player the tap is refused with a toast, and the Upgrade screen is started
        // instead.
        idle(10);
        tap(menu, R.id.buttonUser3);
        assertEquals("Only a maximum of 2 player profiles can be used in this version.", ShadowToast.getTextOfLatestToast());
        started(menu, Upgrade.class);
    }

    @Test
    public void upgradeBuysNothingUnpaidAndNoThanksCloses() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        tap(main, R.id.buttonMenu);
        // Item 5 of Main's menu is titled Remove Ads and opens Upgrade. There the upgrade button
        // starts no activity and leaves the screen open, while No Thanks closes it.
        assertEquals("Remove Ads", shadowOf(main).getOptionsMenu().findItem(5).getTitle().toString());
        shadowOf(main).clickMenuItem(5);
        Upgrade upgrade = next(main, Upgrade.class);
        idle(10);
        tap(upgrade, R.id.buttonUpgrade);
        assertNull(shadowOf(upgrade).getNextStartedActivity());
        assertFalse(upgrade.isFinishing());
        tap(upgrade, R.id.buttonNoThanks);
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void unpaidPlayersChooseAmongTheFreeWallpapers() {
        // The bg extra gives the starting wallpaper as a string. From 10, pressing Button03 and
        // then Button02 returns 0, and from 0, pressing Button01 and then Button02 returns 10.
        ThemeSelector last = Robolectric.buildActivity(ThemeSelector.class, new android.content.Intent().putExtra("bg", "10")).setup().get();
        idle(10);
        tap(last, R.id.Button03);
        tap(last, R.id.Button02);
        assertEquals("0", shadowOf(last).getResultIntent().getStringExtra("bg"));

        ThemeSelector first = Robolectric.buildActivity(ThemeSelector.class, new android.content.Intent().putExtra("bg", "0")).setup().get();
        idle(10);
        tap(first, R.id.Button01);
        tap(first, R.id.Button02);
        assertEquals("10", shadowOf(first).getResultIntent().getStringExtra("bg"));
    }

    @Test
    public void eachWallpaperChoiceShowsItsBackground() {
        // The activity is only built, not set up, because the layout needs nothing but a context.
        LinearLayout layout = new LinearLayout(Robolectric.buildActivity(Main.class).get());
        String[] choices = { "0", "1", "9", "10", "11", "35", "unknown" };
        int[] shown = { R.drawable.bg10, R.drawable.bg1, R.drawable.bg9, R.drawable.bg0, R.drawable.bg11, R.drawable.bg35, R.drawable.bg0 };
        for (int i = 0; i < choices.length; i++) {
            // Theme.setBg maps 1, 9, 11 and 35 to drawables with the same number. It maps 0 to
            // bg10, and both 10 and an unrecognised string to bg0. The choice is used as the
            // assertion message so that a failure names it.
            Theme.setBg(choices[i], layout);
            assertEquals(choices[i], shown[i], shadowOf(layout.getBackground()).getCreatedFromResId());
        }
    }
}
