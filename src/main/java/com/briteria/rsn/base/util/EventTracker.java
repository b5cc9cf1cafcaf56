/*
 * Writes each event to the Android log at info level as "eventId: label" under the tag
 * EventTracker; the context is not used and nothing else is sent or stored.
 */
package com.briteria.rsn.base.util;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for an outside usage-statistics service: events (an id and a label, e.g. "LIST" and
 * the column name) are only written to the log.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";

    public static void trackEvent(Context context, String eventId, String label) {
        Log.i(TAG, eventId + ": " + label);
    }
}
