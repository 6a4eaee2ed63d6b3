/*
 * Builds GET request URLs by encoding a parameter map into the query string.
 */
package com.tordario.keithwang.logistics.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds a GET url from a base url and its parameters.
 */
public class EncoderParameterUtil {

	/**
	 * Appends the map's pairs, URL-encoded in UTF-8, as the query: after "?", or after "&" when
	 * the url has a query already. A null or empty map leaves the url unchanged.
	 */
	public static String getGetRequestUrl(String url, Map<String, String> map) {
		if (map == null || map.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		sb.append(url.contains("?") ? "&" : "?");
		boolean first = true;
		// Pairs are written in the map's own iteration order, so a HashMap gives no fixed order.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (!first) {
				sb.append("&");
			}
			first = false;
			sb.append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	/**
	 * A null value is sent as the text "null".
	 */
	private static String encode(String value) {
		try {
			// Java requires every platform to support UTF-8, so this catch is not reached in
			// practice.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
