/*
 * Talks to the app server for login, registration and password changes, and keeps the current
 * account in preferences. All three server calls go through post, which builds form pairs, sends
 * them and maps the JSON answer to a result. login and register then reshape that JSON into a
 * plain map for the caller. saveAccount, logout and the save methods write preferences first and
 * then notify registered listeners, chosen by the interface each implements.
 */
package com.briteria.rsn.biz.pc.a;

import android.content.Context;
import android.text.TextUtils;

import com.briteria.rsn.R;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SystemInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's account: login, registration and password change on the app server, and the
 * logged-in account kept in preferences ("accountuid", "account", "nickname", "password",
 * "rememberPsw", "autoLogin", "avatar", and "isLogin", the one login state).
 *
 * Server results follow ResultUtils: 0 success; login refusals are code 8 with an Integer
 * "reasion" (1 no such user, 2 wrong password, 3 account disabled); register and password
 * refusals are code 1 with an Integer "reasion"; 2 means no answer or an unreadable one.
 */
public class AccountManager {

    /**
     * Holds both AccountCallback and AccountInputListener objects, so each notification filters by
     * type; every access locks on this list.
     */
    private static final List<Object> listeners = new ArrayList<Object>();

    // ---- server calls (run off the UI thread by their loaders) ----

    public static Map login(Context context, String username, String password, boolean rememberPsw,
            boolean autoLogin) {
        // A refused login comes back as code 8.
        Map result = post(context, "/phone/people!login.action", 8, "username", username, "password", password);
        if (!ResultUtils.isSuccess(result)) {
            return result;
        }
        // On success the data from post is the parsed JSONObject.
        JSONObject json = (JSONObject) ResultUtils.getData(result);
        Map data = new HashMap();
        data.put("accountuid", json.optString("accountuid"));
        // The server's account name is used when present; otherwise the typed username fills in.
        data.put("account", json.optString("account", username));
        data.put("nickname", json.optString("nickname"));
        // The server's "head" value is passed on as returned and is not written to preferences
        // here.
        data.put("head", json.optString("head"));
        // The password and both flags go back to the caller, in the shape saveAccount takes.
        data.put("password", password);
        data.put("rememberPsw", Boolean.valueOf(rememberPsw));
        data.put("autoLogin", Boolean.valueOf(autoLogin));
        return ResultUtils.create(0, data);
    }

    /**
     * A refused registration comes back as code 1. On success the data holds the new uid with the
     * nickname and password the caller sent.
     */
    public static Map getRegisterResult(Context context, String username, String nickname, String password,
            String districtPostCode) {
        Map result = post(context, "/phone/people!register.action", 1, "username", username, "nickname", nickname,
                "password", password, "districtPostCode", districtPostCode);
        if (!ResultUtils.isSuccess(result)) {
            return result;
        }
        Map data = new HashMap();
        data.put("accountuid", ((JSONObject) ResultUtils.getData(result)).optString("accountuid"));
        data.put("nickname", nickname);
        data.put("password", password);
        return ResultUtils.create(0, data);
    }

    public static Map getModifyPasswordResult(Context context, String accountuid, String password,
            String newPassword) {
        Map result = post(context, "/phone/people!modifyPassword.action", 1, "accountuid", accountuid,
                "password", password, "newPassword", newPassword);
        if (!ResultUtils.isSuccess(result)) {
            return result;
        }
        // A remembered password must be the new one from now on.
        if (MyPreferenceManager.readBoolean(context, "rememberPsw", false)) {
            MyPreferenceManager.writeString(context, "password", newPassword);
        }
        // Success carries an empty map rather than null.
        return ResultUtils.create(0, new HashMap());
    }

    /**
     * Posts the name/value pairs to the server path. An answer with flag "1" is the data (a
     * JSONObject) of a code 0 result; a refusal gives code refusedCode with the Integer "reasion";
     * no answer or an unreadable one gives code 2.
     */
    private static Map post(Context context, String path, int refusedCode, String... pairs) {
        // Pairs alternate name and value: ("username", "u", "password", "p") gives two pairs. An
        // odd count throws on the last name.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        String response = HttpUtil.doPost(context, SystemInfo.getUpdateUrl(context) + path, params);
        JSONObject json;
        try {
            // An empty response and malformed JSON both become null, and both map to code 2.
            json = TextUtils.isEmpty(response) ? null : new JSONObject(response);
        } catch (JSONException e) {
            json = null;
        }
        if (json == null) {
            return ResultUtils.create(2, null);
        }
        // Any other flag, including a missing one, is a refusal.
        if (!"1".equals(json.optString("flag"))) {
            Map reason = new HashMap();
            // optInt gives 0 when "reasion" is absent or not a number.
            reason.put("reasion", Integer.valueOf(json.optInt("reasion", 0)));
            return ResultUtils.create(refusedCode, reason);
        }
        return ResultUtils.create(0, json);
    }

    // ---- the logged-in account ----

    public static void saveAccount(Context context, String accountuid, String account, String nickname,
            String password, boolean rememberPsw, boolean autoLogin) {
        MyPreferenceManager.writeString(context, "accountuid", accountuid);
        MyPreferenceManager.writeString(context, "account", account);
        MyPreferenceManager.writeString(context, "nickname", nickname);
        // Without rememberPsw, an empty string replaces any stored password.
        MyPreferenceManager.writeString(context, "password", rememberPsw ? password : "");
        MyPreferenceManager.writeBoolean(context, "rememberPsw", rememberPsw);
        MyPreferenceManager.writeBoolean(context, "autoLogin", autoLogin);
        // All preferences are written before any listener is told, so callbacks read the new
        // values.
        MyPreferenceManager.writeBoolean(context, "isLogin", true);
        // Each callback gets onUidChanged before reloadAccount.
        for (Object l : copyListeners()) {
            if (l instanceof AccountCallback) {
                ((AccountCallback) l).onUidChanged(accountuid);
                ((AccountCallback) l).reloadAccount(nickname);
            }
        }
    }

    public static void logout(Context context) {
        MyPreferenceManager.remove(context, "accountuid");
        MyPreferenceManager.remove(context, "account");
        MyPreferenceManager.remove(context, "nickname");
        MyPreferenceManager.remove(context, "avatar");
        // A remembered password and the rememberPsw flag survive logout; otherwise the password is
        // removed.
        if (!MyPreferenceManager.readBoolean(context, "rememberPsw", false)) {
            MyPreferenceManager.remove(context, "password");
        }
        // Logout always switches auto login off.
        MyPreferenceManager.writeBoolean(context, "autoLogin", false);
        MyPreferenceManager.writeBoolean(context, "isLogin", false);
        for (Object l : copyListeners()) {
            if (l instanceof AccountCallback) {
                ((AccountCallback) l).clearUserInfo();
            }
        }
    }

    public static boolean isLogin(Context context) {
        // Needs both the flag and a non-empty uid, so a set flag with the uid removed reads as
        // logged out.
        return MyPreferenceManager.readBoolean(context, "isLogin", false)
                && !TextUtils.isEmpty(getUserId(context));
    }

    /** The logged-in account (user) name, or "". */
    public static String getUserName(Context context) {
        return MyPreferenceManager.readString(context, "account", "");
    }

    public static String getUserId(Context context) {
        return MyPreferenceManager.readString(context, "accountuid", "");
    }

    public static String getNickname(Context context) {
        return MyPreferenceManager.readString(context, "nickname", "");
    }

    public static String getAvatarUrl(Context context) {
        return MyPreferenceManager.readString(context, "avatar", "");
    }

    /** changed: the user changed it here, so the open screens are told. */
    public static void saveNickname(Context context, String nickname, boolean changed) {
        // The preference is always written; listeners are told only when changed is true.
        MyPreferenceManager.writeString(context, "nickname", nickname);
        if (changed) {
            for (Object l : copyListeners()) {
                if (l instanceof AccountCallback) {
                    ((AccountCallback) l).setNickname(nickname);
                }
            }
        }
    }

    /**
     * The avatar is always written. When changed, each callback gets setAvatar and then
     * onAvatarChanged.
     */
    public static void saveAvatar(Context context, String avatarUrl, boolean changed) {
        MyPreferenceManager.writeString(context, "avatar", avatarUrl);
        if (changed) {
            for (Object l : copyListeners()) {
                if (l instanceof AccountCallback) {
                    ((AccountCallback) l).setAvatar(avatarUrl);
                    ((AccountCallback) l).onAvatarChanged(avatarUrl);
                }
            }
        }
    }

    /** A user name learned elsewhere (registration) goes to the open login forms. */
    public static void saveUsername(String username) {
        // Goes only to listeners that implement AccountInputListener; nothing is stored.
        for (Object l : copyListeners()) {
            if (l instanceof AccountInputListener) {
                ((AccountInputListener) l).setUserName(username);
            }
        }
    }

    /** The person centre's line under the nickname: a greeting for the time of day and the city. */
    public static String getDescription(Context context, String location) {
        // Hour bands: 0–5 night, 6–11 morning, 12–13 noon, 14–17 afternoon, 18–23 evening. 13:59
        // gives noon and 14:00 gives afternoon.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int greeting;
        if (hour < 6) {
            greeting = R.string.biz_pc_greeting_night;
        } else if (hour < 12) {
            greeting = R.string.biz_pc_greeting_morning;
        } else if (hour < 14) {
            greeting = R.string.biz_pc_greeting_noon;
        } else if (hour < 18) {
            greeting = R.string.biz_pc_greeting_afternoon;
        } else {
            greeting = R.string.biz_pc_greeting_evening;
        }
        String text = context.getString(greeting);
        // The location is appended after a separator character only when it is non-empty.
        return TextUtils.isEmpty(location) ? text : text + "\uff0c" + location;
    }

    /** The person centre's grid: favourites, message centre, usage record (or login). */
    public static List getInfoOtherData(Context context) {
        // Each entry holds only its icon, under "infothericon", in the order of the array.
        List list = new ArrayList();
        int[] icons = { R.drawable.biz_pc_go_favor, R.drawable.biz_pc_go_msg, R.drawable.biz_pc_go_tie };
        for (int icon : icons) {
            Map map = new HashMap();
            map.put("infothericon", Integer.valueOf(icon));
            list.add(map);
        }
        return list;
    }

    /** The profile screen's menu, in the order edit nickname, change city, log out. */
    public static List<HashMap<String, Object>> getMenuItems(Context context) {
        int[] texts = { R.string.biz_pc_account_overflow_editnickname, R.string.biz_pc_account_overflow_changecity,
                R.string.biz_pc_account_overflow_logout };
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (int text : texts) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("text", context.getString(text));
            // Each entry has the "icon" key, with a null value.
            map.put("icon", null);
            list.add(map);
        }
        return list;
    }

    // ---- listeners: AccountCallback and AccountInputListener ----

    public static void addListener(Object listener) {
        synchronized (listeners) {
            // Adding the same object twice is ignored.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(Object listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Notifications loop over this copy outside the lock, so a listener may add or remove
     * listeners during a callback without breaking the loop.
     */
    private static List<Object> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<Object>(listeners);
        }
    }
}
