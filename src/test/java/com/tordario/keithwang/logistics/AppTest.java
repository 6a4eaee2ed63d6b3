/*
 * A shared base for Robolectric tests of the app. A static block starts one server and puts its
 * address in the logistics.server system property before any test runs. Before each test the
 * server is reset to seed() and the device is given DEVICE as its id. Helpers drive the UI on the
 * main looper, read it back, and wait with waitFor until async replies land. post sends forms
 * straight to the server to arrange state.
 */
package com.tordario.keithwang.logistics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yancy.imageselector.ImageSelectorActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * Base of the job tests: one stand-in server per test JVM on a free loopback port, which the app
 * reaches through the logistics.server setting; each test seeds it anew and gives the device an id.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * SEED registers this id and keys its messages by it, so the two must stay equal.
     */
    protected static final String DEVICE = "860000000000001";
    /**
     * The server's starting state: five cities, the registered device, two banners, one advert and
     * two messages for DEVICE.
     */
    protected static final String SEED = "{\"cities\":[\"北京\",\"上海\",\"广州\",\"天津\",\"杭州\"],"
            + "\"devices\":[\"" + DEVICE + "\"],"
            + "\"banners\":[{\"id\":1,\"picurl\":\"/Pic/banner1\"},{\"id\":2,\"picurl\":\"/Pic/banner2\"}],"
            + "\"adverts\":[{\"content\":\"欢迎使用\"}],"
            + "\"messages\":{\"" + DEVICE + "\":["
            + "{\"id\":1,\"title\":\"通知一\",\"content\":\"内容一\",\"time\":\"2026-12-01\"},"
            + "{\"id\":2,\"title\":\"通知二\",\"content\":\"内容二\",\"time\":\"2026-12-02\"}]}}";

    /**
     * Static, so every test class in the JVM shares one server and one port. The reset before each
     * test keeps tests from seeing each other's state.
     */
    protected static StandInServer server;

    static {
        try {
            // Port 0 lets the system pick a free port, and url() reports the real address.
            server = StandInServer.start(0, SEED);
        } catch (IOException e) {
            // If the server cannot start, class initialization fails, and every test in the class
            // errors out.
            throw new IllegalStateException(e);
        }
        System.setProperty("logistics.server", server.url());
    }

    protected Context app;

    @Before
    public void seedServerAndDevice() {
        // Runs before each test and replaces all server state, including anything earlier tests
        // posted.
        server.reset(seed());
        app = RuntimeEnvironment.getApplication();
        // From here on, the shadow TelephonyManager gives DEVICE to app code as the device id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE);
    }

    /** The seed of this test's server; tests that need another state override it. */
    protected String seed() {
        return SEED;
    }

    /** Idles the main looper until the condition holds (server replies arrive there), 10 s at most. */
    protected static void waitFor(Callable<Boolean> condition) {
        // A wall-clock deadline of 10 s. The 10 ms sleep between polls gives the server thread
        // time to answer.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < deadline) {
                // Idling runs the tasks already posted to the main looper, which is where replies
                // are delivered, before each check.
                shadowOf(Looper.getMainLooper()).idle();
                // Boolean.TRUE.equals treats a null result as false, so polling goes on.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Any exception, from the condition or from an interrupted sleep, fails the test at
            // once instead of retrying.
            throw new AssertionError(e);
        }
        // Reached only when the deadline passes without the condition ever holding.
        fail("timed out waiting");
    }

    protected static void waitForToast(final String text) {
        // Compares only against the latest toast. A matching toast that was followed by another
        // does not count.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() drives the activity through create, start, resume and visible, so its views
        // exist and onCreate has run.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** The activity that the given one started last, opened with its intent. */
    protected static Intent started(Activity activity) {
        // Robolectric removes the intent from the shadow's queue, so a second call returns the
        // next one, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        // Throws if the id is missing, because findViewById returns null, or if the view is not a
        // TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        // Searches the whole window, including views outside the content layout.
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs anything the click posted to the main looper before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The live dispatcher threads of all Volley request queues. */
    protected static long volleyThreads() {
        // Matches threads by class-name prefix, so every thread whose class is in Volley's package
        // counts. Comparing counts before and after shows whether queues were left running.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    /** Posts a form straight to the stand-in server (to set up its state), returns its reply. */
    protected static JSONObject post(String endpoint, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        // pairs alternate name and value; an odd count throws ArrayIndexOutOfBoundsException. Only
        // values are encoded: post("X", "a", "1 2") sends "a=1+2".
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        // Goes straight to server.url(), bypassing app code, and always under the HomeIndex path.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/HomeIndex/" + endpoint).openConnection();
        // With setDoOutput(true), HttpURLConnection sends a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // With \A as the delimiter, next() returns the whole body. An empty body throws
            // NoSuchElementException, and a reply that is not a JSON object fails to parse.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /** Swipes the list's row at the position to the left, as a finger would, to open its menu. */
    protected static void swipeLeft(ListView list, int position) {
        // The child index is relative to the first visible row, so the row must be on screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        // Starts 10 px inside the right edge and moves 200 px left. The down, move and up events
        // are 10 ms apart, so the list sees a horizontal drag.
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x - 200, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view under root whose text is the given one, or null. */
    protected static View findText(View root, String text) {
        // Depth-first, with children in index order, so the first match in that order wins.
        // isShown rejects views hidden themselves or through any ancestor.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Confirms the latest dialog with its positive button. */
    protected static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Idling runs whatever the positive button's handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the pictures back to the activity as the image selector that it started would. */
    protected static void select(Activity activity, Intent selector, String... paths) {
        // Packs the paths into an ArrayList under the selector's EXTRA_RESULT key.
        Intent result = new Intent().putStringArrayListExtra(ImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList(paths)));
        // Delivers to onActivityResult with the request code the selector intent was started with.
        // Pass the intent that started() returned for the selector.
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small real JPEG in the app's cache dir (the same file for the same name, a colour of its own). */
    protected String jpeg(String name) throws IOException {
        File file = new File(app.getCacheDir(), name + ".jpg");
        // Made once per name per cache directory; later calls return the existing file's path.
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            // ORing with BLACK forces full alpha, so the colour taken from the name's hash is
            // opaque. Different names usually get different colours.
            bitmap.eraseColor(Color.BLACK | name.hashCode());
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A quality-90 JPEG of an 8×8 bitmap keeps the file tiny while still being a real
                // image.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return file.getPath();
    }
}
