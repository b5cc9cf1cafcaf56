// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.rsn.base.c;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/** A dialog fragment of the app, shown over an activity under its class name as tag. */
public class DefaultDialogFragment extends DialogFragment {

    public void showDialog(FragmentActivity activity) {
        // Uses the class name as tag. commitAllowingStateLoss lets the dialog show even after the
        // activity has saved its state, in which case the dialog is not part of that saved state.
        activity.getSupportFragmentManager().beginTransaction()
                .add(this, getClass().getName()).commitAllowingStateLoss();
    }
}
