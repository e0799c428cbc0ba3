package com.galribex.screen;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.galribex.AdViewTargeting;
import com.galribex.common.AdLog;
import com.galribex.common.model.AdRation;
import com.galribex.common.model.AdExtraStyle;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.interfaces.AdInstlInterface;
import com.galribex.interfaces.AdSpreadInterface;

import java.lang.ref.SoftReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs config fetching and ad rotation as tasks on a scheduler. The empty methods here do nothing;
 * the tasks below call them.
 */
public class AdViewManager {

	/**
	 * Static, so all instances share it. It holds milliseconds since the epoch and is compared
	 * against in needUpdateConfig.
	 */
	public static long mLastConfigTime = 0;
	public static boolean isadFill=false;
	
	public final Activity activityReference;
	public Context context;

	public ScheduledExecutorService scheduler;

	public String keyAdView;

	public final Handler handler;

	public AdExtraStyle extra;
	public int cycleTime = 30;
	public AdInstlConfigManager adInstcfglManager;
	public AdInstlConfigManager adSpreadcfglManager;
	public boolean isSpread = false;
	public SoftReference spreadLogoDrawable = null;
	public SoftReference spreadParentView = null;
	public Drawable spreadBackgroundColor = null;
	public SoftReference superViewReference;

	public AdRation nextRation;
	public AdRation activeRation;
	
	public AdViewManager(final Activity context, final String keyAdView) {
		activityReference = context;
		this.keyAdView = keyAdView;
		this.context = context;
		this.isSpread = false;

		handler = new Handler();
	}

	public AdViewManager(final Activity context, final String keyAdView, ViewGroup spreadParent) {
		activityReference = context;
		this.keyAdView = keyAdView;
		this.context = context;
		this.isSpread = true;
		spreadParentView = new SoftReference(spreadParent);
		handler = new Handler();
	}

	/**
	 * True in EVERYTIME mode or once 1200 s have passed since mLastConfigTime. It uses >=, while
	 * fetchConfigFromServer uses >.
	 */
	public static boolean needUpdateConfig() {
		AdViewTargeting.UpdateMode updateMode = AdViewTargeting.getUpdateMode();
		if (updateMode == AdViewTargeting.UpdateMode.EVERYTIME)
			return true;
		else if (System.currentTimeMillis() - mLastConfigTime >= AdInstlConfigManager.CONFIGEXPIRETIMEOUT * 1000)
			return true;
		return false;
	}

	/**
	 * Each task holds only a SoftReference, so a queued task does not keep the manager alive. If
	 * the manager has been collected, run does nothing.
	 */
	public static final class HandleTask implements Runnable {
		private SoftReference adViewLayoutReference;

		public HandleTask(AdViewManager adViewLayout) {
			adViewLayoutReference = new SoftReference(adViewLayout);
		}

		@Override
		public final void run() {
			AdViewManager adViewLayout = (AdViewManager) adViewLayoutReference.get();
			if (adViewLayout != null) {
				adViewLayout.handle();
			}
		}
	}
	static final class RotateAdTask implements Runnable {
		private SoftReference adViewLayoutReference;
		public RotateAdTask(AdViewManager adViewLayout) {
			adViewLayoutReference = new SoftReference(adViewLayout);
		}
		@Override
		public final void run() {
			AdViewManager adViewLayout = (AdViewManager) adViewLayoutReference.get();
			if (adViewLayout != null) {
				adViewLayout.rotateAd();
			}
		}
	}
	public static final class RotatePriAdTask implements Runnable {
		private SoftReference adViewLayoutReference;
		public RotatePriAdTask(AdViewManager adViewLayout) {
			adViewLayoutReference = new SoftReference(adViewLayout);
		}
		public final void run() {
			AdViewManager adViewLayout = (AdViewManager) adViewLayoutReference.get();
			if (adViewLayout != null) {
				adViewLayout.rotatePriAd();
			}
		}
	}
	/**
	 * Fetches the config and then schedules itself again after getConfigExpiereTimeout seconds.
	 * This repeats until the manager is collected or the scheduler stops.
	 */
	static final class ConfigFetchTask  implements Runnable {
		private SoftReference adViewLayoutReference;
		public ConfigFetchTask(AdViewManager adViewLayout) {
			this.adViewLayoutReference = new SoftReference(adViewLayout);
		}

		public final void run() {
			AdViewManager adViewLayout = (AdViewManager) adViewLayoutReference
					.get();
			if (adViewLayout != null) {
				if (adViewLayout.isSpread) {
					if (adViewLayout.adSpreadcfglManager != null) {
						AdLog.logInfo("GetConfigFromServer");
						adViewLayout.adSpreadcfglManager.parseConfigurationOnOrOff(adViewLayout.adSpreadcfglManager.ConfigFromServer(1),1);
					}
					adViewLayout.fetchConfigThreadedDelayed(adViewLayout.adSpreadcfglManager.getConfigExpiereTimeout());
				} else {
					if (adViewLayout.adInstcfglManager != null) {
						AdLog.logInfo("GetConfigFromServer");
						adViewLayout.adInstcfglManager.parseConfigurationOnOrOff(adViewLayout.adInstcfglManager.ConfigFromServer(0),0);
					}
					adViewLayout.fetchConfigThreadedDelayed(adViewLayout.adInstcfglManager.getConfigExpiereTimeout());
				}
			}
		}
	}
	public static final class RequestAdTask implements Runnable {
		private SoftReference adViewLayoutReference;
		private String keyAdView;

		public RequestAdTask(AdViewManager adViewLayout,String keyAdView) {
			adViewLayoutReference = new SoftReference(adViewLayout);
			this.keyAdView = keyAdView;
		}

		@Override
		public final void run() {
			AdViewManager adViewLayout = (AdViewManager) adViewLayoutReference.get();
			if (adViewLayout == null) {
				return;
			}

			Context context = adViewLayout.context;
			if (context == null) {
				return;
			}
			if(adViewLayout.isSpread){//开屏
				if (adViewLayout.adSpreadcfglManager == null) {
					// The config manager receives the application context, so its reference never
					// points at the Activity.
					adViewLayout.adSpreadcfglManager = new AdInstlConfigManager(new SoftReference(context.getApplicationContext()),keyAdView);
				}
				adViewLayout.adSpreadcfglManager.getInternetConfig(1);
				adViewLayout.extra = adViewLayout.adSpreadcfglManager.getExtra();
			}else {
				if (adViewLayout.adInstcfglManager == null) {
					adViewLayout.adInstcfglManager = new AdInstlConfigManager(new SoftReference(context.getApplicationContext()),keyAdView);
				}
				adViewLayout.adInstcfglManager.getInternetConfig(0);
				adViewLayout.extra = adViewLayout.adInstcfglManager.getExtra();
			}

			// A null extra means there is no usable config, cached or fetched, or the total weight
			// is zero. The failure is reported and nothing further is scheduled.
			if (adViewLayout.extra == null) {
				if(adViewLayout.isSpread){
					if (AdReporter.getInstance().getSpreadInterface() != null) {
						AdReporter.getInstance().getSpreadInterface().onAdReceiveFailed("GET_CONFIG_FAILED");
					}
				}else {
					if (AdReporter.getInstance().getInstlInterface() != null) {
						AdReporter.getInstance().getInstlInterface().onReceivedAdFailed("GET_CONFIG_FAILED");
					}
				}
				return;
			}
			if (adViewLayout.extra.cycleTime > 0)
				adViewLayout.cycleTime = adViewLayout.extra.cycleTime;
			// A config that is still fresh is checked again in 10 s. An expired one is checked
			// again after the full expiry timeout.
			if (!needUpdateConfig()) {
				adViewLayout.fetchConfigThreadedDelayed(10);
			} else {
				if(adViewLayout.isSpread){
					adViewLayout.fetchConfigThreadedDelayed(adViewLayout.adSpreadcfglManager.getConfigExpiereTimeout());
				}else {
					adViewLayout.fetchConfigThreadedDelayed(adViewLayout.adInstcfglManager.getConfigExpiereTimeout());
				}
			}
			AdReporter.getInstance().appReport(keyAdView,adViewLayout.isSpread);
			// rotateAd runs on the scheduler thread, not the UI thread.
			adViewLayout.rotateAd();
		}
	}
	/**
	 * The first call, and the first after destroy, creates scheduler, a single-thread pool; later
	 * calls reuse it. fetchConfigThreadedDelayed and the rotate methods use the current one and
	 * throw NullPointerException if requestAd has not run first.
	 */
	public void requestAd(){
		if (scheduler == null)
			scheduler = Executors.newScheduledThreadPool(1);
		scheduler.schedule(new AdViewManager.RequestAdTask(this,keyAdView),0L, TimeUnit.SECONDS);
	}

	public void fetchConfigThreadedDelayed(int secDelay) {
		scheduler.schedule(new AdViewManager.ConfigFetchTask(this),secDelay, TimeUnit.SECONDS);
	}

	public View getContentView() {
		return AdViewAdapter.getContentView();
	}

	public Drawable getSpreadBackgroundColor() {
		return spreadBackgroundColor;
	}

	public SoftReference getSpreadLogoDrawable() {
		return spreadLogoDrawable;
	}

	public void handle() {
	}

	public void impressionAdReport() {
	}

	/**
	 * Returns false when there is no active network.
	 */
	public boolean isConnectInternet() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		} else
			return false;
	}
	
	public void clickAdReport() {
	}

	public void setLogo(Drawable drawable) {
		spreadLogoDrawable = new SoftReference(drawable);
	}

	/**
	 * r is a drawable resource id. Only a soft reference to the logo is kept, so the logo may be
	 * cleared under memory pressure.
	 */
	public void setLogo(int r) {
		setLogo(new BitmapDrawable(context.getResources(),
				BitmapFactory.decodeResource(context.getResources(), r)));
	}

	public void setAdViewInterface(AdInstlInterface adviewinterface) {
		AdReporter.getInstance().setInstlInterface(adviewinterface);
	}
	public void setAdSpreadInterface(AdSpreadInterface adviewinterface) {
		AdReporter.getInstance().setSpreadInterface(adviewinterface);
	}
	public void setBackgroundColor(int i) {
		setBackgroundDrawable(new ColorDrawable(i));
	}

	public void setBackgroundDrawable(Drawable d) {
		spreadBackgroundColor = d;
	}

	public void showInstal() {
		AdViewAdapter.showAd(null);
	}

	public void showInstal(Context contextActivity) {
		AdViewAdapter.showAd(contextActivity);
	}

	public void rotateThreadedDelayed() {
		AdLog.logDebug("Will call rotateAd() in " + cycleTime + " seconds");
		scheduler.schedule(new AdViewManager.RotateAdTask(this), cycleTime,
				TimeUnit.SECONDS);
	}

	public void rotateThreadedNow() {
		scheduler.schedule(new AdViewManager.RotateAdTask(this), 0L,
				TimeUnit.SECONDS);
	}

	public void rotateAd() {
	}

	public void destroy() {
		if (scheduler != null)
			scheduler.shutdownNow();
		scheduler = null;
	}

	public void rollover() {
	}

	/**
	 * Unlike the other schedule methods, this one creates the scheduler when it is missing.
	 */
	public void rotateThreadedPri() {
		if (scheduler == null)
			scheduler = Executors.newScheduledThreadPool(1);
		scheduler.schedule(new AdViewManager.RotatePriAdTask(this), 1,
				TimeUnit.SECONDS);
	}

	public void rotatePriAd() {
	}

	/**
	 * The flag is set before scheduling, so RequestAdTask already sees it when it runs.
	 */
	public void requestAndshow() {
		AdViewAdapter.isShow=true;
		requestAd();
	}

}
