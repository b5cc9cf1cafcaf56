/*
 * Turns a tab position from 0 to 2 into a news list fragment for the Special channel. Both
 * builders put the same three strings into a Bundle: the column id from getItemName, the fixed
 * channel, and the title read from the string resource at that position. Positions outside the
 * array give null.
 */
package com.briteria.rsn.biz.special;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.briteria.rsn.R;
import com.briteria.rsn.biz.newscache.SpecilaNewsListFragment;
import com.briteria.util.fragment.FragmentMega;

public class SpecialPageFactory {
	/**
	 * Index i must line up with case i in getItemName, so position 1 pairs special_menus_3 with
	 * the id S_3.
	 */
	public static int[] mItems = new int[] {R.string.special_menus_1, R.string.special_menus_3, R.string.special_menus_4};

	private Context mContext;
	
	public SpecialPageFactory(Context context) {
		mContext = context;
	}
	
	public String getItemName(int position) {
		String itemName = "";
		switch (position) {
		case 0:
			itemName = "S_1";
			break;
		case 1:
			itemName = "S_3";
			break;
		case 2:
			itemName = "S_4";
			break;
		default:
			break;
		}
		return itemName;
	}
	
	public FragmentMega getFragmentMega(int position) {
		FragmentMega fragment = null;
		if (position >= 0 && position < mItems.length) {
			String itemName = getItemName(position);
			
			Bundle bundle = new Bundle();
			bundle.putString("columnId", itemName);
			bundle.putString("columnChannel", "Special");
			bundle.putString("columnName", mContext.getString(mItems[position]));
			
			fragment = new FragmentMega(itemName, SpecilaNewsListFragment.class, bundle);
		}
		return fragment;
	}
	
	/**
	 * Creates the fragment at once, with the bundle as its arguments, while getFragmentMega only
	 * hands the class and bundle to FragmentMega.
	 */
	public Fragment getFragment(int position) {
		Fragment fragment = null;
		if (position >= 0 && position < mItems.length) {
			String itemName = getItemName(position);
			
			Bundle bundle = new Bundle();
			bundle.putString("columnId", itemName);
			bundle.putString("columnChannel", "Special");
			bundle.putString("columnName", mContext.getString(mItems[position]));
			
			fragment = Fragment.instantiate(mContext, SpecilaNewsListFragment.class.getName(), bundle);
		}
		return fragment;
	}
}
