/*
 * Creates a jallatix banner for each handle call and adds its view to the stream. The banner's
 * callbacks become stream actions: a shown ad is reported as an impression, resets the rollover
 * and schedules the next rotation; an error goes to the base class's failure path; a click is
 * reported. Each callback first gets the stream from its reference and does nothing if the stream
 * is gone.
 */
package com.galribex.adapters;

import android.app.Activity;

import com.galribex.AdViewStream;
import com.galribex.AdapterRegistry;
import com.galribex.common.AdLog;
import com.jallatix.android.JallaTixAdBanner;
import com.jallatix.android.JallaTixAdBannerListener;

/**
 * Banner adapter over the jallatix SDK's JallaTixAdBanner; the ration's key is the ad slot.
 */
public class JallaTixAdapter extends AdViewAdapter implements JallaTixAdBannerListener {
	private JallaTixAdBanner banner;

	/**
	 * Registers this adapter under network type 101, and only when the SDK class resolves.
	 */
	public static void load(AdapterRegistry registry) {
		try {
			// Register only when the jallatix SDK is on the classpath
			if (Class.forName("com.jallatix.android.JallaTixAdBanner") != null) {
				registry.setAdapterClass(Integer.valueOf(networkType()), JallaTixAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	private static int networkType() {
		return 101;
	}

	@Override
	public void clean() {
		// Takes the banner off the stream.
		if (banner != null) {
			banner.destroyAdView();
			// Set to null so that a second clean call does nothing.
			banner = null;
		}
	}

	@Override
	public void handle() {
		AdViewStream stream = (AdViewStream) adViewStreamReference.get();
		if (stream == null)
			return;
		Activity activity = (Activity) stream.activityReference.get();
		if (activity != null) {
			banner = new JallaTixAdBanner(activity, ration.key);
			// The listener is set before the view is added, so every callback reaches this
			// adapter.
			banner.setJallaTixAdBannerListener(this);
			stream.addView(banner.getAdView());
		}
	}

	public void onJallaTixBannerShow(JallaTixAdBanner ad) {
		AdViewStream stream = (AdViewStream) adViewStreamReference.get();
		if (stream != null) {
			super.onSuccessed(stream, ration);
			stream.reportImpression();
			// Resetting the rollover makes the next failure start again from the first ration;
			// rotateThreadedDelayed then replaces any waiting rotation with one after cycleTime.
			stream.adViewManager.resetRollover();
			stream.rotateThreadedDelayed();
		}
	}

	public void onJallaTixBannerError(JallaTixAdBanner ad, String errorMessage) {
		AdLog.log("jallatix banner failure: " + errorMessage);
		AdViewStream stream = (AdViewStream) adViewStreamReference.get();
		if (stream != null) {
			super.onFailed(stream, ration);
		}
	}

	public void onJallaTixBannerClick(JallaTixAdBanner ad) {
		AdViewStream stream = (AdViewStream) adViewStreamReference.get();
		if (stream != null) {
			stream.reportClick();
		}
	}

	/**
	 * Popup and hide events of the banner change nothing here.
	 */
	public void onJallaTixBannerPopupWindow(JallaTixAdBanner ad) {
	}

	public void onJallaTixBannerHideWindow(JallaTixAdBanner ad) {
	}
}
