/*
 * Blocking HTTP calls made with HttpURLConnection. get, doPost and getBytes all go through
 * request, which returns the body bytes of a 2xx answer and null for anything else. text turns
 * those bytes into a UTF-8 string. open sets the shared timeouts and is also used directly by
 * other code. None of these calls throws to its caller.
 */
package com.briteria.util.http;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;

/** Plain HTTP calls to the app server; bodies are read as UTF-8 text. */
public class HttpUtil {

    private static final String CHARSET = "UTF-8";

    /** GET url; the body, or null when the request fails or the status is not 2xx. */
    public static String get(Context context, String url) {
        // The context is not used. The result depends only on the URL.
        return text(url, null);
    }

    /**
     * POST params (NameValuePairs, may be null) form-encoded in UTF-8 to url; the body, or null
     * when the request fails or the status is not 2xx.
     */
    public static String doPost(Context context, String url, List params) {
        // A null params list sends an empty form. The call is still a POST, because the form is ""
        // and not null.
        return text(url, params == null ? "" : URLEncodedUtils.format((List<? extends NameValuePair>) params, CHARSET));
    }

    /** GET url into memory as bytes; null on failure. */
    public static byte[] getBytes(String url) {
        // Returns the raw bytes, so binary bodies such as pictures are not run through the
        // charset.
        return request(url, null);
    }

    /** A connection to url with the app's timeouts and no cache (DownloadManager's too). */
    public static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // A 15-second limit on connecting and a 20-second limit on each read. A timeout throws
        // inside request, which then gives null.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(20000);
        // Turns off the platform's response cache, so each call really reaches the server.
        conn.setUseCaches(false);
        return conn;
    }

    private static String text(String url, String form) {
        byte[] body = request(url, form);
        // A null body stays null, so callers can tell a failure from an empty answer ("").
        return body == null ? null : new String(body, Charset.forName(CHARSET));
    }

    /** GET url, or POST form (form-encoded) when form is not null; the body of a 2xx answer, or null. */
    private static byte[] request(String url, String form) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            if (form != null) {
                // The method and setDoOutput must be set before getOutputStream. Opening the
                // stream connects the request.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(form.getBytes(CHARSET));
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            // Example: 304 or 404 gives null. Only 200 to 299 is read.
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return readAll(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure gives null: a bad URL, connecting, writing or reading. The caller cannot
            // tell these cases apart.
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including after an early return, so the connection is always
                // released.
                conn.disconnect();
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Copies 8192-byte chunks until read returns -1 at the end of the stream. The whole body
        // is held in memory.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
