/*
 * Bare FrameLayout subclass that FloorFrameRecycler expects as every child of a FloorsView.
 */
package com.briteria.rsn.base.view;

import android.content.Context;
import android.widget.FrameLayout;

class FloorFrameLayout extends FrameLayout {
	public FloorFrameLayout(Context context, FloorsView floors) {
		super(context);
	}
}
