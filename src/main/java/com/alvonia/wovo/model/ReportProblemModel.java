/*
 * Sends a problem report to the support endpoint and passes the outcome to the presenter given at
 * construction. Callers fill the fields through the setters first, then call submitReportAPI. It
 * reads them back through the getters into a JSON body and queues one POST on the shared Volley
 * request queue. The reply arrives later on Volley's callbacks: success goes to onReportSuccess,
 * while HTTP and network errors are turned by onVolleyError into a message and a status code for
 * onError.
 */
package com.alvonia.wovo.model;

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
import com.alvonia.wovo.presenter.IReportProblemPresenter;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportProblemModel {

    private static final String LOG_TAG = ReportProblemModel.class.getSimpleName();
    /**
     * Receives every callback of this model. It is set once in the constructor, and each result of
     * submitReportAPI goes to it.
     */
    private final IReportProblemPresenter presenter;

    private String companyCode;
    private String message;
    /**
     * Holds the value passed to setFileMimeType and returned by getFileMimeType, which
     * submitReportAPI sends under the mimeType key.
     */
    private String fileName;
    private String base64;
    private String where;
    private String phoneNo;

    public ReportProblemModel(IReportProblemPresenter presenter) {
        this.presenter = presenter;
    }

    public void submitReportAPI() {

        // Fields that are still null are left out of the body, because org.json's put removes a
        // key when its value is null. A JSONException here is only printed, and the request is
        // still sent with the keys added so far.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mimeType", getFileMimeType());
            jsonBody.put("base64Attachment", getBase64());
            jsonBody.put("body", getMessage());
            jsonBody.put("subject", getWhere());
            jsonBody.put("phoneNumber", getPhoneNo());
            jsonBody.put("companyCode", getCompanyCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The queue comes from the application-wide WFCVolleyRequest instance, so this request
        // shares it with the app's other network calls.
        RequestQueue queue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        String url = Config.WOVO_API + "api/Support/ReportProblem";
        Logger.log(LOG_TAG, url + " : start : url");
        // The body is serialized from jsonBody. The overrides below fix the content type to UTF-8
        // JSON and take the headers from NetworkUtils.getHeaders.
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        // Any reply that Volley parses as a JSON object counts as success, and its
                        // content is not read. If the presenter's success handler throws, the
                        // exception is printed and onReportFailure is called instead.
                        try {
                            presenter.onReportSuccess();
                        } catch (Exception e) {
                            e.printStackTrace();
                            presenter.onReportFailure();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url + " : error : url");
                        onVolleyError(error);
                    }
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

        // The retry policy must be set before the request is added, because once queued it runs on
        // Volley's threads.
        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        queue.add(stringRequest);
    }

    /**
     * Maps a Volley error to a message and a code. A 400 gives the generic message with 400 and
     * returns at once. A 401 gives a session-expired text with 401, no connection gives 1, and a
     * timeout gives 2. Any other error, such as a 500 reply, reaches onError with an empty message
     * and code 0.
     */
    private void onVolleyError(VolleyError error) {

        String errorMsg = "";
        int statusCode = 0;
        NetworkResponse response = error.networkResponse;
        if (response != null && response.statusCode == 400) {
            errorMsg = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
            statusCode = 400;
            presenter.onError(errorMsg, statusCode);
            return;
        } else if (response != null && response.statusCode == 401) {
            // The 401 body is decoded with the platform default charset and parsed as JSON. A body
            // like {"message":"x"} gives the localized sessionExpired text, and valid JSON without
            // that key gives the literal "Session expired". A body that is not JSON gives an empty
            // message.
            String errorMsg401 = new String(response.data);
            statusCode = 401;
            try {
                errorMsg401 = new JSONObject(errorMsg401).has("message") ? ResourceUtility.getString("sessionExpired", "Session Expired") : "Session expired";

            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg401 = "";
            }
            errorMsg = errorMsg401;
        } else if (error instanceof NoConnectionError) {
            errorMsg = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");

            statusCode = 1;

        } else if (error instanceof TimeoutError) {
            errorMsg = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
            statusCode = 2;
        }
        presenter.onError(errorMsg, statusCode);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public void setFileMimeType(String fileName) {
        this.fileName = fileName;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getMessage() {
        return message;
    }

    public String getBase64() {
        return base64;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getFileMimeType() {
        return fileName;
    }

    public String getWhere() {
        return where;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public void setPhoneNumber(String userPhone) {
        this.phoneNo = userPhone;
    }
}
