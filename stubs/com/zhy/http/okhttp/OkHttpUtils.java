// Stand-in for okhttp-utils' com.zhy.http.okhttp.OkHttpUtils (not served): a small replacement
// doing real HTTP over okhttp3, with the GET and POST-string builders the project uses.
// Callbacks are delivered on the Android main thread, as in the original library.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs each built GET or POST-string request through one shared okhttp3 client and posts
 * onResponse or onError to the main thread; unlike okhttp-utils, it never calls the callback's
 * onBefore or onAfter.
 */
public class OkHttpUtils {
    private static OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // As in the original library: lets the app supply its own client (interceptors, timeouts).
    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static class GetBuilder {
        protected String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(url).get().build());
        }
    }

    public static class PostStringBuilder extends GetBuilder {
        private String content;
        private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");

        @Override
        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        @Override
        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(url).post(RequestBody.create(mediaType, content)).build());
        }
    }

    public static class RequestCall {
        private final Request request;
        /**
         * Always 0 here, where okhttp-utils hands every callback the id set through the builder's
         * id().
         */
        private final int id = 0;

        RequestCall(Request request) {
            this.request = request;
        }

        public <T> void execute(final Callback<T> callback) {
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    sendError(call, e, callback);
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            sendError(call, new IOException("request failed , reponse's code is : " + response.code()), callback);
                        } else {
                            final T result = callback.parseNetworkResponse(response, id);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(result, id);
                                }
                            });
                        }
                    } catch (Exception e) {
                        sendError(call, e, callback);
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private void sendError(final Call call, final Exception e, final Callback<?> callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(call, e, id);
                }
            });
        }
    }
}
