/*
 * Tests the company page against the test server. Helpers register a company, its cities and its
 * lines through post calls, then open CompanyCityDetailActivity with a Company extra and read its
 * rows back as "from>to,to" strings. The city-id map ties each city name to the id the server
 * returned, so each city is created only once and intent extras can be compared with those ids.
 * The seed override adds 成都市 to the seed data, which the grouping test uses as a start city.
 */
package com.tordario.keithwang.logistics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tordario.keithwang.logistics.AppTest;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.Company;
import com.tordario.keithwang.logistics.http.HttpUrlConstant;
import com.tordario.keithwang.logistics.store.SharePreferenceStore;
import com.tordario.keithwang.logistics.utils.DensityUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The company page, its start-city and destination contacts, and the grouping of lines. */
public class CompanyTest extends AppTest {

    /**
     * Maps each city name to the id the server gave it; city() fills it on first use, so a city
     * shared by several lines is registered only once.
     */
    private final Map<String, String> cityIds = new HashMap<>();

    @Override
    protected String seed() {
        // Inserts 成都市 into the seed array that ends with 杭州; the replace matches only where 杭州
        // closes that array.
        return SEED.replace("\"杭州\"]", "\"杭州\",\"成都市\"]");
    }

    /** Registers DEVICE's company with lines "from>to,to"; each city gets one contact with two phones. */
    private String company(String name, String... lines) throws Exception {
        // The returned companyid is reused for every city and line registered below.
        String id = post("CompanyInfo", "CompanyName", name, "CompanyRemark", "全国直达", "MobileID", DEVICE)
                .getString("companyid");
        for (String line : lines) {
            // A line such as "北京>上海,广州" splits into the start city and a comma list of
            // destinations, and each destination becomes an arrivecityid entry in a JSON array.
            String[] ends = line.split(">");
            StringBuilder arrive = new StringBuilder();
            for (String to : ends[1].split(",")) {
                // This builds "[{..},{..}" without the closing bracket, which is added when
                // posting, so a single destination still yields a valid one-element array.
                arrive.append(arrive.length() == 0 ? "[" : ",").append("{\"arrivecityid\":\"").append(city(id, to)).append("\"}");
            }
            post("LineInsert", "BeginCityID", city(id, ends[0]), "ArriveCity", arrive + "]",
                    "CompanyID", id, "MobileID", DEVICE);
        }
        return id;
    }

    private String city(String companyId, String name) throws Exception {
        if (!cityIds.containsKey(name)) {
            // Each city gets two user entries that share qq and address but differ in name and
            // phone, and the screens show them as one contact with two numbers; RadiationCityName
            // joins two cover cities with a dash.
            String user = "{\"qq\":\"12345\",\"wechat\":\"\",\"address\":\"" + name + "路1号\",";
            cityIds.put(name, post("CityContactInsert", "CityName", name, "RadiationCityName", name + "东-" + name + "西",
                    "CityUserInfo", "[" + user + "\"name\":\"张三\",\"tel\":\"13800000001\"}," + user
                            + "\"name\":\"李四\",\"tel\":\"13800000002\"}]",
                    "CompanyID", companyId, "MobileID", DEVICE).getString("cityid"));
        }
        return cityIds.get(name);
    }

    /** The company page as search and favourites open it. */
    private CompanyCityDetailActivity openCompany(String id, String name) {
        Company company = new Company();
        // The server returns the id as a string, so it is parsed here to fill the int field of the
        // extra.
        company.id = Integer.parseInt(id);
        company.name = name;
        CompanyCityDetailActivity page = open(CompanyCityDetailActivity.class,
                new Intent(app, CompanyCityDetailActivity.class).putExtra("company", company));
        ListView list = (ListView) page.findViewById(R.id.listView);
        // Rows appear only after the detail reply arrives, so the helper waits for the first
        // child.
        waitFor(() -> list.getChildCount() > 0);
        return page;
    }

    /** Start city and destinations of each row shown. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads each row as its start city followed by every child of to_city_layout, in the
            // same "from>to,to" form that the company helper takes.
            StringBuilder row = new StringBuilder(text(list.getChildAt(i), R.id.txt_city)).append(">");
            ViewGroup to = (ViewGroup) list.getChildAt(i).findViewById(R.id.to_city_layout);
            for (int j = 0; j < to.getChildCount(); j++) {
                row.append(j == 0 ? "" : ",").append(text(to.getChildAt(j), R.id.txt_to_city));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** Company page: badge, remark and lines from GetComDatil; the star stores the company with its logo; logo and name open its page. */
    @Test
    public void companyPageShowsDetailStoresFavouriteAndOpensWebPage() throws Exception {
        String id = company("顺风物流", "北京>上海,广州");
        // Uploads a picture to get an image id, then posts CompanyInfo again with that id as the
        // logo; the stored favourite's logoUrl is later expected to be the server's /Pic/ path
        // plus this id.
        String pic = post("ToImg", "Pic", "iVBORw0KGgo=").getJSONArray("data").getJSONObject(0).getString("id");
        post("CompanyInfo", "CompanyName", "顺风物流", "CompanyRemark", "全国直达", "CompanyLogo", pic, "MobileID", DEVICE);
        // Authentication marks the company as certified, which the page shows as the renzheng2
        // badge and the store saves as isCertification.
        post("Authentication", "CompanyID", id, "MobileID", DEVICE, "CompanyName", "顺风物流");

        CompanyCityDetailActivity page = openCompany(id, "顺风物流");
        assertEquals("顺风物流", text(page, R.id.txt_company_name));
        assertEquals("全国直达", text(page, R.id.txt_comment_text));
        assertEquals(R.drawable.renzheng2,
                shadowOf(page.findViewById(R.id.iv_renzheng).getBackground()).getCreatedFromResId());
        assertEquals(Arrays.asList("北京>上海,广州"), rows((ListView) page.findViewById(R.id.listView)));

        click(page, R.id.iv_image_store);
        // The star click writes to the shared preferences, so a fresh store sees the new favourite
        // at index 0.
        Company stored = new SharePreferenceStore(app).getCompanyList().get(0);
        assertEquals("顺风物流", stored.name);
        assertEquals(server.url() + "/Pic/" + pic, stored.logoUrl);
        assertTrue(stored.isCertification);
        assertEquals(R.drawable.collection_star_on,
                shadowOf(page.findViewById(R.id.iv_image_store).getBackground()).getCreatedFromResId());

        // The web URL uses the fixed HOST rather than the test server, and carries the company id
        // and this device's id.
        String url = HttpUrlConstant.HOST + "/Wap/company_detail?Compangid=" + id + "&Mobile=" + DEVICE;
        for (int view : new int[] {R.id.img_company_avatar, R.id.txt_company_name}) {
            click(page, view);
            Intent web = started(page);
            assertEquals(SysetmWebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(url, web.getStringExtra("url"));
        }
    }

    /** A start city opens its contacts; a number dials and is counted. */
    @Test
    public void startCityContactsListAndDial() throws Exception {
        CompanyCityDetailActivity page = openCompany(company("顺风物流", "北京>上海,广州"), "顺风物流");
        findText(page.findViewById(R.id.listView), "北京").performClick();
        StartCityContactsActivity contacts = open(StartCityContactsActivity.class, started(page));
        waitFor(() -> text(contacts, R.id.txt_collection_num).equals("1个联系方式"));
        assertEquals("联系方式-出发城市(北京)", text(contacts, R.id.txt_title));
        View list = contacts.findViewById(R.id.listView);
        assertEquals("北京路1号", text(list, R.id.txt_address));
        // The empty wechat value is shown as 无 after the slash.
        assertEquals("12345/无", text(list, R.id.txt_qq_weixin));

        // Phones are labelled "number(name)"; the intent only opens the dialer with a tel: URI.
        findText(list, "13800000001(张三)").performClick();
        Intent dial = started(contacts);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
        waitFor(() -> server.count("DialSum") == 1);
    }

    /** A destination opens its contacts and cover cities; the second number dials and is counted. */
    @Test
    public void destinationContactsCoverCitiesAndDial() throws Exception {
        CompanyCityDetailActivity page = openCompany(company("顺风物流", "北京>上海,广州"), "顺风物流");
        findText(page.findViewById(R.id.listView), "上海").performClick();
        ContactsToCityActivity contacts = open(ContactsToCityActivity.class, started(page));
        waitFor(() -> text(contacts, R.id.txt_collection_num).equals("1个联系方式"));
        assertEquals("联系方式-到达城市(上海)", text(contacts, R.id.txt_title));
        // The two cover cities come from the dashed RadiationCityName, and the grid fills after
        // its own reply, hence the wait.
        assertEquals("2个辐射城市", text(contacts, R.id.txt_cover_city_num));
        View grid = contacts.findViewById(R.id.gridView);
        waitFor(() -> findText(grid, "上海东") != null && findText(grid, "上海西") != null);

        findText(contacts.findViewById(R.id.listView), "13800000002(李四)").performClick();
        Intent dial = started(contacts);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
        waitFor(() -> server.count("DialSum") == 1);
    }

    /** Contacts: a row reused for another contact shows only that contact's phones: one, or none, which dials nothing. */
    @Test
    public void contactRowReusedShowsOnlyItsOwnPhones() {
        // Three contacts follow: the first with two phones, the second with one, the third with
        // none.
        String phone = "{\"name\":\"%s\",\"tel\":\"%s\"}";
        String contacts = "[{\"address\":\"一号\",\"list\":[" + String.format(phone, "张三", "13800000001") + ","
                + String.format(phone, "李四", "13800000002") + "]},{\"address\":\"二号\",\"list\":["
                + String.format(phone, "王五", "13800000003") + "]},{\"address\":\"三号\",\"list\":[]}]";
        // Canned replies stand in for registration, so both contact screens get the same three
        // contacts; the start screen reads contactsl at the top level, and the destination screen
        // reads it inside the first data item.
        server.answer("GetComCollectionSCList", 200, "{\"code\":0,\"contactsl\":" + contacts + "}");
        server.answer("GetComCollectionECList", 200, "{\"code\":0,\"data\":[{\"contactsl\":" + contacts + ",\"data1\":[]}]}");
        for (Activity contactsScreen : new Activity[] {open(StartCityContactsActivity.class), open(ContactsToCityActivity.class)}) {
            waitFor(() -> text(contactsScreen, R.id.txt_collection_num).equals("3个联系方式"));
            ListView list = (ListView) contactsScreen.findViewById(R.id.listView);
            // Row 0's view, which holds two phones, is passed as convertView for row 1, so any
            // phone views left over from row 0 would show up in the reused row.
            View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
            assertEquals("13800000003(王五)", text(row, R.id.txt_phone_and_username_one));
            assertEquals(0, ((ViewGroup) row.findViewById(R.id.phone_content_layout)).getChildCount());
            // Reuses row 0's view again, this time for row 2, which has no phones at all.
            row = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
            assertEquals("", text(row, R.id.txt_phone_and_username_one));
            assertEquals(0, ((ViewGroup) row.findViewById(R.id.phone_content_layout)).getChildCount());
            row.findViewById(R.id.txt_phone_and_username_one).performClick();
            assertNull(started(contactsScreen));
        }
    }

    /**
     * Rows of GetComDatil are grouped by start city, the city seen last first, destinations in the
     * server's order; "市" is dropped from shown names; a single destination gets a 90dp row.
     */
    @Test
    public void linesGroupedByStartCity() throws Exception {
        // The last line starts at 北京, so 北京's group comes first with 天津 appended after 上海 and 广州,
        // and 成都市's group follows.
        CompanyCityDetailActivity page = openCompany(
                company("顺风物流", "北京>上海,广州", "成都市>杭州", "北京>天津"), "顺风物流");
        ListView list = (ListView) page.findViewById(R.id.listView);
        // 成都市 is shown as 成都, while the intent below still carries the full name.
        assertEquals(Arrays.asList("北京>上海,广州,天津", "成都>杭州"), rows(list));
        assertEquals(DensityUtils.dip2px(app, 90f), list.getChildAt(1).getLayoutParams().height);

        findText(list, "成都").performClick();
        Intent from = started(page);
        assertEquals("成都市", from.getStringExtra("fromCityName"));
        assertEquals(Integer.parseInt(cityIds.get("成都市")), from.getIntExtra("fromCityId", -1));
        // A destination's intent carries both its own city id and the id of its row's start city.
        findText(list, "天津").performClick();
        Intent to = started(page);
        assertEquals(Integer.parseInt(cityIds.get("天津")), to.getIntExtra("endCityId", -1));
        assertEquals(Integer.parseInt(cityIds.get("北京")), to.getIntExtra("fromCityId", -1));
    }
}
