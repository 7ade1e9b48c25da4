/* Part of the stand-in backend (StubServer.java): the routes of newsletters, surveys and payslips. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class PublicationRoutes {
    private PublicationRoutes() {
    }

    static void register(StubServer s) {
        // newsletters: newest first; SkipSize = items to skip, PageSize = items in the page
        s.route("GET", "/api/NewsLetter/GetAllNewsLetterByPage", true, c -> {
            List<JSONObject> all = sorted(s.state.getJSONArray("newsletters"));
            int skip = Math.max(0, Integer.parseInt(c.query.getOrDefault("SkipSize", "0")));
            int size = Math.max(0, Integer.parseInt(c.query.getOrDefault("PageSize", "10")));
            JSONArray page = new JSONArray();
            for (int i = skip; i < all.size() && i < skip + size; i++) {
                page.put(newsletterItem(s, all.get(i), c.employee, "age", true));
            }
            return StubServer.json(page);
        });
        s.route("GET", "/api/NewsLetter/GetAllNewsLetter", true, c -> {
            JSONArray list = new JSONArray();
            for (JSONObject n : sorted(s.state.getJSONArray("newsletters"))) {
                list.put(newsletterItem(s, n, c.employee, "age", false));
            }
            return StubServer.json(list);
        });
        s.route("GET", "/api/NewsLetter/GetNewsLetterBasedOnTagSearch/(.*)", true, c -> {
            JSONArray list = new JSONArray();
            for (JSONObject n : sorted(s.state.getJSONArray("newsletters"))) {
                if (matches(n, c.params.get(0))) {
                    list.put(newsletterItem(s, n, c.employee, "scheduledDate", false));
                }
            }
            return StubServer.json(list);
        });
        s.route("GET", "/api/NewsLetter/GetSingleNewsLetter/(\\d+)", true, c -> {
            JSONObject n = find(s.state.getJSONArray("newsletters"), "companyPostId", c.params.get(0));
            if (n == null) {
                return StubServer.error(404, "Newsletter not found.");
            }
            mark(n.getJSONArray("readBy"), c.employee.getInt("id"));
            JSONObject body = new JSONObject();
            body.put("postTitle", n.getString("postTitle"));
            body.put("postContent", n.getString("postContent"));
            body.put("scheduledDate", date(n.getInt("daysAgo")));
            body.put("teaserImages", "null");
            body.put("teaserImageUrl", teaserUrl(s, n));
            String file = n.optString("attachment", "null");
            body.put("attachments", file);
            body.put("attachmentUrl", n.isNull("attachment") ? "null" : s.baseUrl() + "files/newsletters/" + n.getInt("companyPostId") + "/" + file);
            if (!n.isNull("attachment")) {
                body.put("fileName", file);
            }
            return StubServer.json(body);
        });
        // files the app loads without auth headers (Glide, DownloadManager)
        s.route("GET", "/files/newsletters/(\\d+)/teaser\\.png", false, c -> {
            JSONObject n = find(s.state.getJSONArray("newsletters"), "companyPostId", c.params.get(0));
            return n != null && n.getBoolean("teaserImage") ? new StubServer.Reply(200, "image/png", StubServer.PNG) : StubServer.error(404, "No image.");
        });
        s.route("GET", "/files/newsletters/(\\d+)/(.+)", false, c -> {
            JSONObject n = find(s.state.getJSONArray("newsletters"), "companyPostId", c.params.get(0));
            if (n == null || !c.params.get(1).equals(n.optString("attachment"))) {
                return StubServer.error(404, "No such attachment.");
            }
            return new StubServer.Reply(200, "text/plain", n.getString("postTitle") + "\n\n" + n.getString("postContent").replaceAll("<[^>]*>", " ").trim() + "\n");
        });

        // surveys: responseStatus = the employee has answered, isRead = the employee has opened it
        s.route("GET", "/api/Survey/GetAllSurvey", true, c -> StubServer.json(surveys(s, c.employee, null)));
        s.route("GET", "/api/Survey/GetSurveyOnSearch/(.*)", true, c -> StubServer.json(surveys(s, c.employee, c.params.get(0))));
        s.route("GET", "/api/Survey/GetSingleSurvey/(\\d+)", true, c -> {
            JSONObject survey = find(s.state.getJSONArray("surveys"), "companyPostId", c.params.get(0));
            if (survey == null) {
                return StubServer.error(404, "Survey not found.");
            }
            mark(survey.getJSONArray("readBy"), c.employee.getInt("id"));
            return StubServer.json(new JSONObject().put("shortURL", surveyUrl(s, survey)));
        });
        s.route("POST", "/api/Survey/SurveyResponse/(\\d+)/true", true, c -> {
            JSONObject survey = find(s.state.getJSONArray("surveys"), "companyPostId", c.params.get(0));
            if (survey == null) {
                return StubServer.error(404, "Survey not found.");
            }
            mark(survey.getJSONArray("respondedBy"), c.employee.getInt("id"));
            return StubServer.json(new JSONObject().put("responseStatus", "Success"));
        });
        s.route("GET", "/surveys/(\\d+)", false, c -> {
            JSONObject survey = find(s.state.getJSONArray("surveys"), "companyPostId", c.params.get(0));
            if (survey == null) {
                return StubServer.error(404, "Survey not found.");
            }
            StringBuilder html = new StringBuilder("<html><body><h1>").append(survey.getString("postTitle")).append("</h1><form>");
            JSONArray questions = survey.getJSONArray("questions");
            for (int i = 0; i < questions.length(); i++) {
                html.append("<p>").append(questions.getString(i)).append("</p><input name='q").append(i + 1).append("'>");
            }
            return new StubServer.Reply(200, "text/html", html.append("<button>Send</button></form></body></html>").toString());
        });

        // payslips of the logged-in employee
        s.route("GET", "/api/Payslip/GetAllPayslip", true, c -> {
            JSONArray list = new JSONArray();
            JSONArray payslips = s.state.getJSONArray("payslips");
            String pdf = java.util.Base64.getEncoder().encodeToString(pdf());
            for (int i = 0; i < payslips.length(); i++) {
                JSONObject p = payslips.getJSONObject(i);
                if (p.getInt("employeeId") != c.employee.getInt("id")) {
                    continue;
                }
                YearMonth month = YearMonth.now().minusMonths(p.getInt("monthsAgo"));
                JSONObject item = new JSONObject();
                item.put("title", payslipTitle(p));
                item.put("documentId", p.getInt("documentId"));
                item.put("year", month.getYear());
                item.put("month", String.valueOf(month.getMonthValue()));
                item.put("shortURL", pdfUrl(s, p));
                item.put("byteArray", pdf);
                item.put("status", p.getBoolean("read") ? "Read" : "Unread");
                item.put("jsonData", payslipData(s, p, c.employee).toString());
                list.put(item);
            }
            return StubServer.json(list);
        });
        s.route("GET", "/api/Payslip/GetPayslip/(\\d+)", true, c -> {
            JSONObject p = payslip(s, c);
            return p == null ? StubServer.error(404, "Payslip not found.") : StubServer.json(payslipData(s, p, c.employee));
        });
        s.route("POST", "/api/Payslip/DownloadPayslip/(\\d+)", true, c -> {
            JSONObject p = payslip(s, c);
            return p == null ? StubServer.error(404, "Payslip not found.") : StubServer.json(new JSONObject().put("shortURL", pdfUrl(s, p)));
        });
        s.route("POST", "/api/Payslip/PayslipRead/(\\d+)", true, c -> {
            JSONObject p = payslip(s, c);
            if (p == null) {
                return StubServer.error(404, "Payslip not found.");
            }
            p.put("read", true);
            return StubServer.json(new JSONObject().put("responseStatus", "Success"));
        });
        s.route("GET", "/files/payslips/(\\d+)\\.pdf", false, c -> {
            JSONObject p = find(s.state.getJSONArray("payslips"), "documentId", c.params.get(0));
            return p == null ? StubServer.error(404, "Payslip not found.") : new StubServer.Reply(200, "application/pdf", pdf());
        });
    }

    // ---- newsletters

    static JSONObject newsletterItem(StubServer s, JSONObject n, JSONObject employee, String dateKey, boolean withRead) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("companyPostId", n.getInt("companyPostId"));
        item.put("postTitle", n.getString("postTitle"));
        item.put("postContent", n.getString("postContent"));
        item.put(dateKey, dateKey.equals("age") ? StubServer.age(n.getInt("daysAgo")) : date(n.getInt("daysAgo")));
        if (withRead) {
            item.put("isRead", has(n.getJSONArray("readBy"), employee.getInt("id")) ? 1 : 0);
        }
        item.put("teaserImages", "null");
        item.put("tagContent", "#" + n.getJSONArray("tags").join(" #").replace("\"", ""));
        item.put("teaserImageUrl", teaserUrl(s, n));
        return item;
    }

    private static String teaserUrl(StubServer s, JSONObject n) throws JSONException {
        return n.getBoolean("teaserImage") ? s.baseUrl() + "files/newsletters/" + n.getInt("companyPostId") + "/teaser.png" : "null";
    }

    /** Newsletters or surveys, newest first. */
    private static List<JSONObject> sorted(JSONArray items) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            list.add(items.getJSONObject(i));
        }
        list.sort((a, b) -> Integer.compare(a.optInt("daysAgo"), b.optInt("daysAgo")));
        return list;
    }

    /** A search text matches a post whose title or one of whose tags contains it. */
    private static boolean matches(JSONObject post, String search) throws JSONException {
        String text = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        return (post.getString("postTitle") + " " + post.getJSONArray("tags").join(" ")).toLowerCase(Locale.ROOT).contains(text);
    }

    // ---- surveys

    static JSONArray surveys(StubServer s, JSONObject employee, String search) throws JSONException {
        JSONArray list = new JSONArray();
        int id = employee.getInt("id");
        for (JSONObject survey : sorted(s.state.getJSONArray("surveys"))) {
            if (search != null && !matches(survey, search)) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("companyPostId", survey.getInt("companyPostId"));
            item.put("postTitle", survey.getString("postTitle"));
            item.put("postContent", survey.getString("postContent"));
            item.put("age", StubServer.age(survey.getInt("daysAgo")));
            item.put("responseStatus", has(survey.getJSONArray("respondedBy"), id));
            item.put("surveyURL", surveyUrl(s, survey));
            item.put("shortURL", surveyUrl(s, survey));
            if (search == null) {
                item.put("isRead", has(survey.getJSONArray("readBy"), id) ? 1 : 0);
            }
            list.put(item);
        }
        return list;
    }

    private static String surveyUrl(StubServer s, JSONObject survey) throws JSONException {
        return s.baseUrl() + "surveys/" + survey.getInt("companyPostId");
    }

    // ---- payslips

    /** The payslip of the path's document id, when it is the logged-in employee's. */
    private static JSONObject payslip(StubServer s, StubServer.Call c) throws JSONException {
        JSONObject p = find(s.state.getJSONArray("payslips"), "documentId", c.params.get(0));
        return p != null && p.getInt("employeeId") == c.employee.getInt("id") ? p : null;
    }

    static String payslipTitle(JSONObject p) throws JSONException {
        return "Payslip " + YearMonth.now().minusMonths(p.getInt("monthsAgo")).format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH));
    }

    private static String pdfUrl(StubServer s, JSONObject p) throws JSONException {
        return s.baseUrl() + "files/payslips/" + p.getInt("documentId") + ".pdf";
    }

    /** The payslip's data (labels, employee, earnings rows and their net total) as GetPayslip and the list's jsonData give it. */
    static JSONObject payslipData(StubServer s, JSONObject p, JSONObject employee) throws JSONException {
        JSONObject labels = s.state.getJSONObject("payslipLabels");
        JSONObject data = new JSONObject();
        for (String key : new String[]{"FirstNameLabel", "LastNameLabel", "EmployeeIdLabel", "TitleLabel", "EarningsLabel", "AmountLabel", "PdfNote"}) {
            data.put(key, labels.getString(key));
        }
        data.put("CompanyName", s.state.getJSONObject("company").getString("name"));
        data.put("FirstName", employee.getString("firstName"));
        data.put("LastName", employee.getString("lastName"));
        data.put("EmployeeId", employee.getString("companyEmployeeIDNum"));
        data.put("Title", payslipTitle(p));
        data.put("Description", payslipTitle(p).replace("Payslip", "Salary for"));
        JSONArray columns = new JSONArray();
        JSONArray rows = p.getJSONArray("columns");
        double net = 0;
        for (int i = 0; i < rows.length(); i++) {
            net += rows.getJSONObject(i).getDouble("amount");
            columns.put(new JSONObject().put("key", rows.getJSONObject(i).getString("key"))
                    .put("value", String.format(Locale.ENGLISH, "%,.2f", rows.getJSONObject(i).getDouble("amount"))));
        }
        columns.put(new JSONObject().put("key", labels.getString("NetLabel")).put("value", String.format(Locale.ENGLISH, "%,.2f", net)));
        data.put("Columns", columns);
        return data;
    }

    /** The payslip PDF file next to the seed. */
    private static byte[] pdf() throws java.io.IOException {
        File seed = new File(System.getProperty("stubserver.seed", StubServer.SEED));
        return Files.readAllBytes(new File(seed.getParentFile(), "payslip.pdf").toPath());
    }

    // ---- helpers

    static JSONObject find(JSONArray items, String key, String id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (String.valueOf(items.getJSONObject(i).getInt(key)).equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean has(JSONArray ids, int id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    private static void mark(JSONArray ids, int id) throws JSONException {
        if (!has(ids, id)) {
            ids.put(id);
        }
    }

    private static String date(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
    }
}
