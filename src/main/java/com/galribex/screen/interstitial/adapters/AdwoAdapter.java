package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galribex.AdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.screen.interstitial.AdInstlManager;

/**
 * Interstitial adapter over the elrivo SDK's full-screen ad. AdInstlActivity loads the ad of the
 * ration's key (the publisher id), shows it once it is loaded and tells the manager; it is started
 * when the app shows the ad, or at once for requestAndshow.
 */
public class AdwoAdapter extends AdViewAdapter {

	/**
	 * Set when the ad is asked for but not yet shown; showInstl clears it, so one request is shown
	 * at most once.
	 */
	private boolean isRequested = false;

	public static void load(AdapterRegistry adapterRegistry) {
		try {
			// Register only when the elrivo SDK is on the classpath
			if (Class.forName("com.elrivo.adwoad.AdDisplay") != null) {
				adapterRegistry.setInterstitialClass(Integer.valueOf(networkType()), AdwoAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	private static int networkType() {
		return 102;
	}

	@Override
	public void handle() {
		isRequested = true;
		if (AdViewAdapter.isShow) {
			AdViewAdapter.isShow = false;
			showInstl(null);
		}
	}

	@Override
	public void showInstl(Context context) {
		AdInstlManager adInstlManager = (AdInstlManager) adInstlMgr.get();
		if (!isRequested || adInstlManager == null)
			return;
		isRequested = false;
		Activity activity = adInstlManager.activity;
		Intent intent = new Intent(activity, AdInstlActivity.class);
		intent.putExtra("key", ration.key);
		intent.putExtra("ration", ration);
		activity.startActivity(intent);
	}
}
