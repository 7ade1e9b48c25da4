/*
 * Holds the profile values a user edits and runs the Volley requests behind the edit-profile
 * screen: fetching the language list, the time-zone list and the current user, and posting the
 * profile update. Each request is queued on the shared WFCVolleyRequest queue with the
 * NetworkUtils retry policy. Its success listener parses the JSON reply and calls one
 * IEditProfilePresenter callback, while every HTTP or network failure goes through onVolleyError,
 * which turns it into a message and a numeric type. The setters must be called before
 * updateProfile, because it copies their current values into the request body when it runs.
 */
package com.alvonia.wovo.model;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.alvonia.wovo.presenter.IEditProfilePresenter;
import com.alvonia.wovo.presenter.SettingsPresenterImpl;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileModel {

    private static final String LOG_TAG = "EditProfileModel";

    /**
     * Only phoneNumber, language and timeZone reach the server in updateProfile; firstName and
     * lastName are stored and read back only through their accessors.
     */
    private String firstName;
    private String lastName;
    private String phoneNumber;
    /**
     * language is sent as cultureCode and timeZone as dateTimeZone; either left null drops that
     * key from the update body, since Android's JSONObject.put removes the mapping for a null
     * value.
     */
    private String language;
    private String timeZone;

    private IEditProfilePresenter editProfilePresenter;
    private Context context;
    /**
     * Filled by callTimeZoneAPI and handed to the presenter as this same instance; it is never
     * cleared, so a repeated call adds to or overwrites entries from earlier replies rather than
     * starting fresh.
     */
    private Map<String, String> timeZonesMap;
    private UserModel userModel;

    public EditProfileModel(IEditProfilePresenter editProfilePresenter) {

        this.editProfilePresenter = editProfilePresenter;

        // The context comes from the application singleton, not from the caller; callLanguagesAPI
        // reads preferences through it and callGetUser builds its request queue from it.
        WovoApplication wovoApplication = WovoApplication.getInstance();
        context = wovoApplication.getContext();
        this.timeZonesMap = new HashMap<String, String>();
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void callLanguagesAPI() {
        RequestQueue queue = WFCVolleyRequest.getInstance(WovoApplication.getInstance()
                .getContext()).getRequestQueue();

        // The stored UI language from the private keepLogged preferences picks which culture the
        // server answers in; with no stored value the request asks for en-US.
        SharedPreferences preference = context.getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String lang = preference.getString("current_language", "en-US");

        final String url = Config.WOVO_API + "api/Account/GetCulture?CultureCode=" + lang;

        Logger.log(LOG_TAG, url + " : start : url");

        // prepare the Request
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        String result = response.toString();
                        try {
                            // The reply must be a JSON array of culture objects, and each missing
                            // field falls back to the English default, so an entry {"id": 5,
                            // "text": "Deutsch"} with no key becomes code en-US, id 5, name
                            // Deutsch. A reply that is not an array is reported to the presenter
                            // from the catch block.
                            JSONArray languageArray = new JSONArray(result);
                            // An empty array yields a zero-length model array, which is still
                            // passed to onLanguagesSuccess.
                            LanguageModel[] model = new LanguageModel[languageArray.length()];
                            for (int i = 0; i < languageArray.length(); i++) {
                                JSONObject cultureObject = languageArray.getJSONObject(i);
                                model[i] = new LanguageModel();

                                model[i].languageCode =
                                        cultureObject.has("key") ?
                                                cultureObject.getString("key") :
                                                "en-US";
                                model[i].languageID =
                                        cultureObject.has("id") ?
                                                cultureObject.getInt("id") :
                                                1;
                                model[i].languageName =
                                        cultureObject.has("text") ?
                                                cultureObject.getString("text") :
                                                "English - United States";
                            }

                            editProfilePresenter.onLanguagesSuccess(model);

                        } catch (Exception e) {
                            e.printStackTrace();
                            editProfilePresenter.onTimeZoneFailure();
                        }
                    }
                },

                        new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url + " : error : url");
                        // The call type tells the presenter which of the requests failed, since
                        // all four share onVolleyError.
                        onVolleyError(error, SettingsPresenterImpl.SETTINGS_CALL_TYPE.CALL_TYPE_GET_CULTURE);
                    }
                }) {
                    @Override
                    public String getBodyContentType() {
                        return "application/x-www-form-urlencoded; charset=UTF-8";
                    }
                };

        // The retry policy is set before queuing, because Volley reads it when it dispatches the
        // request.
        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        queue.add(stringRequest);
    }

    public void callTimeZoneAPI() {
        RequestQueue queue = WFCVolleyRequest.getInstance(WovoApplication.getInstance()
                .getContext()).getRequestQueue();
        final String url = Config.WOVO_API + "api/Account/GetTimeZoneList";

        Logger.log(LOG_TAG, url + " : start : url");

        // prepare the Request
        StringRequest stringRequest =
                new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        String result = response.toString();
                        try {
                            JSONObject timeZoneJSONObject = new JSONObject(result);
                            // The reply is a flat JSON object whose names become map keys and
                            // whose values are read as strings, e.g. {"A":"x","B":"y"} adds A→x
                            // and B→y.
                            Iterator<?> keys = timeZoneJSONObject.keys();
                            // The do-while calls next() before checking hasNext(), so an empty
                            // object {} throws NoSuchElementException here, which the catch
                            // reports through onTimeZoneFailure.
                            do {
                                String key = keys.next().toString();
                                timeZonesMap.put(key, timeZoneJSONObject.getString(key));
                            } while (keys.hasNext());

                            editProfilePresenter.onTimeZoneSuccess(timeZonesMap);

                        } catch (Exception e) {
                            e.printStackTrace();
                            editProfilePresenter.onTimeZoneFailure();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url + " : error : url");
                        onVolleyError(error, SettingsPresenterImpl.SETTINGS_CALL_TYPE.CALL_TYPE_GET_TIMEZONES);
                    }
                }) {
                    @Override
                    public String getBodyContentType() {
                        return "application/x-www-form-urlencoded; charset=UTF-8";
                    }
            };

        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        queue.add(stringRequest);
    }

    public void updateProfile() {
        // The body is built once from the current fields; a setter called after this point does
        // not change a request already queued.
        final JSONObject profileJSONObject = new JSONObject();
        try {
            //preparing JSON for the profile update
            if(getPhoneNumber() != null) {
                profileJSONObject.put("phoneNumber", getPhoneNumber());
            }
            profileJSONObject.put("cultureCode", getLanguage());
            profileJSONObject.put("dateTimeZone", getTimeZone());
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestQueue queue = WFCVolleyRequest.getInstance(WovoApplication.getInstance()
                .getContext()).getRequestQueue();
        final String url = Config.WOVO_API + "api/User/UpdateProfile";

        Logger.log(LOG_TAG, url + " : start : url");

        // prepare the Request
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Logger.log(LOG_TAG, url + " : end : url");
                        String result = response.toString();
                        try {
                            JSONObject respObj = new JSONObject(result);
                            // A JSON reply whose responseStatus equals phoneAlreadyInUse in any
                            // letter case goes to the phone-conflict callback; every other JSON
                            // object, with or without that key, counts as success and the raw
                            // reply string is passed on.
                            if (respObj.has("responseStatus") && new JSONObject(result).getString("responseStatus").equalsIgnoreCase("phoneAlreadyInUse")) {
                                editProfilePresenter.phoneAlreadyInUse();
                            } else {
                                editProfilePresenter.onProfileUpdateSuccess(result);
                            }
                        } catch (Exception e) {
                            // A reply that is not a JSON object, including an empty string or an
                            // array, is reported as a failure with the fixed text Error.
                            e.printStackTrace();
                            editProfilePresenter.onProfileUpdatefailure("Error");
                        }
                    }
                },
                        new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url + " : error : url");
                        onVolleyError(error, SettingsPresenterImpl.SETTINGS_CALL_TYPE.CALL_TYPE_UPDATEPROFILE);
                    }
                }) {
                    // Declared as JSON because getBody sends the serialized profileJSONObject;
                    // this is the only request in the class that overrides getBody.
                    @Override
                    public String getBodyContentType() {
                        return "application/json";
                    }

                    // Headers here come from NetworkUtils, as in callGetUser; the language and
                    // time-zone requests do not override getHeaders.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return NetworkUtils.getHeaders();
                    }

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        try {
                            return profileJSONObject == null ? null : profileJSONObject.toString().getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            Log.d("error object", "Unsupported Encoding while trying to get the bytes of %s using %s");
                            return null;
                        }
                    }
                };

        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        queue.add(stringRequest);
    }


    /**
     * Checks run in a fixed order: a 400 or 401 status first, then the NoConnectionError and
     * TimeoutError classes, then a catch-all, and exactly one presenter onError call is made per
     * failure. For example, a 404 response that is neither class reports type 0 with an empty
     * message.
     */
    void onVolleyError(VolleyError error, SettingsPresenterImpl.SETTINGS_CALL_TYPE calltype) {
        String errorMessage = "";
        int errorType = 0;

        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null && networkResponse.statusCode == 400) {
            // HTTP BAD REQUEST
            errorType = 400;
            errorMessage = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
            editProfilePresenter.onError(errorMessage, errorType, calltype);

        } else if (networkResponse != null && networkResponse.statusCode == 401) {
            // HTTP UNAUTHORIZED EXCEPTION
            errorType = 401;
            // For 401 the body decides the text: a JSON object with a message key gives the
            // sessionExpired resource, other JSON gives the literal Session expired, and a
            // non-JSON body leaves the message empty.
            String responseBody = new String(error.networkResponse.data);
            try {
                JSONObject data = new JSONObject(responseBody);
                if (data.has("message")) {
                    errorMessage = ResourceUtility.getString("sessionExpired", "Session Expired");
                } else {
                    errorMessage = "Session expired";
                }
            } catch (JSONException e) {
                errorMessage = "";
                e.printStackTrace();
            }
            editProfilePresenter.onError(errorMessage, errorType, calltype);

        } else if( error instanceof NoConnectionError) {
            // NoConnectionError
            errorType = 1;
            // Types 1 and 2 share the same message key, so only the numeric type lets the
            // presenter tell no connection from a timeout.
            errorMessage = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
            editProfilePresenter.onError(errorMessage, errorType, calltype);

        } else if( error instanceof TimeoutError) {
            // HTTP TimeOUT EXCEPTION
            errorType = 2;
            errorMessage = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
            editProfilePresenter.onError(errorMessage, errorType, calltype);
        } else {
            // any other error is reported with an empty message and type 0
            editProfilePresenter.onError(errorMessage, errorType, calltype);
        }

    }

    public void callGetUser() {

        RequestQueue queue = WFCVolleyRequest.getInstance(context).getRequestQueue();

        final String url = Config.WOVO_API + "api/User/GetUser";

        Logger.log(LOG_TAG, url + " : start : url");

        // prepare the Request

                StringRequest stringGetUser = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        String result = response.toString();
                        UserModel model = new UserModel();

                        try {
                            // Every field is read with getString or getInt, which throw
                            // JSONException when the key is missing, so one absent field fails the
                            // whole user through onGetUserFailure and no partial model reaches the
                            // presenter.
                            JSONObject jsonObject = new JSONObject(result);
                            model.setUserID(String.valueOf(jsonObject.getInt("id")));
                            model.setFullName(String.valueOf(jsonObject.getString("fullName")));
                            model.setFirstName(String.valueOf(jsonObject.getString("firstName")));
                            model.setLastName(String.valueOf(jsonObject.getString("lastName")));
                            // Both the employee ID and the user name are taken from the same
                            // userName field.
                            model.setEmployeeID(String.valueOf(jsonObject.getString("userName")));
                            model.setUserName(jsonObject.getString("userName"));
                            model.setDateTimeZone(String.valueOf(jsonObject.getString("dateTimeZone")));
                            model.setPhoneNo(String.valueOf(jsonObject.getString("phoneNumber")));
                            model.setCompanyEmployeeIDNum(String.valueOf(jsonObject.getString("companyEmployeeIDNum")));
                            model.setCultureCodeName(String.valueOf(jsonObject.getString("cultureCodeName")));
                            model.setCultureCodeID(String.valueOf(jsonObject.getInt("cultureCodeId")));
                            model.setDeviceToken(jsonObject.getString("deviceToken"));
                            model.setLanguageSpecificDateFormat(jsonObject.getString("languageSpecificDateFormat"));
                            model.setLanguageSpecificTimeFormat(jsonObject.getString("languageSpecificTimeFormat"));
                            // The company code comes from the first entry of companySettings; an
                            // empty array throws here and is reported the same way as a missing
                            // field.
                            model.setCompanyCode(jsonObject.getJSONArray("companySettings").getJSONObject(0).getString("code"));

                            editProfilePresenter.onGetUserSuccess(model);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            editProfilePresenter.onGetUserFailure();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The wrapper means any runtime exception while classifying the error or
                        // inside the presenter callback is only printed and does not escape the
                        // Volley listener.
                        try {
                            Logger.log(LOG_TAG, url + " : error : url");
                            onVolleyError(error, SettingsPresenterImpl.SETTINGS_CALL_TYPE.CALL_TYPE_GET_USER);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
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

        stringGetUser.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        queue.add(stringGetUser);
    }
}
