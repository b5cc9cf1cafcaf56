/*
 * Clears static state tied to the main screen when it is destroyed; cleanUp only resets the menu
 * view's shared instance.
 */
package com.briteria.common;

import android.content.Context;

import com.briteria.rsn.base.view.menu.Win8MenuView;

/**
 * Clean-up when the main screen is destroyed.
 */
public class AppCleaner {
	private AppCleaner() {
	}

	/**
	 * Drops the static reference to the destroyed main screen's menu.
	 */
	public static void cleanUp(Context context) {
		Win8MenuView.setInstance(null);
	}
}
