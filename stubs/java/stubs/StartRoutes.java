/*
 * Part of the app-server stand-in (see StubServer): the web pages, those the trade tab's WebView
 * loads (TradePageFactory's action paths) and those articles link to (web/...); each is built from
 * one line "path|title|list items" of data/start/pages.txt, other paths are not found.
 */
package stubs;

import java.io.IOException;
import java.io.UncheckedIOException;

final class StartRoutes {
    void register(StubServer server) {
        String pages;
        try {
            pages = StubServer.data("start/pages.txt");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String line : pages.split("\n")) {
            final String[] page = line.trim().split("\\|", 3);
            if (page.length < 3) {
                continue;
            }
            server.route(page[0], request -> StubServer.Reply.html("<html><head><meta charset=\"utf-8\"><title>"
                    + page[1] + "</title></head><body><h3>" + page[1] + "</h3><ul>" + page[2] + "</ul></body></html>"));
        }
    }
}
