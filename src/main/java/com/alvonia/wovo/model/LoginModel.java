/*
 * Runs the login-related network calls over Volley: a password-grant POST to the API token
 * endpoint, a POST for Moodle tokens, a device push-token registration and a fetch of the culture
 * (language) list. Each request goes on the shared queue from WFCVolleyRequest with the retry
 * policy from NetworkUtils, and its result arrives later in a listener. Login results and language
 * data go to the ILoginPresenter given to a constructor, while error responses pass through
 * onVolleyError, which turns them into a message and a type code. State shared between calls lives
 * in the "keepLogged" SharedPreferences (username, Moodle tokens, device token, current language)
 * and in Config.TOKEN, which a successful login sets.
 */
package com.alvonia.wovo.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.database.DbUtil;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.presenter.ILoginPresenter;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.util.StorageUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel {

    private static final String LOG_TAG = "LoginModel";

    /**
     * Login credentials; checkUserValidity overwrites both before each login request, and
     * getParams reads them when Volley builds the body.
     */
    private String employeeID;

    private String password;

    private ILoginPresenter iLoginPresenter;

    /**
     * The fields from here to expires are filled by validateResponse from the token response; a
     * key missing from the response is stored as the four-letter string "null", not as Java null.
     */
    private String token_type;

    private String expires_in;

    private String user_Name_from_Server;

    private String issued;

    private String expires;

    private String token;

    private String userName;

    /**
     * Written only by the listeners, after the response arrives; no request code waits for it.
     */
    boolean isValid;

    private String userCultureCodeKey;

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public String getBearer() {
        return user_Name_from_Server;
    }

    public String getUser_Name_from_Server() {
        return user_Name_from_Server;
    }

    public void setuser_Name_from_Server(String bearer) {
        this.user_Name_from_Server = bearer;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public String getIssued() {
        return issued;
    }

    public void setIssued(String issued) {
        this.issued = issued;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getUserCultureCodeKey() {
        return userCultureCodeKey;
    }

    public void setUserCultureCodeKey(String userCultureCodeKey) {
        this.userCultureCodeKey = userCultureCodeKey;
    }

    public LoginModel() {

    }

    public LoginModel(ILoginPresenter iLoginPresenter) {
        this.iLoginPresenter = iLoginPresenter;
    }

    public LoginModel(String employeeID, String password, ILoginPresenter iLoginPresenter) {
        this.employeeID = employeeID;
        this.password = password;
        this.iLoginPresenter = iLoginPresenter;
    }

    public String getEmployeeID() {
        return employeeID;
    }

    public void setEmployeeID(String employeeID) {
        this.employeeID = employeeID;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Stores the credentials, then starts the token request through checkLogin and maps its
     * boolean to 1 or 0; the real login outcome arrives later through
     * iLoginPresenter.onLoginResult.
     */
    public int checkUserValidity(String name, String password) {
        this.employeeID = name;
        this.password = password;

        if (checkLogin(WovoApplication.getInstance().getContext())) return 1;

        else return 0;
    }

    private boolean checkLogin(final Context context) {

        // The username is saved before the request is sent, so it stays stored even when the login
        // then fails; apply() writes it in the background.
        SharedPreferences sharedPref = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);

        //Save username
        SharedPreferences.Editor prefsEditor = sharedPref.edit();

        prefsEditor.putString("username", employeeID).apply();

        RequestQueue requestQueue = WFCVolleyRequest.getInstance(context).getRequestQueue();
        final String url = Config.WOVO_API + "token";

        Logger.log(LOG_TAG, url + " : start : url");

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                String responseCode = response.toString();

                try {

                    // validateResponse also fills the token fields; it succeeds only when
                    // access_token is present and is not the string "null".
                    if (validateResponse(responseCode)) {
                        isValid = true;
                        // Config.TOKEN is set before cultureKey is read, so a response with a
                        // token but no cultureKey leaves Config.TOKEN set, goes to the catch below
                        // and never calls the presenter.
                        Config.TOKEN = new JSONObject(responseCode).getString("access_token");
                        String LangCode = new JSONObject(responseCode).getString("cultureKey");
                        iLoginPresenter.onLoginResult(1, new JSONObject(responseCode).getString("access_token"), LangCode);

                    } else {
                        isValid = false;
                        // A response without a token reports code 0, with "true" in the token slot
                        // and an empty culture code.
                        iLoginPresenter.onLoginResult(0, "true", "");
                    }

                } catch (JSONException e) {
                    // Malformed JSON ends here: isValid becomes false and the presenter gets no
                    // result callback.
                    isValid = false;
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The try keeps an exception thrown while mapping the error from escaping the
                // Volley callback.
                try {
                    Logger.log(LOG_TAG, url + " : " + "error : url");
                    onVolleyError(error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // OAuth-style password grant sent as form fields; Volley encodes this map into the
                // request body, which matches the form-urlencoded content type below.
                Map<String, String> params = new HashMap<>();
                params.put("grant_type", "password");
                params.put("username", employeeID);
                params.put("password", password);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(request);
        // Returns the value isValid holds when the request is queued, since both listeners run
        // only after the response comes back.
        return isValid;
    }

    /**
     * Reads the stored username and password from StorageUtils and POSTs them with
     * service=moodle_mobile_app; a non-empty JSON reply has its token and privatetoken saved to
     * "keepLogged".
     */
    public void callMoodleTokens(Context context) {

        RequestQueue requestQueue = WFCVolleyRequest.getInstance(context).getRequestQueue();
        String username = StorageUtils.getInstance().getUserName();
        String password = StorageUtils.getInstance().getEmployeePassword();
        // The credentials go in the POST body, not in the address
        final String url = Config.MOODLE_SSO_URL;
        // The address with the user name, for logging
        final String logUrl = Config.MOODLE_SSO_URL + "username=" + encodeQueryValue(username) + "&service=moodle_mobile_app";

        Logger.log(LOG_TAG, logUrl + " : start : url");

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                String responseCode = response.toString();

                try {

                    Logger.log(LOG_TAG, logUrl + " : end : url");

                    if(responseCode != null && !responseCode.isEmpty()) {
                        JSONObject moodleTokenJObj = new JSONObject(responseCode);
                        // optString returns "" for a missing key, so a reply without these keys
                        // stores empty strings.
                        String moodleToken = moodleTokenJObj.optString("token");
                        String moodlePrivateToken = moodleTokenJObj.optString("privatetoken");

                        // Save tokens in shared preferences
                        SharedPreferences sharedPref = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = sharedPref.edit();
                        prefsEditor.putString("moodleToken", moodleToken)
                                .putString("moodlePrivateToken", moodlePrivateToken)
                                .apply();
                    }
                } catch (JSONException e) {
                    // An unparsable reply stores no tokens and only clears isValid.
                    isValid = false;
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, logUrl + " : error : url");
                // Moodle failures take the same route as login failures, so the presenter (if set)
                // receives onError.
                onVolleyError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                params.put("service", "moodle_mobile_app");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(request);
    }

    /**
     * Returns null for null input; UTF-8 is a charset every Java platform must support, so the
     * catch, which returns the raw value, is a formality.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Example: {"access_token":"abc"} gives true; {"error":"x"} stores "null" in every field and
     * gives false; a token that is literally "NULL" also gives false, because the check ignores
     * case.
     */
    private boolean validateResponse(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        token = jsonObject.has("access_token") ? jsonObject.getString("access_token") : "null";
        token_type = jsonObject.has("token_type") ? jsonObject.getString("token_type") : "null";
        expires_in = jsonObject.has("expires_in") ? jsonObject.getString("expires_in") : "null";
        userName = jsonObject.has("userName") ? jsonObject.getString("userName") : "null";
        issued = jsonObject.has(".issued") ? jsonObject.getString(".issued") : "null";
        expires = jsonObject.has(".expires") ? jsonObject.getString(".expires") : "null";

        if (token.equalsIgnoreCase("null")) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Maps a failure to (message, type): 400 gives the server's error_description, 401 a generic
     * text, NoConnectionError type 1, TimeoutError type 2, and anything else type 0 with an empty
     * message.
     */
    void onVolleyError(VolleyError error) {

        String errorMessage = "";
        String resultResponse;
        int errorType = 0;

        if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
            errorType = 400;
            String jsonError = "";
            try {
                try {
                    // If decoding fails, jsonError stays "", so the JSON parse below throws and
                    // the message becomes the exception text.
                    jsonError = new String(error.networkResponse.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Extract the field we need.
                JSONObject responseObject = new JSONObject(jsonError);
                errorMessage = responseObject.getString("error_description");

                // generic error message
                if (responseObject.getString("error").equalsIgnoreCase("invalid_grant")) {
                    errorMessage = ResourceUtility.getString("incorrectLoginTxt", "The username or password is incorrect");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMessage = e.toString();
            }
        } else if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            errorType = 401;

            // This uses the platform default charset, unlike the UTF-8 decode in the 400 branch.
            resultResponse = new String(error.networkResponse.data);
            try {
                // The body is parsed only to check that it is JSON; a non-JSON 401 body leaves the
                // message empty while the type stays 401.
                new JSONObject(resultResponse);

                errorMessage = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (error instanceof NoConnectionError) {
            errorType = 1;
            errorMessage = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
        } else if (error instanceof TimeoutError) {
            errorType = 2;
            errorMessage = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
        }

        // The presenter is null when the no-argument constructor was used, and then errors are
        // dropped here.
        if(iLoginPresenter != null) {

            iLoginPresenter.onError(errorMessage, errorType);
        }
    }

    /**
     * Registers the push token for pushChannel with the API as a POST with query parameters, and
     * records in DbUtil whether the update went through.
     */
    public void updateToken(final String pushChannel, final Float longitude, final Float latitude) {
        String token = Config.TOKEN;

        final DbUtil dbUtil = new DbUtil(WovoApplication.getInstance().getContext());

        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        String url = Config.WOVO_API + "api/User/UpdateDeviceToken";
        String device_Token = "";

        // Each known channel reads its own saved token; an unknown channel keeps the empty token
        // and falls through to the preferences fallback below.
        if("firebase".equals(pushChannel)) {
            device_Token = dbUtil.getSavedToken("firebase");
            url = Config.WOVO_API + "api/User/UpdateDeviceToken?DeviceToken=" + device_Token;
        } else  if("baidu".equals(pushChannel)) {
            device_Token = dbUtil.getSavedToken("baidu");
            url = Config.WOVO_API + "api/User/UpdateDeviceToken?DeviceToken=" + device_Token;
        } else if("pushy".equals(pushChannel)) {
            device_Token = dbUtil.getSavedToken("pushy");
            url = Config.WOVO_API + "api/User/UpdateDeviceToken?DeviceToken=" + device_Token;
        }

        // A null or empty channel token falls back to the "deviceToken" preference, default "",
        // and the URL is rebuilt with it.
        if (device_Token == null) {
            SharedPreferences pref = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
            device_Token = pref.getString("deviceToken", "");
            url = Config.WOVO_API + "api/User/UpdateDeviceToken?DeviceToken=" + device_Token;
        } else if (device_Token.isEmpty()) {
            SharedPreferences pref = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
            device_Token = pref.getString("deviceToken", "");
            url = Config.WOVO_API + "api/User/UpdateDeviceToken?DeviceToken=" + device_Token;
        }

        // Every path above has already added "?DeviceToken=", so appending with "&" keeps the
        // query well-formed.
        url = url + "&deviceType=2";

        final String tempUrl;
        // Both coordinates are added when either is set; a null one prints as "null", e.g.
        // longitude 1.5 and latitude null give "&Longitude=1.5&Latitude=null".
        if (latitude != null || longitude != null) {
            tempUrl = url + "&Longitude=" + longitude + "&Latitude=" + latitude;
        } else {
            tempUrl = url;
        }

        Logger.log(LOG_TAG, tempUrl + " : start : url");

        StringRequest request = new StringRequest(Request.Method.POST, tempUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Logger.log(LOG_TAG, tempUrl + " : start : url");
                    // The finally block closes the database even when marking the token fails, so
                    // each call's dbUtil is closed by whichever listener runs.
                    dbUtil.tokenUpdated(pushChannel, true);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dbUtil.closeDB();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, tempUrl + " : end : url");
                // The error path closes the database as well, after writing the failed flag.
                dbUtil.tokenUpdated("firebase", false);
                dbUtil.closeDB();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }
        };

        request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(request);
    }

    /**
     * Serves the cached language list if StorageUtils has one; otherwise requests it for the
     * "current_language" preference (default "en-US") and caches the result.
     */
    public void fetchLanguage(Context context) {
        try {

            JSONObject languages = StorageUtils.getInstance().getLanguages();
            if(languages != null) {
                iLoginPresenter.onLanguageFetchSuccess(languages);
            } else {

                RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
                final String url = Config.WOVO_API + "api/Account/GetCulture?CultureCode=" + context.getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US");

                Logger.log(LOG_TAG, url + " : start : url");

                StringRequest request = new StringRequest(Request.Method.POST, url, s -> {

                    Logger.log(LOG_TAG, url + " : end : url");
                    try {
                        // The reply must be a JSON array; it is wrapped as
                        // {"responseCode":"language","array":[...]} and cached, so later calls
                        // take the cache branch above.
                        JSONObject langJson = new JSONObject();
                        langJson.put("responseCode", "language");
                        langJson.put("array", new JSONArray(s));
                        StorageUtils.getInstance().setLanguages(langJson);
                        iLoginPresenter.onLanguageFetchSuccess(langJson);
                    } catch (Exception e) {
                        // A reply that is not an array ends here, with nothing cached and no
                        // presenter callback.
                        e.printStackTrace();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url + " : error : url");
                        onVolleyError(error);
                    }
                }) {
                    @Override
                    public String getBodyContentType() {
                        return "application/x-www-form-urlencoded; charset=UTF-8";
                    }
                };

                request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
                requestQueue.add(request);
            }

        } catch (Exception e) {
            // This catch covers only building and queuing the request, since the listeners run
            // later on their own.
            Log.e(LOG_TAG, e.toString());
            e.printStackTrace();
        }
    }
}
