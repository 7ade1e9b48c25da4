package com.alvonia.wovo.viewmodel;

import android.content.Context;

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
 * Loads the user's notifications and publishes the raw response body on LiveData, or the text
 * "error" when the request fails.
 */
public class NotificationViewModel extends ViewModel
{
    private MutableLiveData<String> mNotifications;
    private static final String LOG_TAG = NotificationViewModel.class.getSimpleName();
    Context context;

    public NotificationViewModel()
    {
        mNotifications = new MutableLiveData<>();
    }

    public void getNotificationFeed(FragmentActivity fragmentActivity)
    {
        // Kept so the error listener can pass it to the authorization handler.
        this.context = fragmentActivity;
        final RequestQueue rq = WFCVolleyRequest.getInstance(fragmentActivity)
                .getRequestQueue();
        final String url = Config.WOVO_API + Config.GET_NOTIFICATIONS;
        Logger.log(LOG_TAG, url + " : start : url");

        StringRequest request = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Logger.log(LOG_TAG, url + " : end : url");
                        mNotifications.setValue(response);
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
                            boolean isHandled = NetworkUtils.isHandledAuthorizationError(error, context);
                            if (isHandled)
                                return;
                            Logger.log(LOG_TAG, url + " : error : url");
                            mNotifications.setValue("error");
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

    public LiveData<String> getText()
    {
        return mNotifications;
    }
}
