package com.cydenia.http;

import com.cydenia.TaskScheduler;
import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.PluginBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One http request run by TaskScheduler. The outcome goes to the callback (may be null) and to the
 * listener as JSON: "stateCode" (the http status), "response" (the body, when responses are returned and
 * the status is 200) and "responseHeaders" (the headers asked for), with status PluginBase.OK when an answer
 * came and PluginBase.ERROR when none did. The head is sent as request headers; the time-out is in seconds.
 */
public abstract class HttpTask implements Runnable, Comparable<HttpTask> {

    private static final List<HttpTask> sOfflineCache = new ArrayList<HttpTask>();

    protected final String mUrl;
    protected String mCharset;
    protected boolean mReturnResponses;
    /** Tries after the first that fails with no answer. */
    protected int mRetryNumber;
    /** Keeps the request when no try got an answer and sends it again once a cached kind gets one. */
    protected boolean mNeedCache;

    private CydeNiaCallbackContext mCallback;
    private HttpResponseListener mListener;
    private final JSONObject mHead;
    private final int mPriority;
    private final int mTimeOut;
    private final JSONObject mResponseHeaders;

    public HttpTask(CydeNiaCallbackContext callback, String url, JSONObject head, int priority,
            boolean returnResponses, int timeOut, JSONObject responseHeaders, String charset) {
        mCallback = callback;
        mUrl = url;
        mHead = head;
        mPriority = priority;
        mReturnResponses = returnResponses;
        mTimeOut = timeOut;
        mResponseHeaders = responseHeaders;
        mCharset = charset;
    }

    /**
     * The names of the response headers the page asks for, as the keys of a JSONObject; null for none.
     */
    public static JSONObject getResponseHeader(JSONArray names) throws JSONException {
        if (names == null) {
            return null;
        }
        JSONObject headers = new JSONObject();
        for (int i = 0; i < names.length(); i++) {
            headers.put(names.getString(i), "");
        }
        return headers;
    }

    public void setOnResponseListener(HttpResponseListener listener) {
        mListener = listener;
    }

    protected abstract HttpUriRequest createRequest() throws Exception;

    @Override
    public int compareTo(HttpTask other) {
        return Integer.compare(other.mPriority, mPriority);
    }

    @Override
    public void run() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, mTimeOut * 1000);
        HttpConnectionParams.setSoTimeout(params, mTimeOut * 1000);
        HttpProtocolParams.setContentCharset(params, mCharset);
        DefaultHttpClient client = new DefaultHttpClient(params);
        try {
            HttpResponse response = null;
            for (int i = 0; response == null && i <= mRetryNumber; i++) {
                try {
                    HttpUriRequest request = createRequest();
                    for (Iterator<String> keys = mHead.keys(); keys.hasNext();) {
                        String key = keys.next();
                        request.setHeader(key, mHead.getString(key));
                    }
                    response = client.execute(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            handleResponse(response);
            if (mNeedCache) {
                sendOrKeep(response != null);
            }
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * A request kept offline has given its answer: it is sent again with no callback or listener.
     */
    private void sendOrKeep(boolean sent) {
        List<HttpTask> cached = new ArrayList<HttpTask>();
        synchronized (sOfflineCache) {
            if (!sent) {
                mCallback = null;
                mListener = null;
                sOfflineCache.add(this);
                return;
            }
            cached.addAll(sOfflineCache);
            sOfflineCache.clear();
        }
        for (HttpTask task : cached) {
            if (!TaskScheduler.getInstance().submit(task)) {
                task.sendOrKeep(false);
            }
        }
    }

    public void handleResponse(HttpResponse response) {
        JSONObject result = new JSONObject();
        int status = PluginBase.ERROR;
        if (response != null) {
            try {
                int stateCode = response.getStatusLine().getStatusCode();
                result.put("stateCode", stateCode);
                HttpEntity entity = response.getEntity();
                if (mReturnResponses && stateCode == 200 && entity != null) {
                    result.put("response", EntityUtils.toString(entity, mCharset));
                }
                setResponseHeader(result, response.getAllHeaders());
                status = PluginBase.OK;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyResponse(status, result);
    }

    /**
     * Puts the headers asked for, by the name the page gave, under "responseHeaders".
     */
    protected void setResponseHeader(JSONObject result, Header[] headers) throws JSONException {
        if (mResponseHeaders == null) {
            return;
        }
        JSONObject values = new JSONObject();
        for (Header header : headers) {
            for (Iterator<String> names = mResponseHeaders.keys(); names.hasNext();) {
                String name = names.next();
                if (name.equalsIgnoreCase(header.getName())) {
                    values.put(name, header.getValue());
                }
            }
        }
        result.put("responseHeaders", values);
    }

    /**
     * Status PluginBase.OK is success, any other a failure.
     */
    protected void notifyResponse(int status, JSONObject result) {
        if (mCallback != null) {
            mCallback.sendCallbackValue(status, result);
        }
        if (mListener != null) {
            if (status == PluginBase.OK) {
                mListener.onResponseSuccess(this, result);
            } else {
                mListener.onResponseFail(this, result);
            }
        }
    }
}
