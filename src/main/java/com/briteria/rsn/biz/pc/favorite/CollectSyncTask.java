/*
 * AsyncTask that runs CollectSync.runSyncFromContext on its background thread with the application
 * context, ignoring its arguments and returning null.
 */
package com.briteria.rsn.biz.pc.favorite;

import android.content.Context;
import android.os.AsyncTask;

public class CollectSyncTask extends AsyncTask {

    private Context appContext;

    public CollectSyncTask(Context context){
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        CollectSync.runSyncFromContext(appContext);
        return null;
    }
}
