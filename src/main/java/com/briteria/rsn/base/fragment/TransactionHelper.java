// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.rsn.base.fragment;

import android.support.v4.app.FragmentTransaction;

import com.briteria.rsn.R;

/** Animations for fragments sliding in over (and out of) a screen. */
public class TransactionHelper {

    /** The fragment added or shown slides in from the right; popping it slides it back out. */
    public static void prepareShow(FragmentTransaction transaction) {
        // The arguments are enter, exit, pop-enter and pop-exit: the screen underneath stays put
        // both when the new fragment slides in and when a pop slides it back out to the right.
        transaction.setCustomAnimations(R.anim.base_slide_right_in, R.anim.base_stay_orig,
                R.anim.base_stay_orig, R.anim.base_slide_right_out);
    }

    /** The fragment removed or hidden slides out to the right. */
    public static void prepareHide(FragmentTransaction transaction) {
        // The two-argument form sets no pop animations, so reversing this transaction from the
        // back stack runs none.
        transaction.setCustomAnimations(R.anim.base_stay_orig, R.anim.base_slide_right_out);
    }
}
