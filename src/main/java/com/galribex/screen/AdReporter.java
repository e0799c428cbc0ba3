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

/**
 * Collects device and app details and sends report pings as fire-and-forget HTTP GETs. Most
 * callers go through the shared instance from getInstance().
 */
public class AdReporter {
	public static int appVersion;
	public static String bundle;
	public boolean beReported;
	public static Context context;

	public String appName;

	private String keyAdView;
	
	public static String keyDev = new String("000000000000000");
	public String typeDev;
	public String osVer;
	public String resolution;

	public String servicePro;
	public String netType;
	public String channel;
	public String platform;
	private static AdReporter instance = null;
	public ScheduledExecutorService scheduler;
	private AdInstlInterface instlInterface;
	private AdSpreadInterface spreadInterface;
	private SoftReference adInstlMgr;
	private SoftReference adSpreadMgr;

	/**
	 * These defaults stay in the reports until getAppInfo() replaces them. The single-thread
	 * scheduler sends pings one at a time, in the order they were submitted.
	 */
	private AdReporter() {
		this.keyAdView = "";

		this.adInstlMgr = null;
		this.adSpreadMgr = null;
		this.beReported = false;

		this.typeDev = new String("SDK");
		this.osVer = new String("2.1-update1");
		this.resolution = new String("320*480");
		this.servicePro = new String("46000");
		this.netType = new String("2G/3G");
		this.channel = new String("unknown");
		this.platform = new String("android");
		this.scheduler = Executors.newScheduledThreadPool(1);
	}

	/**
	 * Creates a separate reporter that getInstance() does not return. Static fields such as keyDev
	 * stay shared with every other reporter.
	 */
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
		PackageManager localPackageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		String activityName = context.getClass().getName();
		String ret = "";
		try {
			// Flag 128 is PackageManager.GET_META_DATA. Without it, metaData is not filled in.
			ActivityInfo localBundle1 = localPackageManager
					.getActivityInfo(new ComponentName(packageName,
							activityName), 128);
			Bundle localBundle2;
			if (localBundle1 != null
					&& (localBundle2 = localBundle1.metaData) != null) {
				ret = localBundle2.getString("AdView_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException localNameNotFoundException1) {
		}
		// Application meta-data is read second. Whenever it holds the key, it overwrites the value
		// read from the activity.
		try {
			Bundle localBundle3 = localPackageManager.getApplicationInfo(
					packageName, 128).metaData;
			if (localBundle3 != null) {
				ret = localBundle3.getString("AdView_CHANNEL", ret);
			}
		} catch (PackageManager.NameNotFoundException localNameNotFoundException2) {
		}

		if ((ret == null) || (ret.length() == 0))
			return "OTHER";

		int i;
		// The value must exactly equal (case-sensitively) one of AdLog.channels; otherwise "OTHER"
		// is returned.
		for (i = 0; (i < AdLog.channels.length)
				&& (ret.compareTo(AdLog.channels[i]) != 0); ++i)
			;

		if (i >= AdLog.channels.length)
			return "OTHER";
		return ret;
	}

	/**
	 * Returns null when there is no shared instance or no manager has been set. Even a non-null
	 * result may yield null from get() after the manager is collected.
	 */
	public static SoftReference getAdInstlManager() {
		return ((instance != null) && (instance.adInstlMgr != null)) ? instance.adInstlMgr
				: null;
	}

	public static SoftReference getAdSpreadManager() {
		return ((instance != null) && (instance.adSpreadMgr != null)) ? instance.adSpreadMgr
				: null;
	}

	public static AdReporter getInstance() {
		if (instance == null) {
			instance = new AdReporter();

		}
		return instance;
	}

	/**
	 * Sends at most once per reporter. paramBoolean selects the spread template instead of the
	 * interstitial one. The argument order must match the placeholders in both templates.
	 */
	public void appReport(String paramString, boolean paramBoolean) {
		if (this.beReported)
			return;
		AdLog.logDebug("reportReport");

		String str1 = AdLog.appReportUrl;
		if (paramBoolean) {
			str1 = AdLog.spreadAppReportUrl;
		}
		str1 = String.format(
				str1,
				new Object[] { paramString, keyDev, typeDev, osVer, resolution,
						servicePro, netType, channel, platform,
						Long.valueOf(AdLog.getTimeStamp()),
						Integer.valueOf(KyLog.sdkVersion),
						Integer.valueOf(AdInstlConfigManager.configVer) });

		scheduler.schedule(new PingUrlRunnable(str1), 0L, TimeUnit.SECONDS);
		this.beReported = true;
	}

	/**
	 * paramInt1 0 reports an interstitial click and 1 a spread click. Other values send nothing.
	 */
	public void countClick(int paramInt1, String paramString, int paramInt2) {
		if (paramInt1 == 0) {
			countReport(AdLog.instlClickUrl, paramString, paramInt2);
			AdInstlManager localObject = (AdInstlManager) adInstlMgr.get();
			localObject.AdClicked();
		} else if (paramInt1 == 1) {
			countReport(AdLog.spreadClickUrl, paramString, paramInt2);
		}
	}

	public void countImpression(int paramInt1, String paramString, int paramInt2) {
		if (paramInt1 == 0) {
			countReport(AdLog.instlImpressionUrl, paramString, paramInt2);

			if (getInstlInterface() == null)
				return;
			getInstlInterface().onDisplayAd();
		} else if (paramInt1 == 1) {
			countReport(AdLog.spreadImpressionUrl, paramString, paramInt2);

			if (getSpreadInterface() == null)
				return;
			getSpreadInterface().onAdDisplayAd();
		}
	}

	/**
	 * Arguments are positional, so keyDev fills two slots and "+86" is fixed. The order must match
	 * every click and impression URL template.
	 */
	public void countReport(String paramString1, String paramString2,
			int paramInt) {
		String str = String.format(paramString1, new Object[] { keyAdView,
				paramString2, Integer.valueOf(paramInt), keyDev, "+86",
				Integer.valueOf(appVersion),
				Integer.valueOf(AdInstlConfigManager.mSimulator), keyDev,
				Long.valueOf(AdLog.getTimeStamp()), Integer.valueOf(KyLog.sdkVersion),
				Integer.valueOf(AdInstlConfigManager.configVer) });

		this.scheduler.schedule(new PingUrlRunnable(str), 0L, TimeUnit.SECONDS);
	}

	public void getAppInfo(Context paramContext) {
		// With a null context, the defaults and any earlier values are kept.
		if (paramContext == null) {
			return;
		}
		context = paramContext;

		int[] arrayOfInt = KyLog.getScreenSize(paramContext, true);
		keyDev = KyLog.getDeviceId(paramContext);

		// Spaces are removed so the model and OS version go into the report URLs without spaces.
		this.typeDev = new String(Build.MODEL);
		this.typeDev = this.typeDev.replaceAll(" ", "");

		this.osVer = new String(Build.VERSION.RELEASE).replace(" ", "");

		// For example, a 720 by 1280 screen gives "720*1280".
		StringBuilder localStringBuilder1 = new StringBuilder(String
				.valueOf(Integer.toString(arrayOfInt[0])));
		this.resolution = localStringBuilder1.append("*")
				.append(Integer.toString(arrayOfInt[1])).toString();

		this.servicePro = KyLog.getServiceProvider(paramContext);
		this.netType = KyLog.getNetType(paramContext);
		channel = readChannel(paramContext);
		bundle = paramContext.getPackageName();
		appName = KyLog.getAppName(context);
		appVersion = KyLog.getAppVersion(context);
	}

	public AdInstlInterface getInstlInterface() {
		return this.instlInterface;
	}

	public AdSpreadInterface getSpreadInterface() {
		return getInstance().spreadInterface;
	}

	public void notifyClickAd() {
	}

	public void notifyDismissAd() {
	}

	public void notifyDisplayAd(View paramView) {
	}

	public void notifyFailedAd() {
	}

	public void notifyFailedAd(String errorStr) {
	}

	public void notifyReceiveAd(int paramInt, View paramView) {
	}

	public void reportClick(AdRation paramAdRation) {
		countClick(paramAdRation.adType, paramAdRation.networkId, paramAdRation.type);
	}

	public void reportImpression(AdRation paramAdRation) {
		countImpression(paramAdRation.adType, paramAdRation.networkId,
				paramAdRation.type);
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

	public static final class PingUrlRunnable implements Runnable {
		private String url;

		/**
		 * The URL is used as given, so it must already be fully formatted.
		 */
		public PingUrlRunnable(String paramString) {
			this.url = paramString;
		}

		@Override
		public final void run() {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = null;

			try {
				httpGet = new HttpGet(this.url);
				client.execute(httpGet);
			} catch (Exception e) {
				AdLog.logWarning("Caught Exception in PingUrlRunnable " + this.url, e);
			}
			// Runs after a successful request or a caught exception. The response body is never
			// read.
			client.getConnectionManager().shutdown();
		}
	}
}
