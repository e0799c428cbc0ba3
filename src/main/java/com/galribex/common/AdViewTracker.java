/*
 * Keeps one lazily made tracker whose track call adds to one of AdViewAdapter's static counters,
 * chosen by the event, and then logs the banner totals. Events other than req, suc and fail change
 * no counter but are still logged.
 */
package com.galribex.common;

import android.content.Context;

import com.galribex.AdViewStream;
import com.galribex.adapters.AdViewAdapter;

/**
 * Counts the banner's requests ("req"), ads got ("suc") and failures ("fail") in AdViewAdapter's
 * counters, the fill ration's (type 997) apart.
 */
public class AdViewTracker {
	private static AdViewTracker instance;

	public static AdViewTracker getInstance(Context context) {
		if (instance == null) {
			instance = new AdViewTracker();
		}
		return instance;
	}

	/**
	 * Synchronized on the single instance, so increments made at the same time are not lost.
	 */
	public synchronized void track(AdViewStream stream, int type, String event) {
		boolean fill = type == 997;
		if ("req".equals(event)) {
			if (fill) AdViewAdapter.adfreqCount++; else AdViewAdapter.reqCount++;
		} else if ("suc".equals(event)) {
			if (fill) AdViewAdapter.adfsucCount++; else AdViewAdapter.sucCount++;
		} else if ("fail".equals(event)) {
			if (fill) AdViewAdapter.adffailCount++; else AdViewAdapter.failCount++;
		}
		// Only the non-fill totals are logged, so after a fill success the logged numbers do not
		// change.
		AdLog.logDebug("banner " + event + " of type " + type + " (" + AdViewAdapter.reqCount + " requests, "
				+ AdViewAdapter.sucCount + " ads, " + AdViewAdapter.failCount + " failures)");
	}
}
