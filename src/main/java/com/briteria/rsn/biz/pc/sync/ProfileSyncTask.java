/*
 * Runs SyncManager.uploadProfile on a background thread, keeping only the application context so
 * no shorter-lived context such as an Activity stays referenced.
 */
package com.briteria.rsn.biz.pc.sync;

import android.content.Context;
import android.os.AsyncTask;

public class ProfileSyncTask extends AsyncTask<Object, Object, Object> {

    public ProfileSyncTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Object doInBackground(Object... params) {
        SyncManager.uploadProfile(context);
        return null;
    }

    private Context context;
}
