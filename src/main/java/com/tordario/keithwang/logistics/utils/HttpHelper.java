/*
 * Uploads a picture to the server's ToImg endpoint with a plain HttpURLConnection POST. It returns
 * the raw reply text for the caller to parse.
 */
package com.tordario.keithwang.logistics.utils;

import com.tordario.keithwang.logistics.http.HttpUrlConstant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpHelper {

    /**
     * Posts the picture (base64) to ToImg and returns the reply's text, a JSON object whose data
     * holds the new picture's id. Blocking, so call it off the main thread. The second argument
     * is not used (callers pass null).
     */
    public static String uploadImage(String base64, Object tag) throws Exception {
        URL url = new URL(HttpUrlConstant.HOST + "/HomeIndex/ToImg");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Form encoding: the body is a single field, Pic, whose value is the URL-encoded
            // base64 text.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Encoding is needed because base64 contains + and =, and a form decoder would turn +
            // into a space.
            byte[] body = ("Pic=" + URLEncoder.encode(base64, "UTF-8")).getBytes("UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            // getInputStream throws IOException on an HTTP error status, so a failed upload comes
            // back as an exception, not as reply text.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Reads to the end of the stream in 4096-byte chunks, so the whole reply is held in
            // memory.
            while ((len = in.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            in.close();
            return baos.toString("UTF-8");
        } finally {
            // Runs even when writing or reading throws, so the connection is released in every
            // case.
            conn.disconnect();
        }
    }
}
