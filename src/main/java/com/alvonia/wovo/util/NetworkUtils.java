package com.alvonia.wovo.util;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class NetworkUtils {

    private static final String LOG_TAG = NetworkUtils.class.getSimpleName();

    /**
     * The headers of an authenticated API call: the bearer token of the current session and the
     * API version. A new mutable map is returned each time, so callers may add their own entries.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // Read at each call. Volley asks for headers when it sends, so the request carries the
        // token current then.
        headers.put("Authorization", "Bearer " + Config.TOKEN);
        headers.put("accept", "text/plain;v=1.0");
        return headers;
    }

    /**
     * Waits Config.API_TIMEOUT_VALUE (5 minutes) for an answer and does not retry.
     */
    public static RetryPolicy getHttpRetryPolicy() {
        // No retries means exactly one attempt, so the backoff multiplier has no effect.
        return new DefaultRetryPolicy(Config.API_TIMEOUT_VALUE, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * A 401 means the session token is no longer accepted. It is handled here for the caller:
     * the session-expired dialog is shown, whose Login button signs the user out and opens the
     * login screen (DialogUtility.onRelogin, which shows one such dialog at a time). Returns true
     * when the error was such a 401, so the caller drops it; false for every other error, which
     * the caller handles itself.
     */
    public static boolean isHandledAuthorizationError(VolleyError error, Context context) {
        if (error == null) {
            return false;
        }
        NetworkResponse response = error.networkResponse;
        // Errors without a response, such as a timeout or no connection, are never 401 and go back
        // to the caller.
        if (response == null || response.statusCode != 401) {
            return false;
        }
        Logger.log(LOG_TAG, "isHandledAuthorizationError : 401");
        // Volley delivers errors on the main thread, where this dialog has to be created.
        new DialogUtility().onRelogin(context,
                ResourceUtility.getString("sessionExpired", "Session Expired"),
                ResourceUtility.getString("Error", "Error"));
        return true;
    }
}
