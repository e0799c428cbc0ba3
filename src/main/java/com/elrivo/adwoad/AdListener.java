package com.elrivo.adwoad;

/**
 * Callbacks of the banner, AdwoAdView.
 */
public interface AdListener {
	/** The ad server gave an ad, which the banner loads and turns into view. */
	public void onReceiveAd();

	/** No ad came: the server's error, or 30 when the server could not be reached. */
	public void onFailedToReceiveAd(ErrorCode error);

	/** The banner went back from its expanded form to its own size. */
	public void onDismissScreen();
}
