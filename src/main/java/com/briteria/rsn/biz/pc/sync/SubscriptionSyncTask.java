/*
 * Runs SyncManager.syncSubscriptions on a background thread; the first execute argument is the
 * forceSync flag.
 */
package com.briteria.rsn.biz.pc.sync;

import android.content.Context;
import android.os.AsyncTask;

public class SubscriptionSyncTask extends AsyncTask<Boolean, Object, Object> {

    public SubscriptionSyncTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Object doInBackground(Boolean... params) {
        // Needs at least one non-null Boolean argument, or the indexing or unboxing here throws.
        SyncManager.syncSubscriptions(context, params[0]);
        return null;
    }

    private Context context;
}
