package com.jallatix.android;

/**
 * Callbacks for one native ad, each receiving the ad instance it concerns.
 */
public interface JallaTixAdNativeListener {
	void onJallaTixContentSuccess(JallaTixAdNative JallaTixAdNative);
	void onJallaTixContentFailed(JallaTixAdNative JallaTixAdNative, String message);
	void onJallaTixNativeShow(JallaTixAdNative JallaTixAdNative);
	void onJallaTixNativeSuccess(JallaTixAdNative JallaTixAdNative);
	void onJallaTixNativeError(JallaTixAdNative JallaTixAdNative, String message);
	void onJallaTixNativeClick(JallaTixAdNative JallaTixAdNative);
	void onJallaTixNativePopupWindow(JallaTixAdNative JallaTixAdNative);
	void onJallaTixNativeHideWindow(JallaTixAdNative JallaTixAdNative);
}
