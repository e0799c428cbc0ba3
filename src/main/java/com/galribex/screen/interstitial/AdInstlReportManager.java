/*
 * Interstitial reporter that fills in AdReporter's empty notify hooks, forwarding each to the
 * listener set on this instance, and adds a manager callback after a click is counted.
 */
package com.galribex.screen.interstitial;

import android.view.View;

import com.galribex.screen.AdReporter;

public class AdInstlReportManager extends AdReporter {
	public AdInstlReportManager(AdInstlManager adViewMgr) {
		super(adViewMgr);
	}

	@Override
	public void countClick(int adType, String networkId, int type) {
		// After the superclass counts the click, the manager from the static getAdInstlManager is
		// notified. That is the singleton's reference, not the one passed to this constructor.
		super.countClick(adType, networkId, type);
		((AdInstlManager) getAdInstlManager().get()).AdClicked();
	}

	@Override
	public void countImpression(int adType, String networkId, int type) {
		super.countImpression(adType, networkId, type);
	}

	@Override
	public void notifyClickAd() {
		// getInstlInterface reads this reporter's own field, so the listener must be set on this
		// instance.
		if (getInstlInterface() == null)
			return;
		getInstlInterface().onClickAd();
	}

	@Override
	public void notifyDismissAd() {
		if (getInstlInterface() == null)
			return;
		getInstlInterface().onAdDismiss();
	}

	@Override
	public void notifyDisplayAd(View view) {
		if (getInstlInterface() == null)
			return;
		getInstlInterface().onDisplayAd();
	}

	@Override
	public void notifyFailedAd() {
		super.notifyFailedAd();

		if (getInstlInterface() == null)
			return;
		getInstlInterface().onReceivedAdFailed("");
	}

	@Override
	public void notifyFailedAd(String errorStr) {
		super.notifyFailedAd();
		if (getInstlInterface() == null)
			return;
		getInstlInterface().onReceivedAdFailed(errorStr);
	}

	@Override
	public void notifyReceiveAd(int type, View view) {
		if (getInstlInterface() == null)
			return;
		getInstlInterface().onReceivedAd(type, view);
	}
}
