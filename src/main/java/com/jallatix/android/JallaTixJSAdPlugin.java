/*
 * Bridges script calls into native ad handling: execute matches the action name and parses args as
 * JSON. Request actions submit a JallaTixAdvRequest to TaskScheduler or start a JallaTixResQueue.
 * Event-style actions pack an AdvItem, dispatch it through AdObserverRegistry by slot id, and then
 * answer STATUS_OK. ParsePIDToken transforms bytes and returns them through the callback. Unknown
 * actions answer STATUS_INVALID_ACTION, and any exception, including a missing required key,
 * answers STATUS_ERROR.
 */
package com.jallatix.android;

import android.content.Context;
import android.util.Base64;

import com.cydenia.TaskScheduler;
import com.cydenia.http.HttpTask;
import com.cydenia.util.AdObserverRegistry;
import com.cydenia.util.Rc4Utils;
import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.PluginBase;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JallaTixJSAdPlugin extends PluginBase {
	
	public JallaTixJSAdPlugin() {
		
	}
	
	@Override
	public void init(Context context) {
		super.init(context);

		
	}
	
	@Override
	public void execute(String action, String args, CydeNiaCallbackContext callbackContext) {
		try {
			if ("sendAdvRequest".equals(action)) {
				JSONObject params = new JSONObject(args);
				
				// Required keys use get*, so a missing one throws and yields STATUS_ERROR;
				// responseHeaders and charset are optional, and charset defaults to "UTF-8".
				String slotId = params.getString("slotId");
				String url = params.getString("url");
				JSONObject headers = params.getJSONObject("head");
				String postData = params.getString("data");		
				int priorityLevel = params.getInt("priorityLevel");
				boolean isNeedResponse = params.getBoolean("isNeedResponse");
				int timeOut = params.getInt("timeOut");
				JSONObject responseHeaders = HttpTask.getResponseHeader(params.optJSONArray("responseHeaders"));
				String encode = params.optString("charset", "UTF-8");
				
				JallaTixAdvRequest task = new JallaTixAdvRequest(callbackContext, slotId, url, headers, 
						postData, priorityLevel, isNeedResponse, timeOut, responseHeaders, encode);
				
				TaskScheduler.getInstance().submit(task);
				
				
			} else if ("sendResQueue".equals(action)) {
				// args is an array whose element 0 is a string and element 1 an object, both
				// passed to the queue.
				JSONArray jsonArray = new JSONArray(args);
				JallaTixResQueue task = new JallaTixResQueue(callbackContext, 
						jsonArray.getString(0), jsonArray.getJSONObject(1));
				task.start();
			} else if ("eventTrigger".equals(action)) {
				JSONArray jsonArray = new JSONArray(args);
				
				JallaTixEnviroment.AdvItem adItem = new JallaTixEnviroment.AdvItem();
				
				// Only a four-element array also carries a JSON object at index 3; any other
				// length takes the else branch and leaves mJsonData null.
				if (jsonArray.length() == 4) {
					adItem.mAction = JallaTixEnviroment.ADMsg.MSG_ADV_EVENT;
					adItem.mSlotId = jsonArray.getString(0);
					adItem.mData = jsonArray.getInt(1); //事件
					adItem.mMessage = jsonArray.optString(2);
					adItem.mJsonData = jsonArray.optJSONObject(3);
					adItem.mCallback = callbackContext;
				} else {
					adItem.mAction = JallaTixEnviroment.ADMsg.MSG_ADV_EVENT;
					adItem.mSlotId = jsonArray.getString(0);
					adItem.mData = jsonArray.getInt(1); //事件
					adItem.mMessage = jsonArray.optString(2);
					adItem.mCallback = callbackContext;
				}
								
				AdObserverRegistry.getInstance().dispatch(adItem.mSlotId, adItem);
				// The status is sent right after dispatch, whatever the observers do with the
				// item.
				callbackContext.sendResult(STATUS_OK);			
			} else if ("ParsePIDToken".equals(action)) {
				JSONObject params = new JSONObject(args);
				String value = params.getString("value");
				String key = params.getString("key");
				
				// The first byte is kept and XORed into each later byte. Bytes from index 3 on
				// then go through RC4 with the key's bytes in the platform default charset, and
				// the first three XORed bytes are put back in front. Example: decoded [5, 7, 9,
				// 10] becomes [5, 2, 12, 15]. The tail [15] goes through RC4, and the reply is [5,
				// 2, 12, RC4 output].
				byte[] pidArray = Base64.decode(value, Base64.DEFAULT);
  
                int var = pidArray[0];
                byte[] midArray = new byte[pidArray.length];
                 
                midArray[0] = pidArray[0];
                 
                for (int i = 1; i < pidArray.length; i++) {
                    midArray[i] = (byte)(pidArray[i] ^ var);
                }
                 
                // Fewer than three decoded bytes make this size negative and throw, and an empty
                // array already fails at pidArray[0]; both end in STATUS_ERROR.
                byte[] decode = new byte[midArray.length-3];
                for (int i = 0; i < decode.length; i++) {
                    decode[i] = midArray[i+3];
                }
                 
                decode = Rc4Utils.crypt(key.getBytes(), decode);
                
                byte[] result = new byte[decode.length + 3];
                for (int i = 0; i < 3; i++) {
                    result[i] = midArray[i];
                }
                for (int i = 0; i < decode.length; i++) {
                    result[i+3] = decode[i];
                }
                JSONArray value1 = new JSONArray();
                for (byte b : result) {
                	// Masked so each byte is sent as an unsigned value from 0 to 255.
                	value1.put(b & 0xFF);
                }
                callbackContext.sendCallbackValue(1, value1);
			} else if ("noticeAdContent".equals(action)) {
				JSONArray jsonArray = new JSONArray(args);
				
				String slotId = jsonArray.getString(0);
				Object data = jsonArray.get(1);
				
				JallaTixEnviroment.AdvItem adItem = new JallaTixEnviroment.AdvItem();
				adItem.mAction = JallaTixEnviroment.ADMsg.MSG_ADV_CONTENT;
				adItem.mSlotId = slotId;
				adItem.mData = data;
				adItem.mCallback = callbackContext;
				
				AdObserverRegistry.getInstance().dispatch(adItem.mSlotId, adItem);
				callbackContext.sendResult(STATUS_OK);
			} else if ("bindAdView".equals(action)) {
				JSONArray jsonArray = new JSONArray(args);
				
				JallaTixEnviroment.AdvItem adItem = new JallaTixEnviroment.AdvItem();
				adItem.mAction = JallaTixEnviroment.ADMsg.MSG_ADV_BIND;
				adItem.mSlotId = jsonArray.getString(0);
				adItem.mData = jsonArray.getString(1);
				adItem.mCallback = callbackContext;

				AdObserverRegistry.getInstance().dispatch(adItem.mSlotId, adItem);
				callbackContext.sendResult(STATUS_OK);
			} else if ("noticeSDK".equals(action)) {
				JSONObject params = new JSONObject(args);
				
				JallaTixEnviroment.AdvItem adItem = new JallaTixEnviroment.AdvItem();
				adItem.mAction = JallaTixEnviroment.ADMsg.MSG_ADV_EVENT;
				
				// The slot id sits in a nested "params" object; the whole args object travels as
				// mJsonData, and mData stays null.
				String slotId = params.getJSONObject("params").getString("slotId");
				
				adItem.mSlotId = slotId;
				adItem.mJsonData = params;
				adItem.mCallback = callbackContext;
				
				AdObserverRegistry.getInstance().dispatch(adItem.mSlotId, adItem);
				callbackContext.sendResult(STATUS_OK);
			} else {
				callbackContext.sendResult(STATUS_INVALID_ACTION);
			}
		} catch (Exception e) {
			callbackContext.sendResult(STATUS_ERROR);
		}
		
	}

}
