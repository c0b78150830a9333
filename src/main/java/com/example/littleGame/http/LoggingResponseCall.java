/*
 * Implements a response callback that writes each successful reply to the debug log under the
 * HttpUtils tag and ignores errors. It holds the MainHttp instance passed to its constructor.
 */
package com.example.littleGame.http;

import android.util.Log;

import com.example.littleGame.utils.HttpResponseCall;

class LoggingResponseCall implements HttpResponseCall{
    private final MainHttp mainHttp;

    LoggingResponseCall(MainHttp mainHttp) {
        this.mainHttp = mainHttp;
    }

    @Override
    public void onResponse(Object response) {
        Log.d("HttpUtils", "onResponse: " + response);
    }

    @Override
    public void onError(Exception e) {

    }
}
