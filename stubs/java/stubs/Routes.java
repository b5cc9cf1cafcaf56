/* Part of the app-server stand-in (see StubServer): registers every area's endpoints. */
package stubs;

final class Routes {
    private Routes() {
    }

    static void registerAll(StubServer server) {
        new StartRoutes().register(server);
        new ListRoutes().register(server);
        new ArticleRoutes().register(server);
        new AccountRoutes().register(server);
        new FavoriteRoutes().register(server);
        new PluginRoutes().register(server);
        new ConfigRoutes().register(server);
    }
}
