/*
 * Volley GET request whose query string is built from the parameter map before the request is
 * created. Its reply body is parsed as one JSON object and handed to the listener. Parsing runs on
 * a Volley worker thread, and deliverResponse runs afterwards on the delivery thread.
 */
package com.tordario.keithwang.logistics.http;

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

public class HdGetRequest extends Request<JSONObject> {

	private Response.Listener<JSONObject> mListener;
	private Map<String, String> mMap;

	public HdGetRequest(String url, Map<String, String> map,
					Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// The encoded URL must reach super() because Volley fixes a request's URL in its
		// constructor.
		super(Method.GET, EncoderParameterUtil.getGetRequestUrl(url, map), errorListener);
		KLog.e("call requestUrl = " + getUrl() + ", params : " + map);
		this.mListener = listener;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header; HttpHeaderParser falls back to its
			// default charset when none is named.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Cache headers are parsed so Volley's cache can reuse the reply. A body that is not a
			// JSON object, such as a top-level array, throws JSONException and becomes a
			// ParseError.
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
