// Stand-in for okhttp-utils' com.zhy.http.okhttp.callback.Callback (not served): the response is
// parsed on OkHttp's worker thread, onResponse/onError run on the Android main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    // Runs on the worker thread; its result goes to onResponse.
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
