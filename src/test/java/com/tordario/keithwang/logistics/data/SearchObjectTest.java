/*
 * Checks how SearchObject.getSearchObjectList splits a company list into rows. It builds companies
 * with ids 0 to n-1, renders the returned rows as a compact string and compares that string with
 * the expected layouts.
 */
package com.tordario.keithwang.logistics.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SearchObjectTest {

    /** The rows built from n companies, a single as "i", a pair as "i+j". */
    private static String rows(int n) {
        List<Company> companies = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Company company = new Company();
            company.id = i;
            companies.add(company);
        }
        StringBuilder rows = new StringBuilder();
        for (SearchObject row : SearchObject.getSearchObjectList(companies)) {
            // A space goes before every row but the first, and a TYPE_TWO row adds its right
            // company's id after a plus, so six companies render as "0 1+2 3 4+5".
            rows.append(rows.length() == 0 ? "" : " ").append(row.leftCompany.id)
                    .append(row.type == SearchObject.TYPE_TWO ? "+" + row.rightCompany.id : "");
        }
        return rows.toString();
    }

    /** No list for none; up to three as given; then a single and a pair per three, leftovers single. */
    @Test
    public void rowsAlternateSingleAndPair() {
        assertNull(SearchObject.getSearchObjectList(new ArrayList<Company>()));
        assertEquals("0", rows(1));
        assertEquals("0+1", rows(2));
        assertEquals("0 1+2", rows(3));
        assertEquals("0 1+2 3 4+5", rows(6));
        assertEquals("0 1+2 3 4+5 6", rows(7));
        assertEquals("0 1+2 3 4+5 6 7", rows(8));
    }
}
