/*
 * Signs the user out through the server's logout endpoint and reports the result to the presenter
 * the model was built for. Each constructor sets just one of the two presenter fields, and the
 * success and error paths call whichever is non-null. signOutApp queues one POST with the shared
 * headers. Failures go through onVolleyError, which turns the Volley error into a message and a
 * status code.
 */
package com.alvonia.wovo.model;

import android.content.Context;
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
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.presenter.HomePresenterImpl;
import com.alvonia.wovo.presenter.IHomePagePresenter;
import com.alvonia.wovo.presenter.ISettingsPresenter;
import com.alvonia.wovo.presenter.SettingsPresenterImpl;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsModel {

    private static final String LOG_TAG = SettingsModel.class.getSimpleName();
    private Context context;
    private ISettingsPresenter iSettingsPresenter;
    /**
     * Call type of the most recent error, stored by onVolleyError before the presenters are
     * called.
     */
    private SettingsPresenterImpl.SETTINGS_CALL_TYPE settings_call_type;
    private IHomePagePresenter iHomePresenter;

    /**
     * Takes the concrete SettingsPresenterImpl but keeps it as ISettingsPresenter. The home
     * presenter field stays null.
     */
    public SettingsModel(SettingsPresenterImpl presenter) {
        iSettingsPresenter = (presenter);
        context = WovoApplication.getInstance().getContext();
    }

    /**
     * The settings presenter field stays null, so only the home presenter's callbacks fire.
     */
    public SettingsModel(IHomePagePresenter presenter) {
        iHomePresenter = presenter;
        context = WovoApplication.getInstance().getContext();
    }

    /**
     * Making an api call to sign out the user
     */
    public void signOutApp() {
        Log.d("SettingsModel.java", "signOutApp: ");
        // Logs only whether a token is set, never its value.
        Log.d(LOG_TAG, "token: " + (Config.TOKEN != null ? "[set]" : "null"));

        RequestQueue queue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        String url = Config.WOVO_API + "api/Account/Logout";
        Logger.log(LOG_TAG, url + " : start : url");
        // No parameters are supplied, so the request sends no form body, only the form content
        // type and the headers from NetworkUtils.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        Log.d("SettingsModel.java", "response : " + response);
                        response.toString();
                        // The presenter of whichever constructor built this model is told.
                        if (iSettingsPresenter != null)
                            iSettingsPresenter.onSignOutSuccess();
                        if (iHomePresenter != null)
                            iHomePresenter.onSignoutSuccess();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url + " : error : url");
                        Log.d("TAG", "onErrorResponse: " + error.toString());
                        onVolleyError(error, SettingsPresenterImpl.SETTINGS_CALL_TYPE.CALL_TYPE_SIGNOUT);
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
        stringRequest.setRetryPolicy(
                NetworkUtils.getHttpRetryPolicy());
        queue.add(stringRequest);
    }

    /**
     * Maps the error to a message and a code, with the generic Error text and 0 as defaults. A 400
     * gives the generic message, a 401 a session-expired text, no connection 1, and a timeout 2. A
     * 500 reply, for instance, keeps Error and 0. No branch returns early, so every case ends in
     * the presenter calls at the bottom.
     */
    void onVolleyError(VolleyError error, SettingsPresenterImpl.SETTINGS_CALL_TYPE settings_call_type) {
        String errorMsg = ResourceUtility.getString("Error", "Error");
        int statusCode = 0;
        this.settings_call_type = settings_call_type;
        NetworkResponse response = error.networkResponse;

        if (response != null && response.statusCode == 400) {
            errorMsg = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
            statusCode = 400;
        } else if (response != null && response.statusCode == 401) {
            // The 401 body is decoded with the platform default charset. JSON with a message key
            // gives the localized sessionExpired text, and other JSON gives the literal "Session
            // expired". A body that is not JSON keeps the generic Error text.
            String errorMsg401 = new String(response.data);
            statusCode = 401;
            try {
                errorMsg401 = new JSONObject(errorMsg401).has("message") ? ResourceUtility.getString("sessionExpired", "Session Expired") : "Session expired";
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg401 = errorMsg;
            }
            errorMsg = errorMsg401;
        } else if (error instanceof NoConnectionError) {
            errorMsg = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
            statusCode = 1;
        } else if (error instanceof TimeoutError) {
            errorMsg = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
            statusCode = 2;
        }
        // The settings presenter gets the call type passed in, while the home presenter always
        // gets CALL_TYPE_SIGNOUT.
        if (iSettingsPresenter != null)
            iSettingsPresenter.onError(errorMsg, statusCode, settings_call_type);
        if (iHomePresenter != null)
            iHomePresenter.onError(errorMsg, statusCode, HomePresenterImpl.HOME_CALL_TYPE.CALL_TYPE_SIGNOUT);
    }
}
