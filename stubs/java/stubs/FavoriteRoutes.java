/*
 * Part of the app-server stand-in (see StubServer): the endpoints for favourites, topic lists and votes.
 * - Topic lists (NewsListUtil.fetchUrlData/parseColumn): {"<column id>": column} from data/favorite/topics.json,
 *   not found for a column it lacks; the home list ("0") at the one path the app asks. The pictures and
 *   videos under upload/topic/ and remoteedu/topic/ that topics.json or votes.json names; others not found.
 * - Votes (VoteManager): the list from data/favorite/votes.json with counts kept in memory; a submit counts.
 * - Favourites sync (SyncManager): /nc/uc/fav/{doc,img,post}/<uid>.html serves back what the app uploaded
 *   to /nc/uc/up/ (kept by AccountRoutes), in the formats SyncManager parses.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

final class FavoriteRoutes {
    /** vote id -> item id -> count; filled from votes.json on first use. */
    private final Map<String, Map<String, Integer>> voteCounts = new LinkedHashMap<>();

    void register(StubServer server) {
        server.route("html/data/T1B8797F52E1E7731/0086HN/home.html", request -> column("0"));
        server.route("phone/event!info.action", request -> column("S_" + request.param("sid")));
        server.route("phone/person!info.action", request -> column("P_" + request.param("pid")));
        server.route("upload/topic/*", request -> named("\"/" + request.path + "\"") ? png() : StubServer.Reply.notFound());
        server.route("remoteedu/topic/*", request -> !named("\"" + request.path.substring("remoteedu/".length()) + "\"")
                ? StubServer.Reply.notFound() : request.path.endsWith(".mp4") ? StubServer.Reply.bytes("video/mp4", new byte[16]) : png());

        server.route("nc/vote/init/all.html", request -> StubServer.Reply.json(votes()));
        server.route("vote2/mobileVote.do", request -> StubServer.Reply.json(
                "{\"result\":\"" + (vote(request.param("vote"), request.param("itemId")) ? "success" : "fail") + "\"}"));

        server.route("nc/uc/fav/doc/*", request -> StubServer.Reply.json(docs(AccountRoutes.userOf(request.path))));
        server.route("nc/uc/fav/img/*", request -> StubServer.Reply.json(encodedRows(AccountRoutes.userOf(request.path), "imgs")));
        server.route("nc/uc/fav/post/*", request -> StubServer.Reply.json(encodedRows(AccountRoutes.userOf(request.path), "posts")));
    }

    private static StubServer.Reply png() throws IOException {
        return StubServer.Reply.file("image/png", "favorite/topic.png");
    }

    /** Whether topics.json or votes.json holds the string value (quotes included). */
    private static boolean named(String quoted) throws IOException {
        return StubServer.data("favorite/topics.json").contains(quoted) || StubServer.data("favorite/votes.json").contains(quoted);
    }

    private static JSONObject topics() throws IOException, JSONException {
        return new JSONObject(StubServer.data("favorite/topics.json"));
    }

    private static StubServer.Reply column(String id) throws IOException, JSONException {
        JSONObject all = topics();
        JSONObject column = all.optJSONObject(id);
        if (column == null) {
            return StubServer.Reply.notFound();
        }
        return StubServer.Reply.json("{\"" + id + "\":" + column + "}");
    }

    // ---- votes ----

    private JSONArray voteList() throws IOException, JSONException {
        return new JSONArray(StubServer.data("favorite/votes.json"));
    }

    private synchronized String votes() throws IOException, JSONException {
        JSONArray list = voteList();
        JSONArray ids = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            ids.put(list.getJSONObject(i).getString("id"));
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject vote = list.getJSONObject(i);
            Map<String, Integer> counts = counts(vote);
            // The app reads vote i's id at index i of its own voteidlist.
            vote.put("voteidlist", ids);
            JSONArray items = vote.getJSONArray("voteitem");
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                item.put("num", String.valueOf(counts.get(item.getString("id"))));
            }
            vote.remove("id");
        }
        return list.toString();
    }

    private Map<String, Integer> counts(JSONObject vote) throws JSONException {
        Map<String, Integer> counts = voteCounts.get(vote.getString("id"));
        if (counts == null) {
            counts = new LinkedHashMap<>();
            JSONArray items = vote.getJSONArray("voteitem");
            for (int j = 0; j < items.length(); j++) {
                counts.put(items.getJSONObject(j).getString("id"), items.getJSONObject(j).getInt("num"));
            }
            voteCounts.put(vote.getString("id"), counts);
        }
        return counts;
    }

    private synchronized boolean vote(String voteId, String itemId) throws IOException, JSONException {
        JSONArray list = voteList();
        for (int i = 0; i < list.length(); i++) {
            JSONObject vote = list.getJSONObject(i);
            Map<String, Integer> counts = counts(vote);
            if (vote.getString("id").equals(voteId) && counts.containsKey(itemId)) {
                counts.put(itemId, counts.get(itemId) + 1);
                return true;
            }
        }
        return false;
    }

    // ---- favourites (the uploads are kept by AccountRoutes, which serves nc/uc/up/) ----

    /** Each doc with what the server knows of it (ArticleRoutes.doc): title, digest, imgsrc, replyCount. */
    private static String docs(String user) throws IOException, JSONException {
        JSONArray out = new JSONArray();
        for (String item : AccountRoutes.userValues(user, "docs")) {
            // "docid|create_at"
            int bar = item.indexOf('|');
            String docid = bar < 0 ? item : item.substring(0, bar);
            JSONObject doc = new JSONObject();
            doc.put("docid", docid);
            doc.put("createtime", bar < 0 ? "" : item.substring(bar + 1));
            JSONObject known = ArticleRoutes.doc(docid);
            doc.put("title", known == null ? "" : known.optString("title"));
            doc.put("digest", known == null ? "" : known.optString("digest"));
            doc.put("imgsrc", known == null ? "" : known.optString("imgsrc"));
            doc.put("replyCount", known == null ? "0" : known.optString("replyCount", "0"));
            out.put(doc);
        }
        return out.toString();
    }

    /** ["enc(k=v)|enc(k=v)", ...]: the text SyncManager.fetchRemoteList strips and splits. */
    private static String encodedRows(String user, String kind) {
        StringBuilder out = new StringBuilder("[");
        for (String item : AccountRoutes.userValues(user, kind)) {
            if (out.length() > 1) {
                out.append(',');
            }
            out.append('"').append(item).append('"');
        }
        return out.append(']').toString();
    }
}
