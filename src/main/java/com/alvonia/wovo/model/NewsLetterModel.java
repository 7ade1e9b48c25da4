/*
 * Issues GET requests to the newsletter API through the shared Volley request queue, parses the
 * JSON replies into CompanyPostModel lists and reports each outcome to the INewsLetterPresenter
 * passed to the second constructor. Four entry points cover the paged list, the full list, a
 * single post and a tag search. Each one builds its URL from Config.WOVO_API and logs start, end
 * or error. It attaches the NetworkUtils headers and retry policy, then enqueues, so results
 * arrive later through the listeners. A body that fails to parse goes to that call's failure
 * callback. A transport error goes through onVolleyError, which turns it into a message and a code
 * for presenter.onError. The class also doubles as a plain holder of one newsletter's fields
 * through its getters and setters.
 */
package com.alvonia.wovo.model;

import android.net.Uri;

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
import com.alvonia.wovo.presenter.INewsLetterPresenter;
import com.alvonia.wovo.presenter.NewsLetterPresenter;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsLetterModel {
    private static final String LOG_TAG = NewsLetterModel.class.getSimpleName();
    private String postTitle;
    /**
     * Overwritten by onVolleyError on every failure, so it holds the call type of the most recent
     * failed request only.
     */
    private NewsLetterPresenter.NEWSLETTER_CALL_TYPE newsletter_call_type;
    private int companyPostId;
    private String attachmentUrl;

    public String getTeaserImageUrl() {
        return teaserImageUrl;
    }

    public void setTeaserImageUrl(String teaserImageUrl) {
        this.teaserImageUrl = teaserImageUrl;
    }

    private String teaserImageUrl;

    public int getCompanyPostId() {
        return companyPostId;
    }

    public void setCompanyPostId(int companyPostId) {
        this.companyPostId = companyPostId;
    }

    /**
     * The header accessors read and write postTitle; there is no separate header field.
     */
    public String getNewsHeader() {
        return postTitle;
    }

    public void setNewsHeader(String newsHeader) {
        this.postTitle = newsHeader;
    }

    public String getNewsTime() {
        return newsTime;
    }

    public void setNewsTime(String newsTime) {
        this.newsTime = newsTime;
    }

    private String newsTime;

    public String getImageBase64News() {
        return imageBase64News;
    }

    public void setImageBase64News(String imageBase64News) {
        this.imageBase64News = imageBase64News;
    }

    private String imageBase64News;

    /**
     * The content accessors map onto postContent.
     */
    public String getContent() {
        return postContent;
    }

    public void setContent(String content) {
        this.postContent = content;
    }

    private String postContent;
    private INewsLetterPresenter newsLetterPresenter;

    /**
     * Leaves newsLetterPresenter null, so an instance built this way suits only holding data;
     * every API callback below dereferences the presenter.
     */
    public NewsLetterModel() {

    }


    public NewsLetterModel(INewsLetterPresenter newsLetterPresenter) {
        this.newsLetterPresenter = newsLetterPresenter;
    }

    /**
     * The first argument is sent verbatim as SkipSize and the second as PageSize; for example (20,
     * 10) requests ...GetAllNewsLetterByPage?SkipSize=20&PageSize=10.
     */
    public void callNewsLetterPageAPI(int pagStart, int pageSize) {
        String customerGUID = Config.TOKEN;
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        final String url = Config.WOVO_API + "api/NewsLetter/GetAllNewsLetterByPage?SkipSize=" + pagStart + "&PageSize=" + pageSize;
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest jsonObjectRequest = new StringRequest
                (Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        String newsLetterData = response.toString();
                        ArrayList<CompanyPostModel> newsLetterList = new ArrayList<CompanyPostModel>();
                        try {
                            // The body must be a top-level JSON array; an object or malformed text
                            // throws JSONException and ends in onNewsLetterFailure, while an empty
                            // array yields an empty list passed to onNewsLetterSuccess.
                            JSONArray newsLetterArr = new JSONArray(newsLetterData);
                            for (int i = 0; i < newsLetterArr.length(); i++) {
                                CompanyPostModel model = new CompanyPostModel();
                                JSONObject newsLetterObj = newsLetterArr.getJSONObject(i);
                                // getInt and getString throw when a key is missing, so a single
                                // incomplete item aborts the whole page and none of the items
                                // parsed before it are delivered.
                                model.setCompanyPostID(newsLetterObj.getInt("companyPostId"));
                                model.setPostTitle(newsLetterObj.getString("postTitle"));
                                model.setPostContent(newsLetterObj.getString("postContent"));
                                model.setAge(newsLetterObj.getString("age"));
                                // isRead is the only optional key here and defaults to 1 when
                                // absent; the other list calls never set it.
                                if (newsLetterObj.has("isRead"))
                                    model.setIsRead(newsLetterObj.getInt("isRead"));
                                else
                                    model.setIsRead(1);
                                model.setTeaserImages(newsLetterObj.getString("teaserImages"));
                                model.setTagContent(newsLetterObj.getString("tagContent"));
                                model.setTeaserImageUrl(newsLetterObj.getString("teaserImageUrl"));
                                newsLetterList.add(model);
                            }
                            // Reached only after every item has parsed, so the presenter gets
                            // either the complete list or the failure callback, never both.
                            newsLetterPresenter.onNewsLetterSuccess(newsLetterList);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            newsLetterPresenter.onNewsLetterFailure();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url + " : error : url");
                        // Paged and full-list failures share the GET_NEWELETTER call type, so the
                        // presenter cannot tell the two apart by type.
                        onVolleyError(error, NewsLetterPresenter.NEWSLETTER_CALL_TYPE.NEWSLETTER_CALL_TYPE_GET_NEWELETTER);
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }
        };
        // The retry policy is set before the request is added, because the queue may dispatch it
        // as soon as it is enqueued.
        jsonObjectRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(jsonObjectRequest);

    }


    /**
     * Same flow as the paged call, without paging parameters and without reading isRead.
     */
    public void callNewsLetterAPI() {
        String customerGUID = Config.TOKEN;
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        final String url = Config.WOVO_API + "api/NewsLetter/GetAllNewsLetter";
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest jsonObjectRequest = new StringRequest
                (Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        String newsLetterData = response.toString();
                        ArrayList<CompanyPostModel> newsLetterList = new ArrayList<CompanyPostModel>();
                        try {
                            // Same rule as the paged call: a non-array body or any item missing a
                            // required key sends the whole result to onNewsLetterFailure.
                            JSONArray newsLetterArr = new JSONArray(newsLetterData);
                            for (int i = 0; i < newsLetterArr.length(); i++) {
                                CompanyPostModel model = new CompanyPostModel();
                                JSONObject newsLetterObj = newsLetterArr.getJSONObject(i);
                                model.setCompanyPostID(newsLetterObj.getInt("companyPostId"));
                                model.setPostTitle(newsLetterObj.getString("postTitle"));
                                model.setPostContent(newsLetterObj.getString("postContent"));
                                model.setAge(newsLetterObj.getString("age"));
                                model.setTeaserImages(newsLetterObj.getString("teaserImages"));
                                model.setTagContent(newsLetterObj.getString("tagContent"));
                                model.setTeaserImageUrl(newsLetterObj.getString("teaserImageUrl"));
                                newsLetterList.add(model);
                            }
                            newsLetterPresenter.onNewsLetterSuccess(newsLetterList);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            newsLetterPresenter.onNewsLetterFailure();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url + " : error : url");
                        onVolleyError(error, NewsLetterPresenter.NEWSLETTER_CALL_TYPE.NEWSLETTER_CALL_TYPE_GET_NEWELETTER);
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }
        };
        jsonObjectRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Expects a single JSON object rather than an array; the parsed post is wrapped in a
     * one-element list for onSingleNewsLetterSuccess.
     */
    public void getSingleNewsLetter(int companyPostID) {
        String customerGUID = Config.TOKEN;
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        final String url = Config.WOVO_API + "api/NewsLetter/GetSingleNewsLetter/" + companyPostID;
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest jsonObjectRequest = new StringRequest
                (Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        String newsLetterData = response.toString();
                        ArrayList<CompanyPostModel> newsLetterList = new ArrayList<CompanyPostModel>();
                        try {
                            JSONObject singleNewsObj = new JSONObject(newsLetterData);
                            CompanyPostModel model = new CompanyPostModel();
                            model.setPostTitle(singleNewsObj.getString("postTitle"));
                            model.setAttachments(singleNewsObj.getString("attachments"));
                            // For a single post the age field is filled from scheduledDate, not
                            // age.
                            model.setAge(singleNewsObj.getString("scheduledDate"));
                            model.setTeaserImages(singleNewsObj.getString("teaserImages"));
                            model.setTeaserImageUrl(singleNewsObj.getString("teaserImageUrl"));
                            model.setAttachmentUrl(singleNewsObj.getString("attachmentUrl"));
                            model.setPostContent(singleNewsObj.getString("postContent"));
                            // fileName is optional and becomes null when absent; every other key
                            // read here is required and a missing one ends in
                            // onSingleNewsLetterError.
                            String fileName = singleNewsObj.has("fileName") ? singleNewsObj.getString("fileName") : null;
                            model.setFileName(fileName);
                            newsLetterList.add(model);
                            newsLetterPresenter.onSingleNewsLetterSuccess(newsLetterList);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            newsLetterPresenter.onSingleNewsLetterError();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url + " : error : url");
                        // Tagged GET_SINGLE, so the presenter can route the error to the
                        // single-post view.
                        onVolleyError(error, NewsLetterPresenter.NEWSLETTER_CALL_TYPE.NEWSLETTER_CALL_TYPE_GET_SINGLE);
                    }
                }) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }
        };
        jsonObjectRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Results and parse failures go to the search callbacks, not the list callbacks, so a search
     * never replaces the list through onNewsLetterSuccess.
     */
    public void getNewsletterByTag(String tagString) {
        String customerGUID = Config.TOKEN;
        // The tag is percent-encoded as a single path segment, spaces becoming %20. A null tag
        // throws here before any request is made.
        tagString = Uri.encode(tagString);
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        final String url = Config.WOVO_API + "/api/NewsLetter/GetNewsLetterBasedOnTagSearch/" + tagString;
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest jsonObjectRequest = new StringRequest
                (Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        String newsLetterData = response.toString();
                        ArrayList<CompanyPostModel> newsLetterList = new ArrayList<CompanyPostModel>();
                        try {
                            JSONArray newsLetterArr = new JSONArray(newsLetterData);
                            for (int i = 0; i < newsLetterArr.length(); i++) {
                                CompanyPostModel model = new CompanyPostModel();
                                JSONObject newsLetterObj = newsLetterArr.getJSONObject(i);
                                model.setCompanyPostID(newsLetterObj.getInt("companyPostId"));
                                model.setPostTitle(newsLetterObj.getString("postTitle"));
                                model.setPostContent(newsLetterObj.getString("postContent"));
                                // As in the single-post call, age is taken from scheduledDate.
                                model.setAge(newsLetterObj.getString("scheduledDate"));
                                model.setTeaserImages(newsLetterObj.getString("teaserImages"));
                                model.setTagContent(newsLetterObj.getString("tagContent"));
                                model.setTeaserImageUrl(newsLetterObj.getString("teaserImageUrl"));
                                newsLetterList.add(model);
                            }
                            newsLetterPresenter.onNewsLetterSearchSuccess(newsLetterList);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            newsLetterPresenter.onNewsLetterSearchFailure();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url + " : error : url");
                        // Tagged SEARCH_BY_TAG, so the presenter can tell search failures from
                        // list failures.
                        onVolleyError(error, NewsLetterPresenter.NEWSLETTER_CALL_TYPE.NEWSLETTER_CALL_TYPE_SEARCH_BY_TAG);
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }
        };
        jsonObjectRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Maps a Volley error to a message and a numeric code and reports it exactly once through
     * onError: 400 gives the generic message, 401 a session-expired message, NoConnectionError
     * code 1, TimeoutError code 2, and anything else an empty message with code 0.
     */
    void onVolleyError(VolleyError error, NewsLetterPresenter.NEWSLETTER_CALL_TYPE newsletter_call_type) {
        this.newsletter_call_type = newsletter_call_type;
        String errMsg = "";
        int errCode = 0;
        // Status codes are checked before error types, so an error carrying a 400 or 401 response
        // is classified by status whatever its class; only the 400 branch returns early, every
        // other path ends at the shared onError call.
        if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
            errMsg = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
            errCode = 400;
            newsLetterPresenter.onError(errMsg, errCode, newsletter_call_type);
            return;
        } else if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            // The raw response bytes are decoded with the platform default charset before being
            // parsed as JSON.
            String errorJson = new String(error.networkResponse.data);
            errCode = 401;
            try {

                JSONObject jsonObject = new JSONObject(errorJson);
                // With a message key the localized sessionExpired string is used; with valid JSON
                // lacking it, a fixed text is used instead.
                if (jsonObject.has("message")) {
                    errMsg = ResourceUtility.getString("sessionExpired", "Session Expired");
                } else {
                    errMsg = "Session expired";
                }
            } catch (JSONException e) {
                // If the 401 body is not JSON, errMsg stays empty and code 401 is still reported.
                e.printStackTrace();
            }

        } else if (error instanceof NoConnectionError) {
            // Both connection cases use the timeOutErrorTxt resource; only the code, 1 versus 2,
            // lets the presenter tell them apart.
            errMsg = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
            errCode = 1;
        } else if (error instanceof TimeoutError) {
            errMsg = ResourceUtility.getString("timeOutErrorTxt", "Connection TimeOut! Please check your internet connection.");
            errCode = 2;
        }

        newsLetterPresenter.onError(errMsg, errCode, newsletter_call_type);
    }
}
