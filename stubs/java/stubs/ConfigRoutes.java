/*
 * Part of the app-server stand-in (see StubServer): the endpoints for config, ads, update, videos,
 * the recommend list and the minister mailbox.
 * - phone/ad.action: the splash config of data/config/ad.json ({base} = this server); publish() puts
 *   out a new one (a new version or notice), as the server's operator would. Under ad/ the images ad.json names.
 * - version/*.apk: a package that data/config/recommend.json names (a small file), the update's among them.
 * - Videos (VideoData): html/data/TD946CA083B65CD66/... (pages 1-3) and phone/video.action (page 4 on),
 *   five per page, a JSON array of the column's videos in data/config/videos.json; not found for a column
 *   it lacks. Under video/ the videos and covers the data names: of videos.json, of a listed doc's
 *   article (data/article/article.json) and of a web page (data/start/pages.txt).
 * - phone/recommend.action: data/config/recommend.json. phone/mailbox!sava.action keeps the messages.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConfigRoutes {
    private static final String VIDEO_PAGES = "html/data/TD946CA083B65CD66/";
    private static String config;
    private static final List<Map<String, String>> MAILBOX = new ArrayList<>();
    private String base;

    void register(StubServer server) {
        base = server.baseUrl();
        synchronized (MAILBOX) {
            config = null;
            MAILBOX.clear();
        }
        server.route("phone/ad.action", request -> StubServer.Reply.json(config()));
        server.route("ad/*", request -> names("config/ad.json", request.path)
                ? StubServer.Reply.file("image/png", "config/ad1.png") : StubServer.Reply.notFound());
        server.route("version/*", request -> names("config/recommend.json", request.path)
                ? StubServer.Reply.bytes("application/vnd.android.package-archive", new byte[48 * 1024]) : StubServer.Reply.notFound());
        server.route("video/*", request -> !named(request.path) ? StubServer.Reply.notFound() : request.path.endsWith(".png")
                ? StubServer.Reply.file("image/png", "config/ad1.png") : StubServer.Reply.bytes("video/mp4", new byte[16]));
        server.route(VIDEO_PAGES + "*", request -> {
            String[] parts = request.path.substring(VIDEO_PAGES.length()).split("/");
            String column = parts.length == 3 ? parts[0] : parts[0].startsWith("0086HN") ? "100" : parts[0];
            return videos(column, Integer.parseInt(parts[parts.length - 1].replace(".html", "")));
        });
        server.route("phone/video.action", request -> videos(request.param("filter_EQI_classType"),
                Integer.parseInt(request.param("page.pageNo"))));
        server.route("phone/recommend.action", request ->
                StubServer.Reply.json(StubServer.data("config/recommend.json").replace("{base}", base)));
        server.route("phone/mailbox!sava.action", request -> {
            synchronized (MAILBOX) {
                MAILBOX.add(new LinkedHashMap<>(request.params));
            }
            return StubServer.Reply.json("{\"code\":\"1\"}");
        });
    }

    /** Puts out a new splash config (JSON; {base} stands for the server's address). */
    public static void publish(String json) {
        synchronized (MAILBOX) {
            config = json;
        }
    }

    /** The mailbox messages posted so far (board, threaded, body, userid, ...). */
    public static List<Map<String, String>> mailbox() {
        synchronized (MAILBOX) {
            return new ArrayList<>(MAILBOX);
        }
    }

    private String config() throws IOException {
        String json;
        synchronized (MAILBOX) {
            json = config;
        }
        return (json != null ? json : StubServer.data("config/ad.json")).replace("{base}", base);
    }

    private StubServer.Reply videos(String column, int page) throws IOException, JSONException {
        JSONArray videos = new JSONObject(StubServer.data("config/videos.json").replace("{base}", base)).optJSONArray(column);
        if (videos == null) {
            return StubServer.Reply.notFound();
        }
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * 5; i < Math.min(page * 5, videos.length()); i++) {
            out.put(videos.get(i));
        }
        return StubServer.Reply.json(out.toString());
    }

    /** Whether the data names the file video/...: a video or cover of videos.json, a web page's link, a doc's article video. */
    private static boolean named(String path) throws IOException, JSONException {
        return names("config/videos.json", path)
                || StubServer.data("start/pages.txt").contains("\"/" + path + "\"") || ArticleRoutes.named(path);
    }

    /** Whether the data file names {base}/path. */
    private static boolean names(String data, String path) throws IOException {
        return StubServer.data(data).contains("{base}/" + path + "\"");
    }
}
