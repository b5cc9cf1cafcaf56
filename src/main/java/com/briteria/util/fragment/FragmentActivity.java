// Stand-in for the app's missing base framework class (written from what its callers use).
package com.briteria.util.fragment;

/** The app's fragment host: a support FragmentActivity. */
public class FragmentActivity extends android.support.v4.app.FragmentActivity {

    /** Hides the window's own action bar, if it has one (fragments draw their own bars). */
    public void hideActionBar() {
        android.app.ActionBar bar = getActionBar();
        if (bar != null) {
            bar.hide();
        }
    }
}
