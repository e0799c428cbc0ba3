package com.galribex;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galribex.adapters.AdViewAdapter;
import com.galribex.common.AdLog;
import com.galribex.common.model.AdExtraStyle;
import com.galribex.common.model.AdRation;
import com.galribex.interfaces.AdViewInterface;
import com.galribex.screen.AdReporter;

import java.lang.ref.SoftReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The banner, a view the app adds to its layout. It gets its key's banner config (AdBannerManager),
 * picks a ration by weight and shows the ad of the adapter registered for the ration's type
 * (AdViewAdapter.handleBanner). A ration that fails gives way to the next in priority order; every
 * cycle_time seconds the next ad is picked. The app's AdViewInterface hears each ad got, shown and
 * clicked, a cycle in which all failed, and the close button; clicks and impressions are reported.
 */
public class AdViewStream extends FrameLayout {
	public final SoftReference activityReference;
	public final AdBannerManager adViewManager;
	public final String keyAdView;
	public AdViewInterface adViewInterface;

	private final Handler handler = new Handler();
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	private final AdReporter reporter;
	private final Button closeButton;
	private ScheduledFuture rotation;
	private AdRation activeRation;
	private int cycleTime = 30;

	/** On the scheduler: the config (fetched again once it is old) and a ration picked by weight. */
	private final Runnable rotateAd = new Runnable() {
		public void run() {
			adViewManager.getInternetConfig(2);
			AdExtraStyle extra = adViewManager.getExtra();
			if (extra == null) {
				handle(null, "GET_CONFIG_FAILED");
				return;
			}
			if (extra.cycleTime > 0)
				cycleTime = extra.cycleTime;
			AdReporter.getInstance().appReport(keyAdView, false);
			handle(adViewManager.getRation(), null);
		}
	};

	public AdViewStream(Activity activity, String keyAdView) {
		super(activity);
		this.activityReference = new SoftReference(activity);
		this.keyAdView = keyAdView;
		adViewManager = new AdBannerManager(new SoftReference(activity.getApplicationContext()), keyAdView);
		AdReporter.getInstance().getAppInfo(activity);
		reporter = new AdReporter(this);
		closeButton = new Button(activity);
		closeButton.setText("×");
		closeButton.setOnClickListener(new AdViewStreamCloseListener(this));
		addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
		rotation = scheduler.schedule(rotateAd, 0, TimeUnit.SECONDS);
	}

	public void setAdViewInterface(AdViewInterface adViewInterface) {
		this.adViewInterface = adViewInterface;
	}

	/** On the UI thread: the ration's adapter shows its ad; with none left the app hears why, and the next cycle tries again. */
	private void handle(final AdRation ration, final String error) {
		handler.post(new Runnable() {
			public void run() {
				if (scheduler.isShutdown())
					return;
				if (ration != null) {
					AdLog.logDebug("Showing banner of " + ration.name);
					activeRation = ration;
					AdViewAdapter.handleBanner(AdViewStream.this, ration);
					return;
				}
				if (adViewInterface != null)
					adViewInterface.onFailedReceivedAd(error);
				rotateThreadedDelayed();
			}
		});
	}

	/** The next ration in priority order, in a second (reason: 0 no adapter for the type, 1 the network failed). */
	public synchronized void rotateThreadedPri(int reason) {
		if (!scheduler.isShutdown())
			scheduler.schedule(new Runnable() {
				public void run() {
					handle(adViewManager.getRollover_pri(), "All_AD_FAILED");
				}
			}, 1, TimeUnit.SECONDS);
	}

	/** The next ad after cycle_time seconds, in place of one already waiting. */
	public synchronized void rotateThreadedDelayed() {
		if (rotation != null)
			rotation.cancel(false);
		if (!scheduler.isShutdown())
			rotation = scheduler.schedule(rotateAd, cycleTime, TimeUnit.SECONDS);
	}

	public void reportClick() {
		reporter.countReport(AdLog.bannerClickUrl, activeRation.networkId, activeRation.type);
		if (adViewInterface != null)
			adViewInterface.onClickAd();
	}

	/** The adapter shows its ad, the last view added: reported, the ads before it leave, and the close button is put over it. */
	public void reportImpression() {
		reporter.countReport(AdLog.bannerImpressionUrl, activeRation.networkId, activeRation.type);
		for (int i = getChildCount() - 2; i >= 0; i--)
			if (getChildAt(i) != closeButton)
				removeViewAt(i);
		closeButton.bringToFront();
		if (adViewInterface != null)
			adViewInterface.onDisplayAd();
	}

	/** Stops the rotation; with hide the banner also takes its ads off and hides. */
	public void cancelAll(boolean hide) {
		scheduler.shutdownNow();
		if (hide) {
			removeAllViews();
			setVisibility(GONE);
		}
	}
}
