package com.galribex.interfaces;

/**
 * What the app hears of its banner (AdViewStream.setAdViewInterface).
 */
public interface AdViewInterface {
	void onReceivedAd();

	/** No network gave an ad this cycle ("All_AD_FAILED"), or the config could not be had. */
	void onFailedReceivedAd(String error);

	void onDisplayAd();

	void onClickAd();

	/** The user closed the banner with its close button; it shows no more ads. */
	void onClosedAd();
}
