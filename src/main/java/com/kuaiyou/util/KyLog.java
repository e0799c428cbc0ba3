package com.kuaiyou.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cydenia.DeviceInfo;

/**
 * The SDK's log and the device and app values its reports carry (the device values are DeviceInfo's).
 */
public class KyLog {
	public static final String TAG = "galribex";
	/** The SDK's version, sent with the config requests and the reports. */
	public static int sdkVersion = 1;

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/** The screen's width and height, in pixels or else in density-independent pixels. */
	public static int[] getScreenSize(Context context, boolean inPixels) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float scale = inPixels ? 1 : metrics.density;
		return new int[] { (int) (metrics.widthPixels / scale), (int) (metrics.heightPixels / scale) };
	}

	public static String getDeviceId(Context context) {
		return DeviceInfo.getInstance(context).getDeviceId();
	}

	public static String getServiceProvider(Context context) {
		return DeviceInfo.getInstance(context).getOperators();
	}

	public static String getNetType(Context context) {
		return DeviceInfo.getInstance(context).getNetworkType();
	}

	public static String getAppName(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
