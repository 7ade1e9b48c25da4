/*
 * Holds one broadcast post parsed from a JSON string through setObject, and separately fetches the
 * whole broadcast list from the server. callBroadcastAPI queues a GET request on the shared Volley
 * queue. Its success listener turns the JSON array reply into CompanyPostModel objects and hands
 * them to the presenter given to the constructor. Failures go through onVolleyError, which maps
 * the Volley error to a message and a numeric error type for the presenter's onError. Both paths
 * skip the presenter call when it is null, as it is after the no-argument constructor.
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
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.presenter.BroadcastPresenter;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastModel implements INewsFeed {

    private static final String LOG_TAG = "BroadcastModel";
    private int isRead;

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String type;
    private String companyPostId;
    private String postTitle;
    private String postContent;
    private String age;


    /**
     * Builds an instance with no presenter, so results of callBroadcastAPI are dropped; suited to
     * parsing a single item with setObject.
     */
    public BroadcastModel() {
    }

    public BroadcastModel(BroadcastPresenter broadcastPresenter) {
        this.broadcastPresenter = broadcastPresenter;
    }

    /**
     * Fills this object from one broadcast JSON object. Once the string parses, type becomes
     * Broadcast and the other fields are set in order; a missing key or a non-integer isRead
     * prints the JSONException and leaves the remaining fields with their old values.
     */
    @Override
    public void setObject(String newsLetters) {
        try {
            JSONObject jsonObject = new JSONObject(newsLetters);
            setType("Broadcast");
            setCompanyPostID(jsonObject.getString("companyPostId"));
            setPostTitle(jsonObject.getString("postTitle"));
            setPostContent(jsonObject.getString("postContent"));
            setAge(jsonObject.getString("age"));
            setIsRead(jsonObject.getInt("isRead"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getCompanyPostId() {
        return companyPostId;
    }

    private void setCompanyPostID(String companyPostID) {
        this.companyPostId = companyPostID;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * Receiver of API results; null unless the one-argument constructor was used.
     */
    BroadcastPresenter broadcastPresenter;

    public void callBroadcastAPI() {
        RequestQueue rq = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext())
                .getRequestQueue();
        final String url = Config.WOVO_API + "api/BroadCast/GetAllBroadCast";
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        String jsonResponse = response.toString();
                        ArrayList<CompanyPostModel> companyPostModels = new ArrayList<>();
                        try {
                            // The reply must be a top-level JSON array, and each element needs an
                            // int companyPostId plus string postTitle, postContent, age and
                            // teaserImageUrl; one bad element aborts the whole list.
                            JSONArray jsonArray = new JSONArray(jsonResponse);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                CompanyPostModel companyPostModel = new CompanyPostModel();
                                JSONObject companyPostJson = jsonArray.getJSONObject(i);
                                companyPostModel.setCompanyPostID(companyPostJson.getInt("companyPostId"));
                                companyPostModel.setPostTitle(companyPostJson.getString("postTitle"));
                                companyPostModel.setPostContent(companyPostJson.getString("postContent"));
                                companyPostModel.setAge(companyPostJson.getString("age"));
                                companyPostModel.setTeaserImageUrl(companyPostJson.getString
                                        ("teaserImageUrl"));
                                companyPostModels.add(companyPostModel);
                            }
                            // Reached only after every element parsed, so the presenter gets the
                            // complete list, which is empty when the array is empty.
                            if (broadcastPresenter != null) {
                                broadcastPresenter.onBroadcastSuccess(companyPostModels);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure is reported as success with a null list, not through
                            // onError, so the presenter receives null here.
                            if (broadcastPresenter != null) {
                                broadcastPresenter.onBroadcastSuccess(null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                onVolleyError(error, BroadcastPresenter.BROADCAST_CALL_TYPE.CALL_TYPE_BROADCAST);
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
        // Retry behaviour comes from NetworkUtils; adding the request starts it asynchronously,
        // and Volley calls one of the listeners later.
        strRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        rq.add(strRequest);
    }

    /**
     * Maps a Volley failure to a user message and error type: 400 for HTTP 400 or 500, 401 for
     * HTTP 401, 1 for NoConnectionError, 2 for TimeoutError, and 0 with the generic message for
     * anything else, such as a 404. Status codes are checked before the error class, so a failure
     * carrying one of those codes is classified by its code.
     */
    private void onVolleyError(VolleyError error, BroadcastPresenter.BROADCAST_CALL_TYPE callType) {
        String response = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
        int errorType = 0;
        if ((error.networkResponse != null && error.networkResponse.statusCode == 400)
                || (error.networkResponse != null && error.networkResponse.statusCode == 500)) {
            // 500 responses are reported with error type 400 as well
            errorType = 400;
            response = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");

        } else if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            errorType = 401;
            // The 401 body is decoded with the platform default charset; if it is not valid JSON
            // the exception is only printed and the generic message set above is kept.
            String jsonError = new String(error.networkResponse.data);
            try {
                JSONObject errrJSON = new JSONObject(jsonError);
                // Either branch reports a session-expired text: the localized string when the body
                // has a message key, the fixed English text otherwise.
                if (errrJSON.has("message")) {
                    response = ResourceUtility.getString("sessionExpired", "Session Expired");
                } else {
                    response = "Session expired";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (error instanceof NoConnectionError) {
            response = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
            errorType = 1;
        } else if (error instanceof TimeoutError) {
            response = ResourceUtility.getString("timeOutErrorTxt", " Connection TimeOut! Please check your internet connection.");
            errorType = 2;
        }
        // callType is passed through unchanged so the presenter can tell which call failed.
        if (broadcastPresenter != null) {
            broadcastPresenter.onError(response, errorType, callType);
        }
    }
}
