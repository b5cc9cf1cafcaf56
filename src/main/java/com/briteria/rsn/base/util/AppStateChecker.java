/*
 * Fixed feature switches: ads, the update check and the recommend entry always report on, push
 * always reports off, and the context argument is never read.
 */
package com.briteria.rsn.base.util;

import android.content.Context;

/**
 * Which optional parts of the app are switched on in this build: start-screen ads, the
 * version check, the recommend-to-friends entry. There is no push service, so its setting
 * row stays hidden.
 */
public class AppStateChecker {

    public static boolean isAdEnabled(Context context) {
        return true;
    }

    public static boolean isUpdateCheckEnabled(Context context) {
        return true;
    }

    public static boolean isRecommendEnabled(Context context) {
        return true;
    }

    public static boolean isPushEnabled(Context context) {
        return false;
    }
}
