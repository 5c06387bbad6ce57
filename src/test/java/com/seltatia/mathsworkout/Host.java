package com.seltatia.mathsworkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;

import scoreserver.ScoreServer;

/**
 * The host's part under Robolectric, which a phone plays for the app: it has media info for the
 * app's sounds, starts the activity an intent names, hands results back and lets time pass.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    private static final int[] DIGITS = { R.id.Button0, R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04,
            R.id.Button05, R.id.Button06, R.id.Button07, R.id.Button08, R.id.Button09 };

    private ScoreServer server;

    @Before
    public void phone() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Starts the score-server stand-in for this test; it stops when the test ends. */
    void startScoreServer() throws IOException {
        server = new ScoreServer(80);
        server.start();
    }

    /** Posts a score to the stand-in as another client of the score server may: name and country as they are. */
    static void postScore(int requestCode, String imei, String name, String country, long score) throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL("http://www.numbersapp.example/controllerv2.php").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("REQUESTCODE=" + requestCode + "&IMEI=" + imei + "&NAME=" + URLEncoder.encode(name, StandardCharsets.UTF_8)
                + "&COUNTRY=" + country + "&SCORE=" + score).getBytes(StandardCharsets.UTF_8));
        post.getInputStream().readAllBytes();
    }

    @After
    public void stopScoreServer() {
        if (server != null) {
            server.stop();
        }
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
    }

    static boolean pref(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /** The score screen of a finished workout, as EndOfQScreen starts it, after its reveal. */
    static Score revealedScore(String mode, int difficulty, int questions, long millis) {
        Intent intent = new Intent().putExtra("TIME", millis).putExtra("WRONGATTEMPTS", 0).putExtra("SOUNDSTATUS", false)
                .putExtra("DIFFICULTY", difficulty).putExtra("NUMQUESTIONS", questions).putExtra("GAMEMODE", mode);
        Score score = Robolectric.buildActivity(Score.class, intent).setup().get();
        idle(6000);
        return score;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The intent that `from` started last, which must name `type`. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the activity that `from` started last, as the phone does. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Starts the activity that `from` started last for a result, keeping its controller. */
    static <T extends Activity> ActivityController<T> nextForResult(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup();
    }

    /** Hands the result that `child` finished with back to `parent`, which then resumes. */
    static void returnResult(ActivityController<? extends Activity> parent, ActivityController<? extends Activity> child) {
        parent.pause();
        shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(child.get()).getResultCode(),
                shadowOf(child.get()).getResultIntent());
        parent.resume();
        idle(10);
    }

    /** A phone that keeps its device ID from the app and, with Wi-Fi off, has no MAC address. */
    static void withoutDeviceIds(Activity activity) {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setMacAddress(null);
        shadowOf(wifi).setConnectionInfo(info);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(10);
    }

    /** Enters a name on a score-submission screen, submits it and returns the rank it shows. */
    static String submitName(Activity entry, String name) {
        ((EditText) entry.findViewById(R.id.wcNameEntryScoreNameEditText)).setText(name);
        tap(entry, R.id.scoreNameOKButton);
        idle(1000);
        TextView rank = entry.findViewById(R.id.wcNameEntryRankView);
        await("the rank", () -> rank.getVisibility() == View.VISIBLE);
        return rank.getText().toString();
    }

    /** The answer to a question as the workout screens show it, such as "12 ÷ 3" or "7 × 8". */
    public static String answerOf(CharSequence question) {
        String[] parts = question.toString().trim().split(" ");
        int a = Integer.parseInt(parts[0]);
        int b = Integer.parseInt(parts[2]);
        switch (parts[1]) {
            case "+": return String.valueOf(a + b);
            case "-": return String.valueOf(a - b);
            case "\u00D7": return String.valueOf(a * b);
            case "\u00F7": assertEquals(question + " divides evenly", 0, a % b); return String.valueOf(a / b);
            default: throw new AssertionError("unknown question " + question);
        }
    }

    /** The answer to a World Challenge question, typed as the keypad types it. */
    public static String challengeAnswerOf(CharSequence text) {
        String q = text.toString().trim();
        if (q.contains("% of ")) {
            String[] parts = q.split("% of ");
            return String.valueOf(Integer.parseInt(parts[0]) * Integer.parseInt(parts[1]) / 100);
        }
        if (q.contains(".")) {
            String[] parts = q.split(" \\+ ");
            return String.valueOf(Math.round((Double.parseDouble(parts[0]) + Double.parseDouble(parts[1])) * 10) / 10.0);
        }
        if (q.contains("²") || q.contains("√")) {
            int sum = 0;
            for (String term : q.split(" \\+ ")) {
                if (term.endsWith("²")) {
                    int n = Integer.parseInt(term.substring(0, term.length() - 1));
                    sum += n * n;
                } else if (term.startsWith("√")) {
                    int n = Integer.parseInt(term.substring(1));
                    int root = (int) Math.round(Math.sqrt(n));
                    assertEquals(q, n, root * root);
                    sum += root;
                } else {
                    sum += Integer.parseInt(term);
                }
            }
            return String.valueOf(sum);
        }
        return answerOf(q);
    }

    /** Types digits (and a decimal point) on the screen's keypad and waits for the screen to check them. */
    static void type(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            activity.findViewById(c == '.' ? R.id.ButtonDecimal : DIGITS[c - '0']).performClick();
        }
        idle(100);
    }

    /** The texts that a painter draws on a phone-sized canvas, in order, with where they stand. */
    public static List<ShadowCanvas.TextHistoryEvent> drawnTexts(Consumer<Canvas> painter) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888));
        painter.accept(canvas);
        List<ShadowCanvas.TextHistoryEvent> texts = new ArrayList<ShadowCanvas.TextHistoryEvent>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i));
        }
        return texts;
    }

    /** Lets the main looper run while background work, such as a score server request, finishes. */
    static void await(String what, BooleanSupplier done) {
        long end = System.nanoTime() + 60_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
