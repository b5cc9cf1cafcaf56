/* Part of the app-server stand-in (see StubServer): the endpoints for accounts, person centre, messages and sync. */
package stubs;

final class AccountRoutes {
    void register(StubServer server) {
    }
}
