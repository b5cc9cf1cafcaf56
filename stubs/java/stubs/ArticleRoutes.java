/*
 * Part of the app-server stand-in (see StubServer): the endpoints for articles and comments.
 * Articles: a doc id that the data names (doc()) gets its title, time and digest (as the lead) on
 * the sample article of data/article/article.json ("full" part, or "tail" with part=tail), keyed by
 * the doc id as NewsDetailParser reads it; the docs of an "imgnews" topic are picture news; other
 * ids are not found, as are pictures (img/) other than those article.json names for a known doc.
 * Comments: kept per doc (seeded on first use with the doc's own in data/article/comments.json, if
 * any), each post a chain of floors (the quoted posts, then its own); lists fold chains longer than 4
 * floors to 1, 2, n-1, n plus "NON". Posts and upvotes are kept, so later reads see them; an upvote of
 * a post it doesn't hold is not found.
 */
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class ArticleRoutes {
    /** One comment post: its own floor, the post it quotes, its votes. */
    static final class Post {
        String id;
        JSONObject floor;
        Post quote;
        int votes;
        long order;
    }

    private final Map<String, List<Post>> docs = new HashMap<>();
    private final Map<String, Post> posts = new HashMap<>();
    private long counter;

    void register(StubServer server) {
        server.route("phone/post!info.action", r -> {
            String article = article(server.baseUrl(), r.param("id"), r.param("part"));
            return article == null ? StubServer.Reply.notFound() : StubServer.Reply.json(article);
        });
        server.route("api/json/thread/*", r -> {
            String[] p = r.path.split("/"); // api/json/thread/<hot|latest>/<board>/<doc>
            int offset = Integer.parseInt(r.params.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(r.params.getOrDefault("limit", "10"));
            return StubServer.Reply.json(list(p[3], p[5], offset, limit));
        });
        server.route("api/json/post/load/*", r -> {
            String[] p = r.path.split("/"); // api/json/post/load/<board>/<postId>
            Post post = post(p[5]);
            JSONArray b = new JSONArray();
            if (post != null) {
                b.put(build(post, false));
            }
            return StubServer.Reply.json(new JSONObject().put("code", post == null ? "0" : "1").put("b", b).toString());
        });
        server.route("phone/channel!saveDiscuss.action", r -> {
            String user = r.param("userid");
            JSONObject floor = new JSONObject().put("f", user == null || user.isEmpty() ? r.param("nickname") : user)
                    .put("b", r.param("body")).put("t", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())).put("timg", "");
            add(r.param("threaded"), floor, post(r.param("quote")), 0);
            return StubServer.Reply.json("{\"code\":\"1\"}");
        });
        server.route("reply/upvote/*", r -> {
            Post post = post(r.path.substring(r.path.lastIndexOf('/') + 1));
            if (post == null) {
                return StubServer.Reply.notFound();
            }
            synchronized (this) {
                post.votes++;
            }
            return StubServer.Reply.json("{\"code\":\"1\"}");
        });
        server.route("img/*", r -> named(r.path) ? StubServer.Reply.file("image/png", "list/thumb.png") : StubServer.Reply.notFound());
    }

    /** Whether article.json names the file <folder>/<docid><rest> (a picture or video) for a doc the data holds. */
    static boolean named(String path) throws IOException, JSONException {
        Matcher file = Pattern.compile("\\{base}/([a-z]+/)\\{docid}([^\"]+)\"").matcher(StubServer.data("article/article.json"));
        while (file.find()) {
            int from = file.group(1).length();
            int end = path.length() - file.group(2).length();  // <folder>/<docid><rest>
            if (path.startsWith(file.group(1)) && path.endsWith(file.group(2)) && end > from
                    && doc(path.substring(from, end)) != null) {
                return true;
            }
        }
        return false;
    }

    private String article(String base, String docId, String part) throws IOException, JSONException {
        JSONObject known = doc(docId);
        if (known == null) {
            return null;
        }
        JSONObject all = new JSONObject(StubServer.data("article/article.json").replace("{base}", base)
                .replace("{docid}", docId).replace("{picnews}", String.valueOf(known.getBoolean("picnews"))));
        JSONObject doc = all.getJSONObject("tail".equals(part) ? "tail" : "full");
        if (doc.has("title")) { // the first part: the doc's own title, time and lead
            doc.put("title", known.getString("title")).put("ptime", known.optString("ptime", doc.getString("ptime")))
                    .put("body", "<p>" + known.optString("digest") + "</p>" + doc.getString("body"));
        }
        doc.put("replyCount", comments(docId).size());
        return new JSONObject().put(docId, doc).toString();
    }

    /**
     * The doc as the data that lists it gives it (title, digest, imgsrc, ...), with "picnews" true in an
     * "imgnews" topic; null when no data names it. Searched: the topic lists, the search results, the
     * messages, the board posts, then the channel lists of ListRoutes (ids "<column>-<n>").
     */
    static JSONObject doc(String docId) throws IOException, JSONException {
        for (String name : new String[] {"favorite/topics.json", "plugin/news.json", "account/messages.json", "article/posts.json"}) {
            JSONObject found = find(new JSONTokener(StubServer.data(name)).nextValue(), docId, false);
            if (found != null) {
                return found;
            }
        }
        int dash = docId.lastIndexOf('-');
        boolean listed = dash > 0 && docId.substring(dash + 1).matches("[1-9][0-9]{0,3}");
        String page = listed ? ListRoutes.page(docId.substring(0, dash),
                (Integer.parseInt(docId.substring(dash + 1)) - 1) / ListRoutes.PAGE_SIZE + 1) : null;
        return page == null ? null : find(new JSONObject(page), docId, false);
    }

    private static JSONObject find(Object node, String docId, boolean picnews) throws JSONException {
        if (node instanceof JSONObject) {
            JSONObject obj = (JSONObject) node;
            if (docId.equals(obj.optString("docid")) && obj.has("title")) {
                return obj.put("picnews", picnews);
            }
            picnews |= "imgnews".equals(obj.optString("type"));
            for (java.util.Iterator<String> it = obj.keys(); it.hasNext(); ) {
                JSONObject found = find(obj.opt(it.next()), docId, picnews);
                if (found != null) {
                    return found;
                }
            }
        } else if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                JSONObject found = find(((JSONArray) node).opt(i), docId, picnews);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How many kept comments quote a post of this user (its floor's "f", the userid the app posts). */
    synchronized int repliesTo(String user) {
        int n = 0;
        for (Post post : posts.values()) {
            n += post.quote != null && post.quote.floor.optString("f").equals(user) ? 1 : 0;
        }
        return n;
    }

    private synchronized String list(String kind, String docId, int offset, int limit) throws JSONException {
        List<Post> sorted = new ArrayList<>(comments(docId));
        if ("hot".equals(kind)) {
            sorted.removeIf(p -> p.votes <= 0);
            sorted.sort(Comparator.comparingInt((Post p) -> -p.votes));
        } else {
            sorted.sort(Comparator.comparingLong((Post p) -> -p.order));
        }
        JSONArray b = new JSONArray();
        for (int i = offset; i < Math.min(sorted.size(), offset + limit); i++) {
            b.put(build(sorted.get(i), true));
        }
        return new JSONObject().put("code", "1").put("b", b).toString();
    }

    /** The floors "1".."n" of a post (oldest quote first, the post itself last). */
    private JSONObject build(Post post, boolean fold) throws JSONException {
        List<Post> chain = new ArrayList<>();
        for (Post p = post; p != null; p = p.quote) {
            chain.add(0, p);
        }
        int n = chain.size();
        JSONObject build = new JSONObject();
        for (int i = 1; i <= n; i++) {
            if (!fold || n <= 4 || i <= 2 || i >= n - 1) {
                Post p = chain.get(i - 1);
                build.put(String.valueOf(i), new JSONObject(p.floor.toString()).put("v", String.valueOf(p.votes)).put("pi", p.id));
            }
        }
        if (fold && n > 4) {
            build.put("NON", String.valueOf(n));
        }
        return build;
    }

    private synchronized List<Post> comments(String docId) {
        List<Post> list = docs.get(docId);
        if (list == null) {
            list = new ArrayList<>();
            docs.put(docId, list);
            try {
                JSONArray seeds = new JSONObject(StubServer.data("article/comments.json")).optJSONArray(docId);
                for (int i = 0; seeds != null && i < seeds.length(); i++) {
                    JSONObject seed = seeds.getJSONObject(i);
                    Post quote = seed.has("quote") ? list.get(seed.getInt("quote")) : null;
                    add(docId, new JSONObject(seed.toString()).put("timg", ""), quote, Integer.parseInt(seed.getString("v")));
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    private synchronized Post add(String docId, JSONObject floor, Post quote, int votes) {
        List<Post> list = comments(docId);
        Post post = new Post();
        post.id = docId + "_" + (list.size() + 1);
        floor.remove("quote");
        post.floor = floor;
        post.quote = quote;
        post.votes = votes;
        post.order = ++counter;
        list.add(post);
        posts.put(post.id, post);
        return post;
    }

    private synchronized Post post(String id) {
        if (id == null || id.indexOf('_') < 0) {
            return null;
        }
        comments(id.substring(0, id.lastIndexOf('_')));
        return posts.get(id);
    }
}
