/*
 * Part of the stand-in backend (StubServer.java): the e-learning login. GetEncryptKeys hands out the key and vector
 * of this server (made at its start, kept in its state); the e-learning site is an outside server, so its login path
 * (the config_moodle_url address) is served here too: it decrypts the password with that key and vector and answers a
 * page that says whether the login holds.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class ELearningRoutes {
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

    private ELearningRoutes() {
    }

    static void register(StubServer s) {
        try {
            s.state.put("elearning", new JSONObject().put("encryptKey", random(16)).put("encryptVector", random(16)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        s.route("GET", "/api/User/GetEncryptKeys", true, c -> StubServer.json(s.state.getJSONObject("elearning")));
        s.route("GET", "/learning/?", false, c -> login(s, c));
    }

    /** The site's login: username and the password, Base64 AES ciphertext followed by "wovo". */
    private static StubServer.Reply login(StubServer s, StubServer.Call call) throws Exception {
        String userName = call.query.getOrDefault("username", "");
        String sent = call.query.getOrDefault("password", "");
        JSONObject keys = s.state.getJSONObject("elearning");
        String password;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(keys.getString("encryptKey").getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(keys.getString("encryptVector").getBytes(StandardCharsets.UTF_8)));
            byte[] cipherText = Base64.getDecoder().decode(sent.endsWith("wovo") ? sent.substring(0, sent.length() - 4) : sent);
            password = new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
        } catch (Exception e) {
            password = null;
        }
        JSONObject employee = s.employeeByUserName(userName);
        boolean holds = employee != null && password != null && password.equals(employee.optString("password", employee.getString("pin")));
        String page = holds ? "Signed in to e-learning as " + s.user(employee).getString("fullName") : "E-learning login failed for " + userName;
        return new StubServer.Reply(holds ? 200 : 403, "text/html", "<html><body><h1>" + page + "</h1></body></html>");
    }

    private static String random(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        return text.toString();
    }
}
