/*
 * Shows a two-button dialog built from the saved new-version JSON; confirming starts the update
 * service, and cancelling just closes the dialog.
 */
package com.briteria.rsn.biz.pc.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.briteria.rsn.R;
import com.briteria.rsn.biz.update.AppUpdateService;
import com.briteria.util.charset.CharsetUtils;
import com.briteria.util.pref.MyPreferenceManager;

import org.json.JSONObject;

/**
 * Offers the newer version the start-up config announced (preference "hasnewversion"); going on
 * starts AppUpdateService, which downloads it.
 */
public class UpdateAppDialog {

    public void showDialog(final Activity activity) {
        // An empty preference, or one that yields no JSON object, leaves json null, and the dialog
        // then shows an empty message.
        JSONObject json = CharsetUtils.toJsonObject(MyPreferenceManager.readString(activity, "hasnewversion", ""));
        String message = json == null ? "" : json.optString("content");
        // Falls back to the app_version string when the content field is empty or absent, since
        // optString returns "" for a missing key.
        if (TextUtils.isEmpty(message) && json != null) {
            message = json.optString("app_version");
        }
        new AlertDialog.Builder(activity).setTitle(R.string.biz_version_update_title).setMessage(message)
                .setPositiveButton(R.string.biz_version_update_do, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the activity as the context; the service does the download after
                        // the dialog is gone.
                        activity.startService(new Intent(activity, AppUpdateService.class));
                    }
                }).setNegativeButton(R.string.biz_version_update_cancel, null).show();
    }
}
