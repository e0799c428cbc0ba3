package com.jallatix.android;

import android.content.Context;

import com.cydenia.DeviceInfo;

/**
 * The device values the word banner's ad requests carry: the screen's width in pixels, and DeviceInfo's
 * device id and IMEI.
 */
final class JallaTixDeviceInfo {

	static int screenWidth;

	static String deviceID;

	static String imei;

	static void init(Context context) {
		DeviceInfo info = DeviceInfo.getInstance(context);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		deviceID = info.getDeviceId();
		imei = info.getImei();
	}
}
