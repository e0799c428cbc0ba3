package com.galribex.adapters;

import android.app.Activity;
import android.view.ViewGroup;

import com.elrivo.adwoad.AdListener;
import com.elrivo.adwoad.AdwoAdView;
import com.elrivo.adwoad.ErrorCode;
import com.galribex.AdViewStream;
import com.galribex.AdViewTargeting;
import com.galribex.AdapterRegistry;
import com.galribex.common.AdLog;

/**
 * Banner adapter over the elrivo SDK's AdwoAdView; the ration's key is the publisher id. The banner
 * asks for its next ad itself while it is in the stream.
 */
public class AdwoAdapter extends AdViewAdapter implements AdListener {
	private AdwoAdView adView;

	public static void load(AdapterRegistry registry) {
		try {
			// Register only when the elrivo SDK is on the classpath
			if (Class.forName("com.elrivo.adwoad.AdwoAdView") != null) {
				registry.setAdapterClass(Integer.valueOf(networkType()), AdwoAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	private static int networkType() {
		return 102;
	}

	@Override
	public void clean() {
		// Off the window, the banner asks for no more ads.
		if (adView != null && adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
		adView = null;
	}

	@Override
	public void handle() {
		AdViewStream stream = (AdViewStream) adViewStreamReference.get();
		if (stream == null)
			return;
		Activity activity = (Activity) stream.activityReference.get();
		if (activity != null) {
			adView = new AdwoAdView(activity, ration.key, AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST, this);
			stream.addView(adView);
		}
	}

	public void onReceiveAd() {
		AdViewStream stream = (AdViewStream) adViewStreamReference.get();
		if (stream != null) {
			super.onSuccessed(stream, ration);
			stream.reportImpression();
			stream.adViewManager.resetRollover();
			stream.rotateThreadedDelayed();
		}
	}

	public void onFailedToReceiveAd(ErrorCode error) {
		AdLog.log("adwo banner failure: " + error);
		AdViewStream stream = (AdViewStream) adViewStreamReference.get();
		if (stream != null) {
			super.onFailed(stream, ration);
		}
	}

	public void onDismissScreen() {
	}
}
