/*
 * Checks DateUtils' day and date-time parsers by formatting their results back with a full
 * pattern, and bounds the fallback results between two clock readings.
 */
package com.tordario.keithwang.logistics.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    /** Messages are grouped by parseToDay's day, feedback by parseToDate's time; empty or unparsable text is now. */
    @Test
    public void parsesDayOrTimeAndFallsBackToNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals("2026-12-01 00:00:00", format.format(DateUtils.parseToDay("2026-12-01")));
        // A time after the day is dropped, so 08:30:05 becomes midnight of the same day.
        assertEquals("2026-12-01 00:00:00", format.format(DateUtils.parseToDay("2026-12-01 08:30:05")));
        assertEquals("2026-12-01 08:30:05", format.format(DateUtils.parseToDate("2026-12-01 08:30:05")));

        long before = System.currentTimeMillis();
        // parseToDate needs the time as well: a date alone falls back to now, as do null, empty
        // text and the slash form.
        Date[] now = {DateUtils.parseToDay(""), DateUtils.parseToDay("12/01/2026"),
                DateUtils.parseToDate(null), DateUtils.parseToDate("2026-12-01")};
        long after = System.currentTimeMillis();
        for (Date date : now) {
            assertTrue(date.getTime() >= before && date.getTime() <= after);
        }
    }
}
