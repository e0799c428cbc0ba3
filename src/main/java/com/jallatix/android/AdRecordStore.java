package com.jallatix.android;

import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

/**
 * The click records AdJsBridge.clickAd saves, one file per package:
 * <external storage>/JallaTix/Track/<JallaTixURIUtility.encrypt(package)>; the log of the ad web views and
 * their banner's animations.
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

	static void logDebug(Class<?> source, String text) {
		Log.d(source.getSimpleName(), text);
	}

	static void logError(Class<?> source, String text) {
		Log.e(source.getSimpleName(), String.valueOf(text));
	}

	/**
	 * The animations of the banner type (the word banner's, 68, is the one there is).
	 */
	static AnimationProvider getAnimationProvider(int type) {
		return new AnimationProvider();
	}
}
