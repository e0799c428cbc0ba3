/*
 * Reads, writes and clears entries in Settings.System for JavaScript. Every action, reads
 * included, first checks that the package holds WRITE_SETTINGS. Without it the action answers
 * STATUS_FAIL before the arguments are parsed. Arguments come as a JSON array with the key first.
 * Writes and resets both go through writeSystemSetting, whose boolean result decides OK or FAIL.
 */
package com.cydenia.plugin;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 系统设置插件。读写系统设置。
 */
public final class SystemSettingsPlugin extends PluginBase {
	/**
	 * 内容解析器。
	 */
	private ContentResolver contentResolver;

	@Override
	public final void init(Context context) {
		super.init(context);
		// 初始化内容解析器
		contentResolver = context.getContentResolver();
	}

	@Override
	public final void execute(String action, String param, CydeNiaCallbackContext callbackContext) {
		try {
			// 修改系统设置是需要权限的
			if (mContext.getPackageManager().checkPermission(Manifest.permission.WRITE_SETTINGS,
					mContext.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
				// Because the check comes before the action name is inspected, even an unknown
				// action gets STATUS_FAIL rather than STATUS_INVALID_ACTION when the permission is
				// missing.
				callbackContext.sendResult(STATUS_FAIL);
				return;
			}
			JSONArray params = new JSONArray(param);
			// 检查"action"
			if ("writeKeyValue".equals(action)) {
				// 把字符串存起来
				if (writeSystemSetting(params.getString(0), params.getString(1))) {
					// 写入成功！
					callbackContext.sendResult(STATUS_OK);
				} else {
					// 写入失败~~~
					callbackContext.sendResult(STATUS_FAIL);
				}
			} else if ("readValueByKey".equals(action)) {
				String key = params.getString(0);
				// 获取指定名称的系统设置
				String value = Settings.System.getString(contentResolver, key);
				// An unset key is sent as an empty string, so JavaScript sees the same reply for
				// unset and for an empty value.
				callbackContext.sendCallbackText(OK, (value == null) ? "" : value);
			} else if ("resetValueByKey".equals(action)) {
				// 删除指定的字符串
				if (writeSystemSetting(params.getString(0), null)) {
					// 删除成功！
					callbackContext.sendResult(STATUS_OK);
				} else {
					// 删除失败~~~
					callbackContext.sendResult(STATUS_FAIL);
				}
			} else {
				callbackContext.sendResult(STATUS_INVALID_ACTION);
			}
		} catch (JSONException e) {
			// Only JSON errors are turned into STATUS_ERROR here.
			callbackContext.sendResult(STATUS_ERROR);
		}
	}

	/**
	 * 写入系统设置。
	 */
	private boolean writeSystemSetting(String key, String value) {
		// resetValueByKey reaches this method with a null value.
		return Settings.System.putString(contentResolver, key, value);
	}
}
