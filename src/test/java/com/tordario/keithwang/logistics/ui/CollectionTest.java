/*
 * Exercises favourite companies from end to end. A helper stores companies through
 * SharePreferenceStore; one test then drives the favourites screen opened from the home screen,
 * and the other checks the store's ordering, duplicate handling and removal directly. Both rely on
 * each stored company getting its own collection time, which is why the helper pauses between
 * stores; lists are read back newest first.
 */
package com.tordario.keithwang.logistics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.tordario.keithwang.logistics.AppTest;
import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.Company;
import com.tordario.keithwang.logistics.store.SharePreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Favourites, and how the store orders and removes them. */
public class CollectionTest extends AppTest {

    /** Stores the companies as favourites, one after another. */
    private SharePreferenceStore favour(String... names) throws InterruptedException {
        SharePreferenceStore store = new SharePreferenceStore(app);
        for (String name : names) {
            Company company = new Company();
            // The id follows the first letter, so "A公司" gets 1 and "C公司" gets 3; the UI test later
            // identifies the opened company by this id.
            company.id = name.charAt(0) - 'A' + 1;
            company.name = name;
            store.setCompany(company);
            // The short pause gives each company a distinct collection time, so the newest-first
            // order is deterministic.
            Thread.sleep(2);
        }
        return store;
    }

    private static List<String> names(List<Company> companies) {
        List<String> names = new ArrayList<>();
        for (Company company : companies) {
            names.add(company.name);
        }
        return names;
    }

    /** From the home screen: count, newest first, swipe-delete one, open one, clear all; the visit is counted. */
    @Test
    public void favouritesListDeleteOpenAndClear() throws Exception {
        SharePreferenceStore store = favour("A公司", "B公司", "C公司");
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.layout_collection).performClick();
        // Counts request threads before the screen starts, so the end of the test can check that
        // destroying the screen brings the count back to this value.
        long threads = volleyThreads();
        ActivityController<CollectionActivity> screen = Robolectric.buildActivity(CollectionActivity.class, started(main)).setup();
        CollectionActivity favourites = screen.get();
        // Waits until the server has seen the screen's visit request before the list is read.
        waitFor(() -> server.count("Shoucang") == 1);
        ListView list = (ListView) favourites.findViewById(R.id.listView);
        assertEquals("3个收藏", text(favourites.findViewById(R.id.txt_collection_num), R.id.txt_collection_num));
        assertEquals("C公司", text(list.getChildAt(0), R.id.text_company));
        assertEquals("A公司", text(list.getChildAt(2), R.id.text_company));

        // Row 1 is B公司 because the list is newest first; the swipe reveals its delete action, and
        // the main looper is idled so the confirmation dialog is up before confirm().
        swipeLeft(list, 1);
        findText(list, "删除").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm();
        assertEquals("2个收藏", text(favourites.findViewById(R.id.txt_collection_num), R.id.txt_collection_num));
        assertEquals("[C公司, A公司]", names(store.getCompanyList()).toString());

        // After the deletion, row 1 is A公司, so the company page that starts must carry id 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent company = started(favourites);
        assertEquals(CompanyCityDetailActivity.class.getName(), company.getComponent().getClassName());
        assertEquals(1, ((Company) company.getSerializableExtra("company")).id);

        click(favourites, R.id.txt_clear);
        confirm();
        assertEquals("0个收藏", text(favourites.findViewById(R.id.txt_collection_num), R.id.txt_collection_num));
        assertEquals(0, list.getAdapter().getCount());
        assertNull(store.getCompanyList());

        screen.pause().stop().destroy(); // its request queue stops with it
        waitFor(() -> volleyThreads() <= threads);
    }

    /** Newest first; a company already stored is not added again; removal keeps the others' order and times; removing the last leaves none. */
    @Test
    public void storeOrdersAndRemovesFavourites() throws Exception {
        SharePreferenceStore store = favour("A公司", "B公司", "C公司", "D公司");
        // Index 3 is the oldest favourite, A公司; its time is kept to show that storing it again
        // does not renew it.
        long stored = store.getCompanyList().get(3).collectionTime;
        // The helper builds a new store on the same app preferences, so the duplicate check has to
        // rely on stored data, not on the instance.
        favour("A公司");
        assertEquals("[D公司, C公司, B公司, A公司]", names(store.getCompanyList()).toString());
        assertEquals(stored, store.getCompanyList().get(3).collectionTime);

        long newest = store.getCompanyList().get(0).collectionTime;
        // Removes C公司 from the middle; the others keep their order and their original times.
        store.removeCompany(store.getCompanyList().get(1));
        assertEquals("[D公司, B公司, A公司]", names(store.getCompanyList()).toString());
        assertEquals(newest, store.getCompanyList().get(0).collectionTime);
        assertEquals(stored, store.getCompanyList().get(2).collectionTime);
        favour("E公司");
        assertEquals("[E公司, D公司, B公司, A公司]", names(store.getCompanyList()).toString());

        for (Company company : store.getCompanyList()) {
            store.removeCompany(company);
        }
        // Once nothing is left, the store returns null rather than an empty list.
        assertNull(store.getCompanyList());
    }
}
