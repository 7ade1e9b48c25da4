/* Part of the stand-in backend (StubServer.java): the routes of Connect: cases, messages, replies, message types, person-in-charge categories. */
package stubserver;

final class ConnectRoutes {
    private ConnectRoutes() {
    }

    static void register(StubServer s) {
    }
}
