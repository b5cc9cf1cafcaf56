// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.util.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The app's fragment host: a support FragmentActivity. */
public class FragmentActivity extends android.support.v4.app.FragmentActivity {

    /** A layout's <fragment> tag goes to the support library's fragments, not the platform's. */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // The inflater calls this four-argument form first. Sending "fragment" to the
        // three-argument form lets the support FragmentActivity build the fragment.
        if ("fragment".equals(name)) {
            return onCreateView(name, context, attrs);
        }
        // Every other tag takes the normal inflation path.
        return super.onCreateView(parent, name, context, attrs);
    }

    /** Hides the window's own action bar, if it has one (fragments draw their own bars). */
    public void hideActionBar() {
        // getActionBar gives null when the window's theme has no action bar. In that case nothing
        // is hidden.
        android.app.ActionBar bar = getActionBar();
        if (bar != null) {
            bar.hide();
        }
    }
}
