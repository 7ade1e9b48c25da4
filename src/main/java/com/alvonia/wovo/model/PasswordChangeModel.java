/*
 * Talks to the account endpoints behind the forgot-password and change-password screens by
 * building Volley string requests, adding them to the shared WFCVolleyRequest queue and turning
 * each reply into presenter callbacks. Callers fill the fields through a constructor and the
 * setters first, and each call method copies those fields into its request at the moment it runs.
 * The three forgot-password constructors set only the IPasswordChangePresenter, and the
 * ChangePasswordPresenterImpl constructor sets only the change-password presenter. Each call
 * method therefore has to run on an instance built for the presenter it reports to, and transport
 * failures from every request go through onVolleyError.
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
import com.alvonia.wovo.presenter.ChangePasswordPresenterImpl;
import com.alvonia.wovo.presenter.IChangePasswordPresenter;
import com.alvonia.wovo.presenter.IPasswordChangePresenter;
import com.alvonia.wovo.presenter.PasswordChangePresenterImpl;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * This model class will take care of all the operations of Forget Password.
 * From validating the users until set new password to server.
 */
public class PasswordChangeModel{
    /**
     * Tag passed to Logger for the start, end and error lines that each request writes around its
     * URL.
     */
    private static final String LOG_TAG = "PasswordChangeModel";
    private String employeeID;
    private String companyCode;
    private String oldPassword;
    private String newPassword;
    /**
     * Application context taken from WovoApplication in every constructor; it is used only to
     * reach the shared request queue.
     */
    Context context;
    private String token;
    /**
     * Receives the results of the validate and new-password calls; it stays null on an instance
     * built with the change-password constructor.
     */
    private IPasswordChangePresenter presenter;
    /**
     * Receives the results of callChangePasswordSubmissionAPI; only the constructor taking
     * ChangePasswordPresenterImpl sets it.
     */
    private IChangePasswordPresenter changePasswordPresenter;
    /**
     * Sent by the user-validation and update-by-user-name calls; only the five-argument
     * constructor or setUserName fills it.
     */
    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    /**
     * Enough for callForgotPasswordValidateAPI, which needs only the employee ID; userName and
     * newPassword stay null until their setters run.
     */
    public PasswordChangeModel(IPasswordChangePresenter presenter, String employeeID,String companyCode) {
        this.presenter = presenter;
        this.employeeID = employeeID;
        this.companyCode = companyCode;
        context = WovoApplication.getInstance().getContext();
    }

    /**
     * Fills the user name that callForgotPasswordUserValidateAPI sends alongside the company code
     * and employee ID.
     */
    public PasswordChangeModel(IPasswordChangePresenter presenter, String employeeID,String companyCode,String userName,boolean newAPI) {
        this.presenter = presenter;
        this.employeeID = employeeID;
        this.companyCode = companyCode;
        this.userName = userName;
        context = WovoApplication.getInstance().getContext();
    }

    /**
     * Carries the new password so that callNewPasswordSubmissionAPI can send it with the employee
     * ID and company code.
     */
    public PasswordChangeModel(IPasswordChangePresenter presenter, String employeeID,String companyCode,String newPassword) {
        this.presenter = presenter;
        this.employeeID = employeeID;
        this.companyCode = companyCode;
        this.newPassword = newPassword;
        context = WovoApplication.getInstance().getContext();
    }

    /**
     * For callChangePasswordSubmissionAPI; this constructor leaves oldPassword and newPassword
     * null, so both setters must run before that call.
     */
    public PasswordChangeModel(ChangePasswordPresenterImpl presenter) {
        this.changePasswordPresenter = presenter;
        context = WovoApplication.getInstance().getContext();
    }

    /**
     * This method will take responsibility to call API to validate the user with company code,Employee ID and User Name.
     */
    public void callForgotPasswordUserValidateAPI() {

        // Android's JSONObject.put removes the key when the value is null, so a field that was
        // never set is left out of the body rather than sent as null.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("compCode",companyCode);
            jsonBody.put("employeeId", employeeID);
            jsonBody.put("userName", userName);
        } catch ( Exception e) {
            e.printStackTrace();
        }

        // Final snapshot of the body that getBody below captures; setter calls made after this
        // point do not change the request already queued.
        final String requestBody = jsonBody.toString();
        RequestQueue mRequestQueue = WFCVolleyRequest.getInstance(context)
                .getRequestQueue();
        // Checks company code, employee ID and user name together; a mismatch still comes back as
        // a normal reply and is sorted out by its responseStatus.
        String url = Config.WOVO_API + "/api/Account/ValidateUserWithCompanyCode";

        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url + " : end : url");
                // A null string and the literal text "null" from the server both become the
                // generic localized error instead of being parsed.
                if (response == null ) {
                    presenter.onFailure(
                            ResourceUtility.getString("Error", "Error"));
                } else if (response.equalsIgnoreCase("null")) {
                    presenter.onFailure(ResourceUtility.getString("Error", "Error"));
                }
                else {
                    String json = response.toString();
                    UserModel auth = new UserModel();
                    try {
                        // UserModel reads the JSON and exposes the server's responseStatus, which
                        // picks the branch below.
                        auth.setUserData(new JSONObject(json));
                        // reading status of account verification like
                        // InvalidCompanyCode
                        int operation = -1;
                        // Maps each known failure status to a code from 0 to 3, and anything else
                        // leaves -1; matching is exact and case-sensitive. Example:
                        // "InvalidUserName" gives 2 and so onInvalidUserName, while a status not
                        // listed keeps -1 and reaches onSuccess.
                        String responseStatus = auth.getResponseStatus();
                        switch (responseStatus) {
                            case "InvalidCompanyCode":
                                operation = 0;
                                break;
                            case "InvalidEmployeeId":
                                operation = 1;
                                break;
                            case "InvalidUserName":
                                operation = 2;
                                break;
                            case "InvalidValues":
                                operation = 3;
                                break;
                        }
                        // The default branch hands the parsed user to the presenter as a
                        // successful validation.
                        switch (operation) {
                            case 0:
                                presenter.onInvalidCompanyCode();
                                break;
                            case 1:
                                presenter.onInvalidEmployeeID();
                                break;
                            case 2:
                                presenter.onInvalidUserName();
                                break;
                            case 3:
                                presenter.onInvalidValues();
                                break;
                            default:
                                presenter.onSuccess(auth);
                                break;
                        }

                    }catch (JSONException e){
                        // A reply that is not valid JSON is reported with the same generic error
                        // as an empty reply.
                        e.printStackTrace();
                        presenter.onFailure(ResourceUtility.getString("Error", "Error"));
                    }

                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logged before delegating, so the URL also shows in the log for transport
                        // failures.
                        Logger.log(LOG_TAG, url + " : error : url");
                        //Handling Volley transport errors
                        onVolleyError(error, PasswordChangePresenterImpl.CALL_TYPE_PASSWORD_CHANGE.CALL_TYPE_VALIDATE_USER);
                    }
                }
        ){
            // Volley sends whatever this returns as the POST body; getBytes uses the platform
            // default charset, which is UTF-8 on Android, and the catch returns null, so no body
            // is sent.
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes();
                } catch (Exception uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            // Declares the body as JSON; without this override StringRequest would send Volley's
            // default form-encoded content type.
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Set before the request is queued so that it goes out with the app's shared timeout and
        // retry settings.
        jsonObjReq.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());

        // Adding request to request queue
        mRequestQueue.add(jsonObjReq);

    }

    /**
     * This method will take responsibility to call API to Validate the user with given employee ID.
     */
    public void callForgotPasswordValidateAPI() {

        RequestQueue mRequestQueue = WFCVolleyRequest.getInstance(context)
                .getRequestQueue();
        // GET with no body, so the employee ID travels as the last path segment; for an ID of E100
        // the path ends in ResetPassword/E100.
        String url = Config.WOVO_API + "api/Account/ResetPassword/"+employeeID;

        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url + " : end : url");
                if (response == null ) {
                    presenter.onFailure(ResourceUtility.getString("Error", "Error"));
                } else if (response.equalsIgnoreCase("null")) {
                    presenter.onFailure(ResourceUtility.getString("Error", "Error"));
                }
                else {
                    String json = response.toString();
                    UserModel auth = new UserModel();
                    try {
                        // Unlike the user-validation call, no responseStatus is checked here; any
                        // reply that parses as JSON counts as success.
                        auth.setUserData(new JSONObject(json));

                        presenter.onSuccess(auth);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        presenter.onFailure(ResourceUtility.getString("Error", "Error"));
                    }

                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url + " : error : url");
                        //Handling Volley transport errors
                        onVolleyError(error, PasswordChangePresenterImpl.CALL_TYPE_PASSWORD_CHANGE.CALL_TYPE_VALIDATE_USER);
                    }
                }
        ){
        };
        // The empty anonymous subclass overrides nothing, so this request has no body and uses
        // Volley's default headers.
        jsonObjReq.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());

        // Adding request to request queue
        mRequestQueue.add(jsonObjReq);

    }

    /**
     * This method will take responsibility to call API to send the new password to server.
     */
    public void callUpdatePasswordSubmissionAPI() {


        // Needs userName and newPassword; an instance built with the first constructor leaves out
        // userName unless setUserName ran, because null values are dropped from the JSON.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("newPassword",newPassword);
            jsonBody.put("userName",userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String requestBody = jsonBody.toString();
        RequestQueue mRequestQueue = WFCVolleyRequest.getInstance(context)
                .getRequestQueue();
        // Password update keyed by user name; its reply is read as plain text rather than JSON.
        String url = Config.WOVO_API +"api/Account/UpdatePasswordByUserName";

        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url + " : end : url");
                // Only the text "true", in any letter case, counts as success; any other reply,
                // such as a server message, goes unchanged to onFailureNewPassWord.
                String json = response.toString();
                if(json.equalsIgnoreCase("true")){
                    presenter.onSuccessNewPassword();
                }else {
                    presenter.onFailureNewPassWord(json);
                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The submit-new-password call type tells the presenter which step failed.
                        Logger.log(LOG_TAG, url + " : error : url");
                        //Handling Volley transport errors
                        onVolleyError(error, PasswordChangePresenterImpl.CALL_TYPE_PASSWORD_CHANGE.CALL_TYPE_SUBMIT_NEW_PASSWORD);
                    }
                }
        ){
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes();
                } catch (Exception uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        jsonObjReq.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());

        // Adding request to request queue
        mRequestQueue.add(jsonObjReq);

    }

    /**
     * This method will take responsibility to call API to send the new password to server.
     */
    public void callNewPasswordSubmissionAPI() {


        // Same reply handling as callUpdatePasswordSubmissionAPI, but the account is named by
        // employee ID and company code instead of user name.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("newPassword",newPassword);
            jsonBody.put("employeeId", employeeID);
            jsonBody.put("compCode", companyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String requestBody = jsonBody.toString();
        RequestQueue mRequestQueue = WFCVolleyRequest.getInstance(context)
                .getRequestQueue();
        String url = Config.WOVO_API +"api/Account/UpdatePassword";

        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url + " : end : url");
                // Example: a reply of "TRUE" reaches onSuccessNewPassword, while "false" is handed
                // to onFailureNewPassWord as the message.
                String json = response.toString();
                if(json.equalsIgnoreCase("true")){
                    presenter.onSuccessNewPassword();
                }else {
                    presenter.onFailureNewPassWord(json);
                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url + " : error : url");
                        //Handling Volley transport errors
                        onVolleyError(error, PasswordChangePresenterImpl.CALL_TYPE_PASSWORD_CHANGE.CALL_TYPE_SUBMIT_NEW_PASSWORD);
                    }
                }
        ){
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes();
                } catch (Exception uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        jsonObjReq.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());

        // Adding request to request queue
        mRequestQueue.add(jsonObjReq);

    }

    /**
     * This method will take responsibility to call API to send the change password request to server.
     */
    public void callChangePasswordSubmissionAPI() {


        // Only this request reports to changePasswordPresenter, so the instance must come from the
        // ChangePasswordPresenterImpl constructor; the body holds just the old and new password.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("oldPassword",oldPassword);
            jsonBody.put("newPassword",newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String requestBody = jsonBody.toString();
        RequestQueue mRequestQueue = WFCVolleyRequest.getInstance(context)
                .getRequestQueue();
        String url = Config.WOVO_API + "api/User/ChangePassword";

        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url + " : end : url");
                String json = response.toString();
                try{
                    // The reply must be a JSON object; a non-null responseStatus is passed on as
                    // the error text, while a responseStatus that is present but null means
                    // success.
                    JSONObject jsonObject = new JSONObject(json);
                    if(jsonObject.has("responseStatus")){
                        if (!jsonObject.isNull("responseStatus")) {
                            changePasswordPresenter.passwordChangeError(jsonObject.getString("responseStatus"));

                        }
                        else{
                            changePasswordPresenter.passwordChangeSuccess();
                        }
                    }
                }catch (JSONException e){
                    // A reply that cannot be parsed becomes the generic localized error on the
                    // change-password presenter.
                    e.printStackTrace();
                    changePasswordPresenter.passwordChangeError(ResourceUtility.getString("Error", "Error"));
                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Uses the change-password call type, so the presenter can tell this
                        // failure from the forgot-password steps.
                        Logger.log(LOG_TAG, url + " : error : url");
                        //Handling Volley transport error
                        onVolleyError(error, PasswordChangePresenterImpl.CALL_TYPE_PASSWORD_CHANGE.CALL_TYPE_SUBMIT_CHANGE_PASSWORD);
                    }
                }
        ){
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            // Only this request overrides getHeaders, so it alone sends what
            // NetworkUtils.getHeaders supplies; the other requests send Volley's defaults.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes();
                } catch (Exception uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        jsonObjReq.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());

        // Adding request to request queue
        mRequestQueue.add(jsonObjReq);

    }

    /**
     * This method will handle all kind of volley error.
     * @param volleyError can be of any type of error occurs in any network operation of Volley.
     * @param calltype it is the type of operation to be performed.
     */
    public  void onVolleyError(VolleyError volleyError,PasswordChangePresenterImpl.CALL_TYPE_PASSWORD_CHANGE calltype)
    {
        // Defaults to the generic "Error" text and status 0, which stay for any failure not
        // matched below; a 500 response, for example, reports status 0.
        String errorTxt = ResourceUtility.getString("Error", "Error");
        int errorStatus = 0;
        NetworkResponse networkResponse = volleyError.networkResponse;
        // Response codes are checked before error classes, so a reply with 400 or 401 is sorted by
        // its code, whatever VolleyError subclass carries it.
        if (networkResponse != null
                && networkResponse.statusCode == 400)
        {
            errorTxt=ResourceUtility.getString("GenericErrorMsg","Sorry, an error occurred while processing your request.");
            errorStatus = networkResponse.statusCode;
        }
        else if(networkResponse != null
                && networkResponse.statusCode == 401){
            // The 401 body is read as JSON only to see whether it has a "message" key: with it the
            // localized sessionExpired text is used, and without it the fixed "Session expired". A
            // body that is not JSON keeps the generic text, but the status is still 401.
            String jsonStr = new String(networkResponse.data);
            try {
                JSONObject object = new JSONObject(jsonStr);
                if (object.has("message")) {
                    errorTxt=ResourceUtility.getString("sessionExpired","Session Expired");
                } else {

                    errorTxt="Session expired";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            errorStatus = 401;
        }
        else if (volleyError instanceof NoConnectionError) {
            // NoConnectionError and TimeoutError share one message and differ only in errorStatus,
            // 1 against 2, which lets the presenter tell them apart.
            errorTxt=ResourceUtility.getString("timeOutErrorTxt"," Connection TimeOut! Please check your internet connection.");
            errorStatus = 1;
        }
        else if (volleyError instanceof TimeoutError)
        {
            errorTxt=ResourceUtility.getString("timeOutErrorTxt"," Connection TimeOut! Please check your internet connection.");
            errorStatus = 2;
        }
        // Each constructor fills only one of the two presenters, so at most one of these calls
        // runs, each with the same text, status and call type.
        if(presenter != null) {
            presenter.onError(errorTxt, errorStatus, calltype);
        }
        if(changePasswordPresenter != null) {
            changePasswordPresenter.onError(errorTxt, errorStatus, calltype);
        }
    }

}
