/*
 * Stores timestamps as formatted strings in a private preferences file, one per key, and answers
 * age checks by parsing them back and comparing with the current clock. Callers pass their own key
 * and interval. The overloads without an interval use REFRESH_INTERVAL_MINUTES, and the exit time
 * is stored as just another key.
 */
package com.briteria.rsn.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.briteria.util.charset.CharsetUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * When things were last loaded: per-key load times ("yyyy-MM-dd HH:mm:ss") and the time the
 * app was last left, kept in their own preferences file.
 */
public class LoadTimeStore {

    private static final String PREFS = "load_time_store";
    private static final String KEY_EXIT_TIME = "app_exit_time";
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** A list is reloaded from the server when its last load is older than this. */
    public static final int REFRESH_INTERVAL_MINUTES = 30;

    private static SharedPreferences prefs(Context context) {
        // Always the application context's preferences, so every caller sees the same file
        // whatever context it holds.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveLoadTime(Context context, String key, Date time) {
        // commit writes synchronously, so a check made right after saving sees the new time.
        prefs(context).edit().putString(key, new SimpleDateFormat(FORMAT).format(time)).commit();
    }

    public static void saveLoadTime(Context context, String key) {
        saveLoadTime(context, key, new Date());
    }

    /** Forgets key's load time, so the next check reloads. */
    public static void clear(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    private static Date getLoadTime(Context context, String key) {
        String s = prefs(context).getString(key, null);
        if (s == null) {
            return null;
        }
        try {
            // An unparseable stored value is treated like a missing one, so isExpired reports that
            // key as expired.
            return new SimpleDateFormat(FORMAT).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /** True when key was never loaded or its last load is more than minutes old. */
    public static boolean isExpired(Context context, String key, int minutes) {
        Date time = getLoadTime(context, key);
        if (time == null) {
            return true;
        }
        // The L suffixes make the limit a long before the multiplication. 30 minutes is 1,800,000
        // ms, and a load exactly that old is not yet expired because the test is strictly greater.
        return System.currentTimeMillis() - time.getTime() > minutes * 60L * 1000L;
    }

    /** True when a reload from the server is due for key (see REFRESH_INTERVAL_MINUTES). */
    public static boolean hasCache(Context context, String key) {
        return isExpired(context, key, REFRESH_INTERVAL_MINUTES);
    }

    /** Remembers now as the time the app was left. */
    public static void saveExitTime(Context context) {
        saveLoadTime(context, KEY_EXIT_TIME);
    }

    /** True when the app was never left before or was left more than REFRESH_INTERVAL_MINUTES ago. */
    public static boolean isExpired(Context context) {
        return isExpired(context, KEY_EXIT_TIME, REFRESH_INTERVAL_MINUTES);
    }

    /** "上次更新：" and how long ago key was loaded; "" when it never was. */
    public static CharSequence getRefreshTimeText(Context context, String key) {
        String time = prefs(context).getString(key, null);
        // The raw stored string, not a parsed Date, is handed to CharsetUtils for the elapsed-time
        // text.
        if (time == null) {
            return "";
        }
        return "上次更新：" + CharsetUtils.getRefrashTimeStr(time);
    }
}
