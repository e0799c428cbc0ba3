/*
 * Stores and reads string key/value pairs for JavaScript in a private SharedPreferences file named
 * after the class's simple name. init opens the store and destroy drops it, so execute works only
 * between those two calls. Arguments arrive as a JSON array: writeKeyValue takes the key and then
 * the value, and readValueByKey takes the key.
 */
package com.cydenia.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用户偏好存储插件。
 */
public final class PreferencePlugin extends PluginBase {

	/**
	 * 用户偏好存储器。
	 */
	private SharedPreferences preferences;

	@Override
	public final void init(Context context) {
		super.init(context);
		// 初始化偏好存储器
		preferences = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
	}

	@Override
	public final void destroy() {
		preferences = null;
		super.destroy();
	}

	@Override
	public final void execute(String action, String param, CydeNiaCallbackContext callbackContext) {
		try {
			// Writes use commit, which is synchronous, and its boolean decides OK or FAIL. A read
			// of an absent key passes null to sendCallbackText.
			JSONArray params = new JSONArray(param);
			// 检查"action"
			if ("writeKeyValue".equals(action)) {
				// 把字符串存起来
				if (preferences.edit().putString(params.getString(0), params.getString(1)).commit()) {
					// 写入成功！
					callbackContext.sendResult(STATUS_OK);
				} else {
					// 写入失败~~~
					callbackContext.sendResult(STATUS_FAIL);
				}
			} else if ("readValueByKey".equals(action)) {
				// 把之前存储的一个字符串值取出来
				callbackContext.sendCallbackText(OK, preferences.getString(params.getString(0),
						null));
			} else {
				callbackContext.sendResult(STATUS_INVALID_ACTION);
			}
		} catch (JSONException e) {
			// Only JSON errors, such as missing arguments, are turned into STATUS_ERROR here.
			callbackContext.sendResult(STATUS_ERROR);
		}
	}
}
