// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.util.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/** A fragment of the app. The host activity offers it key presses first. */
public abstract class MyFragment extends Fragment implements KeyHandler {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // By default every key press is passed on to the host activity. A subclass overrides this
        // to use a key itself.
        return false;
    }
}
