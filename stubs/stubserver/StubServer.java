/*
 * Stand-in for the app's backend (the config store and the API at Config.WOVO_API), which can't be had here.
 * A small HTTP server on loopback: its state lives in memory, seeded from stubs/stubserver/seed.json, and every
 * reply is computed from that state and the request. Tests start it in-process (start()/stop()); a person can
 * run it by itself through main(). It serves the calls that the app's jobs make; an unknown path gets 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** The port that the app's config_* strings name. */
    public static final int PORT = 18089;
    public static final String SEED = "stubs/stubserver/seed.json";

    /** One request as a route sees it: path parameters, query, body and the employee a bearer token names. */
    public static class Call {
        public final String method;
        public final List<String> params = new ArrayList<>();
        public final Map<String, String> query;
        public final String body;
        public final Map<String, List<String>> headers;
        public JSONObject employee;

        Call(String method, Map<String, String> query, String body, Map<String, List<String>> headers) {
            this.method = method;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        public Map<String, String> form() {
            return parseForm(body);
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(body.isEmpty() ? "{}" : body);
        }
    }

    /** A reply: status, content type and body. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final boolean auth;
        final Handler handler;

        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path, Pattern.CASE_INSENSITIVE);
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    public final JSONObject state;
    /** bearer token -> employee id */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** device id -> employee ids registered on it */
    final Map<String, List<Integer>> devices = new HashMap<>();
    private HttpServer server;
    private String baseUrl;

    public StubServer(JSONObject seed) {
        this.state = seed;
        route("GET", "/app_config\\.json", false, this::appConfig);
        route("GET", "/release_notes\\.json", false, c -> json(state.getJSONObject("releaseNotes")));
        route("GET", "/(terms|privacy)\\.html", false, this::document);
        route("POST", "/api/Resource/GetResourceVersion", false, c -> text(culture(c.query.get("CultureCode")).getString("version")));
        route("POST", "/api/Resource/GetResource", false, c -> json(culture(c.query.get("CultureCode")).getJSONObject("strings")));
        route("GET", "/api/Account/newLoginbyDeviceID/([^/]+)", false, this::companiesOfDevice);
        route("POST", "/token", false, this::token);
        route("GET", "/api/User/GetUser", true, c -> json(user(c.employee)));
        route("GET", "/api/Company/GetCompany/([^/]*)", true, this::company);
        route("POST", "/api/Account/GetCulture", false, c -> json(cultures()));
        route("GET", "/api/Account/GetAllAvtarList", false, c -> json(avatars()));
        route("GET", "/api/Account/GetAllSecretQuestionsbyCulture", false, c -> json(questions(c.query.get("CultureCode"))));
        route("POST", "/api/User/UpdateDeviceToken", true, this::updateDeviceToken);
        route("GET", "/(?:avatars|questions)/(\\d+)\\.png", false, c -> new Reply(200, "image/png", PNG));
        route("POST", "/api/FAQ/GetAllFAQ", true, c -> json(state.getJSONObject("company").getString("code")
                .equalsIgnoreCase(c.query.get("CompanyCode")) ? faqs(null) : new JSONArray()));
        route("GET", "/api/FAQ/GetFAQBasedOnTagSearch/(.*)/(\\d+)", true, c -> json(String.valueOf(
                state.getJSONObject("company").getLong("companyID")).equals(c.params.get(1)) ? faqs(c.params.get(0)) : new JSONArray()));
        route("GET", "/api/MyCompany/GetSupportFAQBasedOnTagSearch/(.*)", true, c -> json(faqs(c.params.get(0))));
        PinLoginRoutes.register(this);
        HomeRoutes.register(this);
        ConnectRoutes.register(this);
        PublicationRoutes.register(this);
        SupportRoutes.register(this);
        CalendarRoutes.register(this);
        ProfileRoutes.register(this);
        PasswordAccountRoutes.register(this);
        ELearningRoutes.register(this);
    }

    public static StubServer fromSeedFile() throws IOException, JSONException {
        File file = new File(System.getProperty("stubserver.seed", SEED));
        return new StubServer(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
    }

    /** Starts on the fixed loopback port that the app's config names. */
    public static StubServer start() throws IOException, JSONException {
        StubServer stub = fromSeedFile();
        stub.listen(PORT);
        return stub;
    }

    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    void route(String method, String path, boolean auth, Handler handler) {
        routes.add(new Route(method, path, auth, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Exception e) {
            reply = error(500, e.toString());
        }
        byte[] bytes = reply.body;
        exchange.getResponseHeaders().set("Content-Type", reply.type.startsWith("text/") || reply.type.endsWith("json")
                ? reply.type + "; charset=utf-8" : reply.type);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private synchronized Reply dispatch(HttpExchange exchange) throws Exception {
        // A path that starts with "//" (a base URL with a trailing slash and a path with a leading one) is read as
        // "//authority/path": its first segment is then the authority.
        String authority = exchange.getRequestURI().getRawAuthority();
        String raw = (authority == null ? "" : "/" + authority) + exchange.getRequestURI().getRawPath();
        String path = decode(raw.replaceAll("/{2,}", "/")).trim();
        String method = exchange.getRequestMethod();
        Call call = new Call(method, parseForm(exchange.getRequestURI().getRawQuery()), readBody(exchange.getRequestBody()),
                exchange.getRequestHeaders());
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (!route.method.equals(method) || !m.matches()) {
                continue;
            }
            for (int i = 1; i <= m.groupCount(); i++) {
                call.params.add(m.group(i));
            }
            if (route.auth) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                Integer id = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
                if (id == null) {
                    return error(401, "Authorization has been denied for this request.");
                }
                call.employee = employee(id);
            }
            return route.handler.handle(call);
        }
        return error(404, "No HTTP resource was found that matches the request URI '" + path + "'.");
    }

    // ---- the start: app config, release notes, UI strings, the device's companies

    private Reply appConfig(Call call) throws JSONException {
        JSONObject android = new JSONObject();
        android.put("url", baseUrl);
        android.put("terms_url", new JSONObject().put("global", baseUrl + "terms.html").put("china", baseUrl + "terms.html"));
        android.put("privacy_url", new JSONObject().put("global", baseUrl + "privacy.html").put("china", baseUrl + "privacy.html"));
        if (state.has("update")) {
            JSONObject update = new JSONObject(state.getJSONObject("update").toString());
            update.put("release_notes_url", baseUrl + "release_notes.json");
            android.put("update", update);
        }
        return json(new JSONObject().put("android", android));
    }

    private Reply document(Call call) throws JSONException {
        String title = call.params.get(0).equals("terms") ? "Terms of Service" : "Privacy Policy";
        return new Reply(200, "text/html", "<html><body><h1>" + title + "</h1><p>"
                + state.getJSONObject("company").getString("name") + "</p></body></html>");
    }

    /** The culture of a CultureCode, or the first one (the default) when the server has no such culture. */
    JSONObject culture(String code) throws JSONException {
        JSONArray cultures = state.getJSONArray("cultures");
        for (int i = 0; i < cultures.length(); i++) {
            if (cultures.getJSONObject(i).getString("key").equalsIgnoreCase(code == null ? "" : code.trim())) {
                return cultures.getJSONObject(i);
            }
        }
        return cultures.getJSONObject(0);
    }

    private Reply companiesOfDevice(Call call) throws JSONException {
        JSONArray companies = new JSONArray();
        List<Integer> ids = devices.get(call.params.get(0));
        if (ids != null && !ids.isEmpty()) {
            JSONObject company = state.getJSONObject("company");
            companies.put(new JSONObject().put("companyID", company.getLong("companyID")).put("companyName", company.getString("name")));
        }
        return json(companies);
    }

    // ---- login: OAuth password grant, username = {employeeId}_companyCode_{companyID}, password = PIN

    private Reply token(Call call) throws JSONException {
        Map<String, String> form = call.form();
        String[] user = form.getOrDefault("username", "").split("_companyCode_");
        JSONObject employee = user.length == 2 ? employeeByNumber(user[0]) : null;
        boolean companyMatches = user.length == 2 && user[1].equals(String.valueOf(state.getJSONObject("company").getLong("companyID")));
        JSONObject account = PasswordAccountRoutes.employeeOfLogin(this, form.getOrDefault("username", ""), form.get("password"));
        if (account != null) { // the password login: {companyCode}_{userName} and the account's password
            employee = account;
            companyMatches = true;
        }
        if (!"password".equals(form.get("grant_type")) || employee == null || !companyMatches
                || account == null && !employee.getString("pin").equals(form.get("password"))) {
            JSONObject body = new JSONObject().put("error", "invalid_grant").put("error_description", "The user name or password is incorrect.");
            return new Reply(400, "application/json", body.toString());
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, employee.getInt("id"));
        JSONObject body = new JSONObject();
        body.put("access_token", token);
        body.put("token_type", "bearer");
        body.put("token", UUID.randomUUID().toString().replace("-", ""));
        body.put("privatetoken", UUID.randomUUID().toString().replace("-", ""));
        body.put("cultureKey", employee.getString("cultureCode"));
        body.put("username", form.get("username"));
        return json(body);
    }

    // ---- the logged-in employee, the company, cultures

    /** GetUser: the employee as the app's UserModel reads it. */
    JSONObject user(JSONObject employee) throws JSONException {
        JSONObject company = state.getJSONObject("company");
        JSONObject culture = culture(employee.getString("cultureCode"));
        JSONObject user = new JSONObject();
        user.put("id", employee.getInt("id"));
        user.put("firstName", employee.getString("firstName"));
        user.put("lastName", employee.getString("lastName"));
        user.put("fullName", employee.getString("firstName") + " " + employee.getString("lastName"));
        user.put("companyEmployeeIDNum", employee.getString("companyEmployeeIDNum"));
        user.put("userName", employee.optString("userName", employee.getString("companyEmployeeIDNum")));
        user.put("dateTimeZone", employee.optString("dateTimeZone", "Asia/Bangkok"));
        user.put("phoneNumber", employee.optString("phoneNumber", ""));
        user.put("cultureCodeName", culture.getString("key"));
        user.put("cultureCodeId", culture.getInt("id"));
        user.put("deviceToken", employee.optString("deviceToken", ""));
        user.put("languageSpecificDateFormat", "dd/MM/yyyy");
        user.put("languageSpecificTimeFormat", "HH:mm");
        user.put("avatarId", employee.getInt("avatarId"));
        user.put("avatarURL", baseUrl + "avatars/" + employee.getInt("avatarId") + ".png");
        user.put("secretQuestionId", employee.getInt("secretQuestionId"));
        user.put("companySettings", new JSONArray().put(new JSONObject().put("code", company.getString("code"))
                .put("companyId", company.getLong("companyID"))));
        return user;
    }

    private Reply company(Call call) throws JSONException {
        JSONObject company = state.getJSONObject("company");
        if (!company.getString("code").equalsIgnoreCase(call.params.get(0))) {
            return error(404, "Company not found.");
        }
        JSONArray modules = new JSONArray();
        JSONArray names = company.getJSONArray("modules");
        for (int i = 0; i < names.length(); i++) {
            modules.put(new JSONObject().put("claimName", names.getString(i)).put("moduleName", names.getString(i)).put("badge", 0));
        }
        JSONObject body = new JSONObject();
        body.put("id", company.getLong("companyID"));
        body.put("eapTypeId", 1);
        body.put("parentCompanyId", 0);
        body.put("eapCompanyId", company.getLong("companyID"));
        body.put("syncDate", "2026-01-01T00:00:00");
        body.put("logoInBase64", "");
        body.put("cleanName", company.getString("name"));
        body.put("mailingCountry", company.optString("country", "Thailand"));
        body.put("mailingCountryId", 1);
        body.put("accountManager", company.optString("accountManager", ""));
        body.put("name", company.getString("name"));
        body.put("modules", modules.toString());
        return json(body);
    }

    /** The cultures the server has: id, key (culture code) and display text. */
    JSONArray cultures() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray cultures = state.getJSONArray("cultures");
        for (int i = 0; i < cultures.length(); i++) {
            JSONObject c = cultures.getJSONObject(i);
            list.put(new JSONObject().put("id", c.getInt("id")).put("key", c.getString("key")).put("text", c.getString("text")));
        }
        return list;
    }

    private Reply updateDeviceToken(Call call) throws JSONException {
        call.employee.put("deviceToken", call.query.getOrDefault("DeviceToken", ""));
        return json(new JSONObject().put("responseStatus", "Success"));
    }

    /** The avatars, each with the address its picture is served at. */
    JSONArray avatars() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray avatars = state.getJSONArray("avatars");
        for (int i = 0; i < avatars.length(); i++) {
            int id = avatars.getJSONObject(i).getInt("id");
            list.put(new JSONObject().put("id", id).put("azureURL", baseUrl + "avatars/" + id + ".png"));
        }
        return list;
    }

    /** The security questions of a culture, each with the address of its picture. */
    JSONArray questions(String cultureCode) throws JSONException {
        JSONArray list = new JSONArray(culture(cultureCode).getJSONArray("secretQuestions").toString());
        for (int i = 0; i < list.length(); i++) {
            list.getJSONObject(i).put("azureURL", baseUrl + "questions/" + list.getJSONObject(i).getInt("id") + ".png");
        }
        return list;
    }

    /** The company's FAQs; with a search text, those whose question or tags contain it. */
    JSONArray faqs(String search) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray faqs = state.getJSONArray("faqs");
        String text = search == null ? "" : search.trim().toLowerCase();
        for (int i = 0; i < faqs.length(); i++) {
            JSONObject faq = faqs.getJSONObject(i);
            if ((faq.getString("question") + " " + faq.getJSONArray("tags").join(" ")).toLowerCase().contains(text)) {
                list.put(new JSONObject().put("faqId", faq.getInt("faqId")).put("question", faq.getString("question"))
                        .put("answer", faq.getString("answer")));
            }
        }
        return list;
    }

    /** A 1x1 grey PNG, the picture of every avatar and security question. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");

    JSONObject employee(int id) throws JSONException {
        JSONArray employees = state.getJSONArray("employees");
        for (int i = 0; i < employees.length(); i++) {
            if (employees.getJSONObject(i).getInt("id") == id) {
                return employees.getJSONObject(i);
            }
        }
        return null;
    }

    /** The employee whose user name (the employee number where none is set, as GetUser gives it) is this one. */
    JSONObject employeeByUserName(String name) throws JSONException {
        JSONArray employees = state.getJSONArray("employees");
        for (int i = 0; i < employees.length(); i++) {
            JSONObject e = employees.getJSONObject(i);
            if (e.optString("userName", e.getString("companyEmployeeIDNum")).equalsIgnoreCase(name.trim())) {
                return e;
            }
        }
        return null;
    }

    /** The security question of that id in the employee's language, or null. */
    JSONObject secretQuestion(JSONObject employee, String id) throws JSONException {
        JSONArray questions = culture(employee.getString("cultureCode")).getJSONArray("secretQuestions");
        for (int i = 0; i < questions.length(); i++) {
            if (String.valueOf(questions.getJSONObject(i).getInt("id")).equals(id)) {
                return questions.getJSONObject(i);
            }
        }
        return null;
    }

    /** How long ago, as the app's lists show it. */
    static String age(int daysAgo) {
        return daysAgo == 0 ? "Today" : daysAgo == 1 ? "1 day ago" : daysAgo + " days ago";
    }

    JSONObject employeeByNumber(String number) throws JSONException {
        JSONArray employees = state.getJSONArray("employees");
        for (int i = 0; i < employees.length(); i++) {
            if (employees.getJSONObject(i).getString("companyEmployeeIDNum").equalsIgnoreCase(number.trim())) {
                return employees.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- helpers

    static Reply json(Object body) {
        return new Reply(200, "application/json", body.toString());
    }

    static Reply text(String body) {
        return new Reply(200, "text/plain", body);
    }

    static Reply error(int status, String message) {
        try {
            return new Reply(status, "application/json", new JSONObject().put("message", message).toString());
        } catch (JSONException e) {
            return new Reply(status, "application/json", "{}");
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = start();
        System.out.println("Stand-in backend listening at " + stub.baseUrl() + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }
}
