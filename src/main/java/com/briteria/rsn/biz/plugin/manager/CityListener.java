package com.briteria.rsn.biz.plugin.manager;

/** Told when the user picks another current city (CityListManager.setCurrentCity). */
public interface CityListener {
    void onCityChanged(String province, String city);
}
