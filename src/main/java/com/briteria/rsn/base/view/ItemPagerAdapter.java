/*
 * Contract for building and updating pager page views from an item object.
 */
package com.briteria.rsn.base.view;

import android.view.View;
import android.view.ViewGroup;

public interface ItemPagerAdapter {
    int getCount(Object item);

    View instantiateItem(Object item, ViewGroup container);

    void updateItem(ViewGroup container, int position, Object item, int offset);

}
