// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.util.fragment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import android.os.Bundle;

/** Hands an object from a fragment to its re-created instance (saveState / getSavedState). */
public class RetainedStates {
    /**
     * The only thing put into the Bundle is this key's value, a UUID string. The object itself
     * stays in memory.
     */
    private static final String KEY = "fragment_retained_state";
    /**
     * Shared by the whole process. An entry stays until take removes it, so each state is handed
     * over at most once.
     */
    private static final Map<String, Object> sStates = new HashMap<String, Object>();

    /**
     * A null state stores nothing and leaves outState without a key. take then returns null.
     */
    public static synchronized void put(Bundle outState, Object state) {
        if (state != null) {
            String key = UUID.randomUUID().toString();
            sStates.put(key, state);
            outState.putString(KEY, key);
        }
    }

    public static synchronized Object take(Bundle savedInstanceState) {
        // Returns null when there is no bundle or no key. It also returns null when the map lost
        // the entry, for example in a new process, because the map lives only in memory.
        return savedInstanceState == null ? null : sStates.remove(savedInstanceState.getString(KEY));
    }
}
