/* Part of the stand-in backend (StubServer.java): the routes of the password login and registration: forgot user name and password, one-time codes, contacts. */
package stubserver;

final class PasswordAccountRoutes {
    private PasswordAccountRoutes() {
    }

    static void register(StubServer s) {
    }
}
