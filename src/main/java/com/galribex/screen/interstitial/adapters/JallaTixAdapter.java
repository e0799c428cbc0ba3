package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;

import com.galribex.AdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.common.AdLog;
import com.galribex.common.model.AdRation;
import com.galribex.screen.AdReporter;
import com.galribex.screen.interstitial.AdInstlManager;
import com.jallatix.android.JallaTixAdPoster;
import com.jallatix.android.JallaTixAdPosterListener;

/**
 * Interstitial adapter over the jallatix SDK's JallaTixAdPoster; the ration's key is the ad slot.
 */
public class JallaTixAdapter extends AdViewAdapter implements JallaTixAdPosterListener {

	private JallaTixAdPoster poster;
	private Activity activity;
	private AdReporter adReportManager;
	/**
	 * Set when an ad is ready but not yet shown; showInstl clears it before showing, so one ready
	 * ad is shown at most once.
	 */
	private boolean isRecieved = false;

	public static void load(AdapterRegistry adapterRegistry) {
		try {
			// Register only when the jallatix SDK is on the classpath
			if (Class.forName("com.jallatix.android.JallaTixAdPoster") != null) {
				adapterRegistry.setInterstitialClass(Integer.valueOf(networkType()), JallaTixAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	private static int networkType() {
		return 101;
	}

	@Override
	public void initAdapter(AdInstlManager adInstlMgr, AdRation ration) {
		this.activity = adInstlMgr.activity;
	}

	@Override
	public void clear() {
		if (poster != null) {
			poster.destroyAdView();
		}
	}

	@Override
	public void handle() {
		poster = new JallaTixAdPoster(activity, ration.key);
		poster.setJallaTixAdPosterListener(this);
	}

	public void onJallaTixPosterPreShow() {
		isRecieved = true;
		((AdInstlManager) adInstlMgr.get()).AdReceiveAd(ration.type, null);
		// A show was requested before the ad was ready, so show now.
		if (AdViewAdapter.isShow) {
			isRecieved = false;
			AdViewAdapter.isShow = false;
			show();
		}
	}

	public void onJallaTixPosterError(String errorReason) {
		AdLog.log("jallatix poster failure: " + errorReason);
		if (adInstlMgr != null)
			((AdInstlManager) adInstlMgr.get()).rotateThreadedPri();
	}

	public void onJallaTixPosterClick() {
		reporter().reportClick(ration);
	}

	public void onJallaTixPosterClose() {
		((AdInstlManager) adInstlMgr.get()).AdDismiss();
	}

	private AdReporter reporter() {
		if (adReportManager == null) {
			adReportManager = new AdReporter((AdInstlManager) adInstlMgr.get());
		}
		return adReportManager;
	}

	public void show() {
		poster.show();
		((AdInstlManager) adInstlMgr.get()).AdDisplay();
		reporter().reportImpression(ration);
	}

	@Override
	public void showInstl(Context context) {
		if (isRecieved) {
			isRecieved = false;
			show();
		}
		super.showInstl(context);
	}
}
