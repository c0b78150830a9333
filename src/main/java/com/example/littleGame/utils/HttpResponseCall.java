package com.example.littleGame.utils;

/**
 * Result of one request: the response body, or the exception when the request failed.
 */
public interface HttpResponseCall {
    void onResponse(Object response);

    void onError(Exception e);
}
