/* Part of the stand-in backend (StubServer.java): the routes of the home screen: featured items, news feed, notifications, broadcasts, emergency contacts, "are you safe". */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Seed keys: homeFeed (newsletter, survey, payslip, event and case items, by the id of the item they point to),
 * broadcasts, notifications, areYouSafe, emergencyContacts, and homeReads (employee id -> "kind:id" of the items
 * the employee has opened). Opening an item of one list marks it read in all of them. Ages and event dates are
 * computed from today (daysAgo, inDays).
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

    // ---- the feed items the employee sees, with their read flags

    /** The homeFeed items of the employee (items with an employeeId belong to that employee only). */
    private static JSONArray items(StubServer s, JSONObject employee) throws JSONException {
        JSONArray all = s.state.getJSONArray("homeFeed");
        JSONArray mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (!item.has("employeeId") || item.getInt("employeeId") == employee.getInt("id")) {
                mine.put(item);
            }
        }
        return mine;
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

    /** An event's date and time as the app splits it: month/day/year, then the time. */
    private static String eventDateTime(JSONObject event) {
        return LocalDate.now().plusDays(event.optInt("inDays", 0)).format(DateTimeFormatter.ofPattern("M/d/yyyy"))
                + " " + event.optString("time", "9:00 AM");
    }

    // ---- featured items and the news feed

    private static JSONArray featured(StubServer s, JSONObject employee) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray items = items(s, employee);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.optBoolean("featured")) {
                String type = item.getString("type");
                list.put(new JSONObject().put("type", type).put(FEED_KEYS.get(type)[1], featuredModel(item)));
            }
        }
        JSONArray broadcasts = s.state.getJSONArray("broadcasts");
        for (int i = 0; i < broadcasts.length(); i++) {
            JSONObject b = broadcasts.getJSONObject(i);
            if (b.optBoolean("featured")) {
                list.put(new JSONObject().put("type", "BroadCast").put("broadCastModel", new JSONObject()
                        .put("postContent", b.getString("postContent")).put("companyPostId", b.getInt("companyPostId"))));
            }
        }
        return list;
    }

    /** The nested object of a featured item, with the keys its type is read with. */
    private static JSONObject featuredModel(JSONObject item) throws JSONException {
        int id = item.getInt("id");
        String title = item.getString("title");
        String content = item.getString("content");
        switch (item.getString("type")) {
            case "Case":
                return new JSONObject().put("title", title).put("message", content).put("caseId", id);
            case "PaySlip":
                return new JSONObject().put("title", title).put("message", content).put("documentId", id);
            case "CompanyEvent":
                return new JSONObject().put("title", title).put("content", content).put("id", id)
                        .put("eventDateTime", eventDateTime(item));
            default:
                return new JSONObject().put("postTitle", title).put("postContent", content).put("companyPostId", id);
        }
    }

    /** The news feed: one group per type, in the order of the seed, each with its items in the shape its row reads. */
    private static JSONArray newsFeed(StubServer s, JSONObject employee) throws JSONException {
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        JSONArray items = items(s, employee);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String type = item.getString("type");
            int id = item.getInt("id");
            JSONObject row = new JSONObject().put("isRead", isRead(s, employee, type, id));
            switch (type) {
                case "Case":
                    row.put("caseId", id).put("caseStatusText", item.getString("status")).put("caseMessages", new JSONArray()
                            .put(new JSONObject().put("age", age(item)).put("messageText", item.getString("content"))
                                    .put("messageTypeName", item.getString("messageTypeName"))
                                    .put("messageTypeId", item.getInt("messageTypeId")).put("caseAttachments", new JSONArray())));
                    break;
                case "PaySlip":
                    row.put("documentId", String.valueOf(id)).put("title", item.getString("title"));
                    break;
                case "CompanyEvent":
                    row.put("id", String.valueOf(id)).put("title", item.getString("title"))
                            .put("eventDateTime", eventDateTime(item)).put("location", item.getString("location"));
                    break;
                default:
                    row.put("companyPostId", id).put("postTitle", item.getString("title"))
                            .put("postContent", item.getString("content")).put("age", age(item));
                    if (type.equals("Survey")) {
                        row.put("shortURL", s.baseUrl() + "survey/" + id);
                    }
            }
            groups.computeIfAbsent(type, t -> new JSONArray()).put(row);
        }
        JSONArray broadcasts = s.state.getJSONArray("broadcasts");
        for (int i = 0; i < broadcasts.length(); i++) {
            JSONObject b = broadcasts.getJSONObject(i);
            int id = b.getInt("companyPostId");
            groups.computeIfAbsent("BroadCast", t -> new JSONArray()).put(new JSONObject().put("companyPostId", id)
                    .put("postTitle", b.getString("postTitle")).put("postContent", b.getString("postContent"))
                    .put("age", age(b)).put("isRead", isRead(s, employee, "BroadCast", id)));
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

    private static JSONObject notifications(StubServer s, JSONObject employee) throws JSONException {
        JSONArray all = s.state.getJSONArray("notifications");
        JSONArray list = new JSONArray();
        int read = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            if (n.has("employeeId") && n.getInt("employeeId") != employee.getInt("id")) {
                continue;
            }
            boolean isRead = isRead(s, employee, n.getString("type"), n.getInt("id")) == 1;
            read += isRead ? 1 : 0;
            JSONObject row = new JSONObject().put("id", String.valueOf(n.getInt("id"))).put("age", age(n))
                    .put("isRead", isRead).put("message", n.getString("message")).put("type", n.getString("type"));
            if (n.getString("type").equals("EventReminder")) {
                row.put("eventTime", eventDateTime(n));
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
