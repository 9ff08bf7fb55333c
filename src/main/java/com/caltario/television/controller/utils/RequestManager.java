/*
 * Holds one Volley RequestQueue for the whole process, created lazily through getInstance and
 * shared by every caller that queues requests.
 */
package com.caltario.television.controller.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {
    /**
     * Mutable, and read whenever a request's retry policy is built, as in AppUtils.updateToken.
     */
    public static int requestTimeoutMs = 5000;
    private static RequestManager instance;
    private static Context appContext;
    private RequestQueue requestQueue;

    private RequestManager(Context context) {
        // The application context is kept instead of the caller's, so the static field does not
        // hold an Activity.
        appContext = context.getApplicationContext();
        requestQueue = getRequestQueue();
    }

    /**
     * synchronized so that concurrent first calls still create a single instance; the context
     * argument is ignored after that.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // only create a new queue when there isn't one created before
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        requestQueue.add(req);
    }
}
