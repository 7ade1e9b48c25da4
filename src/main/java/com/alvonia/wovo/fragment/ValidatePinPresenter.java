/*
 * Checks a user's PIN with the server and reports the outcome to NewContract.View. validatePin
 * posts a JSON body with the user ID and PIN; the JSON reply goes to onSuccess, and Volley errors
 * go to onVolleyError. That method reads "error_description" from a 400 body itself and hands
 * every other case to the inner ApiError. ApiError is created with the starting message "" and
 * code 0, invoke() overwrites them for 401, no connection and timeout, and the getters read the
 * result. The progress bar is shown before sending and hidden in both listeners.
 */
package com.alvonia.wovo.fragment;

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
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.presenter.NewContract;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidatePinPresenter implements NewContract.ValidatePin {
    private static final String LOG_TAG = "ValidatePinPresenter";
    private NewContract.View view;

    public ValidatePinPresenter(NewContract.View view) {
        this.view = view;
    }

    @Override
    public void validatePin(int userID, String pin) {
        view.setProgressBarVisibility(View.VISIBLE);
        try {
            // Body is {"userId": userID, "password": pin}, sent as JSON by JsonObjectRequest.
            JSONObject bodyObject = new JSONObject();
            bodyObject.put("userId", userID);
            bodyObject.put("password", pin);
            String url = Config.WOVO_API + "api/User/ValidatePIN";
            Logger.log(LOG_TAG, url + " : start : url");
            RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, bodyObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Logger.log(LOG_TAG, url + " : end : url");
                    view.setProgressBarVisibility(View.GONE);
                    try {
                        // A failure inside the view is only printed; no error is reported back to
                        // it.
                        view.onSuccess(response);
                    } catch (Exception e) {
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
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Headers come entirely from NetworkUtils instead of the default Volley
                    // headers.
                    return NetworkUtils.getHeaders();
                }

                @Override
                protected VolleyError parseNetworkError(VolleyError volleyError) {
                    return super.parseNetworkError(volleyError);
                }

            };
            request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void onVolleyError(VolleyError error) {
        try {
            int statusCode = 0;
            String message = "";
            NetworkResponse networkResponse = error.networkResponse;
            String errorMessage = "";
            if (networkResponse != null && networkResponse.statusCode == 400) {
                try {
                    // A 400 body is decoded as UTF-8; if decoding failed, errorMessage stays ""
                    // and the JSON parse below fails.
                    errorMessage = new String(error.networkResponse.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject responseJSONObj = new JSONObject(errorMessage);
                    // For example a body {"error_description":"X"} gives onError("X", 400); a body
                    // without that key or not in JSON sends the exception text as the message,
                    // still with code 400.
                    message = responseJSONObj.getString("error_description");
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.toString();
                }
                statusCode = networkResponse.statusCode;
            } else {
                // The defaults "" and 0 passed in are kept when no branch in invoke() matches, for
                // example a 404 or 500 response.
                ApiError apiError = new ApiError(error, message, statusCode, networkResponse).invoke();
                // invoke() returns null if it throws; the outer catch then absorbs the
                // NullPointerException and the view gets no callback.
                message = apiError.getMessage();
                statusCode = apiError.getStatusCode();
            }
            view.onError(message, statusCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds an error and its response, and after invoke() the message and code to show for it.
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

        /**
         * Checks 401 first, then no connection (code 1), then timeout (code 2); each branch
         * overwrites both fields and returns this.
         */
        public ApiError invoke() {
            try {
                if (networkResponse != null && networkResponse.statusCode == 401) {
                    String errorMessage = new String(networkResponse.data);
                    try {
                        // The parsed object is not read; a valid JSON body sets the generic
                        // message, and a body that is not JSON leaves the message unchanged while
                        // the code still becomes 401.
                        JSONObject responseJSONObj = new JSONObject(errorMessage);
                        message = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    statusCode = networkResponse.statusCode;
                } else if (error instanceof NoConnectionError) {
                    statusCode = 1;
                    message = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
                } else if (error instanceof TimeoutError) {
                    statusCode = 2;
                    message = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
                }
                return this;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
