/* Part of the stand-in backend (StubServer.java): the routes of the company calendar: event summaries, day events, RSVP. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.TreeSet;

/**
 * Seed keys: "calendarEvents" (each with "dayOffset", its day counted from today, so the month grid always has
 * events) and "calendarRsvps" (employeeId, eventId, rsvp, rsvpReminder), which the RSVP call updates.
 */
final class CalendarRoutes {
    private CalendarRoutes() {
    }

    static void register(StubServer s) {
        s.route("GET", "/api/CompanyEvents/GetEventSummary/(\\d+)/(\\d+)", true, c -> summary(s, c));
        s.route("GET", "/api/CompanyEvents/GetDayEvents/(\\d+)/(\\d+)/(\\d+)", true, c -> dayEvents(s, c));
        s.route("POST", "/api/CompanyEvents/RSVP/(\\d+)/(-?\\d+)/(-?\\d+)", true, c -> rsvp(s, c));
    }

    /** The days of a month (1-based) that have events. */
    private static StubServer.Reply summary(StubServer s, StubServer.Call c) throws JSONException {
        int month = Integer.parseInt(c.params.get(0));
        int year = Integer.parseInt(c.params.get(1));
        if (month < 1 || month > 12) {
            return StubServer.error(400, "The month is not valid.");
        }
        TreeSet<Integer> days = new TreeSet<>();
        JSONArray events = s.state.getJSONArray("calendarEvents");
        for (int i = 0; i < events.length(); i++) {
            LocalDate date = date(events.getJSONObject(i));
            if (date.getMonthValue() == month && date.getYear() == year) {
                days.add(date.getDayOfMonth());
            }
        }
        JSONArray list = new JSONArray();
        for (int day : days) {
            list.put(new JSONObject().put("day", day));
        }
        return StubServer.json(list);
    }

    /** The events of one day (month 1-based), each with the calling employee's RSVP and reminder. */
    private static StubServer.Reply dayEvents(StubServer s, StubServer.Call c) throws JSONException {
        LocalDate day;
        try {
            day = LocalDate.of(Integer.parseInt(c.params.get(1)), Integer.parseInt(c.params.get(0)), Integer.parseInt(c.params.get(2)));
        } catch (DateTimeException e) {
            return StubServer.error(400, "The date is not valid.");
        }
        JSONArray list = new JSONArray();
        JSONArray events = s.state.getJSONArray("calendarEvents");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (!date(event).equals(day)) {
                continue;
            }
            JSONObject answer = answer(s, c.employee.getInt("id"), event.getInt("id"));
            JSONObject item = new JSONObject();
            item.put("id", event.getInt("id"));
            item.put("rsvp", answer == null ? 0 : answer.getInt("rsvp"));
            item.put("rsvpReminder", answer == null ? -1 : answer.getInt("rsvpReminder"));
            for (String key : new String[] {"title", "content", "eventStartTime", "eventEndTime", "location", "eventImage"}) {
                item.put(key, event.getString(key));
            }
            list.put(item);
        }
        return StubServer.json(list);
    }

    /** Stores the calling employee's answer (1 accepted, 2 declined, 3 tentative) and reminder for an event. */
    private static StubServer.Reply rsvp(StubServer s, StubServer.Call c) throws JSONException {
        int eventId = Integer.parseInt(c.params.get(0));
        if (event(s, eventId) == null) {
            return StubServer.error(404, "Event not found.");
        }
        int employeeId = c.employee.getInt("id");
        JSONObject answer = answer(s, employeeId, eventId);
        if (answer == null) {
            answer = new JSONObject().put("employeeId", employeeId).put("eventId", eventId);
            s.state.getJSONArray("calendarRsvps").put(answer);
        }
        answer.put("rsvp", Integer.parseInt(c.params.get(1)));
        answer.put("rsvpReminder", Integer.parseInt(c.params.get(2)));
        return StubServer.text("");
    }

    static LocalDate date(JSONObject event) throws JSONException {
        return LocalDate.now().plusDays(event.getInt("dayOffset"));
    }

    static JSONObject event(StubServer s, int id) throws JSONException {
        JSONArray events = s.state.getJSONArray("calendarEvents");
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getInt("id") == id) {
                return events.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject answer(StubServer s, int employeeId, int eventId) throws JSONException {
        JSONArray answers = s.state.getJSONArray("calendarRsvps");
        for (int i = 0; i < answers.length(); i++) {
            JSONObject a = answers.getJSONObject(i);
            if (a.getInt("employeeId") == employeeId && a.getInt("eventId") == eventId) {
                return a;
            }
        }
        return null;
    }
}
