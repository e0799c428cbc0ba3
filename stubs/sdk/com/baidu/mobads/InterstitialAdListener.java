package com.baidu.mobads;

/**
 * Stand-in of the Baidu ads SDK's interstitial listener.
 */
public interface InterstitialAdListener {
	void onAdClick(InterstitialAd ad);

	void onAdDismissed();

	void onAdFailed(String reason);

	void onAdPresent();

	void onAdReady();
}
