/* Part of the stand-in backend (StubServer.java): the routes of registration with the company code and employee id, the PIN login, forgot PIN. */
package stubserver;

final class PinLoginRoutes {
    private PinLoginRoutes() {
    }

    static void register(StubServer s) {
    }
}
