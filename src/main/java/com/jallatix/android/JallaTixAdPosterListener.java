package com.jallatix.android;

/**
 * Callbacks for a poster ad; errors arrive as a reason string.
 */
public interface JallaTixAdPosterListener
{
	void onJallaTixPosterPreShow();
	void onJallaTixPosterError(String errorReason);
	void onJallaTixPosterClick();
	void onJallaTixPosterClose();
}
