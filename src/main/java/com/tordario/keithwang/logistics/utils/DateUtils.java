/*
 * Turns server date strings into Date objects with fixed patterns. Empty input and unparseable
 * input both fall back to the current time, so callers never receive null.
 */
package com.tordario.keithwang.logistics.utils;

import android.text.TextUtils;

import com.socks.library.KLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static Date parseToDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return new Date();
        }
        return stringToDate(date,"yyyy-MM-dd HH:mm:ss");
    }

    public static Date stringToDate(String strTime,String formatType) {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        Date date = null;
        try {
            date = formatter.parse(strTime);
        } catch (ParseException e) {
            e.printStackTrace();
            KLog.w("call stringToDate parse exception.");
            // A parse failure is logged, and the current time is returned in place of a parsed
            // date.
            date = new Date();
        }
        return date;
    }

    public static Date parseToDay(String date) {
        if (TextUtils.isEmpty(date)) {
            return new Date();
        }

        return stringToDate(date,"yyyy-MM-dd");
    }

}
