package com.baidu.mobads;

import android.content.Context;

/**
 * Stand-in of the Baidu ads SDK's app settings: the app id (sid) and secret its ads are asked for with
 * (the secret is taken and not kept). With no app id there is no ad.
 */
public class AdView {
	static String appSid;

	public static void setAppSid(Context context, String sid) {
		appSid = sid;
	}

	public static void setAppSec(Context context, String sec) {
	}

	static boolean hasAd() {
		return appSid != null && appSid.length() > 0;
	}
}
