/*
 * Runs the server calls of a registration flow and reports each result to one NewContract.View.
 * Each method builds a GET or POST against Config.WOVO_API and adds it to the shared Volley queue.
 * The listeners then call setProgressBarVisibility, onSuccess with a JSONObject, or onError with a
 * message and a numeric code. Array replies are wrapped in a JSONObject under "array", and some
 * get a "responseCode" tag so a single onSuccess can tell the results apart; the avatar and
 * language lists are served from StorageUtils once cached. Registration can first fetch a Pushy
 * device token on a background task and put it into the payload before registerUser runs, and
 * onLanguageChanged persists whatever setSelectedLanguageID stored earlier.
 */
package com.alvonia.wovo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.NewLoginActivity;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.presenter.NewContract;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Helper;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.util.StorageUtils;

import java.util.HashMap;
import java.util.Map;

import me.pushy.sdk.Pushy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewRegisterPresenter implements NewContract.RegistrationPresenter {
    private static final String LOG_TAG = "NewRegisterPresenter";
    /**
     * Sole receiver of every result; Volley delivers the listener callbacks on the main thread, so
     * view calls happen there.
     */
    private NewContract.View view;
    /**
     * Stays null until setSelectedLanguageID is called; onLanguageChanged writes whatever value it
     * holds at that moment.
     */
    private String currentSelectedLanguageID;

    public NewRegisterPresenter(NewContract.View view) {
        this.view = view;
    }

    @Override
    public void validateCompany(String companyCode) {
        // Shown before the request is queued and hidden again in both the success and the error
        // listener.
        view.setProgressBarVisibility(View.VISIBLE);
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        // The company code is appended as the last path segment exactly as given.
        String url = Config.WOVO_API + "api/Company/GetCompanyName/" + companyCode;
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url + " : end : url");
                view.setProgressBarVisibility(View.GONE);
                JSONObject object;
                try {
                    // The body must parse as a JSON object; a bare array or plain text throws here
                    // and reaches the view as the generic message with code 500.
                    object = new JSONObject(response);
                    view.onSuccess(object);
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                    view.onError(message, 500);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Logger.log(LOG_TAG, url + " : error : url");
                    view.setProgressBarVisibility(View.GONE);
                    // Unlike some calls below, this path maps the error through onVolleyError
                    // instead of passing Volley's raw message and status.
                    onVolleyError(error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Timeout and retry behaviour come from NetworkUtils, the same policy used by every
        // request in this class.
        request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(request);
    }

    @Override
    public void getAvatars() {
        // On a cache hit the view gets the stored object at once, with no request and no progress
        // bar change.
        JSONObject object = StorageUtils.getInstance().getAvatarList();
        if (object != null) {
            view.onSuccess(object);
        } else {
            RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
            String url = Config.WOVO_API + "api/Account/GetAllAvtarList";
            Logger.log(LOG_TAG, url + " : start : url");
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Logger.log(LOG_TAG, url + " : end : url");
                        JSONArray arrayResponse = new JSONArray(response);
                        JSONObject object = new JSONObject();
                        // Wrapping the array and tagging it "avatar" gives cached and fresh
                        // results the same shape, so the view handles both alike.
                        object.put("array", arrayResponse);
                        object.put("responseCode", "avatar");
                        // The list is cached before the view is notified, so the next getAvatars
                        // call is answered from storage.
                        StorageUtils.getInstance().setAvatarList(object);
                        view.onSuccess(object);
                    } catch (Exception e) {
                        e.printStackTrace();
                        String message = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                        view.onError(message, 500);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        Logger.log(LOG_TAG, url + " : error : url");
                        // networkResponse is null for connection failures and timeouts, which
                        // are reported with status 0.
                        view.onError(error.getMessage(), error.networkResponse != null ? error.networkResponse.statusCode : 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
    }

    @Override
    public void validateEmployeeID(String employeeID, String companyID, String deviceId) {
        view.setProgressBarVisibility(View.VISIBLE);
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        // Path segments go in the order company, employee, device.
        String url = Config.WOVO_API + "api/Account/ValidateUser/" + companyID +"/"+ employeeID +"/" + deviceId;
        
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url + " : end : url");
                view.setProgressBarVisibility(View.GONE);
                JSONObject object;
                try {
                    object = new JSONObject(response);
                    view.onSuccess(object);
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                    view.onError(message, 500);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Logger.log(LOG_TAG, url + " : error : url");
                    view.setProgressBarVisibility(View.GONE);
                    // Volley's raw message and HTTP status go to the view unmapped, so a 404
                    // arrives here as 404, not as the 400 that onVolleyError would give.
                    view.onError(error.getMessage(), error.networkResponse != null ? error.networkResponse.statusCode : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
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

    @Override
    public void getSecurityQuestions(String cultureCode) {
        view.setProgressBarVisibility(View.VISIBLE);
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        String url = Config.WOVO_API + "api/Account/GetAllSecretQuestionsbyCulture?CultureCode=" + cultureCode;
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url + " : end : url");
                view.setProgressBarVisibility(View.GONE);
                try {
                    // The questions come back as a JSON array; it is wrapped under "array" with no
                    // responseCode tag.
                    JSONArray arrayResponse = new JSONArray(response);
                    JSONObject object = new JSONObject();
                    object.put("array", arrayResponse);
                    view.onSuccess(object);
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                    view.onError(message, 500);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                view.setProgressBarVisibility(View.GONE);
                // The raw error is passed through here too, without the try block the other error
                // listeners use.
                view.onError(error.getMessage(), error.networkResponse != null ? error.networkResponse.statusCode : 0);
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

    @Override
    public void registerUser(JSONObject registerDataObj) {
        view.setProgressBarVisibility(View.VISIBLE);
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        String url = Config.WOVO_API + "api/Account/RegisterUserForNewAppAccess";
        Logger.log(LOG_TAG, url + " : start : url");
        // JsonObjectRequest sends registerDataObj as the JSON body and parses the reply as a JSON
        // object; a reply that is not one arrives at the error listener instead of onResponse.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, registerDataObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.log(LOG_TAG, url + " : end : url");
                view.setProgressBarVisibility(View.GONE);
                try {
                    view.onSuccess(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                    view.onError(message, 500);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                view.setProgressBarVisibility(View.GONE);
                // Server errors go through onVolleyError, so 400, 404 and 500 all reach the view
                // with the same generic message.
                onVolleyError(error);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The map built here replaces the parent's headers rather than adding to them.
                Map<String, String> params = new HashMap<String, String>();
                SharedPreferences sp = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
                // Accept-Language is sent only when "current_language_id" exists in "keepLogged";
                // for example a stored "fr-FR" gives the header Accept-Language: fr-FR, and the
                // "en-US" default is never reached inside this branch.
                if (sp.contains("current_language_id")) {
                    String currentLanguageID = sp.getString("current_language_id", "en-US");
                    params.put("Accept-Language", currentLanguageID);
                } else {
                    return super.getHeaders();
                }
                return params;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // Passes the error through unchanged, so the listener receives exactly what Volley
                // produced.
                return super.parseNetworkError(volleyError);
            }

        };
        request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(request);
    }

    /**
     * Turns a Volley error into the message and code the view shows; any case no branch matches,
     * such as a 403 response or a parse failure with no response, leaves message "" and code 0.
     */
    void onVolleyError(VolleyError error) {
        int statusCode = 0;
        String message = "";
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null && (networkResponse.statusCode == 400 || networkResponse.statusCode == 500 || networkResponse.statusCode == 404)) {
            // 400, 500 and 404 are all reported to the view as 400
            statusCode = 400;
            message = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
        } else if (networkResponse != null && networkResponse.statusCode == 401) {
            // The 401 body is decoded with the platform default charset; if it is not valid JSON,
            // the message stays "" but code 401 is still reported.
            String errorMessage = new String(networkResponse.data);
            try {
                JSONObject responseJSONObj = new JSONObject(errorMessage);
                // A JSON body with a "message" key gives the localized "sessionExpired" text; any
                // other JSON gives the fixed English text.
                if (responseJSONObj.has("message")) {
                    message = ResourceUtility.getString("sessionExpired", "Session Expired");
                } else {
                    message = "Session expired";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            statusCode = networkResponse.statusCode;
        } else if (error instanceof NoConnectionError) {
            statusCode = 1;
            message = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
        } else if (error instanceof TimeoutError) {
            statusCode = 2;
            message = ResourceUtility.getString("timeOutErrorTxt", "Connection TimeOut! Please check your internet connection.");
        }
        // Guards the callback so an error arriving after view became null is dropped instead of
        // throwing.
        if (view != null)
            view.onError(message, statusCode);
    }

    @Override
    public void callSwitchDeviceAPI(String companyID, String employeeID) {
        view.setProgressBarVisibility(View.VISIBLE);
        String deviceID = Helper.getDeviceId();
        // Keeps only the major part of the Android release, for example "11.0.1" becomes "11" and
        // "14" stays "14".
        String os = (Build.VERSION.RELEASE.split("\\."))[0].toString();

        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        // employeeID is trimmed, so it must be non-null; the device ID comes from Helper rather
        // than from the caller.
        String url = Config.WOVO_API + "api/Account/SwitchDeviceNotification/" + companyID + "/" + employeeID.trim() + "/" + deviceID + "/0/2/" + os;
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url + " : error : url");
                view.setProgressBarVisibility(View.GONE);
                try {
                    // The server body is ignored; the view always receives
                    // {"response":"callSwitchDeviceAPI"}, keyed "response" rather than
                    // "responseCode".
                    JSONObject object = new JSONObject();
                    object.put("response", "callSwitchDeviceAPI");
                    view.onSuccess(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                view.setProgressBarVisibility(View.GONE);
                // No mapping here either: Volley's message and the HTTP status, or 0 when there is
                // no response, go straight to the view.
                view.onError(error.getMessage(), error.networkResponse != null ? error.networkResponse.statusCode : 0);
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

    @Override
    public void fetchLanguages() {
        try {
            // A cached list is tagged "language" in place and delivered at once, without a request
            // and without progress bar changes.
            JSONObject jsonResponse = StorageUtils.getInstance().getLanguages();
            if (jsonResponse != null) {
                jsonResponse.put("responseCode", "language");
                view.onSuccess(jsonResponse);
                return;
            }

            RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
            SharedPreferences sp = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
            // The culture code is read from the "current_language" key, not from
            // "current_language_id" used by registerUser and onLanguageChanged, and defaults to
            // "en-US".
            String currentLanguageID = sp.getString("current_language", "en-US");
            String url = Config.WOVO_API + "api/Account/GetCulture?CultureCode=" + currentLanguageID;
            Logger.log(LOG_TAG, url + " : start : url");
            // POST with the culture code in the query string and no body.
            StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
                Logger.log(LOG_TAG, url + " : end : url");
                try {
                    JSONObject object = new JSONObject();
                    object.put("responseCode", "language");
                    object.put("array", new JSONArray(response));
                    // Stored before notifying the view, so later calls take the cached path above.
                    StorageUtils.getInstance().setLanguages(object);
                    view.onSuccess(object);
                } catch (Exception e) {
                    // A reply that is not a JSON array is only printed; the view gets neither
                    // onSuccess nor onError in that case.
                    e.printStackTrace();
                }
            }, error -> {
                Logger.log(LOG_TAG, url + " : error : url");
                onVolleyError(error);
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };
            request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
            requestQueue.add(request);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onLanguageChanged(boolean isRestartNeeded, Context context) {
        try {
            if (isRestartNeeded) {
                JSONObject jsonObject = new JSONObject();
                // The view is told to restart before the preference is written; apply() updates
                // the in-memory preferences at once, so code reading "keepLogged" after this call
                // sees the new value.
                jsonObject.put("responseCode", "restartactivity");
                view.onSuccess(jsonObject);
                SharedPreferences sp = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // If setSelectedLanguageID was never called, a null value is written, which
                // SharedPreferences treats as removing the key, and registerUser then sends no
                // Accept-Language.
                editor.putString("current_language_id", currentSelectedLanguageID);
                editor.apply();
            } else {
                String message = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                // The failure case uses code 1, the same code onVolleyError gives for
                // NoConnectionError, so the view cannot tell them apart by code.
                view.onError(message, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSelectedLanguageID(String selectedLanguageID) {
        this.currentSelectedLanguageID = selectedLanguageID;
    }

    public void getDeviceTokenBeforeRegistration(JSONObject registerDataObj) {
        if (WovoApplication.getChannel() == "pushy") {
            try {
                // The view must be a NewLoginActivity; a failed cast or a Pushy failure is caught
                // below and registration goes on with an empty token, while only an unregistered
                // device starts the token task.
                if (Pushy.isRegistered((NewLoginActivity) view) == false) {
                    new RegisterForPushNotificationsAsync((NewLoginActivity) view, registerDataObj).execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                proceedWithregistration(registerDataObj, "");
            }
        }
    }

    //Register device for push
    private class RegisterForPushNotificationsAsync extends AsyncTask<Void, Void, Object> {
        /**
         * The registration payload, held until the token is known, then given the token and sent.
         */
        private final JSONObject registerDataObj;
        Activity mActivity;

        public RegisterForPushNotificationsAsync(Activity activity, JSONObject registerDataObj) {
            mActivity = activity;
            this.registerDataObj = registerDataObj;
        }

        /**
         * Pushy.register blocks, so it runs here; the token or the exception is returned as one
         * Object so onPostExecute can branch on its type.
         */
        protected Object doInBackground(Void... params) {
            try {
                String deviceToken = Pushy.register(WovoApplication.getInstance().getContext());
                return deviceToken;
            } catch (Exception exc) {
                return exc;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // A failed token fetch does not stop registration; the user is registered with an
            // empty device token.
            if (result instanceof Exception) {
                Log.e("Pushy", result.toString());
                proceedWithregistration(registerDataObj, "");
            } else {
                proceedWithregistration(registerDataObj, result.toString());
            }
        }
    }

    /**
     * Puts the token into the payload under "deviceToken" and sends the registration;
     * registerDataObj is changed in place.
     */
    private void proceedWithregistration(JSONObject registerDataObj, String deviceToken) {
        try {
            registerDataObj.put("deviceToken", deviceToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called even when the put above failed, so the request goes out with whatever the payload
        // held.
        registerUser(registerDataObj);
    }
}
