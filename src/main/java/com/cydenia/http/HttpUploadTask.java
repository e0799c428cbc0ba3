/*
 * Uploads a local file as the raw POST body to the task's url and can remove the file after a
 * successful upload. HttpTask sends the request that createRequest builds, then handleResponse
 * sees the answer, deletes the file when asked, and passes the response on to HttpTask.
 */
package com.cydenia.http;

import com.cydenia.plugin.CydeNiaCallbackContext;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.FileEntity;
import org.json.JSONObject;

/**
 * Posts the file as the body; with deletion the file is deleted once the server answered 200.
 */
public class HttpUploadTask extends HttpTask {

    private final File mFile;
    private final boolean mDeletion;

    public HttpUploadTask(CydeNiaCallbackContext callback, String url, JSONObject head, int priority,
            boolean returnResponses, int timeOut, JSONObject responseHeaders, File file, boolean deletion,
            String charset) {
        super(callback, url, head, priority, returnResponses, timeOut, responseHeaders, charset);
        mFile = file;
        mDeletion = deletion;
    }

    @Override
    protected HttpUriRequest createRequest() {
        HttpPost post = new HttpPost(mUrl);
        // The file is sent as its raw bytes, with the content type application/octet-stream.
        post.setEntity(new FileEntity(mFile, "application/octet-stream"));
        return post;
    }

    @Override
    public void handleResponse(HttpResponse response) {
        // Only a status of exactly 200 deletes the file. A null response or any other code, 201
        // included, leaves it in place.
        if (mDeletion && response != null && response.getStatusLine().getStatusCode() == 200) {
            mFile.delete();
        }
        super.handleResponse(response);
    }
}
