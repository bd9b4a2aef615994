package com.galdazo.myapplication;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/*
* 全局唯一的 Volley 请求队列
* Keeps the application context (callers pass an Activity or a Service) and creates the queue the
* first time a request is added.
* */

public class SingleVolleyRequestQueue {
    private static SingleVolleyRequestQueue mInstance;
    private final Context mContext;
    private RequestQueue mRequestQueue;

    private SingleVolleyRequestQueue(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SingleVolleyRequestQueue getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SingleVolleyRequestQueue(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        mRequestQueue.add(req);
    }
}
