/*
 * Runs SyncManager.retrySync on a background thread with the application context; that call either
 * re-sends failed subscriptions or pulls newer ones.
 */
package com.briteria.rsn.biz.pc.sync;

import android.content.Context;
import android.os.AsyncTask;

public class RetrySyncTask extends AsyncTask<Object, Object, Object> {

    private Context context;

    public RetrySyncTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Object doInBackground(Object... params) {
        SyncManager.retrySync(context);
        return null;
    }
}
