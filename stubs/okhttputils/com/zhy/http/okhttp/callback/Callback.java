// Small replacement for okhttputils (com.zhy.http.okhttp), which no registry serves: only what
// the app calls, handing the work on to okhttp3.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result of a request. parseNetworkResponse runs on okhttp's thread; onError, onResponse and
 * inProgress run on the main thread.
 */
public abstract class Callback<T> {
    /** Turns a successful response into the value handed to onResponse. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /** The request failed, was cancelled, got a non-2xx reply, or parseNetworkResponse threw. */
    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);

    /** Share of the request body sent so far, 0 to 1; exactly 1 once all of it is sent. */
    public void inProgress(float progress) {
    }
}
