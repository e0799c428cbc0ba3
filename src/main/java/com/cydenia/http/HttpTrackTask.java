package com.cydenia.http;

import com.cydenia.plugin.CydeNiaCallbackContext;

import org.json.JSONObject;

/**
 * A tracking GET: tried again retryNumber times while no answer comes, and kept offline when needCache.
 */
public class HttpTrackTask extends HttpGetTask {

    public HttpTrackTask(CydeNiaCallbackContext callback, String url, JSONObject head, int priority,
            boolean returnResponses, int timeOut, boolean needCache, JSONObject responseHeaders, int retryNumber,
            String charset) {
        super(callback, url, head, priority, returnResponses, timeOut, responseHeaders, charset);
        mNeedCache = needCache;
        mRetryNumber = retryNumber;
    }
}
