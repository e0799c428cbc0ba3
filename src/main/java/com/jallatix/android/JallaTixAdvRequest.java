/*
 * An HttpPostTask that tags each response with the slot id it was built for. handleResponse
 * collects the status code, slot id, optional body and headers into JSON, then reports it to
 * notifyResponse with a result code.
 */
package com.jallatix.android;

import com.cydenia.http.HttpPostTask;
import com.cydenia.plugin.CydeNiaCallbackContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

final class JallaTixAdvRequest extends HttpPostTask {

    public static final String PARAM_SLOTID = "slotId";

    private String mSlotId = null;

    public JallaTixAdvRequest(CydeNiaCallbackContext callbackContext, String slotId,
            String url, JSONObject requestHeader, String data, int priority,
            boolean returnResponse, int timeout, JSONObject responseHead,String charset) {
        super(callbackContext, url, requestHeader, data, priority, returnResponse,
                timeout, responseHead,charset);
        this.mSlotId = slotId;
    }

    @Override
    public void handleResponse(HttpResponse response) {
        JSONObject jsonResponse = new JSONObject();
        // Stays 9 when the response is null or any step throws; it becomes 1 only after the
        // headers are copied.
        int result = 9;
        if (response != null) {
            int stateCode = response.getStatusLine().getStatusCode();
            try {
                jsonResponse.put("stateCode", stateCode);
                jsonResponse.put(PARAM_SLOTID, mSlotId);
                // The body is read only when returnResponse was requested and the status is 200,
                // and it is decoded with mCharset.
                if (mReturnResponses && stateCode == 200) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        jsonResponse.put("response", EntityUtils.toString(entity, mCharset));
                    }
                } 
                // Headers are added for every status code, not only 200.
                setResponseHeader(jsonResponse, response.getAllHeaders());
                result = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Called in every case; with a null response jsonResponse is empty and the result is 9.
        notifyResponse(result, jsonResponse);
    }

}
