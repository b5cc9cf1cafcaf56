/*
 * Turns a page position into a news-list fragment whose arguments name the person column, channel
 * and title, so one fragment class serves every page.
 */
package com.briteria.rsn.biz.person;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.briteria.rsn.R;
import com.briteria.rsn.biz.newscache.SpecilaNewsListFragment;

/**
 * Builds the pages of the person channel: lists of person columns ("P_" ids), one per title in
 * mItems.
 */
public class PersonPageFactory {
	/**
	 * The page count and titles come from this array, and getFragment indexes it, so a position
	 * outside 0..length-1 throws.
	 */
	public static int[] mItems = new int[] { R.string.person_menus_1, R.string.person_menus_2 };

	private Context mContext;

	public PersonPageFactory(Context context) {
		mContext = context;
	}

	/**
	 * Position 0 gives "P_1", position 1 gives "P_2".
	 */
	public String getItemName(int position) {
		return "P_" + (position + 1);
	}

	public Fragment getFragment(int position) {
		Bundle bundle = new Bundle();
		bundle.putString("columnId", getItemName(position));
		bundle.putString("columnChannel", "Person");
		bundle.putString("columnName", mContext.getString(mItems[position]));
		// A new fragment is built on every call, and its arguments bundle carries the column data.
		return Fragment.instantiate(mContext, SpecilaNewsListFragment.class.getName(), bundle);
	}
}
