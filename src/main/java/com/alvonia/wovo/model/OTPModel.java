/*
 * Validates a one-time passcode and asks for a new one for a user, through GET requests on the
 * shared Volley queue. The passcode and user id are fixed at construction and placed in the URL
 * path. The application context is captured then as well. Validation reports a boolean through
 * presenter.onSuccess, and resend reports through onResendSuccess. Both calls share the same error
 * mapping into a message for onFailure. Requests carry the NetworkUtils retry policy but no custom
 * headers.
 */
package com.alvonia.wovo.model;

import android.content.Context;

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
import com.alvonia.wovo.presenter.IOTPPresenter;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

public class OTPModel {
    private static final String LOG_TAG = OTPModel.class.getSimpleName();
    private String passcode;
    private String userID;
    private Context context;
    IOTPPresenter presenter;

    public OTPModel(IOTPPresenter presenter, String passcode, String userID) {
        this.passcode = passcode;
        this.userID = userID;
        this.presenter = presenter;
        context = WovoApplication.getInstance().getContext();
    }

    public void callRequestOTPAPI() {
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(context).getRequestQueue();
        // For example, passcode 1234 and user id 42 give ...api/Account/ValidateOTPToken/1234/42.
        final String url = Config.WOVO_API + "api/Account/ValidateOTPToken/" + passcode + "/" + userID;
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url + " : end : url");
                // Only a body equal to "true", ignoring case, counts as valid; the text is not
                // trimmed, so " true" or "false" both give onSuccess(false).
                if (response.toString().equalsIgnoreCase("true")) {
                    presenter.onSuccess(true);
                } else {
                    presenter.onSuccess(false);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                String errorMsg = ResourceUtility.getString("Error", "Error");
                // Status 500 or 400 gives the generic message, checked before error type; other
                // statuses keep the plain "Error" text unless the error is a connection or timeout
                // failure.
                if (error.networkResponse != null && (error.networkResponse.statusCode == 500 || error.networkResponse.statusCode == 400)) {
                    errorMsg = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                } else if (error instanceof NoConnectionError) {
                    errorMsg = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
                } else if (error instanceof TimeoutError){
                    errorMsg = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
                }
                presenter.onFailure(errorMsg);
            }
        }) {
        };
        jsonObjectRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(jsonObjectRequest);
    }

    public void callResendOTPAPI() {
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(context).getRequestQueue();
        // Only the user id goes into the resend URL; the passcode plays no part.
        final String url = Config.WOVO_API + "api/Account/ResendOTPToken/" + userID;
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url + " : end : url");
                //handle success
                presenter.onResendSuccess();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                String errorMsg = ResourceUtility.getString("Error", "Error");
                // Same mapping as in validation: 500 or 400 gives the generic text, connection and
                // timeout errors the timeout text, and anything else "Error".
                if (error.networkResponse != null && (error.networkResponse.statusCode == 500 || error.networkResponse.statusCode == 400)) {
                    errorMsg = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                } else if (error instanceof NoConnectionError) {
                    errorMsg = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
                } else if (error instanceof TimeoutError){
                    errorMsg = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
                }
                presenter.onFailure(errorMsg);
            }
        }) {
        };
        jsonObjectRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(jsonObjectRequest);

    }

}
