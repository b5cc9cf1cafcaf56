/*
 * Maps a tab position on the six-tab cooperation page to a column id, a list request path and a
 * NewsListFragment built with those as arguments. Each position from 0 to 5 uses the same number
 * in all places: position 2 gives id "12", a path ending in classType=12, and the title from the
 * third string resource. getFragment also puts the request path in the arguments as "actionUrl",
 * while getFragmentMega passes only the id, channel and title.
 */
package com.briteria.rsn.biz.cooperate;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.briteria.rsn.R;
import com.briteria.rsn.biz.news.list.NewsListFragment;
import com.briteria.util.fragment.FragmentMega;

public class CooperatePageFactory {

    private Context mContext;

    public CooperatePageFactory(Context context) {
        mContext = context;
    }

    /**
     * Tab titles by position; the builders are bounded by this length, so a new tab needs an entry
     * here and a case in both switches.
     */
    public static int[] mItems = {
            R.string.cooperate_menus_1,
            R.string.cooperate_menus_2,
            R.string.cooperate_menus_3,
            R.string.cooperate_menus_4,
            R.string.cooperate_menus_5,
            R.string.cooperate_menus_6,
    };

    /**
     * The column id is the position plus ten, as text; positions outside 0 to 5 return an empty
     * string.
     */
    public String getItemName(int position) {
        String name = "";
        switch (position) {
            case 0:
                name = "10";
                break;
            case 1:
                name = "11";
                break;
            case 2:
                name = "12";
                break;
            case 3:
                name = "13";
                break;
            case 4:
                name = "14";
                break;
            case 5:
                name = "15";
                break;
        }
        return name;
    }

    /**
     * The classType filter repeats the id from getItemName for the same position; an unknown
     * position returns an empty path.
     */
    public String getActionUrl(int position) {
        String url = "";
        switch (position) {
            case 0:
                url = "news/post!unit.action?filter_EQI_classType=10";
                break;
            case 1:
                url = "news/post!unit.action?filter_EQI_classType=11";
                break;
            case 2:
                url = "news/post!unit.action?filter_EQI_classType=12";
                break;
            case 3:
                url = "news/post!unit.action?filter_EQI_classType=13";
                break;
            case 4:
                url = "news/post!unit.action?filter_EQI_classType=14";
                break;
            case 5:
                url = "news/post!unit.action?filter_EQI_classType=15";
                break;
        }
        return url;
    }

    public FragmentMega getFragmentMega(int position) {
        FragmentMega fragmentMega = null;
        if (position >= 0 && position < mItems.length) {
            String menuName = getItemName(position);
            Bundle args = new Bundle();
            args.putString("columnId", menuName);
            args.putString("columnChannel", "COOPERATE");
            args.putString("columnName", mContext.getString(mItems[position]));
            fragmentMega = new FragmentMega(menuName, NewsListFragment.class, args);
        }
        return fragmentMega;
    }

    /**
     * Returns null for an out-of-range position; otherwise it instantiates the fragment by class
     * name with the bundle as its arguments.
     */
    public Fragment getFragment(int position) {
        Fragment fragment = null;
        if (position >= 0 && position < mItems.length) {
            String menuName = getItemName(position);
            Bundle args = new Bundle();
            args.putString("columnId", menuName);
            args.putString("columnChannel", "COOPERATE");
            args.putString("columnName", mContext.getString(mItems[position]));
            args.putString("actionUrl", getActionUrl(position));
            fragment = Fragment.instantiate(mContext, NewsListFragment.class.getName(), args);
        }
        return fragment;
    }
}
