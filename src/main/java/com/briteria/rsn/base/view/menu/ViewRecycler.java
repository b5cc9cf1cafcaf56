/*
 * A last-in-first-out pool of views. recycle ignores null and views already pooled, so a single
 * recycle never hands one view out twice.
 */
package com.briteria.rsn.base.view.menu;

import android.view.View;

import java.util.ArrayList;

/**
 * 回收移出的Cell视图，供下次加载时复用
 */
public class ViewRecycler {
	private final ArrayList<View> views = new ArrayList<View>();

	/**
	 * Returns a recycled view, or null when none is left.
	 */
	public View obtain() {
		if (views.isEmpty()) {
			return null;
		}
		return views.remove(views.size() - 1);
	}

	public void recycle(View view) {
		if (view != null && !views.contains(view)) {
			views.add(view);
		}
	}
}
