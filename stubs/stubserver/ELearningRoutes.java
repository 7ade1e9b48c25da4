/* Part of the stand-in backend (StubServer.java): the routes of the e-learning login: encrypt keys and the e-learning site's login page. */
package stubserver;

final class ELearningRoutes {
    private ELearningRoutes() {
    }

    static void register(StubServer s) {
    }
}
