/* Part of the app-server stand-in (see StubServer): the endpoints for accounts, person centre, messages and sync. */
package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Accounts (login, register, password change, profile) start from stubs/data/account/accounts.json (with
 * their subscribed columns "subs", the last item a version) and live in memory; the sync upload nc/uc/up/
 * (form field data = Base64 of the UTF-8 JSON {userid, operation, key, value}) is kept per user and key,
 * and read back by nc/uc/fav/subs/ here and by FavoriteRoutes through userValues. The profile's postCount
 * counts the kept comments quoting a post of the user. The message centre's list comes from messages.json,
 * 20 items a page.
 * Refusals answer {"flag":"0","reasion":n}: login 1 no such user, 2 wrong password; register 0 user
 * exists, 1 empty user name; password change 1 no such account, 2 wrong current password.
 */
final class AccountRoutes {

    /** A user: accountuid, account, password, nickname, head, districtPostCode, score. */
    private static final Map<String, JSONObject> ACCOUNTS = new LinkedHashMap<>();
    /** userid -> key -> the items uploaded (ap adds, rm removes, rp replaces). */
    private static final Map<String, Map<String, List<String>>> VALUES = new LinkedHashMap<>();
    private static int nextUid = 20001;
    /** This server's address, standing for "{base}" in the sample avatars. */
    private static String base;
    /** The comments kept, for the replies to a user's posts (the profile's postCount). */
    private static ArticleRoutes articles;

    void register(StubServer server, ArticleRoutes articles) {
        base = server.baseUrl();
        AccountRoutes.articles = articles;
        synchronized (ACCOUNTS) {
            ACCOUNTS.clear();
            VALUES.clear();
            try {
                JSONArray sample = new JSONArray(StubServer.data("account/accounts.json"));
                for (int i = 0; i < sample.length(); i++) {
                    JSONObject a = sample.getJSONObject(i);
                    a.put("score", 0);
                    ACCOUNTS.put(a.getString("account"), a);
                    JSONArray subs = (JSONArray) a.remove("subs");
                    for (int j = 0; subs != null && j < subs.length(); j++) {
                        VALUES.computeIfAbsent(a.getString("accountuid"), k -> new LinkedHashMap<>())
                                .computeIfAbsent("subs", k -> new ArrayList<>()).add(subs.getString(j));
                    }
                }
            } catch (JSONException | IOException e) {
                throw new IllegalStateException("stubs/data/account/accounts.json", e);
            }
        }
        server.route("phone/people!login.action", r -> reply(login(r.param("username"), r.param("password"))));
        server.route("phone/people!register.action", r -> reply(register(r)));
        server.route("phone/people!modifyPassword.action", r -> reply(modify(r.param("accountuid"),
                r.param("password"), r.param("newPassword"))));
        server.route("phone/people!profile.action", r -> reply(profile(r.param("account"))));
        server.route("nc/uc/up/", r -> reply(upload(r.param("data"))));
        server.route("nc/uc/fav/subs/*", r -> StubServer.Reply.json(new JSONArray(userValues(userOf(r.path), "subs")).toString()));
        server.route("phone/post!pushList.action", r -> StubServer.Reply.json(messages(r.param("message.pageNo"))));
    }

    /** What the app uploaded for this user and key (e.g. "docs", "posts", "imgs", "subs"). */
    static List<String> userValues(String userid, String key) {
        synchronized (ACCOUNTS) {
            Map<String, List<String>> byKey = VALUES.get(userid);
            List<String> items = byKey == null ? null : byKey.get(key);
            return items == null ? Collections.<String>emptyList() : new ArrayList<>(items);
        }
    }

    private static StubServer.Reply reply(JSONObject json) {
        return StubServer.Reply.json(json.toString());
    }

    private static JSONObject result(boolean ok, int reason) throws JSONException {
        return ok ? new JSONObject().put("flag", "1") : new JSONObject().put("flag", "0").put("reasion", reason);
    }

    private static JSONObject byUid(String uid) {
        for (JSONObject a : ACCOUNTS.values()) {
            if (a.optString("accountuid").equals(uid)) {
                return a;
            }
        }
        return null;
    }

    private static JSONObject login(String user, String password) throws JSONException {
        synchronized (ACCOUNTS) {
            JSONObject a = user == null ? null : ACCOUNTS.get(user.trim());
            if (a == null) {
                return result(false, 1);
            }
            if (!a.optString("password").equals(password)) {
                return result(false, 2);
            }
            return result(true, 0).put("accountuid", a.getString("accountuid")).put("account", a.getString("account"))
                    .put("nickname", a.optString("nickname")).put("head", a.optString("head").replace("{base}", base));
        }
    }

    private static JSONObject register(StubServer.Request r) throws JSONException {
        String user = r.param("username") == null ? "" : r.param("username").trim();
        synchronized (ACCOUNTS) {
            if (user.isEmpty()) {
                return result(false, 1);
            }
            if (ACCOUNTS.containsKey(user)) {
                return result(false, 0);
            }
            JSONObject a = new JSONObject().put("accountuid", String.valueOf(nextUid++)).put("account", user)
                    .put("password", r.param("password")).put("nickname", r.param("nickname"))
                    .put("head", "").put("districtPostCode", r.param("districtPostCode")).put("score", 0);
            ACCOUNTS.put(user, a);
            return result(true, 0).put("accountuid", a.getString("accountuid"));
        }
    }

    private static JSONObject modify(String uid, String password, String newPassword) throws JSONException {
        synchronized (ACCOUNTS) {
            JSONObject a = byUid(uid);
            if (a == null) {
                return result(false, 1);
            }
            if (!a.optString("password").equals(password)) {
                return result(false, 2);
            }
            a.put("password", newPassword);
            return result(true, 0);
        }
    }

    private static JSONObject profile(String account) throws JSONException {
        synchronized (ACCOUNTS) {
            JSONObject a = account == null ? null : ACCOUNTS.get(account);
            if (a == null) {
                return result(false, 1);
            }
            String nick = a.optString("nickname");
            return result(true, 0).put("nick", nick.isEmpty() ? "USERDATA_NICKNAME_NULL" : nick)
                    .put("head", a.optString("head").replace("{base}", base)).put("city", a.optString("districtPostCode"))
                    .put("postCount", articles.repliesTo(account)).put("score", a.optInt("score"));
        }
    }

    /** SyncManager.uploadUserValue: answers {"code":"1"} when kept. */
    private static JSONObject upload(String data) throws JSONException {
        try {
            JSONObject json = new JSONObject(new String(Base64.getDecoder().decode(data == null ? "" : data),
                    StandardCharsets.UTF_8));
            String uid = json.getString("userid");
            String op = json.getString("operation");
            String key = json.getString("key");
            String value = json.getString("value");
            synchronized (ACCOUNTS) {
                JSONObject a = byUid(uid);
                if (a == null) {
                    return new JSONObject().put("code", "0");
                }
                if ("incr".equals(op)) {
                    a.put(key, a.optInt(key) + Integer.parseInt(value));
                    return new JSONObject().put("code", "1");
                }
                if ("combo".equals(key)) {
                    JSONObject combo = new JSONObject(value);
                    if (combo.has("nick")) {
                        a.put("nickname", combo.getString("nick"));
                    }
                    a.put("head", combo.optString("head"));
                }
                List<String> items = VALUES.computeIfAbsent(uid, k -> new LinkedHashMap<>())
                        .computeIfAbsent(key, k -> new ArrayList<>());
                List<String> given = new ArrayList<>();
                for (String item : "combo".equals(key) ? new String[] { value } : value.split(",")) {
                    if (!item.isEmpty()) {
                        given.add(item);
                    }
                }
                if ("rp".equals(op)) {
                    items.clear();
                    items.addAll(given);
                } else if ("ap".equals(op)) {
                    given.removeAll(items);
                    items.addAll(given);
                } else if ("rm".equals(op)) {
                    items.removeAll(given);
                } else {
                    return new JSONObject().put("code", "0");
                }
                return new JSONObject().put("code", "1");
            }
        } catch (JSONException | IllegalArgumentException e) {
            return new JSONObject().put("code", "0");
        }
    }

    /** The user id at the end of a path (…/<id> or …/<id>.html). */
    static String userOf(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        name = name.endsWith(".html") ? name.substring(0, name.length() - 5) : name;
        return URLDecoder.decode(name, StandardCharsets.UTF_8);
    }

    /** Page pageNo (1 if absent) of messages.json's MsgList, 20 items a page. */
    private static String messages(String pageNo) throws IOException, JSONException {
        JSONArray all = new JSONObject(StubServer.data("account/messages.json")).getJSONArray("MsgList");
        JSONArray page = new JSONArray();
        int from = (pageNo == null ? 0 : Integer.parseInt(pageNo) - 1) * 20;
        for (int i = Math.max(from, 0); i < all.length() && i < from + 20; i++) {
            page.put(all.get(i));
        }
        return new JSONObject().put("MsgList", page).toString();
    }
}
