package com.jallatix.android;

import com.cydenia.http.HttpPostTask;
import com.cydenia.plugin.CydeNiaCallbackContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc
 * To send message by http to server for config
 */
final class JallaTixConfigRequest extends HttpPostTask
{
	/**
	 *  Creates a new object instance
	 * @param url : sending url of message
	 * @param headers : config of the message
	 * @param requestData ;request data
	 * @param priorityLevel ;priorityLevel of task
	 * @param needResponse ;whether need response
	 * @param timeoutLimit ;over times
	 * @param reHead ;response header
	 * @param charSet ;char set
	 */
	public JallaTixConfigRequest(CydeNiaCallbackContext callbackContext,String url, JSONObject headers, String requestData,
						int priorityLevel, boolean needResponse, int timeoutLimit, JSONObject reHead, String charSet)
	{			
		super(callbackContext,url, headers, requestData, priorityLevel, needResponse, timeoutLimit, reHead, charSet);
	}
	
	/**
	 * call this method when receiving response
	 * @param response ;response
	 */
	@Override
	public void handleResponse(HttpResponse response) 
	{
		// resultJSON is always sent, even empty when response is null.
		JSONObject resultJSON = new JSONObject();
		boolean success = false;

		if (response != null)
		{
			StatusLine status = response.getStatusLine();
			int nCode = status.getStatusCode();
			HttpEntity entity = response.getEntity();
			// Stays empty if reading the body fails, so the parse below fails and the config is
			// left unchanged.
			String body ="";

			try {
				body = EntityUtils.toString(entity,mCharset);
				resultJSON.put("stateCode", nCode);
				// The body text is returned only when the caller asked for it and the status is
				// 200.
				if (mReturnResponses && nCode == 200) {
					resultJSON.put("response", body);
				}
				setResponseHeader(resultJSON,response.getAllHeaders());
				success = true;
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			JSONObject json = null;
			try {
				// Only the body of a 200 answer becomes the config; a non-JSON body yields null,
				// which updateConfig ignores.
				json = new JSONObject(body);
			} catch (JSONException e) {
				json = null;
			}
			
			JallaTixConfigureModule.getInstance().updateConfig(nCode == 200 ? json : null);
		}
		
		// 1 when the body was read and headers recorded, otherwise 9, including a null response.
		notifyResponse((success == true) ? 1 : 9,resultJSON);
	}
}
