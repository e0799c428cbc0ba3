package com.galribex.common;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.kuaiyou.util.KyLog;

/**
 * The aggregator's log, the device values its config requests carry, and the addresses it asks and
 * reports to. The config server has no default address: the app points it with setConfigUrl. The report
 * server is the one the config names ("extra.report", setReportUrl).
 */
public class AdLog {
	/** The share of resets that put the fill ration first (the config's "afp" / 100), drawn out of adFillBase. */
	public static double adFillRate = 0;
	public static int adFillBase = 100;
	/** The channels the report server knows; the app names its own in the meta-data AdView_CHANNEL. */
	public static String[] channels = { "GOOGLEPLAY", "HUAWEI", "XIAOMI", "OPPO", "VIVO", "TENCENT", "BAIDU", "360" };

	/** The config requests of each form: key, SDK version, simulator flag, "china" or "foreign", SDK version. */
	public static String instlConfigUrlFormat;
	public static String spreadConfigUrlFormat;
	public static String bannerConfigUrlFormat;
	/** The app report: key, device id, model, OS version, resolution, operator, network, channel, platform, time, SDK and config versions. */
	public static String appReportUrl;
	public static String spreadAppReportUrl;
	/** Clicks and impressions: key, network id, type, device id, country code, app version, simulator flag, device id, time, SDK and config versions. */
	public static String instlClickUrl;
	public static String instlImpressionUrl;
	public static String spreadClickUrl;
	public static String spreadImpressionUrl;
	public static String bannerClickUrl;
	public static String bannerImpressionUrl;

	public static void setConfigUrl(String url) {
		String query = "?key=%s&sdk=%s&simulator=%s&location=%s&version=%s";
		instlConfigUrlFormat = url + "/instl" + query;
		spreadConfigUrlFormat = url + "/spread" + query;
		bannerConfigUrlFormat = url + "/banner" + query;
	}

	public static void setReportUrl(String url) {
		String query = "&key=%s&device=%s&model=%s&os=%s&resolution=%s&operator=%s&net=%s&channel=%s&platform=%s&time=%s&sdk=%s&config=%s";
		appReportUrl = url + "/app?form=instl" + query;
		spreadAppReportUrl = url + "/app?form=spread" + query;
		query = "&key=%s&nid=%s&type=%s&device=%s&cc=%s&appver=%s&simulator=%s&uuid=%s&time=%s&sdk=%s&config=%s";
		instlClickUrl = url + "/click?form=instl" + query;
		instlImpressionUrl = url + "/impression?form=instl" + query;
		spreadClickUrl = url + "/click?form=spread" + query;
		spreadImpressionUrl = url + "/impression?form=spread" + query;
		bannerClickUrl = url + "/click?form=banner" + query;
		bannerImpressionUrl = url + "/impression?form=banner" + query;
	}

	public static long getTimeStamp() {
		return System.currentTimeMillis();
	}

	public static void log(String msg) {
		Log.d(KyLog.TAG, String.valueOf(msg));
	}

	public static void logDebug(String msg) {
		Log.d(KyLog.TAG, String.valueOf(msg));
	}

	public static void logInfo(String msg) {
		Log.i(KyLog.TAG, String.valueOf(msg));
	}

	public static void logError(String msg, Throwable e) {
		Log.e(KyLog.TAG, msg, e);
	}

	public static void logWarning(String msg, Throwable e) {
		Log.w(KyLog.TAG, msg, e);
	}

	public static String getDeviceID(Object context) {
		return KyLog.getDeviceId((Context) context);
	}

	public static int getScreenWidth(Object context) {
		return KyLog.getScreenSize((Context) context, true)[0];
	}

	public static int getScreenHeight(Object context) {
		return KyLog.getScreenSize((Context) context, true)[1];
	}

	/** 1 on an emulator. */
	public static int getSimulatorFlag(Object context) {
		return Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.endsWith("sdk") ? 1 : 0;
	}

	/** Outside China, by the country of the device's locale. */
	public static boolean isLocationForeign(Object context) {
		return !"CN".equals(((Context) context).getResources().getConfiguration().locale.getCountry());
	}
}
