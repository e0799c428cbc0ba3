package com.jallatix.android;

/**
 * Callbacks for an RT splash: show, error with a reason, and close.
 */
public interface JallaTixAdRTSplashListener {

	void onJallaTixRTSplashShow();

	void onJallaTixRTSplashError(String errorReason);

	void onJallaTixRTSplashClose();

}
