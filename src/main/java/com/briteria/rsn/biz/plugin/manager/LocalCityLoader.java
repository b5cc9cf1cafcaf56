/*
 * Runs CityListManager's blocking fetch and grouping on the loader's background thread, so the
 * network call stays off the main thread.
 */
package com.briteria.rsn.biz.plugin.manager;

import android.content.Context;

import com.briteria.util.fragment.DefaultAsyncLoader;

/** Loads the city list as letter sections: a List of ResultData(letter, List of city maps), or null. */
public class LocalCityLoader extends DefaultAsyncLoader {
    public LocalCityLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        return CityListManager.loadCitySections(getContext());
    }
}
