package com.elrivo.adwoad;

/**
 * Callbacks of the banner, AdwoAdView.
 */
public interface AdListener {
	/** The banner went back from its expanded form to its own size. */
	public void onDismissScreen();
}
