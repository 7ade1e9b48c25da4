/* Part of the stand-in backend (StubServer.java): the routes of the password login and registration: forgot user name and password, one-time codes, contacts. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * Accounts (seed key "passwordAccounts"): an employee's phone number and whether one-time codes go to that phone; the
 * user name and password the seed gives an account go onto its employee ("userName", "password"), where GetUser and
 * the other areas find them. The codes sent are kept in "sentCodes" (what a person reads in the SMS), the contacts
 * that the contact form creates in "contacts".
 */
final class PasswordAccountRoutes {
    private static final Random RANDOM = new Random();

    private PasswordAccountRoutes() {
    }

    static void register(StubServer s) {
        try {
            for (int i = 0; s.state.has("passwordAccounts") && i < accounts(s).length(); i++) {
                JSONObject account = accounts(s).getJSONObject(i);
                if (account.has("userName")) { // a server started again on the same state has moved them already
                    s.employee(account.getInt("employeeId")).put("userName", account.remove("userName")).put("password", account.remove("password"));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        s.route("POST", "/api/Account/ValidateUserWithCompanyCode", false, c -> validateUser(s, c.json()));
        s.route("GET", "/api/Account/ValidateOTPToken/([^/]*)/([^/]*)", false, c -> validateCode(s, c.params.get(0), c.params.get(1)));
        s.route("GET", "/api/Account/ResendOTPToken/([^/]*)", false, c -> {
            JSONObject account = accountOf(s, c.params.get(0));
            if (account == null) {
                return StubServer.error(404, "User not found.");
            }
            sendCode(s, account);
            return StubServer.json(true);
        });
        s.route("POST", "/api/Account/UpdatePasswordByUserName", false, c -> updatePassword(s, c.json()));
        s.route("GET", "/api/Account/ForgotUserName/([^/]*)/([^/]*)", false, c -> forgotUserName(s, c.params.get(0), c.params.get(1)));
        s.route("GET", "/api/Account/GetCompanySetting/([^/]*)", false, c -> companySetting(s, c.params.get(0)));
        s.route("POST", "/api/Account/RegisterUserForAppAccess", false, c -> registerAccount(s, c.json()));
        s.route("GET", "/api/Account/GetGender/([^/]*)", false, c -> StubServer.json(s.state.getJSONObject("genders")));
        s.route("GET", "/api/Account/GetCustomFields/([^/]*)", false, c -> StubServer.json(
                companyMatches(s, c.params.get(0)) ? s.state.getJSONArray("customFields") : new JSONArray()));
        s.route("POST", "/api/Account/CreateContact", false, c -> createContact(s, c.json()));
    }

    /** The employee whose account has this user name ("{companyCode}_{userName}", as the password login sends it) and password. */
    static JSONObject employeeOfLogin(StubServer s, String login, String password) throws JSONException {
        int cut = login.indexOf('_');
        if (cut < 0 || !companyMatches(s, login.substring(0, cut))) {
            return null;
        }
        JSONObject employee = employeeByName(s, login.substring(cut + 1));
        return employee != null && employee.has("password") && employee.getString("password").equals(password) ? employee : null;
    }

    private static boolean companyMatches(StubServer s, String code) throws JSONException {
        return s.state.getJSONObject("company").getString("code").equalsIgnoreCase(code.trim());
    }

    private static JSONArray accounts(StubServer s) throws JSONException {
        return s.state.getJSONArray("passwordAccounts");
    }

    private static JSONObject employeeByName(StubServer s, String userName) throws JSONException {
        JSONArray employees = s.state.getJSONArray("employees");
        for (int i = 0; i < employees.length(); i++) {
            if (employees.getJSONObject(i).optString("userName").equalsIgnoreCase(userName.trim())) {
                return employees.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject accountByName(StubServer s, String userName) throws JSONException {
        JSONObject employee = employeeByName(s, userName);
        return employee == null ? null : accountOf(s, String.valueOf(employee.getInt("id")));
    }

    private static JSONObject accountOf(StubServer s, String employeeId) throws JSONException {
        for (int i = 0; i < accounts(s).length(); i++) {
            if (String.valueOf(accounts(s).getJSONObject(i).getInt("employeeId")).equals(employeeId)) {
                return accounts(s).getJSONObject(i);
            }
        }
        return null;
    }

    /** The account's user as the app's UserModel reads it. */
    private static JSONObject user(StubServer s, JSONObject account) throws JSONException {
        JSONObject user = s.user(s.employee(account.getInt("employeeId")));
        user.put("phoneNumber", account.optString("phoneNumber", ""));
        user.put("allowOTP", account.optBoolean("allowOTP"));
        return user;
    }

    /** Forgot password and the new-device check: company code, employee id and user name must name one account. */
    private static StubServer.Reply validateUser(StubServer s, JSONObject body) throws JSONException {
        String status;
        JSONObject account = accountByName(s, body.optString("userName"));
        JSONObject employee = s.employeeByNumber(body.optString("employeeId"));
        if (!companyMatches(s, body.optString("compCode"))) {
            status = "InvalidCompanyCode";
        } else if (employee == null) {
            status = "InvalidEmployeeId";
        } else if (account == null) {
            status = "InvalidUserName";
        } else if (account.getInt("employeeId") != employee.getInt("id")) {
            status = "InvalidValues";
        } else {
            account.put("mayReset", !account.optBoolean("allowOTP"));
            if (account.optBoolean("allowOTP")) {
                sendCode(s, account);
            }
            return StubServer.json(user(s, account).put("responseStatus", "ValidUser"));
        }
        return StubServer.json(new JSONObject().put("responseStatus", status));
    }

    private static void sendCode(StubServer s, JSONObject account) throws JSONException {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        account.put("code", code);
        s.state.getJSONArray("sentCodes").put(new JSONObject().put("phoneNumber", account.getString("phoneNumber"))
                .put("userId", account.getInt("employeeId")).put("code", code));
    }

    private static StubServer.Reply validateCode(StubServer s, String code, String userId) throws JSONException {
        JSONObject account = accountOf(s, userId);
        boolean valid = account != null && account.has("code") && account.getString("code").equals(code.trim());
        if (valid) {
            account.remove("code");
            account.put("mayReset", true);
        }
        return StubServer.json(valid);
    }

    /** A new password for an account whose user passed the check (and its one-time code, where it gets one). */
    private static StubServer.Reply updatePassword(StubServer s, JSONObject body) throws JSONException {
        JSONObject account = accountByName(s, body.optString("userName"));
        if (account == null || !account.optBoolean("mayReset") || body.optString("newPassword").length() < 8) {
            return StubServer.json(false);
        }
        s.employee(account.getInt("employeeId")).put("password", body.getString("newPassword"));
        account.put("mayReset", false);
        return StubServer.json(true);
    }

    private static StubServer.Reply forgotUserName(StubServer s, String companyCode, String phone) throws JSONException {
        String digits = phone.replaceAll("\\D", "");
        for (int i = 0; i < accounts(s).length(); i++) {
            JSONObject account = accounts(s).getJSONObject(i);
            if (companyMatches(s, companyCode) && !digits.isEmpty() && account.optString("phoneNumber").equals(digits)) {
                return StubServer.json(user(s, account));
            }
        }
        return StubServer.text("null");
    }

    private static StubServer.Reply companySetting(StubServer s, String code) throws JSONException {
        if (!companyMatches(s, code)) {
            return StubServer.json(new JSONObject().put("responseStatus", "InvalidCompany"));
        }
        JSONObject company = s.state.getJSONObject("company");
        return StubServer.json(new JSONObject().put("companyId", company.getLong("companyID"))
                .put("allowUnRegisterUser", true).put("allowOTP", false).put("allowContact", company.optBoolean("allowContact", true)));
    }

    /**
     * Registration with user name and password: an employee id of the company gets its account; without one, or
     * with one the company does not know, the contact form comes next.
     */
    private static StubServer.Reply registerAccount(StubServer s, JSONObject body) throws JSONException {
        String status;
        JSONObject employee = body.has("companyEmployeeIDNum") ? s.employeeByNumber(body.getString("companyEmployeeIDNum")) : null;
        if (!companyMatches(s, body.optString("companyCode"))) {
            status = "InvalidCompany";
        } else if (employeeByName(s, body.optString("userName")) != null) {
            status = "ActiveUserAlreadyExists";
        } else if (employee == null) {
            status = "DisplayContactScreen";
        } else if (accountOf(s, String.valueOf(employee.getInt("id"))) != null) {
            status = "ActiveEmpIDAlreadyExist";
        } else {
            JSONObject account = new JSONObject().put("employeeId", employee.getInt("id")).put("phoneNumber", "");
            accounts(s).put(account);
            employee.put("userName", body.getString("userName")).put("password", body.getString("password"));
            return StubServer.json(user(s, account).put("responseStatus", "RegisteredUser"));
        }
        return StubServer.json(new JSONObject().put("responseStatus", status));
    }

    /** The contact form: a new contact is stored, unless its phone number is already one of an account or a contact. */
    private static StubServer.Reply createContact(StubServer s, JSONObject body) throws JSONException {
        String phone = body.optString("cleanPhoneNumber");
        JSONArray contacts = s.state.getJSONArray("contacts");
        for (int i = 0; i < contacts.length(); i++) {
            if (contacts.getJSONObject(i).getString("cleanPhoneNumber").equals(phone)) {
                return StubServer.json(new JSONObject().put("responseStatus", "phoneAlreadyInUse"));
            }
        }
        for (int i = 0; i < accounts(s).length(); i++) {
            if (accounts(s).getJSONObject(i).optString("phoneNumber").equals(phone)) {
                return StubServer.json(new JSONObject().put("responseStatus", "phoneAlreadyInUse"));
            }
        }
        contacts.put(body.put("identifier", "C" + (contacts.length() + 1)));
        return StubServer.json(new JSONObject().put("responseStatus", "RecordInserted"));
    }
}
