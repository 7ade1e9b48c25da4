/*
 * Loads and posts the home screen's data over the shared Volley queue: emergency contacts, all
 * broadcasts, one are-you-safe post, a safe or not-safe answer, and company details. Each method
 * builds a request with headers from NetworkUtils and the shared retry policy, queues it and
 * returns. The listener then parses the reply into CompanyPostModel or CompanyModel objects, or
 * passes raw text, to the matching IHomePagePresenter callback. Transport and HTTP failures go to
 * onVolleyError with a HOME_CALL_TYPE naming the request, and the presenter gets that type back in
 * onError. getCompany also reads and fills the company cache in StorageUtils, so a cached company
 * is returned without a request.
 */
package com.alvonia.wovo.model;

import android.content.Context;
import android.content.SharedPreferences;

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
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.util.StorageUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeModel
{
    /**
     * Tag for the start, end and error log lines written around each request.
     */
    private static final String LOG_TAG = HomeModel.class.getSimpleName();
    /**
     * Receives the results and errors of all requests below.
     */
    IHomePagePresenter iHomePagePresenter;
    private Context context;
    /**
     * Call type of the latest failure, written by onVolleyError.
     */
    private HomePresenterImpl.HOME_CALL_TYPE home_call_type;
    /**
     * Last code passed to getCompany; the request itself uses the parameter.
     */
    private String companyCode;

    /**
     * The context comes from the application singleton and is used to read preferences and to
     * reach the request queue.
     */
    public HomeModel(IHomePagePresenter iHomePagePresenter)
    {
        this.iHomePagePresenter = iHomePagePresenter;
        this.context = WovoApplication.getInstance().getContext();
    }

    /**
     * Sends a GET for the emergency contacts of the company code saved in the keepLogged
     * preferences, and passes the raw reply text on without parsing it.
     */
    public void getEmergencyDetails()
    {
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        final SharedPreferences preferences = context.getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        // With no saved code the default is the empty string, so the URL ends in GetAllEmergency/
        // with no code after it.
        String userCompanyCode = preferences.getString("companyCode", "");
        final String url = Config.WOVO_API+"api/Emergency/GetAllEmergency/"+userCompanyCode;
        Logger.log(LOG_TAG, url  + " : start : url");


        StringRequest stringRequst = new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {


            @Override
            public void onResponse(String response)
            {
                // The toString call sits inside the try, so a null body also ends in
                // onEmergencyFailure rather than an uncaught exception.
                try
                {
                    Logger.log(LOG_TAG, url  + " : end : url");



                    String stringResponse = response.toString();
                    iHomePagePresenter.onEmergencyContactSuccess(stringResponse);
                }

                catch(Exception e)
                {
                    iHomePagePresenter.onEmergencyFailure();
                    e.printStackTrace();
                }


            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url  + " : error : url");
                onVolleyError(error, HomePresenterImpl.HOME_CALL_TYPE.CALL_TYPE_GET_EMERGENCY_CONTACTS);
            }
        })
        {

            // Headers come from NetworkUtils; each request in this class uses the same ones.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }


            // Form-encoded content type shared by all requests here; this code supplies no body
            // for this GET.
            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };
        stringRequst.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(stringRequst);
    }
    /**
     * Sends a GET for all broadcasts and turns the JSON array into CompanyPostModel items for
     * onGetBroadcastSuccess.
     */
    public void getAllBroadcast()
    {
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        final String url = Config.WOVO_API+"api/BroadCast/GetAllBroadCast";
        Logger.log(LOG_TAG, url  + " : start : url");


        StringRequest stringRequst = new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url  + " : end : url");



                String responseString = response.toString();
                ArrayList<CompanyPostModel> broadCastModelArrayList = new ArrayList<>();

                CompanyPostModel companyPostModel;
                try
                {
                    // Each element must have companyPostId, postTitle, postContent and
                    // teaserImages; a single missing key throws and the whole list is dropped in
                    // favour of onGetBroadcastError. An empty array yields an empty list passed to
                    // onGetBroadcastSuccess.
                    JSONArray jsonArray = new JSONArray(responseString);
                    JSONObject jsonObject;
                    for(int i = 0; i < jsonArray.length(); i++)
                    {
                        companyPostModel = new CompanyPostModel();
                        jsonObject = jsonArray.getJSONObject(i);

                        companyPostModel.setCompanyPostID(jsonObject.getInt("companyPostId"));
                        companyPostModel.setPostTitle(jsonObject.getString("postTitle"));
                        companyPostModel.setPostContent(jsonObject.getString("postContent"));
                        companyPostModel.setTeaserImages(jsonObject.getString("teaserImages"));

                        broadCastModelArrayList.add(companyPostModel);
                    }
                    // The list is handed on only after every element has parsed.
                    iHomePagePresenter.onGetBroadcastSuccess(broadCastModelArrayList);
                }
                catch(JSONException j)
                {
                    j.printStackTrace();
                    iHomePagePresenter.onGetBroadcastError();

                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url  + " : error : url");
                onVolleyError(error, HomePresenterImpl.HOME_CALL_TYPE.CALL_TYPE_BROADCAST);
            }
        })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }


            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };
        stringRequst.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(stringRequst);
    }
    /**
     * GETs one are-you-safe post by ID and hands it over as a list, e.g. ID 7 calls
     * .../GetSingleAreYouSafe/7.
     */
    public void getAreYouSafeInfo(int companyPostId)
    {
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        final String url = Config.WOVO_API+"api/AreYouSafe/GetSingleAreYouSafe/"+companyPostId;
        Logger.log(LOG_TAG, url  + " : start : url");



        StringRequest stringRequest = new StringRequest(Request.Method.GET,url,new Response.Listener<String>()     {
            @Override
            public void onResponse(String response)
            {
                Logger.log(LOG_TAG, url  + " : end : url");



                String responseString = response.toString();
                // Holds exactly one post when it is passed on.
                ArrayList<CompanyPostModel> broadCastModelArrayList = new ArrayList<>();
                JSONObject jsonObject;
                CompanyPostModel companyPostModel;
                try
                {

                    jsonObject = new JSONObject(responseString);
                    // Unlike the broadcast path, teaserImages is not read here.
                    companyPostModel = new CompanyPostModel();
                    companyPostModel.setCompanyPostID(jsonObject.getInt("companyPostId"));
                    companyPostModel.setPostTitle(jsonObject.getString("postTitle"));
                    companyPostModel.setPostContent(jsonObject.getString("postContent"));
                    broadCastModelArrayList.add(companyPostModel);

                    iHomePagePresenter.onGetAreYouSafeSuccess(broadCastModelArrayList);
                }
                catch(JSONException j)
                {
                    j.printStackTrace();
                    iHomePagePresenter.onGetAreYouSafeFailure();
                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url  + " : error : url");
                onVolleyError(error, HomePresenterImpl.HOME_CALL_TYPE.CALL_TYPE_GET_AREYOUSAFE_INFO);
            }
        })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }


            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };
        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(stringRequest);
    }
    /**
     * POSTs the user's answer with both values in the path, e.g. post 12 and safe false go to
     * .../AreYouSafeResponse/12/false.
     */
    public void callNotSafeAPI(int postID, boolean safe)
    {
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        final String url = Config.WOVO_API+"api/AreYouSafe/AreYouSafeResponse/"+postID+"/"+safe;
        Logger.log(LOG_TAG, url  + " : start : url");



        StringRequest stringRequest = new StringRequest(Request.Method.POST,url,new Response.Listener<String>()     {
            @Override
            public void onResponse(String response)
            {
                Logger.log(LOG_TAG, url  + " : end : url");



                response.toString();

                // The reply body is not inspected; any successful response counts as success.
                iHomePagePresenter.areYouSaferesponseSuccesful();
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url  + " : error : url");
                onVolleyError(error, HomePresenterImpl.HOME_CALL_TYPE.CALL_TYPE_NOT_SAFE);
            }
        })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }


            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };
        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(stringRequest);
    }
    /**
     * Returns company details to onCompanySuccess, from the StorageUtils cache when present,
     * otherwise from a GET whose parsed result is then cached.
     */
    public void getCompany(final String companyCode)
    {
        this.companyCode = companyCode;
        CompanyModel objCompanyInfo = StorageUtils.getInstance().getCompanyInfo();
        // A cached company is returned whatever code is passed in; the request below runs only
        // when the cache is empty.
        if (objCompanyInfo != null)
        {
            iHomePagePresenter.onCompanySuccess(objCompanyInfo);
            return;
        }
        RequestQueue queue = WFCVolleyRequest.getInstance(context).getRequestQueue();
        final String url = Config.WOVO_API+"api/Company/GetCompany/"+companyCode;
        Logger.log(LOG_TAG, url  + " : start : url");

        // prepare the Request
        StringRequest stringRequest = new StringRequest( Request.Method.GET, url,
                new Response.Listener<String>()
                {

                    @Override
                    public void onResponse(String response)
                    {
                        Logger.log(LOG_TAG, url  + " : end : url");



                        String res = response.toString();
                        CompanyModel companyModel = new CompanyModel();
                        JSONObject jsonObject;
                        try
                        {
                            // Every listed key must be present; getString throws on a missing one,
                            // and the catch below turns that into onCompanyFailure.
                            jsonObject = new JSONObject(res);
                            companyModel.setId(jsonObject.getString("id"));
                            companyModel.setEapTypeId(jsonObject.getString("eapTypeId"));
                            companyModel.setParentCompanyId(jsonObject.getString("parentCompanyId"));
                            companyModel.setEapCompanyId(jsonObject.getString("eapCompanyId"));
                            companyModel.setSyncDate(jsonObject.getString("syncDate"));
                            companyModel.setLogoInBase64(jsonObject.getString("logoInBase64"));
                            companyModel.setCleanName(jsonObject.getString("cleanName"));
                            companyModel.setMailingCountry(jsonObject.getString("mailingCountry"));
                            companyModel.setMailingCountryId(jsonObject.getString("mailingCountryId"));
                            companyModel.setAccountManager(jsonObject.getString("accountManager"));
                            companyModel.setName(jsonObject.getString("name"));
                            // The server key modules feeds setModule.
                            companyModel.setModule(jsonObject.getString("modules"));



                            // Cached before the success callback, so a later call returns it
                            // without a request.
                            StorageUtils.getInstance().setCompanyInfo(companyModel);

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            // Only the failure callback runs; the partly filled model is not
                            // passed on.
                            iHomePagePresenter.onCompanyFailure();
                            return;
                        }
                        iHomePagePresenter.onCompanySuccess(companyModel);
                    }
                }, new Response.ErrorListener() {
            // Any exception thrown while mapping the error is printed and swallowed, so no
            // callback runs in that case.
            @Override
            public void onErrorResponse(VolleyError error)
            {
                try
                {
                    Logger.log(LOG_TAG, url  + " : error : url");


                    onVolleyError(error, HomePresenterImpl.HOME_CALL_TYPE.CALL_TYPE_GET_COMPANY);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        )
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }


            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };
        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        queue.add(stringRequest);
    }

    /**
     * Maps a Volley error to a message and code for iHomePagePresenter.onError, tagged with the
     * call type of the request that failed. The code is 400 or 401 for those statuses, 1 for no
     * connection, 2 for a timeout and 0 otherwise.
     */
    void onVolleyError(VolleyError error, HomePresenterImpl.HOME_CALL_TYPE home_call_type)
    {
        // The message starts empty, so an unmatched error such as a 500 response reaches the
        // presenter as an empty message with code 0.
        String msg = "";
        // Records the failing call type in the field as well as passing it on.
        this.home_call_type= home_call_type;
        int errorCode=0;

        NetworkResponse networkResponse = error.networkResponse;

        // The 400 branch reports and returns by itself; the other branches fall through to the
        // single onError call at the end.
        if (networkResponse != null && networkResponse.statusCode == 400)
        {
            msg = ResourceUtility.getString("GenericErrorMsg","Sorry, an error occurred while processing your request.");

            errorCode=400;

            iHomePagePresenter.onError(msg,errorCode, home_call_type);

            return;
        }
        else if (networkResponse != null && networkResponse.statusCode == 401)
        {
            // HTTP Status Code: 401 Unauthorized
            String json = new String(networkResponse.data);
            String reason = "";
            try
            {
                // The body only chooses the text; invalid JSON leaves an empty message with code
                // 401.
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("message"))
                    reason=ResourceUtility.getString("sessionExpired", "Session Expired");
                else
                    reason = "Session expired";
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                reason = "";
            }
            msg = reason;

            errorCode=401;
        }
        else if (error instanceof NoConnectionError) {
            // No connection and timeout share one text; codes 1 and 2 tell them apart.
            msg= ResourceUtility.getString("timeOutErrorTxt"," Connection TimeOut! Please check your internet connection.");
            errorCode = 1;
        }
        else if (error instanceof TimeoutError) {
            msg= ResourceUtility.getString("timeOutErrorTxt"," Connection TimeOut! Please check your internet connection.");
            errorCode = 2;

        }
        iHomePagePresenter.onError(msg,errorCode, home_call_type);

    }



}
