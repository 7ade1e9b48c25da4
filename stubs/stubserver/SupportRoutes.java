/* Part of the stand-in backend (StubServer.java): the routes of My Company documents and problem reports. */
package stubserver;

final class SupportRoutes {
    private SupportRoutes() {
    }

    static void register(StubServer s) {
    }
}
