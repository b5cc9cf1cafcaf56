// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.util.sys;

import java.util.regex.Pattern;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.briteria.util.pref.MyPreferenceManager;

/** Device facts. */
public class SysUtil {
    /** Preference that stays true until the first data set has been stored. */
    public static final String FIRST_INIT_DATA_KEY = "first_init_data";

    /**
     * Only a leading "1" followed by exactly ten more digits matches.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    public static boolean isTablet(Context context) {
        // The size bits of screenLayout are compared with LARGE, so both large and xlarge screens
        // count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isFirstInit(Context context) {
        // Defaults to true. Only a stored false, written elsewhere, ends the first-init state.
        return MyPreferenceManager.readBoolean(context, FIRST_INIT_DATA_KEY, true);
    }

    public static int getSDKINT() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isPlatform3OrGreat() {
        // API level 11 or higher. THREAD_POOL_EXECUTOR and executeOnExecutor in TaskExecutor need
        // that level.
        return Build.VERSION.SDK_INT >= 11;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** "width x height" of the screen in pixels, e.g. "480x800". */
    public static String getDisplaySizeStr(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Raw pixel counts in the current orientation, so width and height swap when the screen is
        // turned.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes "", so callers always get a string.
        return id == null ? "" : id;
    }

    public static boolean isSDCardMounted() {
        // True only when storage is mounted for writing. Read-only storage shows up in
        // isSDCardReadOnly instead.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSDCardReadOnly() {
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Tells whether the Wi-Fi radio is switched on, not whether it is connected.
        // NetworkUtil.isWifi answers the second question.
        return wm.isWifiEnabled();
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumberValid(String number) {
        // The input is trimmed first. So " 12345678901 " matches, but "123-4567-8901" and
        // "+112345678901" do not.
        return PHONE.matcher(number.trim()).matches();
    }
}
