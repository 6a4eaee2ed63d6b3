/*
 * Drives the message screen through Robolectric against the test server the base class provides.
 * The home screen's message entry starts MessageActivity, whose list puts day headers among the
 * titles and whose header text counts all messages and the unread ones. Opening a row starts the
 * web detail page with request code 50, and the result handed back decides whether the unread
 * count drops. The rows helper flattens the adapter into one pipe-joined string, so a whole list
 * is compared in a single assertion.
 */
package com.tordario.keithwang.logistics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tordario.keithwang.logistics.AppTest;
import com.tordario.keithwang.logistics.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

public class MessageTest extends AppTest {

    /** Messages are grouped by day with its counts; a message opened and returned from is read. */
    @Test
    public void opensMessageAndMarksItReadOnReturn() {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.layout_msg);
        // started returns the intent that main launched on the click; it is then passed to open,
        // so MessageActivity gets the same extras the home screen sent.
        Intent next = started(main);
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        MessageActivity messages = open(MessageActivity.class, next);
        // The count label is filled only after the server answers, so the test waits for the exact
        // text instead of reading it once.
        waitFor(() -> "2条消息,2条未读".equals(text(messages.getWindow().getDecorView(), R.id.txt_collection_num)));
        // The later day comes first, and each day header comes before its own titles.
        assertEquals("2026-12-02|通知二|2026-12-01|通知一", rows(messages));

        waitFor(() -> findText(messages.getWindow().getDecorView(), "通知一") != null);
        ((View) findText(messages.getWindow().getDecorView(), "通知一").getParent()).performClick();
        ShadowActivity.IntentForResult web = shadowOf(messages).getNextStartedActivityForResult();
        assertEquals(50, web.requestCode);
        assertEquals(SysetmWebActivity.class.getName(), web.intent.getComponent().getClassName());
        // The detail URL carries both the message id and the device number, so the server can tie
        // the read to this device.
        assertEquals(server.url() + "/Wap/News?id=1&Mobile=" + DEVICE, web.intent.getStringExtra("url"));
        assertEquals("消息详情", web.intent.getStringExtra("title"));

        SysetmWebActivity page = open(SysetmWebActivity.class, web.intent);
        assertEquals("消息详情", text(page.getWindow().getDecorView(), R.id.txt_title));
        click(page, R.id.btn_back);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Robolectric does not send a finished activity's result back by itself, so the page's
        // result intent is delivered by hand with the request's intent.
        shadowOf(messages).receiveResult(web.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals("2条消息,1条未读", text(messages.getWindow().getDecorView(), R.id.txt_collection_num));
    }

    /** Same-day messages share one header; one read on the server counts as read and stays counted once; no messages keep the label. */
    @Test
    public void groupsSameDayAndCountsReadMessageOnce() throws Exception {
        // Adds a third message on the later day by rewriting where the seed's last entry closes;
        // its content is bold HTML, later found as plain text.
        server.reset(SEED.replace("\"time\":\"2026-12-02\"}]",
                "\"time\":\"2026-12-02\"},{\"id\":3,\"title\":\"通知三\",\"content\":\"<b>内容三</b>\",\"time\":\"2026-12-02\"}]"));
        // Fetching the detail page directly marks message 2 read on the server before the screen
        // loads, so two of the three stay unread.
        new URL(server.url() + "/Wap/News?id=2&Mobile=" + DEVICE).openStream().close();
        MessageActivity messages = open(MessageActivity.class);
        View root = messages.getWindow().getDecorView();
        waitFor(() -> "3条消息,2条未读".equals(text(root, R.id.txt_collection_num)));
        // Two messages on one day share one header, so three messages give five rows.
        assertEquals("2026-12-02|通知二|通知三|2026-12-01|通知一", rows(messages));
        waitFor(() -> findText(root, "内容三") != null);

        ((View) findText(root, "通知二").getParent()).performClick();
        Intent web = shadowOf(messages).getNextStartedActivityForResult().intent;
        // Returning with message 2's id, which was already read, leaves the unread count at 2, so
        // a read message is not subtracted twice.
        shadowOf(messages).receiveResult(web, Activity.RESULT_OK, new Intent().putExtra("messageId", 2));
        assertEquals("3条消息,2条未读", text(root, R.id.txt_collection_num));

        // Renames the device's key in the seed, so this device has no messages.
        server.reset(SEED.replace(DEVICE + "\":[", "nobody\":["));
        MessageActivity none = open(MessageActivity.class);
        // The loading dialog closing shows that the empty reply has been handled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0条消息", text(none.getWindow().getDecorView(), R.id.txt_collection_num));
        // With no messages the list gets no adapter at all, so rows cannot be used on it.
        assertNull(((ListView) none.findViewById(R.id.listView)).getAdapter());
    }

    /** The rows as the list shows them: day headers and message titles, in order. */
    private static String rows(MessageActivity activity) {
        ListView list = activity.findViewById(R.id.listView);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View date = row.findViewById(R.id.txt_msg_date);
            // Header rows have a date view and title rows do not, so each row adds exactly one
            // text; the first one gets no separator.
            b.append(i == 0 ? "" : "|").append(text(row, date != null ? R.id.txt_msg_date : R.id.txt_msg_title));
        }
        return b.toString();
    }
}
