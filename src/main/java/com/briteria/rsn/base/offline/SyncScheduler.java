/*
 * Limits the automatic offline download to once a day, using its own key in LoadTimeStore.
 */
package com.briteria.rsn.base.offline;

import android.content.Context;

import com.briteria.rsn.base.util.LoadTimeStore;

/** Decides when the automatic offline download runs: at most once a day. */
public class SyncScheduler {

    private static final String KEY = "offline_download_time";
    private static final int INTERVAL_MINUTES = 24 * 60;

    /** True (and the run is recorded) when the last automatic download is a day old or never happened. */
    public static boolean shouldStartDownload(Context context) {
        if (LoadTimeStore.isExpired(context, KEY, INTERVAL_MINUTES)) {
            // The time is recorded as soon as the check passes, before any download runs, so a run
            // that later fails still waits a full day.
            LoadTimeStore.saveLoadTime(context, KEY);
            return true;
        }
        return false;
    }
}
