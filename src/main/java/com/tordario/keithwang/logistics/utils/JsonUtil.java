/*
 * Reads typed values from a JSONObject without throwing. A null object or a missing or mistyped
 * key gives a default: null for strings, false for booleans, and -1 for ints and longs. Each
 * failure is logged together with the key and the whole object.
 */
package com.tordario.keithwang.logistics.utils;

import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static String getString(JSONObject obj, String key) {
        String result = null;

        if (obj == null) {
            return result;
        }

        try {
            // getString throws when the key is absent, so a missing key leaves result as null.
            result = obj.getString(key);
        } catch (JSONException e) {
            KLog.w("getString excpetion :  key = " + key + ", jsonObject: " + obj.toString());
            e.printStackTrace();
        }
        return result;
    }

    public static boolean getBoolean(JSONObject obj, String key) {
        boolean result = false;

        if (obj == null) {
            return false;
        }

        try {
            result = obj.getBoolean(key);
        } catch (JSONException e) {
            KLog.w("getString excpetion :  key = " + key + ", jsonObject: " + obj.toString());
            e.printStackTrace();
        }
        return result;
    }

    public static int getInt(JSONObject obj, String key) {
        // Callers cannot tell a stored -1 from a missing key; for example, a line with no "lineid"
        // gets -1 as its id.
        int result = -1;

        if (obj == null) {
            return result;
        }

        try {
            result = obj.getInt(key);
        } catch (JSONException e) {
            KLog.w("getInt excpetion :  key = " + key + ", jsonObject: " + obj.toString());
            e.printStackTrace();
        }
        return result;
    }

    public static long getLong(JSONObject obj, String key) {
        long result = -1;

        if (obj == null) {
            return result;
        }

        try {
            result = obj.getLong(key);
        } catch (JSONException e) {
            KLog.w("getInt excpetion :  key = " + key + ", jsonObject: " + obj.toString());
            e.printStackTrace();
        }
        return result;
    }
}
