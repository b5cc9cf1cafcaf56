/*
 * Keeps the signed-in user's data in step with the server, and the AsyncTasks in this package call
 * its static methods off the main thread. Every upload ends in uploadUserValue, which posts user
 * id, operation, key and value as one encrypted JSON field, so the list and map helpers first
 * flatten their data into one string. Subscription sync compares the local version with the
 * version sent as the last remote entry. It then either rewrites top_columns from the server or
 * pushes the local column names, and lastSyncFailed makes retrySync repeat a failed push.
 */
package com.briteria.rsn.biz.pc.sync;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.rsn.base.util.LoadTimeStore;
import com.briteria.rsn.biz.news.column.NewsColumnDao;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.rsn.biz.pc.event.AccountEvents;
import com.briteria.util.charset.CharsetUtils;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.http.NetworkUtil;
import com.briteria.util.data.MapUtils;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SystemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager {

    /**
     * Key under which LoadTimeStore records the time of each successful favourites fetch.
     */
    public static String syncRefreshKey = "sync_refresh_key";
    public static String firstSyncKey = "first_sync_key";
    /**
     * Preference key of the local subscription version; read with default 1, written as version +
     * 1 after a push or as the remote version after a replace.
     */
    public static String localColumnUpdateVersion = "local_column_update_version";
    /**
     * Set true when pushing local subscriptions fails and false when it succeeds; retrySync uses
     * it to choose between pushing and pulling.
     */
    public static String lastSyncFailed = "last_sync_failed";

    public static boolean isLoggedIn(Context context) {
        return AccountManager.isLogin(context);
    }

    public static boolean isSyncReady(Context context) {
        return NetworkUtil.isNetworkAvailable(context) && isLoggedIn(context);
    }

    /**
     * 将数据上传到服务端
     * 
     * @param context
     *            上下文
     * @param op
     *            操作类型
     * @param key
     *            数据的key
     * @param value
     *            用户要上传的数据
     * @return 是否成功
     */
    public static boolean uploadUserValue(Context context, String op, String key, String value) {

        boolean flag = false;
        if (!TextUtils.isEmpty(value)) {

            JSONObject json;
            String userid = AccountManager.getUserId(context);
            if (TextUtils.isEmpty(userid))
                return flag;
            try {
                json = new JSONObject();
                json.put("userid", userid);
                json.put("operation", op);
                json.put("key", key);
                json.put("value", value);
                if (json == null)
                    return flag;
            } catch (JSONException e2) {
                e2.printStackTrace();
                return flag;
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The whole JSON text is passed through Encrypt.encrypt and sent as the single form
            // field "data".
            params.add(new BasicNameValuePair("data", Encrypt.encrypt(json
                    .toString())));

            // Posted to the update base URL plus "/nc/uc/up/"; an empty response leaves the result
            // false.
            String response = HttpUtil
                    .doPost(context,
                            SystemInfo.getUpdateUrl(context) + "/nc/uc/up/",
                            params);
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject jsonResObj = new JSONObject(response);
                    String responseCode = jsonResObj.optString("code");
                    // Only a "code" of "1" is success; any other code, a missing one or a non-JSON
                    // body leaves false.
                    if ("1".equals(responseCode))
                        flag = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return flag;
    }

    /**
     * Joins entries with commas, e.g. ["a","b"] becomes "a,b"; an empty list joins to "", which
     * uploadUserValue rejects without sending.
     */
    public static boolean uploadUserList(Context context, String op,
            String key, List<String> list) {
        return uploadUserValue(context, op, key, joinList(list));
    }

    /**
     * Flattens each map to a query string and joins them with commas, e.g. raw maps {id=1} and
     * {id=2,t=x} give "id=1,id=2|t=x"; a null or empty list returns false at once.
     */
    public static boolean uploadMapList(Context context, String op, String key,
            List<? extends Map<String, ?>> list, boolean needEncode) {
        if (list == null || list.size() == 0)
            return false;
        StringBuilder sb = new StringBuilder();
        for (Map<String, ?> map : list) {
            String str = null;
            if (needEncode)
                str = toEncodedQueryString(map);
            else
                str = toRawQueryString(map);
            sb.append(str).append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return uploadUserValue(context, op, key, sb.toString());
    }

    /**
     * Sends one map as a single query string; a map whose values are all null yields "", which
     * uploadUserValue rejects.
     */
    public static boolean uploadMap(Context context, String op, String key,
            Map<String, ?> map, boolean needEncode) {
        String value;
        if (needEncode)
            value = toEncodedQueryString(map);
        else
            value = toRawQueryString(map);
        return uploadUserValue(context, op, key, value);
    }

    private static String joinList(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String str : list) {
            sb.append(str).append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * map转成string，以key=value的形式用|连接
     * */
    private static String toRawQueryString(Map<String, ?> params) {

        StringBuilder result = new StringBuilder();

        Set<String> keys = params.keySet();
        for (String key : keys) {
            if (params.containsKey(key)) {
                Object obj = params.get(key);
                // Null values are skipped, so {a=1, b=null} gives "a=1"; nothing is escaped, so a
                // value holding "|" splits when read back by parseRawMap.
                if (obj != null) {
                    try {
                        result.append(key + "=" + obj.toString() + "|");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (result.length() > 0) {
            result.deleteCharAt(result.length() - 1);
        }

        return result.toString();
    }

    /**
     * Reverse of toRawQueryString: each "|" part is cut at its first "=", so "a=1|b=|c|x=y=z"
     * gives {a=1, b="", x="y=z"}; null or empty input returns null, not an empty map.
     */
    private static Map<String, String> parseRawMap(String str) {
        Map<String, String> map = null;
        if (!TextUtils.isEmpty(str)) {
            map = new HashMap<String, String>();
            String[] params = str.split("\\|");
            for (String param : params) {
                int firstEqu = param.indexOf("=");
                int size = param.length();
                if (firstEqu != -1) {
                    if (firstEqu < size - 1)
                        map.put(param.substring(0, firstEqu),
                                param.substring(firstEqu + 1));
                    else
                        map.put(param.substring(0, firstEqu), "");
                }
            }

        }

        return map;
    }

    private static String encodeUtf8(String str) {
        return CharsetUtils.urlEncode(str);
    }
    
    /**
     * "+" is turned into a space first because Uri.decode leaves "+" as it is, so form-encoded
     * spaces come back as spaces.
     */
    private static String decodeUtf8(String str) {
        return Uri.decode(str.replace("+", " "));
    }

    /**
     * Each whole "key=value" pair was encoded as one unit, so every "|" part is decoded first and
     * only then cut at its first "=".
     */
    private static Map<String, String> parseEncodedMap(String str) {
        Map<String, String> map = null;
        if (!TextUtils.isEmpty(str)) {
            map = new HashMap<String, String>();
            String[] params = str.split("\\|");
            for (String param : params) {
                param = decodeUtf8(param);
                int firstEqu = param.indexOf("=");
                int size = param.length();
                if (firstEqu != -1) {
                    if (firstEqu < size - 1)
                        map.put(param.substring(0, firstEqu),
                                param.substring(firstEqu + 1));
                    else
                        map.put(param.substring(0, firstEqu), "");
                }
            }
        }

        return map;
    }

    /**
     * Unlike toRawQueryString, each "key=value" pair is encoded as a whole before the literal "|"
     * separator is added.
     */
    private static String toEncodedQueryString(Map<String, ?> params) {

        StringBuilder result = new StringBuilder();

        Set<String> keys = params.keySet();
        for (String key : keys) {
            if (params.containsKey(key)) {
                Object obj = params.get(key);
                if (obj != null) {
                    try {
                        String temp = key + "=" + obj.toString();
                        temp = encodeUtf8(temp);
                        result.append(temp + "|");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (result.length() > 0) {
            result.deleteCharAt(result.length() - 1);
        }

        return result.toString();
    }

    /**
     * Reads a JSON array of strings, skipping nulls; its last entry is the version. An empty
     * response returns null, a non-array body an empty list.
     */
    public static List<String> fetchSubscriptions(Context context) {
        String url = String.format(SystemInfo.getUpdateUrl(context) + "/nc/uc/fav/subs/%s.html",
                getEncodedUserId(context));
        String response = HttpUtil.get(context, url);

        List<String> list = null;
        if (!TextUtils.isEmpty(response)) {
            JSONArray jobj = null;
            try {
                jobj = new JSONArray(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list = new ArrayList<String>();
            if (jobj != null) {
                int size = jobj.length();
                for (int i = 0; i < size; i++) {
                    if (!jobj.isNull(i)) {
                        String news = jobj.optString(i);
                        list.add(news);
                    }

                }
            }
        }

        return list;
    }

    /**
     * Each JSON object becomes a map via MapUtils.fromJson. Any parse failure returns null,
     * dropping entries already read; only a fully parsed array, even an empty one, stamps the load
     * time.
     */
    public static List<Map<String, String>> fetchFavoriteDocs(Context context) {

        String url = String.format(SystemInfo.getUpdateUrl(context) + "/nc/uc/fav/doc/%s.html",
                getEncodedUserId(context));
        String response = HttpUtil.get(context, url);
        new StringBuilder().append("url: ");
        (new Object[1])[0] = getEncodedUserId(context);

        List<Map<String, String>> list = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONArray jobj = new JSONArray(response);
                int size = jobj.length();
                list = new ArrayList<Map<String, String>>();
                for (int i = 0; i < size; i++) {
                    Map<String, String> subList = MapUtils
                            .fromJson(jobj.getJSONObject(i));
                    list.add(subList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            LoadTimeStore.saveLoadTime(context, syncRefreshKey);
        }

        return list;
    }

    /**
     * Uses fetchRemoteList with the encoded format; %s in the pattern takes the encoded user id.
     */
    public static List<Map<String, String>> fetchFavoriteImages(Context context) {
        return fetchRemoteList(context,
                SystemInfo.getUpdateUrl(context) + "/nc/uc/fav/img/%s.html", true);
    }

    public static List<Map<String, String>> fetchFavoritePosts(Context context) {
        return fetchRemoteList(context,
                SystemInfo.getUpdateUrl(context) + "/nc/uc/fav/post/%s.html", true);
    }

    /**
     * Parses by hand, not as JSON: drops the body's first and last character, splits on commas,
     * trims each item the same way and parses it, e.g. ["a=1|b=2","c=3"] gives items a=1|b=2 and
     * c=3.
     */
    private static List<Map<String, String>> fetchRemoteList(Context context,
            String url, boolean needEncode) {
        url = String.format(url, getEncodedUserId(context));
        String response = HttpUtil.get(context, url);

        if (!TextUtils.isEmpty(response)) {
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            // 去掉首尾字符
            StringBuilder sb = new StringBuilder(response);
            sb.deleteCharAt(0);
            sb.deleteCharAt(sb.length() - 1);
            String string = sb.toString();
            if (!TextUtils.isEmpty(string)) {

                String[] strs = string.split("\\,");
                for (String s : strs) {
                    // 每一项同样去掉首尾字符
                    Map<String, String> map;
                    if (needEncode)
                        map = parseEncodedMap(s.substring(1, s.length() - 1));
                    else
                        map = parseRawMap(s.substring(1, s.length() - 1));
                    list.add(map);
                }
                LoadTimeStore.saveLoadTime(context, syncRefreshKey);
            }
            return list;
        }

        return null;
    }

    /**
     * Resets the "top_column_changed" preference only when it is set and isSyncReady holds;
     * offline or logged out it stays true.
     */
    public static void clearTopColumnChanged(Context context) {
        boolean topColumnChanged = MyPreferenceManager.readBoolean(context,
                "top_column_changed", false);
        if (topColumnChanged && isSyncReady(context)) {
            MyPreferenceManager.writeBoolean(context,
                    "top_column_changed", false);
        }
    }

    /**
     * Sends the pending score as an "incr" of "score" and clears it only once the server accepts
     * it, so a failed upload keeps it for the next call; zero or less sends nothing.
     */
    public static void uploadScore(Context context) {
        int score = AccountEvents.getPendingScore(context);
        if (score > 0
                && uploadUserValue(context, "incr", "score",
                        String.valueOf(score))) {
            AccountEvents.clearPendingScore(context);
        }
    }

    /**
     * forceSync lets the remote list win even when its version is not newer.
     */
    static void syncSubscriptions(Context context, boolean forceSync) {
        reconcileSubscriptions(context, forceSync);

    }

    static boolean uploadProfile(Context context) {
        return uploadNickAndHead(context);
    }

    private static String getEncodedUserId(Context context) {
        return CharsetUtils.urlEncode(AccountManager.getUserId(context));
    }

    /**
     * Reads the local version and local column names before fetching. If the remote version is
     * newer or forceSync is set, remote columns replace local ones; otherwise local names are
     * pushed. Example: local 3 and remote ["world","sports","5"] store world and sports and record
     * 5; local 5 and remote 5 push with 6.
     */
    private static void reconcileSubscriptions(Context context,
            boolean forceSync) {
        int localVersion = MyPreferenceManager.readInt(context,
                localColumnUpdateVersion, 1);
        StringBuilder ss = NewsColumnDao.getTopColumnEnames(context);
        List<String> remoteList = fetchSubscriptions(context);
        // 列表最后一项为版本号
        if (remoteList != null && remoteList.size() > 0
                && (!TextUtils.isEmpty(remoteList.get(remoteList.size() - 1)))) {
            int remoteVersion;
            try {
                // Removing the version entry leaves only column names for storeTopColumns; a
                // non-numeric version ends the sync with nothing changed.
                remoteVersion = Integer
                        .valueOf(remoteList.remove(remoteList.size() - 1));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
            // With forceSync the remote version is written even when lower than the local one.
            if (localVersion < remoteVersion || forceSync) {
                try {
                    storeTopColumns(context, remoteList, remoteVersion);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            } else {
                saveSubscriptionVersion(context, ss, localVersion);
            }

        }

    }

    /**
     * Appends "," and localVersion + 1 to the caller's builder, so "world,sports" with local 4
     * sends "world,sports,5" as an "rp" of "subs". Success records 5 and clears lastSyncFailed;
     * failure sets it and keeps 4. An empty builder sends nothing.
     */
    private static void saveSubscriptionVersion(Context context,
            StringBuilder ss, int localVersion) {
        if (!TextUtils.isEmpty(ss)) {
            ss.append(",").append(localVersion + 1);
            boolean isSuccess = uploadUserValue(context, "rp", "subs",
                    ss.toString());
            if (!isSuccess) {
                MyPreferenceManager.writeBoolean(context, lastSyncFailed, true);
            } else {
                MyPreferenceManager.writeInt(context,
                        localColumnUpdateVersion, localVersion + 1);
                MyPreferenceManager
                        .writeBoolean(context, lastSyncFailed, false);
            }
        }
    }

    /**
     * Sends nickname and avatar URL as one JSON value under "combo", leaving out an empty
     * nickname; any exception gives false.
     */
    private static boolean uploadNickAndHead(Context context) {
        Boolean isUploadSuccess = false;
        try {
            String nick = AccountManager.getNickname(context);
            String header = AccountManager.getAvatarUrl(context);
            JSONObject json = new JSONObject();
            if (!TextUtils.isEmpty(nick))
                json.put("nick", nick);
            // org.json drops the "head" key when the avatar URL is null.
            json.put("head", header);
            isUploadSuccess = uploadUserValue(context, "rp", "combo",
                    json.toString());
        } catch (Exception e) {

        }
        return isUploadSuccess;
    }

    /**
     * Clears top_columns, then builds rows with NewsColumnDao.getMoreColumn, skipping unknown or
     * empty names and "local"; "androidnews" always ends up first. Example:
     * ["world","iosnews","local"] gives androidnews then world. The remote version is written
     * after the insert.
     */
    private static void storeTopColumns(Context context,
            List<String> remoteList, int remoteVersion) {

        Uri uri = BaseContentProvider.getUri("top_columns");
        NewsColumnDao.deleteByUri(context, uri);

        boolean showToutiaoColumn = false;

        ArrayList<ContentValues> valueList = new ArrayList<ContentValues>();
        int size = remoteList.size();

        for (int i = 0; i < size; i++) {
            String tempString = remoteList.get(i);
            if (TextUtils.isEmpty(tempString))
                continue;
            // An "iosnews" entry is stored as the "androidnews" column.
            if ("iosnews".equals(tempString))
                tempString = "androidnews";

            ContentValues value = NewsColumnDao
                    .getMoreColumn(context, tempString);

            if (value == null) {
                continue;
            }

            if ("androidnews".equalsIgnoreCase(tempString.trim())) {
                showToutiaoColumn = true;
                valueList.add(0, value);
            } else if ("local".equalsIgnoreCase(tempString.trim())) {
                // local 栏目不写入
            } else {
                valueList.add(value);
            }
        }

        // With no androidnews column in the list, a fixed row is put first so that column is never
        // missing.
        if (!showToutiaoColumn) {
            ContentValues toutiaoValue = new ContentValues();
            toutiaoValue.put("tid", "T1348647909107");
            toutiaoValue.put("ename", "androidnews");
            toutiaoValue.put("tname", "\u5934\u6761");
            valueList.add(0, toutiaoValue);
        }

        ContentValues[] valueArray = new ContentValues[valueList.size()];
        context.getContentResolver().bulkInsert(uri,
                valueList.toArray(valueArray));

        MyPreferenceManager.writeInt(context, localColumnUpdateVersion,
                remoteVersion);

    }

    /**
     * If lastSyncFailed is set, re-pushes local names with localVersion + 1 without fetching;
     * otherwise stores the remote list only when its version is strictly newer, with no force and
     * no push. Example: local 4, flag false, remote 4 changes nothing.
     */
    public static void retrySync(Context context) {
        int localVersion = MyPreferenceManager.readInt(context,
                localColumnUpdateVersion, 1);
        StringBuilder ss = NewsColumnDao.getTopColumnEnames(context);
        boolean ret = MyPreferenceManager.readBoolean(context, lastSyncFailed,
                false);
        if (ret) {
            saveSubscriptionVersion(context, ss, localVersion);
        } else {
            List<String> remoteList = fetchSubscriptions(context);
            if (remoteList != null
                    && remoteList.size() > 0
                    && (!TextUtils.isEmpty(remoteList.get(remoteList.size() - 1)))) {
                int remoteVersion;
                try {
                    remoteVersion = Integer.valueOf(remoteList.remove(remoteList.size() - 1));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }
                if (localVersion < remoteVersion) {
                    try {
                        storeTopColumns(context, remoteList, remoteVersion);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
