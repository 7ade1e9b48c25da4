/* Part of the stand-in backend (StubServer.java): the routes of the company calendar: event summaries, day events, RSVP. */
package stubserver;

final class CalendarRoutes {
    private CalendarRoutes() {
    }

    static void register(StubServer s) {
    }
}
