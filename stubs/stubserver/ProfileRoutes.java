/* Part of the stand-in backend (StubServer.java): the routes of the profile and settings: avatar, PIN, security question, profile, password, user name, logout, account deletion. */
package stubserver;

final class ProfileRoutes {
    private ProfileRoutes() {
    }

    static void register(StubServer s) {
    }
}
