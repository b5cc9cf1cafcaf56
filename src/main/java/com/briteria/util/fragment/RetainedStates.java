// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.util.fragment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import android.os.Bundle;

/**
 * Hands an object from a fragment to its re-created instance (saveState / getSavedState). Each save
 * replaces what the same fragment kept before, so saves of a fragment that is never re-created do
 * not pile up.
 */
public class RetainedStates {
    private static final String KEY = "fragment_retained_state";
    private static final Map<String, Object> sStates = new HashMap<String, Object>();
    /** The key each fragment last kept its state under; weak, so that it goes with the fragment. */
    private static final Map<Object, String> sKeys = new WeakHashMap<Object, String>();

    public static synchronized void put(Object owner, Bundle outState, Object state) {
        sStates.remove(sKeys.remove(owner));
        if (state != null) {
            String key = UUID.randomUUID().toString();
            sStates.put(key, state);
            sKeys.put(owner, key);
            outState.putString(KEY, key);
        }
    }

    public static synchronized Object take(Bundle savedInstanceState) {
        return savedInstanceState == null ? null : sStates.remove(savedInstanceState.getString(KEY));
    }
}
