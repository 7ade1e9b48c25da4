/*
 * Sends the two requests of the forgotten-username flow to the WOVO API through the shared Volley
 * queue from WFCVolleyRequest. A GET checks an employee ID and phone pair and returns a user, and
 * a POST sets a new username. Each reply is sorted into one presenter callback. HTTP and network
 * failures from both requests go through onVolleyError, which turns them into a message and a
 * numeric code for presenter.onError. Both calls return at once, and the presenter hears the
 * outcome only later, from the Volley listeners.
 */
package com.alvonia.wovo.model;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.presenter.ForgotUserNamePresenter;
import com.alvonia.wovo.presenter.ForgotUserNamePresenter.CALL_TYPE_FORGOT_USERNAME;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotUserNameModel
{
    /**
     * Tag for the start, end and error log lines written around each request.
     */
    private static final String LOG_TAG = ForgotUserNameModel.class.getSimpleName();
    /**
     * Receiver of the results of both requests; set once in the constructor.
     */
    private final ForgotUserNamePresenter presenter;
    private Context context;
    private ForgotUserNamePresenter.CALL_TYPE_FORGOT_USERNAME type;
    /**
     * The context comes from the WovoApplication singleton, not from the presenter, and is used
     * only to reach the request queue.
     */
    public ForgotUserNameModel(ForgotUserNamePresenter presenter, ForgotUserNamePresenter.CALL_TYPE_FORGOT_USERNAME type)
    {
        this.presenter = presenter;
        this.context = WovoApplication.getInstance().getContext();
        this.type = type;

    }

    /**
     * Queues a GET that asks the server whether the employee ID and phone belong to one account;
     * the reply goes to onSuccessValidation or onFailureValidate, and transport errors go to
     * onVolleyError.
     */
    public void callUserNameValidateAPI(String employeeId, String phone)
    {

        RequestQueue queue = WFCVolleyRequest.getInstance(context).getRequestQueue();
        // Both values are appended as path segments, e.g. employee ID 1001 and phone 5551234 give
        // .../api/Account/ForgotUserName/1001/5551234.
        final String url = Config.WOVO_API+"api/Account/ForgotUserName/"+employeeId+"/"+phone;


        Logger.log(LOG_TAG, url  + " : start : url");


        // prepare the Request
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response)
                    {
                        Logger.log(LOG_TAG, url  + " : end : url");



                        // A null body and the literal text null, in any letter case, both count as
                        // a failed check.
                        if (response == null) {
                            presenter.onFailureValidate(ResourceUtility.getString("Error","Error"));
                            return;
                        }
                        else if (!response.equalsIgnoreCase("null")) {
                            // Any other body is taken as the user's JSON.
                            String res = response.toString();
                            UserModel user = new UserModel();
                            JSONObject jsonObject;
                            // On a JSON error the stack trace is printed and the user, left as
                            // newly built, is still passed to onSuccessValidation.
                            try {
                                jsonObject = new JSONObject(res);
                                user.setUserData(jsonObject);
                            } catch (JSONException e) { e.printStackTrace(); }

                            presenter.onSuccessValidation(user);

                        } else {
                            presenter.onFailureValidate(ResourceUtility.getString("Error","Error"));
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url  + " : error : url");

                // The error mapping is shared with the username change request, so both report the
                // same call type.
                onVolleyError(error, CALL_TYPE_FORGOT_USERNAME.CALL_TYPE_FORGOT_USERNAME);
            }
        }
        ){


        };
        // Retry settings come from NetworkUtils, the same as for the change request below.
        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * Maps a Volley error to a message and code, checking the HTTP status first and the error
     * class second, and hands both to presenter.onError with the caller's call type. The code is
     * the status itself for 400, 402 and 500, 401 for 401, 1 for no connection, 2 for a timeout
     * and 0 for anything else.
     */
    public  void  onVolleyError(VolleyError error, CALL_TYPE_FORGOT_USERNAME type)
    {
        // Fallback for any case not matched below, e.g. a 404 response on an error that is neither
        // NoConnectionError nor TimeoutError ends with this message and code 0.
        String msg = ResourceUtility.getString("Error", "Error");


        // Null when no HTTP response was received; then only the class checks below can match.
        NetworkResponse response = error.networkResponse;
        int errorType = 0;
        if (response != null
                && (response.statusCode == 400 || response.statusCode == 500 || response.statusCode == 402)) {
            msg= ResourceUtility.getString("GenericErrorMsg","Sorry, an error occurred while processing your request.");
            errorType = response.statusCode;
        } else if (response != null && response.statusCode == 401) {
            // The 401 body is read as JSON only to choose between two session-expired texts; if it
            // is not valid JSON the message stays at the fallback but the code is still 401.
            String json = new String(response.data);
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("message"))
                    msg = ResourceUtility.getString("sessionExpired", "Session Expired");
                else
                    msg = "Session expired";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            errorType = 401;
        } else if (error instanceof NoConnectionError) {
            // No connection and timeout share one text; codes 1 and 2 let the presenter tell them
            // apart.
            msg= ResourceUtility.getString("timeOutErrorTxt"," Connection TimeOut! Please check your internet connection.");
            errorType = 1;
        } else if (error instanceof TimeoutError) {
            msg= ResourceUtility.getString("timeOutErrorTxt"," Connection TimeOut! Please check your internet connection.");
            errorType = 2;
        }
        // Without a presenter the error is dropped with no report.
        if(presenter!=null)
            presenter.onError(msg,errorType,type);

    }
    /**
     * Queues a POST that sets a new username for the employee in the given company; replies go to
     * usernameExist, onSuccessChangeUsername, onInvalidDataEntered or onChangeUsernameFailure, and
     * transport errors go to onVolleyError.
     */
    public void callChangeUserNameAPI(final String newusername, String employeeid, String companycode)
    {

        // Request body with the keys compCode, employeeId and userName, sent as JSON text.
        JSONObject json = new JSONObject();
        try
        {

            json.put("compCode",companycode);
            json.put("employeeId",employeeid);
            json.put("userName",newusername);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Final so the anonymous request below can read it in getBody.
        final String requestBody = json.toString();
        RequestQueue requestQueue =  WFCVolleyRequest.getInstance(context).getRequestQueue();
        final String url = Config.WOVO_API+"api/Account/UpdatetUserName";
        Logger.log(LOG_TAG, url + " : start : url");

        StringRequest stringRequst = new StringRequest(Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        // A null body or the text null, in any letter case, is a failure.
                        if(response == null ) {
                            presenter.onChangeUsernameFailure(ResourceUtility.getString("Error","Error"));
                            return;
                        }
                        else if(response.equalsIgnoreCase("null")) {
                            presenter.onChangeUsernameFailure(ResourceUtility.getString("Error","Error"));
                            return;
                            }
                        else {
                            // The body may be a JSON object carrying a status, or a bare true or
                            // false.
                            String res = response.toString();
                            JSONObject jsonObject;
                            // A bare true or false is not a JSON object, so the parse throws; the
                            // exception is only printed, and the string checks below decide the
                            // outcome.
                            try {
                                jsonObject = new JSONObject(res);
                                if (jsonObject.has("responseStatus")) {
                                    // Only this status gets its own callback and ends the handler
                                    // here.
                                    if (jsonObject.getString("responseStatus").equalsIgnoreCase("ActiveUserAlreadyExists")) {
                                        presenter.usernameExist();
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Any other reply, including JSON with a different responseStatus,
                            // is reported to the presenter as a failure.
                            if (response.equalsIgnoreCase("true"))
                                presenter.onSuccessChangeUsername(true);
                            else if (response.equalsIgnoreCase("false"))
                                presenter.onInvalidDataEntered();
                            else
                                presenter.onChangeUsernameFailure(ResourceUtility.getString("Error","Error"));
                        }

                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                // Reuses the shared mapper, so errors here reach presenter.onError with the same
                // call type as the validation request.
                onVolleyError(error, CALL_TYPE_FORGOT_USERNAME.CALL_TYPE_FORGOT_USERNAME);

            }
        }
        ){

            // Declares the body as JSON to match the text built above.
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
            @Override
            public byte[] getBody() throws AuthFailureError
            {
                try
                {
                    // Returns the JSON text built above as the raw POST body.
                    return requestBody == null ? null : requestBody.getBytes();
                }
                catch (Exception uee)
                {
                    // Logs through Volley's wtf channel and sends no body.
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }


        };
        // Same retry settings as the validation request.
        stringRequst.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(stringRequst);
    }


}
