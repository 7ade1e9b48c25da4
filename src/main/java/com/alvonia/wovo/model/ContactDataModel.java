/*
 * Sends the contact screen's four server calls (gender list, company custom fields, contact
 * creation and contact update) through a Volley request queue, and hands each result to the
 * presenter given at construction. Each public method builds its URL from Config.WOVO_API, logs
 * the start, sets the retry policy from NetworkUtils and enqueues the request. Parsing happens in
 * the response listener, which calls a presenter success method or onError. Every Volley error
 * path goes through onVolleyError, which turns the HTTP status or error class into a message and a
 * numeric code, and tags it with a NETWORK_CALL_TYPE so the presenter knows which call failed.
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.presenter.ICreateContactPresenter;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDataModel {
    private ICreateContactPresenter presenter;
    private static final String LOG_TAG = ContactDataModel.class.getSimpleName();
    /**
     * Obtained from WovoApplication when the model is built and used to reach the request queue in
     * the two GET methods; the create and update calls fetch the context again instead of using
     * this field.
     */
    private Context context;

    public ContactDataModel(ICreateContactPresenter presenter) {
        this.presenter = presenter;
        context = WovoApplication.getInstance().getContext();
    }

    /**
     * This method is to get the gender type
     *
     * @param cultureCodeID
     */
    public void getGenderByCulture(String cultureCodeID) {
        RequestQueue mFragmentQueue = WFCVolleyRequest.getInstance(context).getRequestQueue();
        // cultureCodeID is appended to the path as given, with no URL encoding, and a null
        // argument becomes the literal segment "null".
        final String url = Config.WOVO_API + "api/Account/GetGender/" + cultureCodeID;
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest request = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String serverResponseJson) {
                Logger.log(LOG_TAG, url + " : end : url");
                // A LinkedHashMap keeps insertion order, so the "-1" placeholder stays first and
                // the server's keys follow in the order JSONObject.keys() returns them; if the
                // server also sends "-1", its value replaces the placeholder but keeps the first
                // position.
                HashMap<String, String> list = new LinkedHashMap<String, String>();
                list.put("-1", ResourceUtility.getString("Select", "Select"));
                try {
                    String response = serverResponseJson.toString();
                    // Parsing json
                    JSONObject jsonObj = new JSONObject(response);
                    Iterator<String> iterator = jsonObj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // The cast requires every value to be a JSON string; a number or nested
                        // object throws ClassCastException, which the catch below turns into
                        // onError with code 0 and GET_GENDER_TYPE, so the presenter never gets a
                        // partial list.
                        list.put(key, (String) jsonObj.get(key));
                    }
                    // Example: a body of {"1":"Male","2":"Female"} delivers the map -1 to the
                    // "Select" resource text, 1 to Male, 2 to Female.
                    presenter.onSuccessGender(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.onError(ResourceUtility.getString("Error", "Error"), 0, NETWORK_CALL_TYPE.GET_GENDER_TYPE);
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url + " : error : url");
                        onVolleyError(error, NETWORK_CALL_TYPE.GET_GENDER_TYPE);
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };
        request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        mFragmentQueue.add(request);
    }

    /**
     * This method is to get the custom fields of a company
     *
     * @param companyCode
     */
    public void getCustomFieldsForCompany(String companyCode) {
        RequestQueue mFragmentQueue = WFCVolleyRequest.getInstance(context).getRequestQueue();
        // companyCode is appended to the path unencoded, the same way as the culture code in the
        // gender call.
        final String url = Config.WOVO_API + "api/Account/GetCustomFields/" + companyCode;
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest request = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String serverResponseJson) {
                Logger.log(LOG_TAG, url + " : end : url");
                List<CompanyCustomFieldsModel> companyCustomFieldsModelList = new ArrayList<>();
                try {
                    // Parsing json
                    JSONArray jsonArray = new JSONArray(serverResponseJson);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CompanyCustomFieldsModel companyCustomFieldsModel = new CompanyCustomFieldsModel();
                        // Absent keys are skipped rather than failing, so that model field is left
                        // unset; an array element that is not an object makes getJSONObject throw
                        // and drops the whole list.
                        if (jsonObject.has("name"))
                            companyCustomFieldsModel.setName(jsonObject.getString("name"));
                        if (jsonObject.has("customFieldOptionsServiceModels"))
                            companyCustomFieldsModel.setCustomFieldOptionsServiceModels(jsonObject.getJSONArray("customFieldOptionsServiceModels"));

                        companyCustomFieldsModelList.add(companyCustomFieldsModel);
                    }
                    // A body of "[]" still reaches onSuccessCustomFields, with an empty list.
                    presenter.onSuccessCustomFields(companyCustomFieldsModelList);
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.onError(ResourceUtility.getString("Error", "Error"), 0, NETWORK_CALL_TYPE.GET_CUSTOM_FIELD);
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url + " : error : url");
                        onVolleyError(error, NETWORK_CALL_TYPE.GET_CUSTOM_FIELD);
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };
        request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        mFragmentQueue.add(request);
    }

    /**
     * Create Contact API
     *
     * @param obj
     *     This argument is the json object used to create the contact
     */

    public void callCreateContact(JSONObject obj) {

        RequestQueue queue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext())
                .getRequestQueue();
        final String url = Config.WOVO_API + "api/Account/CreateContact";
        Logger.log(LOG_TAG, url + " : start : url");
        // obj is serialized as the request body, and Volley parses the reply into a JSONObject
        // before onResponse runs; a reply that is not a JSON object arrives at the error listener
        // as a parse error, which onVolleyError reports with an empty message and code 0.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Logger.log(LOG_TAG, url + " : end : url");
                            // An exception thrown by the presenter's success handler is only
                            // printed here; unlike the update call, no onError follows it.
                            presenter.onCreateContactSuccess(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url + " : error : url");
                        onVolleyError(error, NETWORK_CALL_TYPE.CREATE_CONTACT);
                    }
                }) {
            @Override
            public String getBodyContentType() {
                // Declares JSON to match the body that JsonObjectRequest builds from obj.
                return "application/json; charset=utf-8";
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                return super.parseNetworkError(volleyError);
            }

        };

        jsObjRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        queue.add(jsObjRequest);

    }

    /**
     * Update Contact API
     *
     * @param obj
     *     This argument is the json object used to update the contact
     */

    public void callUpdateContactAPI(JSONObject obj) {

        RequestQueue queue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext())
                .getRequestQueue();
        final String url = Config.WOVO_API + "api/Account/UpdateContact";
        Logger.log(LOG_TAG, url + " : start : url");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Logger.log(LOG_TAG, url + " : end : url");
                            // Update success goes to the same onCreateContactSuccess callback that
                            // creation uses.
                            presenter.onCreateContactSuccess(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failure inside the success handler is reported with code 1001, a
                            // value onVolleyError never produces, tagged UPDATE_CONTACT.
                            presenter.onError(ResourceUtility.getString("GenericErrorMsg", "Sorry, an error " +
                                    "occurred while processing your request."), 1001, NETWORK_CALL_TYPE.UPDATE_CONTACT);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url + " : error : url");
                        onVolleyError(error, NETWORK_CALL_TYPE.UPDATE_CONTACT);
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
        jsObjRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        queue.add(jsObjRequest);

    }

    /**
     * Converts one Volley error into a single presenter.onError call; status checks come before
     * class checks, so a response with status 400, 401 or 500 decides the result whatever the
     * error's type.
     */
    void onVolleyError(VolleyError error, NETWORK_CALL_TYPE type) {
        String errorMessage = "";
        int errorCode = 0;//0=other error,1=network error,2=timeout error
        NetworkResponse response = error.networkResponse;
        // Both 400 and 500 give the generic message and report code 400, so the presenter cannot
        // tell them apart by code.
        if (response != null && (response.statusCode == 400 || response.statusCode == 500)) {
            errorMessage = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
            errorCode = 400;
        } else if (response != null && response.statusCode == 401) {
            // The body is decoded with the platform default charset and checked only for a
            // "message" key, whose content is never shown; a body that is not JSON leaves
            // errorMessage empty but still reports code 401.
            String json = new String(response.data);
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("message")) {
                    errorMessage = ResourceUtility.getString("sessionExpired", "Session Expired");
                } else {
                    errorMessage = "Session expired";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            errorCode = 401;
        } else if (error instanceof NoConnectionError) {
            errorMessage = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your " +
                    "internet connection.");
            errorCode = 1;
        } else if (error instanceof TimeoutError) {
            errorMessage = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your " +
                    "internet connection.");
            errorCode = 2;
        }
        // With a null presenter the error is dropped without a report.
        if (presenter != null)
            presenter.onError(errorMessage, errorCode, type);
    }

    /**
     * Tags each error with the request it came from, one value for each public request method.
     */
    public enum NETWORK_CALL_TYPE {GET_GENDER_TYPE, GET_CUSTOM_FIELD, CREATE_CONTACT, UPDATE_CONTACT}
}
