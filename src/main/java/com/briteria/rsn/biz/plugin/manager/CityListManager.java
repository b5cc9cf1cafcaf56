/*
 * Keeps the current city in preferences and hands it out with fallbacks: a saved pick first, then
 * an optional location fix, then a fixed default. Every change goes through setCurrentCity, which
 * writes both preferences and then calls each registered listener. The server's city list is
 * fetched once into sCities and regrouped by letter on each load, with the stored pick counts
 * merged into each city map. The application Context seen by any entry point is kept in
 * sAppContext, so saveProvinceAndCity works without one.
 */
package com.briteria.rsn.biz.plugin.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.briteria.util.data.ResultData;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SystemInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The user's current city (province and city names, kept in preferences), the server's city list
 * (letter sections of {province, city, select_count} maps), how often each city was picked, the
 * located city, and the listeners told when the current city changes.
 */
public class CityListManager {
    /**
     * Preference keys for the current pair; a non-empty city under PREF_CITY is what counts as a
     * saved pick.
     */
    static final String PREF_PROVINCE = "city_province";
    static final String PREF_CITY = "city_name";
    /**
     * Prefix of the per-city pick counters; the full key appends province, "_" and city.
     */
    private static final String PREF_COUNT = "city_select_count_";
    private static final String DEFAULT_PROVINCE = "湖南";
    private static final String DEFAULT_CITY = "益阳";

    /**
     * Guarded by the class lock: register and unregister are synchronized, and setCurrentCity
     * copies the list under the same lock.
     */
    private static final List<CityListener> sListeners = new ArrayList<CityListener>();
    private static Context sAppContext;
    /**
     * Parsed city list, null until the first successful fetch, so a failed fetch is tried again on
     * the next load.
     */
    private static List<Map<String, Object>> sCities;

    /**
     * Keeps the application Context rather than the caller's, so an activity passed in isn't held;
     * a null argument leaves the last one in place.
     */
    private static Context remember(Context context) {
        if (context != null) {
            sAppContext = context.getApplicationContext();
        }
        return sAppContext;
    }

    public static synchronized void register(CityListener listener) {
        // A listener registered twice is called only once.
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void unregister(CityListener listener) {
        sListeners.remove(listener);
    }

    /**
     * {province, city}: the city the user picked or saved; without one, the located city when
     * locate is true, else the default city. Never null, nor its parts.
     */
    public static String[] getProvinceAndCity(Context context, boolean locate) {
        remember(context);
        String province = MyPreferenceManager.readString(context, PREF_PROVINCE, null);
        String city = MyPreferenceManager.readString(context, PREF_CITY, null);
        // Only the city decides whether a pick exists; a saved empty province comes back as "".
        if (!TextUtils.isEmpty(city)) {
            return new String[] {province == null ? "" : province, city};
        }
        // From the main thread getLocatedCity returns null at once, so locate=true there still
        // falls back to the default.
        String[] located = locate ? getLocatedCity(context) : null;
        return located != null ? located : new String[] {DEFAULT_PROVINCE, DEFAULT_CITY};
    }

    /**
     * Keeps the pair as the current city and, as setCurrentCity does, tells the listeners when it
     * was not current before (no-op before any Context was seen).
     */
    public static void saveProvinceAndCity(String province, String city) {
        Context context = sAppContext;
        // With no remembered Context there are no preferences to write, and an empty city is
        // ignored.
        if (context == null || TextUtils.isEmpty(city)) {
            return;
        }
        // When the pair equals what is reported now (for example the default city while nothing is
        // saved), it is written without calling listeners; otherwise setCurrentCity writes it and
        // notifies them.
        if (Arrays.asList(getProvinceAndCity(context, false)).equals(Arrays.asList(province, city))) {
            MyPreferenceManager.writeString(context, PREF_PROVINCE, province == null ? "" : province);
            MyPreferenceManager.writeString(context, PREF_CITY, city);
        } else {
            setCurrentCity(context, province, city);
        }
    }

    /** Makes the pair the current city and tells the listeners; false when it already was. */
    public static boolean setCurrentCity(Context context, String province, String city) {
        String[] old = getProvinceAndCity(context, false);
        // Nothing happens for a null city, or when the pair matches the reported one and a city is
        // actually saved; a match against the default alone still gets written.
        if (city == null || (city.equals(old[1]) && String.valueOf(province).equals(old[0])
                && MyPreferenceManager.readString(context, PREF_CITY, null) != null)) {
            return false;
        }
        MyPreferenceManager.writeString(context, PREF_PROVINCE, province == null ? "" : province);
        MyPreferenceManager.writeString(context, PREF_CITY, city);
        List<CityListener> listeners;
        // Listeners are copied under the lock and called outside it, so a callback may register or
        // unregister without disturbing the loop; they run on the caller's thread.
        synchronized (CityListManager.class) {
            listeners = new ArrayList<CityListener>(sListeners);
        }
        for (CityListener l : listeners) {
            l.onCityChanged(province, city);
        }
        return true;
    }

    public static int getSelectCount(Context context, String province, String city) {
        // Key example: province "湖南" and city "益阳" give "city_select_count_湖南_益阳"; a city never
        // picked reads 0.
        return MyPreferenceManager.readInt(context, PREF_COUNT + province + "_" + city, 0);
    }

    public static void setSelectCount(Context context, String province, String city, int count) {
        MyPreferenceManager.writeInt(context, PREF_COUNT + province + "_" + city, count);
    }

    /**
     * The city list from the server (blocking): ResultData(letter, List of city maps) sorted by
     * letter; null when it can't be had. Fetched once, then served from memory.
     */
    public static synchronized List<ResultData> loadCitySections(Context context) {
        remember(context);
        // The method is synchronized, so concurrent callers trigger only one fetch; a null body or
        // a parse error returns null and leaves sCities null.
        if (sCities == null) {
            String body = HttpUtil.get(context, SystemInfo.getUpdateUrl(context) + "/phone/weather!cityList.action");
            if (body == null) {
                return null;
            }
            try {
                JSONArray array = new JSONArray(body);
                List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("province", o.optString("province"));
                    map.put("city", o.optString("city"));
                    // Letters are upper-cased so that "y" and "Y" land in one section.
                    map.put("letter", o.optString("letter").toUpperCase());
                    cities.add(map);
                }
                sCities = cities;
            } catch (Exception e) {
                return null;
            }
        }
        // The TreeMap keeps sections sorted by letter string, so the result comes out in
        // alphabetical order.
        TreeMap<String, List<Map<String, Object>>> sections = new TreeMap<String, List<Map<String, Object>>>();
        // Counts are read from preferences again on every call and written into the shared maps,
        // so getAllCities sees them too.
        for (Map<String, Object> city : sCities) {
            // select_count is a numeric string (SelectCityFragment parses it).
            city.put("select_count", String.valueOf(getSelectCount(context,
                    (String) city.get("province"), (String) city.get("city"))));
            String letter = (String) city.get("letter");
            if (!sections.containsKey(letter)) {
                sections.put(letter, new ArrayList<Map<String, Object>>());
            }
            sections.get(letter).add(city);
        }
        List<ResultData> result = new ArrayList<ResultData>();
        for (Map.Entry<String, List<Map<String, Object>>> e : sections.entrySet()) {
            result.add(ResultData.create(e.getKey(), e.getValue()));
        }
        return result;
    }

    /** Every city of the last loaded list (the search scans these). */
    public static synchronized List<Map<String, Object>> getAllCities() {
        // A new list is returned each call, but its maps are the same objects the sections hold.
        return sCities == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(sCities);
    }

    /** The list's map for the pair (province may be empty), or null when the list lacks the city. */
    public static Map getCityInfo(Context context, String province, String city) {
        // May block on the first fetch; the result is null when the list can't be had.
        if (loadCitySections(context) == null) {
            return null;
        }
        for (Map<String, Object> map : getAllCities()) {
            // An empty province matches any province, so the first city of that name in list order
            // wins.
            if (map.get("city").equals(city)
                    && (TextUtils.isEmpty(province) || map.get("province").equals(province))) {
                return map;
            }
        }
        return null;
    }

    /**
     * Locates the device through the location SDK (blocking, off the main thread; waits up to 5 s):
     * {province, city}, or null when no fix comes.
     */
    public static String[] getLocatedCity(Context context) {
        remember(context);
        // The client is started through the main looper, so waiting for it on the main thread
        // would block that start; the call returns null instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return null;
        }
        // One-slot holder so the callback can hand its answer back to this thread.
        final String[][] result = new String[1][];
        final CountDownLatch latch = new CountDownLatch(1);
        final LocationClient client = new LocationClient(context);
        final BDLocationListener listener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A fix without a city counts as none; the latch is released either way so the
                // wait ends early.
                if (location != null && location.getCity() != null) {
                    result[0] = new String[] {location.getProvince() == null ? "" : location.getProvince(),
                            location.getCity()};
                }
                latch.countDown();
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                client.registerLocationListener(listener);
                LocationClientOption option = new LocationClientOption();
                option.setIsNeedAddress(true);
                client.setLocOption(option);
                client.start();
            }
        });
        try {
            // Times out after 5 s with the result still null; an interrupt also ends the wait and
            // is flagged again on the thread.
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Stopped whether or not a fix came.
        client.stop();
        return result[0];
    }
}
