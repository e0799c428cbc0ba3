/*
 * Supplies the POST request of an http task: HttpTask.run calls createRequest on each try, so the
 * body is built again every time, and adds the head as request headers afterwards.
 */
package com.cydenia.http;

import com.cydenia.plugin.CydeNiaCallbackContext;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Posts the data, encoded in the charset.
 */
public class HttpPostTask extends HttpTask {

    private final String mData;

    public HttpPostTask(CydeNiaCallbackContext callback, String url, JSONObject head, String data, int priority,
            boolean returnResponses, int timeOut, JSONObject responseHeaders, String charset) {
        super(callback, url, head, priority, returnResponses, timeOut, responseHeaders, charset);
        mData = data;
    }

    @Override
    protected HttpUriRequest createRequest() throws Exception {
        HttpPost post = new HttpPost(mUrl);
        // If StringEntity does not support the charset it throws, and run catches that as a try
        // with no answer.
        post.setEntity(new StringEntity(mData, mCharset));
        return post;
    }
}
