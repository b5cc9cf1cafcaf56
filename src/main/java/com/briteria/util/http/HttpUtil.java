package com.briteria.util.http;

import android.content.Context;
import android.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** Plain HTTP calls to the app server; bodies are read as text (UTF-8 unless the server names another charset). */
public class HttpUtil {

    private static final String TAG = "HttpUtil";
    public static final int CONNECT_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 20000;
    private static final String DEFAULT_CHARSET = "UTF-8";

    /** GET url; the body, or null when the request fails or the status is not 2xx. */
    public static String get(Context context, String url) {
        return text(url, null);
    }

    /**
     * POST params (NameValuePairs, may be null) form-encoded in UTF-8 to url; the body, or null
     * when the request fails or the status is not 2xx.
     */
    public static String doPost(Context context, String url, List params) {
        return text(url, params == null ? "" : URLEncodedUtils.format((List<? extends NameValuePair>) params, DEFAULT_CHARSET));
    }

    /** GET url into memory as bytes; null on failure. */
    public static byte[] getBytes(String url) {
        return request(url, null, null);
    }

    /** A connection to url with the app's timeouts and no cache (DownloadManager's too). */
    public static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    private static String text(String url, String form) {
        String[] charset = new String[1];
        byte[] body = request(url, form, charset);
        try {
            return body == null ? null : new String(body, charset[0]);
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, url + " answered in " + charset[0]);
            return null;
        }
    }

    /**
     * GET url, or POST form (form-encoded) when form is not null; the body of a 2xx answer, or null.
     * charset[0], when given, gets the answer's charset.
     */
    private static byte[] request(String url, String form, String[] charset) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            if (form != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                byte[] data = form.getBytes(DEFAULT_CHARSET);
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w(TAG, url + " answered " + code);
                return null;
            }
            if (charset != null) {
                charset[0] = charsetOf(conn.getContentType());
            }
            InputStream in = conn.getInputStream();
            try {
                return readAll(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, (form == null ? "GET " : "POST ") + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        return DEFAULT_CHARSET;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
