package com.tordario.keithwang.logistics.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ParseUtils.
 * 
 */
public class ParseUtils {

	/** The Constant HTTP_RESPONSE_STATE_NORMAL. */
	public static final int HTTP_RESPONSE_STATE_NORMAL = 0;// state==0正常

	/** The Constant HTTP_RESPONSE_STATE_ERROR. */
	public static final int HTTP_RESPONSE_STATE_ERROR  = 2;// state==0正常 2异常

	/** 返回数字代号响应 */
	private static final String Res_Field_Code    = "code" ;

	private static final String Res_Field_State    = "state" ;

	/** 返回信息响应 */
	private static final String Res_Field_Message = "Message" ;

	/** 返回数据字段 */
	private static final String Res_Data          = "data" ;

	public static int responseParse(JSONObject obj) {
		// 9999 is returned when "code" is missing or not an int, so it can never be mistaken for
		// the normal state 0.
		int code = 9999;
		try {
			code = obj.getInt(Res_Field_Code);
		} catch (JSONException e) {
		}
		return code;
	}

	public static int responseParseQx(JSONObject obj) {
		// 0 is returned when "qx" is missing or not an int.
		int qx = 0;
		try {
			qx = obj.getInt("qx");
		} catch (JSONException e) {
		}
		return qx;
	}

	/**
	 * 将Json 对象中的 错误信息解析出来 .<br>
	 * 
	 * @param jsonObject
	 * @return the string
	 */
	public static String responseParseMsg(JSONObject jsonObject) {
		// This default is returned when the field is absent; the key is "Message", with a capital
		// M.
		String msg = "服务器异常,请稍后重试!";
		try {
			msg = jsonObject.getString(Res_Field_Message);
		} catch (JSONException e) {
		}
		return msg;
	}

	/**
	 * 将Json 对象中的 正确结果对象解析出来<br>
	 * 
	 * @param jsonObject
	 * @return the jsonArray
	 * @throws JSONException
	 *             if neither "data" nor "Data" holds an array.
	 */
	public static JSONArray responseParseToJsonArray(JSONObject jsonObject) throws JSONException {
		JSONArray array = null;
		try {
			// The lowercase key is tried first; if "Data" also fails, that exception reaches the
			// caller.
			array = jsonObject.getJSONArray(Res_Data);
		} catch (JSONException e) {
			// 兼容首字母大写的字段名
			array = jsonObject.getJSONArray("Data");
		}
		return array;
	}

	/**
	 * 将Json 对象中的 正确结果对象解析出来 .<br>
	 * 
	 * @param jsonObject
	 * @return the jsonObject
	 * @throws JSONException
	 *             if neither "data" nor "Data" holds an object.
	 */
	public static JSONObject responseParseToJsonObject(JSONObject jsonObject) throws JSONException {
		JSONObject object = null;
		try {
			// Same fallback order as the array version; a failed "Data" lookup reaches the caller.
			object = jsonObject.getJSONObject(Res_Data);
		} catch (JSONException e) {
			// 兼容首字母大写的字段名
			object = jsonObject.getJSONObject("Data");
		}
		return object;
	}
}
