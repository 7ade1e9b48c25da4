/* Part of the stand-in backend (StubServer.java): the routes of the home screen: featured items, news feed, notifications, broadcasts, emergency contacts, "are you safe". */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Seed keys: homeFeed and notifications (type and id of the items they show, taken from the lists the areas serve;
 * featured ones on the home page's carousel), broadcasts, areYouSafe, emergencyContacts, and homeReads (employee id ->
 * "kind:id" of the items the employee has opened). Opening an item of one list marks it read in all of them. A
 * notification's age is computed from today (daysAgo).
 */
final class HomeRoutes {
    /** Feed type -> the key of its list in the news feed reply and of its object in a featured item. */
    private static final Map<String, String[]> FEED_KEYS = new LinkedHashMap<>();
    /** Lower-case type names of the feed and the notifications -> the kind that a read mark is kept under. */
    private static final Map<String, String> KINDS = new LinkedHashMap<>();

    static {
        FEED_KEYS.put("NewsLetter", new String[]{"newsLetters", "newsLetterModel"});
        FEED_KEYS.put("Case", new String[]{"cases", "caseModel"});
        FEED_KEYS.put("Survey", new String[]{"surveys", "surveyModel"});
        FEED_KEYS.put("BroadCast", new String[]{"broadCasts", "broadCastModel"});
        FEED_KEYS.put("PaySlip", new String[]{"payslips", "payslipModel"});
        FEED_KEYS.put("CompanyEvent", new String[]{"companyEvents", "companyEventModel"});
        String[][] kinds = {{"newsletter", "newsletter"}, {"newsletters", "newsletter"}, {"survey", "survey"},
                {"indashboardsurvey", "survey"}, {"payslip", "payslip"}, {"companyevent", "event"},
                {"eventreminder", "event"}, {"case", "case"}, {"connect", "case"}, {"broadcast", "broadcast"},
                {"areyousafe", "areyousafe"}};
        for (String[] k : kinds) {
            KINDS.put(k[0], k[1]);
        }
    }

    private HomeRoutes() {
    }

    static void register(StubServer s) {
        s.route("GET", "/api/NewsFeed/GetFeaturedItems", true, c -> StubServer.json(featured(s, c.employee)));
        s.route("GET", "/api/NewsFeed/GetNewsFeed", true, c -> StubServer.json(newsFeed(s, c.employee)));
        s.route("GET", "/api/NewsFeed/GetNotifications", true, c -> StubServer.json(notifications(s, c.employee)));
        s.route("POST", "/api/NewsFeed/UpdateNewsFeed", true, c -> markRead(s, c));
        s.route("GET", "/api/BroadCast/GetAllBroadCast", true, c -> StubServer.json(broadcasts(s)));
        s.route("GET", "/api/Emergency/GetAllEmergency/([^/]*)", true, c -> emergencyContacts(s, c));
        s.route("GET", "/api/AreYouSafe/GetSingleAreYouSafe/(\\d+)", true, c -> areYouSafe(s, c));
        s.route("POST", "/api/AreYouSafe/AreYouSafeResponse/(\\d+)/(true|false)", true, c -> areYouSafeAnswer(s, c));
    }

    // ---- the items of the feed and the notifications, as their areas serve them, with their read flags

    /** The entries of a seed list (homeFeed, notifications) whose item the employee has, each with that item: {entry, item}. */
    private static List<JSONObject[]> entries(StubServer s, JSONObject employee, String list) throws JSONException {
        JSONArray all = s.state.getJSONArray(list);
        List<JSONObject[]> mine = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject entry = all.getJSONObject(i);
            JSONObject item = item(s, employee, entry.getString("type"), entry.getInt("id"));
            if (item != null) {
                mine.add(new JSONObject[]{entry, item});
            }
        }
        return mine;
    }

    /**
     * The item of that type and id from the list its area serves, in the shape of its feed row and with the keys of its
     * featured page; null when the employee has no such item (another employee's payslip or case, a deleted case).
     */
    private static JSONObject item(StubServer s, JSONObject employee, String type, int id) throws JSONException {
        String key = String.valueOf(id);
        JSONObject row;
        switch (KINDS.get(type.toLowerCase())) {
            case "newsletter":
                JSONObject n = PublicationRoutes.find(s.state.getJSONArray("newsletters"), "companyPostId", key);
                row = n == null ? null : PublicationRoutes.newsletterItem(s, n, employee, "age", false);
                break;
            case "survey":
                row = PublicationRoutes.find(PublicationRoutes.surveys(s, employee, null), "companyPostId", key);
                break;
            case "payslip":
                JSONObject p = PublicationRoutes.find(s.state.getJSONArray("payslips"), "documentId", key);
                row = p == null || p.getInt("employeeId") != employee.getInt("id") ? null : new JSONObject().put("documentId", key)
                        .put("title", PublicationRoutes.payslipTitle(p))
                        .put("message", PublicationRoutes.payslipData(s, p, employee).getString("Description"));
                break;
            case "event":
                // the app reads the day as month/day/year before the first space, then shows the rest as the time
                JSONObject e = CalendarRoutes.event(s, id);
                row = e == null ? null : new JSONObject().put("id", key).put("title", e.getString("title"))
                        .put("content", e.getString("content")).put("location", e.getString("location")).put("eventDateTime",
                                CalendarRoutes.date(e).format(DateTimeFormatter.ofPattern("M/d/yyyy")) + " " + e.getString("eventStartTime"));
                break;
            case "case":
                // the thread's title is its message type; the row and the page tell its newest message
                row = PublicationRoutes.find(ConnectRoutes.caseList(s, employee), "caseId", key);
                JSONObject newest = row == null ? null : row.getJSONArray("caseMessages").optJSONObject(0);
                row = newest == null ? null : row.put("title", row.getString("messageTypeName")).put("message", newest.getString("messageText"));
                break;
            case "broadcast":
                row = PublicationRoutes.find(broadcasts(s), "companyPostId", key);
                break;
            default:
                JSONObject post = areYouSafePost(s, key);
                row = post == null ? null : new JSONObject().put("postTitle", post.getString("postTitle"));
        }
        return row == null ? null : row.put("isRead", isRead(s, employee, type, id));
    }

    private static JSONArray reads(StubServer s, JSONObject employee) throws JSONException {
        JSONObject reads = s.state.getJSONObject("homeReads");
        String id = String.valueOf(employee.getInt("id"));
        if (!reads.has(id)) {
            reads.put(id, new JSONArray());
        }
        return reads.getJSONArray(id);
    }

    private static int isRead(StubServer s, JSONObject employee, String type, int id) throws JSONException {
        JSONArray reads = reads(s, employee);
        String key = KINDS.get(type.toLowerCase()) + ":" + id;
        for (int i = 0; i < reads.length(); i++) {
            if (reads.getString(i).equals(key)) {
                return 1;
            }
        }
        return 0;
    }

    private static String age(JSONObject item) {
        return StubServer.age(item.optInt("daysAgo", 0));
    }

    // ---- featured items and the news feed

    private static JSONArray featured(StubServer s, JSONObject employee) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject[] entry : entries(s, employee, "homeFeed")) {
            if (entry[0].optBoolean("featured")) {
                String type = entry[0].getString("type");
                list.put(new JSONObject().put("type", type).put(FEED_KEYS.get(type)[1], entry[1]));
            }
        }
        return list;
    }

    /** The news feed: one group per type, in the order of the seed, each with its items. */
    private static JSONArray newsFeed(StubServer s, JSONObject employee) throws JSONException {
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (JSONObject[] entry : entries(s, employee, "homeFeed")) {
            groups.computeIfAbsent(entry[0].getString("type"), t -> new JSONArray()).put(entry[1]);
        }
        JSONArray feed = new JSONArray();
        for (Map.Entry<String, JSONArray> group : groups.entrySet()) {
            feed.put(new JSONObject().put("type", group.getKey()).put(FEED_KEYS.get(group.getKey())[0], group.getValue()));
        }
        return feed;
    }

    /** UpdateNewsFeed?type=..&id=..: the employee has opened the item; its read mark holds for the feed and the notifications. */
    private static StubServer.Reply markRead(StubServer s, StubServer.Call c) throws JSONException {
        String kind = KINDS.get(c.query.getOrDefault("type", "").toLowerCase());
        String id = c.query.getOrDefault("id", "");
        if (kind == null || !id.matches("\\d+")) {
            return StubServer.error(400, "Unknown news feed item.");
        }
        if (isRead(s, c.employee, c.query.get("type"), Integer.parseInt(id)) == 0) {
            reads(s, c.employee).put(kind + ":" + id);
        }
        return StubServer.json(new JSONObject().put("responseStatus", "Success"));
    }

    // ---- notifications

    /** The notified items: a case's says its newest message, the others their title; ages are the notifications' own. */
    private static JSONObject notifications(StubServer s, JSONObject employee) throws JSONException {
        JSONArray list = new JSONArray();
        int read = 0;
        for (JSONObject[] entry : entries(s, employee, "notifications")) {
            JSONObject n = entry[0];
            JSONObject item = entry[1];
            read += item.getInt("isRead");
            JSONObject row = new JSONObject().put("id", String.valueOf(n.getInt("id"))).put("age", age(n))
                    .put("isRead", item.getInt("isRead") == 1).put("type", n.getString("type"))
                    .put("message", item.has("caseId") ? item.getString("message") : item.optString("postTitle", item.optString("title")));
            if (n.getString("type").equals("EventReminder")) {
                row.put("eventTime", item.getString("eventDateTime"));
            }
            list.put(row);
        }
        return new JSONObject().put("readCount", read).put("unreadCount", list.length() - read).put("notificationDatas", list);
    }

    // ---- broadcasts, emergency contacts, "are you safe"

    private static JSONArray broadcasts(StubServer s) throws JSONException {
        JSONArray all = s.state.getJSONArray("broadcasts");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject b = all.getJSONObject(i);
            String image = b.optString("teaserImageUrl", "");
            list.put(new JSONObject().put("companyPostId", b.getInt("companyPostId")).put("postTitle", b.getString("postTitle"))
                    .put("postContent", b.getString("postContent")).put("age", age(b))
                    .put("teaserImageUrl", image).put("teaserImages", image));
        }
        return list;
    }

    private static StubServer.Reply emergencyContacts(StubServer s, StubServer.Call c) throws JSONException {
        if (!s.state.getJSONObject("company").getString("code").equalsIgnoreCase(c.params.get(0))) {
            return StubServer.error(404, "Company not found.");
        }
        return StubServer.json(s.state.getJSONArray("emergencyContacts"));
    }

    private static JSONObject areYouSafePost(StubServer s, String id) throws JSONException {
        JSONArray posts = s.state.getJSONArray("areYouSafe");
        for (int i = 0; i < posts.length(); i++) {
            if (String.valueOf(posts.getJSONObject(i).getInt("companyPostId")).equals(id)) {
                return posts.getJSONObject(i);
            }
        }
        return null;
    }

    private static StubServer.Reply areYouSafe(StubServer s, StubServer.Call c) throws JSONException {
        JSONObject post = areYouSafePost(s, c.params.get(0));
        if (post == null) {
            return StubServer.error(404, "No such post.");
        }
        return StubServer.json(new JSONObject().put("companyPostId", post.getInt("companyPostId"))
                .put("postTitle", post.getString("postTitle")).put("postContent", post.getString("postContent")));
    }

    /** AreYouSafeResponse/{post}/{safe}: the employee's answer, kept under the post's responses by employee id. */
    private static StubServer.Reply areYouSafeAnswer(StubServer s, StubServer.Call c) throws JSONException {
        JSONObject post = areYouSafePost(s, c.params.get(0));
        if (post == null) {
            return StubServer.error(404, "No such post.");
        }
        post.getJSONObject("responses").put(String.valueOf(c.employee.getInt("id")), Boolean.parseBoolean(c.params.get(1)));
        return StubServer.json(new JSONObject().put("responseStatus", "Success"));
    }
}
