/* Part of the stand-in backend (StubServer.java): the routes of registration with the company code and employee id, the PIN login, forgot PIN. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PinLoginRoutes {
    private PinLoginRoutes() {
    }

    static void register(StubServer s) {
        s.route("GET", "/api/Company/GetCompanyName/([^/]*)", false, c -> StubServer.json(new JSONObject()
                .put("responseStatus", isCompany(s, c.params.get(0)) ? s.state.getJSONObject("company").getString("name") : "NULL")));
        s.route("GET", "/api/Account/ValidateUser/([^/]*)/([^/]*)/([^/]*)", false, c -> validateUser(s, c.params));
        s.route("GET", "/api/Account/SwitchDeviceNotification/([^/]*)/([^/]*)/([^/]*)/0/2/[^/]*", false, c -> {
            JSONObject employee = isCompany(s, c.params.get(0)) ? s.employeeByNumber(c.params.get(1)) : null;
            if (employee == null) {
                return StubServer.error(404, "Employee not found.");
            }
            bind(s, c.params.get(2), employee.getInt("id"));
            return StubServer.json(new JSONObject().put("responseStatus", "Success"));
        });
        s.route("POST", "/api/Account/RegisterUserForNewAppAccess", false, c -> registerUser(s, c.json()));
        s.route("GET", "/api/Account/newLoginbyDeviceIDCompanyID/([^/]*)/([^/]*)", false, c -> employeesOfDevice(s, c.params));
        s.route("GET", "/api/Account/newLoginResetPIN/([^/]*)/([^/]*)", false, c -> {
            JSONObject employee = isCompany(s, c.params.get(1)) ? s.employeeByNumber(c.params.get(0)) : null;
            if (employee == null) {
                return StubServer.error(404, "Employee not found.");
            }
            JSONObject body = new JSONObject().put("secretQuestionAnswer", employee.getString("secretQuestionAnswer"));
            JSONObject question = s.secretQuestion(employee, String.valueOf(employee.getInt("secretQuestionId")));
            if (question != null) {
                body.put("questionText", question.getString("questionText"));
            }
            return StubServer.json(body);
        });
        s.route("GET", "/api/Account/newLoginUpdatePIN/([^/]*)/([^/]*)/(\\d{6})", false, c -> {
            JSONObject employee = isCompany(s, c.params.get(1)) ? s.employeeByNumber(c.params.get(0)) : null;
            if (employee == null) {
                return StubServer.error(404, "Employee not found.");
            }
            employee.put("pin", c.params.get(2));
            return StubServer.json(new JSONObject().put("responseStatus", "Success"));
        });
    }

    /** A company value as the app sends it: the company code or the numeric company id. */
    static boolean isCompany(StubServer s, String value) throws JSONException {
        JSONObject company = s.state.getJSONObject("company");
        return company.getString("code").equalsIgnoreCase(value.trim()) || String.valueOf(company.getLong("companyID")).equals(value.trim());
    }

    /** Links the employee to this device alone. */
    static void bind(StubServer s, String device, int employeeId) {
        for (List<Integer> ids : s.devices.values()) {
            ids.remove(Integer.valueOf(employeeId));
        }
        s.devices.computeIfAbsent(device, d -> new ArrayList<>()).add(employeeId);
    }

    /** The device an employee is linked to, or null. */
    static String deviceOf(StubServer s, int employeeId) {
        for (Map.Entry<String, List<Integer>> e : s.devices.entrySet()) {
            if (e.getValue().contains(employeeId)) {
                return e.getKey();
            }
        }
        return null;
    }

    private static StubServer.Reply validateUser(StubServer s, List<String> p) throws JSONException {
        JSONObject employee = isCompany(s, p.get(0)) ? s.employeeByNumber(p.get(1)) : null;
        String status;
        if (employee == null) {
            status = "InvalidEmployeeID";
        } else if (deviceOf(s, employee.getInt("id")) != null) {
            status = p.get(2).equals(deviceOf(s, employee.getInt("id"))) ? "UserAlreadyRegisteredOnSameDevice" : "UserAlreadyRegisteredOnAnotherDevice";
        } else if (employee.has("pin")) {
            status = "UserAlreadyRegisteredNotMappedToAnyDevice";
        } else {
            return StubServer.json(new JSONObject().put("id", employee.getInt("id")).put("companyEmployeeIDNum", employee.getString("companyEmployeeIDNum")));
        }
        return StubServer.json(new JSONObject().put("responseStatus", status));
    }

    private static StubServer.Reply registerUser(StubServer s, JSONObject body) throws JSONException {
        JSONObject employee = isCompany(s, body.optString("companyCode")) ? s.employeeByNumber(body.optString("companyEmployeeIDNum")) : null;
        if (employee == null) {
            return StubServer.json(new JSONObject().put("responseStatus", "InvalidEmployeeID"));
        }
        employee.put("pin", body.getString("password"));
        employee.put("avatarId", body.optInt("avatarId", employee.getInt("avatarId")));
        employee.put("secretQuestionId", body.optInt("secretQuestionId", employee.getInt("secretQuestionId")));
        employee.put("secretQuestionAnswer", body.optString("secretQuestionAnswer"));
        employee.put("deviceToken", body.optString("deviceToken"));
        bind(s, body.getString("deviceId"), employee.getInt("id"));
        return StubServer.json(new JSONObject().put("responseStatus", "RegisteredUser"));
    }

    private static StubServer.Reply employeesOfDevice(StubServer s, List<String> p) throws JSONException {
        JSONArray list = new JSONArray();
        List<Integer> ids = s.devices.get(p.get(0));
        if (ids != null && isCompany(s, p.get(1))) {
            for (int id : ids) {
                JSONObject employee = s.employee(id);
                list.put(new JSONObject().put("avtarId", employee.getInt("avatarId"))
                        .put("avtarURL", s.baseUrl() + "avatars/" + employee.getInt("avatarId") + ".png")
                        .put("companyEmployeeID", employee.getString("companyEmployeeIDNum")));
            }
        }
        return StubServer.json(list);
    }
}
