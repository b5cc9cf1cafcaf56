/*
 * Holds the start-up steps the splash runs off the main thread; prepare does nothing, and init
 * seeds the menu data through MenuData.
 */
package com.briteria.init;

import android.content.Context;

import com.briteria.rsn.base.view.menu.MenuData;

/**
 * Start-up work the splash runs in the background before the main screen opens.
 */
public class AppInitializer {
	private AppInitializer() {
	}

	/**
	 * Nothing has to be ready before init in this app.
	 */
	public static void prepare(Context context) {
	}

	/**
	 * Seeds the menu tables from the default menu on first start; a saved menu is kept.
	 */
	public static void init(Context context) {
		MenuData.initData(context);
	}
}
