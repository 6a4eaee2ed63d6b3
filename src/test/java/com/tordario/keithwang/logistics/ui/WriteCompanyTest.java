/*
 * Drives the write-info hub, and the company screens it opens, against the test server. A second
 * device, added to the seed, owns companies whose names DEVICE then tries to take. Most tests
 * register DEVICE's company with a direct post, reach a screen through fromHub so it gets the
 * hub's intent, and fill it with type and pick. They then save and read back what the server
 * stored through CompanyInfoById, GetComDatil or the company page. Validation is checked through
 * the latest toast after each save attempt.
 */
package com.tordario.keithwang.logistics.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tordario.keithwang.logistics.AppTest;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.utils.ReadImgToBinary2;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;
import java.util.Scanner;

/** The write-info hub and the company's own screens. */
public class WriteCompanyTest extends AppTest {
    /**
     * Second device id; the seed lists it so it can own a company whose name DEVICE later tries to
     * use.
     */
    private static final String OTHER = "860000000000002";

    @Override
    protected String seed() {
        // Inserts OTHER right after DEVICE in the seed's devices array; this only matches while
        // DEVICE comes first.
        return SEED.replace("\"devices\":[\"" + DEVICE + "\"", "\"devices\":[\"" + DEVICE + "\",\"" + OTHER + "\"");
    }

    /** Without a company every entry asks to register; once registered the hub shows it and opens each screen. */
    @Test
    public void hubPromptsToRegisterThenShowsCompanyAndOpensEachEntry() throws Exception {
        // Built through a controller, so the test can later pause and resume the hub to make it
        // fetch the company again.
        ActivityController<WriteInfoActivity> controller = Robolectric.buildActivity(WriteInfoActivity.class).setup();
        WriteInfoActivity hub = controller.get();
        // The hub asks the server once on start, and waiting for that makes sure the no-company
        // answer is in before any entry is tapped.
        waitFor(() -> server.count("CompanyInfoById") == 1);
        click(hub, R.id.line_layout);
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("你还没有注册公司信息,要马上注册吗?", prompt.getContentView().getText().toString());
        // Accepting the prompt opens the registration screen.
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(WriteCompanyInfoActivity.class.getName(), started(hub).getComponent().getClassName());

        String logo = post("ToImg", "Pic", "AAAA").getJSONArray("data").getJSONObject(0).getString("id");
        post("CompanyInfo", "CompanyName", "顺达物流", "CompanyRemark", "r", "CompanyLogo", logo, "MobileID", DEVICE);
        // Pausing and resuming makes the hub fetch the company again; the wait below shows that it
        // has.
        controller.pause().resume();
        waitFor(() -> "顺达物流".equals(text(hub.getWindow().getDecorView(), R.id.tv_company_name)));
        // entries and screens are parallel arrays: each hub entry must start the screen at the
        // same index.
        int[] entries = {R.id.company_info_layout, R.id.line_layout, R.id.ca_layout, R.id.fuzheren_layout};
        Class<?>[] screens = {WriteCompanyIntroduceActivity.class, WriteRoadLinesActivity.class,
                AuthenticationInformationActivity.class, WriteAbsResponsiblyActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(hub, entries[i]);
            assertEquals(screens[i].getName(), started(hub).getComponent().getClassName());
        }
        click(hub, R.id.iv_company);
        Intent zoom = started(hub);
        assertEquals(AmplificationImageActivity.class.getName(), zoom.getComponent().getClassName());
        // The logo tap passes the picture URL built from the server address and the uploaded id.
        assertEquals(server.url() + "/Pic/" + logo, zoom.getStringExtra(AmplificationImageActivity.INTENT_REQUEST_CODE));
    }

    /** From the hub, a company with a logo is registered; back on the hub its logo is the uploaded one. */
    @Test
    public void registersCompanyWithLogo() throws Exception {
        ActivityController<WriteInfoActivity> controller = Robolectric.buildActivity(WriteInfoActivity.class).setup();
        click(controller.get(), R.id.write_company_layout);
        WriteCompanyInfoActivity write = open(WriteCompanyInfoActivity.class, started(controller.get()));
        // pick taps the add view and answers the picture selector with a generated JPEG.
        pick(write, R.id.iv_add_image, jpeg("logo"));
        type(write, R.id.edit_company_name, "顺达物流");
        type(write, R.id.edit_company_desc, "北京专线");
        click(write, R.id.btn_save);
        waitFor(write::isFinishing);
        // The success toast text is the app's write_http_msg string.
        assertEquals(app.getString(R.string.write_http_msg), ShadowToast.getTextOfLatestToast());
        JSONObject info = post("CompanyInfoById", "MobileID", DEVICE).getJSONObject("companyinfomodel");
        assertEquals("顺达物流", info.getString("companyname"));
        assertEquals("北京专线", info.getString("companyremark"));
        // logpath is stored as a full URL under /Pic/, not as a bare id.
        assertTrue(info.getString("logpath").startsWith(server.url() + "/Pic/"));

        controller.pause().resume();
        // The click is retried inside waitFor because the hub knows the logo only after fetching
        // again; each try starts a fresh zoom intent.
        waitFor(() -> {
            click(controller.get(), R.id.iv_company);
            return info.getString("logpath").equals(started(controller.get()).getStringExtra(AmplificationImageActivity.INTENT_REQUEST_CODE));
        });
    }

    /** Registration rules: a name is required, another device's name is refused, back with input asks first. */
    @Test
    public void registerRefusesEmptyAndTakenNamesAndAsksBeforeLeaving() throws Exception {
        // OTHER takes the name first, so DEVICE's save under the same name is refused.
        post("CompanyInfo", "CompanyName", "顺达物流", "CompanyRemark", "", "MobileID", OTHER);
        WriteCompanyInfoActivity write = open(WriteCompanyInfoActivity.class);
        click(write, R.id.btn_save);
        // An empty name is refused without waiting, so the toast is there at once.
        assertEquals("请输入公司名称", ShadowToast.getTextOfLatestToast());
        type(write, R.id.edit_company_name, "顺达物流");
        click(write, R.id.btn_save);
        waitForToast("公司已存在");
        assertFalse(write.isFinishing());
        assertEquals(1, post("CompanyInfoById", "MobileID", DEVICE).getInt("code"));

        write.onBackPressed();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("你添加的数据还没有保存,你确定要离开?", ask.getContentView().getText().toString());
        // NEGATIVE keeps the screen open; the back button then asks again, and confirm leaves.
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(write.isFinishing());
        click(write, R.id.btn_back);
        confirm();
        assertTrue(write.isFinishing());
    }

    /** A logo deleted by a long press is not sent, though a refused save had uploaded it. */
    @Test
    public void deletedLogoIsNotUploaded() throws Exception {
        post("CompanyInfo", "CompanyName", "顺达物流", "CompanyRemark", "", "MobileID", OTHER);
        WriteCompanyInfoActivity write = open(WriteCompanyInfoActivity.class);
        pick(write, R.id.iv_add_image, jpeg("logo"));
        type(write, R.id.edit_company_name, "顺达物流");
        click(write, R.id.btn_save);
        waitForToast("公司已存在");
        // A long press on the logo view asks to delete it, and confirm accepts.
        write.findViewById(R.id.iv_trade_license_image).performLongClick();
        confirm();
        type(write, R.id.edit_company_name, "顺风物流");
        click(write, R.id.btn_save);
        waitFor(write::isFinishing);
        // The saved company has an empty logpath, so the picture uploaded during the refused save
        // is not reused.
        assertEquals("", post("CompanyInfoById", "MobileID", DEVICE).getJSONObject("companyinfomodel").getString("logpath"));
    }

    /** Introduction: text and at least one picture are required; a long press deletes a picture without previewing it;
     *  the pictures are uploaded and the introduction saved. A screen closed during the upload shows nothing. */
    @Test
    public void savesIntroductionWithPictures() throws Exception {
        Intent screen = fromHub(R.id.company_info_layout);
        // A separate controller, so this screen can be destroyed while its upload is still
        // pending.
        ActivityController<WriteCompanyIntroduceActivity> closed = Robolectric.buildActivity(WriteCompanyIntroduceActivity.class, screen).setup();
        type(closed.get(), R.id.edit_company_desc_1, "十年专线");
        pick(closed.get(), R.id.iv_add_image, jpeg("a"));
        synchronized (server) { // the upload waits for the server until the screen is gone
            closed.get().findViewById(R.id.btn_save).performClick();
            closed.pause().stop().destroy();
        }
        // The number of dialogs shown so far, which must not grow once the upload finishes for a
        // destroyed screen.
        int shown = ShadowDialog.getShownDialogs().size();
        waitFor(() -> server.count("ToImg") == 1);
        // A short pause lets the answer reach the app after the server has counted the upload, and
        // idling then runs whatever it posted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        WriteCompanyIntroduceActivity intro = open(WriteCompanyIntroduceActivity.class, screen);
        click(intro, R.id.btn_save);
        // Text is checked before pictures: with neither given, the first toast asks for the
        // description.
        assertEquals("请输入公司描述性介绍", ShadowToast.getTextOfLatestToast());
        type(intro, R.id.edit_company_desc_1, "十年专线");
        type(intro, R.id.edit_company_desc_2, "欢迎来电");
        click(intro, R.id.btn_save);
        assertEquals("请添加公司图片", ShadowToast.getTextOfLatestToast());
        // Three pictures are picked in one selection, giving the add view three thumbnails.
        pick(intro, R.id.iv_add_image, jpeg("a"), jpeg("b"), jpeg("c"));
        ViewGroup pictures = intro.findViewById(R.id.company_select_image_layout);
        // Long-pressing the third picture asks to delete it, and no preview fragment under the tag
        // introduce appears.
        longPress(pictures.getChildAt(2));
        assertNull(intro.getSupportFragmentManager().findFragmentByTag("introduce"));
        confirm();
        assertEquals(3, pictures.getChildCount()); // two pictures and the add view
        click(intro, R.id.btn_save);
        waitFor(intro::isFinishing);
        assertEquals(app.getString(R.string.write_http_msg), ShadowToast.getTextOfLatestToast());
        String page = page();
        assertTrue(page, page.contains("十年专线") && page.contains("欢迎来电"));
        // Splitting on /Pic/ gives one more piece than there are matches, so 3 pieces mean two
        // picture links on the page.
        assertEquals(2, page.split("/Pic/").length - 1);
    }

    /** Authentication: pictures then the twelve fields are checked in order; the filled form certifies the company. */
    @Test
    public void authenticationChecksPicturesAndFieldsInOrderThenCertifies() throws Exception {
        AuthenticationInformationActivity auth = open(AuthenticationInformationActivity.class, fromHub(R.id.ca_layout));
        click(auth, R.id.btn_save);
        // Both the trade and the road license pictures are needed, so with only one the same toast
        // repeats.
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        pick(auth, R.id.iv_add_trade_license_image, jpeg("trade"));
        click(auth, R.id.btn_save);
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        pick(auth, R.id.iv_add_road_license_image, jpeg("road"));
        // fields and toasts are parallel. Each save names the first empty field, which the loop
        // then fills with F and its index, so field 0 holds F0 and field 11 holds F11.
        int[] fields = {R.id.edit_company_license_number, R.id.edit_trade_range, R.id.edit_company_type,
                R.id.edit_create_date, R.id.edit_trade_deadline, R.id.edit_jiao_license_type,
                R.id.edit_jiao_license_number, R.id.edit_trade_range_road, R.id.edit_ability_level,
                R.id.edit_authorize_date, R.id.edit_validity_date, R.id.edit_validity_date1};
        String[] toasts = {"请输入工商执照号", "请输入经营范围(工商)", "请输入企业类型", "请输入企业成立日期",
                "请输入企业经营期限", "请输入交运许可证类型", "交运政许可字号", "请输入经营范围(道路)",
                "请输入资质等级", "请输入认证时间", "请输入有效期", "请输入有效期"};
        for (int i = 0; i < fields.length; i++) {
            click(auth, R.id.btn_save);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            type(auth, fields[i], "F" + i);
        }
        click(auth, R.id.btn_save);
        waitFor(auth::isFinishing);
        assertEquals(app.getString(R.string.write_http_msg), ShadowToast.getTextOfLatestToast());
        // GetComDatil for company 1 reports it certified after the save.
        assertTrue(post("GetComDatil", "ComId", "1").getJSONObject("data").getBoolean("iscertification"));
        // Uploading one more picture shows the next id; the trade license picture was stored two
        // ids earlier, before the road license.
        int next = post("ToImg", "Pic", "AAAA").getJSONArray("data").getJSONObject(0).getInt("id");
        try (InputStream in = new URL(server.url() + "/Pic/" + (next - 2)).openStream()) {
            // The stored bytes must equal the decoded base64 that ReadImgToBinary2 produces for
            // the same file.
            assertArrayEquals(Base64.getMimeDecoder().decode(ReadImgToBinary2.imageToBase64(jpeg("trade"))), in.readAllBytes());
        }
        String page = page();
        // The page shows the license number as F0 and the last two date fields as F10 and F11.
        assertTrue(page, page.contains("BusinessNumber: F0") && page.contains("BeginTime: F10")
                && page.contains("EndTime: F11"));
    }

    /** Responsible person: picture, name and phone are required in that order; the responsible person reaches the server. */
    @Test
    public void savesResponsiblePerson() throws Exception {
        WriteAbsResponsiblyActivity person = open(WriteAbsResponsiblyActivity.class, fromHub(R.id.fuzheren_layout));
        type(person, R.id.edit_name, "王经理");
        // The name is filled first, which shows the picture check still comes before it.
        click(person, R.id.btn_save);
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        pick(person, R.id.iv_add_trade_license_image, jpeg("head"));
        // Clearing the name after adding the picture shows the name check comes next.
        type(person, R.id.edit_name, "");
        click(person, R.id.btn_save);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(person, R.id.edit_name, "王经理");
        click(person, R.id.btn_save);
        assertEquals("请输入电话", ShadowToast.getTextOfLatestToast());
        type(person, R.id.edit_phone, "13800000000");
        type(person, R.id.edit_desc, "负责北京线");
        click(person, R.id.btn_save);
        waitFor(person::isFinishing);
        String page = page();
        assertTrue(page, page.contains("王经理 13800000000") && page.contains("负责北京线") && page.contains("/Pic/"));
    }

    /** Registers DEVICE's company, opens the hub until it has fetched it, taps the entry: the screen's intent. */
    private Intent fromHub(int entry) throws Exception {
        // The company is registered on the server, so the hub finds it when it starts.
        post("CompanyInfo", "CompanyName", "顺达物流", "CompanyRemark", "", "MobileID", DEVICE);
        WriteInfoActivity hub = open(WriteInfoActivity.class);
        // Tapping before the hub shows the name would bring up the register prompt instead of the
        // screen.
        waitFor(() -> "顺达物流".equals(text(hub.getWindow().getDecorView(), R.id.tv_company_name)));
        click(hub, entry);
        return started(hub);
    }

    /** Taps the add-picture view and returns the given pictures from the selector it opened. */
    private static void pick(Activity activity, int id, String... paths) {
        click(activity, id);
        // The selector's intent is answered with the given paths.
        select(activity, started(activity), paths);
    }

    /** Holds a finger on the view until it long-presses, then lifts it. */
    private static void longPress(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Holding 200 ms past the system long-press timeout lets the delayed long-press callback
        // fire before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        // The up event keeps the down time t and takes the advanced clock as its event time.
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The company's page as the server serves it. */
    private static String page() throws Exception {
        try (InputStream in = new URL(server.url() + "/Wap/company_detail?Compangid=1").openStream();
             Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next return the whole stream as one token.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
