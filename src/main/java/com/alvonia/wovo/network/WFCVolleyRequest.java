package com.alvonia.wovo.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's single Volley request queue. It is built once on the application context, so it
 * outlives any activity that asked for it.
 */
public class WFCVolleyRequest {

    private static WFCVolleyRequest instance;

    private final Context appContext;
    private RequestQueue requestQueue;

    private WFCVolleyRequest(Context context) {
        // Keeping the application context stops this static instance from holding an activity. The
        // passed context is used only when there is none.
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first caller's context is used; later calls get the same instance whatever they
     * pass.
     */
    public static synchronized WFCVolleyRequest getInstance(Context context) {
        if (instance == null) {
            instance = new WFCVolleyRequest(context);
        }
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Volley.newRequestQueue also starts the queue's dispatchers.
            requestQueue = Volley.newRequestQueue(appContext);
        }
        return requestQueue;
    }
}
