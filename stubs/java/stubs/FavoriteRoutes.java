/* Part of the app-server stand-in (see StubServer): the endpoints for favourites, topic lists and votes. */
package stubs;

final class FavoriteRoutes {
    void register(StubServer server) {
    }
}
