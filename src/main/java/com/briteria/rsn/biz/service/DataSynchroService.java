/*
 * Runs once per delivered intent on IntentService's worker thread and, only when an account is
 * logged in, hands DealData the stored account uid to upload.
 */
package com.briteria.rsn.biz.service;

import android.app.IntentService;
import android.content.Intent;

import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.util.pref.MyPreferenceManager;

/**
 * Periodic usage-record sync, run by the alarm AdActivity.startPendingIntent sets: for a
 * logged-in account it uploads the click history and counters (DealData.saveData), as
 * ListenAppRunService does on exit.
 */
public class DataSynchroService extends IntentService {
    public DataSynchroService() {
        // The string names the worker thread.
        super("DataSynchroService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (AccountManager.isLogin(this)) {
            // The uid falls back to "" when the preference is missing, even though the login check
            // has passed.
            DealData.saveData(this, MyPreferenceManager.readString(this, "accountuid", ""));
        }
    }
}
