package com.cydenia.http;

import com.cydenia.plugin.CydeNiaCallbackContext;

import org.json.JSONObject;

/**
 * A tracking POST: tried again retryNumber times while no answer comes, and kept offline when needCache.
 */
public class HttpPostTrackTask extends HttpPostTask {

    public HttpPostTrackTask(CydeNiaCallbackContext callback, String url, JSONObject head, String data,
            int priority, boolean returnResponses, int timeOut, boolean needCache, JSONObject responseHeaders,
            int retryNumber, String charset) {
        super(callback, url, head, data, priority, returnResponses, timeOut, responseHeaders, charset);
        mNeedCache = needCache;
        mRetryNumber = retryNumber;
    }
}
