package com.elrivo.adwoad;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's settings and state, and the requests for ads.
 */
public final class AdConfig {
	static byte headerFlag = 0;
	static byte platformId = 1;
	static byte fsFlag = 0;
	static String appKey = null;
	static int[] adSpaceIds = new int[0];

	static int cacheMode = 0;
	static String cachePath = null;
	static String mediaCacheDir = null;
	static String albumDir = null;
	static int maxCacheFiles = 20;

	static float density = 1.0f;
	/** In density-independent pixels. */
	static int screenWidth = 320;
	static boolean useDefaultScale = false;

	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	static String today = null;
	static Map adShowCounts = new HashMap();
	static int dailyShowLimit = 0;
	static int dailyLimitReached = 0;

	static String statsTag = null;
	static String statsCode = null;
	static char[] uploadKey = "image".toCharArray();
	static String uploadParam = "slot";

	/** The ad server's address; no ad is asked for while it is not set. */
	private static String serverUrl = null;

	public static void setServerUrl(String url) {
		serverUrl = url;
	}

	/** The ad spaces a list of full-screen ads is asked for (AdDisplay.setAdType(1)). */
	public static void setAdSpaceIds(int[] ids) {
		adSpaceIds = ids;
	}

	/** The most full-screen ads shown a day; 0, the default, sets no limit. */
	public static void setDailyShowLimit(int limit) {
		dailyShowLimit = limit;
	}

	/**
	 * Sets the publisher id, the test mode and the media folders, and starts the cache cleaner: each
	 * ad view (AdDisplay, AdwoAdView) does this first.
	 */
	static void init(Context context, String pid, boolean testMode) {
		appKey = pid;
		AdDisplay.testMode = testMode;
		mediaCacheDir = Environment.getExternalStorageDirectory() + "/adwo/";
		albumDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/";
		new Thread(new CacheCleaner(context)).start();
	}

	/**
	 * Asks the ad server for a full-screen ad, or for a list of them when adType is 1. Gives the
	 * parsed ads, an error among them, or null when the server could not be reached.
	 */
	static ArrayList fetchAds(Context context, int adType) {
		byte[] answer = ask(context, adType == 1 ? 2 : 1);
		if (answer == null)
			return null;
		if (adType == 1)
			return AdwoProtocol.entryFSParser(answer);
		ArrayList ads = new ArrayList();
		ads.add(AdwoProtocol.fsparser(answer));
		return ads;
	}

	/** Asks the ad server for a banner. Gives the parsed ad, or its error, or null when the server could not be reached. */
	static AdRequest fetchBanner(Context context) {
		byte[] answer = ask(context, 0);
		return answer == null ? null : AdwoProtocol.parser(answer);
	}

	/**
	 * Sends the ad server a request with the device's values: message 0 asks for a banner
	 * (reqCompose), 1 for a full-screen ad and 2 for a list of them (reqFSCompose). Gives the
	 * answer, or null when the server could not be reached or answered nothing.
	 */
	private static byte[] ask(Context context, int message) {
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			density = dm.density;
			screenWidth = (int) (dm.widthPixels / dm.density);
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = tm.getNetworkOperator();
			short mcc = 0;
			short mnc = 0;
			if (operator != null && operator.length() > 3) {
				mcc = Short.parseShort(operator.substring(0, 3));
				mnc = Short.parseShort(operator.substring(3));
			}
			// 1: wifi, 2: mobile, 0: none
			byte connectionType = 0;
			NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (network != null)
				connectionType = (byte) (network.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2);
			Location location = null;
			try {
				location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} catch (Exception e) {
				// no location permission or provider
			}
			String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			// os 1 is Android, locale 0 Chinese and 1 any other
			byte locale = (byte) (Locale.getDefault().getLanguage().equals("zh") ? 0 : 1);
			byte[] lastAd = AdwoProtocol.intToByteArray(AdStorage.lastMatchedAdId);
			String agent = System.getProperty("http.agent");
			byte[] device = deviceId == null ? null : deviceId.getBytes();
			double latitude = location == null ? 0 : location.getLatitude();
			double longitude = location == null ? 0 : location.getLongitude();
			byte[] request = message == 0
					? AdwoProtocol.reqCompose((byte) 0, (byte) 1, locale, (byte) 0, (byte) 1, AdDisplay.testMode, lastAd, agent,
							device, connectionType, null, (short) dm.widthPixels, (short) dm.heightPixels, mcc, mnc, null,
							dm.density, null, null, null, null, (byte) tm.getPhoneType(), (byte) 1, location != null, latitude,
							longitude, context.getPackageName(), new HashMap(), new HashMap(), new HashMap())
					: AdwoProtocol.reqFSCompose((byte) message, (byte) 1, locale, (byte) 0, (byte) 1, AdDisplay.testMode, lastAd,
							agent, device, connectionType, null, (short) dm.widthPixels, (short) dm.heightPixels, mcc, mnc, null,
							dm.density, null, null, null, null, (byte) tm.getPhoneType(), (byte) 1, location != null, latitude,
							longitude, context.getPackageName(), new HashMap(), new HashMap(), new HashMap(), 0);

			HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			byte[] answer = AdStorage.read(connection.getInputStream());
			connection.disconnect();
			return answer.length == 0 ? null : answer;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
