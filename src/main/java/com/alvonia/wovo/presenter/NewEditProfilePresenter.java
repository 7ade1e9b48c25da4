/*
 * Presenter for a profile-editing screen. Most public methods send one Volley request to a path
 * under Config.WOVO_API through the shared queue from WFCVolleyRequest. They show the view's
 * progress bar before sending, hide it in the callbacks, and pass results to view.onSuccess as a
 * JSONObject, usually tagged with a "responseCode" key so the view can tell which call answered.
 * Failures go either straight to view.onError or through onVolleyError, which turns a Volley error
 * into a message and a small integer code. A language change uses getActivityContext, then
 * updateProfileLng, then onLanguageChanged, because the last one reads the activity and changedLng
 * that the first two store.
 */
package com.alvonia.wovo.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.HomeActivity;
import com.alvonia.wovo.activities.NewLoginActivity;
import com.alvonia.wovo.database.DbUtil;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.Helper;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.util.StorageUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the view that receives every result, plus the activity and chosen language code that
 * onLanguageChanged needs later.
 */
public class NewEditProfilePresenter implements NewContract.ProfilePresenter {

    private static final String LOG_TAG = NewEditProfilePresenter.class.getSimpleName();
    /**
     * Set by updateProfileLng before its request goes out, so it holds the requested code even if
     * that request fails; onLanguageChanged persists whatever value is here and is null if
     * updateProfileLng never ran.
     */
    public String changedLng;
    private NewContract.View view;
    /**
     * Stays null until getActivityContext is called; onLanguageChanged dereferences it on its
     * success path.
     */
    private Activity activity;

    private String authorization;

    public NewEditProfilePresenter(NewContract.View view) {
        this.view = view;
        // The token is concatenated once, at construction, so a later change to Config.TOKEN is
        // not seen by this field.
        this.authorization = "Bearer " + Config.TOKEN;
    }

    public void getActivityContext(Activity activity){
        // Only stores the activity, despite the getter-style name; nothing is returned.
        this.activity = activity;
    }

    @Override
    public void getUserDetails() {
        // The bar is hidden again in both callbacks, except when the authorization helper below
        // reports that it handled the error.
        view.setProgressBarVisibility(View.VISIBLE);

        RequestQueue rq = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        String url = Config.WOVO_API + "api/User/GetUser";
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    Logger.log(LOG_TAG, url + " : end : url");
                    view.setProgressBarVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The server's own object is reused and tagged, so the view receives all
                        // user fields plus "responseCode" = "userDetails".
                        jsonObject.put("responseCode","userDetails");
                        view.onSuccess(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                },
                error -> {
                    try {
                        // The view is cast to Context for this check; when the helper reports the
                        // error as handled, the callback returns early and leaves the progress bar
                        // visible.
                        if (NetworkUtils.isHandledAuthorizationError(error,(Context)view))
                            return;
                        Logger.log(LOG_TAG, url + " : error : url");
                        view.setProgressBarVisibility(View.GONE);
                        // Volley leaves networkResponse null for errors with no HTTP reply, so
                        // reading statusCode then throws; the catch below only prints it, and the
                        // view gets no onError.
                        view.onError(error.getMessage(),error.networkResponse.statusCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Authenticated calls in this class take their headers from the shared
                // NetworkUtils helper instead of building them here.
                return NetworkUtils.getHeaders();
            }
        };
        // The retry policy is shared with most calls here; updateProfileLng and deleteAccount use
        // their own policy with zero retries.
        postRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        rq.add(postRequest);
    }


    @Override
    public void getTimeZones() {
        view.setProgressBarVisibility(View.VISIBLE);
        RequestQueue rq = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        String url = Config.WOVO_API + "api/Account/GetTimeZoneList";
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    Logger.log(LOG_TAG, url + " : end : url");
                    view.setProgressBarVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The tag sits under the key "response", not "responseCode" as in the
                        // other results, so a view that tells results apart by key has to check
                        // this one separately.
                        jsonObject.put("response","timeZone");
                        view.onSuccess(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    Logger.log(LOG_TAG, url + " : error : url");
                    view.setProgressBarVisibility(View.GONE);
                    onVolleyError(error);
                }) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };
        postRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        rq.add(postRequest);
    }

    @Override
    public void getLanguage(Context context) {

        try {
            JSONObject obj = StorageUtils.getInstance().getLanguages();
            if (null != obj) {
                view.onSuccess(obj);
                return;
            }
            view.setProgressBarVisibility(View.VISIBLE);
            RequestQueue rq = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();

            SharedPreferences prefs = context.getSharedPreferences(
                    "keepLogged", Context.MODE_PRIVATE);
            // Falls back to "en-US" when no language has been saved yet; onLanguageChanged writes
            // this same key.
            String current_language = prefs.getString("current_language",
                    "en-US");
            // The culture code is appended as-is without URL encoding; a code like "en-US" needs
            // none.
            String url = Config.WOVO_API + "api/Account/GetCulture?CultureCode=" + current_language;
            Logger.log(LOG_TAG, url + " : start : url");
            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    response -> {
                        Logger.log(LOG_TAG, url + " : end : url");

                        view.setProgressBarVisibility(View.GONE);

                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("responseCode", "language");
                            // The reply is expected to be a JSON array, which is wrapped under
                            // "array"; a non-array reply throws, is printed, and the view gets no
                            // callback.
                            jsonObject.put("array", new JSONArray(response));
                            // The tagged wrapper is what gets cached, so a later cache hit hands
                            // the view the same shape with "responseCode" = "language".
                            StorageUtils.getInstance().setLanguages(jsonObject);

                            view.onSuccess(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    },
                    error -> {
                        Logger.log(LOG_TAG, url + " : error : url");
                        view.setProgressBarVisibility(View.GONE);
                        onVolleyError(error);
                    }) {

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };

            postRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
            rq.add(postRequest);
        }catch (Exception e){
            Log.e(LOG_TAG,e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void logoutUser(Activity context) {

        view.setProgressBarVisibility(View.VISIBLE);

        RequestQueue rq = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        String url = Config.WOVO_API + "api/Account/Logout";
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    Logger.log(LOG_TAG, url + " : end : url");
                    view.setProgressBarVisibility(View.GONE);
                    // Local teardown runs in this order: cached database rows removed, database
                    // closed, shared preferences cleared, in-memory state reset. Only after that
                    // does the login screen start.
                    DbUtil dbUtils = new DbUtil(WovoApplication.getInstance().getContext());
                    dbUtils.removeCacheData();
                    dbUtils.closeDB();
                    Helper.clearSharedPreference();
                    StorageUtils.getInstance().resetState();
                    Intent intent = new Intent(context, NewLoginActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with
                    // FLAG_ACTIVITY_NEW_TASK, which is why both are set; together they leave the
                    // login activity as the only one in a fresh task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    context.finish();
                },
                error -> {
                    Logger.log(LOG_TAG, url + " : error : url");
                    view.setProgressBarVisibility(View.GONE);
                    onVolleyError(error);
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
        postRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        rq.add(postRequest);
    }

    /**
     * Tells the user the pin changed, then forces a new login. The dialog's button calls
     * logoutUser with the context cast to Activity, so the context given to updatePin has to be an
     * Activity. That cast runs later, on the click, outside this try block.
     */
    private void handlePinChangeSuccess(final Context context) {
        try {
            String msg = ResourceUtility.getString("update_pin_logout_message","Your pin is successfully changed. Please login");
            DialogUtility.showCommonErrorPopup(context, msg, "", (dialog, id) -> logoutUser((Activity) context));
        } catch (Exception e) {
            Logger.error(LOG_TAG, "handlePinChangeSuccess : error : " + e.toString());
        }
    }

    @Override
    public void updatePin(Context context, int userID, String pin) {
        try {
            view.setProgressBarVisibility(View.VISIBLE);

            JSONObject params = new JSONObject();
            params.put("userId", userID);
            params.put("newPin", pin);

            RequestQueue rq = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
            String url = Config.WOVO_API + "api/User/ChangeUserPin";
            Logger.log(LOG_TAG, url + " : start : url");
            // JsonObjectRequest serializes params as the body and parses the reply as a
            // JSONObject, so a non-JSON reply arrives in the error callback.
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                    response -> {
                        Logger.log(LOG_TAG, url + " : end : url");
                        view.setProgressBarVisibility(View.GONE);
                        try {
                            handlePinChangeSuccess(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    },
                    error -> {
                        Logger.log(LOG_TAG, url + " : error : url");
                        view.setProgressBarVisibility(View.GONE);
                        onVolleyError(error);
                    }) {

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return NetworkUtils.getHeaders();
                }

                @Override
                protected VolleyError parseNetworkError(VolleyError volleyError) {
                    return super.parseNetworkError(volleyError);
                }
            };

            postRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
            rq.add(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void updateSecurityQuestion(Context context, int userID, String questionID, String answer) {

        try {
            view.setProgressBarVisibility(View.VISIBLE);

            JSONObject params = new JSONObject();
            params.put("userId", userID);
            params.put("answer", answer);
            params.put("securityQuestionId", questionID);

            RequestQueue rq = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
            String url = Config.WOVO_API + "api/User/ChangeUserSecurityQuestion ";
            Logger.log(LOG_TAG, url + " : start : url");
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                    response -> {
                        Logger.log(LOG_TAG, url + " : end : url");
                        view.setProgressBarVisibility(View.GONE);
                        try {
                            view.onSuccess(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    },
                    error -> {
                        Logger.log(LOG_TAG, url + " : error : url");
                        view.setProgressBarVisibility(View.GONE);
                        onVolleyError(error);
                    }) {


                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return NetworkUtils.getHeaders();
                }

                @Override
                protected VolleyError parseNetworkError(VolleyError volleyError) {
                    return super.parseNetworkError(volleyError);
                }

            };

            postRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
            rq.add(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void updateUserAvatar(Context context, String userId, String avatarId) {
        view.setProgressBarVisibility(View.VISIBLE);
        try {

            JSONObject params = new JSONObject();
            params.put("userId", userId);
            params.put("avtarId", avatarId);

            RequestQueue rq = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
            String url = Config.WOVO_API + "api/User/ChangeUserAvtar";
            Logger.log(LOG_TAG, url + " : start : url");
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                    response -> {
                        Logger.log(LOG_TAG, url + " : end : url");
                        view.setProgressBarVisibility(View.GONE);
                        try {
                            // optBoolean returns false when "status" is absent or not a boolean.
                            // In that case the bar is already hidden, and the view gets neither
                            // onSuccess nor onError.
                            if (response.optBoolean("status")){
                                response.put("responseCode","userLogoUpdated");
                                view.onSuccess(response);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    },
                    error -> {
                        Logger.log(LOG_TAG, url + " : error : url");
                        view.setProgressBarVisibility(View.GONE);
                        onVolleyError(error);
                    }) {

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                protected VolleyError parseNetworkError(VolleyError volleyError) {
                    return super.parseNetworkError(volleyError);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return NetworkUtils.getHeaders();
                }
            };

            postRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
            rq.add(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getSecurityQuestions(String cultureCode) {
        view.setProgressBarVisibility(View.VISIBLE);
        RequestQueue rq = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        String url = Config.WOVO_API + "api/Account/GetAllSecretQuestionsbyCulture?CultureCode=" + cultureCode;
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    Logger.log(LOG_TAG, url + " : end : url");
                    view.setProgressBarVisibility(View.GONE);
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("array",jsonArray);
                        view.onSuccess(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that is not a JSON array is reported as code 500. The code is
                        // set here in the app, not sent by the server.
                        view.onError("Sorry, an error occurred while processing your request.",500);
                    }
                },
                error -> {
                    Logger.log(LOG_TAG, url + " : error : url");
                    view.setProgressBarVisibility(View.GONE);
                    try {
                        // Same pattern as getUserDetails: without a networkResponse, the
                        // statusCode read throws, the exception is only printed, and onError is
                        // not reached.
                        view.onError(error.getMessage(),error.networkResponse.statusCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        postRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        rq.add(postRequest);
    }

    @Override
    public void getAvatars() {

        JSONObject obj = StorageUtils.getInstance().getAvatarList();
        if (null != obj) {
            view.onSuccess(obj);
            return;
        }

        RequestQueue rq = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        String url = Config.WOVO_API + "api/Account/GetAllAvtarList";
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        Logger.log(LOG_TAG, url + " : end : url");
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("array",jsonArray);
                        jsonObject.put("responseCode", "avatar");
                        StorageUtils.getInstance().setAvatarList(jsonObject);
                        view.onSuccess(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure is reported to the view with the generic text and the
                        // app-side code 500; the successful reply is not cached in that case.
                        view.onError("Sorry, an error occurred while processing your request.",500);
                    }
                },
                error -> {
                    try {
                        Logger.log(LOG_TAG, url + " : error : url");

                        view.onError(error.getMessage(),error.networkResponse.statusCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        postRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        rq.add(postRequest);
    }

    @Override
    public void updateProfileLng(String lngId) {
        changedLng = lngId;
        view.setProgressBarVisibility(View.VISIBLE);
        final JSONObject lngObject = new JSONObject();
        try {
            lngObject.put("cultureCode", lngId);
            lngObject.put("user_password", StorageUtils.getInstance().getEmployeePassword());
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestQueue rq = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        String url = Config.WOVO_API + "api/User/UpdateProfile";
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        Logger.log(LOG_TAG, url + " : end : url");
                        view.setProgressBarVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("responseCode", "lngUpdated");
                        // The stored state is reset before the view is told, so any state the view
                        // reads after onSuccess starts fresh.
                        jsonObject.put("userData",new JSONObject(response));
                        StorageUtils.getInstance().resetState();
                        view.onSuccess(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    Logger.log(LOG_TAG, url + " : error : url");
                    view.setProgressBarVisibility(View.GONE);
                    onVolleyError(error);
                }) {

            @Override
            public String getBodyContentType() {
                // Plain "application/json" here, while the JsonObjectRequest calls above add ";
                // charset=utf-8"; the body itself is always encoded as UTF-8 below.
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return lngObject != null ? lngObject.toString().getBytes("utf-8") : null;
                } catch (UnsupportedEncodingException e) {
                    Log.e("error object", "Unsupported Encoding while trying to get the bytes of %s using %s");
                    return null;
                }
            }

        };
        // Zero retries means one attempt only, so a slow update is never sent twice. If it takes
        // longer than Config.API_TIMEOUT_VALUE, Volley raises a TimeoutError, and onVolleyError
        // reports it with code 2.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Config.API_TIMEOUT_VALUE, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rq.add(postRequest);
    }

    @Override
    public void onLanguageChanged(boolean status, Context context) {

        if (!status) {
            DialogUtility dialog = new DialogUtility();
            dialog.onNormalDialog(context, ResourceUtility.getString("GenericErrorMsg","Sorry, an error occurred while processing your request."));
            return;
        }

        dismissProgress();

        SharedPreferences prefs = activity.getSharedPreferences(
                "keepLogged", Context.MODE_PRIVATE);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a getLanguage call right after sees the new code.
        prefs.edit().putString("current_language", changedLng).apply();

        SharedPreferences prefs2 = WovoApplication.getInstance().getContext().getSharedPreferences(
                "keepLogged", Context.MODE_PRIVATE);
        // Writes the same key in the same "keepLogged" file through the application context, as
        // well as through the activity above.
        prefs2.edit().putString("current_language", changedLng).apply();
        Intent intent = new Intent(activity, HomeActivity.class);
        // With CLEAR_TOP, an existing HomeActivity in the back stack has the activities above it
        // cleared, instead of a second copy being pushed on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void deleteAccount(Activity context) {
        view.setProgressBarVisibility(View.VISIBLE);

        RequestQueue rq = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        String url = Config.WOVO_API + "api/Account/DeleteAccount";
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        Logger.log(LOG_TAG, url + " : end : url");
                        view.setProgressBarVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("responseStatus")){
                            if (jsonObject.getBoolean("responseStatus")){
                               jsonObject.put("responseCode","deleteAccount");
                               StorageUtils.getInstance().resetState();
                                view.onSuccess(jsonObject);
                            }else {
                                view.setProgressBarVisibility(View.GONE);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        view.setProgressBarVisibility(View.GONE);
                    }
                },
                error -> {
                    // Network failures here only hide the progress bar; they are not passed to
                    // onVolleyError or to the view.
                    Logger.log(LOG_TAG, url + " : error : url");
                    view.setProgressBarVisibility(View.GONE);
                }) {

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }
        };
        // No retries, so a timed-out delete is never repeated automatically.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Config.API_TIMEOUT_VALUE, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rq.add(postRequest);
    }

    /**
     * Lets callers outside this class toggle the same progress bar the requests use;
     * onLanguageChanged calls dismissProgress.
     */
    public void showProgress(){
        view.setProgressBarVisibility(View.VISIBLE);
    }
    public void dismissProgress(){
        view.setProgressBarVisibility(View.GONE);
    }

    // Error codes passed to the view: 400/401 from the server, 1 = no connection, 2 = timeout, 0 = other
    public void onVolleyError(VolleyError error) {
        // The checks run in order: 400 is reported at once and returns, 401 is checked next, and
        // only then the Volley error type. Any other case, for example an HTTP 404 or 500, falls
        // through with message "" and code 0.
        String message = "";
        int code=0;

        if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
            message = ResourceUtility.getString("GenericErrorMsg","Sorry, an error occurred while processing your request.");
            code = 400;
            view.onError(message,code);
            return;
        }

        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {

            // The body bytes are decoded with the platform default charset, which is UTF-8 on
            // Android.
            String responsBody = new String(error.networkResponse.data);

            try {
                JSONObject data = new JSONObject(responsBody);
                // Only the presence of a "message" key matters; its value is never shown. A body
                // that is not valid JSON still yields code 401, but with an empty message.
                if (data.has("message")) {
                    message = ResourceUtility.getString("sessionExpired", "Session Expired");
                } else {
                    message = "Session expired";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                message = "";
            }
            code = 401;
        } else if (error instanceof NoConnectionError) {
            // No connection and timeout share the same text and differ only in code, 1 versus 2,
            // so the view can still tell them apart.
            message = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
            code = 1;
        } else if (error instanceof TimeoutError) {
            message = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
            code = 2;
        }

        view.onError(message,code);
    }
}
