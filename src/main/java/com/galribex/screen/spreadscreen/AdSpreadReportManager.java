package com.galribex.screen.spreadscreen;

import android.view.View;

import com.galribex.screen.AdReporter;

/**
 * Spread reporter. It maps receive, display and dismiss reports onto the spread interface and
 * skips each when no interface is registered.
 */
public class AdSpreadReportManager extends AdReporter {

	public AdSpreadReportManager(AdSpreadManager adViewMgr) {
		super(adViewMgr);
	}

	@Override
	public void notifyClickAd() {
	}

	@Override
	public void notifyReceiveAd(int i,View view) {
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
	public void countImpression(int nType, String nWeight, int nid) {
		super.countImpression(nType, nWeight, nid);
	}

	@Override
	public void countClick(int nType, String nWeight, int nid) {
		super.countClick(nType, nWeight, nid);
	}

}
