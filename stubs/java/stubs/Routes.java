/* Part of the app-server stand-in (see StubServer): registers every area's endpoints. */
package stubs;

final class Routes {
    private Routes() {
    }

    static void registerAll(StubServer server) {
        new StartRoutes().register(server);
        new ListRoutes().register(server);
        ArticleRoutes articles = new ArticleRoutes();
        articles.register(server);
        new AccountRoutes().register(server, articles);
        new FavoriteRoutes().register(server);
        new PluginRoutes().register(server);
        new ConfigRoutes().register(server);
    }
}
