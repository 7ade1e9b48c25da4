/*
 * Serves as both a data holder for one survey and a client that sends survey HTTP calls through
 * the shared Volley queue, reporting back to an ISurveyPresenter. An instance made with the
 * one-argument constructor runs callSurveyAPI, getSingleSurvey, getSurveyFromTag or
 * callUpdateSurveyOpened. Each of these builds a URL under Config.WOVO_API, attaches headers from
 * NetworkUtils and a retry policy, and enqueues a StringRequest. Successful replies are parsed
 * into fresh data-only instances or a short URL. Every failed request goes through onVolleyError,
 * which turns the VolleyError into a message and a numeric code tagged with the call type.
 */
package com.alvonia.wovo.model;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.presenter.ISurveyPresenter;
import com.alvonia.wovo.presenter.SurveyPresenter;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyModel {

    private static final String LOG_TAG = SurveyModel.class.getSimpleName();
    /**
     * surveyCreatedTime holds the server's "age" text exactly as sent, not a parsed time.
     */
    private String surveyTitle, surveyCreatedTime, surveyContent, surveyUrl;
    private String shortURL;
    /**
     * Filled from the "responseStatus" boolean of each list element.
     */
    private boolean surveyStatus;
    /**
     * Receiver of every callback; only the one-argument constructor sets it, so the request
     * methods need an instance built that way.
     */
    private ISurveyPresenter iSurveyPresenter;
    private Context appContext;
    /**
     * Call type of the most recent error, overwritten by each onVolleyError call before it is
     * passed to the presenter.
     */
    private SurveyPresenter.SURVEY_CALL_TYPE survey_call_type;
    /**
     * Post id that serves both as parsed data and as the path segment in callUpdateSurveyOpened.
     */
    private int companyPostId;
    private int isRead;

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getShortURL() {
        return shortURL;
    }

    public void setShortURL(String shortURL) {
        this.shortURL = shortURL;
    }

    public int getCompanyPostId() {
        return companyPostId;
    }

    public void setCompanyPostId(int companyPostId) {
        this.companyPostId = companyPostId;
    }
    /**
     * Builds a data-only instance, as the response parsers do; it has no presenter, so it carries
     * values rather than starting requests.
     */
    public SurveyModel(){
        appContext = WovoApplication.getInstance().getContext();
    }



    public String getSurveyTitle() {
        return surveyTitle;
    }

    public void setSurveyTitle(String surveyTitle) {
        this.surveyTitle = surveyTitle;
    }

    public String getSurveyCreatedTime() {
        return surveyCreatedTime;
    }

    public void setSurveyCreatedTime(String surveyCreatedTime) {
        this.surveyCreatedTime = surveyCreatedTime;
    }

    public boolean getSurveyStatus() {
        return surveyStatus;
    }

    public void setSurveyStatus(boolean surveyStatus) {
        this.surveyStatus = surveyStatus;
    }

    public String getSurveyContent() {
        return surveyContent;
    }

    public void setSurveyContent(String surveyContent) {
        this.surveyContent = surveyContent;
    }

    public SurveyModel(ISurveyPresenter iSurveyPresenter){
        this.iSurveyPresenter = iSurveyPresenter;
        appContext = WovoApplication.getInstance().getContext();
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public void setSurveyUrl(String surveyUrl) {
        this.surveyUrl = surveyUrl;
    }

    /**
     * Fetches all surveys with a GET to Survey/GetAllSurvey and hands the parsed list to
     * onSurveyListSuccess; HTTP or network failures go instead to onVolleyError with
     * CALL_TYPE_GET_ALL_SURVEYS.
     */
    public void callSurveyAPI() {

        final String accessToken = Config.TOKEN;
        RequestQueue requesetQueue = WFCVolleyRequest.getInstance(appContext).getRequestQueue();

        String url = Config.WOVO_API + "api/" + "Survey/GetAllSurvey";
        Logger.log(LOG_TAG, url+" : start : url");

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Start, end and error log lines all carry the same url, so a request can
                        // be matched to its outcome in the log.
                        Logger.log(LOG_TAG, url + " : end : url");
                        org.json.JSONArray responseObject;
                        final String result = response.toString();
                        ArrayList<SurveyModel> surveyModelArrayList = new ArrayList<SurveyModel>();

                        try {
                            // The body must be a JSON array; each element becomes a new
                            // SurveyModel, and an element is added only after all its keys parse,
                            // so one bad element stops the loop and keeps the earlier items.
                            responseObject = new org.json.JSONArray(result);
                            for (int i = 0; i < responseObject.length(); i++) {
                                SurveyModel survey = new SurveyModel();
                                JSONObject surveyObject = responseObject.getJSONObject(i);
                                survey.setSurveyTitle(surveyObject.getString("postTitle"));
                                survey.setSurveyCreatedTime(surveyObject.getString("age"));
                                // The boolean "responseStatus" becomes surveyStatus, while "age"
                                // feeds surveyCreatedTime.
                                survey.setSurveyStatus(surveyObject.getBoolean("responseStatus"));
                                survey.setSurveyContent(surveyObject.getString("postContent"));
                                survey.setSurveyUrl(surveyObject.getString("surveyURL"));
                                survey.setShortURL(surveyObject.getString("shortURL"));
                                // isRead is optional in this list: an element without that key
                                // counts as read, so getIsRead() returns 1 for it.
                                if (surveyObject.has("isRead")) {
                                    survey.setIsRead(surveyObject.getInt("isRead") );
                                }
                                else {
                                    survey.setIsRead(1);
                                }
                                // companyPostId must be an int; getInt throws on a missing key,
                                // which ends parsing at this element.
                                survey.setCompanyPostId(surveyObject.getInt("companyPostId"));
                                surveyModelArrayList.add(survey);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            iSurveyPresenter.onSurveyListfailure();
                        }
                        iSurveyPresenter.onSurveyListSuccess(surveyModelArrayList);

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url + " : error : url");
                        onVolleyError(error , SurveyPresenter.SURVEY_CALL_TYPE.CALL_TYPE_GET_ALL_SURVEYS);
                    }
                }) {
            // Each request here overrides getBodyContentType the same way and declares a
            // form-encoded body type.
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for headers when it sends the request, so they come from
                // NetworkUtils at send time, not when the request object is built.
                Map<String, String> headers = NetworkUtils.getHeaders();
                return headers;
            }
        };

        // The retry policy is set before add, because the queue may dispatch the request as soon
        // as it is added.
        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requesetQueue.add(stringRequest);

    }

    /**
     * Maps a failed call to a message and a code, then reports both through onError together with
     * the call type. The HTTP status is checked before the error class: 400 gives code 400, 401
     * gives 401, a NoConnectionError gives 1 and a TimeoutError gives 2. Anything else, such as a
     * 500 reply, keeps code 0 and the generic "Error" text.
     */
    void onVolleyError(VolleyError error, SurveyPresenter.SURVEY_CALL_TYPE c) {
        survey_call_type = c;
        int errorType = 0;
        String errorMessage = ResourceUtility.getString("Error","Error");
        if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
            errorType = 400;
            errorMessage = ResourceUtility.getString("GenericErrorMsg","Sorry, an error occurred while processing your request.");
        } else {
            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                errorType = 401;
                // For a 401 the body is read as JSON: {"message":...} selects the sessionExpired
                // text, a JSON body without that key gives "Session expired", and a non-JSON body
                // keeps the generic "Error" text while still using code 401.
                String json = new String(error.networkResponse.data);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                    if (jsonObject.has("message")) {

                        errorMessage = ResourceUtility.getString("sessionExpired", "Session Expired");
                    } else {
                        errorMessage = "Session expired";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (error instanceof NoConnectionError) {
                errorType = 1;
                errorMessage = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
            } else if (error instanceof TimeoutError) {
                errorType = 2;
                errorMessage = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
            }
        }

        iSurveyPresenter.onError(errorMessage, errorType, survey_call_type);
    }

    /**
     * Tells the server this survey was opened with a POST to
     * Survey/SurveyResponse/{companyPostId}/true, so companyPostId must be set first; for example,
     * 42 gives .../Survey/SurveyResponse/42/true, and an unset id sends 0.
     */
    public void callUpdateSurveyOpened() {

        final String accessToken = Config.TOKEN;
        RequestQueue requesetQueue = WFCVolleyRequest.getInstance(appContext).getRequestQueue();

        String url = Config.WOVO_API + "api/" + "Survey/SurveyResponse/"+this.getCompanyPostId()+"/true";
        Logger.log(LOG_TAG, url + " : start : url");
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The reply body is not used and there is no success callback; only
                        // failures reach the presenter, tagged CALL_TYPE_SURVEY_OPENED.
                        Logger.log(LOG_TAG, url+" : end : url");
                        final String result = response.toString();

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url+" : error : url");
                        onVolleyError(error , SurveyPresenter.SURVEY_CALL_TYPE.CALL_TYPE_SURVEY_OPENED);
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = NetworkUtils.getHeaders();
                return headers;
            }
        };

        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requesetQueue.add(stringRequest);
    }

    /**
     * Looks up one survey by the given post id with a GET to Survey/GetSingleSurvey/{id} and
     * passes only its shortURL to onSingleSurveySuccess; the path is built from the parameter, not
     * from this object's companyPostId.
     */
    public void getSingleSurvey(final int CompanyPostId) {
        final String accessToken = Config.TOKEN;
        RequestQueue requesetQueue = WFCVolleyRequest.getInstance(appContext).getRequestQueue();

        String url = Config.WOVO_API + "api/" + "Survey/GetSingleSurvey/"+CompanyPostId;
        Logger.log(LOG_TAG, url + " : start : url");

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        final String result = response.toString();
                        String ShorturlSurvey = "";
                        try {
                            // The body must be a single JSON object; a non-object body or a
                            // missing "shortURL" key triggers onSingleSurveyFailure.
                            JSONObject responseObject = new JSONObject(result);

                            ShorturlSurvey = responseObject.getString("shortURL");

                        } catch (Exception e1) {
                            e1.printStackTrace();
                            iSurveyPresenter.onSingleSurveyFailure();
                        }
                        iSurveyPresenter.onSingleSurveySuccess(ShorturlSurvey);

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url + " : error : url");
                        onVolleyError(error , SurveyPresenter.SURVEY_CALL_TYPE.CALL_TYPE_GET_SINGLE_SURVEY);
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = NetworkUtils.getHeaders();
                return headers;
            }
        };

        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requesetQueue.add(stringRequest);
    }
    /**
     * The hashtag is percent-encoded as a single path segment, so "team day" becomes "team%20day",
     * and a null hashtag throws before any request is made.
     */
    public void getSurveyFromTag(String hashtag) {
        String searchHashtag = Uri.encode(hashtag);
        final String accessToken = Config.TOKEN;
        RequestQueue requesetQueue = WFCVolleyRequest.getInstance(appContext).getRequestQueue();

        String url = Config.WOVO_API + "api/" + "Survey/GetSurveyOnSearch/"+searchHashtag;
        Logger.log(LOG_TAG, url + " : start : url");

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        org.json.JSONArray responseObject;
                        final String result = response.toString();
                        ArrayList<SurveyModel> surveyModelArrayList = new ArrayList<SurveyModel>();

                        try {
                            // Parses the same array shape as callSurveyAPI but never reads isRead,
                            // so search results keep the int default 0; results and parse failures
                            // go to the search callbacks, and request errors are tagged
                            // CALL_TYPE_SURVEY_SEARCH.
                            responseObject = new org.json.JSONArray(result);
                            for (int i = 0; i < responseObject.length(); i++) {
                                SurveyModel survey = new SurveyModel();
                                JSONObject surveyObject = responseObject.getJSONObject(i);
                                survey.setSurveyTitle(surveyObject.getString("postTitle"));
                                survey.setSurveyCreatedTime(surveyObject.getString("age"));
                                survey.setSurveyStatus(surveyObject.getBoolean("responseStatus"));
                                survey.setSurveyContent(surveyObject.getString("postContent"));
                                survey.setSurveyUrl(surveyObject.getString("surveyURL"));
                                survey.setShortURL(surveyObject.getString("shortURL"));
                                survey.setCompanyPostId(surveyObject.getInt("companyPostId"));
                                surveyModelArrayList.add(survey);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            iSurveyPresenter.onSurveySearchfailure();
                        }
                        iSurveyPresenter.onSurveySearchSuccess(surveyModelArrayList);

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url + " : error : url");
                        onVolleyError(error , SurveyPresenter.SURVEY_CALL_TYPE.CALL_TYPE_SURVEY_SEARCH);
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = NetworkUtils.getHeaders();
                return headers;
            }
        };

        stringRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requesetQueue.add(stringRequest);
    }


}
