// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.util.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The app's one preference store: the default shared preferences. */
public class MyPreferenceManager {

    /**
     * The package's default preferences file, the same one the settings screens use. Every method
     * below goes through it.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String readString(Context context, String key, String def) {
        // def is returned only when the key is absent. A key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return getSharedPreferences(context).getString(key, def);
    }

    public static int readInt(Context context, String key, int def) {
        return getSharedPreferences(context).getInt(key, def);
    }

    public static long readLong(Context context, String key, long def) {
        return getSharedPreferences(context).getLong(key, def);
    }

    public static boolean readBoolean(Context context, String key, boolean def) {
        return getSharedPreferences(context).getBoolean(key, def);
    }

    public static void writeString(Context context, String key, String value) {
        // commit writes before it returns, so a read straight after sees the value. The success
        // result is ignored.
        getSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static void writeInt(Context context, String key, int value) {
        // Stored as an int. Reading it back with readLong would therefore throw, not convert.
        getSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public static void writeLong(Context context, String key, long value) {
        getSharedPreferences(context).edit().putLong(key, value).commit();
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static void remove(Context context, String key) {
        // Once removed, every read returns its default. For FIRST_INIT_DATA_KEY that default is
        // true.
        getSharedPreferences(context).edit().remove(key).commit();
    }
}
