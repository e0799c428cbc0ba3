package com.jallatix.android;

/**
 * Callbacks for a splash ad: shown, failed with a reason, and closed.
 */
public interface JallaTixAdSplashListener {
	void onJallaTixSplashShow();
	void onJallaTixSplashError(String errorReason);
	void onJallaTixSplashClose();
}
