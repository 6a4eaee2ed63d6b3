/*
 * Drives writing feedback and the feedback list against the test server. Pictures are picked with
 * the select helper once the selector intent has started, uploaded through ToImg and referenced
 * from the SendMessage post. Dialogs are found through the latest shown MaterialDialog, and
 * previews through ImageDialogFragment tags that differ by screen. Tests also post to the server
 * directly to seed or check the feedback stored for this device.
 */
package com.tordario.keithwang.logistics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tordario.keithwang.logistics.AppTest;
import com.tordario.keithwang.logistics.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

public class FeedbackTest extends AppTest {

    /** Writing feedback: 3 characters are refused; two pictures picked, one previewed, one deleted; 10 characters and a picture sent. */
    @Test
    public void writesFeedbackWithPictureThenOpensList() throws Exception {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.layout_feedback);
        FeedbackWriteActivity write = open(FeedbackWriteActivity.class, started(main));
        // Opening the write screen reports FeedbackSum once.
        waitFor(() -> server.count("FeedbackSum") == 1);

        type(write, R.id.edit_content, "abc");
        click(write, R.id.btn_submit);
        dialog("反馈内容必须为4 ~ 400 个字!").dismiss();

        click(write, R.id.iv_add_image);
        ShadowActivity.IntentForResult selector = shadowOf(write).getNextStartedActivityForResult();
        // The picker is started for a result, with request code 1002, through the external image
        // selector activity.
        assertEquals(1002, selector.requestCode);
        assertEquals("com.yancy.imageselector.ImageSelectorActivity", selector.intent.getComponent().getClassName());
        select(write, selector.intent, jpeg("a"), jpeg("b"));
        ViewGroup pictures = write.findViewById(R.id.image_layout);
        assertEquals(2, pictures.getChildCount());

        pictures.getChildAt(0).performClick();
        // The write screen's preview fragment is tagged "feedbackwiriteactivity" and receives the
        // local file path as its image argument.
        assertPreviewShown(write, "feedbackwiriteactivity", jpeg("a"));
        pictures.getChildAt(1).performLongClick();
        dialog("你要删除选择的图片吗?").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, pictures.getChildCount());

        type(write, R.id.edit_content, "这是十个字的反馈内容");
        type(write, R.id.txt_username, "张三");
        type(write, R.id.txt_phone, "13800000000");
        click(write, R.id.btn_submit);
        // Of the success dialog's buttons, the negative one opens the feedback list and finishes
        // the write screen.
        dialog("提交反馈成功").getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(FeedbackActivity.class.getName(), started(write).getComponent().getClassName());
        assertTrue(write.isFinishing());

        JSONObject stored = post("GetRetroaction", "Mobile", DEVICE).getJSONArray("data").getJSONObject(0);
        assertEquals("这是十个字的反馈内容", stored.getString("content"));
        assertEquals("张三", stored.getString("uname"));
        // The stored url shows that the picture was uploaded to the test server and is referenced
        // by its numeric id.
        assertTrue(stored.getString("url"), stored.getString("url").matches("http://127\\.0\\.0\\.1:\\d+/Pic/\\d+"));
    }

    /** The feedback list shows the feedback and its picture, previews it, clears all after confirm, opens the form. */
    @Test
    public void listsPreviewsAndClearsFeedback() throws Exception {
        // Uploads real JPEG bytes, base64-encoded, then sends feedback that names the returned
        // image id.
        String picture = Base64.getEncoder().encodeToString(Files.readAllBytes(new File(jpeg("c")).toPath()));
        int id = post("ToImg", "Pic", picture).getJSONArray("data").getJSONObject(0).getInt("id");
        post("SendMessage", "name", "李四", "mobilenumber", "139", "Content", "送货太慢了", "Pic", "" + id, "Mobile", DEVICE);
        // The list screen's preview must use this same stored url.
        String url = post("GetRetroaction", "Mobile", DEVICE).getJSONArray("data").getJSONObject(0).getString("url");

        FeedbackActivity list = open(FeedbackActivity.class);
        View root = list.getWindow().getDecorView();
        waitFor(() -> findText(root, "送货太慢了") != null);
        assertEquals("1个反馈信息", text(root, R.id.txt_collection_num));
        // The text view's parent is the row, whose image_layout holds the feedback's pictures.
        ViewGroup row = (ViewGroup) findText(root, "送货太慢了").getParent();
        ViewGroup pictures = row.findViewById(R.id.image_layout);
        assertEquals(1, pictures.getChildCount());
        pictures.getChildAt(0).performClick();
        assertPreviewShown(list, "imageUrl", url);

        click(list, R.id.txt_clear);
        dialog("你确认要清除反馈列表吗?").getActionButton(DialogAction.POSITIVE).performClick();
        waitForToast("删除成功");
        // After a clear the label reads 0个反馈, while a load that returns nothing shows 0个反馈信息, as
        // the last test checks.
        assertEquals("0个反馈", text(root, R.id.txt_collection_num));
        assertEquals(0, post("GetRetroaction", "Mobile", DEVICE).getJSONArray("data").length());

        click(list, R.id.txt_i_want_to_feedback);
        assertEquals(FeedbackWriteActivity.class.getName(), started(list).getComponent().getClassName());
    }

    /** Writing feedback: a picture that can't be read fails its upload: the failure is shown and no feedback is sent. */
    @Test
    public void failedUploadSendsNoFeedback() throws Exception {
        // Robolectric is set to reject unreadable image data, so the missing file cannot be
        // decoded and its upload fails.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        FeedbackWriteActivity write = open(FeedbackWriteActivity.class);
        click(write, R.id.iv_add_image);
        // The second picked path does not exist, so one of the two uploads fails.
        select(write, started(write), jpeg("a"), new File(app.getCacheDir(), "missing.jpg").getPath());
        type(write, R.id.edit_content, "这是十个字的反馈内容");
        click(write, R.id.btn_submit);
        MaterialDialog failed = dialog("提交反馈失败,请检查你的网络是否联通!");
        // After a pause and an idle, the failure dialog is still the latest one, so no success
        // dialog followed.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(failed, ShadowDialog.getLatestDialog());
        assertEquals(0, server.count("SendMessage"));
    }

    /** Empty text is refused with its own message; text alone is sent without upload and listed without pictures; clearing an empty list asks nothing. */
    @Test
    public void refusesEmptyTextSendsTextOnlyAndIgnoresClearingNothing() throws Exception {
        FeedbackWriteActivity write = open(FeedbackWriteActivity.class);
        click(write, R.id.btn_submit);
        dialog("请输入你的反馈内容!").dismiss();
        // The surrounding spaces are trimmed before sending, as the stored content shows.
        type(write, R.id.edit_content, "  没有图片  ");
        click(write, R.id.btn_submit);
        dialog("提交反馈成功");
        assertEquals(0, server.count("ToImg"));
        JSONArray stored = post("GetRetroaction", "Mobile", DEVICE).getJSONArray("data");
        assertEquals("没有图片", stored.getJSONObject(0).getString("content"));

        FeedbackActivity list = open(FeedbackActivity.class);
        View root = list.getWindow().getDecorView();
        waitFor(() -> findText(root, "没有图片") != null);
        assertEquals(0, ((ViewGroup) ((View) findText(root, "没有图片").getParent()).findViewById(R.id.image_layout)).getChildCount());

        // Empties this device's feedback on the server, then opens a fresh list and waits for its
        // load, which is the third GetRetroaction request in this test.
        post("EmptyMessage", "MobileID", DEVICE);
        FeedbackActivity empty = open(FeedbackActivity.class);
        waitFor(() -> server.count("GetRetroaction") == 3);
        // Remembers the latest dialog so the clear click can be shown to open none.
        Dialog before = ShadowDialog.getLatestDialog();
        click(empty, R.id.txt_clear);
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals("0个反馈信息", text(empty.getWindow().getDecorView(), R.id.txt_collection_num));
    }

    /** The latest dialog once it is a MaterialDialog showing the given content. */
    private static MaterialDialog dialog(String content) {
        // Polls until the latest dialog is a MaterialDialog that is showing and whose content text
        // equals the argument, so earlier dialogs with other text are skipped.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && content.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Waits for the preview fragment under the tag and checks its imagePathUrl argument and that
     * its dialog is showing. It then closes the preview with its own button and waits until the
     * fragment is gone, so later lookups by the same tag start empty.
     */
    private static void assertPreviewShown(FragmentActivity activity, String tag, String url) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ImageDialogFragment preview = (ImageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertEquals(url, preview.getArguments().getString("imagePathUrl"));
        assertTrue(preview.getDialog().isShowing());
        preview.getView().findViewById(R.id.iv_close_dialog).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }
}
