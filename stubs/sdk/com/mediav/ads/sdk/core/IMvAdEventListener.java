package com.mediav.ads.sdk.core;

/**
 * Stand-in of the MediaV ads SDK's banner listener (the SDK is not in this tree; its ad service is not
 * rebuilt).
 */
public interface IMvAdEventListener {
	void onAdviewClicked();

	void onAdviewClosed();

	void onAdviewDestroyed();

	void onAdviewDismissedLandpage();

	void onAdviewGotAdFail();

	void onAdviewGotAdSucceed();

	void onAdviewGotAdSucceed(MvBannerAd ad);

	void onAdviewIntoLandpage();

	void onAdviewShowFail();

	void onAdviewShowSucceed();
}
