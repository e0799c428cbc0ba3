package com.galribex.interfaces;

import android.view.View;

/**
 * What the app hears of its interstitial (AdInstlManager.setAdViewInterface).
 */
public interface AdInstlInterface {
	/** An ad came from the network of this type; view is its view where the network gives one. */
	void onReceivedAd(int type, View view);

	void onReceivedAdFailed(String error);

	void onDisplayAd();

	void onClickAd();

	void onAdDismiss();
}
