/*
 * Tests the home activity: switching tabs, exiting with back twice, the banner and advert loaded
 * from the test server or the preference cache, the device check on the write-info entry, pull to
 * refresh, and the service tab's text screens. Helpers reach into the banner's first-child
 * ViewPager, find the page on screen by its left edge, read tab icons from compound drawables and
 * send back-key pairs through the main looper. Server state is swapped with reset, using payloads
 * such as EMPTY, before the activity opens.
 */
package com.tordario.keithwang.logistics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.tordario.keithwang.logistics.AppTest;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.store.SharePreferenceStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

public class MainTest extends AppTest {

    /**
     * A seed that lists only the DEVICE id under devices, with no banners or advert.
     */
    private static final String EMPTY = "{\"devices\":[\"" + DEVICE + "\"]}";

    private static ViewPager banner(Activity main) {
        // Takes the banner view's first child as its ViewPager.
        return (ViewPager) ((android.view.ViewGroup) main.findViewById(R.id.convenientBanner)).getChildAt(0);
    }

    private static int pages(Activity main) {
        ViewPager pager = banner(main);
        // A pager with no adapter yet counts as zero pages, so waits can poll before the first
        // reply arrives.
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    /** Taps the banner's page that is showing. */
    private static void tapBanner(Activity main) {
        ViewPager pager = banner(main);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge is the current item times the pager
            // width; with item 1 and width 480, that is the child at left 480.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                pager.getChildAt(i).performClick();
            }
        }
    }

    private static int iconOf(TextView tab) {
        // Index 0 is the left compound drawable, and the shadow gives the resource it was created
        // from.
        return shadowOf(tab.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static void pressBack(Activity activity) {
        // Both down and up are sent and the looper is idled, so the activity's back handling has
        // finished before the caller checks it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a finger down the home page from below the banner; Robolectric runs no view animation,
     *  so the listener that the spinner's settling would call is called as it would. */
    private static void pullToRefresh(Activity main) throws Exception {
        SwipeRefreshLayout layout = main.findViewById(R.id.srlyt_dongtai);
        float x = layout.getWidth() / 2f;
        // Starting at the advert's bottom edge keeps the banner's pager from taking the drag.
        float y = main.findViewById(R.id.txt_advertisement).getBottom();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 40 px each, 10 ms apart, pull 400 px in total; the assertion below shows
        // this is enough to start refreshing on release.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + 40 * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + 400, 0));
        assertTrue(layout.isRefreshing());
        // mListener is read by reflection so onRefresh can be called directly; the assertion after
        // it shows that onRefresh stops the spinner at once.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        assertFalse(layout.isRefreshing());
    }

    /** The tabs swap fragments, colours and icons; back twice within 2 s exits, slower does not. */
    @Test
    public void tabsSwitchAndBackTwiceExits() throws Exception {
        MainActivity main = open(MainActivity.class);
        TextView head = main.findViewById(R.id.txt_head_page);
        TextView service = main.findViewById(R.id.txt_service);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof HeadFragment);

        click(main, R.id.layout_service);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof ServiceFragment);
        assertEquals(Color.parseColor("#999999"), head.getCurrentTextColor());
        assertEquals(Color.parseColor("#900111"), service.getCurrentTextColor());
        assertEquals(R.drawable.head_home2, iconOf(head));
        assertEquals(R.drawable.head_people2, iconOf(service));

        click(main, R.id.layout_head_page);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof HeadFragment);
        assertEquals(Color.parseColor("#900111"), head.getCurrentTextColor());
        assertEquals(Color.parseColor("#999999"), service.getCurrentTextColor());
        assertEquals(R.drawable.head_home1, iconOf(head));
        assertEquals(R.drawable.head_people1, iconOf(service));

        pressBack(main);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Waiting 2.1 s lets the first press expire, so the next press only shows the toast again,
        // and the third press, right after it, exits.
        Thread.sleep(2100);
        pressBack(main);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    /** Home: banner pictures from ImageList turn by themselves and a tap opens the banner's page;
     *  the advert shows; a permitted device's write-info entry opens WriteInfoActivity. */
    @Test
    public void homeShowsBannerAndAdvertAndOpensThem() {
        MainActivity main = open(MainActivity.class);
        waitFor(() -> pages(main) == 2 && "欢迎使用".equals(text(main, R.id.txt_advertisement)));
        assertEquals(Arrays.asList(server.url() + "/Pic/banner1", server.url() + "/Pic/banner2"),
                new SharePreferenceStore(app).getImageList());

        assertEquals(0, banner(main).getCurrentItem());
        // Three seconds of main-looper time turn the banner from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, banner(main).getCurrentItem());
        tapBanner(main);
        Intent image = started(main);
        assertEquals(CompanyImageActivity.class.getName(), image.getComponent().getClassName());
        // The tapped page's id travels as a string extra, which CompanyImageActivity turns into a
        // Wap/Image URL on the test server.
        assertEquals("2", image.getStringExtra("Id"));
        CompanyImageActivity page = open(CompanyImageActivity.class, image);
        assertEquals(server.url() + "/Wap/Image?id=2",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // The seeded device is permitted, so the entry starts WriteInfoActivity and reports
        // EntrySum.
        click(main, R.id.admir_layout);
        assertEquals(WriteInfoActivity.class.getName(), started(main).getComponent().getClassName());
        waitFor(() -> server.count("EntrySum") == 1);
    }

    /** Home rules: a device without permission is refused the write-info entry; the cached advert
     *  shows until a reply brings one; pulling down reloads what the first load did not bring. */
    @Test
    public void refusedEntryCachedAdvertAndPullToRefresh() throws Exception {
        server.reset(EMPTY);
        // This device id is not listed in EMPTY's devices, so the device has no permission.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000009");
        new SharePreferenceStore(app).setAds("旧广告");
        MainActivity main = open(MainActivity.class);
        waitFor(() -> { // until the reply has come, the entry toasts to check the network
            click(main, R.id.admir_layout);
            return "对不起,你没有操作此功能的权限!".equals(ShadowToast.getTextOfLatestToast());
        });
        assertNull(started(main));
        assertEquals(0, pages(main));
        assertEquals("旧广告", text(main, R.id.txt_advertisement));

        // Restoring the full seed before the pull lets the refresh bring the banner and advert
        // that the first load lacked.
        server.reset(SEED);
        pullToRefresh(main);
        waitFor(() -> pages(main) == 2 && "欢迎使用".equals(text(main, R.id.txt_advertisement)));
    }

    /** An ImageList reply that cannot be parsed falls back to the cached pictures, with no
     *  favourites; their URLs come back whole, and a tap on one, which has no id, opens nothing. */
    @Test
    public void unparsableBannerReplyShowsCachedPictures() {
        // A banner entry holding only an id cannot be parsed, so the cached list set below is
        // shown instead.
        server.reset("{\"devices\":[],\"banners\":[{\"id\":1}]}");
        // The cache is written before the activity opens, so the fallback has pictures to show.
        new SharePreferenceStore(app).setImageList(Arrays.asList("http://127.0.0.1/a-1.jpg", "http://127.0.0.1/b-2.jpg"));
        assertNull(new SharePreferenceStore(app).getCompanyList());
        MainActivity main = open(MainActivity.class);
        waitFor(() -> pages(main) == 2);
        tapBanner(main);
        assertNull(started(main));
    }

    /** The service tab's rows open contact us, policy and about, each with its title and text. */
    @Test
    public void serviceRowsOpenTextScreens() {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.layout_service);
        // Each row gives the layout to click, the screen it must start, that screen's title and
        // the prefix its content must begin with; the about text is checked only up to its version
        // label.
        Object[][] rows = {
                {R.id.contact_us_layout, ContactUsActivity.class, "联系我们", main.getString(R.string.contact_us_text)},
                {R.id.policy_software, SoftPolicyActivity.class, "软件政策", main.getString(R.string.soft_policy_text)},
                {R.id.about_software, AboutSoftActivity.class, "关于软件", "物流通\n版本 "},
        };
        for (Object[] row : rows) {
            click(main, (Integer) row[0]);
            Intent intent = started(main);
            assertNotNull(intent);
            assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = open((Class<Activity>) row[1], intent);
            assertEquals(row[2], text(screen, R.id.txt_title));
            assertTrue(text(screen, R.id.txt_content).startsWith((String) row[3]));
            // The back button finishes each screen, so the next row starts again from the main
            // activity.
            click(screen, R.id.btn_back);
            assertTrue(screen.isFinishing());
        }
    }
}
