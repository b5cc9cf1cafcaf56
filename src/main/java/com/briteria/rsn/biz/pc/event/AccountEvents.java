/*
 * Counts score events of the logged-in user in shared preferences. report adds one point to a
 * single pending total, but skips users with no id and repeats of once-only events.
 * clearPendingScore and logout drop that total.
 */
package com.briteria.rsn.biz.pc.event;

import android.content.Context;

import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.util.pref.MyPreferenceManager;

/**
 * Score events of the logged-in user (login, first login, nickname, vote...). Each event adds a
 * point to the pending score, which SyncManager.uploadScore would send to the server and then clear;
 * but only ScoreSyncTask calls it, and nothing in the app starts that task, so the score is built up
 * and never sent.
 * A "..._first_key" event counts once per account.
 */
public class AccountEvents {

    private static final String PENDING_SCORE = "pending_score";

    public static void report(Context context, String key) {
        String uid = AccountManager.getUserId(context);
        if (uid.length() == 0) {
            return;
        }
        if (key.endsWith("_first_key")) {
            // The done flag is kept per account: key "nick_first_key" with uid "42" gives
            // "nick_first_key_42", so another account on the device can still earn the point.
            String doneKey = key + "_" + uid;
            if (MyPreferenceManager.readBoolean(context, doneKey, false)) {
                return;
            }
            // Marked done before the point is added, so a second call for this account returns at
            // the check above.
            MyPreferenceManager.writeBoolean(context, doneKey, true);
        }
        MyPreferenceManager.writeInt(context, PENDING_SCORE, getPendingScore(context) + 1);
    }

    public static int getPendingScore(Context context) {
        return MyPreferenceManager.readInt(context, PENDING_SCORE, 0);
    }

    public static void clearPendingScore(Context context) {
        MyPreferenceManager.remove(context, PENDING_SCORE);
    }

    /** The score not yet sent belongs to the account that logged out. */
    public static void logout(Context context) {
        clearPendingScore(context);
    }
}
