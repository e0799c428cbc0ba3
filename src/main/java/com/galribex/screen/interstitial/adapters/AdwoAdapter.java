package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Intent;

import com.galribex.AdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.screen.interstitial.AdInstlManager;

/**
 * Interstitial adapter over the elrivo SDK's full-screen ad: it starts AdInstlActivity, which loads
 * the ad of the ration's key (the publisher id), shows it once it is loaded and tells the manager.
 */
public class AdwoAdapter extends AdViewAdapter {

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
		AdInstlManager adInstlManager = (AdInstlManager) adInstlMgr.get();
		if (adInstlManager == null)
			return;
		Activity activity = adInstlManager.activityReference;
		Intent intent = new Intent(activity, AdInstlActivity.class);
		intent.putExtra("key", ration.key);
		intent.putExtra("ration", ration);
		activity.startActivity(intent);
	}
}
