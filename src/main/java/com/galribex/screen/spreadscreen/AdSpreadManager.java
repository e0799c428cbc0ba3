/*
 * Drives splash ad display. rotateAd, rotatePriAd and rollover each take a ration from
 * spreadConfigManager into nextRation and post a HandleTask on handler, and handle passes
 * nextRation to AdViewAdapter.handleSpread. A null ration ends with an AD_ALL_FAILED failure, and
 * a missing network schedules a RotatePriAdTask five seconds later. Any Throwable from the adapter
 * falls through to rollover, which posts another HandleTask with a different ration. The Ad*
 * methods relay adapter events to the spread interface on the AdReporter singleton and do nothing
 * while none is set.
 */
package com.galribex.screen.spreadscreen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.galribex.common.AdLog;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.screen.AdReporter;
import com.galribex.screen.AdViewManager;

import java.lang.ref.SoftReference;
import java.util.concurrent.TimeUnit;

public class AdSpreadManager extends AdViewManager {

	public static final int NOTIFY_NULL = 0;
	public static final int NOTIFY_NUM = 1;
	public static final int NOTIFY_TEXT = 2;
	public static final int NOTIFY_CUSTOM = 3;

	/**
	 * Loads app info into the AdReporter singleton and registers this manager there, so the
	 * reporter can reach it later.
	 */
	public AdSpreadManager(Activity context, String keyAdView,
			ViewGroup spreadParent) {
		super(context, keyAdView, spreadParent);
		AdReporter reporter = AdReporter.getInstance();
		reporter.getAppInfo(context);
		reporter.setAdSpreadManager(this);
	}

	/**
	 * Forwards a received ad view to the spread interface; the overload below takes an extra int
	 * that it ignores.
	 */
	public void AdReceiveAd(View view) {
		if (AdReporter.getInstance().getSpreadInterface() != null) {
			AdReporter.getInstance().getSpreadInterface().onAdReceived(view);
		}
	}
	
	public void AdReceiveAd(int i, View view) {
		if (AdReporter.getInstance().getSpreadInterface() != null) {
			AdReporter.getInstance().getSpreadInterface().onAdReceived(view);
		}
	}

	public void AdDismiss() {
		if (AdReporter.getInstance().getSpreadInterface() != null) {
			AdReporter.getInstance().getSpreadInterface()
					.onAdSpreadPrepareClosed();
		}
	}

	public void AdDismissByUser() {
		if (AdReporter.getInstance().getSpreadInterface() != null) {
			AdReporter.getInstance().getSpreadInterface().onAdClosedByUser();
		}
	}

	public void AdFailed(String errorCode) {
		if (AdReporter.getInstance().getSpreadInterface() != null) {
			AdReporter.getInstance().getSpreadInterface()
					.onAdReceiveFailed(errorCode);
		}
	}

	public void AdCustomNotify(ViewGroup nativeView, int status, int delay) {
		if (AdReporter.getInstance().getSpreadInterface() != null) {
			AdReporter.getInstance()
					.getSpreadInterface()
					.onAdNotifyCustomCallback(nativeView, status, delay);
		}
	}

	public void notifySpreadAdStop() {
		AdViewAdapter.stopSpread();
	}

	@Override
	public void handle() {
		try {
			// A null ration is reported to the spread interface as AD_ALL_FAILED and no further
			// task is posted, so the cycle stops here.
			if (nextRation == null) {
				AdLog.logDebug("nextRation is null!");
				AdFailed("AD_ALL_FAILED");
			} else if (!isConnectInternet()) {
				AdLog.logInfo("network is unavailable");
				// Without a network the ration is not tried; a RotatePriAdTask is scheduled 5
				// seconds later instead of reporting failure.
				scheduler.schedule(new RotatePriAdTask(this), 5,
						TimeUnit.SECONDS);
			} else {
				AdLog.logDebug(String.format("Showing ad:\nname: %s",
						nextRation.name));
				AdViewAdapter.handleSpread(this, nextRation);
			}
		} catch (Throwable e) {
			// Errors as well as exceptions from the adapter move on to the rollover ration instead
			// of propagating.
			AdLog.logError(
					"Caught an exception in adapter:", e);
			rollover();
		}
	}

	@Override
	public void setBackgroundColor(int bkgColor) {
		// Wraps the color so that both background setters store a Drawable, which adapters read
		// back through getSpreadBackgroundColor.
		this.setBackgroundDrawable(new ColorDrawable(bkgColor));
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		spreadBackgroundColor = background;
	}

	@Override
	public void setLogo(int drawableId) {
		setLogo(new BitmapDrawable(context.getResources(), BitmapFactory
				.decodeResource(context.getResources(), drawableId)));
	}

	@Override
	public void setLogo(Drawable logoDrawable) {
		// The logo is held softly, so the garbage collector may clear it under memory pressure;
		// callers check both the reference and get() for null.
		spreadLogoDrawable = new SoftReference<Drawable>(logoDrawable);
	}

	@Override
	public SoftReference<Drawable> getSpreadLogoDrawable() {
		return spreadLogoDrawable;
	}

	@Override
	public Drawable getSpreadBackgroundColor() {
		return spreadBackgroundColor;
	}

	@Override
	public void rotateAd() {
		AdLog.logInfo("Rotating Ad");
		// The three rotate methods differ only in which config getter supplies nextRation; the
		// work itself is posted to handler rather than run here.
		nextRation = spreadConfigManager.getRation();
		handler.post(new HandleTask(this));
	}

	@Override
	public void rotatePriAd() {
		AdLog.logInfo("Rotating Pri Ad");
		nextRation = spreadConfigManager.getRollover_pri();
		handler.post(new HandleTask(this));
	}

	@Override
	public void rollover() {
		nextRation = spreadConfigManager.getRollover();
		handler.post(new HandleTask(this));
	}
	
	/**
	 * Stores the type under notify_type in the private sp_spread_info preferences, as given and
	 * without checking it against the NOTIFY_ constants.
	 */
	public void setSpreadNotifyType(Context context, int type) {
		// commit() writes synchronously before returning.
		SharedPreferences.Editor editor = context.getSharedPreferences("sp_spread_info", Context.MODE_PRIVATE).edit();
		editor.putInt("notify_type", type);
		editor.commit();
	}

}
