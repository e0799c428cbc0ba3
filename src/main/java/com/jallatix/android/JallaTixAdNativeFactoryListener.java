package com.jallatix.android;

/**
 * Callbacks for group loading, each receiving the factory that loaded.
 */
public interface JallaTixAdNativeFactoryListener {
	void onJallaTixNativeGroupSuccess(JallaTixAdNativeFactory JallaTixAdNativeFactory);
	void onJallaTixNativeGroupError(JallaTixAdNativeFactory JallaTixAdNativeFactory, String message);
}
