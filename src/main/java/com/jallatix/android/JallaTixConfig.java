/*
 * Acts as a plugin that takes an action name and JSON argument text. sendConfigRequest queues an
 * HTTP config request whose answer arrives later through the callback; updateConfig hands the JSON
 * to the shared configure module and answers at once.
 */
package com.jallatix.android;

import android.content.Context;

import com.cydenia.TaskScheduler;
import com.cydenia.http.HttpTask;
import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.PluginBase;

import org.json.JSONObject;

/**
 * @desc
 * this class is js plugin ,maily for 
 * sendConfigRequest: the callback js use this send message to server
 * updateConfig: update the config
 */
public class JallaTixConfig extends PluginBase {
	
	@Override
	public void init(Context context) {
		super.init(context);
	}
	
	@Override
	public void execute(String action, String args, CydeNiaCallbackContext callbackContext) {
		try
		{
			// args is parsed before the action is checked, so malformed JSON gives STATUS_ERROR
			// even for an unknown action.
			JSONObject params = new JSONObject(args);
			if ("sendConfigRequest".equals(action)) {
				// url, head, data, priorityLevel, isNeedResponse and timeOut are required and
				// throw if missing; responseHeaders is optional and charset defaults to UTF-8. No
				// result is sent here, the task reports back through callbackContext.
				JallaTixConfigRequest task = new JallaTixConfigRequest(callbackContext,params.getString("url"), 
							params.getJSONObject("head"), params.getString("data"),params.getInt("priorityLevel"), 
							params.getBoolean("isNeedResponse"),params.getInt("timeOut"), 
							HttpTask.getResponseHeader(params.optJSONArray("responseHeaders")),params.optString("charset", "UTF-8"));
				TaskScheduler.getInstance().submit(task);
				
			} else if ("updateConfig".equals(action)) {
				JallaTixConfigureModule.getInstance().updateConfig(params);
				callbackContext.sendResult(STATUS_OK);
			} else {
				// Do not support the method
				callbackContext.sendResult(STATUS_INVALID_ACTION);
			}
		}catch(Exception e)
		{
			callbackContext.sendResult(STATUS_ERROR);
		}
	}
}
