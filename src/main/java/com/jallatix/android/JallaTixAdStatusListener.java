package com.jallatix.android;

/**
 * Download status of a native ad's app: the ad's id and the status event.
 */
public interface JallaTixAdStatusListener {
	void updateAdStatus(int adId, int status);
}
