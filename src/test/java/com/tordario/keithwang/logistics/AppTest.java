package com.tordario.keithwang.logistics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * Base of the job tests: one stand-in server per test JVM on a free loopback port, which the app
 * reaches through the logistics.server setting; each test seeds it anew and gives the device an id.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String DEVICE = "860000000000001";
    protected static final String SEED = "{\"cities\":[\"北京\",\"上海\",\"广州\",\"天津\",\"杭州\"],"
            + "\"devices\":[\"" + DEVICE + "\"],"
            + "\"banners\":[{\"id\":1,\"picurl\":\"/Pic/banner1\"},{\"id\":2,\"picurl\":\"/Pic/banner2\"}],"
            + "\"adverts\":[{\"content\":\"欢迎使用\"}],"
            + "\"messages\":{\"" + DEVICE + "\":["
            + "{\"id\":1,\"title\":\"通知一\",\"content\":\"内容一\",\"time\":\"2026-12-01\"},"
            + "{\"id\":2,\"title\":\"通知二\",\"content\":\"内容二\",\"time\":\"2026-12-02\"}]}}";

    protected static StandInServer server;

    static {
        try {
            server = StandInServer.start(0, SEED);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("logistics.server", server.url());
    }

    protected Context app;

    @Before
    public void seedServerAndDevice() {
        server.reset(seed());
        app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE);
    }

    /** The seed of this test's server; tests that need another state override it. */
    protected String seed() {
        return SEED;
    }

    /** Idles the main looper until the condition holds (server replies arrive there), 10 s at most. */
    protected static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    protected static void waitForToast(final String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** The activity that the given one started last, opened with its intent. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
