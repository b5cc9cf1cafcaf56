// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.util.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * A pager of fragments made by getFragment. When the page shown changes,
 * setPrimaryItem(container, position, object, previous) is called once.
 */
public abstract class DefaultPagerAdapter extends FragmentPagerAdapter {
    /**
     * The page object last reported as shown, compared by identity; null until the first page is
     * shown.
     */
    private Object mPrimary;

    /**
     * The FragmentManager goes to FragmentPagerAdapter, which adds and attaches the page fragments
     * through it.
     */
    public DefaultPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Makes the fragment for a page. FragmentPagerAdapter asks for it only when no fragment is
     * stored yet for that page position.
     */
    public abstract Fragment getFragment(int position);

    @Override
    public Fragment getItem(int position) {
        // Each call makes a new fragment. Caching them is left to FragmentPagerAdapter.
        return getFragment(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object instanceof Fragment && !((Fragment) object).isAdded()) {
            // commit the pending page adds first: a page started before it is added shares the activity's loaders
            finishUpdate(container);
        }
        super.setPrimaryItem(container, position, object);
        // The pager calls setPrimaryItem again and again for the same page. The identity check
        // makes the four-argument hook run once per real change.
        if (object != mPrimary) {
            Object previous = mPrimary;
            mPrimary = object;
            // mPrimary is updated before the hook runs. So if the hook leads back into
            // setPrimaryItem for the same object, it does not fire a second time.
            setPrimaryItem(container, position, object, previous);
        }
    }

    /** The page shown changed from previous (null at first) to object. */
    public void setPrimaryItem(ViewGroup container, int position, Object object, Object previous) {
    }
}
