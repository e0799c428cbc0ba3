/*
 * Drives interstitial ads: requests are throttled and queued on a scheduler, and the chosen ration
 * is handed to AdViewAdapter. The rotation methods pick the next ration from the config manager
 * and post HandleTask to the handler, which calls handle. handle moves to rollover when the
 * adapter throws and retries after five seconds when offline. Lifecycle events go to the listener
 * held by the AdReporter singleton, which this manager registers with when it is built.
 */
package com.galribex.screen.interstitial;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.galribex.adapters.AdViewAdapter;
import com.galribex.screen.AdReporter;
import com.galribex.screen.AdViewManager;
import com.galribex.common.AdLog;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AdInstlManager extends AdViewManager {

	private static long lastRequestTime = 0L;

	public AdInstlManager(Activity activity, String keyAdView) {
		super(activity, keyAdView);
		// Registers with the singleton so reports carry device data and clicks counted there reach
		// AdClicked.
		AdReporter reporter = AdReporter.getInstance();
		reporter.getAppInfo(activity);
		reporter.setAdInstlManager(this);
	}

	public void AdClicked() {
		// Each Ad* method reads the listener from the singleton and does nothing when none is set.
		if (AdReporter.getInstance().getInstlInterface() == null)
			return;
		AdReporter.getInstance().getInstlInterface().onClickAd();
	}

	public void AdDismiss() {
		if (AdReporter.getInstance().getInstlInterface() == null)
			return;
		AdReporter.getInstance().getInstlInterface().onAdDismiss();
	}

	public void AdDisplay() {
		if (AdReporter.getInstance().getInstlInterface() == null)
			return;
		AdReporter.getInstance().getInstlInterface().onDisplayAd();
	}

	public void AdFailed(String error) {
		if (AdReporter.getInstance().getInstlInterface() == null)
			return;
		AdReporter.getInstance().getInstlInterface()
				.onReceivedAdFailed(error);
	}

	public void AdReceiveAd(int type, View view) {
		if (AdReporter.getInstance().getInstlInterface() == null)
			return;
		AdReporter.getInstance().getInstlInterface()
				.onReceivedAd(type, view);
	}

	@Override
	public void clickAdReport() {
		AdViewAdapter.reportInstlClick();
	}

	@Override
	public void destroy() {
		super.destroy();
		AdViewAdapter.recyle();
	}

	@Override
	public View getContentView() {
		return AdViewAdapter.getContentView();
	}

	@Override
	public void handle() {
		try {
			// A null ration ends the attempt and reports All_AD_FAILED to the listener.
			if (this.nextRation == null) {
				AdLog.logDebug("nextRation is null!");
				AdFailed("All_AD_FAILED");
				return;
			}

			if (!isConnectInternet()) {
				AdLog.logInfo("network is unavailable");
				// When offline it retries in five seconds through RotatePriAdTask instead of
				// failing.
				this.scheduler.schedule(new RotatePriAdTask(this), 5L,
						TimeUnit.SECONDS);
				return;
			}
			AdLog.logDebug(String.format("Showing ad:\nname: %s",
					new Object[] { this.nextRation.name }));
			AdViewAdapter.handleInstl(this, this.nextRation);
			return;
		} catch (Throwable e) {
			AdLog.logError("Caught an exception in adapter:", e);
			// Any throwable from the adapter moves on to the rollover ration instead of
			// propagating.
			rollover();
		}
	}

	@Override
	public void impressionAdReport() {
		AdViewAdapter.reportInstlImpression();
	}

	public void notifyAdFailed() {
		// A failed ad moves on to the priority rollover ration.
		rotatePriAd();
	}

	public void notifyAdSucceed() {
		impressionAdReport();
	}

	@Override
	public void requestAd() {
		// Both values are whole seconds, so elapsed <= 0.5 only holds when elapsed is 0 or
		// negative. That means a second request in the same second fails. lastRequestTime is
		// static, so this applies across all managers.
		long elapsed = System.currentTimeMillis() / 1000L - lastRequestTime;
		if (elapsed <= 0.5D) {
			AdFailed("REQUEST_TOO_SHORT");
			return;
		}
		// Created on the first request if none has been set yet.
		if (this.scheduler == null) {
			this.scheduler = Executors.newScheduledThreadPool(1);

		}
		this.scheduler.schedule(new RequestAdTask(this, this.keyAdView), 0L,
				TimeUnit.SECONDS);

		// Recorded only when a request is queued, so a throttled call does not reset the clock.
		lastRequestTime = System.currentTimeMillis() / 1000L;
	}

	@Override
	public void requestAndshow() {
		AdViewAdapter.isShow = true;
		requestAd();
	}

	@Override
	public void rollover() {
		this.nextRation = this.instlConfigManager.getRollover();
		// Posting to the handler makes handle run on the handler's thread, not the caller's.
		this.handler.post(new HandleTask(this));
	}

	@Override
	public void rotateAd() {
		AdLog.logInfo("Rotating Ad");
		this.nextRation = this.instlConfigManager.getRation();
		this.handler.post(new HandleTask(this));
	}

	@Override
	public void rotatePriAd() {
		AdLog.logInfo("Rotating Pri Ad");
		this.nextRation = this.instlConfigManager.getRollover_pri();
		this.handler.post(new HandleTask(this));
	}

	@Override
	public void showInstal() {
		super.showInstal();
	}

	@Override
	public void showInstal(Context context) {
		AdViewAdapter.showAd(context);
	}
}
