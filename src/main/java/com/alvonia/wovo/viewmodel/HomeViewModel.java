package com.alvonia.wovo.viewmodel;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;

import java.util.Map;

/**
 * Loads the home news feed and publishes the raw response body on LiveData, or the text "error"
 * when the request fails. Also tells the server that a feed item was opened.
 */
public class HomeViewModel extends FeedViewModel
{
    /**
     * Tag for the start, end and error traces of both calls.
     */
    private static final String LOG_TAG = HomeViewModel.class.getSimpleName();

    /**
     * The result arrives on getText(), as for every FeedViewModel.
     */
    public void getNewsFeed(FragmentActivity fragmentActivity)
    {
        // The observer tells a feed array from the workerLastDayPassed object.
        loadFeed(fragmentActivity, Config.GET_NEWSFEED, LOG_TAG);
    }

    /**
     * Marks the feed item of the given type and id as read on the server. The reply is not read
     * and failures are only logged; the feed shows the change on its next load.
     */
    public void updateNewsFeed(String type, int id)
    {
        // The application context, not an activity, so the call does not depend on the screen that
        // opened the item.
        RequestQueue rq = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext())
                .getRequestQueue();
        // Config.UPDATE_NEWSFEED is followed directly by the type, then "&id=": type "post" with
        // id 12 adds "post&id=12". Neither is URL-encoded, so the type must hold no '&' or space.
        final String url = Config.WOVO_API + Config.UPDATE_NEWSFEED + type + "&id=" + id;
        Logger.log(LOG_TAG, url + " : start : url");

        // Sent with no body. Type and id travel only in the URL.
        StringRequest request = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Logger.log(LOG_TAG, url + " : end : url");
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // A 401 here does not go to isHandledAuthorizationError, so this call
                        // never shows the session-expired dialog.
                        Logger.log(LOG_TAG, url + " : error : url");
                    }
                }
        )
        {
            @Override
            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return NetworkUtils.getHeaders();
            }
        };
        request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        rq.add(request);
    }
}
