/*
 * Connects JavaScript to the shared VersionManager and to the ad observer registry. Each action
 * reads a JSON array of arguments. versionUpdate records a version together with a second string,
 * and loadResult dispatches a boolean under the name "CydeNiaPluginManager". inBlackList replies
 * with the inverse of isUsable, and the two getters reshape stored version data into JSON objects.
 * JSON errors become STATUS_ERROR.
 */
package com.cydenia.plugin;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cydenia.VersionManager;
import com.cydenia.util.AdObserverRegistry;

public class VersionPlugin extends PluginBase {

	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void execute(String action, String param, CydeNiaCallbackContext callbackContext) {
		try {
			JSONArray params = new JSONArray(param);
			if ("versionUpdate".equals(action)) {
				VersionManager.peekInstance().addVersion(params.getString(0), params.getString(1));
				callbackContext.sendResult(STATUS_OK);
			} else if ("loadResult".equals(action)) {
				AdObserverRegistry.getInstance().dispatch("CydeNiaPluginManager", params.getBoolean(0));
				callbackContext.sendResult(STATUS_OK);
			} else if ("inBlackList".equals(action)) {
				// true means the version is not usable.
				callbackContext.sendCallbackValue(OK, !VersionManager.peekInstance().isUsable(params.getString(0)));
			} else if ("getVersionList".equals(action)) {
				JSONArray result = new JSONArray();
				// 取得版本列表
				JSONArray list = VersionManager.peekInstance().getVersions();
				// A null or empty list sends an empty array.
				if ((list != null) && (list.length() > 0)) {
					for (int i = 0, s = list.length(); i < s; i++) {
						// Each entry must be an array of a version string and an integer state.
						// For example, ["1.2", 0] becomes {"ver":"1.2","state":0}. One malformed
						// entry fails the whole call with STATUS_ERROR.
						JSONArray item = list.getJSONArray(i);
						JSONObject info = new JSONObject();
						info.put("ver", item.getString(0));
						info.put("state", item.getInt(1));
						result.put(info);
					}
				}
				// 发送回JS
				callbackContext.sendCallbackValue(OK, result);
			} else if ("getVersionInfo".equals(action)) {
				String version = params.getString(0);
				String url = VersionManager.peekInstance().getPref(version);
				// A null or empty stored URL is treated as an unknown version and gets
				// STATUS_FAIL, and its state is not looked up.
				if (TextUtils.isEmpty(url)) {
					// 没取到配置
					callbackContext.sendResult(STATUS_FAIL);
				} else {
					int state = VersionManager.peekInstance().getVersionState(version);
					JSONObject info = new JSONObject();
					// 版本号
					info.put("ver", version);
					// 入口URL
					info.put("url", url);
					// 版本状态
					info.put("state", state);
					callbackContext.sendCallbackValue(OK, info);
				}
			} else {
				callbackContext.sendResult(STATUS_INVALID_ACTION);
			}
		} catch (JSONException e) {
			// Missing or mistyped arguments end here as STATUS_ERROR.
			callbackContext.sendResult(STATUS_ERROR);
		}
	}
}
