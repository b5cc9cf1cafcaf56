// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.rsn.base.config;

import android.content.Context;

import com.briteria.util.sys.SystemInfo;

/** Vote server URLs, on the app server (SystemInfo). */
public class UrlConfig {

    public static String getVoteListUrl(Context context) {
        // Both URLs are built on every call from SystemInfo.getUpdateUrl plus a fixed path.
        return SystemInfo.getUpdateUrl(context) + "/nc/vote/init/all.html";
    }

    /** Callers append "=" + vote id + "&itemId=" + item ids. */
    public static String getVoteSubmitUrl(Context context) {
        // Ends right after the query key, so the appended text begins with its value.
        return SystemInfo.getUpdateUrl(context) + "/vote2/mobileVote.do?vote";
    }
}
