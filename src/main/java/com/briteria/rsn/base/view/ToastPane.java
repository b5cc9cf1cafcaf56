// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.rsn.base.view;

import android.content.Context;

/** Shows a short message in the app's toast. */
public class ToastPane {

    /**
     * Passes the string resource id on to MyToast.toastStringId and does nothing else.
     */
    public static void show(Context context, int stringRes) {
        MyToast.toastStringId(context, stringRes);
    }
}
