/*
 * Stores, per URL, the last time its answer was usable, in a SharedPreferences file of its own.
 * HttpLoader compares this time with a maximum age to decide whether to reuse a cached body.
 * HttpManager.clearCache removes every record.
 */
package com.briteria.util.http;

import android.content.Context;
import android.content.SharedPreferences;

/** Remembers when a request last gave a usable answer, so HttpLoader may reuse its cached body. */
public class RequestRecorder {

    /**
     * Kept apart from the default preferences, so clearing it leaves the user settings alone.
     */
    static final String PREFS = "http_request_record";

    static SharedPreferences prefs(Context context) {
        // Uses the application context, so callers with any Context share the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Records url as answered now. */
    public static void record(Context context, String url) {
        // The key is the full URL string. commit writes before it returns, so the next read sees
        // the new time.
        prefs(context).edit().putLong(url, System.currentTimeMillis()).commit();
    }

    /** When url was last recorded (ms), or 0 if never. */
    public static long getRecordTime(Context context, String url) {
        // 0 stands for never recorded. HttpLoader treats 0 as not fresh.
        return prefs(context).getLong(url, 0L);
    }
}
