package com.cydenia.http;

/**
 * Hears how an http task ended; result is the JSON the task also sends its callback.
 */
public interface HttpResponseListener {

    void onResponseSuccess(HttpUtils task, Object result);

    void onResponseFail(HttpUtils task, Object result);
}
