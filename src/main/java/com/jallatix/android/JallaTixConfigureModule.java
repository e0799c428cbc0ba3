package com.jallatix.android;

import org.json.JSONObject;

/**
 * @desc
 * maily for JallaTixConfigRequest for use
 */
final class JallaTixConfigureModule {
	private JSONObject mConfigMap;
	private static JallaTixConfigureModule sInstance = null;
	
	/**
	 * get instance of this class
	 * @return the object
	 */
	public static JallaTixConfigureModule getInstance() {
		if (sInstance == null) {
			sInstance = new JallaTixConfigureModule();
		}
		return sInstance;
	}
	
	public void destroy() {
		mConfigMap = null;
		// The next getInstance builds a fresh instance with no config; references to the old one
		// see a null map.
		sInstance = null;
	}
	
	private JallaTixConfigureModule() {
		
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
	
	/**
	 * The address of the server named by key, as the config holds it; null when it holds none.
	 */
	public String getSVRUrl(String key) {
		Object url = getValue(key);
		return url == null ? null : url.toString();
	}
}
