// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.util.sys;

import android.content.Context;

import com.briteria.rsn.R;
import com.briteria.util.pref.MyPreferenceManager;

/**
 * Where the app server is. The base URL is the preference "server_url" (default: string resource
 * base_server_url); the area code is the preference "server_area" (default: base_server_area).
 * Every server URL of the app is built from these.
 */
public class SystemInfo {
    /**
     * Writing this preference moves every server call to another host. The tests set it to their
     * stub server.
     */
    public static final String PREF_SERVER_URL = "server_url";
    public static final String PREF_SERVER_AREA = "server_area";

    /** The server's base URL, without a trailing "/". */
    public static String getUpdateUrl(Context context) {
        String url = MyPreferenceManager.readString(context, PREF_SERVER_URL, null);
        // A missing or blank preference falls back to the string resource.
        if (url == null || url.trim().length() == 0) {
            url = context.getString(R.string.base_server_url);
        }
        url = url.trim();
        // Removes every trailing slash, so a value ending in "//" loses both. Paths can then be
        // added as "/path".
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /** Prefix for the server's relative paths (images, videos): the same server. */
    public static String getServerUrl(Context context) {
        // Always the same value as getUpdateUrl.
        return getUpdateUrl(context);
    }

    /** The area code the server serves this install for; may be empty. */
    public static String getServerArea(Context context) {
        // The resource default applies only when the key is absent. A stored empty string is
        // returned as it is.
        return MyPreferenceManager.readString(context, PREF_SERVER_AREA,
                context.getString(R.string.base_server_area));
    }
}
