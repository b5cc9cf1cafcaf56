/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves. It has only
 * the members the app calls. Instead of locating the device it delivers the location held in the
 * settings "location_province", "location_city" and "location_district" (default preferences),
 * once per start(), on the main thread; with no "location_city" set it delivers a fix without
 * names (a failed fix).
 */
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    public static final String PREF_PROVINCE = "location_province";
    public static final String PREF_CITY = "location_city";
    public static final String PREF_DISTRICT = "location_district";

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** The options are ignored: the location comes from the settings. */
    public void setLocOption(LocationClientOption option) {
    }

    /**
     * The Baidu SDK's client keeps locating on the period set by setScanSpan; this stub ignores
     * that option and delivers a single fix per start() call.
     */
    public void start() {
        started = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String city = prefs.getString(PREF_CITY, null);
        final BDLocation location = new BDLocation(prefs.getString(PREF_PROVINCE, null), city,
                prefs.getString(PREF_DISTRICT, null));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
