/* Part of the app-server stand-in (see StubServer): the endpoints for the menu and tab pages. */
package stubs;

final class StartRoutes {
    void register(StubServer server) {
    }
}
