/*
 * Drives the screens for a company's lines, its city list, adding a city with contacts and the
 * contact form, using the test server and app that AppTest provides, then checks both what the
 * screens show and what the server holds. Each test first seeds data through direct service posts
 * (company, city, line) and then opens a screen. Where that screen starts another, the test takes
 * the started intent and either opens the child with it or delivers a made-up answer, handing the
 * result back with receiveResult as Android would. Screens answer asynchronously, so list and
 * toast checks sit behind waitFor or waitForToast, and the clicking helpers idle the main looper
 * so whatever a click posts has run.
 */
package com.tordario.keithwang.logistics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tordario.keithwang.logistics.AppTest;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.ChooseStartCityPo;
import com.tordario.keithwang.logistics.data.Companyinfomodel;
import com.tordario.keithwang.logistics.data.ContactPo;
import com.tordario.keithwang.logistics.data.Line;
import com.tordario.keithwang.logistics.utils.FileCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A registered company's lines, the cities they run between and those cities' contacts. */
public class WriteLinesTest extends AppTest {

    /** The lines are listed, an added line comes first, a swiped one is deleted, a tap opens it and its edit replaces it. */
    @Test
    public void linesListAddDeleteAndOpen() throws Exception {
        company();
        // Seeds one line 北京→上海 and keeps its id, which the tapped row must pass on.
        int line = line(city("北京"), city("上海"));
        WriteRoadLinesActivity lines = open(WriteRoadLinesActivity.class);
        ListView list = lines.findViewById(R.id.listView);
        // The list fills only when the line request answers, so a row is waited for before
        // checking.
        waitFor(() -> findText(list, "北京") != null);
        assertNotNull(findText(list, "上海"));

        tap(list, "北京");
        Intent modify = started(lines);
        assertEquals(WriteModifyLineActivity.class.getName(), modify.getComponent().getClassName());
        assertEquals(String.valueOf(line), modify.getStringExtra("lineId"));
        Line modified = new Line();
        modified.lineId = line;
        modified.startCityName = "广州";
        modified.coverCitys = "上海";
        // The modify screen is not run; its answer is delivered directly. A Line with the same
        // lineId must replace the tapped row, so 广州 shows and 北京 goes.
        shadowOf(lines).receiveResult(modify, Activity.RESULT_OK, new Intent().putExtra("line", modified));
        waitFor(() -> findText(list, "广州") != null && findText(list, "北京") == null);

        // txt_clear is the view that starts the add screen here.
        click(lines, R.id.txt_clear);
        Intent add = started(lines);
        assertEquals(WriteAddLineActivity.class.getName(), add.getComponent().getClassName());
        Line added = new Line();
        added.startCityName = "天津";
        added.coverCitys = "杭州";
        shadowOf(lines).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("line", added));
        waitFor(() -> findText(list, "天津") != null);
        // An added line goes to the top, at position 0, ahead of the modified 广州 row.
        assertEquals(0, list.getPositionForView(findText(list, "天津")));

        // Rows are now 天津 (0) and 广州 (1), so swiping row 1 opens the menu of the only line that
        // exists on the server.
        swipeLeft(list, 1);
        confirmDelete(list);
        waitForToast("删除线路成功!");
        // The server ends with no lines: 天津 was only handed to the list and never posted, and the
        // seeded line was just deleted.
        assertEquals(0, post("LineSelect", "MobileID", DEVICE).getJSONArray("data").length());
        waitFor(() -> findText(list, "广州") == null);
    }

    /** Adding a line to a company with no lines yet: both cities picked in the city list (the start twice,
     *  the last counts), the line is saved and listed. */
    @Test
    public void addLineSavesAndReturnsIt() throws Exception {
        company();
        city("北京");
        city("上海");
        WriteRoadLinesActivity lines = open(WriteRoadLinesActivity.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // LineSelect answered: no lines
        click(lines, R.id.txt_clear);
        Intent request = started(lines);
        // The add screen is opened with the very intent the list started, so it gets the list's
        // extras and request.
        WriteAddLineActivity add = open(WriteAddLineActivity.class, request);
        click(add, R.id.view_add_start_city);
        // Picking 上海 and then 北京 as the start checks that a second pick replaces the first rather
        // than adding to it.
        pickCity(add, "上海");
        click(add, R.id.view_add_start_city);
        pickCity(add, "北京");
        click(add, R.id.view_add_end_city);
        pickCity(add, "上海");
        assertNotNull(findText(add.findViewById(R.id.start_city_layout), "北京"));
        assertNotNull(findText(add.findViewById(R.id.end_city_layout), "上海"));

        click(add, R.id.btn_save);
        waitFor(add::isFinishing);
        JSONArray held = post("LineSelect", "MobileID", DEVICE).getJSONArray("data");
        assertEquals(1, held.length());
        assertEquals("北京", held.getJSONObject(0).getString("cityname"));
        assertEquals("上海", held.getJSONObject(0).getJSONArray("arrivecity").getJSONObject(0).getString("cityname"));
        // lastParams gives the fields of the last LineInsert; a single entry in
        // RadiationBenginCity shows the first start pick was dropped.
        assertEquals(1, new JSONArray(server.lastParams("LineInsert").get("RadiationBenginCity")).length());
        Line line = (Line) shadowOf(add).getResultIntent().getSerializableExtra("line");
        assertEquals(held.getJSONObject(0).getInt("lineid"), line.lineId);
        assertEquals("北京", line.startCityName);
        assertEquals("上海", line.coverCitys);

        // The add screen's result reaches the list as a real activity result would, and the new
        // line must then be listed.
        shadowOf(lines).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        ListView list = lines.findViewById(R.id.listView);
        waitFor(() -> findText(list, "北京") != null && findText(list, "上海") != null);
    }

    /** Modifying a line: its cities are shown (a contact as wide as its text), the start is changed and an end added in the city list, LineUpdate saves them. */
    @Test
    public void modifyLineUpdatesTheServer() throws Exception {
        company();
        // Unlike city(), this start city is created with a contact, so the modify screen shows a
        // phone number to measure.
        int line = line(post("CityContactInsert", "CityName", "北京", "CityUserInfo",
                "[{\"name\":\"王建国\",\"tel\":\"13800000000\",\"address\":\"北京路1号\"}]", "MobileID", DEVICE).getInt("cityid"), city("上海"));
        city("杭州");
        city("广州");
        WriteModifyLineActivity modify = open(WriteModifyLineActivity.class,
                new Intent(app, WriteModifyLineActivity.class).putExtra("lineId", String.valueOf(line)));
        waitFor(() -> findText(modify.findViewById(R.id.start_city_layout), "北京") != null);
        TextView phone = modify.findViewById(R.id.start_city_layout).findViewById(R.id.txt_phone);
        // getDesiredWidth is the width the text needs on one line; a view at least that wide shows
        // the number unwrapped.
        assertTrue(phone.getWidth() >= Layout.getDesiredWidth(phone.getText(), phone.getPaint()));
        assertNotNull(findText(modify.findViewById(R.id.end_city_layout), "上海"));

        // Picking a start replaces 北京 with 杭州, while picking an end adds 广州 after 上海.
        click(modify, R.id.view_add_start_city);
        pickCity(modify, "杭州");
        click(modify, R.id.view_add_end_city);
        pickCity(modify, "广州");
        click(modify, R.id.btn_save);
        waitForToast("保存成功");

        JSONObject detail = post("LineDetial", "LineID", String.valueOf(line), "MobileID", DEVICE).getJSONObject("data");
        assertEquals("杭州", detail.getJSONObject("beginCity").getString("cityname"));
        JSONArray arrive = detail.getJSONArray("arriveCity");
        // Two destinations, the kept one first: an added end is appended.
        assertEquals(2, arrive.length());
        assertEquals("上海", arrive.getJSONObject(0).getString("cityname"));
        assertEquals("广州", arrive.getJSONObject(1).getString("cityname"));
        Line returned = (Line) shadowOf(modify).getResultIntent().getSerializableExtra("line");
        assertEquals("杭州", returned.startCityName);
        // coverCitys joins the destination names with 、 in the server's order.
        assertEquals("上海、广州", returned.coverCitys);

        arrive.getJSONObject(0).remove("contactsl"); // a destination without a contact list still opens
        // server.answer sets the LineDetial reply to the edited detail under code 0, so the
        // reopened screen parses it like the saved line.
        server.answer("LineDetial", 200, new JSONObject().put("code", 0).put("data", detail).toString());
        WriteModifyLineActivity reopened = open(WriteModifyLineActivity.class,
                new Intent(app, WriteModifyLineActivity.class).putExtra("lineId", String.valueOf(line)));
        waitFor(() -> findText(reopened.findViewById(R.id.end_city_layout), "上海") != null);
    }

    /** The company's cities are listed, a swiped one is removed, a tapped one is returned as "cityLine";
     *  when the list can't be had, an added city is still listed. */
    @Test
    public void chooseCityListsDeletesAndPicks() throws Exception {
        company();
        city("北京");
        int shanghai = city("上海");
        ChooseStartCityActivity choose = open(ChooseStartCityActivity.class);
        ListView list = choose.findViewById(R.id.listView);
        waitFor(() -> findText(list, "北京") != null && findText(list, "上海") != null);

        swipeLeft(list, 0);
        confirmDelete(list);
        // This is checked without waiting: the row must be gone as soon as the dialog is
        // confirmed.
        assertNull(findText(list, "北京"));

        tap(list, "上海");
        // A tap ends the screen at once with RESULT_OK and the picked city.
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        ChooseStartCityPo picked = (ChooseStartCityPo) shadowOf(choose).getResultIntent().getSerializableExtra("cityLine");
        assertEquals(shanghai, picked.getCityid());
        assertEquals("上海", picked.getCityname());

        // A 500 reply to CityList1 makes the next city list fail to load.
        server.answer("CityList1", 500, "{}");
        ChooseStartCityActivity failed = open(ChooseStartCityActivity.class);
        waitForToast("请求失败,请检查一下你的网络!");
        click(failed, R.id.txt_clear);
        ChooseStartCityPo added = new ChooseStartCityPo();
        added.setCityname("天津");
        // The add screen's answer comes back under the key chooseStartCityPo. The city must be
        // listed even though the list never loaded.
        shadowOf(failed).receiveResult(started(failed), Activity.RESULT_OK, new Intent().putExtra("chooseStartCityPo", added));
        waitFor(() -> findText(failed.findViewById(R.id.listView), "天津") != null);
    }

    /**
     * Adding a city from the city list, with a contact from the contact screen: the name and a contact are
     * required, an unknown city is refused (code 2), then the city, its cover cities and contact are saved and
     * come first in the city list.
     */
    @Test
    public void addCityContactSavesTheCity() throws Exception {
        company();
        city("北京");
        ChooseStartCityActivity choose = open(ChooseStartCityActivity.class);
        ListView list = choose.findViewById(R.id.listView);
        waitFor(() -> findText(list, "北京") != null);
        click(choose, R.id.txt_clear);
        Intent request = started(choose);
        WriteAddCityContactActivity add = open(WriteAddCityContactActivity.class, request);

        click(add, R.id.btn_save);
        waitForToast("请输入城市名字!");
        type(add, R.id.edit_start_city, "天津");
        click(add, R.id.btn_save);
        // Read without waiting: a missing contact is refused before any request, so no progress
        // dialog is showing.
        assertEquals("请添加联系人!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        type(add, R.id.edit_end_city, "塘沽");
        click(add, R.id.view_add_cover_city_contact);
        // view_add_cover_city_contact appends an EditText as the last child of end_city_layout;
        // filling it with 滨海 gives a second cover city.
        ViewGroup cover = add.findViewById(R.id.end_city_layout);
        ((EditText) cover.getChildAt(cover.getChildCount() - 1)).setText("滨海");
        click(add, R.id.view_add_start_city_contact);
        Intent contactRequest = started(add);
        WriteAddContactActivity contact = open(WriteAddContactActivity.class, contactRequest);
        type(contact, R.id.edit_addr, "天津港");
        fillRow(contact, 0, "王五", "13900000000");
        click(contact, R.id.btn_save);
        // The contact form's result is fed back to the add screen, which then shows the address
        // with its 地址: label.
        shadowOf(add).receiveResult(contactRequest, shadowOf(contact).getResultCode(), shadowOf(contact).getResultIntent());
        assertNotNull(findText(add.findViewById(R.id.start_city_contact_layout), "地址:天津港"));

        type(add, R.id.edit_start_city, "纽约");
        click(add, R.id.btn_save);
        waitForToast("保存失败,请输入有效的城市名!");
        assertFalse(add.isFinishing());

        type(add, R.id.edit_start_city, "天津");
        click(add, R.id.btn_save);
        waitFor(add::isFinishing);
        // CompanyId 1 is the id company() cached; on the server the new city comes last.
        JSONArray cities = post("CityList1", "CompanyId", "1").getJSONArray("data");
        JSONObject tianjin = cities.getJSONObject(cities.length() - 1);
        assertEquals("天津", tianjin.getString("cityname"));
        // Cover cities are joined with -, giving edit_end_city's 塘沽 and then the added row's 滨海.
        assertEquals("塘沽-滨海", tianjin.getString("radiationcity"));
        JSONObject held = tianjin.getJSONArray("contactsl").getJSONObject(0);
        assertEquals("天津港", held.getString("address"));
        assertEquals("王五", held.getJSONArray("list").getJSONObject(0).getString("name"));

        shadowOf(choose).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> findText(list, "天津") != null);
        assertEquals(0, list.getPositionForView(findText(list, "天津")));
        // The list item holds the server's cityid, so the screen took the id from the save result.
        assertEquals(tianjin.getInt("cityid"), ((ChooseStartCityPo) list.getItemAtPosition(0)).getCityid());
    }

    /** Contact screen: rows are added and removed (the add and delete buttons follow), and every row is returned. */
    @Test
    public void addContactReturnsEveryRow() {
        WriteAddContactActivity contact = open(WriteAddContactActivity.class);
        ViewGroup rows = contact.findViewById(R.id.layout_two);
        type(contact, R.id.edit_addr, "上海浦东");
        type(contact, R.id.edit_qq, "12345");
        fillRow(contact, 0, "张三", "13800000000");
        // Each add click appends a row, going from one row to two and then three.
        rowButton(rows, 0, R.id.txt_add).performClick();
        rowButton(rows, 1, R.id.txt_add).performClick();
        assertEquals(3, rows.getChildCount());
        // Only the last row shows its add button, so row 1 hides it once row 2 exists.
        assertEquals(View.GONE, rowButton(rows, 1, R.id.txt_add).getVisibility());
        assertEquals(View.VISIBLE, rowButton(rows, 0, R.id.txt_subtraction).getVisibility());
        fillRow(contact, 1, "李四", "13900000000");
        // Removing the empty last row leaves two rows, and row 1, last again, shows its add
        // button.
        rowButton(rows, 2, R.id.txt_subtraction).performClick();
        assertEquals(2, rows.getChildCount());
        assertEquals(View.VISIBLE, rowButton(rows, 1, R.id.txt_add).getVisibility());

        click(contact, R.id.btn_save);
        assertTrue(contact.isFinishing());
        ContactPo po = (ContactPo) shadowOf(contact).getResultIntent().getSerializableExtra("contact");
        assertEquals("上海浦东", po.getAddress());
        assertEquals("12345", po.getQQ());
        assertEquals(2, po.getUserList().size());
        assertEquals("张三", po.getUserList().get(0).getUserName());
        assertEquals("13900000000", po.getUserList().get(1).getTel());
    }

    /** The contact screen's checks in order: address first, then each row's phone, then its name; a bad row removed passes. */
    @Test
    public void addContactRefusesIncompleteInput() {
        WriteAddContactActivity contact = open(WriteAddContactActivity.class);
        ViewGroup rows = contact.findViewById(R.id.layout_two);
        click(contact, R.id.btn_save);
        waitForToast("请输入地址!");
        type(contact, R.id.edit_addr, "广州天河");
        click(contact, R.id.btn_save);
        waitForToast("请输入电话号码!");
        // A phone without a name fails on the name.
        fillRow(contact, 0, "", "13800000000");
        click(contact, R.id.btn_save);
        waitForToast("请输入联系人!");
        fillRow(contact, 0, "张三", "13800000000");
        // A new empty row fails on its phone, so every row is checked, not just the first.
        rowButton(rows, 0, R.id.txt_add).performClick();
        click(contact, R.id.btn_save);
        waitForToast("请输入电话号码!");
        assertFalse(contact.isFinishing());

        // Removing row 0 leaves the empty row as the only one, which is then filled.
        rowButton(rows, 0, R.id.txt_subtraction).performClick();
        fillRow(contact, 0, "张三", "13800000000");
        assertEquals(View.GONE, rowButton(rows, 0, R.id.txt_subtraction).getVisibility());
        click(contact, R.id.btn_save);
        assertTrue(contact.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** Registers DEVICE's company (id 1) and caches it as WriteInfoActivity does. */
    private void company() throws Exception {
        post("CompanyInfo", "CompanyName", "顺达物流", "CompanyRemark", "r", "MobileID", DEVICE);
        Companyinfomodel model = new Companyinfomodel();
        model.setCompanyid("1");
        model.setCompanyname("顺达物流");
        FileCache.get(app).put("companyinfomodel", model);
    }

    private static int city(String name) throws Exception {
        // The new city's id comes back in the reply's cityid.
        return post("CityContactInsert", "CityName", name, "MobileID", DEVICE).getInt("cityid");
    }

    private static int line(int begin, int end) throws Exception {
        // ArriveCity is a JSON array with one arrivecityid, so a seeded line has a single
        // destination; the new line's id is read from shipping.
        return post("LineInsert", "BeginCityID", String.valueOf(begin),
                "ArriveCity", "[{\"arrivecityid\":\"" + end + "\"}]", "MobileID", DEVICE).getInt("shipping");
    }

    private static void tap(ListView list, String text) {
        View view = findText(list, text);
        int position = list.getPositionForView(view);
        // performItemClick calls the list's item click listener as a tap would, and idling the
        // main looper then runs what the listener posted.
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the opened row menu's delete item and confirms the dialog. */
    private static void confirmDelete(ListView list) {
        // 删除 is the title of the delete button in the menu that swipeLeft opened.
        findText(list, "删除").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm();
    }

    /** Runs the city list as opened last by the given screen, picks the named city and hands the result back. */
    private static void pickCity(Activity from, String name) {
        // The intent the screen just launched is both opened and answered, so the result goes back
        // with the request it belongs to.
        Intent request = started(from);
        ChooseStartCityActivity choose = open(ChooseStartCityActivity.class, request);
        ListView list = choose.findViewById(R.id.listView);
        waitFor(() -> findText(list, name) != null);
        tap(list, name);
        shadowOf(from).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
    }

    private static View rowButton(ViewGroup rows, int row, int id) {
        // Each child of layout_two is one contact row holding its own fields and buttons.
        return rows.getChildAt(row).findViewById(id);
    }

    private static void fillRow(Activity contact, int row, String name, String phone) {
        View view = ((ViewGroup) contact.findViewById(R.id.layout_two)).getChildAt(row);
        ((EditText) view.findViewById(R.id.edit_contact_1)).setText(name);
        ((EditText) view.findViewById(R.id.edit_phone_1)).setText(phone);
    }
}
