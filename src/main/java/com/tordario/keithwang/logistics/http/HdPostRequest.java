/*
 * Volley POST request that sends the parameter map as the form-encoded body and parses the reply
 * as one JSON object for the listener. The map is held until Volley calls getParams while building
 * the body.
 */
package com.tordario.keithwang.logistics.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HdPostRequest extends Request<JSONObject> {

	private Response.Listener<JSONObject> mListener;
	private Map<String, String> mMap;

	public HdPostRequest(String url, Map<String, String> map, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		KLog.v("call url : " + url + ", params : " + map);
		this.mListener = listener;
		this.mMap = map;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley encodes these pairs into the request body; with a null or empty map it sends no
		// body.
		return mMap;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, with HttpHeaderParser's default used
			// when none is named.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// A reply that is not a JSON object, or has an unknown charset, is turned into a
			// ParseError for the error listener.
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}

}
