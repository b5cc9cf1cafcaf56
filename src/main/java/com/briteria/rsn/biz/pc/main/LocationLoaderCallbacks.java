/*
 * Ties LocationLoader to the person-center fragment. onCreateLoader builds the loader, and
 * onLoadFinished hands the result map to saveLocation. saveLocation stores only province and city,
 * so the weather tag goes unused.
 */
package com.briteria.rsn.biz.pc.main;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.briteria.rsn.biz.plugin.manager.CityListManager;

import java.util.Map;

//加载并保存用户所在省市
class LocationLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final PersonCenterMainFragment fragment;

    LocationLoaderCallbacks(PersonCenterMainFragment fragment) {
        this.fragment = fragment;
    }

    //保存用户地理信息
    public void saveLocation(Loader loader, Map map) {
        String province = (String) map.get("province");
        String city = (String) map.get("city");
        CityListManager.saveProvinceAndCity(province, city);
    }

    @Override
    public Loader onCreateLoader(int arg0, Bundle arg1) {
        // The fragment must be attached because getActivity is dereferenced; passing the
        // application context keeps the loader from holding the activity.
        return new LocationLoader(fragment.getActivity().getApplicationContext());
    }

    //加载完成，保存地理信息
    @Override
    public void onLoadFinished(Loader arg0, Object arg1) {
        saveLocation(arg0, (Map) arg1);
    }

    //重置加载
    @Override
    public void onLoaderReset(Loader arg0) {

    }
}
