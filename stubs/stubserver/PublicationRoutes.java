/* Part of the stand-in backend (StubServer.java): the routes of newsletters, surveys and payslips. */
package stubserver;

final class PublicationRoutes {
    private PublicationRoutes() {
    }

    static void register(StubServer s) {
    }
}
