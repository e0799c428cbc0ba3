package com.galribex.interfaces;

import android.view.View;
import android.view.ViewGroup;

/**
 * What the app hears of its splash (AdSpreadManager.setAdSpreadInterface).
 */
public interface AdSpreadInterface {
	void onAdReceived(View view);

	void onAdReceiveFailed(String error);

	void onAdDisplayAd();

	void onAdSpreadPrepareClosed();

	void onAdClosedByUser();

	void onAdClosedAd();

	/** With notify type NOTIFY_CUSTOM the app draws the countdown itself: the network's status and delay. */
	void onAdNotifyCustomCallback(ViewGroup view, int status, int delay);
}
