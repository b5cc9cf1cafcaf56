/* Part of the app-server stand-in (see StubServer): the endpoints for plugins, usage records and traffic. */
package stubs;

final class PluginRoutes {
    void register(StubServer server) {
    }
}
