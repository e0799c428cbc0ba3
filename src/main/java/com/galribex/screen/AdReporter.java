/*
 * Builds tracking URLs for app launches, ad impressions and ad clicks, and sends each as a
 * background HTTP GET. getAppInfo reads device values (model, OS release, resolution, carrier,
 * network type, channel) that the later format calls insert into URL templates from AdLog; until
 * it runs, the constructor's defaults are sent. A lazily created singleton from getInstance is
 * shared with the managers, which register through soft references and listener setters. Several
 * fields are static and so are shared by every reporter. Each reporter owns a one-thread scheduler
 * that runs PingUrlRunnable jobs off the caller's thread.
 */
package com.galribex.screen;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.kuaiyou.util.KyLog;
import com.galribex.AdViewStream;
import com.galribex.interfaces.AdInstlInterface;
import com.galribex.interfaces.AdSpreadInterface;
import com.galribex.screen.interstitial.AdInstlManager;
import com.galribex.screen.spreadscreen.AdSpreadManager;
import com.galribex.common.AdLog;
import com.galribex.common.model.AdRation;

import java.lang.ref.SoftReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdReporter {
	/**
	 * Static like bundle, context and keyDev, so getAppInfo on any reporter overwrites the value
	 * seen by all of them.
	 */
	public static int appVersion;
	public static String bundle;
	/**
	 * Set by appReport after its first send, so this reporter makes no later app report.
	 */
	public boolean beReported;
	public static Context context;

	public String appName;

	private String keyAdView;
	
	/**
	 * Sent in every URL until getAppInfo replaces it with the id from KyLog.getDeviceId.
	 */
	public static String keyDev = new String("000000000000000");
	public String typeDev;
	public String osVer;
	public String resolution;

	public String servicePro;
	public String netType;
	public String channel;
	public String platform;
	private static AdReporter instance = null;
	/**
	 * One worker thread, so queued pings run one at a time in the order they were scheduled.
	 */
	public ScheduledExecutorService scheduler;
	private AdInstlInterface instlInterface;
	private AdSpreadInterface spreadInterface;
	/**
	 * Soft references let the managers be collected under memory pressure, and get() then returns
	 * null.
	 */
	private SoftReference adInstlMgr;
	private SoftReference adSpreadMgr;

	private AdReporter() {
		this.keyAdView = "";

		this.adInstlMgr = null;
		this.adSpreadMgr = null;
		this.beReported = false;

		// These defaults are sent until getAppInfo overwrites them with values read from the
		// device.
		this.typeDev = new String("SDK");
		this.osVer = new String("2.1-update1");
		this.resolution = new String("320*480");
		this.servicePro = new String("46000");
		this.netType = new String("2G/3G");
		this.channel = new String("unknown");
		this.platform = new String("android");
		this.scheduler = Executors.newScheduledThreadPool(1);
	}

	public AdReporter(AdInstlManager adViewMgr) {
		this();
		this.adInstlMgr = new SoftReference(adViewMgr);
		this.keyAdView = adViewMgr.keyAdView;
	}

	public AdReporter(AdSpreadManager adViewMgr) {
		this();
		this.adSpreadMgr = new SoftReference(adViewMgr);
		this.keyAdView = adViewMgr.keyAdView;
	}

	public AdReporter(AdViewStream stream) {
		this();
		this.keyAdView = stream.keyAdView;
	}

	/**
	 * Reads the "AdView_CHANNEL" meta-data (activity first, then application);
	 * returns "OTHER" when it is missing or not one of the known channels.
	 */
	private static String readChannel(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		// The context's class name is used as the activity. For a context that is not a registered
		// activity, the lookup throws NameNotFoundException, which is ignored, so only the
		// application meta-data counts.
		String activityName = context.getClass().getName();
		String ret = "";
		try {
			// Without GET_META_DATA, metaData is not filled in.
			ActivityInfo activityInfo = packageManager
					.getActivityInfo(new ComponentName(packageName,
							activityName), PackageManager.GET_META_DATA);
			Bundle activityMetaData;
			if (activityInfo != null
					&& (activityMetaData = activityInfo.metaData) != null) {
				ret = activityMetaData.getString("AdView_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Application meta-data is read second. Whenever it holds the key, it overwrites the value
		// read from the activity.
		try {
			Bundle applicationMetaData = packageManager.getApplicationInfo(
					packageName, PackageManager.GET_META_DATA).metaData;
			if (applicationMetaData != null) {
				ret = applicationMetaData.getString("AdView_CHANNEL", ret);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		if ((ret == null) || (ret.length() == 0))
			return "OTHER";

		int i;
		// Linear, exact, case-sensitive match against AdLog.channels, so a value that differs only
		// in case from every entry falls to "OTHER".
		for (i = 0; (i < AdLog.channels.length)
				&& (ret.compareTo(AdLog.channels[i]) != 0); ++i)
			;

		if (i >= AdLog.channels.length)
			return "OTHER";
		return ret;
	}

	/**
	 * Static, so it returns the singleton's reference and not that of a reporter built with a
	 * manager constructor. It is null when no singleton exists or no manager was set on it.
	 */
	public static SoftReference getAdInstlManager() {
		return ((instance != null) && (instance.adInstlMgr != null)) ? instance.adInstlMgr
				: null;
	}

	public static SoftReference getAdSpreadManager() {
		return ((instance != null) && (instance.adSpreadMgr != null)) ? instance.adSpreadMgr
				: null;
	}

	/**
	 * Lazily creates the shared reporter with the private constructor's defaults. Call getAppInfo
	 * on it before reporting so real device values are sent.
	 */
	public static AdReporter getInstance() {
		if (instance == null) {
			instance = new AdReporter();

		}
		return instance;
	}

	/**
	 * Sends at most once per reporter. isSpread selects the spread template instead of the
	 * interstitial one. The argument order must match the placeholders in both templates.
	 */
	public void appReport(String key, boolean isSpread) {
		if (this.beReported)
			return;
		AdLog.logDebug("reportReport");

		String url = AdLog.appReportUrl;
		if (isSpread) {
			url = AdLog.spreadAppReportUrl;
		}
		url = String.format(
				url,
				new Object[] { key, keyDev, typeDev, osVer, resolution,
						servicePro, netType, channel, platform,
						Long.valueOf(AdLog.getTimeStamp()),
						Integer.valueOf(KyLog.sdkVersion),
						Integer.valueOf(AdInstlConfigManager.configVer) });

		// The flag is set right after scheduling, and the ping runs later on the scheduler thread,
		// so a failed ping does not clear beReported.
		scheduler.schedule(new PingUrlRunnable(url), 0L, TimeUnit.SECONDS);
		this.beReported = true;
	}

	/**
	 * adType 0 reports an interstitial click and 1 a spread click. Other values send nothing.
	 */
	public void countClick(int adType, String networkId, int type) {
		// Interstitial clicks also reach the registered AdInstlManager, which forwards them to the
		// click listener. This dereferences the soft reference, so a manager must have been set
		// and not yet collected.
		if (adType == 0) {
			countReport(AdLog.instlClickUrl, networkId, type);
			((AdInstlManager) adInstlMgr.get()).AdClicked();
		} else if (adType == 1) {
			countReport(AdLog.spreadClickUrl, networkId, type);
		}
	}

	public void countImpression(int adType, String networkId, int type) {
		if (adType == 0) {
			countReport(AdLog.instlImpressionUrl, networkId, type);

			// The ping is queued before the listener check, so the impression is reported even
			// with no listener. onDisplayAd then runs on the caller's thread.
			if (getInstlInterface() == null)
				return;
			getInstlInterface().onDisplayAd();
		} else if (adType == 1) {
			countReport(AdLog.spreadImpressionUrl, networkId, type);

			if (getSpreadInterface() == null)
				return;
			getSpreadInterface().onAdDisplayAd();
		}
	}

	public void countReport(String urlFormat, String networkId,
			int type) {
		// Eleven arguments in the order the impression and click templates expect. keyDev fills
		// two of them, and a fixed "+86" string fills another.
		String url = String.format(urlFormat, new Object[] { keyAdView,
				networkId, Integer.valueOf(type), keyDev, "+86",
				Integer.valueOf(appVersion),
				Integer.valueOf(AdInstlConfigManager.mSimulator), keyDev,
				Long.valueOf(AdLog.getTimeStamp()), Integer.valueOf(KyLog.sdkVersion),
				Integer.valueOf(AdInstlConfigManager.configVer) });

		this.scheduler.schedule(new PingUrlRunnable(url), 0L, TimeUnit.SECONDS);
	}

	public void getAppInfo(Context context) {
		// A null context returns early and leaves every field as it was.
		if (context == null) {
			return;
		}
		// Stored in a static, so the latest context passed to any reporter is the one kept.
		AdReporter.context = context;

		int[] screenSize = KyLog.getScreenSize(context, true);
		keyDev = KyLog.getDeviceId(context);

		this.typeDev = new String(Build.MODEL);
		// Spaces are removed from model and release, e.g. "Pixel 4" becomes "Pixel4", because
		// HttpGet rejects a URL that holds a raw space.
		this.typeDev = this.typeDev.replaceAll(" ", "");

		this.osVer = new String(Build.VERSION.RELEASE).replace(" ", "");

		// Joins screenSize[0] and screenSize[1] with "*", e.g. 720 and 1280 give "720*1280".
		StringBuilder resolutionBuilder = new StringBuilder(String
				.valueOf(Integer.toString(screenSize[0])));
		this.resolution = resolutionBuilder.append("*")
				.append(Integer.toString(screenSize[1])).toString();

		this.servicePro = KyLog.getServiceProvider(context);
		this.netType = KyLog.getNetType(context);
		channel = readChannel(context);
		bundle = context.getPackageName();
		appName = KyLog.getAppName(context);
		appVersion = KyLog.getAppVersion(context);
	}

	public AdInstlInterface getInstlInterface() {
		return this.instlInterface;
	}

	/**
	 * Reads the field of the getInstance() singleton rather than this reporter, so only a listener
	 * set on the singleton is returned.
	 */
	public AdSpreadInterface getSpreadInterface() {
		return getInstance().spreadInterface;
	}

	/**
	 * Empty hooks that AdInstlReportManager overrides to forward to its listener.
	 */
	public void notifyClickAd() {
	}

	public void notifyDismissAd() {
	}

	public void notifyDisplayAd(View view) {
	}

	public void notifyFailedAd() {
	}

	public void notifyFailedAd(String errorStr) {
	}

	public void notifyReceiveAd(int type, View view) {
	}

	/**
	 * Unpacks the ration and routes through countClick, so a subclass's override of countClick is
	 * the one used.
	 */
	public void reportClick(AdRation ration) {
		countClick(ration.adType, ration.networkId, ration.type);
	}

	public void reportImpression(AdRation ration) {
		countImpression(ration.adType, ration.networkId,
				ration.type);
	}

	public void setAdInstlManager(AdInstlManager adViewMgr) {
		this.adInstlMgr = new SoftReference(adViewMgr);
	}

	public void setAdSpreadManager(AdSpreadManager adViewMgr) {
		this.adSpreadMgr = new SoftReference(adViewMgr);
	}

	public void setInstlInterface(AdInstlInterface instlInterface) {
		this.instlInterface = instlInterface;
	}

	public void setSpreadInterface(AdSpreadInterface spreadInterface) {
		this.spreadInterface = spreadInterface;
	}

	/**
	 * A static nested class, so a queued job holds only the URL and no reference to a reporter.
	 */
	public static final class PingUrlRunnable implements Runnable {
		private String url;

		public PingUrlRunnable(String url) {
			this.url = url;
		}

		@Override
		public final void run() {
			// A new client for each ping, and the response is never read.
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = null;

			try {
				httpGet = new HttpGet(this.url);
				client.execute(httpGet);
			} catch (Exception e) {
				// Any exception, including one from a malformed URL, is only logged, and the ping
				// is not retried.
				AdLog.logWarning("Caught Exception in PingUrlRunnable " + this.url, e);
			}
			// Runs after both success and failure, releasing the client's connections.
			client.getConnectionManager().shutdown();
		}
	}
}
