package com.galribex.screen.interstitial;

import android.view.View;

import com.galribex.screen.AdReporter;

public class AdInstlReportManager extends AdReporter {
	public AdInstlReportManager(AdInstlManager adViewMgr) {
		super(adViewMgr);
	}

	@Override
	public void countClick(int paramInt1, String paramString, int paramInt2) {
		super.countClick(paramInt1, paramString, paramInt2);
		// getAdInstlManager() reads the shared instance's manager, not the one passed to this
		// reporter's constructor.
		AdInstlManager localObject = (AdInstlManager) getAdInstlManager().get();
		localObject.AdClicked();
	}

	@Override
	public void countImpression(int paramInt1, String paramString, int paramInt2) {
		super.countImpression(paramInt1, paramString, paramInt2);
	}

	@Override
	public void notifyClickAd() {
		// Each notify method does nothing until a listener is registered with setInstlInterface().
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
	public void notifyDisplayAd(View paramView) {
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
	public void notifyReceiveAd(int paramInt, View paramView) {
		if (getInstlInterface() == null)
			return;
		getInstlInterface().onReceivedAd(paramInt, paramView);
	}
}
