package com.galribex;

import android.content.Context;

import com.galribex.screen.AdInstlConfigManager;

import java.lang.ref.SoftReference;

/**
 * The banner's config (form 2) of a key, and the size its ads take: the screen's width, 50
 * density-independent pixels high.
 */
public class AdBannerManager extends AdInstlConfigManager {

	public AdBannerManager(SoftReference contextReference, String keyAdView) {
		super(contextReference, keyAdView);
		height = (int) (50 * ((Context) contextReference.get()).getResources().getDisplayMetrics().density);
	}

	/** Rotation starts again from the first ration in priority order. */
	public void resetRollover() {
		resetRollover(2);
	}
}
