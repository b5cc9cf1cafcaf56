/*
 * On a background thread, reports the "score_continuous15_key" account event and then calls
 * SyncManager.uploadScore, which sends and clears the pending score; only the application context
 * is held.
 */
package com.briteria.rsn.biz.pc.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.briteria.rsn.biz.pc.event.AccountEvents;

public class ScoreSyncTask extends AsyncTask<Object, Object, Object> {

    private Context context;
    
    public ScoreSyncTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Object doInBackground(Object... params) {
        AccountEvents.report(context, "score_continuous15_key");
        SyncManager.uploadScore(context);
        return null;
    }

}
