/* Part of the stand-in backend (StubServer.java): the routes of the profile and settings: avatar, PIN, security question, profile, password, user name, logout, account deletion. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

final class ProfileRoutes {
    private ProfileRoutes() {
    }

    static void register(StubServer s) {
        s.route("POST", "/api/User/ChangeUserAvtar", true, c -> {
            c.employee.put("avatarId", Integer.parseInt(c.json().getString("avtarId")));
            return StubServer.json(new JSONObject().put("status", true)
                    .put("userData", new JSONObject().put("avatarURL", s.user(c.employee).getString("avatarURL"))));
        });
        s.route("POST", "/api/User/ChangeUserPin", true, c -> {
            String pin = c.json().optString("newPin");
            if (!pin.matches("\\d{6}")) {
                return StubServer.error(400, "The PIN must be six digits.");
            }
            c.employee.put("pin", pin);
            return StubServer.json(new JSONObject());
        });
        // The PIN check is also what the payslip screen calls.
        s.route("POST", "/api/User/ValidatePIN", true,
                c -> StubServer.json(new JSONObject().put("responseStatus", c.employee.getString("pin").equals(c.json().optString("password")))));
        s.route("POST", "/api/User/ChangeUserSecurityQuestion", true, c -> {
            JSONObject body = c.json();
            if (s.secretQuestion(c.employee, body.getString("securityQuestionId")) == null) {
                return StubServer.error(400, "Invalid security question.");
            }
            c.employee.put("secretQuestionId", Integer.parseInt(body.getString("securityQuestionId")));
            c.employee.put("secretQuestionAnswer", body.getString("answer"));
            return StubServer.json(new JSONObject().put("status", true).put("userData", s.user(c.employee)));
        });
        s.route("GET", "/api/Account/GetTimeZoneList", false, c -> StubServer.json(s.state.getJSONObject("timeZones")));
        s.route("POST", "/api/User/UpdateProfile", true, c -> updateProfile(s, c));
        s.route("POST", "/api/User/ChangePassword", true, c -> {
            // An account of the password login has a "password"; for the PIN login /token takes the "pin" as it.
            String field = c.employee.has("password") ? "password" : "pin";
            JSONObject body = c.json();
            if (!c.employee.getString(field).equals(body.optString("oldPassword"))) {
                return StubServer.json(new JSONObject().put("responseStatus", "OldPasswordNotValid"));
            }
            c.employee.put(field, body.getString("newPassword"));
            return StubServer.json(new JSONObject().put("responseStatus", JSONObject.NULL));
        });
        s.route("POST", "/api/Account/UpdatetUserName", false, c -> {
            JSONObject body = c.json();
            JSONObject e = s.employeeByNumber(body.optString("employeeId"));
            if (e == null || !body.optString("compCode").equalsIgnoreCase(s.state.getJSONObject("company").getString("code"))) {
                return StubServer.text("false");
            }
            String name = body.getString("userName");
            JSONObject holder = s.employeeByUserName(name);
            if (holder != null && holder != e) {
                return StubServer.json(new JSONObject().put("responseStatus", "ActiveUserAlreadyExists"));
            }
            e.put("userName", name);
            return StubServer.text("true");
        });
        s.route("POST", "/api/Account/Logout", true, c -> {
            s.tokens.remove(c.headers.get("Authorization").get(0).substring(7).trim());
            return StubServer.text("");
        });
        s.route("POST", "/api/Account/DeleteAccount", true, c -> {
            Integer id = c.employee.getInt("id");
            JSONArray employees = s.state.getJSONArray("employees");
            for (int i = 0; i < employees.length(); i++) {
                if (employees.getJSONObject(i).getInt("id") == id) {
                    employees.remove(i--);
                }
            }
            s.tokens.values().removeIf(id::equals);
            for (List<Integer> ids : s.devices.values()) {
                ids.remove(id);
            }
            return StubServer.json(new JSONObject().put("responseStatus", true));
        });
    }

    /** UpdateProfile: the members sent (phone, culture, time zone) change; a phone another employee has is refused. */
    private static StubServer.Reply updateProfile(StubServer s, StubServer.Call c) throws JSONException {
        JSONObject body = c.json();
        String phone = body.optString("phoneNumber", null);
        JSONArray employees = s.state.getJSONArray("employees");
        for (int i = 0; phone != null && i < employees.length(); i++) {
            JSONObject other = employees.getJSONObject(i);
            if (other != c.employee && phone.equals(other.optString("phoneNumber"))) {
                return StubServer.json(new JSONObject().put("responseStatus", "phoneAlreadyInUse"));
            }
        }
        if (phone != null) {
            c.employee.put("phoneNumber", phone);
        }
        if (body.has("cultureCode")) {
            c.employee.put("cultureCode", s.culture(body.getString("cultureCode")).getString("key"));
        }
        if (body.has("dateTimeZone") && s.state.getJSONObject("timeZones").has(body.getString("dateTimeZone"))) {
            c.employee.put("dateTimeZone", body.getString("dateTimeZone"));
        }
        return StubServer.json(s.user(c.employee));
    }
}
