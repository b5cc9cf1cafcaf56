// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.util.fragment;

import android.view.KeyEvent;

/** A fragment that may use a key press before its activity does (BaseActivity offers it). */
public interface KeyHandler {
    /**
     * Returning true means the fragment used the press. Returning false leaves the press to the
     * activity.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);
}
