/*
 * Shared loading path for the feed view models. A subclass passes an API path and a log tag to
 * loadFeed, which queues one authenticated GET on the app's Volley request queue. The result lands
 * in the single LiveData that getText exposes: the body unparsed on success, or the text "error"
 * on failure. A 401 is the exception: NetworkUtils turns it into the session-expired dialog and
 * the LiveData is left untouched.
 */
package com.alvonia.wovo.viewmodel;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;

import java.util.Map;

/**
 * Base of the view models that load one list from the API and publish the raw response body on
 * LiveData, or the text "error" when the request fails.
 */
public abstract class FeedViewModel extends ViewModel
{
    /**
     * There is one holder per view model instance, and each load overwrites it. An observer sees
     * only the latest value, and two loads in flight can publish in either order.
     */
    private final MutableLiveData<String> mFeed = new MutableLiveData<>();

    /**
     * The activity is both the context for the request queue and the context for the
     * session-expired dialog. The path is appended to Config.WOVO_API as it is, so any query
     * string must already be in it.
     */
    protected void loadFeed(final FragmentActivity fragmentActivity, String path, final String logTag)
    {
        final RequestQueue rq = WFCVolleyRequest.getInstance(fragmentActivity)
                .getRequestQueue();
        final String url = Config.WOVO_API + path;
        Logger.log(logTag, url + " : start : url");

        StringRequest request = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Logger.log(logTag, url + " : end : url");
                        // The body is passed on unparsed; the observer reads it.
                        mFeed.setValue(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        try
                        {
                            // Authorization errors handled elsewhere produce no LiveData update.
                            boolean isHandled = NetworkUtils.isHandledAuthorizationError(error, fragmentActivity);
                            // Returning before setValue means observers keep their previous value
                            // after a 401, and only the dialog reacts.
                            if (isHandled)
                                return;
                            Logger.log(logTag, url + " : error : url");
                            mFeed.setValue("error");
                        }
                        catch (Exception e)
                        {
                            // If the 401 check or setValue throws, the exception is only printed,
                            // and observers get no update for this request.
                            e.printStackTrace();
                        }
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
                // A new map is built on each call, so the header carries whatever Config.TOKEN
                // holds when the request is sent, not when loadFeed ran.
                return NetworkUtils.getHeaders();
            }
        };
        // This gives a long single attempt with no retry, in place of Volley's default policy.
        request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        rq.add(request);
    }

    public LiveData<String> getText()
    {
        return mFeed;
    }
}
