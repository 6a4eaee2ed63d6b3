package com.tordario.keithwang.logistics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.tordario.keithwang.logistics.AppTest;
import com.tordario.keithwang.logistics.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class MessageTest extends AppTest {

    /** J9: the list is grouped by day with its counts; a message opened and returned from is read. */
    @Test
    public void opensMessageAndMarksItReadOnReturn() {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.layout_msg);
        Intent next = started(main);
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        MessageActivity messages = open(MessageActivity.class, next);
        waitFor(() -> "2条消息,2条未读".equals(text(messages.getWindow().getDecorView(), R.id.txt_collection_num)));
        assertEquals("2026-12-02|通知二|2026-12-01|通知一", rows(messages));

        waitFor(() -> findText(messages.getWindow().getDecorView(), "通知一") != null);
        ((android.view.View) findText(messages.getWindow().getDecorView(), "通知一").getParent()).performClick();
        ShadowActivity.IntentForResult web = shadowOf(messages).getNextStartedActivityForResult();
        assertEquals(50, web.requestCode);
        assertEquals(SysetmWebActivity.class.getName(), web.intent.getComponent().getClassName());
        assertEquals(server.url() + "/Wap/News?id=1&Mobile=" + DEVICE, web.intent.getStringExtra("url"));
        assertEquals("消息详情", web.intent.getStringExtra("title"));

        SysetmWebActivity page = open(SysetmWebActivity.class, web.intent);
        assertEquals("消息详情", text(page.getWindow().getDecorView(), R.id.txt_title));
        click(page, R.id.btn_back);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        shadowOf(messages).receiveResult(web.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals("2条消息,1条未读", text(messages.getWindow().getDecorView(), R.id.txt_collection_num));
    }

    /** The rows as the list shows them: day headers and message titles, in order. */
    private static String rows(MessageActivity activity) {
        ListView list = activity.findViewById(R.id.listView);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            android.view.View date = row.findViewById(R.id.txt_msg_date);
            b.append(i == 0 ? "" : "|").append(text(row, date != null ? R.id.txt_msg_date : R.id.txt_msg_title));
        }
        return b.toString();
    }
}
