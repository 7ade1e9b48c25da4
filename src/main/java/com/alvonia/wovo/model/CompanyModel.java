/*
 * Holds one company's profile fields and also sends the Volley requests for company settings,
 * company details, the signed-in user, encryption keys and new-device validation. Each request
 * method builds a URL from Config.WOVO_API and adds its request to the shared queue from
 * WFCVolleyRequest, using the stored context. The reply is parsed in a listener that reports to
 * whichever presenter the constructor stored. HTTP and connection failures all go through
 * onVolleyError, which turns them into a message and a status code and passes these to each
 * presenter that is not null. Only the twelve data fields travel through Parcelable.
 */
package com.alvonia.wovo.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.AuthFailureError;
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
import com.alvonia.wovo.presenter.IRegisterPresenter;
import com.alvonia.wovo.presenter.IWelcomePresenter;
import com.alvonia.wovo.presenter.WelcomePresenterImpl;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyModel implements Parcelable, Serializable {
    private static final String LOG_TAG = "CompanyModel";
    /**
     * Each presenter constructor sets exactly one of these three; onVolleyError and getUserDetails
     * check each one for null before calling it.
     */
    private IWelcomePresenter presenter;
    private IRegisterPresenter iRegisterPresenter;
    private ForgotUserNamePresenter usernamePresenter;
    /**
     * Set to "Bearer " followed by Config.TOKEN by each presenter constructor; the requests below
     * take their headers from NetworkUtils.getHeaders.
     */
    private String authorization;
    /**
     * Holds the code most recently passed to callCompanySettingsAPI or callGetCompanyAPI.
     */
    private String companyCode;
    /**
     * Application context from WovoApplication, handed to WFCVolleyRequest.getInstance by every
     * request method; only the presenter constructors set it, and it is not parceled.
     */
    private Context context;

    public String getLogoInBase64() {
        return logoInBase64;
    }

    public void setLogoInBase64(String logoInBase64) {
        this.logoInBase64 = logoInBase64;
    }

    /**
     * Logo image as the Base64 string that the GetCompany reply carries under logoInBase64.
     */
    private String logoInBase64;
    private String id;
    private String name;
    private String eapTypeId;
    private String parentCompanyId;
    private String eapCompanyId;
    private String syncDate;
    private String cleanName;
    private String mailingCountry;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    /**
     * Filled from the GetCompany reply's "modules" key and kept as the raw string.
     */
    private String module;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEapTypeId() {
        return eapTypeId;
    }

    public void setEapTypeId(String eapTypeId) {
        this.eapTypeId = eapTypeId;
    }

    public String getParentCompanyId() {
        return parentCompanyId;
    }

    public void setParentCompanyId(String parentCompanyId) {
        this.parentCompanyId = parentCompanyId;
    }

    public String getEapCompanyId() {
        return eapCompanyId;
    }

    public void setEapCompanyId(String eapCompanyId) {
        this.eapCompanyId = eapCompanyId;
    }

    public String getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(String syncDate) {
        this.syncDate = syncDate;
    }

    public String getCleanName() {
        return cleanName;
    }

    public void setCleanName(String cleanName) {
        this.cleanName = cleanName;
    }

    public String getMailingCountry() {
        return mailingCountry;
    }

    public void setMailingCountry(String mailingCountry) {
        this.mailingCountry = mailingCountry;
    }

    public String getAccountManager() {
        return accountManager;
    }

    public void setAccountManager(String accountManager) {
        this.accountManager = accountManager;
    }

    public String getMailingCountryId() {
        return mailingCountryId;
    }

    public void setMailingCountryId(String mailingCountryId) {
        this.mailingCountryId = mailingCountryId;
    }

    private String accountManager;
    private String mailingCountryId;

    /**
     * Leaves every presenter, the context and authorization null; callGetCompanyAPI uses it for
     * the result object, which only carries data.
     */
    public CompanyModel() {
    }

    /**
     * The welcome presenter set here receives the GetCompany, GetUser, encryption key and
     * new-device validation results.
     */
    public CompanyModel(IWelcomePresenter presenter) {
        this.presenter = presenter;
        this.authorization = "Bearer " + Config.TOKEN;
        this.context = WovoApplication.getInstance().getContext();
    }
    /**
     * The register presenter set here receives company settings results and, through
     * onVolleyError, request failures.
     */
    public CompanyModel(IRegisterPresenter iRegisterPresenter) {
        this.iRegisterPresenter = iRegisterPresenter;
        this.authorization = "Bearer " + Config.TOKEN;
        this.context = WovoApplication.getInstance().getContext();
    }
    /**
     * The forgot-username presenter set here receives GetUser results and request failures.
     */
    public CompanyModel(ForgotUserNamePresenter usernamePresenter) {
        this.usernamePresenter = usernamePresenter;
        this.authorization = "Bearer " + Config.TOKEN;
        this.context = WovoApplication.getInstance().getContext();
    }

    /**
     * GETs the company setting for the given code and reports to iRegisterPresenter. If
     * responseStatus is InvalidCompany, compared without case, this is reported as failure
     * "InvalidCompany" with status 200 before any field is read. Otherwise a missing allow flag
     * defaults to false. For example, a reply with only companyId 5 and allowOTP true gives
     * allowUnRegisterUser false, allowOTP true and allowContact false.
     */
    public void callCompanySettingsAPI(String companyCode) {
        this.companyCode = companyCode;
        RequestQueue queue = WFCVolleyRequest.getInstance(context).getRequestQueue();
        final String url = Config.WOVO_API + "api/Account/GetCompanySetting/" + companyCode;
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url + " : end : url");
                String jsonResponse = response.toString();
                CompanySettingsModel model = new CompanySettingsModel();


                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    if (jsonObject.has("responseStatus") && jsonObject.getString("responseStatus").equalsIgnoreCase("InvalidCompany")) {
                        iRegisterPresenter.onCompanySettingsFailure("InvalidCompany", 200);
                        return;
                    }

                    // companyId is read as an int; a missing key makes the expression a null
                    // Integer.
                    model.setCompanyId(jsonObject.has("companyId") ? jsonObject.getInt("companyId") : null);
                    model.setAllowUnRegisterUser(jsonObject.has("allowUnRegisterUser") ? jsonObject.getBoolean("allowUnRegisterUser") : false);

                    model.setAllowOTP(jsonObject.has("allowOTP") ? jsonObject.getBoolean("allowOTP") : false);
                    model.setAllowContact(jsonObject.has("allowContact") ? jsonObject.getBoolean("allowContact") : false);

                    iRegisterPresenter.onCompanySettingsSuccess(model);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                // No call type is passed; onVolleyError forwards the message and status to each
                // presenter that is set.
                onVolleyError(error, null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request in this class takes its headers from NetworkUtils.getHeaders and
                // its retry policy from NetworkUtils.getHttpRetryPolicy.
                final Map<String, String> headers = NetworkUtils.getHeaders();
                return headers;
            }
        };

        sr.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        queue.add(sr);
    }

    /**
     * GETs the company record for the code and builds a new data-only CompanyModel from it,
     * reporting to the welcome presenter. Each of the twelve keys is read with getString. If any
     * one is missing, JSONException is thrown and the caller gets onFailure instead of a partly
     * filled model.
     */
    public void callGetCompanyAPI(String companyCode) {
        this.companyCode = companyCode;

        RequestQueue queue = WFCVolleyRequest.getInstance(context).getRequestQueue();
        final String url = Config.WOVO_API + "api/Company/GetCompany/" + companyCode;
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url + " : end : url");
                String jsonResponse = response.toString();
                CompanyModel model = new CompanyModel();
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    model.setId(jsonObject.getString("id"));
                    model.setEapTypeId(jsonObject.getString("eapTypeId"));
                    model.setParentCompanyId(jsonObject.getString("parentCompanyId"));
                    model.setEapCompanyId(jsonObject.getString("eapCompanyId"));
                    model.setSyncDate(jsonObject.getString("syncDate"));
                    model.setLogoInBase64(jsonObject.getString("logoInBase64"));
                    model.setCleanName(jsonObject.getString("cleanName"));
                    model.setMailingCountry(jsonObject.getString("mailingCountry"));
                    model.setMailingCountryId(jsonObject.getString("mailingCountryId"));
                    model.setAccountManager(jsonObject.getString("accountManager"));
                    model.setName(jsonObject.getString("name"));
                    // The reply key is "modules", while the field it fills is module.
                    model.setModule(jsonObject.getString("modules"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    presenter.onFailure();
                    return;
                }

                // Success is reported only after every field has parsed, and outside the try
                // block, so an exception thrown inside onSuccess is not turned into onFailure.
                presenter.onSuccess(model);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any exception while logging or dispatching the error is caught and printed, so
                // it does not leave the Volley error callback.
                try {
                    Logger.log(LOG_TAG, url + " : error : url");
                    onVolleyError(error, WelcomePresenterImpl.CALL_TYPE.CALL_TYPE_GET_COMPANY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = NetworkUtils.getHeaders();
                return headers;
            }


        };
        sr.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        queue.add(sr);

    }

    /**
     * Writes the twelve data fields as one string array. The order here is the index order the
     * Parcel constructor reads back, so a new field means changing both places and the array size
     * of 12 there.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        String[] strings = new String[]{id, name, eapTypeId, parentCompanyId, eapCompanyId, syncDate, cleanName, mailingCountry, accountManager, mailingCountryId, module,logoInBase64};
        out.writeStringArray(strings);
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public CompanyModel createFromParcel(Parcel in) {
            return new CompanyModel(in);
        }

        public CompanyModel[] newArray(int size) {
            return new CompanyModel[size];
        }
    };

    /**
     * Reads the array written by writeToParcel into a preallocated array of 12, which must match
     * the written length, and assigns by index; for example, strings[10] becomes module and
     * strings[11] logoInBase64. Presenters, context, authorization and companyCode are not
     * restored, so the result carries data only.
     */
    public CompanyModel(Parcel in) {
        String[] strings = new String[12];
        in.readStringArray(strings);
        this.id = strings[0];
        this.name = strings[1];
        this.eapTypeId = strings[2];
        this.parentCompanyId = strings[3];
        this.eapCompanyId = strings[4];
        this.syncDate = strings[5];
        this.cleanName = strings[6];
        this.mailingCountry = strings[7];
        this.accountManager = strings[8];
        this.mailingCountryId = strings[9];
        this.module = strings[10];
        this.logoInBase64 = strings[11];
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * GETs the signed-in user's profile and maps it into a UserModel. id and cultureCodeId are
     * read as ints and turned into strings, so 42 becomes "42". companyEmployeeIDNum fills both
     * employee-ID setters, and the company code comes from the first entry of companySettings. A
     * missing key, a non-int id or an empty companySettings array throws JSONException and sends
     * the failure callbacks instead.
     */
    public void getUserDetails() {
        RequestQueue queue = WFCVolleyRequest.getInstance(context).getRequestQueue();
        final String url = Config.WOVO_API + "api/User/GetUser";
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url + " : end : url");
                String jsonResponse = response.toString();
                UserModel model = new UserModel();
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    model.setUserID(String.valueOf(jsonObject.getInt("id")));
                    model.setFullName(String.valueOf(jsonObject.getString("fullName")));
                    model.setFirstName(String.valueOf(jsonObject.getString("firstName")));
                    model.setLastName(String.valueOf(jsonObject.getString("lastName")));
                    model.setEmployeeID(String.valueOf(jsonObject.getString("companyEmployeeIDNum")));
                    model.setUserName(jsonObject.getString("userName"));
                    model.setDateTimeZone(String.valueOf(jsonObject.getString("dateTimeZone")));
                    model.setPhoneNo(String.valueOf(jsonObject.getString("phoneNumber")));
                    model.setCompanyEmployeeIDNum(String.valueOf(jsonObject.getString("companyEmployeeIDNum")));
                    model.setCultureCodeName(String.valueOf(jsonObject.getString("cultureCodeName")));
                    model.setCultureCodeID(String.valueOf(jsonObject.getInt("cultureCodeId")));
                    model.setDeviceToken(jsonObject.getString("deviceToken"));

                    model.setLanguageSpecificDateFormat(jsonObject.getString("languageSpecificDateFormat"));
                    model.setLanguageSpecificTimeFormat(jsonObject.getString("languageSpecificTimeFormat"));

                    JSONArray companyJsonArry = jsonObject.getJSONArray("companySettings");
                    model.setCompanyCode(companyJsonArry.getJSONObject(0).getString("code"));

                    // When both presenters are set, both are notified; with the welcome presenter
                    // alone, only onUserSuccess runs.
                    if (presenter != null)
                        presenter.onUserSuccess(model);

                    if (usernamePresenter != null)
                        usernamePresenter.userDetailsSuccess(model);

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (presenter != null)
                        presenter.onFailure();

                    if (usernamePresenter != null)
                        usernamePresenter.onUserDetailsFailure();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Logger.log(LOG_TAG, url + " : error : url");
                    onVolleyError(error, WelcomePresenterImpl.CALL_TYPE.CALL_TYPE_GET_USER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = NetworkUtils.getHeaders();
                return headers;
            }

        };
        sr.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        queue.add(sr);
    }

    /**
     * Maps a Volley failure to a message and a status code, testing in this order: HTTP 400, HTTP
     * 401, NoConnectionError (status 1), then TimeoutError (status 2). Any other error leaves the
     * empty message and status 0. callType goes only to the welcome presenter; the other two
     * presenters get just the message and status.
     */
    void onVolleyError(VolleyError error, WelcomePresenterImpl.CALL_TYPE callType) {
        String msg = "";
        int status = 0;

        // networkResponse is checked for null first, since errors without an HTTP reply carry
        // none.
        if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
            msg = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
            status = 400;
        } else if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            // The 401 body is decoded with the platform default charset and parsed as JSON only to
            // test for a message key.
            String responseBody = new String(error.networkResponse.data);
            try {
                JSONObject data = new JSONObject(responseBody);
                if (data.has("message")) {
                    // A body {"message":"x"} gives the localized sessionExpired text, {} gives
                    // "Session expired", and a body that is not JSON gives an empty message. All
                    // three still report status 401, because the status is set after the try.
                    msg= ResourceUtility.getString("sessionExpired", "Session Expired");
                } else
                    msg = "Session expired";
            } catch (JSONException e) {
                e.printStackTrace();
                msg = "";
            }
            status = 401;
        } else if (error instanceof NoConnectionError) {
            // Both connection cases use the same text key and differ only in status, 1 versus 2.
            msg = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
            status = 1;
        } else if (error instanceof TimeoutError) {
            msg = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
            status = 2;
        }


        // Each presenter that is set is told, in this order: welcome, register, username.
        if (presenter != null)
            presenter.onError(msg, status, callType);

        if (iRegisterPresenter != null)
            iRegisterPresenter.onCompanySettingsFailure(msg, status);

        if (usernamePresenter != null)
            usernamePresenter.onUserApiError(msg, status);

    }

    /**
     * GETs the encryption keys and hands the whole parsed JSON object to the welcome presenter
     * without reading any fields. The catch takes every exception, so a parse error or one thrown
     * inside onEncryptKeySuccess leads to onEncryptKeyFailure.
     */
    public void getEncryptKeys() {
        RequestQueue queue = WFCVolleyRequest.getInstance(context).getRequestQueue();
        final String url = Config.WOVO_API + "api/User/GetEncryptKeys";
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Logger.log(LOG_TAG, url + " : end : url");
                    JSONObject object = new JSONObject(response);
                    presenter.onEncryptKeySuccess(object);
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.onEncryptKeyFailure();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                onVolleyError(error, WelcomePresenterImpl.CALL_TYPE.CALL_TYPE_GET_ENCRYPTION_KEYS);
            }
        }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = NetworkUtils.getHeaders();
                return headers;
            }

        };
        sr.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        queue.add(sr);

    }

    /**
     * POSTs the company code, employee ID and user name as a JSON body to validate a user on a new
     * device, reporting to the welcome presenter. A failed put is only printed, and the request
     * still goes out with whatever keys were added.
     */
    public void validateUserForNewDevice(final String companyCode, final String emp, final String userName) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("compCode", companyCode);
            jsonParams.put("employeeId", emp);
            jsonParams.put("userName", userName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String requestBody = jsonParams.toString();

        RequestQueue queue = WFCVolleyRequest.getInstance(context).getRequestQueue();
        final String url = Config.WOVO_API + "/api/Account/ValidateUserWithCompanyCode";
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url + " : end : url");
                try {
                    // A null reply, or the literal text null in any case, is reported as failure
                    // with the localized Error text before JSON parsing.
                    if (response == null) {
                        presenter.onNewDeviceUserValidateFailure(ResourceUtility.getString("Error", "Error"));
                        return;
                    }

                    if (response.equalsIgnoreCase("null")) {
                        presenter.onNewDeviceUserValidateFailure(ResourceUtility.getString("Error", "Error"));
                        return;
                    }

                    String jsonResponse = response.toString();

                    UserModel model = new UserModel();
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    model.setUserData(jsonObject);

                    String responseCode = model.getResponseStatus();
                    // Each of the four named statuses is passed to onNewDeviceValidateError as
                    // that same string; for example, InvalidUserName fails. Any other value counts
                    // as success and sends the filled model to onNewDeviceValidationSuccess.
                    switch (responseCode) {
                        case "InvalidCompanyCode":
                            presenter.onNewDeviceValidateError("InvalidCompanyCode");
                            break;
                        case "InvalidEmployeeId":
                            presenter.onNewDeviceValidateError("InvalidEmployeeId");
                            break;
                        case "InvalidUserName":
                            presenter.onNewDeviceValidateError("InvalidUserName");
                            break;
                        case "InvalidValues":
                            presenter.onNewDeviceValidateError("InvalidValues");
                            break;
                        default:
                            presenter.onNewDeviceValidationSuccess(model);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    presenter.onNewDeviceUserValidateFailure(ResourceUtility.getString("Error", "Error"));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                onVolleyError( error, WelcomePresenterImpl.CALL_TYPE.CALL_TYPE_VALIDATE_USER);
            }
        }
        ) {
            @Override
            public String getBodyContentType() {
                // This body is sent as JSON, unlike the form type the GET requests declare.
                return "application/json";
            }


            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // getBytes is called with no argument, so the platform default charset
                    // applies; on an exception the catch logs and no body is sent.
                    return requestBody == null ? null : requestBody.getBytes();
                } catch (Exception uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        sr.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        queue.add(sr);

    }
}
