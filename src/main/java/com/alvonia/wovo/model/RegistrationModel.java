/*
 * Holds the registration form state and device details, and sends the registration flow's HTTP
 * calls through Volley, reporting each outcome to the IRegisterPresenter given to the constructor.
 * Setters fill the fields that callRegistrationAPI, callNewRegistrationAPI and callSwitchDeviceAPI
 * read when they build their JSON body or URL, so the setters must run before those calls. The
 * lookup calls take their inputs as arguments instead. Every call takes a RequestQueue from
 * WFCVolleyRequest, applies NetworkUtils' retry policy, queues the request and returns at once, so
 * results arrive later in listeners. Volley failures pass through one of two onVolleyError
 * overloads, which turn the error into a message and a numeric type.
 */
package com.alvonia.wovo.model;

import android.util.Log;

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
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.presenter.IRegisterPresenter;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationModel {
    private static final String LOG_TAG = RegistrationModel.class.getSimpleName();

    /**
     * Sent as "companyCode" in both registration bodies, and used as the first path segment of the
     * switch-device URL.
     */
    String companyID;
    /**
     * Omitted from the registration bodies when null. In the switch-device URL a null becomes the
     * literal text "null".
     */
    String employeeID;
    /**
     * Goes out under the JSON key "deviceToken" and as the fourth switch-device path segment. It
     * is distinct from device_androidID, which is sent under "deviceId".
     */
    String deviceId;
    String phoneNumber;
    String password;
    /**
     * Sent as "cultureCode" in both registration bodies.
     */
    String device_language;
    /**
     * Sent as "dateTimeZone" in both registration bodies.
     */
    String device_timeZOne;
    String deviceType;
    String deviceVersion;
    /**
     * Boxed so that null can mean unknown; the coordinates are sent only when both longitude and
     * latitude are non-null.
     */
    private Float longitude;
    private Float latitude;
    /**
     * Receives every result. The success and error listeners call it without a null check; only
     * the onVolleyError overloads guard against null.
     */
    IRegisterPresenter registerPresenter;
    private String userName;

    /**
     * Primitive ints default to 0, so callNewRegistrationAPI sends 0 for avatarId and
     * secretQuestionId when the setters were never called.
     */
    int avatarId;
    int securityQuestionId;
    /**
     * Sent as "deviceId" in the new-registration body and as the third path segment of the
     * switch-device URL.
     */
    String device_androidID;
    String securityAnswer;

    public RegistrationModel(IRegisterPresenter registerPresenter) {
        this.registerPresenter = registerPresenter;
    }

    public int getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }

    public int getSecurityQuestionId() {
        return securityQuestionId;
    }

    public void setSecurityQuestionId(int securityQuestionId) {
        this.securityQuestionId = securityQuestionId;
    }

    public String getDevice_androidID() {
        return device_androidID;
    }

    public void setDevice_androidID(String device_androidID) {
        this.device_androidID = device_androidID;
    }

    public String getSecurityAnswer() {
        return securityAnswer;
    }

    public void setSecurityAnswer(String securityAnswer) {
        this.securityAnswer = securityAnswer;
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getEmployeeID() {
        return employeeID;
    }

    public void setEmployeeID(String employeeID) {
        this.employeeID = employeeID;
    }

    public String getDevice_language() {
        return device_language;
    }

    public void setDevice_language(String device_language) {
        this.device_language = device_language;
    }

    public String getDevice_timeZOne() {
        return device_timeZOne;
    }

    public void setDevice_timeZOne(String device_timeZOne) {
        this.device_timeZOne = device_timeZOne;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    /**
     * Builds a JSON body from the fields and POSTs it. On success the reply is parsed into a
     * UserModel and passed to setUserDataResponse. An exception while parsing the reply, or thrown
     * by the presenter itself, is reported through onError with the generic message and type 1001.
     * Network failures go to the one-argument onVolleyError, so the presenter's onError is called
     * without a call type.
     */
    public void callRegistrationAPI() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("companyCode", companyID);
            // Android's org.json put removes the key when given a null value, so the other null
            // fields are also simply absent from the body.
            if (employeeID != null)
                jsonObject.put("companyEmployeeIDNum", employeeID);
            jsonObject.put("password", password);
            jsonObject.put("cultureCode", device_language);
            jsonObject.put("dateTimeZone", device_timeZOne);
            jsonObject.put("deviceToken", deviceId);
            jsonObject.put("deviceType", deviceType);
            jsonObject.put("userName", userName);
            jsonObject.put("deviceVersion", deviceVersion);
            // The coordinates are sent as a pair or not at all. One missing coordinate drops both.
            if (latitude != null && longitude != null) {
                jsonObject.put("longitude", getLongitude());
                jsonObject.put("latitude", getLatitude());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        WFCVolleyRequest instance = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext());
        RequestQueue volleyRequestQueue = instance.getRequestQueue();

        final String url = Config.WOVO_API + "api/Account/RegisterUserForAppAccess";

        Logger.log(LOG_TAG, url + " : start : url");

        // JsonObjectRequest serialises jsonObject as the POST body and expects a JSON object in
        // reply; a non-object reply reaches the error listener.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Logger.log(LOG_TAG, url + " : end : url");

                            UserModel userModel = new UserModel();
                            userModel.setUserData(response);

                            registerPresenter.setUserDataResponse(userModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                            registerPresenter.onError(ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request."), 1001);
                        }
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
                return "application/json; charset=utf-8";
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                return super.parseNetworkError(volleyError);
            }

        };

        // The retry policy must be set before add, because the queue may start the request right
        // away.
        jsonObjectRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        volleyRequestQueue.add(jsonObjectRequest);

    }

    /**
     * Looks up the company name for companyUid, which is appended to the path without encoding.
     * The reply must be a JSON object that carries responseStatus.
     */
    public void callCompanyCode(String companyUid) {


        WFCVolleyRequest instance = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext());
        RequestQueue volleyRequestQueue = instance.getRequestQueue();

        final String url = Config.WOVO_API + "api/Company/GetCompanyName/" + companyUid;
        Logger.log(LOG_TAG, url + " : start : url");

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Logger.log(LOG_TAG, url + " : end : url");

                    JSONObject response1 = new JSONObject(response);
                    // Traced cases: {"responseStatus":"NULL"} or "null" gives a failure, and any
                    // other string is passed on as the company name. A JSON null value also fails,
                    // because getString renders it as "null". A missing key throws and lands in
                    // the catch, which also reports a failure.
                    if (!response1.getString("responseStatus").equalsIgnoreCase("NULL"))
                        registerPresenter.onCompanyCodeNameSuccess(response1.getString("responseStatus"));
                    else
                        registerPresenter.onCompanyCodeNameFailure();

                } catch (Exception e) {
                    registerPresenter.onCompanyCodeNameFailure();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Logger.log(LOG_TAG, url + " : error : url");

                    // The call type lets the presenter tell which lookup failed, since all of them
                    // share one onError callback.
                    onVolleyError(error, RegistrationCallType.REGISTRATION_CALL_TYPE_VALIDATECOMPANY_CODE);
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
        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        volleyRequestQueue.add(stringRequest);
    }

    /**
     * Asks the server whether employeeID is valid for companyUid on deviceId. The three values are
     * joined by slashes without encoding, so a value that contains "/" changes the path.
     */
    public void validateEmployeeID(String employeeID, String companyUid, String deviceId) {
        Log.d("TAG", "in validateEmployeeID ");
        WFCVolleyRequest instance = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext());
        RequestQueue volleyRequestQueue = instance.getRequestQueue();

        final String url = Config.WOVO_API + "api/Account/ValidateUser/" + companyUid + "/" + employeeID + "/" + deviceId;
        Logger.log(LOG_TAG, url + " : start : url");
        Log.d("", "validateEmployeeID: " + deviceId);
        Log.d("url", "validateEmployeeUrl: " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Logger.log(LOG_TAG, url + " : end : url");

                    JSONObject response1 = new JSONObject(response);
                    // An id field takes precedence: an object with companyEmployeeIDNum or id
                    // counts as a success even if it also carries responseStatus.
                    if (response1.has("companyEmployeeIDNum") || response1.has("id")) {
                        Log.d("TAG", "onResponse: 1");
                        registerPresenter.onEmployeeIDValidateSuccess(response1);
                    } else if (response1.has("responseStatus")) {
                        if (response1.getString("responseStatus").equalsIgnoreCase("UserAlreadyRegisteredOnSameDevice")) {

                            Log.d("TAG", "onResponse: 2");
                            registerPresenter.userAlreadyRegisteredSameDevice();
                        } else if (response1.getString("responseStatus").equalsIgnoreCase("UserAlreadyRegisteredOnAnotherDevice")) {
                            Log.d("TAG", "onResponse: 3");
                            registerPresenter.userAlreadyRegisteredAnotherDevice();
                        } else if (response1.getString("responseStatus").equalsIgnoreCase("InvalidEmployeeID")) {
                            Log.d("TAG", "onResponse: 4");

                            registerPresenter.onEmployeeIDValidateFailure();
                        }
                    } else {
                        Log.d("TAG", "onResponse: 5");
                        registerPresenter.onEmployeeIDValidateFailure();
                    }

                } catch (Exception e) {
                    // Reached on a non-JSON body, or when a presenter callback throws. In the
                    // second case onEmployeeIDValidateFailure can follow an earlier success
                    // callback.
                    registerPresenter.onEmployeeIDValidateFailure();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Logger.log(LOG_TAG, url + " : error : url");

                    onVolleyError(error, RegistrationCallType.REGISTRATION_CALL_TYPE_VALIDATE_EMPLOYEEID);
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
        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());

        volleyRequestQueue.add(stringRequest);
    }

    /**
     * Fetches the avatar list, which the server must return as a bare JSON array.
     */
    public void getAvatars() {

        WFCVolleyRequest instance = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext());
        RequestQueue volleyRequestQueue = instance.getRequestQueue();

        final String url = Config.WOVO_API + "api/Account/GetAllAvtarList";

        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Logger.log(LOG_TAG, url + " : end : url");

                    // A JSON object reply, or any other non-array body, throws JSONException here
                    // and ends in onAvatarFailure.
                    JSONArray response1 = new JSONArray(response);
                    registerPresenter.onAvatarSuccess(response1);
                } catch (Exception e) {

                    registerPresenter.onAvatarFailure();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Logger.log(LOG_TAG, url + " : error : url");

                    onVolleyError(error, RegistrationCallType.REGISTRATION_CALL_TYPE_GET_AVATARS);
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
        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        volleyRequestQueue.add(stringRequest);
    }

    /**
     * Maps a Volley error to a message and type, and forwards them with the call type. HTTP status
     * is checked before the exception class. For example, 404 gives type 400 with the generic
     * message, while 401 gives type 401 with a session message. NoConnectionError gives type 1 and
     * TimeoutError gives type 2; both use the timeOutErrorTxt key. Anything else, such as a 403
     * response, leaves type 0 and an empty message.
     */
    void onVolleyError(VolleyError error, RegistrationCallType registrationCallType) {
        int errorType = 0;

        String errorMsg = "";
        NetworkResponse response = error.networkResponse;
        if (response != null
                && (response.statusCode == 400
                || response.statusCode == 500 ||
                response.statusCode == 404)) {

            errorType = 400;
            errorMsg = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");

        } else if (response != null && response.statusCode == 401) {
            // new String(byte[]) decodes the body with the platform default charset.
            String json = new String(response.data);
            try {

                // The type is set before parsing, so a non-JSON 401 body still reports type 401,
                // but with the empty message.
                errorType = 401;

                JSONObject jsonObj = new JSONObject(json);
                // The content of "message" is not shown; only its presence selects the localised
                // sessionExpired text over the literal fallback.
                if (jsonObj.has("message"))
                    errorMsg = ResourceUtility.getString("sessionExpired", "Session Expired");
                else
                    errorMsg = "Session expired";

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (error instanceof NoConnectionError) {

            errorType = 1;
            errorMsg = (ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection."));
        } else if (error instanceof TimeoutError) {

            errorType = 2;
            errorMsg = (ResourceUtility.getString("timeOutErrorTxt", "Connection TimeOut! Please check your internet connection."));
        }
        // Without a presenter the mapped error is silently dropped.
        if (registerPresenter != null)

            registerPresenter.onError(errorMsg, errorType, registrationCallType);
    }

    /**
     * Applies the same mapping as the two-argument overload, but calls the presenter's onError
     * without a call type. Both registration POSTs report their network errors through this
     * overload.
     */
    void onVolleyError(VolleyError error) {
        int errorType = 0;

        String errorMsg = "";
        NetworkResponse response = error.networkResponse;
        if (response != null
                && (response.statusCode == 400
                || response.statusCode == 500 ||
                response.statusCode == 404)) {

            errorType = 400;
            errorMsg = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");

        } else if (response != null && response.statusCode == 401) {
            String json = new String(response.data);
            try {

                errorType = 401;

                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj.has("message"))
                    errorMsg = ResourceUtility.getString("sessionExpired", "Session Expired");
                else
                    errorMsg = "Session expired";

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (error instanceof NoConnectionError) {

            errorType = 1;
            errorMsg = (ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection."));
        } else if (error instanceof TimeoutError) {

            errorType = 2;
            errorMsg = (ResourceUtility.getString("timeOutErrorTxt", "Connection TimeOut! Please check your internet connection."));
        }
        if (registerPresenter != null)

            registerPresenter.onError(errorMsg, errorType);
    }

    /**
     * Fetches the security questions for cultureCode, which is appended unencoded as a query
     * parameter. The reply must be a JSON array.
     */
    public void getSecurityQuestions(String cultureCode) {

        WFCVolleyRequest instance = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext());
        RequestQueue volleyRequestQueue = instance.getRequestQueue();

        final String url = Config.WOVO_API + "api/Account/GetAllSecretQuestionsbyCulture?CultureCode=" + cultureCode;
        Logger.log(LOG_TAG, url + " : start : url");

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Logger.log(LOG_TAG, url + " : end : url");

                    JSONArray response1 = new JSONArray(response);
                    // An exception thrown inside securityQuestionsSuccess is also caught and turns
                    // into securityQuestionsFailure.
                    registerPresenter.securityQuestionsSuccess(response1);
                } catch (Exception e) {

                    registerPresenter.securityQuestionsFailure();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");

                onVolleyError(error, RegistrationCallType.REGISTRATION_CALL_TYPE_SECURITYQUESTIONS);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };
        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        volleyRequestQueue.add(stringRequest);
    }

    /**
     * Works like callRegistrationAPI but posts to the new-access endpoint. The body adds the
     * Android device id, avatarId, secretQuestionId and secretQuestionAnswer. The success, 1001
     * and network-error paths are the same as in callRegistrationAPI.
     */
    public void callNewRegistrationAPI() {
        Log.d("TAG", "in callNewRegistrationAPI");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("companyCode", companyID);
            if (employeeID != null)
                jsonObject.put("companyEmployeeIDNum", employeeID);
            jsonObject.put("password", password);
            jsonObject.put("cultureCode", device_language);
            jsonObject.put("dateTimeZone", device_timeZOne);
            jsonObject.put("deviceToken", deviceId);
            jsonObject.put("deviceType", deviceType);
            // The JSON key "deviceId" carries device_androidID, while the deviceId field travels
            // as "deviceToken" a few lines above.
            jsonObject.put("deviceId", device_androidID);
            jsonObject.put("avatarId", avatarId);
            jsonObject.put("secretQuestionId", securityQuestionId);
            jsonObject.put("secretQuestionAnswer", securityAnswer);
            jsonObject.put("userName", userName);
            jsonObject.put("deviceVersion", deviceVersion);
            if (latitude != null && longitude != null) {
                jsonObject.put("longitude", getLongitude());
                jsonObject.put("latitude", getLatitude());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        WFCVolleyRequest instance = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext());
        RequestQueue volleyRequestQueue = instance.getRequestQueue();

        final String url = Config.WOVO_API + "api/Account/RegisterUserForNewAppAccess";

        Logger.log(LOG_TAG, url + " : start : url");

        // The reply handling matches callRegistrationAPI, so the presenter cannot tell from the
        // callbacks which registration endpoint answered.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        Log.d("TAG", "onResponse: " + response);
                        try {
                            UserModel userModel = new UserModel();
                            userModel.setUserData(response);

                            registerPresenter.setUserDataResponse(userModel);

                        } catch (Exception e) {
                            e.printStackTrace();
                            registerPresenter.onError(ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request."), 1001);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                Log.d("TAG", "onErrorResponse: " + error.toString());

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

        };

        jsonObjectRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        volleyRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Notifies the server of a device switch through a GET whose path holds six fields in a fixed
     * order. Null fields become "null" segments, and values are not encoded.
     */
    public void callSwitchDeviceAPI() {
        Log.d("TAG", "callSwitchDeviceAPI:  " + deviceId);
        WFCVolleyRequest instance = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext());
        RequestQueue volleyRequestQueue = instance.getRequestQueue();

        final String url = Config.WOVO_API + "api/Account/SwitchDeviceNotification/" + companyID + "/" + employeeID + "/"
                + device_androidID + "/" + deviceId + "/" + deviceType + "/" + deviceVersion;
        Log.d("here", "");
        Log.d("----url did ", deviceId);
        Log.d("----url ", url);
        Logger.log(LOG_TAG, url + " : start : url");

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url + " : end : url");

                // The response body is never read; any reply that reaches this listener counts as
                // a successful switch.
                registerPresenter.switchDeviceSuccess();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");

                onVolleyError(error, RegistrationCallType.REGISTRATION_CALL_TYPE_SWITCHDEVICE);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };
        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        volleyRequestQueue.add(stringRequest);
    }
}
