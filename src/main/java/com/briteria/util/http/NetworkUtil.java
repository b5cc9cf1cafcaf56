/*
 * Reads the device's network state through ConnectivityManager and the proxy settings through
 * system properties. It also reads one query parameter out of a URL. The network checks return
 * false for a null context instead of failing.
 */
package com.briteria.util.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/** State of the device's network connection. */
public class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active. Both callers check for that.
        return cm.getActiveNetworkInfo();
    }

    /** True when some network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        NetworkInfo info = activeNetwork(context);
        // A network can exist but still be connecting. Only a connected one counts.
        return info != null && info.isConnected();
    }

    /** True when the connected network is Wi-Fi. */
    public static boolean isWifi(Context context) {
        if (context == null) {
            return false;
        }
        NetworkInfo info = activeNetwork(context);
        // Mobile data and any other type give false, even when connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The host of the HTTP proxy in use (the host HTTP authentication is kept for), or null
     * when the connection goes direct.
     */
    public static String getHttpAuthUser(Context context) {
        // Reads the JVM's http.proxyHost property, not the Android settings. An empty value counts
        // as no proxy.
        String host = System.getProperty("http.proxyHost");
        return host == null || host.length() == 0 ? null : host;
    }

    /** The value of query parameter name in url, or "" when absent. */
    public static String extractParam(String url, String name) {
        // Uri decodes the value. Example: with "a=1&b=x%20y", name "b" gives "x y".
        String value = Uri.parse(url).getQueryParameter(name);
        // An absent parameter and an empty one both give "".
        return value == null ? "" : value;
    }
}
