/* Part of the stand-in backend (StubServer.java): the routes of the home screen: featured items, news feed, notifications, broadcasts, emergency contacts, "are you safe". */
package stubserver;

final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(StubServer s) {
    }
}
