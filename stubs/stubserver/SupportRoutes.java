/* Part of the stand-in backend (StubServer.java): the routes of My Company documents and problem reports. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class SupportRoutes {
    private SupportRoutes() {
    }

    static void register(StubServer s) {
        s.route("POST", "/api/MyCompany/GetAllSupportDocuments/([^/]*)", true, c -> StubServer.json(documents(s, c.params.get(0))));
        s.route("GET", "/supportdocuments/([^/]+)", false, c -> file(s, c.params.get(0)));
        s.route("POST", "/api/Support/ReportProblem", true, c -> report(s, c));
    }

    /** The company's documents: name, content in base64 and the address the file is served at. */
    private static JSONArray documents(StubServer s, String companyCode) throws Exception {
        JSONArray list = new JSONArray();
        if (!s.state.getJSONObject("company").getString("code").equalsIgnoreCase(companyCode)) {
            return list;
        }
        JSONArray docs = s.state.getJSONArray("supportDocuments");
        for (int i = 0; i < docs.length(); i++) {
            JSONObject doc = docs.getJSONObject(i);
            String name = doc.optString("fileName", null);
            list.put(new JSONObject().putOpt("fileName", name)
                    .put("imageInbase64", Base64.getEncoder().encodeToString(doc.getString("content").getBytes(StandardCharsets.UTF_8)))
                    .put("azureUrl", s.baseUrl() + "supportdocuments/" + URLEncoder.encode(String.valueOf(name), "UTF-8").replace("+", "%20")));
        }
        return list;
    }

    private static StubServer.Reply file(StubServer s, String name) throws JSONException {
        JSONArray docs = s.state.getJSONArray("supportDocuments");
        for (int i = 0; i < docs.length(); i++) {
            JSONObject doc = docs.getJSONObject(i);
            if (name.equals(doc.optString("fileName"))) {
                String type = URLConnection.guessContentTypeFromName(name);
                return new StubServer.Reply(200, type == null ? "application/octet-stream" : type,
                        doc.getString("content").getBytes(StandardCharsets.UTF_8));
            }
        }
        return StubServer.error(404, "No such document.");
    }

    /** Stores the report with the employee who sent it; the reply is the stored report's id. */
    private static StubServer.Reply report(StubServer s, StubServer.Call c) throws JSONException {
        JSONArray reports = s.state.getJSONArray("problemReports");
        JSONObject report = c.json().put("id", reports.length() + 1).put("employeeId", c.employee.getInt("id"));
        reports.put(report);
        return StubServer.json(new JSONObject().put("id", report.getInt("id")));
    }
}
