package com.jallatix.android;

import android.os.Environment;

import java.io.File;

import org.json.JSONObject;

/**
 * The click records AdJsBridge.clickAd saves, one file per package:
 * <external storage>/JallaTix/Track/<JallaTixURIUtility.encrypt(package)>.
 */
final class AdRecordStore {

	/**
	 * The record of a package, null when there is none; remove deletes it once read.
	 */
	static JSONObject getRecord(String packageName, boolean remove) {
		File file = new File(Environment.getExternalStorageDirectory(), "JallaTix/Track/" + JallaTixURIUtility.encrypt(packageName));
		try {
			JSONObject record = new JSONObject(JallaTixFileUtility.readStringFromFile(file));
			if (remove) {
				file.delete();
			}
			return record;
		} catch (Exception e) {
			return null;
		}
	}
}
