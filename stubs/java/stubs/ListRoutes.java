/* Part of the app-server stand-in (see StubServer): the endpoints for news channel lists. */
package stubs;

final class ListRoutes {
    void register(StubServer server) {
    }
}
