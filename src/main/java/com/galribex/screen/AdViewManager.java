/*
 * Holds the shared plumbing for an interstitial ad or, through the three-argument constructor, a
 * spread ad: a single-thread scheduler, a Handler, display settings and one AdInstlConfigManager
 * for the chosen kind. requestAd schedules RequestAdTask, which loads the config, sets cycleTime
 * from the style, starts the periodic ConfigFetchTask and calls rotateAd. Each task reaches the
 * manager only through a SoftReference and does nothing once that has been cleared. All tasks
 * share one scheduler thread, so they run one at a time, and destroy cancels them.
 */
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

public class AdViewManager {

	/**
	 * Static, so all managers share one last-fetch time; needUpdateConfig compares against it.
	 */
	public static long mLastConfigTime = 0;
	public static boolean isadFill=false;
	
	public final Activity activity;
	public Context context;

	public ScheduledExecutorService scheduler;

	public String keyAdView;

	/**
	 * Created in the constructor, so it is bound to the looper of the thread that built the
	 * manager, and that thread must have a looper.
	 */
	public final Handler handler;

	public AdExtraStyle extra;
	/**
	 * Seconds between rotations for rotateThreadedDelayed; it starts at 30 and is replaced only by
	 * a positive cycle_time from the config.
	 */
	public int cycleTime = 30;
	public AdInstlConfigManager instlConfigManager;
	public AdInstlConfigManager spreadConfigManager;
	public boolean isSpread = false;
	/**
	 * Logo and spread parent are held softly and can be cleared under memory pressure, so readers
	 * must check get() for null.
	 */
	public SoftReference spreadLogoDrawable = null;
	public SoftReference spreadParentView = null;
	public Drawable spreadBackgroundColor = null;
	public SoftReference superViewReference;

	public AdRation nextRation;
	public AdRation activeRation;
	
	/**
	 * The Activity serves as both activity and context; no config manager exists until
	 * RequestAdTask creates one.
	 */
	public AdViewManager(final Activity context, final String keyAdView) {
		activity = context;
		this.keyAdView = keyAdView;
		this.context = context;
		this.isSpread = false;

		handler = new Handler();
	}

	public AdViewManager(final Activity context, final String keyAdView, ViewGroup spreadParent) {
		activity = context;
		this.keyAdView = keyAdView;
		this.context = context;
		this.isSpread = true;
		spreadParentView = new SoftReference(spreadParent);
		handler = new Handler();
	}

	/**
	 * True in EVERYTIME mode or once 1200 s have passed since mLastConfigTime. It uses >=, while
	 * mayFetchConfigFromServer uses >.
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
	 * Holds the manager softly so a queued task does not keep it alive; once the reference is
	 * cleared the run does nothing.
	 */
	public static final class HandleTask implements Runnable {
		private SoftReference managerReference;

		public HandleTask(AdViewManager manager) {
			managerReference = new SoftReference(manager);
		}

		@Override
		public final void run() {
			AdViewManager manager = (AdViewManager) managerReference.get();
			if (manager != null) {
				manager.handle();
			}
		}
	}
	static final class RotateAdTask implements Runnable {
		private SoftReference managerReference;
		public RotateAdTask(AdViewManager manager) {
			managerReference = new SoftReference(manager);
		}
		@Override
		public final void run() {
			AdViewManager manager = (AdViewManager) managerReference.get();
			if (manager != null) {
				manager.rotateAd();
			}
		}
	}
	public static final class RotatePriAdTask implements Runnable {
		private SoftReference managerReference;
		public RotatePriAdTask(AdViewManager manager) {
			managerReference = new SoftReference(manager);
		}
		public final void run() {
			AdViewManager manager = (AdViewManager) managerReference.get();
			if (manager != null) {
				manager.rotatePriAd();
			}
		}
	}
	/**
	 * Refreshes the config and reschedules itself after getConfigExpiereTimeout (1200 s). The loop
	 * ends only when the scheduler is shut down or the manager is collected. A throttled fetch
	 * returns null, which parseConfigurationOnOrOff ignores, so the last parsed config stays in
	 * use.
	 */
	static final class ConfigFetchTask  implements Runnable {
		private SoftReference managerReference;
		public ConfigFetchTask(AdViewManager manager) {
			this.managerReference = new SoftReference(manager);
		}

		public final void run() {
			AdViewManager manager = (AdViewManager) managerReference
					.get();
			if (manager != null) {
				if (manager.isSpread) {
					if (manager.spreadConfigManager != null) {
						AdLog.logInfo("GetConfigFromServer");
						manager.spreadConfigManager.parseConfigurationOnOrOff(manager.spreadConfigManager.ConfigFromServer(1),1);
					}
					manager.fetchConfigThreadedDelayed(manager.spreadConfigManager.getConfigExpiereTimeout());
				} else {
					if (manager.instlConfigManager != null) {
						AdLog.logInfo("GetConfigFromServer");
						manager.instlConfigManager.parseConfigurationOnOrOff(manager.instlConfigManager.ConfigFromServer(0),0);
					}
					manager.fetchConfigThreadedDelayed(manager.instlConfigManager.getConfigExpiereTimeout());
				}
			}
		}
	}
	public static final class RequestAdTask implements Runnable {
		private SoftReference managerReference;
		private String keyAdView;

		public RequestAdTask(AdViewManager manager,String keyAdView) {
			managerReference = new SoftReference(manager);
			this.keyAdView = keyAdView;
		}

		@Override
		public final void run() {
			AdViewManager manager = (AdViewManager) managerReference.get();
			if (manager == null) {
				return;
			}

			Context context = manager.context;
			if (context == null) {
				return;
			}
			// Spread uses config type 1, the AdSpread prefs, and interstitial uses type 0. Each
			// config manager is built lazily with the application context so it does not hold the
			// Activity.
			if(manager.isSpread){//开屏
				if (manager.spreadConfigManager == null) {
					manager.spreadConfigManager = new AdInstlConfigManager(new SoftReference(context.getApplicationContext()),keyAdView);
				}
				manager.spreadConfigManager.getInternetConfig(1);
				manager.extra = manager.spreadConfigManager.getExtra();
			}else {
				if (manager.instlConfigManager == null) {
					manager.instlConfigManager = new AdInstlConfigManager(new SoftReference(context.getApplicationContext()),keyAdView);
				}
				manager.instlConfigManager.getInternetConfig(0);
				manager.extra = manager.instlConfigManager.getExtra();
			}

			// No usable style means the config was missing or carried no weight. The listener of
			// the matching kind, if set, gets GET_CONFIG_FAILED, and no refresh or rotation is
			// scheduled.
			if (manager.extra == null) {
				if(manager.isSpread){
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
			if (manager.extra.cycleTime > 0)
				manager.cycleTime = manager.extra.cycleTime;
			// If the config is still fresh the next fetch is queued in 10 s, otherwise after the
			// 1200 s expiry; mayFetchConfigFromServer still throttles what that fetch does.
			if (!needUpdateConfig()) {
				manager.fetchConfigThreadedDelayed(10);
			} else {
				if(manager.isSpread){
					manager.fetchConfigThreadedDelayed(manager.spreadConfigManager.getConfigExpiereTimeout());
				}else {
					manager.fetchConfigThreadedDelayed(manager.instlConfigManager.getConfigExpiereTimeout());
				}
			}
			AdReporter.getInstance().appReport(keyAdView,manager.isSpread);
			// The first rotation runs directly on this scheduler thread instead of being
			// scheduled.
			manager.rotateAd();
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

	/**
	 * The delay is in seconds, and requestAd must have created the scheduler first.
	 */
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
	 * With no active network the result is false; otherwise it is whether that network reports
	 * itself available.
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
	 * Decodes the resource into a bitmap with the context's resources and stores it through the
	 * softly held setter above.
	 */
	public void setLogo(int r) {
		setLogo(new BitmapDrawable(context.getResources(),
				BitmapFactory.decodeResource(context.getResources(), r)));
	}

	/**
	 * Listeners are stored in the AdReporter singleton, so they are shared by all managers rather
	 * than kept per manager.
	 */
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

	/**
	 * The delay is cycleTime read at call time, so a config change only affects rotations
	 * scheduled afterwards.
	 */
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

	/**
	 * shutdownNow cancels queued tasks and tries to interrupt a running one. Nulling the field
	 * lets the next requestAd or rotateThreadedPri build a new scheduler.
	 */
	public void destroy() {
		if (scheduler != null)
			scheduler.shutdownNow();
		scheduler = null;
	}

	public void rollover() {
	}

	/**
	 * Unlike the other rotate helpers, this one creates the scheduler if needed, and it waits 1 s
	 * before calling rotatePriAd.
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
	 * The show flag is set before the request is scheduled, so it is already in place when
	 * RequestAdTask runs.
	 */
	public void requestAndshow() {
		AdViewAdapter.isShow=true;
		requestAd();
	}

}
