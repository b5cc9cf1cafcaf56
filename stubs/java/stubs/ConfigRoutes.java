/* Part of the app-server stand-in (see StubServer): the endpoints for config, ads, update, videos, settings and web pages. */
package stubs;

final class ConfigRoutes {
    void register(StubServer server) {
    }
}
