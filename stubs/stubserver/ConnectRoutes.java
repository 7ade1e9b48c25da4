/* Part of the stand-in backend (StubServer.java): the routes of Connect: cases, messages, replies, message types, person-in-charge categories. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * State: seed keys connectMessageTypes and connectPICCategories ({"id": "name"}) and connectCases. A case belongs to
 * one employee and holds its messages; a message is dated by "daysAgo" (seed) or "created" (sent here), and its
 * attachments keep their bytes in base64, served back at the "azureUrl" each message gives.
 */
final class ConnectRoutes {
    private static final String[] STATUS = {"", "Open", "In progress", "Closed"};
    private static final DateTimeFormatter ISO = DateTimeFormatter.ISO_LOCAL_DATE_TIME;

    private ConnectRoutes() {
    }

    static void register(StubServer s) {
        s.route("GET", "/api/Connect/GetAllMessageType", true, c -> StubServer.json(s.state.getJSONObject("connectMessageTypes")));
        s.route("GET", "/api/Connect/GetPICCategory", true, c -> StubServer.json(s.state.getJSONObject("connectPICCategories")));
        s.route("GET", "/api/Connect/GetCase", true, c -> StubServer.json(caseList(s, c.employee)));
        s.route("GET", "/api/Connect/GetMessage/(\\d+)", true, c -> thread(s, c));
        s.route("POST", "/api/Connect/CreateMessageFromApp", true, c -> create(s, c));
        s.route("POST", "/api/Connect/DeleteCases", true, c -> deleteCases(s, c));
        s.route("POST", "/api/Connect/DeleteMessages", true, c -> deleteMessages(s, c));
        s.route("GET", "/api/Connect/RateACase/(\\d+)/(true|false)", true, c -> rate(s, c));
        s.route("GET", "/connect/attachments/(\\d+)/.*", false, c -> attachment(s, Integer.parseInt(c.params.get(0))));
    }

    private static JSONArray cases(StubServer s) throws JSONException {
        return s.state.getJSONArray("connectCases");
    }

    /** The employee's case with that id, or null. */
    private static JSONObject caseOf(StubServer s, JSONObject employee, int caseId) throws JSONException {
        JSONArray cases = cases(s);
        for (int i = 0; i < cases.length(); i++) {
            JSONObject c = cases.getJSONObject(i);
            if (c.getInt("caseId") == caseId && c.getInt("employeeId") == employee.getInt("id")) {
                return c;
            }
        }
        return null;
    }

    private static LocalDateTime created(JSONObject message) throws JSONException {
        return message.has("created") ? LocalDateTime.parse(message.getString("created"), ISO)
                : LocalDateTime.now().withNano(0).minusDays(message.getInt("daysAgo"));
    }

    private static String age(LocalDateTime created) {
        Duration d = Duration.between(created, LocalDateTime.now());
        if (d.toDays() > 0) {
            return d.toDays() + (d.toDays() == 1 ? " day ago" : " days ago");
        }
        if (d.toHours() > 0) {
            return d.toHours() + (d.toHours() == 1 ? " hour ago" : " hours ago");
        }
        return d.toMinutes() > 0 ? d.toMinutes() + " min ago" : "Just now";
    }

    /** The case's messages, newest first. */
    private static List<JSONObject> newestFirst(JSONObject kase) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray messages = kase.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            list.add(messages.getJSONObject(i));
        }
        list.sort((a, b) -> b.optInt("id") - a.optInt("id"));
        return list;
    }

    private static Object orNull(Object value) {
        return value == null ? JSONObject.NULL : value;
    }

    /** A message with the keys both GetCase and GetMessage send. */
    private static JSONObject message(StubServer s, JSONObject kase, JSONObject m) throws JSONException {
        JSONObject company = s.state.getJSONObject("company");
        JSONArray attachments = new JSONArray();
        JSONArray stored = m.optJSONArray("attachments");
        for (int i = 0; stored != null && i < stored.length(); i++) {
            JSONObject a = stored.getJSONObject(i);
            attachments.put(new JSONObject().put("id", a.getInt("id")).put("fileName", a.getString("fileName"))
                    .put("fileType", a.getString("fileType"))
                    .put("azureUrl", s.baseUrl() + "connect/attachments/" + a.getInt("id") + "/" + a.getString("fileName")));
        }
        LocalDateTime created = created(m);
        return new JSONObject().put("id", m.getInt("id")).put("caseId", kase.getInt("caseId"))
                .put("companyId", company.getInt("companyID")).put("companyName", company.getString("name"))
                .put("createdBy", m.getInt("createdBy")).put("messageTypeId", kase.getInt("messageTypeId"))
                .put("messageTypeName", s.state.getJSONObject("connectMessageTypes").getString(String.valueOf(kase.getInt("messageTypeId"))))
                .put("when", kase.getString("when")).put("where", kase.getString("where"))
                .put("messageText", m.getString("messageText")).put("created", created.format(ISO)).put("age", age(created))
                .put("caseAttachments", attachments);
    }

    static JSONArray caseList(StubServer s, JSONObject employee) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray cases = cases(s);
        for (int i = 0; i < cases.length(); i++) {
            JSONObject kase = cases.getJSONObject(i);
            if (kase.getInt("employeeId") != employee.getInt("id")) {
                continue;
            }
            JSONArray messages = new JSONArray();
            for (JSONObject m : newestFirst(kase)) {
                JSONObject row = message(s, kase, m);
                JSONArray attachments = row.getJSONArray("caseAttachments");
                row.put("attachmentId", attachments.length() == 0 ? JSONObject.NULL : attachments.getJSONObject(0).getInt("id"));
                row.put("parentId", JSONObject.NULL);
                messages.put(row);
            }
            Object pic = kase.opt("picCategoryId");
            JSONObject row = new JSONObject().put("caseId", kase.getInt("caseId"))
                    .put("name", s.state.getJSONObject("connectMessageTypes").getString(String.valueOf(kase.getInt("messageTypeId"))))
                    .put("caseStatusId", kase.getInt("caseStatusId")).put("caseStatusText", STATUS[kase.getInt("caseStatusId")])
                    .put("priorityText", kase.getString("priorityText"))
                    .put("picCategoryId", pic instanceof Integer ? pic : 0)
                    .put("picCategoryName", pic instanceof Integer ? s.state.getJSONObject("connectPICCategories").getString(pic.toString()) : "")
                    .put("isSurveyDone", kase.getBoolean("isSurveyDone")).put("caseRating", kase.opt("caseRating"))
                    .put("isRead", kase.getInt("isRead")).put("messageTypeName", messages.length() == 0 ? "" : messages.getJSONObject(0).getString("messageTypeName"))
                    .put("created", messages.length() == 0 ? "" : messages.getJSONObject(messages.length() - 1).getString("created"))
                    .put("caseMessages", messages);
            list.add(row);
        }
        list.sort((a, b) -> latest(b).compareTo(latest(a)));
        return new JSONArray(list);
    }

    private static String latest(JSONObject caseRow) {
        JSONObject newest = caseRow.optJSONArray("caseMessages").optJSONObject(0);
        return newest == null ? "" : newest.optString("created");
    }

    /** GetMessage: the thread, newest first; opening it marks the case read (the case list's 4). */
    private static StubServer.Reply thread(StubServer s, StubServer.Call c) throws JSONException {
        JSONObject kase = caseOf(s, c.employee, Integer.parseInt(c.params.get(0)));
        if (kase == null) {
            return StubServer.error(404, "Case not found.");
        }
        kase.put("isRead", 4);
        JSONArray list = new JSONArray();
        for (JSONObject m : newestFirst(kase)) {
            list.put(message(s, kase, m).put("picCategoryId", orNull(kase.opt("picCategoryId")))
                    .put("caseStatusId", kase.getInt("caseStatusId")).put("caseStatusText", STATUS[kase.getInt("caseStatusId")])
                    .put("isSurveyDone", kase.getBoolean("isSurveyDone")));
        }
        if (list.length() > 0) {
            list.getJSONObject(0).put("isShowMyDetails", kase.getBoolean("isShowMyDetails")).put("caseRating", orNull(kase.opt("caseRating")));
        }
        return StubServer.json(list);
    }

    /** The next free id of a case ("caseId"), message ("id") or attachment: one past the largest in use, or the first. */
    private static int nextId(StubServer s, String kind, int first) throws JSONException {
        int max = first - 1;
        JSONArray cases = cases(s);
        for (int i = 0; i < cases.length(); i++) {
            JSONObject kase = cases.getJSONObject(i);
            if (kind.equals("case")) {
                max = Math.max(max, kase.getInt("caseId"));
            }
            JSONArray messages = kase.getJSONArray("messages");
            for (int j = 0; !kind.equals("case") && j < messages.length(); j++) {
                JSONObject m = messages.getJSONObject(j);
                JSONArray attachments = kind.equals("message") ? new JSONArray().put(m) : m.optJSONArray("attachments");
                for (int k = 0; attachments != null && k < attachments.length(); k++) {
                    max = Math.max(max, attachments.getJSONObject(k).getInt("id"));
                }
            }
        }
        return max + 1;
    }

    /** CreateMessageFromApp: with a caseId, a reply appended to that case; without, a new case. */
    private static StubServer.Reply create(StubServer s, StubServer.Call c) throws JSONException {
        JSONObject body = c.json();
        String text = body.optString("messageText", "").trim();
        JSONArray sent = body.optJSONArray("caseAttachments");
        if (text.isEmpty() && (sent == null || sent.length() == 0)) {
            return StubServer.error(400, "The message is empty.");
        }
        JSONObject kase;
        if (body.has("caseId")) {
            kase = caseOf(s, c.employee, body.getInt("caseId"));
            if (kase == null) {
                return StubServer.error(404, "Case not found.");
            }
            if (kase.getInt("caseStatusId") == 3) {
                return StubServer.error(400, "The case is closed.");
            }
        } else {
            String type = String.valueOf(body.optInt("messageTypeId"));
            if (!s.state.getJSONObject("connectMessageTypes").has(type)) {
                return StubServer.error(400, "Unknown message type.");
            }
            Object pic = body.opt("picCategoryId");
            boolean hasPic = pic instanceof Integer && s.state.getJSONObject("connectPICCategories").has(pic.toString());
            kase = new JSONObject().put("caseId", nextId(s, "case", 701)).put("employeeId", c.employee.getInt("id"))
                    .put("messageTypeId", Integer.parseInt(type)).put("picCategoryId", hasPic ? pic : JSONObject.NULL)
                    .put("when", body.optString("when", "")).put("where", body.optString("where", ""))
                    .put("caseStatusId", 1).put("priorityText", "Normal").put("isShowMyDetails", body.optBoolean("isShowMyDetails"))
                    .put("isSurveyDone", false).put("caseRating", JSONObject.NULL).put("messages", new JSONArray());
            cases(s).put(kase);
        }
        JSONArray attachments = new JSONArray();
        int attachmentId = nextId(s, "attachment", 1);
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject a = sent.getJSONObject(i);
            String name = a.getString("fileName").replaceAll(".*[/\\\\]", "");
            attachments.put(new JSONObject().put("id", attachmentId++).put("fileName", name)
                    .put("fileType", a.optString("fileType", "application/octet-stream")).put("data", a.getString("attachmentBase64")));
        }
        kase.getJSONArray("messages").put(new JSONObject().put("id", nextId(s, "message", 7001))
                .put("createdBy", c.employee.getInt("id")).put("messageText", text)
                .put("created", LocalDateTime.now().withNano(0).format(ISO)).put("attachments", attachments));
        kase.put("isRead", 4);
        return StubServer.json(new JSONObject().put("caseId", kase.getInt("caseId"))
                .put("thankyouMesage", "Thank you. Your message is in case " + kase.getInt("caseId") + "."));
    }

    private static StubServer.Reply deleteCases(StubServer s, StubServer.Call c) throws JSONException {
        JSONArray ids = c.json().getJSONArray("caseIds");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject kase = caseOf(s, c.employee, ids.getInt(i));
            JSONArray cases = cases(s);
            for (int j = 0; kase != null && j < cases.length(); j++) {
                if (cases.get(j) == kase) {
                    cases.remove(j);
                }
            }
        }
        return StubServer.json(new JSONObject().put("responseStatus", "Success"));
    }

    private static StubServer.Reply deleteMessages(StubServer s, StubServer.Call c) throws JSONException {
        JSONObject body = c.json();
        JSONObject kase = caseOf(s, c.employee, body.getInt("caseId"));
        if (kase == null) {
            return StubServer.error(404, "Case not found.");
        }
        JSONArray ids = body.getJSONArray("messageIds");
        JSONArray messages = kase.getJSONArray("messages");
        for (int i = messages.length() - 1; i >= 0; i--) {
            for (int j = 0; j < ids.length(); j++) {
                if (messages.getJSONObject(i).getInt("id") == ids.getInt(j)) {
                    messages.remove(i);
                    break;
                }
            }
        }
        return StubServer.json(new JSONObject().put("responseStatus", "Success"));
    }

    /** RateACase/{caseId}/{satisfied}: only a closed case is rated. */
    private static StubServer.Reply rate(StubServer s, StubServer.Call c) throws JSONException {
        JSONObject kase = caseOf(s, c.employee, Integer.parseInt(c.params.get(0)));
        if (kase == null) {
            return StubServer.error(404, "Case not found.");
        }
        if (kase.getInt("caseStatusId") != 3) {
            return StubServer.error(400, "Only a closed case can be rated.");
        }
        kase.put("isSurveyDone", true).put("caseRating", Boolean.parseBoolean(c.params.get(1)));
        return StubServer.json(new JSONObject().put("responseStatus", "Success"));
    }

    /** The bytes of an attachment, with its type. */
    private static StubServer.Reply attachment(StubServer s, int id) throws JSONException {
        JSONArray cases = cases(s);
        for (int i = 0; i < cases.length(); i++) {
            JSONArray messages = cases.getJSONObject(i).getJSONArray("messages");
            for (int j = 0; j < messages.length(); j++) {
                JSONArray attachments = messages.getJSONObject(j).optJSONArray("attachments");
                for (int k = 0; attachments != null && k < attachments.length(); k++) {
                    JSONObject a = attachments.getJSONObject(k);
                    if (a.getInt("id") == id) {
                        return new StubServer.Reply(200, a.getString("fileType"), Base64.getMimeDecoder().decode(a.getString("data")));
                    }
                }
            }
        }
        return StubServer.error(404, "No such file.");
    }
}
