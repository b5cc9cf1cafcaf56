/*
 * Builds the person centre's plugin rows as plain maps and fetches the data they show.
 * getPluginList makes a fresh list in a fixed order, and refreshItem drops a weather row's cached
 * state. The weather methods pass through to WeatherManager, while the profile method posts to the
 * server and turns its JSON reply into a ResultUtils result.
 */
package com.briteria.rsn.biz.pc.main;

import android.content.Context;
import android.text.TextUtils;

import com.briteria.rsn.R;
import com.briteria.rsn.biz.plugin.manager.WeatherManager;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.sys.SystemInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data of the person centre: its plugin rows and the user's profile.
 *
 * A plugin row is a Map: "_tag" (row kind), "_icon" (Integer drawable, what clicks are told apart
 * by), "_title" (Integer string), "_extra" (the row's state: the weather load task, or the offline
 * ProgressInfo) and "_extraView" (the offline row's progress view). Row 0 is the weather and row 1
 * the offline download, as the location and progress updates expect.
 */
public class PluginData {

    /**
     * The adapter compares row tags against these to pick the special drawing of the weather,
     * offline and theme rows.
     */
    public static final String TAG_WEATHER = "weather";
    public static final String TAG_OFFLINE = "offline";
    public static final String TAG_THEME = "theme";

    public static List getPluginList(Context context) {
        List list = new ArrayList();
        // Icon 0 means no drawable, since the weather row is drawn by its renderer instead; this
        // row must stay first.
        list.add(item(TAG_WEATHER, 0, R.string.base_plugin_localweather));
        Map offline = item(TAG_OFFLINE, R.drawable.biz_pc_list_offline_icon, R.string.base_plugin_offline);
        // Each call makes a new ProgressInfo, so every list built here starts with its own offline
        // progress state.
        offline.put("_extra", new ProgressInfo());
        list.add(offline);
        list.add(item("search", R.drawable.biz_pc_list_search_icon, R.string.base_plugin_searchnews));
        list.add(item("sms", R.drawable.biz_pc_sms_send_icon, R.string.base_plugin_sms_send));
        list.add(item("recommend", R.drawable.btn_advanced_typical, R.string.base_plugin_people_recommend));
        list.add(item("worship", R.drawable.biz_plugin_worship_icon, R.string.base_plugin_worship));
        list.add(item("traffic", R.drawable.biz_plugin_traffic_statistics_icon, R.string.biz_plugin_traffic_statistics));
        // Starts with the night icon and title; the adapter swaps both to the day ones while night
        // mode is on.
        list.add(item(TAG_THEME, R.drawable.biz_pc_list_theme_icon_night, R.string.base_plugin_nightmode));
        list.add(item("setting", R.drawable.biz_pc_list_setting_icon, R.string.base_plugin_setting));
        return list;
    }

    private static Map item(String tag, int icon, int title) {
        Map map = new HashMap();
        map.put("_tag", tag);
        map.put("_icon", Integer.valueOf(icon));
        map.put("_title", Integer.valueOf(title));
        return map;
    }

    /** Forgets the row's finished load, so it is loaded again when shown (e.g. a new city). */
    public static void refreshItem(Map item) {
        // Rows with other tags keep their state, so the offline row's progress survives a refresh.
        if (item != null && TAG_WEATHER.equals(item.get("_tag"))) {
            item.remove("_extra");
        }
    }

    /** Fetches the weather of the current city (blocking). */
    public static void loadWeatherData(Context context) {
        WeatherManager.loadWeatherData(context);
    }

    /** The last weather: "location_weather_title" and "location_weather_icon"; never null. */
    public static Map getWeatherData(Context context) {
        Map map = WeatherManager.getWeatherData(context);
        // An empty map is returned when there is no weather yet, so callers can read its keys
        // without a null check.
        return map != null ? map : new HashMap();
    }

    /**
     * The user's profile from the server (blocking): a ResultUtils map whose data holds nick, head,
     * city, postCount (int) and score (int).
     */
    public static Map loadUserProfile(Context context, String account) {
        // Result codes as returned here: 1 for an empty account or a reply whose flag is not "1",
        // 2 for an empty reply, 3 for unparsable JSON, and 0 with the data map on success.
        if (TextUtils.isEmpty(account)) {
            return ResultUtils.create(1, null);
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("account", account));
        String response = HttpUtil.doPost(context, SystemInfo.getUpdateUrl(context) + "/phone/people!profile.action",
                params);
        if (TextUtils.isEmpty(response)) {
            return ResultUtils.create(2, null);
        }
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            return ResultUtils.create(3, null);
        }
        if (!"1".equals(json.optString("flag"))) {
            return ResultUtils.create(1, null);
        }
        Map data = new HashMap();
        data.put("nick", json.optString("nick"));
        data.put("head", json.optString("head"));
        data.put("city", json.optString("city"));
        // Missing counts default to 0 and are stored as Integer, so readers can fetch them as
        // ints.
        data.put("postCount", Integer.valueOf(json.optInt("postCount", 0)));
        data.put("score", Integer.valueOf(json.optInt("score", 0)));
        return ResultUtils.create(0, data);
    }
}
