/*
 * Part of the app-server stand-in (see StubServer): the endpoints for news channel lists.
 * A channel page is the JSON object NewsListManager.parseResponse reads: {"<column id>": [article, ...]}.
 * The columns are those of data/list/columns.json (column id: its size); each holds that many articles
 * made from the templates in data/list/articles.jsonl ({col} and {n} filled in), served PAGE_SIZE to a
 * page: pages 1-3 as static files, later pages through channel.action, like the real server. Other
 * columns are not found; list pictures only under the names the templates give.
 */
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class ListRoutes {
    static final int PAGE_SIZE = 20;

    void register(StubServer server) {
        server.route("html/data/T507A2AE5223DFD2F/*", request -> {
            // html/data/T507A2AE5223DFD2F/<col>/<page>.html
            String[] parts = request.path.split("/");
            String page = page(parts[3], Integer.parseInt(parts[4].replace(".html", "")));
            return page == null ? StubServer.Reply.notFound() : StubServer.Reply.html(page);
        });
        server.route("phone/channel.action", request -> {
            String page = page(request.param("cid"), Integer.parseInt(request.param("page.pageNo")));
            return page == null ? StubServer.Reply.notFound() : StubServer.Reply.json(page);
        });
        server.route("upload/list/*", request -> StubServer.data("list/articles.jsonl").contains("\"/" + request.path + "\"")
                ? StubServer.Reply.file("image/png", request.path.substring("upload/".length())) : StubServer.Reply.notFound());
    }

    /** Page pageNo of the column's channel; null for a column that data/list/columns.json doesn't name. */
    static String page(String col, int pageNo) throws IOException, JSONException {
        JSONObject columns = new JSONObject(StubServer.data("list/columns.json"));
        if (!columns.has(col)) {
            return null;
        }
        List<String> templates = new ArrayList<>();
        for (String line : StubServer.data("list/articles.jsonl").split("\n")) {
            if (!line.trim().isEmpty()) {
                templates.add(line.trim());
            }
        }
        StringBuilder out = new StringBuilder("{\"").append(col).append("\":[");
        int from = (pageNo - 1) * PAGE_SIZE;
        for (int i = from; i >= 0 && i < Math.min(columns.getInt(col), from + PAGE_SIZE); i++) {
            if (i > from) {
                out.append(',');
            }
            out.append(templates.get(i % templates.size()).replace("{col}", col).replace("{n}", String.valueOf(i + 1)));
        }
        return out.append("]}").toString();
    }
}
