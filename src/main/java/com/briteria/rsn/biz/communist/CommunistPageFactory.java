/*
 * Turns a tab position on a two-tab column page into a column id and a SpecilaNewsListFragment
 * built with matching arguments. getItemName, mItems and both builders share the same position
 * index, so positions 0 and 1 must stay aligned across all of them; any other position makes the
 * builders return null.
 */
package com.briteria.rsn.biz.communist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.briteria.rsn.R;
import com.briteria.rsn.biz.newscache.SpecilaNewsListFragment;
import com.briteria.util.fragment.FragmentMega;

public class CommunistPageFactory {

    private Context mContext;

    public CommunistPageFactory(Context context) {
        mContext = context;
    }

    /**
     * Tab titles as string resources, indexed by position; its length is the bound both builders
     * check.
     */
    public static int[] mItems = {
            R.string.communist_menus_1,
            R.string.communist_menus_2
    };

    /**
     * Position 0 gives "S_6" and 1 gives "S_7"; any other position falls through the switch and
     * returns an empty string.
     */
    public String getItemName(int position) {
        String name = "";
        switch (position) {
            case 0:
                name = "S_6";
                break;
            case 1:
                name = "S_7";
                break;
        }
        return name;
    }

    public FragmentMega getFragmentMega(int position) {
        FragmentMega fragmentMega = null;
        if (position >= 0 && position < mItems.length) {
            String menuName = getItemName(position);
            Bundle args = new Bundle();
            // SpecilaNewsListFragment reads columnId in onCreate and finishes its activity when
            // the value is empty.
            args.putString("columnId", menuName);
            args.putString("columnChannel", "Communist");
            args.putString("columnName", mContext.getString(mItems[position]));
            fragmentMega = new FragmentMega(menuName, SpecilaNewsListFragment.class, args);
        }
        return fragmentMega;
    }

    public Fragment getFragment(int position) {
        Fragment fragment = null;
        if (position >= 0 && position < mItems.length) {
            String menuName = getItemName(position);
            Bundle args = new Bundle();
            args.putString("columnId", menuName);
            args.putString("columnChannel", "Communist");
            args.putString("columnName", mContext.getString(mItems[position]));
            fragment = Fragment.instantiate(mContext, SpecilaNewsListFragment.class.getName(), args);
        }
        return fragment;
    }
}
