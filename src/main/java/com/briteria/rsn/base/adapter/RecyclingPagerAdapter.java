/*
 * Gives ViewPager pages the list-adapter recycling pattern: destroyItem parks removed page views
 * in a scrap list, and instantiateItem hands the latest one to getView as convertView. The page
 * view itself serves as the pager's key object.
 */
package com.briteria.rsn.base.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter built like a list adapter: pages come from getView, and a page removed from the
 * pager is handed back as convertView for the next page created.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final List<View> mScrap = new ArrayList<View>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Takes from the end of the scrap list; convertView is null when nothing is parked, so
        // getView must then make a new view.
        View convertView = mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mScrap.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, and the removed views go
        // back to scrap.
        return POSITION_NONE;
    }
}
