/*
 * Queries the server's weather endpoint for a province and city, and turns the JSON into a title
 * and a drawable id for the current city. The last result is cached with its city name, and
 * getWeatherData returns it only while that name is still the current city.
 */
package com.briteria.rsn.biz.plugin.manager;

import android.content.Context;
import android.net.Uri;

import com.briteria.util.http.HttpUtil;
import com.briteria.util.sys.SystemInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The current city's weather from the server: a title such as "益阳 晴 18~25℃" and a weather
 * code naming its icon (drawable biz_plugin_weather_<code>, e.g. qing, duoyun, xiaoyu).
 */
public class WeatherManager {
    private static Map sWeather;
    private static String sWeatherCity;

    /**
     * Fetches the weather for the current city (blocking, off the main thread). Returns and keeps
     * {"location_weather_title": String, "location_weather_icon": Integer drawable id}, or null.
     */
    public static Map loadWeatherData(Context context) {
        // Uses the saved or default city, never the location.
        String[] pair = CityListManager.getProvinceAndCity(context, false);
        JSONObject json = fetch(context, pair[0], pair[1]);
        if (json == null) {
            return null;
        }
        Map map = new HashMap();
        map.put("location_weather_title", json.optString("title"));
        // getIdentifier returns 0 when no drawable matches the code, so an unknown code yields id
        // 0.
        map.put("location_weather_icon", Integer.valueOf(context.getResources().getIdentifier(
                "biz_plugin_weather_" + json.optString("weather"), "drawable", context.getPackageName())));
        // Uses the same class lock as getWeatherData, so a reader never sees a map paired with the
        // wrong city.
        synchronized (WeatherManager.class) {
            sWeather = map;
            sWeatherCity = pair[1];
        }
        return map;
    }

    /** The weather loadWeatherData kept, or null before the first one or once the city changed. */
    public static synchronized Map getWeatherData(Context context) {
        // Only city names are compared, so a same-named city in another province keeps the cached
        // weather.
        return CityListManager.getProvinceAndCity(context, false)[1].equals(sWeatherCity) ? sWeather : null;
    }

    /**
     * The weather code (e.g. "qing") of the city, fetched now when fetch is true (blocking); null
     * when not fetched or unknown.
     */
    public static String getWeatherTag(String province, String city, boolean fetch, Context context) {
        JSONObject json = fetch ? fetch(context, province, city) : null;
        return json == null ? null : json.optString("weather");
    }

    private static JSONObject fetch(Context context, String province, String city) {
        // Both names are URI-encoded so non-ASCII names and spaces survive the query string.
        String url = SystemInfo.getUpdateUrl(context) + "/phone/weather!query.action?province="
                + Uri.encode(province) + "&city=" + Uri.encode(city);
        String body = HttpUtil.get(context, url);
        if (body == null) {
            return null;
        }
        // A body that isn't a JSON object gives null, just like a failed request.
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }
}
