/*
 * Exercises the screens that preview pictures: the feedback thumbnail opening a dialog fragment,
 * ImageDialog, the full-screen enlarged picture, and two screens that are only checked to inflate.
 * Pictures come from the test server. One is uploaded through ToImg and attached to a feedback,
 * and the others are served at /Pic/1. Idling the main looper runs the posted work that shows or
 * dismisses a dialog before each assertion.
 */
package com.tordario.keithwang.logistics.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tordario.keithwang.logistics.AppTest;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.dialog.ImageDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class PicturesTest extends AppTest {

    /**
     * Sent as the Pic field of ToImg; the server answers with the id it stores the picture under.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    /** Taps the view with a finger: down, then up 50 ms later, then the time a tap needs to settle. */
    private static void tap(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Both events share the down time t; the up event comes 50 ms later, well short of the
        // long-press timeout, so the view sees a tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the looper clock runs the work the tap posted with a delay, which a plain idle
        // would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A feedback picture tapped previews in ImageDialogFragment, wider than its close icon, which closes it. */
    @Test
    public void feedbackPicturePreviewsAndCloses() throws Exception {
        // ToImg returns the stored picture's id in data[0].id, and the feedback then refers to
        // that id in its Pic field.
        String id = post("ToImg", "Pic", PNG).getJSONArray("data").getJSONObject(0).getString("id");
        post("SendMessage", "name", "张三", "mobilenumber", "13800000000", "Content", "图片反馈", "Pic", id, "Mobile", DEVICE);
        FeedbackActivity feedback = open(FeedbackActivity.class);
        // Waits until the image layout exists and holds exactly one thumbnail, the one picture
        // sent.
        waitFor(() -> feedback.findViewById(R.id.image_layout) != null
                && ((ViewGroup) feedback.findViewById(R.id.image_layout)).getChildCount() == 1);
        ((ViewGroup) feedback.findViewById(R.id.image_layout)).getChildAt(0).performClick();
        // Showing a DialogFragment is a posted fragment transaction, so the looper must run before
        // the tag lookup can find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment preview = (DialogFragment) feedback.getSupportFragmentManager().findFragmentByTag("imageUrl");
        assertNotNull(preview);
        Dialog dialog = preview.getDialog();
        assertTrue(dialog.isShowing());
        // The picture view being wider than the close icon is the test's sign that the preview was
        // laid out with content.
        assertTrue(preview.getView().findViewById(R.id.iv_pic).getWidth() > preview.getView().findViewById(R.id.iv_close_dialog).getWidth());
        preview.getView().findViewById(R.id.iv_close_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Closing also removes the fragment from the manager, not just the dialog.
        assertNull(feedback.getSupportFragmentManager().findFragmentByTag("imageUrl"));
    }

    /** ImageDialog (nothing in the app opens it) previews a picture and its close icon closes it. */
    @Test
    public void imageDialogPreviewsAndCloses() {
        Activity activity = open(MainActivity.class);
        new ImageDialog(activity).showAsImagePathUrl(server.url() + "/Pic/1");
        // ImageDialog is shown directly, so the latest dialog Robolectric recorded is this one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.iv_close_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /** The enlarged picture, opened as WriteInfoActivity opens it, closes on a tap. */
    @Test
    public void amplifiedPictureClosesOnTap() {
        // The picture URL goes under the key the activity defines as INTENT_REQUEST_CODE.
        Intent intent = new Intent(app, AmplificationImageActivity.class)
                .putExtra(AmplificationImageActivity.INTENT_REQUEST_CODE, server.url() + "/Pic/1");
        AmplificationImageActivity image = open(AmplificationImageActivity.class, intent);
        assertFalse(image.isFinishing());
        // Closing is driven by dispatched touch events, not by performClick.
        tap(image.findViewById(R.id.iv_mage));
        assertTrue(image.isFinishing());
    }

    /** CompanyActivity and CoverCityActivity, which nothing starts, open without error. */
    @Test
    public void unusedScreensOpen() {
        // Finding each screen's main view shows that its layout inflated.
        assertNotNull(open(CompanyActivity.class).findViewById(R.id.webView));
        assertNotNull(open(CoverCityActivity.class).findViewById(R.id.listView));
    }
}
