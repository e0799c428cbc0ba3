/*
 * Splash-ad reporter that turns receive, display and dismiss notifications into calls on the
 * spread interface, skipping them while none is set. Click notifications do nothing here, and
 * impression and click counting is left to AdReporter unchanged.
 */
package com.galribex.screen.spreadscreen;

import android.view.View;

import com.galribex.screen.AdReporter;

public class AdSpreadReportManager extends AdReporter {

	public AdSpreadReportManager(AdSpreadManager adViewMgr) {
		super(adViewMgr);
	}

	@Override
	public void notifyClickAd() {
	}

	@Override
	public void notifyReceiveAd(int type,View view) {
		if (getSpreadInterface() != null) {
			getSpreadInterface().onAdReceived(view);
		}
	}

	@Override
	public void notifyDisplayAd(View view) {
		if (getSpreadInterface() != null) {
			getSpreadInterface().onAdDisplayAd();
		}
	}

	@Override
	public void notifyDismissAd() {
		if (getSpreadInterface() != null) {
			getSpreadInterface().onAdClosedAd();
		}
	}

	@Override
	public void countImpression(int adType, String networkId, int type) {
		super.countImpression(adType, networkId, type);
	}

	@Override
	public void countClick(int adType, String networkId, int type) {
		super.countClick(adType, networkId, type);
	}

}
