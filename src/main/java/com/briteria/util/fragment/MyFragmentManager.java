// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.util.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Puts a "start fragment" on an intent; BaseActivity hosts the fragment named there. So any
 * fragment can be shown in an activity.
 */
public class MyFragmentManager {
    /**
     * The three extra keys are read back only by the getStartFragment getters below.
     */
    public static final String EXTRA_FRAGMENT_CLASS = "start_fragment_class";
    public static final String EXTRA_FRAGMENT_TAG = "start_fragment_tag";
    public static final String EXTRA_FRAGMENT_ARGS = "start_fragment_args";

    /**
     * @param args   the fragment's arguments (may be null)
     * @param extras more extras for the activity itself (may be null)
     */
    public static void setStartFragment(Intent intent, String className, String tag, Bundle args,
            Bundle extras) {
        // Extras are put first, so the fragment class and tag written next replace any extras that
        // use the same keys.
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_FRAGMENT_CLASS, className);
        intent.putExtra(EXTRA_FRAGMENT_TAG, tag);
        // When args is null the extra is left out, and getStartFragmentArgs then returns null.
        if (args != null) {
            intent.putExtra(EXTRA_FRAGMENT_ARGS, args);
        }
    }

    /** An intent for activityClass (a BaseActivity) hosting the named fragment. */
    public static Intent getFragmentIntent(Context context, String className, String tag,
            Bundle args, Bundle extras, Class<? extends Activity> activityClass) {
        // An explicit intent for the given activity class, carrying the start-fragment extras.
        Intent intent = new Intent(context, activityClass);
        setStartFragment(intent, className, tag, args, extras);
        return intent;
    }

    public static String getStartFragmentClass(Intent intent) {
        // A null intent gives null, as it does in the two getters below.
        return intent == null ? null : intent.getStringExtra(EXTRA_FRAGMENT_CLASS);
    }

    public static String getStartFragmentTag(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_FRAGMENT_TAG);
    }

    public static Bundle getStartFragmentArgs(Intent intent) {
        return intent == null ? null : intent.getBundleExtra(EXTRA_FRAGMENT_ARGS);
    }
}
