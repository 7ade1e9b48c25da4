/*
 * Drives the login flow against the WOVO API with Volley and reports each step to a
 * NewContract.View. getCompany lists companies for a device, getEmployee lists employee ids for a
 * device and company, loginUser posts a password grant to the token endpoint, and
 * getForgotPinQuestion and updatePin handle PIN reset. Each method shows the progress bar, builds
 * a request with the shared retry policy and queues it on the app-wide queue; success goes to
 * view.onSuccess and failures go through onVolleyError and ApiError, which turn a VolleyError into
 * a message and code for view.onError. A successful login also stores the access token in the
 * static Config.TOKEN for later requests.
 */
package com.alvonia.wovo.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.presenter.NewContract;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Helper;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.util.StorageUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginPresenter implements NewContract.LoginPresenter {

    /**
     * The single target of every callback; all requests started by this presenter report to the
     * same view.
     */
    private NewContract.View view;
    private static final String LOG_TAG = "NewLoginPresenter";


    public NewLoginPresenter(NewContract.View view){
        this.view = view;
    }

    @Override
    public void getCompany(String id) {
        // Made visible first; the success path, the parse-failure path and the error listener each
        // hide it again.
        view.setProgressBarVisibility(View.VISIBLE);
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        final String url = Config.WOVO_API + "api/Account/newLoginbyDeviceID/" + id;
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Logger.log(LOG_TAG, url + " : end : url");
                    JSONObject jsonObject = new JSONObject();
                    // The reply must be a JSON array; it is placed under "companyNames", so "[..]"
                    // reaches the view as {"companyNames":[..]}, and a non-array body throws into
                    // the catch.
                    jsonObject.put("companyNames", new JSONArray(response));
                    view.onSuccess(jsonObject);
                    view.setProgressBarVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.setProgressBarVisibility(View.GONE);
                    view.onError(ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request."), 0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                view.setProgressBarVisibility(View.GONE);
                // Any failure that is not a lost connection or a timeout, such as an HTTP error
                // status, reaches the view with an empty message and code 0.
                String message = "";
                int errorCode = 0;

                if (error instanceof NoConnectionError) {
                    message = ResourceUtility.getString("timeOutErrorTxt",
                            " Connection TimeOut! Please check your internet connection.");
                    errorCode = 1;
                } else if (error instanceof TimeoutError) {
                    message = ResourceUtility.getString("timeOutErrorTxt",
                            " Connection TimeOut! Please check your internet connection.");
                    errorCode = 2;
                }
                view.onError(message, errorCode);
            }
        });
        jsonObjectRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void getEmployee(final String id, final String companyId) {
        view.setProgressBarVisibility(View.VISIBLE);
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        // Device id and company id become two path segments, as in
        // ".../newLoginbyDeviceIDCompanyID/<device>/<company>", without URL encoding.
        final String url = Config.WOVO_API + "api/Account/newLoginbyDeviceIDCompanyID/" + id + "/" + companyId;
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Logger.log(LOG_TAG, url + " : end : url");
                    JSONObject jsonObject = new JSONObject();
                    // Placed under "employeeIds", a different key from getCompany, so the view can
                    // tell which step answered.
                    jsonObject.put("employeeIds", new JSONArray(response));
                    view.onSuccess(jsonObject);
                    view.setProgressBarVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                view.setProgressBarVisibility(View.GONE);
                // Unlike getCompany, failures go through onVolleyError, so a 400 body or a 401 is
                // decoded into its own message and code.
                onVolleyError(error);
            }
        });
        jsonObjectRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(jsonObjectRequest);
    }

    public void updateEmployeePassword(final String employeePassword) {
        try {
            Helper.saveStringValueToPreferences("PREFERENCES_EMP_PASSWORD", employeePassword);
            StorageUtils.getInstance().setEmployeePassword(employeePassword);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "updateEmployeePassword : error : " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void loginUser(final String username, final String password, final long companyCode) {
        view.setProgressBarVisibility(View.VISIBLE);
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        // The token endpoint is the API base plus "token"; the request is an OAuth-style password
        // grant sent as a form body.
        final String url = Config.WOVO_API + "token";
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Logger.log(LOG_TAG, url + " : end : url");
                    // The reply must be a JSON object with "access_token"; if that key is missing
                    // getString throws before onSuccess, so the view gets only the generic error
                    // with code 0.
                    JSONObject jsonResponse = new JSONObject(response);
                    String accessToken = jsonResponse.getString("access_token");
                    view.onSuccess(jsonResponse);
                    view.setProgressBarVisibility(View.GONE);
                    // Stored only after onSuccess has run, in a static field that later requests
                    // can read.
                    Config.TOKEN = accessToken;
                    updateEmployeePassword(password);
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.setProgressBarVisibility(View.GONE);
                    view.onError(ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request."), 0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The whole handler is wrapped so an exception raised while reporting the error is
                // only printed and does not escape the Volley callback.
                try {
                    Logger.log(LOG_TAG, url + " : error : url");
                    view.setProgressBarVisibility(View.GONE);
                    Log.d("TAG", "in onErrorResponse: " + error.toString());
                    updateEmployeePassword("");
                    // A rejected login returns 400 with "invalid_grant", which onVolleyError maps
                    // to the incorrect-login text.
                    onVolleyError(error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("grant_type","password");

                // The company code is folded into the user name, so user "E100" in company 42 is
                // sent as "E100_companyCode_42".
                params.put("username", username + "_companyCode_" + companyCode);
                params.put("password", password);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                SharedPreferences sharedPreferencesStaySession = WovoApplication.getInstance().getContext()
                        .getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
                if(sharedPreferencesStaySession.contains("current_language_id")){
                    params.put("Accept-Language" , sharedPreferencesStaySession.getString("current_language_id","en-US"));
                }else
                    return super.getHeaders();
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Must match the encoding of getParams; without it Volley's own body content type
                // would be used.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        jsonObjectRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void getForgotPinQuestion(String companyId, String employeeId) {
        view.setProgressBarVisibility(View.VISIBLE);
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        // The path is employee id, then company id, the reverse of the argument order.
        final String url = Config.WOVO_API + "api/Account/newLoginResetPIN/" + employeeId + "/" + companyId;
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Logger.log(LOG_TAG, url + " : end : url");
                    // The reply must be a JSON object, passed to the view unchanged.
                    JSONObject jsonObject = new JSONObject(response);
                    view.onSuccess(jsonObject);
                    view.setProgressBarVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                view.setProgressBarVisibility(View.GONE);
                onVolleyError(error);
            }
        });
        jsonObjectRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void updatePin(String companyId, String employeeId, String selectedAnswer) {
        view.setProgressBarVisibility(View.VISIBLE);
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        // The selected answer travels as the last path segment of a GET, not in a body.
        final String url = Config.WOVO_API + "api/Account/newLoginUpdatePIN/" + employeeId + "/" + companyId + "/" + selectedAnswer ;
        // the PIN is left out of the logged URL
        final String logUrl = Config.WOVO_API + "api/Account/newLoginUpdatePIN/" + employeeId + "/" + companyId;
        Logger.log(LOG_TAG, logUrl + " : start : url");
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Logger.log(LOG_TAG, logUrl + " : end : url");
                    // Unlike the other methods, the progress bar is hidden before the reply is
                    // parsed.
                    view.setProgressBarVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    view.onSuccess(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, logUrl + " : error : url");
                view.setProgressBarVisibility(View.GONE);
                onVolleyError(error);
            }
        });
        jsonObjectRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * For a 400 reply the UTF-8 body is read as {"error":..,"error_description":..}:
     * "invalid_grant" in any letter case is replaced by the localized incorrect-login text, any
     * other error keeps its description, and both give code 400. If the body lacks either key the
     * message is the JSONException text, still with 400. Every other error is passed to ApiError
     * starting from "" and 0.
     */
    void onVolleyError(VolleyError error) {
        String message;
        int statusCode;
        if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
            String json = null;
            try {
                try {
                    json = new String(error.networkResponse.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Keeps json non-null so the parse below fails with a JSONException that the
                    // outer catch handles.
                    json = "";
                }
                JSONObject obj = new JSONObject(json);
                message = obj.getString("error_description");
                if (!obj.getString("error").equalsIgnoreCase("invalid_grant")) {
                    statusCode = 400;
                } else {
                    statusCode = 400;
                    message = ResourceUtility.getString("incorrectLoginTxt", "The username or password is incorrect");
                }
            } catch (JSONException e) {
                statusCode = 400;
                e.printStackTrace();
                message = e.toString();
            }
        } else {
            ApiError apiError = new ApiError(error, "", 0, error.networkResponse).invoke();
            message = apiError.getMessage();
            statusCode = apiError.getStatusCode();
        }
        view.onError(message, statusCode);
    }

    /**
     * Accumulates the message and code for one error; call invoke before the getters, as
     * onVolleyError does, or they return the initial values.
     */
    private class ApiError {
        private VolleyError error;
        private String message;
        private int statusCode;
        private NetworkResponse networkResponse;

        public ApiError(VolleyError error, String message, int statusCode, NetworkResponse networkResponse) {
            this.error = error;
            this.message = message;
            this.statusCode = statusCode;
            this.networkResponse = networkResponse;
        }

        public String getMessage() {
            return message;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public ApiError invoke() {
            // A 401 always yields code 401; the generic message replaces the initial one only when
            // the body is valid JSON, otherwise the message stays "". The body is decoded with the
            // platform default charset.
            if (networkResponse != null && networkResponse.statusCode == 401) {
                String json = new String(networkResponse.data);
                try {
                    new JSONObject(json);
                    message = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                statusCode = 401;
            } else {
                // Lost connection gives code 1 and timeout code 2, with the same text; any other
                // error leaves the message and code as passed in.
                if (error instanceof NoConnectionError) {
                    message = ResourceUtility.getString("timeOutErrorTxt",
                            " Connection TimeOut! Please check your internet connection.");
                    statusCode = 1;
                } else if (error instanceof TimeoutError) {
                    message = ResourceUtility.getString("timeOutErrorTxt",
                            " Connection TimeOut! Please check your internet connection.");
                    statusCode = 2;
                }
            }
            return this;
        }
    }
}
