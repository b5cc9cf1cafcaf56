// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.util.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/** What a menu entry or page opens: a tag, a fragment class, its arguments and, once made, the fragment. */
public class FragmentMega {
    /**
     * Identifies the entry, for example as a fragment tag.
     */
    public String tag;
    public Class<?> clazz;
    public Bundle paras;
    /**
     * Null until someone makes the fragment and stores it here. The constructor never sets it.
     */
    public Fragment fragment;

    public FragmentMega(String tag, Class<?> clazz, Bundle paras) {
        this.tag = tag;
        this.clazz = clazz;
        this.paras = paras;
    }
}
