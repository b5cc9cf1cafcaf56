/* Part of the app-server stand-in (see StubServer): the endpoints for articles and comments. */
package stubs;

final class ArticleRoutes {
    void register(StubServer server) {
    }
}
