/*
 * Builds the app's start screen under Robolectric with native graphics, so the screen renders as
 * it would on a phone. After letting the main looper run for a second, it prints every visible
 * text, showing buttons in brackets. It also prints any showing dialog and the activity queued to
 * open on top. Finally it draws the window into a bitmap and saves it as a PNG.
 */
package com.seltatia.mathsworkout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app under Robolectric, which plays the phone's part: Main (or MainActivity with
 * -Dlaunch=MainActivity) is built through the Android lifecycle, its texts and buttons are printed
 * and a screenshot is written to target/. Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // A phone finds media info for the app's sounds; Robolectric needs it registered.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Any other value of the launch property, or none, starts Main.
        Class<? extends Activity> start = "MainActivity".equals(System.getProperty("launch")) ? MainActivity.class : Main.class;
        Activity activity = Robolectric.buildActivity(start).setup().get();
        // Lets posted and delayed work, such as dialogs or timers, run before the screen is
        // printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(root);
        // A dialog has its own window, so it is printed separately from the activity's views.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("== dialog on top ==");
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }

        // peek leaves the intent queued, where get would remove it.
        if (shadowOf(activity).peekNextStartedActivity() != null) {
            System.out.println("== opens on top: " + shadowOf(activity).peekNextStartedActivity().getComponent().getShortClassName() + " ==");
        }

        // The bitmap takes the root view's laid-out size, which is real under native graphics
        // mode.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named after the activity and written to the target directory relative to the
        // working directory.
        File png = new File("target", activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // An invisible or gone view hides its whole subtree, so none of its children are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons are printed in brackets to tell them apart from plain text.
            System.out.println((view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
