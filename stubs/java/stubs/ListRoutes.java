/*
 * Part of the app-server stand-in (see StubServer): the endpoints for news channel lists.
 * A channel page is the JSON object NewsListManager.parseResponse reads: {"<column id>": [article, ...]}.
 * Each channel holds CHANNEL_SIZE articles made from the templates in data/list/articles.jsonl
 * ({col} and {n} filled in), served PAGE_SIZE to a page: pages 1-3 as static files, later pages
 * through channel.action, like the real server.
 */
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ListRoutes {
    static final int PAGE_SIZE = 20;
    static final int CHANNEL_SIZE = 85;

    void register(StubServer server) {
        server.route("html/data/T507A2AE5223DFD2F/*", request -> {
            // html/data/T507A2AE5223DFD2F/<col>/<page>.html
            String[] parts = request.path.split("/");
            return StubServer.Reply.html(page(parts[3], Integer.parseInt(parts[4].replace(".html", ""))));
        });
        server.route("phone/channel.action", request ->
                StubServer.Reply.json(page(request.param("cid"), Integer.parseInt(request.param("page.pageNo")))));
        server.route("upload/list/*", request -> StubServer.Reply.file("image/png", "list/thumb.png"));
    }

    static String page(String col, int pageNo) throws IOException {
        List<String> templates = new ArrayList<>();
        for (String line : StubServer.data("list/articles.jsonl").split("\n")) {
            if (!line.trim().isEmpty()) {
                templates.add(line.trim());
            }
        }
        StringBuilder out = new StringBuilder("{\"").append(col).append("\":[");
        int from = (pageNo - 1) * PAGE_SIZE;
        for (int i = from; i >= 0 && i < Math.min(CHANNEL_SIZE, from + PAGE_SIZE); i++) {
            if (i > from) {
                out.append(',');
            }
            out.append(templates.get(i % templates.size()).replace("{col}", col).replace("{n}", String.valueOf(i + 1)));
        }
        return out.append("]}").toString();
    }
}
