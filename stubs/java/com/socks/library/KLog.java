// Stand-in for KLog (com.socks.library): the logging calls the app makes, written to android.util.Log.
package com.socks.library;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call logs the message alone and always logs, unlike KLog, which adds the calling class,
 * method and line and can be switched off with init.
 */
public class KLog {

    private static final String TAG = "KLog";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /** Logs the text, pretty-printed when it is a JSON object or array. */
    public static void json(String json) {
        String text = String.valueOf(json).trim();
        try {
            if (text.startsWith("{")) {
                text = new JSONObject(text).toString(4);
            } else if (text.startsWith("[")) {
                text = new JSONArray(text).toString(4);
            }
        } catch (JSONException e) {
            // not JSON: logged as it is
        }
        Log.d(TAG, text);
    }
}
