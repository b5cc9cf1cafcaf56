/*
 * Runs as a background loader that reads the user's located province and city plus the weather tag
 * for them. It returns all three in a map whose keys LocationLoaderCallbacks reads.
 */
package com.briteria.rsn.biz.pc.main;

import android.content.Context;

import com.briteria.rsn.biz.plugin.manager.CityListManager;
import com.briteria.rsn.biz.plugin.manager.WeatherManager;
import com.briteria.util.fragment.DefaultAsyncLoader;

import java.util.HashMap;
import java.util.Map;

public class LocationLoader extends DefaultAsyncLoader {//加载用户地理信息的Loader
    public LocationLoader(Context context) {
        super(context);
    }

    public Map loadLocationData() {
        Map hashMap = new HashMap();
        // Index 0 holds the province and index 1 the city; both the map entries and the weather
        // tag rely on that order.
        String[] backGround = CityListManager.getProvinceAndCity(getContext(),true);//获取用户省市的定位信息
        hashMap.put("province", backGround[0]);//得到省
        hashMap.put("city", backGround[1]);//得到市
        hashMap.put("weather_tag", WeatherManager.getWeatherTag(backGround[0], backGround[1], true, getContext()));//天气标记
        return hashMap;
    }

    //加载用户地理位置信息
    public Object loadInBackground() {
        return loadLocationData();
    }
}
