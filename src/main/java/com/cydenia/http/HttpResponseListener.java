package com.cydenia.http;

/**
 * Hears how an http task ended; result is the JSON the task also sends its callback.
 */
public interface HttpResponseListener {

    void onResponseSuccess(HttpTask task, Object result);

    void onResponseFail(HttpTask task, Object result);
}
