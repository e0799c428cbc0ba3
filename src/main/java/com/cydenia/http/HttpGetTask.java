/*
 * Supplies the GET request of an http task: HttpTask keeps every setting and, in run, calls
 * createRequest once per try, then adds the head as request headers.
 */
package com.cydenia.http;

import com.cydenia.plugin.CydeNiaCallbackContext;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class HttpGetTask extends HttpTask {

    public HttpGetTask(CydeNiaCallbackContext callback, String url, JSONObject head, int priority,
            boolean returnResponses, int timeOut, JSONObject responseHeaders, String charset) {
        super(callback, url, head, priority, returnResponses, timeOut, responseHeaders, charset);
    }

    @Override
    protected HttpUriRequest createRequest() {
        // Each call builds a new request, so a retry never reuses one already sent.
        return new HttpGet(mUrl);
    }
}
