package com.jallatix.android;

import org.json.JSONObject;

/**
 * @desc
 * maily for JallaTixConfigRequest for use
 */
final class JallaTixConfigModule {
	private JSONObject mConfigMap;
	private static JallaTixConfigModule sInstance = null;
	
	/**
	 * get instance of this class
	 * @return the object
	 */
	public static JallaTixConfigModule getInstance() {
		if (sInstance == null) {
			sInstance = new JallaTixConfigModule();
		}
		return sInstance;
	}
	
	public void destroy() {
		mConfigMap = null;
		// The next getInstance builds a fresh instance with no config; references to the old one
		// see a null map.
		sInstance = null;
	}
	
	private JallaTixConfigModule() {
		
	}
	
	/**
	 * update config
	 * @param newMap ;the new configuration
	 */
	public void updateConfig(JSONObject newMap) {
		// A null map is ignored, so a failed parse keeps the previous config.
		if (newMap != null) {
			mConfigMap = newMap;
		}
	}
	
	/**
	 * get value of key
	 */
	public Object getValue(String key) {
		if (mConfigMap != null) {
			// Absent keys give null, the same as when no config is loaded.
			return mConfigMap.opt(key);
		}
		return null;
	}
}
