/*
 * Part of the app-server stand-in (see StubServer): the person-centre plugins' endpoints (news
 * search, feedback, city list and weather, unit address book) and the usage-record sync. Sample
 * data in stubs/data/plugin; feedback and each user's usage totals and clicks are kept in memory,
 * so getdata returns what setdata stored (the monthly totals those of this calendar month). A city
 * (or its located form, "<city>市") without weather data is not found.
 */
package stubs;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PluginRoutes {
    /** Feedback as posted: {userId, context}. */
    private static final List<Map<String, String>> FEEDBACK = Collections.synchronizedList(new ArrayList<>());
    /** Per user: totals (tc, mtc, stl, mstl, vlen, mvlen, nt: the last upload) and the uploaded click ids. */
    private static final Map<String, Map<String, Long>> TOTALS = new HashMap<>();
    private static final Map<String, List<String>> CLICKS = new HashMap<>();
    private static final String[] KEYS = {"tc", "mtc", "nt", "stl", "mstl", "vlen", "mvlen"};

    /** The feedback posted so far. */
    public static List<Map<String, String>> feedback() {
        return new ArrayList<>(FEEDBACK);
    }

    /** The click ids uploaded for uid so far. */
    public static synchronized List<String> clicks(String uid) {
        return new ArrayList<>(CLICKS.getOrDefault(uid, Collections.emptyList()));
    }

    void register(StubServer server) {
        // The app encodes the keyword twice; the server decodes the query once, so once more here.
        server.route("phone/post!search.action", r -> {
            String keyword = URLDecoder.decode(String.valueOf(r.param("search")), StandardCharsets.UTF_8);
            JSONArray all = new JSONArray(StubServer.data("plugin/news.json"));
            JSONArray found = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (!keyword.isEmpty() && all.getJSONObject(i).getString("title").contains(keyword)) {
                    found.put(all.getJSONObject(i));
                }
            }
            return StubServer.Reply.json(found.toString());
        });
        server.route("phone/people!feedback.action", r -> {
            Map<String, String> item = new HashMap<>();
            item.put("userId", r.param("userId"));
            item.put("context", r.param("context"));
            FEEDBACK.add(item);
            return StubServer.Reply.json("{\"flag\":\"1\"}");
        });
        server.route("phone/weather!cityList.action", r -> StubServer.Reply.json(StubServer.data("plugin/cities.json")));
        server.route("phone/weather!query.action", PluginRoutes::weather);
        server.route("phone/part!list.action", r -> {
            JSONArray units = new JSONObject(StubServer.data("plugin/parts.json")).optJSONArray(String.valueOf(r.param("parentId")));
            int start = Integer.parseInt(r.param("start"));
            int limit = Integer.parseInt(r.param("limit"));
            JSONArray page = new JSONArray();
            for (int i = start; units != null && i < units.length() && i < start + limit; i++) {
                page.put(units.getJSONObject(i));
            }
            return StubServer.Reply.json(page.toString());
        });
        server.route("phone/part!contacts.action", r -> {
            JSONArray contacts = new JSONObject(StubServer.data("plugin/contacts.json")).optJSONArray(String.valueOf(r.param("partId")));
            return StubServer.Reply.json(contacts == null ? "[]" : contacts.toString());
        });
        server.route("phone/syndate!getTime.action", r -> StubServer.Reply.json(
                new JSONObject().put("success", 0).put("time", System.currentTimeMillis()).toString()));
        server.route("phone/syndate!getdata.action", r -> {
            Map<String, Long> t = totals(String.valueOf(r.param("uid")));
            JSONObject reply = new JSONObject().put("success", 0);
            for (String key : KEYS) {
                reply.put(key, t.getOrDefault(key, 0L));
            }
            return StubServer.Reply.json(reply.toString());
        });
        // JSONSTRING is lenient JSON: unquoted keys, single-quoted ids (org.json reads it).
        server.route("phone/syndate!setdata.action", r -> {
            JSONObject data = new JSONObject(r.param("JSONSTRING"));
            String uid = data.optString("uid");
            long now = System.currentTimeMillis();
            synchronized (PluginRoutes.class) {
                Map<String, Long> t = totals(uid);
                add(t, "tc", data.optLong("tc"));
                add(t, "mtc", data.optLong("tc"));
                add(t, "stl", data.optLong("stl"));
                add(t, "mstl", data.optLong("stl"));
                add(t, "vlen", data.optLong("vc"));
                add(t, "mvlen", data.optLong("vc"));
                t.put("nt", now);
                JSONArray vlist = data.optJSONArray("vlist");
                List<String> clicks = CLICKS.computeIfAbsent(uid, k -> new ArrayList<>());
                for (int i = 0; vlist != null && i < vlist.length(); i++) {
                    clicks.add(vlist.getJSONObject(i).optString("id"));
                }
            }
            return StubServer.Reply.json(new JSONObject().put("success", 0).put("oldsave", now).toString());
        });
    }

    /** The city's weather from weather.json (a test that holds a query back answers through this too). */
    public static StubServer.Reply weather(StubServer.Request r) throws IOException, JSONException {
        JSONObject all = new JSONObject(StubServer.data("plugin/weather.json"));
        JSONObject w = all.optJSONObject(String.valueOf(r.param("city")).replaceFirst("市$", ""));  // 益阳市 as located: 益阳
        return w != null ? StubServer.Reply.json(w.toString()) : StubServer.Reply.notFound();
    }

    /** The user's totals, at first those of data/plugin/usage.json; the monthly ones (m*) start again in a new month. */
    private static synchronized Map<String, Long> totals(String uid) throws IOException, JSONException {
        Map<String, Long> t = TOTALS.get(uid);
        if (t == null) {
            JSONObject seed = new JSONObject(StubServer.data("plugin/usage.json")).optJSONObject(uid);
            t = new HashMap<>();
            for (String key : KEYS) {
                t.put(key, seed == null ? 0L : seed.optLong(key));
            }
            TOTALS.put(uid, t);
        }
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
        if (!month.format(new Date()).equals(month.format(new Date(t.get("nt"))))) {
            t.keySet().removeAll(Arrays.asList("mtc", "mstl", "mvlen"));
        }
        return t;
    }

    private static void add(Map<String, Long> t, String key, long value) {
        t.put(key, t.getOrDefault(key, 0L) + value);
    }
}
