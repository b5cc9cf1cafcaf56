/*
 * Callback for current-city changes, run on the thread that made the change.
 */
package com.briteria.rsn.biz.plugin.manager;

/** Told when the user picks, or the location saves, another current city (CityListManager.setCurrentCity). */
public interface CityListener {
    void onCityChanged(String province, String city);
}
