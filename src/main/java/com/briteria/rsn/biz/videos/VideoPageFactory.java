/*
 * Maps the thirteen tab positions of the video section to server column ids and title strings, and
 * builds VideoFragment instances whose arguments carry them. getFragmentMega and getFragment fill
 * the same columnId, columnChannel and columnName arguments that VideoFragment.onCreate reads.
 * Both return null for a position outside mItems.
 */
package com.briteria.rsn.biz.videos;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.briteria.rsn.R;
import com.briteria.util.fragment.FragmentMega;

public class VideoPageFactory {

    /**
     * Titles are indexed by position, and the order must stay aligned with getItemName. For
     * example, position 0 pairs videos_menus_12 with column "12", and position 1 pairs
     * videos_menus_0 with column "7390401".
     */
    public static int[] mItems = {R.string.videos_menus_12,
            R.string.videos_menus_0,
            R.string.videos_menus_1,
            R.string.videos_menus_2,
            R.string.videos_menus_3,
            R.string.videos_menus_4,
            R.string.videos_menus_5,
            R.string.videos_menus_6,
            R.string.videos_menus_7,
            R.string.videos_menus_8,
            R.string.videos_menus_9,
            R.string.videos_menus_10,
            R.string.videos_menus_11};

    private Context mContext;

    public VideoPageFactory(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the column id for a position, or null for any position other than 0 to 12; VideoData
     * uses the id to choose the URL path.
     */
    public String getItemName(int position) {
        String id = null;
        switch (position) {
            case 0:
                id = "12";
                break;
            case 1:
                id = "7390401";
                break;
            case 2:
                id = "1";
                break;
            case 3:
                id = "2";
                break;
            case 4:
                id = "3";
                break;
            case 5:
                id = "4";
                break;
            case 6:
                id = "5";
                break;
            case 7:
                id = "6";
                break;
            case 8:
                id = "7";
                break;
            case 9:
                id = "8";
                break;
            case 10:
                id = "9";
                break;
            case 11:
                id = "10";
                break;
            case 12:
                id = "11";
                break;
        }
        return id;
    }

    public FragmentMega getFragmentMega(int position) {
        FragmentMega megaFragment = null;
        if (position >= 0 && position < mItems.length) {
            String itemName = getItemName(position);
            Bundle extras = new Bundle();
            extras.putString("columnId", itemName);
            // Every video tab passes the same channel value, so tabs differ only in column id and
            // title.
            extras.putString("columnChannel", "VIDEOS");
            extras.putString("columnName", mContext.getString(mItems[position]));
            megaFragment = new FragmentMega(itemName, VideoFragment.class, extras);
        }
        return megaFragment;
    }
    
    public Fragment getFragment(int position) {
        Fragment fragment = null;
        if (position >= 0 && position < mItems.length) {
            String itemName = getItemName(position);
            Bundle extras = new Bundle();
            extras.putString("columnId", itemName);
            extras.putString("columnChannel", "VIDEOS");
            extras.putString("columnName", mContext.getString(mItems[position]));
            fragment = Fragment.instantiate(mContext, VideoFragment.class.getName(), extras);
        }
        return fragment;
    }

}
