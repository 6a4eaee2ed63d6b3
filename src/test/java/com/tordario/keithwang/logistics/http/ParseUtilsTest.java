/*
 * Checks how ParseUtils falls back on server replies, under Robolectric. The status, qx and
 * message readers return defaults when a field is absent or has the wrong type, and the data
 * readers try the lower-case key before the capitalised one.
 */
package com.tordario.keithwang.logistics.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseUtilsTest {

    /** A missing or non-numeric code is 9999 (never 0), a numeric string counts; qx defaults to 0; only "Message" is read. */
    @Test
    public void fallsBackForMissingOrMistypedFields() throws Exception {
        assertEquals(9999, ParseUtils.responseParse(new JSONObject("{}")));
        assertEquals(9999, ParseUtils.responseParse(new JSONObject("{\"code\":\"ok\"}")));
        assertEquals(2, ParseUtils.responseParse(new JSONObject("{\"code\":\"2\"}")));
        assertEquals(0, ParseUtils.responseParseQx(new JSONObject("{\"code\":0}")));
        assertEquals(0, ParseUtils.responseParseQx(new JSONObject("{\"qx\":\"yes\"}")));
        // A lower-case "message" key is ignored, so the generic server-error text comes back even
        // though a message is present.
        assertEquals("服务器异常,请稍后重试!", ParseUtils.responseParseMsg(new JSONObject("{\"message\":\"已存在\"}")));
        assertEquals("已存在", ParseUtils.responseParseMsg(new JSONObject("{\"Message\":\"已存在\"}")));
    }

    /** "data" of the wrong shape falls back to "Data"; when neither fits, the caller gets the exception. */
    @Test
    public void readsDataThenCapitalisedDataElseThrows() throws Exception {
        // Each key holds a different shape here, so each reader must skip the one of the wrong
        // type: the array reader takes the list under Data, and the object reader takes the object
        // under data.
        JSONObject both = new JSONObject("{\"data\":{\"id\":1},\"Data\":[{\"id\":2}]}");
        assertEquals(2, ParseUtils.responseParseToJsonArray(both).getJSONObject(0).getInt("id"));
        assertEquals(1, ParseUtils.responseParseToJsonObject(both).getInt("id"));
        assertEquals(3, ParseUtils.responseParseToJsonObject(new JSONObject("{\"Data\":{\"id\":3}}")).getInt("id"));
        // None of these leaves a usable object: an array under data with no Data, no keys at all,
        // and a null data next to a string Data.
        for (String json : new String[]{"{\"data\":[1]}", "{}", "{\"data\":null,\"Data\":\"x\"}"}) {
            try {
                ParseUtils.responseParseToJsonObject(new JSONObject(json));
                fail(json);
            } catch (JSONException expected) {
            }
        }
        try {
            ParseUtils.responseParseToJsonArray(new JSONObject("{\"data\":{}}"));
            fail();
        } catch (JSONException expected) {
        }
    }
}
