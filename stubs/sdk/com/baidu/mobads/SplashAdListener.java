package com.baidu.mobads;

/**
 * Stand-in of the Baidu ads SDK's splash listener.
 */
public interface SplashAdListener {
	void onAdClick();

	void onAdDismissed();

	void onAdFailed(String reason);

	void onAdPresent();
}
