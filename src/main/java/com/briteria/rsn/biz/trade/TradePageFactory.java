/*
 * Turns a tab position from 0 to 4 into a NewFragment for the trade section, named TRADE_ plus the
 * position. getFragment also passes the relative action path from getActionUrl under actionUrl,
 * with channel TRADE. getFragmentMega passes channel NEWS and no action path. Both return null
 * outside the array.
 */
package com.briteria.rsn.biz.trade;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.briteria.rsn.R;
import com.briteria.rsn.biz.news.NewFragment;
import com.briteria.util.fragment.FragmentMega;

public class TradePageFactory {
	/**
	 * Five titles whose order matches the five cases of getActionUrl; the array length is the
	 * bound both builders check.
	 */
	public static int[] mItems =  new int[] {R.string.trade_menus_1, R.string.trade_menus_2, R.string.trade_menus_3, R.string.trade_menus_4, R.string.trade_menus_5};

	private Context mContext;
	
	public TradePageFactory(Context context) {
		mContext = context;
	}
	
	public String getItemName(int position) {
		String itemName = "TRADE_" + position;
		return itemName;
	}
	
	/**
	 * Maps a position to a relative action path, for example 3 gives news/post!busi.action; any
	 * value other than 0 to 4 gives an empty string.
	 */
	public String getActionUrl(int position) {
		String actionUrl = "";
		switch (position) {
		case 0:
			actionUrl = "busi/trade.action";
			break;
		case 1:
			actionUrl = "busi/star.action";
			break;
		case 2:
			actionUrl = "busi/price.action";
			break;
		case 3:
			actionUrl = "news/post!busi.action";
			break;
		case 4:
			actionUrl = "busi/trade!mylist.action";
			break;
		default:
			break;
		}
		return actionUrl;
	}
	
	// 获取一个Fragment Mega
	public FragmentMega getFragmentMega(int position) {
		FragmentMega fragment = null;
		if (position >= 0 && position < mItems.length) {
			String itemName = getItemName(position);
			
			Bundle bundle = new Bundle();
			bundle.putString("columnId", itemName);
			bundle.putString("columnChannel", "NEWS");
			bundle.putString("columnName", mContext.getString(mItems[position]));
			
			fragment = new FragmentMega(itemName, NewFragment.class, bundle);
		}
		return fragment;
	}
	
	// 获取一个Fragment
	public Fragment getFragment(int position) {
		Fragment fragment = null;
		if (position >= 0 && position < mItems.length) {
			String itemName = getItemName(position);
			
			Bundle bundle = new Bundle();
			bundle.putString("columnId", itemName);
			bundle.putString("columnChannel", "TRADE");
			bundle.putString("columnName", mContext.getString(mItems[position]));
			bundle.putString("actionUrl", getActionUrl(position));
			
			fragment = Fragment.instantiate(mContext, NewFragment.class.getName(), bundle);
		}
		return fragment;
	}
}
