/*
 * Checks company search against the test server. Two devices each register a company with two
 * cities and a line between them. The seed override adds the second device to the server's device
 * list. The search screen is reached either from the home screen or opened directly. The list
 * adapter tells how many results arrived, the child views show the highlighted names, and the
 * server's GetSearchList count shows how many searches were sent.
 */
package com.tordario.keithwang.logistics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tordario.keithwang.logistics.AppTest;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.Company;

import org.junit.Test;

/** Search by keyword and cities. */
public class SearchTest extends AppTest {
    /**
     * A second device id, so two companies with different owners can be registered.
     */
    private static final String DEVICE2 = "860000000000002";

    @Override
    protected String seed() {
        // Inserts DEVICE2 right after DEVICE in the seed's devices array; the replacement only
        // matches while DEVICE is that array's first element.
        return SEED.replace("\"devices\":[\"" + DEVICE + "\"", "\"devices\":[\"" + DEVICE + "\",\"" + DEVICE2 + "\"");
    }

    /** Registers the device's company with one line from one city to another. */
    private static void company(String device, String name, String from, String to) throws Exception {
        // CompanyInfo returns the new company's id as companyid, and the cities and the line are
        // tied to it.
        String id = post("CompanyInfo", "CompanyName", name, "MobileID", device).getString("companyid");
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            // Index 0 is the start city and index 1 the arrival city; each insert has no contacts
            // and returns its cityid.
            ids[i] = post("CityContactInsert", "CityName", i == 0 ? from : to, "CityUserInfo", "[]",
                    "CompanyID", id, "MobileID", device).getString("cityid");
        }
        // ArriveCity is a JSON array of arrival city ids, here just the one.
        post("LineInsert", "BeginCityID", ids[0], "ArriveCity", "[{\"arrivecityid\":\"" + ids[1] + "\"}]",
                "CompanyID", id, "MobileID", device);
    }

    private static SearchActivity openSearch() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.layout_search).performClick();
        // Reuses the intent that the home screen's search entry started, so the screen gets
        // whatever extras the home screen passes.
        return open(SearchActivity.class, started(main));
    }

    private static int shown(SearchActivity search) {
        ListView list = (ListView) search.findViewById(R.id.listView);
        // -1 marks a list with no adapter yet, which differs from 0, an adapter with no rows.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** From the home screen: the keyboard's actions step through the fields and search; the match opens its company. */
    @Test
    public void searchByKeywordAndCitiesHighlightsAndOpensCompany() throws Exception {
        company(DEVICE, "顺风物流", "北京", "上海");
        company(DEVICE2, "快捷物流", "广州", "上海");
        SearchActivity search = openSearch();
        EditText keyword = (EditText) search.findViewById(R.id.edit_search_keywords);
        EditText from = (EditText) search.findViewById(R.id.edt_from_city);
        EditText to = (EditText) search.findViewById(R.id.edt_to_city);
        type(search, R.id.edit_search_keywords, "物流");
        // IME_ACTION_NEXT moves focus from the keyword field to the start city, and from there to
        // the end city.
        keyword.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(from.hasFocus());
        type(search, R.id.edt_from_city, "北京");
        from.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(to.hasFocus());
        type(search, R.id.edt_to_city, "上海");
        to.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        ListView list = (ListView) search.findViewById(R.id.listView);
        // Rows exist as child views only after layout, so the test waits on the child count before
        // looking up the name.
        waitFor(() -> list.getChildCount() == 1);
        TextView row = (TextView) findText(list, "顺风物流");
        // Looks at the spans overlapping positions 0 to 4 of the four-character name. Exactly one
        // span, from 2 to 4, means only the keyword's place is coloured.
        ForegroundColorSpan[] spans = ((Spanned) row.getText()).getSpans(0, 4, ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, ((Spanned) row.getText()).getSpanStart(spans[0]));
        assertEquals(4, ((Spanned) row.getText()).getSpanEnd(spans[0]));

        // Position 0 and id 0 select the only result.
        list.performItemClick(row, 0, 0);
        Intent company = started(search);
        assertEquals(CompanyCityDetailActivity.class.getName(), company.getComponent().getClassName());
        // The Company extra carries the matched company's server id and name.
        Company extra = (Company) company.getSerializableExtra("company");
        assertEquals(1, extra.id);
        assertEquals("顺风物流", extra.name);
    }

    /**
     * The search button without a keyword lists every company plainly, each occurrence of a keyword
     * is marked, and a search without match (here by Enter on the end city) toasts and clears the list.
     */
    @Test
    public void searchRules() throws Exception {
        company(DEVICE, "物流顺风物流", "北京", "上海");
        company(DEVICE2, "快捷运输", "广州", "上海");
        // Opened directly, since these rules only need the search screen itself.
        SearchActivity search = open(SearchActivity.class);
        click(search, R.id.btn_search);
        waitFor(() -> shown(search) == 2);
        ListView list = (ListView) search.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 2);
        // Without a keyword a name is set as plain text, not as a Spanned.
        assertTrue(!(((TextView) findText(list, "快捷运输")).getText() instanceof Spanned));

        type(search, R.id.edit_search_keywords, "物流");
        click(search, R.id.btn_search);
        waitFor(() -> shown(search) == 1);
        waitFor(() -> list.getChildCount() == 1);
        Spanned name = (Spanned) ((TextView) findText(list, "物流顺风物流")).getText();
        // The name holds the keyword twice, at 0 to 2 and 4 to 6, so there are two colour spans.
        assertEquals(2, name.getSpans(0, name.length(), ForegroundColorSpan.class).length);

        type(search, R.id.edt_to_city, "杭州");
        ((EditText) search.findViewById(R.id.edt_to_city)).onEditorAction(EditorInfo.IME_ACTION_UNSPECIFIED);
        waitForToast("暂无对应的搜索结果");
        // A search with no match leaves an adapter with zero rows, not a null adapter.
        assertEquals(0, shown(search));
        // Three searches reached the server: the two button presses and the Enter.
        assertEquals(3, server.count("GetSearchList"));
    }
}
